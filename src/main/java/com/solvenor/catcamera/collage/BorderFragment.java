/*
 * Holds a seek bar for the collage border. The starting value travels in the arguments bundle
 * built by newInstance. onCreate reads it, and onCreateView puts it on the seek bar. After that,
 * every change of progress goes to the host context if it implements BorderChangeListener. The
 * arguments are cleared in onViewCreated, once the value has already been used.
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

public class BorderFragment extends BaseFragment {

    private static final String BORDER_KEY = "border_key";
    private SeekBar seekBar;
    /**
     * Starts at 0 when no arguments are present.
     */
    private int borderValue;

    public static BorderFragment newInstance(int borderValue) {
        Bundle args = new Bundle();
        args.putInt(BORDER_KEY, borderValue);
        BorderFragment fragment = new BorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private BorderChangeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context the fragment attaches to is checked. If it does not implement the
        // interface, the listener stays null and changes go nowhere.
        if (context instanceof BorderChangeListener) {
            this.listener = (BorderChangeListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt falls back to 0 when the key is absent, which is what a later onCreate reads
            // after onViewCreated has cleared the bundle.
            borderValue = getArguments().getInt(BORDER_KEY, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_border, container, false);

        seekBar = view.findViewById(AppResources.Id.seekBarBorder);
        // The progress is set before the listener is attached, so the starting value is not
        // reported back to the host.
        seekBar.setProgress(borderValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onBorderChanged(progress);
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
     * Implemented by the host context to receive each new border value.
     */
    public interface BorderChangeListener {
        void onBorderChanged(int newValue);
    }

}
