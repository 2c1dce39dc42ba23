/*
 * Hosts a FrameTabsFragment of light frames as a child fragment beneath a transparency slider. The
 * slider's starting value comes from the TRANSPARENT_KEY argument, read in onCreate before
 * onViewCreated clears the arguments. Every slider step is forwarded to a TransparencyListener
 * implemented by the host activity. clearFrame asks the child tabs to refresh their current page.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.solvenor.catcamera.commom.BaseFragment;

public class PhotoFrameFragment extends BaseFragment {

    /**
     * Argument key for the initial slider value. If the key is missing, getInt returns 0.
     */
    public static final String TRANSPARENT_KEY = "transparent";
    private SeekBar seekBar;
    private FrameTabsFragment frameTabsFragment;
    private TransparencyListener listener;
    private int transparency;

    public static PhotoFrameFragment newInstance() {

        return new PhotoFrameFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransparencyListener)
            listener = (TransparencyListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            transparency = getArguments().getInt(TRANSPARENT_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solvenor.catcamera.AppResources.Layout.fragment_photo_frames, container, false);
        seekBar = view.findViewById(com.solvenor.catcamera.AppResources.Id.transparentSeekBar);
        // A new child is created on each view build and replaces whatever the container holds.
        // clearFrame always targets this latest instance.
        frameTabsFragment = FrameTabsFragment.newInstance(FrameTabsFragment.TYPE_LIGHT);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(com.solvenor.catcamera.AppResources.Id.flContain, frameTabsFragment);
        // commit is asynchronous, so the child is attached after this method returns.
        transaction.commit();
        // Set before the change listener is attached, so the initial value is not reported back to
        // the host.
        seekBar.setProgress(transparency);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Reports every change, whether it comes from the user or from code.
                if (listener != null)
                    listener.onTransparencyChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * Does nothing until onCreateView has created the child tabs fragment.
     */
    public void clearFrame() {
        if (frameTabsFragment != null) {
            frameTabsFragment.refreshCurrentFragment();
        }
    }


    public interface TransparencyListener {
        void onTransparencyChanged(int progress);
    }
}
