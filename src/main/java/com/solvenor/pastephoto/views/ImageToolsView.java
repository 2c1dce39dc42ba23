/*
 * Shows a row of three image buttons, duplicate, flip horizontal and flip vertical, inflated into
 * this layout. One click handler matches the tapped view's id and calls the matching method on the
 * listener. Until a listener is set, clicks do nothing.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

public class ImageToolsView extends ConstraintLayout implements View.OnClickListener {

    /**
     * Receives one call per tap, chosen by which button was pressed.
     */
    public interface OnImageToolClickListener{
        void onDuplicate();
        void onFlipHorizontal();
        void onFlipVertical();
    }

    private ImageView duplicateButton;
    private ImageView flipHorizontalButton;
    private ImageView flipVerticalButton;

    private OnImageToolClickListener listener;

    public ImageToolsView(Context context) {
        super(context);
        init(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflating with this as root attaches the buttons as children of this view, so they are
        // found through the returned view.
        View view = inflate(context,R.layout.view_image_tools,this);
        setViews(view);
        setClickListeners();
    }

    private void setViews(View parent){
        duplicateButton = parent.findViewById(R.id.imgDuplicate);
        flipHorizontalButton = parent.findViewById(R.id.imgFlipHor);
        flipVerticalButton = parent.findViewById(R.id.imgFlipVer);
    }

    private void setClickListeners(){
        duplicateButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before setOnImageToolClickListener are dropped, not queued.
        if (listener == null){
            return;
        }
        // Matches the ids of the three buttons; a click from any other view does nothing.
        int id = v.getId();
        if (id == R.id.imgDuplicate) {
            listener.onDuplicate();
        } else if (id == R.id.imgFlipHor) {
            listener.onFlipHorizontal();
        } else if (id == R.id.imgFlipVer) {
            listener.onFlipVertical();
        }
    }



    public void setOnImageToolClickListener(OnImageToolClickListener listener) {
        this.listener = listener;
    }
}
