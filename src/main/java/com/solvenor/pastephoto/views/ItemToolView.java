/*
 * Shows one tool tile made of a title, an icon and a background color, read from the ItemToolView
 * XML attributes when the view is built. The values are set on the child views once in init;
 * setTitle and setSrc change them later.
 */
package com.solvenor.pastephoto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.pastephoto.R;

public class ItemToolView extends ConstraintLayout {
    private TextView titleView;
    private ImageView iconView;
    private String title;
    private int backgroundColor;
    private int srcResId;

    private ConstraintLayout rootView;

    public ItemToolView(Context context) {
        super(context);
        init(context,null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * The code-only constructor passes null attributes, so every value falls back to its default:
     * no title, no icon, transparent background.
     */
    private void init(Context context, AttributeSet attrs) {
        View parent = inflate(context, R.layout.view_item_tool,this);
        setViews(parent);
        // Views are bound first so applyValues can write the read values into them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ItemToolView);
        title = typedArray.getString(R.styleable.ItemToolView_titleItem);
        srcResId = typedArray.getResourceId(R.styleable.ItemToolView_srcItem,0);
        backgroundColor = typedArray.getColor(R.styleable.ItemToolView_backgroundItem,context.getResources().getColor(android.R.color.transparent));
        // The typed array is given back once its values are copied into the fields.
        typedArray.recycle();
        applyValues();
    }

    private void setViews(View parent) {
        titleView = parent.findViewById(R.id.tv);
        iconView = parent.findViewById(R.id.img);
        rootView = parent.findViewById(R.id.rootView);
    }

    private void applyValues(){
        titleView.setText(title);
        // Resource id 0 means no icon was given, so the layout's own image is left as is.
        if (srcResId != 0){
            iconView.setImageResource(srcResId);
        }
        // Colors the inner root layout, not this view itself.
        rootView.setBackgroundColor(backgroundColor);
    }

    /**
     * Reads the shown text, so it reflects both the XML title and any later setTitle.
     */
    public String getTitleItem() {
        return titleView.getText().toString();
    }

    public void setSrc(int resId){
        this.srcResId = resId;
        iconView.setImageResource(this.srcResId);
    }

    public void setTitle(String title){
        this.title = title;
        titleView.setText(this.title);
    }

}
