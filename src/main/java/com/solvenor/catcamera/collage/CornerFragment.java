/*
 * Holds a seek bar for the collage corner value and works the same way as the border control.
 * newInstance stores the value in arguments, onCreate reads it, and onCreateView sets it on the
 * seek bar. Every progress change then goes to the host if it implements CornerChangeListener. The
 * arguments bundle is emptied in onViewCreated, after the view has consumed the value.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;

public class CornerFragment extends BaseFragment {
    private static final String CORNER_KEY = "corner_key";
    private SeekBar seekBar;
    /**
     * Stays 0 unless the arguments supply a value.
     */
    private int cornerValue;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so emptying the bundle does not affect the value already shown.
        // A later onCreate that reads it gets the default 0.
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    public static CornerFragment newInstance(int cornerValue) {
        Bundle args = new Bundle();
        args.putInt(CORNER_KEY, cornerValue);
        CornerFragment fragment = new CornerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private CornerChangeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the attaching context lacks the interface, the listener remains null and changes are
        // not delivered.
        if (context instanceof CornerChangeListener) {
            this.listener = (CornerChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cornerValue = getArguments().getInt(CORNER_KEY, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_corner, container, false);

        seekBar = view.findViewById(AppResources.Id.seekBarCorner);
        // The initial value is applied before any listener exists, so it does not echo back to the
        // host.
        seekBar.setProgress(cornerValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onCornerChanged(progress);
                }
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

    /**
     * The host context implements this to receive the new corner value.
     */
    public interface CornerChangeListener {
        void onCornerChanged(int newValue);
    }
}
