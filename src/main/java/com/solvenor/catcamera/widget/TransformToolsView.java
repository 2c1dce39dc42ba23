/*
 * A horizontally scrolling toolbar of four transform items: crop, horizontal flip, vertical flip
 * and rotate. Each tap is mapped to an EditTool constant and sent through one callback, so a
 * single method receives all four. No selection state is kept here.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.edit.EditTool;

public class TransformToolsView extends HorizontalScrollView {

    private TransformToolsView.OnTransformToolsViewClickListener listener;

    public TransformToolsView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public TransformToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_transform_tools_view, this);
        setupClickListeners();
    }


    /**
     * These ids must exist in view_transform_tools_view; otherwise findViewById returns null and
     * this throws during construction.
     */
    private void setupClickListeners() {
        findViewById(R.id.itemCrop).setOnClickListener(v -> onCropClick());
        findViewById(R.id.itemFlipHor).setOnClickListener(v -> onFlipHorClick());
        findViewById(R.id.itemFlipVer).setOnClickListener(v -> onFlipVerClick());
        findViewById(R.id.itemRotate).setOnClickListener(v -> onRotateClick());
    }


    public void setOnTransformToolsViewClickListener(TransformToolsView.OnTransformToolsViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Public, so code can trigger a transform as if the item were tapped; like the other three
     * handlers, it is a no-op without a listener.
     */
    public void onCropClick() {
        if (listener != null) {
            listener.onTransformSelected(EditTool.CROP);
        }
    }

    public void onFlipHorClick() {
        if (listener != null) {
            listener.onTransformSelected(EditTool.FLIP_HORIZONTAL);
        }
    }

    public void onFlipVerClick() {
        if (listener != null) {
            listener.onTransformSelected(EditTool.FLIP_VERTICAL);
        }
    }

    public void onRotateClick() {
        if (listener != null) {
            listener.onTransformSelected(EditTool.ROTATE);
        }
    }


    /**
     * The single callback receives CROP, FLIP_HORIZONTAL, FLIP_VERTICAL or ROTATE from this view.
     */
    public interface OnTransformToolsViewClickListener {
        void onTransformSelected(EditTool editTool);
    }


}
