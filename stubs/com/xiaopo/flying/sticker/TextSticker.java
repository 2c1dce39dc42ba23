// Stand-in for the sticker library com.xiaopo.flying.sticker (not served): a sticker that draws
// text over a background colour, with settable colour, typeface, typeface style, paint flags
// (bold, underline, strike-through) and line alignment. resizeText() fits the sticker to the text.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private static final float TEXT_SIZE_SP = 32f;
    private static final float PADDING_DP = 8f;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;
    private int backgroundColor = Color.TRANSPARENT;
    private StaticLayout layout;
    private int width;
    private int height;

    public TextSticker(Context context) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);
        padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics()));
        resizeText();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public Layout.Alignment getTextAlign() {
        return alignment;
    }

    /** Keeps the typeface style already set; the size follows the new font. */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(Typeface.create(typeface, typefaceStyle));
        resizeText();
    }

    /** Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC, applied to the current typeface. */
    public void setTypefaceStyle(int style) {
        typefaceStyle = style;
        textPaint.setTypeface(Typeface.create(typeface, style));
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Paint flags of the text, e.g. Paint.FAKE_BOLD_TEXT_FLAG, UNDERLINE_TEXT_FLAG, STRIKE_THRU_TEXT_FLAG. */
    public void setPaintFlags(int flags) {
        textPaint.setFlags(flags);
    }

    public int getPaintFlags() {
        return textPaint.getFlags();
    }

    /**
     * Lays the text out again and fits the sticker to it (widest line plus padding), keeping the
     * sticker's centre where it was on the view.
     */
    public void resizeText() {
        int layoutWidth = 1;
        for (String line : text.split("\n", -1)) {
            layoutWidth = Math.max(layoutWidth, (int) Math.ceil(Layout.getDesiredWidth(line, textPaint)));
        }
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, layoutWidth)
                .setAlignment(alignment)
                .setIncludePad(false)
                .build();
        int oldWidth = width;
        int oldHeight = height;
        width = layoutWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
        if (placed) {
            getMatrix().preTranslate((oldWidth - width) / 2f, (oldHeight - height) / 2f);
        }
    }

    @Override
    public Drawable getDrawable() {
        ColorDrawable drawable = new ColorDrawable(backgroundColor);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void drawContent(Canvas canvas) {
        if (Color.alpha(backgroundColor) != 0) {
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        }
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
