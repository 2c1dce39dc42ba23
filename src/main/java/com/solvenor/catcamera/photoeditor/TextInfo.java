/*
 * Parcelable record of a text sticker's style: its text, background and text colours, italic flag,
 * paint flags and alignment. It can be created empty and filled through setters, copied from a
 * TextSticker, or rebuilt from a Parcel through CREATOR, so the settings can travel inside a
 * Bundle or an Intent.
 */
package com.solvenor.catcamera.photoeditor;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    private String text;
    private int backgroundColor;
    private int textColor;
    /**
     * Holds the sticker's paint flags as a bit set, copied from getPaintFlags.
     */
    private int textFlag;
    private boolean italic;
    /**
     * Stored in the parcel as a Serializable enum. It can be null, since the no-argument
     * constructor leaves it unset.
     */
    private Layout.Alignment alignment;

    public void setText(String text) {
        this.text = text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextFlag() {
        return textFlag;
    }

    public boolean isItalic() {
        return italic;
    }

    /**
     * Parcel readers use this to rebuild single instances and typed arrays.
     */
    public static final Creator<TextInfo> CREATOR = new Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel in) {
            return new TextInfo(in);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: text, background colour, text
        // colour, italic as one byte, paint flags, then alignment.
        dest.writeString(text);
        dest.writeInt(backgroundColor);
        dest.writeInt(textColor);
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeInt(textFlag);
        dest.writeSerializable(alignment);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public void setTextFlag(int textFlag) {
        this.textFlag = textFlag;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public TextInfo() {

    }

    public TextInfo(TextSticker sticker) {
        text = sticker.getText();
        backgroundColor = sticker.getBackgroundColor();
        textColor = sticker.getTextColor();
        // only ITALIC counts, not BOLD_ITALIC
        italic = sticker.getTypefaceStyle() == Typeface.ITALIC;
        alignment = sticker.getTextAlign();
        textFlag = sticker.getPaintFlags();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts every field after the change.
     */
    protected TextInfo(Parcel in) {
        text = in.readString();
        backgroundColor = in.readInt();
        textColor = in.readInt();
        // Any non-zero byte counts as italic.
        italic = in.readByte() != 0;

        textFlag = in.readInt();
        alignment = (Layout.Alignment) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the content mask is 0.
        return 0;
    }
}
