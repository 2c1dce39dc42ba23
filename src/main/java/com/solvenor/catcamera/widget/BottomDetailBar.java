/*
 * A custom bar that inflates a fixed layout into itself, with a left icon, a right icon and a
 * title over a coloured background, all configured from XML attributes. Each constructor reads the
 * attributes once in init, applies them to the child views and wires the two icons to forward taps
 * to one registered listener. Later calls can change the title and show or hide both icons
 * together.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.solvenor.catcamera.R;

public class BottomDetailBar extends ConstraintLayout {
    /**
     * These are colour resource ids, not colour values; applyAttributes resolves them through
     * getColor.
     */
    private static final int DEFAULT_TITLE_COLOR = android.R.color.white;
    private static final int DEFAULT_BACKGROUND_COLOR = android.R.color.black;
    private String title;
    private int leftSrc;
    private int rightSrc;
    private int titleColor;
    private int backgroundColor;
    private boolean leftVisible;
    private boolean rightVisible;
    private boolean actionVisible;

    private ConstraintSet constraintSet;

    private ConstraintLayout.LayoutParams startLayoutParams;
    private ConstraintLayout.LayoutParams endLayoutParams;

    private ConstraintLayout rootLayout;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleView;

    private OnDetailBarClickListener listener;

    public BottomDetailBar(Context context) {
        super(context);
        init(context, null);
    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.bottom_detail_bar, this);

        bindViews(view);

        // attrs may be null for the one-argument constructor, and then every read below returns
        // its default.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BottomDetailBar);
        title = styledAttributes.getString(R.styleable.BottomDetailBar_title);
        leftSrc = styledAttributes.getResourceId(R.styleable.BottomDetailBar_srcLeft, 0);
        rightSrc = styledAttributes.getResourceId(R.styleable.BottomDetailBar_srcRight, 0);
        // Colours are read as resource ids, with 0 meaning not set, so a literal colour value in
        // XML gives 0 here and falls back to the defaults.
        titleColor = styledAttributes.getResourceId(R.styleable.BottomDetailBar_titleColor, 0);
        backgroundColor = styledAttributes.getResourceId(R.styleable.BottomDetailBar_backgroundColor, 0);
        leftVisible = styledAttributes.getBoolean(R.styleable.BottomDetailBar_lefVisibility, true);
        rightVisible = styledAttributes.getBoolean(R.styleable.BottomDetailBar_rightVisibility, true);
        actionVisible = styledAttributes.getBoolean(R.styleable.BottomDetailBar_actionVisiblity, true);
        // The TypedArray is recycled only after every attribute has been copied into fields.
        styledAttributes.recycle();
        constraintSet = new ConstraintSet();
        applyAttributes();
        setupClicks();
    }

    private void bindViews(View view) {
        leftImage = view.findViewById(R.id.imgLeft);
        rightImage = view.findViewById(R.id.imgRight);
        titleView = view.findViewById(R.id.tvTitle);
        rootLayout = view.findViewById(R.id.rootView);
    }

    private void applyAttributes() {
        // These first visibility calls are overwritten by the flag-based ones at the end of this
        // method, so the final visibility comes from leftVisible and rightVisible.
        leftImage.setVisibility(leftSrc == 0 ? GONE : VISIBLE);
        rightImage.setVisibility(rightSrc == 0 ? GONE : VISIBLE);
        titleColor = titleColor == 0 ? DEFAULT_TITLE_COLOR : titleColor;
        backgroundColor = backgroundColor == 0 ? DEFAULT_BACKGROUND_COLOR : backgroundColor;
        rootLayout.setBackgroundColor(getContext().getResources().getColor(backgroundColor));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColor));
        leftImage.setImageResource(leftSrc);
        rightImage.setImageResource(rightSrc);
        // Both visibility flags default to true when the attribute is absent.
        leftImage.setVisibility(leftVisible ? VISIBLE : GONE);
        rightImage.setVisibility(rightVisible ? VISIBLE : GONE);
    }


    private void setupClicks() {
        leftImage.setOnClickListener(v -> onLeftClick());
        rightImage.setOnClickListener(v -> onRightClick());
    }

    void onLeftClick() {
        if (listener != null) {
            listener.onLeftClick();
        }
    }

    void onRightClick() {
        if (listener != null) {
            listener.onRightClick();
        }
    }


    /**
     * Only one listener is held; a new call replaces the old one, and null stops the forwarding.
     */
    public void setOnBottomDetailBarClickListener(OnDetailBarClickListener listener) {
        this.listener = listener;
    }

    public interface OnDetailBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        // INVISIBLE keeps the icons' space in the layout, unlike the GONE used in applyAttributes.
        int visibility = actionVisible ? VISIBLE : INVISIBLE;
        leftImage.setVisibility(visibility);
        rightImage.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }

    /**
     * The id must name a string resource; it is resolved once and the text is stored in title.
     */
    public void setTitle(int id) {
        this.title = getContext().getResources().getString(id);
        this.titleView.setText(title);
    }
}
