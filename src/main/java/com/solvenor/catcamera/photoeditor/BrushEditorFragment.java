/*
 * Brush editing panel with a stroke-size seek bar, a brush list and a palette button, each
 * forwarded to the host activity through BrushEditorListener. The host is stored in onAttach only
 * if it implements that interface; otherwise every action is dropped. onCreate builds the adapter
 * with brush 1 preselected. onViewCreated then asks the host for its DrawingView, links the brush
 * preview to it and selects brush 1 there as well, so the list and the drawing start on the same
 * brush.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;
import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.adapters.BrushAdapter;
import com.solvenor.catcamera.commom.BaseFragment;

public class BrushEditorFragment extends BaseFragment {

    /**
     * Package-private. It is null until onViewCreated fetches it from the host, and stays null
     * when there is no host listener.
     */
    DrawingView drawingView;
    private BrushEditorListener listener;
    private RecyclerView brushRecycler;
    private BrushAdapter brushAdapter;
    private SeekBar sizeSeekBar;
    private BrushView brushView;

    public static BrushEditorFragment newInstance() {
        return new BrushEditorFragment();
    }

    /**
     * Works only after onViewCreated has bound the seek bar. Setting the progress fires
     * onProgressChanged, so the host's onSizeChanged is called back with the same size.
     */
    public void setStrokeSize(int size) {
        sizeSeekBar.setProgress(size);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so changes made in code reach the host just like user
            // drags.
            if (listener != null) {
                listener.onSizeChanged(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private BrushAdapter.OnBrushSelectedListener brushListener = new BrushAdapter.OnBrushSelectedListener() {
        @Override
        public void onBrushSelected(int position) {
            if (listener != null) {
                listener.onBrushChanged(position);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BrushEditorListener) {
            listener = (BrushEditorListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brushAdapter = new BrushAdapter(getContext());
        brushAdapter.setListener(brushListener);
        // This index must match setSelectedBrush(1) in onViewCreated. If only one of them changes,
        // the highlighted brush and the brush actually drawing will differ.
        brushAdapter.setSelectedPosition(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_brush_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        view.findViewById(AppResources.Id.imgPalette).setOnClickListener(v -> {
            onPaletteClicked();
        });

        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);


        brushRecycler.setAdapter(brushAdapter);

        // Without a host listener the preview has no drawing view and no brush is selected on the
        // drawing side.
        if (listener != null) {
            drawingView = listener.getDrawingView();
            brushView.setDrawingView(drawingView);
            drawingView.getBrushSettings().setSelectedBrush(1);
        } else {
            brushView.setDrawingView(null);
        }

    }


    private void bindViews(View view) {
        sizeSeekBar = view.findViewById(AppResources.Id.seekbarStrokeSize);
        brushView = view.findViewById(AppResources.Id.brushView);
        brushRecycler = view.findViewById(AppResources.Id.rvBrush);
    }

    /**
     * Public, so the host can also trigger it. It does nothing without a listener.
     */
    public void onPaletteClicked() {
        if (listener != null) {
            listener.openPalette();
        }
    }

    public interface BrushEditorListener {
        DrawingView getDrawingView();

        void onSizeChanged(int size);

        void onBrushChanged(int position);

        void openPalette();
    }
}
