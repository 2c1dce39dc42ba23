/*
 * Captures a text sticker's text, background and text colors, italic style, paint flags and
 * alignment as plain values that can travel in a Parcel. Values are taken from a sticker by the
 * copying constructor or filled in through setters after the no-argument constructor.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order,
 * because a Parcel holds no field names.
 */
package com.solvenor.pastephoto.models;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextSticker;

public class TextInfo implements Parcelable {
    private String text;
    private int backgroundColor;
    private int textColor;
    private boolean isItalic;
    private int textFlag;
    private Layout.Alignment alignment;

    /**
     * Copies the sticker's current values once; later edits to the sticker do not reach this
     * object.
     */
    public TextInfo(TextSticker sticker){
        text = sticker.getText();
        backgroundColor = sticker.getBackgroundColor();
        textColor = sticker.getTextColor();
        // True only for exactly Typeface.ITALIC (2); a BOLD_ITALIC (3) style compares unequal and
        // is stored as false.
        isItalic = sticker.getTypefaceStyle() == Typeface.ITALIC;
        alignment = sticker.getTextAlign();
        // Keeps the whole paint flag bitmask, so flags such as underline or strike-through are
        // kept together in one int.
        textFlag = sticker.getPaintFlags();
    }

    public Layout.Alignment getAlignment() {
        return alignment;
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
        return isItalic;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setItalic(boolean italic) {
        isItalic = italic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextFlag(int textFlag) {
        this.textFlag = textFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is text, background color, text color, italic, flags, alignment; the Parcel
        // constructor reads in this same order.
        dest.writeString(this.text);
        dest.writeInt(this.backgroundColor);
        dest.writeInt(this.textColor);
        // Parcel has no boolean write here, so true is stored as byte 1 and false as byte 0.
        dest.writeByte(this.isItalic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textFlag);
        // The enum is stored by ordinal, with -1 marking null; ALIGN_NORMAL, for example, is
        // written as 0 and read back through values()[0].
        dest.writeInt(this.alignment == null ? -1 : this.alignment.ordinal());
    }

    /**
     * Leaves text and alignment null and the numbers 0 and false until setters run.
     */
    public TextInfo() {
    }

    protected TextInfo(Parcel in) {
        this.text = in.readString();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        this.isItalic = in.readByte() != 0;
        this.textFlag = in.readInt();
        int alignmentIndex = in.readInt();
        // A -1 restores a null alignment; any other value indexes the enum, so both sides need the
        // same enum order.
        this.alignment = alignmentIndex == -1 ? null : Layout.Alignment.values()[alignmentIndex];
    }

    /**
     * Required by Parcelable so the platform can rebuild TextInfo objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<TextInfo> CREATOR = new Parcelable.Creator<TextInfo>() {
        @Override
        public TextInfo createFromParcel(Parcel source) {
            return new TextInfo(source);
        }

        @Override
        public TextInfo[] newArray(int size) {
            return new TextInfo[size];
        }
    };
}
