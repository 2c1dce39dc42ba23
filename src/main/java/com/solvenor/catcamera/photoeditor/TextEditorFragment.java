/*
 * A fragment that edits one TextInfo: it shows its text, colours, alignment and bold, italic,
 * underline and strike-through state as tinted icons, flips style state in place on taps, and
 * forwards each action to a host Listener. The TextInfo comes in as a parcelable argument from
 * newInstance, is read in onCreate and is saved under the same key, so a recreated instance can
 * restore it. onViewCreated binds views, wires clicks and then paints the current state, in that
 * order, because updateViews and the click handlers use the bound fields. Style toggles write to
 * TextInfo; alignment, text edits and colour or font requests are only reported to the listener.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseFragment;

public class TextEditorFragment extends BaseFragment {

    /**
     * One key serves both the newInstance arguments and the saved instance state, so onCreate
     * reads the TextInfo the same way from either bundle.
     */
    private static final String KEY_TEXT = "text_key";

    /**
     * The one TextInfo that the toggle methods and the colour setters change in place; it is null
     * when no argument or saved state held one.
     */
    private TextInfo textInfo;

    /**
     * Set only in onAttach and only when the host context implements Listener; every callback is
     * skipped while it is null.
     */
    private Listener listener;


    ImageView addTextStickerView;
    ImageView bgColorView;
    ImageView textColorView;
    ImageView fontView;
    ImageView boldView;
    ImageView italicView;
    ImageView underlineView;
    ImageView strikeThroughView;
    ImageView alignLeftView;
    ImageView alignCenterView;
    ImageView alignRightView;
    EditText textEdit;

    /**
     * The layout must contain each of these ids; the fields are null until this runs, so it has to
     * come before bindClickListeners and updateViews.
     */
    private void bindViews(View view) {
        addTextStickerView = view.findViewById(R.id.imgAddTextSticker);
        bgColorView = view.findViewById(R.id.imgBgColor);
        textColorView = view.findViewById(R.id.imgTextColor);
        fontView = view.findViewById(R.id.imgFont);
        boldView = view.findViewById(R.id.imgBold);
        italicView = view.findViewById(R.id.imgItalic);
        underlineView = view.findViewById(R.id.imgUnderline);
        strikeThroughView = view.findViewById(R.id.imgStrikeThrough);
        alignLeftView = view.findViewById(R.id.imgAlignLeft);
        alignCenterView = view.findViewById(R.id.imgAlignCenter);
        alignRightView = view.findViewById(R.id.imgAlignRight);
        textEdit = view.findViewById(R.id.edtText);


    }

    /**
     * Paints the stored state onto the views. Only the active states get the accent tint, and
     * nothing is set back to white here, so inactive icons keep whatever tint the layout gives
     * them. With a null textInfo nothing is painted, but the text watcher is still attached.
     */
    private void updateViews() {
        if (textInfo != null){
            textEdit.setText(textInfo.getText());
            bgColorView.setColorFilter(textInfo.getBackgroundColor());
            textColorView.setColorFilter(textInfo.getTextColor());


            // A TextInfo with no alignment is shown as centred, so one of the three alignment
            // icons is always highlighted when textInfo is set.
            Alignment alignment = textInfo.getAlignment();
            if (alignment == null) {
                alignment = Alignment.ALIGN_CENTER;
            }

            // Resolves the accent colour once and reuses it for every highlighted icon below.
            int colorAccent = getContext().getResources().getColor(R.color.colorAccent);
            switch (alignment) {
                case ALIGN_NORMAL:
                    alignLeftView.setColorFilter(colorAccent);
                    break;
                case ALIGN_CENTER:
                    alignCenterView.setColorFilter(colorAccent);
                    break;
                case ALIGN_OPPOSITE:
                    alignRightView.setColorFilter(colorAccent);
            }

            boolean italic = textInfo.isItalic();
            if (italic) {
                italicView.setColorFilter(colorAccent);
            }

            // Bold, underline and strike-through share one Paint flag word, each read by masking
            // its own bit; for example flags 0x28 have UNDERLINE_TEXT_FLAG (0x08) and
            // FAKE_BOLD_TEXT_FLAG (0x20) set but not STRIKE_THRU_TEXT_FLAG (0x10).
            int textFlag = textInfo.getTextFlag();
            boolean bold = (textFlag & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
            if (bold) {
                boldView.setColorFilter(colorAccent);
            }

            boolean underline = (textFlag & Paint.UNDERLINE_TEXT_FLAG) != 0;
            if (underline) {
                underlineView.setColorFilter(colorAccent);
            }

            boolean strikeThrough = (textFlag & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
            if (strikeThrough) {
                strikeThroughView.setColorFilter(colorAccent);
            }

        }
        // The watcher is added after setText, so loading the stored text does not fire
        // onTextChanged back to the listener; a second call of updateViews would add a second
        // watcher.
        textEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Sends the whole current text, not the changed range, on every edit.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    /**
     * Each icon only routes to a handler; the handlers decide whether to change state locally or
     * just notify the listener.
     */
    private void bindClickListeners() {
        addTextStickerView.setOnClickListener(v -> onAddTextClick());
        bgColorView.setOnClickListener(v -> openBgColorPicker());
        textColorView.setOnClickListener(v -> openTextColorPicker());

        fontView.setOnClickListener(v -> openFont());
        boldView.setOnClickListener(v -> toggleBold());
        italicView.setOnClickListener(v -> toggleItalic());
        underlineView.setOnClickListener(v -> toggleUnderline());
        strikeThroughView.setOnClickListener(v -> toggleStrikeThrough());

        alignLeftView.setOnClickListener(v -> selectAlignLeft());
        alignCenterView.setOnClickListener(v -> selectAlignCenter());
        alignRightView.setOnClickListener(v -> selectAlignRight());


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener is ignored without error, and the fragment still
        // works but reports nothing.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            textInfo = getArguments().getParcelable(KEY_TEXT);
        }
        // A recreated instance finds its arguments cleared and takes the saved TextInfo instead.
        if (savedInstanceState != null) {
            textInfo = savedInstanceState.getParcelable(KEY_TEXT);
        }
    }

    /**
     * Saves the TextInfo as it stands now, including any style toggles, so onCreate of a recreated
     * instance picks up the edited state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TEXT, textInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate has already copied the TextInfo out by this point. A recreated instance finds
        // no argument and restores the TextInfo saved in onSaveInstanceState.
        if (getArguments() != null) {
            getArguments().clear();
        }
        bindViews(view);
        bindClickListeners();
        updateViews();
    }

    /**
     * Pass a non-null info, because toggleBold, toggleItalic, toggleUnderline and
     * toggleStrikeThrough dereference textInfo without a check.
     */
    public static TextEditorFragment newInstance(TextInfo info) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_TEXT, info);
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //Listeners


    void onAddTextClick() {

        if (listener != null) {
            listener.onAddTextRequested();
        }
    }

    /**
     * Only notifies the host; the fragment opens no picker itself, and this and the next two
     * handlers change no state here.
     */
    void openBgColorPicker() {
        if (listener != null) {
            listener.onBgColorRequested();
        }
    }

    void openTextColorPicker() {
        if (listener != null) {
            listener.onTextColorRequested();
        }
    }

    void openFont() {
        if (listener != null) {
            listener.onFontRequested();
        }
    }

    /**
     * XOR flips only the bold bit and leaves underline and strike-through alone: flags 0x28 ^ 0x20
     * give 0x08, so bold becomes false and the icon turns white; 0x08 ^ 0x20 give 0x28 and the
     * icon gets the accent.
     */
    void toggleBold() {
        int textFlag = textInfo.getTextFlag();
        textFlag = textFlag ^ Paint.FAKE_BOLD_TEXT_FLAG;
        boolean bold = (textFlag & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
        textInfo.setTextFlag(textFlag);
        boldView.setColorFilter(bold ? getResources().getColor(R.color.colorAccent) : Color.WHITE);

        if (listener != null) {
            listener.onBoldToggled();
        }
    }

    /**
     * Italic is kept as a separate boolean in TextInfo rather than as a bit in the Paint flags, so
     * it is negated instead of XORed.
     */
    void toggleItalic() {
        boolean italic = textInfo.isItalic();
        italic = !italic;
        textInfo.setItalic(italic);
        italicView.setColorFilter(italic ? getResources().getColor(R.color.colorAccent) : Color.WHITE);
        if (listener != null) {
            listener.onItalicToggled();
        }
    }


    void toggleUnderline() {

        // Same XOR pattern as toggleBold, on UNDERLINE_TEXT_FLAG (0x08).
        int textFlag = textInfo.getTextFlag();
        textFlag = textFlag ^ Paint.UNDERLINE_TEXT_FLAG;
        boolean underline = (textFlag & Paint.UNDERLINE_TEXT_FLAG) != 0;
        textInfo.setTextFlag(textFlag);
        underlineView.setColorFilter(underline ? getResources().getColor(R.color.colorAccent) : Color.WHITE);
        if (listener != null) {
            listener.onUnderlineToggled();
        }


    }

    void toggleStrikeThrough() {

        // Same XOR pattern as toggleBold, on STRIKE_THRU_TEXT_FLAG (0x10).
        int textFlag = textInfo.getTextFlag();
        textFlag = textFlag ^ Paint.STRIKE_THRU_TEXT_FLAG;
        boolean strikeThrough = (textFlag & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
        textInfo.setTextFlag(textFlag);
        strikeThroughView.setColorFilter(strikeThrough ? getResources().getColor(R.color.colorAccent) : Color.WHITE);
        if (listener != null) {
            listener.onStrikeThroughToggled();
        }

    }

    /**
     * Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE, matching the switch in updateViews;
     * each alignment handler tints its own icon and whitens the other two, so only one is
     * highlighted.
     */
    void selectAlignLeft() {
        int colorAccent = getContext().getResources().getColor(R.color.colorAccent);
        alignLeftView.setColorFilter(colorAccent);
        alignCenterView.setColorFilter(Color.WHITE);
        alignRightView.setColorFilter(Color.WHITE);

        if (listener != null) {
            listener.onAlignmentChanged(Alignment.ALIGN_NORMAL);
        }
    }

    void selectAlignCenter() {
        int colorAccent = getContext().getResources().getColor(R.color.colorAccent);
        alignCenterView.setColorFilter(colorAccent);
        alignLeftView.setColorFilter(Color.WHITE);
        alignRightView.setColorFilter(Color.WHITE);

        if (listener != null) {
            listener.onAlignmentChanged(Alignment.ALIGN_CENTER);
        }
    }

    void selectAlignRight() {
        int colorAccent = getContext().getResources().getColor(R.color.colorAccent);
        alignRightView.setColorFilter(colorAccent);
        alignLeftView.setColorFilter(Color.WHITE);
        alignCenterView.setColorFilter(Color.WHITE);

        if (listener != null) {
            listener.onAlignmentChanged(Alignment.ALIGN_OPPOSITE);
        }
    }

    /**
     * Hosts implement every method; none has a default.
     */
    public interface Listener {
        void onAddTextRequested();

        void onBgColorRequested();

        void onTextColorRequested();

        void onFontRequested();

        void onBoldToggled();

        void onItalicToggled();

        void onUnderlineToggled();

        void onStrikeThroughToggled();

        void onAlignmentChanged(Alignment align);

        void onTextChanged(String text);
    }


    /**
     * Updates the model and the icon only while the fragment is added; otherwise the colour is
     * dropped. The listener is not called.
     */
    public void setTextColor(int color) {
        if (this.isAdded()) {
            textInfo.setTextColor(color);
            textColorView.setColorFilter(color);
        }
    }


    /**
     * Same guard as setTextColor; the new background colour is stored in TextInfo and shown as the
     * icon tint.
     */
    public void setBgColor(int color) {
        if (this.isAdded()) {
            textInfo.setBackgroundColor(color);
            bgColorView.setColorFilter(color);
        }
    }

}
