/*
 * A compound view that shows an icon and a title on a coloured background, set up from the custom
 * XML attributes titleItem, srcItem and backgroundItem. Every constructor leads into the
 * three-argument one, which inflates the layout, reads the attributes and renders them once.
 * setTitle and setSrc change the item afterwards.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.catcamera.R;

public class ItemToolView extends ConstraintLayout {

    private String title;
    private int srcResId;
    private int backgroundColor;

    private TextView titleView;
    private ImageView iconView;
    private ConstraintLayout rootView;

    public ItemToolView(Context context) {
        this(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_item_tool, this);
        bindViews(view);

        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ItemToolView);

        title = attributes.getString(
                R.styleable.ItemToolView_titleItem);
        // 0 means no icon, and render then skips setImageResource.
        srcResId = attributes.getResourceId(
                R.styleable.ItemToolView_srcItem, 0);
        backgroundColor = attributes.getColor(
                R.styleable.ItemToolView_backgroundItem,
                context.getResources().getColor(android.R.color.transparent));
        // The TypedArray must be recycled once read; it is not used after this line.
        attributes.recycle();

        render();
    }

    public String getTitleItem() {
        // Reads the text actually displayed, so it reflects setTitle calls and gives an empty
        // string rather than null when no title was set.
        return titleView.getText().toString();
    }

    public void setSrc(int srcResId) {
        this.srcResId = srcResId;
        iconView.setImageResource(srcResId);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(this.title);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv);
        iconView = view.findViewById(R.id.img);
        rootView = view.findViewById(R.id.rootView);
    }

    private void render() {
        titleView.setText(title);

        try {
            if (srcResId != 0) {
                iconView.setImageResource(srcResId);

            }
            rootView.setBackgroundColor(backgroundColor);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
