package com.solvenor.pastephoto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.solvenor.pastephoto.R;

/**
 * Lays out six tool tiles in a horizontal scroll bar and turns each tap into one call on the
 * listener. Add more, background, sticker and text are highlighted ones: picking one resets those
 * four to the normal color, paints the picked tile, then calls the listener. Filter and overlay
 * only call the listener and leave the current highlight as it was. Add more starts out
 * highlighted, though no listener call is made for that.
 */
public class PasteToolsView extends HorizontalScrollView implements View.OnClickListener {
    private ItemToolView addMoreView;
    private ItemToolView backgroundView;
    private ItemToolView stickerView;
    private ItemToolView textView;
    private ItemToolView overlayView;
    private ItemToolView filterView;
    private OnPasteToolsClickListener listener;

    public PasteToolsView(Context context) {
        super(context);
        init(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasteToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        View parent = inflate(context,R.layout.view_paste_tools,this);
        setViews(parent);
        setClickListeners();
        // The initial highlight is painted without going through selectAddMore, so no listener is
        // called at startup.
        addMoreView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_select_tool_color));
    }

    /**
     * Covers only the four tiles that can be highlighted; the overlay and filter tiles keep their
     * color.
     */
    private void resetToolColors() {
        addMoreView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_tool_color));
        backgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_tool_color));
        stickerView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_tool_color));
        textView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_tool_color));
    }

    /**
     * Each of the six tiles sends its taps to this view's onClick.
     */
    private void setClickListeners(){
        addMoreView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        overlayView.setOnClickListener(this);
        stickerView.setOnClickListener(this);
        textView.setOnClickListener(this);
        filterView.setOnClickListener(this);
    }

    private void setViews(View parent) {
        addMoreView = parent.findViewById(R.id.itemAddMore);
        overlayView = parent.findViewById(R.id.itemOverlay);
        backgroundView = parent.findViewById(R.id.itemBackground);
        stickerView = parent.findViewById(R.id.itemSticker);
        textView = parent.findViewById(R.id.itemText);
        filterView = parent.findViewById(R.id.itemFilter);
    }

    /**
     * The select methods are open to the package, so code there can change the highlight and fire
     * the listener just as a tap would; the listener call always comes after the colors change.
     */
    void selectAddMore(){
        resetToolColors();
        addMoreView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_select_tool_color));
        if (listener != null){
            listener.onAddMoreSelected();
        }
    }
    void selectBackground(){
        resetToolColors();
        backgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_select_tool_color));
        if (listener != null){
            listener.onBackgroundSelected();
        }
    }
    /**
     * No color change here, so the tile picked before filter stays highlighted.
     */
    void selectFilter(){
        if (listener != null){
            listener.onFilterSelected();
        }
    }
    /**
     * Like the filter tile, this only calls the listener and leaves the highlight on the last tile
     * picked.
     */
    void selectOverlay(){
        if (listener != null){
            listener.onOverlaySelected();
        }
    }
    void selectSticker(){
        resetToolColors();
        stickerView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_select_tool_color));
        if (listener != null){
            listener.onStickerSelected();
        }
    }
    void selectText(){
        resetToolColors();
        textView.setBackgroundColor(getContext().getResources().getColor(R.color.bg_select_tool_color));
        if (listener != null){
            listener.onTextSelected();
        }
    }

    @Override
    public void onClick(View v) {
        // The tile's id decides which select method runs; a click from any other view does
        // nothing.
        if (v.getId() == R.id.itemAddMore){
            selectAddMore();
        }else if (v.getId() == R.id.itemBackground){
            selectBackground();
        }else if (v.getId() == R.id.itemFilter){
            selectFilter();
        } else if (v.getId() == R.id.itemOverlay){
            selectOverlay();
        } else if (v.getId() == R.id.itemSticker){
            selectSticker();
        } else if (v.getId() == R.id.itemText){
            selectText();
        }

    }

    /**
     * A null listener is allowed; highlights still change, but no callbacks run.
     */
    public void setOnPasteToolsClickListener(OnPasteToolsClickListener listener) {
        this.listener = listener;
    }

    /**
     * One method per tile, each called after that tile's highlight change, if it has one.
     */
    public interface OnPasteToolsClickListener{
        void onAddMoreSelected();
        void onBackgroundSelected();
        void onFilterSelected();
        void onOverlaySelected();
        void onStickerSelected();
        void onTextSelected();
    }


}
