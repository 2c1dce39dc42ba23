/*
 * Editing panel for one text sticker, built from a TextInfo passed through fragment arguments.
 * Alignment and the bold, italic, underline and strike toggles update textInfo and their icon tint
 * at once, then notify the host Listener. Colour picks and the font choice are only reported to
 * the listener. textInfo and the colour icons change later, when the host calls
 * applyBackgroundColor or applyTextColor. Typed text is only forwarded to the listener and never
 * written back to textInfo. The order of calls matters: onCreate reads the arguments, then
 * onViewCreated binds views, shows textInfo on them and finally attaches click handlers.
 */
package com.solvenor.pastephoto.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.models.TextInfo;
import com.solvenor.pastephoto.views.FontSelectDialog;

import java.io.IOException;
import java.util.ArrayList;

public class PasteTextFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the TextInfo and onCreate reads it back.
     */
    private static final String ARG_TEXT_KEY = "text_key";


    /**
     * Toggle and alignment icons are tinted with the module accent when their state is on, and
     * white when it is off.
     */
    private ImageView
            addTextIcon,
            bgColorIcon,
            textColorIcon,
            fontIcon,
            boldIcon,
            italicIcon,
            underlineIcon,
            strikeIcon,
            alignLeftIcon,
            alignCenterIcon,
            alignRightIcon;
    private EditText editText;
    /**
     * Set only from the arguments in onCreate; every editing method and bindTextInfo read it.
     */
    private TextInfo textInfo;
    private Listener listener;
    /**
     * Parallel to fontNames, so index i of each list describes the same font file. Both are filled
     * lazily the first time the font picker opens.
     */
    private ArrayList<Typeface> fontTypefaces= new ArrayList<>();
    private ArrayList<String> fontNames = new ArrayList<>();

    private void loadFonts(){
        AssetManager am = getActivity().getAssets();
        try {
            // Lists the files under assets/fonts; a null listing leaves both lists empty.
            String filenames[] = am.list("fonts");
            if (filenames == null)
                return;
            for (String filename : filenames) {
                // The display name is the file name without its extension, so "Roboto-Bold.ttf"
                // becomes "Roboto-Bold". A name with no dot makes lastIndexOf return -1, and
                // substring(0, -1) then throws StringIndexOutOfBoundsException.
                fontNames.add(filename.substring(0, filename.lastIndexOf('.')));
                fontTypefaces.add(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + filename));
            }
        } catch (IOException e) {
            // On an IOException the lists keep whatever fonts were added before the failure.
            e.printStackTrace();
        }
    }

    private void bindTextInfo(){
        // Only icons for states that are on get the accent tint; icons for states that are off are
        // not touched here.
        editText.setText(textInfo.getText());
        bgColorIcon.setColorFilter(textInfo.getBackgroundColor());
        textColorIcon.setColorFilter(textInfo.getTextColor());

        Layout.Alignment alignment = textInfo.getAlignment();
        // A missing alignment is shown as centred.
        if(alignment==null){
            alignment= Layout.Alignment.ALIGN_CENTER;
        }
        int accentColor = getContext().getResources().getColor(R.color.moduleColorAccent);
        switch(alignment){
            case ALIGN_NORMAL:
                alignLeftIcon.setColorFilter(accentColor);
                break;
            case ALIGN_CENTER:
                alignCenterIcon.setColorFilter(accentColor);
                break;
            case ALIGN_OPPOSITE:
                alignRightIcon.setColorFilter(accentColor);
                break;
        }
        if(textInfo.isItalic()){
            italicIcon.setColorFilter(accentColor);
        }
        int textFlag = textInfo.getTextFlag();

        // The text flag is a Paint bit mask, so a flag holding FAKE_BOLD and UNDERLINE lights the
        // bold and underline icons and leaves strike unlit.
        boolean isBold= (textFlag&Paint.FAKE_BOLD_TEXT_FLAG)!=0;
        if(isBold){
            boldIcon.setColorFilter(accentColor);
        }
        boolean isUnderline= (textFlag&Paint.UNDERLINE_TEXT_FLAG)!=0;
        if(isUnderline){
            underlineIcon.setColorFilter(accentColor);
        }
        boolean isStrike= (textFlag&Paint.STRIKE_THRU_TEXT_FLAG)!=0;
        if(isStrike){
            strikeIcon.setColorFilter(accentColor);
        }
        // The watcher is attached after setText, so loading the initial text does not fire
        // onTextChanged.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(listener!=null){
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClickListeners() {
        addTextIcon.setOnClickListener(this);
        bgColorIcon.setOnClickListener(this);
        textColorIcon.setOnClickListener(this);
        fontIcon.setOnClickListener(this);
        alignLeftIcon.setOnClickListener(this);
        alignCenterIcon.setOnClickListener(this);
        alignRightIcon.setOnClickListener(this);
        boldIcon.setOnClickListener(this);
        italicIcon.setOnClickListener(this);
        underlineIcon.setOnClickListener(this);
        strikeIcon.setOnClickListener(this);
    }

    /**
     * Each alignment method tints only its own icon with the accent and resets the other two to
     * white, so exactly one alignment icon appears selected.
     */
    void alignCenter(){
        textInfo.setAlignment(Layout.Alignment.ALIGN_CENTER);
        int accentColor = getContext().getResources().getColor(R.color.moduleColorAccent);
        alignCenterIcon.setColorFilter(accentColor);
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        if(listener!=null){
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_CENTER);
        }

    }

    void alignLeft(){
        textInfo.setAlignment(Layout.Alignment.ALIGN_NORMAL);
        int accentColor = getContext().getResources().getColor(R.color.moduleColorAccent);
        alignLeftIcon.setColorFilter(accentColor);
        alignCenterIcon.setColorFilter(Color.WHITE);
        alignRightIcon.setColorFilter(Color.WHITE);
        if(listener!=null){
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_NORMAL);
        }
    }

    void alignRight(){
        textInfo.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        int accentColor = getContext().getResources().getColor(R.color.moduleColorAccent);
        alignRightIcon.setColorFilter(accentColor);
        alignLeftIcon.setColorFilter(Color.WHITE);
        alignCenterIcon.setColorFilter(Color.WHITE);
        if(listener!=null){
            listener.onAlignmentChanged(Layout.Alignment.ALIGN_OPPOSITE);
        }
    }

    /**
     * Opens the colour wheel starting from the current background colour.
     */
    void pickBackgroundColor(){
        if (getContext() == null) {
            return;
        }
        ColorPickerDialogBuilder.with(getContext())
                .setTitle(R.string.choose_color)
                .initialColor(textInfo.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] integers) {
                        if(listener!=null){
                            // Only reports the pick; textInfo and the icon change when the host
                            // calls applyBackgroundColor.
                            listener.onBackgroundColorChanged(color);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    void toggleBold(){
        int flag = textInfo.getTextFlag();
        // XOR flips only the bold bit. For example, a flag holding bold and strike becomes just
        // strike, with the underline and strike bits untouched.
        flag^=Paint.FAKE_BOLD_TEXT_FLAG;
        boolean isBold = (flag&Paint.FAKE_BOLD_TEXT_FLAG)!=0;
        textInfo.setTextFlag(flag);
        int colorFilter = isBold?getResources().getColor(R.color.moduleColorAccent):Color.WHITE;
        boldIcon.setColorFilter(colorFilter);
        if(listener!=null){
            listener.onBoldToggled();
        }
    }

    void showFontPicker(){
        // Fonts are loaded on first use; if loading produced nothing, it is retried the next time
        // the picker opens.
        if(fontNames.size()==0){
            loadFonts();
        }
        FontSelectDialog fontDialog = new FontSelectDialog(getContext());
        fontDialog.setTitle(R.string.select_font);
        fontDialog.setFonts(fontNames, fontTypefaces)
                .setOnFontSelectListener(new FontSelectDialog.OnFontSelectListener() {
                    @Override
                    public void onFontSelected(Typeface typeface) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Typeface selected=fontDialog.getSelectedTypeface();
                        // Pressing OK with no font selected closes the dialog without notifying
                        // the listener.
                        if(selected==null){
                            return;
                        }
                        if(listener!=null){
                            listener.onFontChanged(selected);
                        }
                    }
                });
        fontDialog.create().show();
    }

    void toggleItalic(){
        // Italic is kept as a separate boolean in TextInfo, not as a Paint flag bit.
        boolean isItalic = !textInfo.isItalic();
        textInfo.setItalic(isItalic);
        int colorFilter = isItalic?getResources().getColor(R.color.moduleColorAccent):Color.WHITE;
        italicIcon.setColorFilter(colorFilter);
        if(listener!=null){
            listener.onItalicToggled();
        }
    }

    void toggleStrikeThrough(){
        int flag = textInfo.getTextFlag();
        flag^=Paint.STRIKE_THRU_TEXT_FLAG;
        boolean isStrike = (flag&Paint.STRIKE_THRU_TEXT_FLAG)!=0;
        textInfo.setTextFlag(flag);
        int colorFilter = isStrike?getResources().getColor(R.color.moduleColorAccent):Color.WHITE;
        strikeIcon.setColorFilter(colorFilter);
        if(listener!=null){
            listener.onStrikeToggled();
        }
    }

    /**
     * Mirrors pickBackgroundColor for the text colour; textInfo updates only through
     * applyTextColor.
     */
    void pickTextColor(){
        if (getContext() == null) {
            return;
        }
        ColorPickerDialogBuilder.with(getContext())
                .setTitle(R.string.choose_color)
                .initialColor(textInfo.getTextColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] integers) {
                        if(listener!=null){
                            listener.onTextColorChanged(color);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    void toggleUnderline(){
        int flag = textInfo.getTextFlag();
        flag^=Paint.UNDERLINE_TEXT_FLAG;
        boolean isUnderline = (flag&Paint.UNDERLINE_TEXT_FLAG)!=0;
        textInfo.setTextFlag(flag);
        int colorFilter = isUnderline?getResources().getColor(R.color.moduleColorAccent):Color.WHITE;
        underlineIcon.setColorFilter(colorFilter);
        if(listener!=null){
            listener.onUnderlineToggled();
        }
    }

    public void applyBackgroundColor(int color) {
        // Calls made while the fragment is not attached are ignored, so textInfo and the icon keep
        // their old colour.
        if(isAdded()){
            textInfo.setBackgroundColor(color);
            bgColorIcon.setColorFilter(color);
        }
    }

    public void applyTextColor(int color) {
        if(isAdded()){
            textInfo.setTextColor(color);
            textColorIcon.setColorFilter(color);
        }
    }

    void addText(){
        if(listener!=null){
            listener.onAddText();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener){
            listener=(Listener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks from any id not listed below are ignored.
        int id = v.getId();
        if(id== R.id.imgAddTextSticker){
            addText();
        }else if(id== R.id.imgBgColor){
            pickBackgroundColor();
        }else if(id== R.id.imgTextColor){
            pickTextColor();
        }else if(id== R.id.imgFont){
            showFontPicker();
        }else if(id== R.id.imgAlignLeft){
            alignLeft();
        }else if(id== R.id.imgAlignCenter){
            alignCenter();
        }else if(id== R.id.imgAlignRight){
            alignRight();
        }else if(id== R.id.imgBold){
            toggleBold();
        }else if(id== R.id.imgItalic){
            toggleItalic();
        }else if(id== R.id.imgUnderline){
            toggleUnderline();
        }else if(id== R.id.imgStrikeThrough){
            toggleStrikeThrough();
        }
    }

    public PasteTextFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // textInfo stays null when the fragment was created without arguments.
        if(getArguments()!=null){
            textInfo= getArguments().getParcelable(ARG_TEXT_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paste_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first, because bindTextInfo and setClickListeners both use the bound
        // views.
        bindViews(view);
        bindTextInfo();
        setClickListeners();
    }


    /**
     * The TextInfo travels as a Parcelable argument, so the framework can restore it when it
     * recreates the fragment.
     */
    public static PasteTextFragment newInstance(TextInfo textInfo) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEXT_KEY, textInfo);
        PasteTextFragment fragment = new PasteTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View rootView) {
        addTextIcon=rootView.findViewById(R.id.imgAddTextSticker);
        bgColorIcon=rootView.findViewById(R.id.imgBgColor);
        textColorIcon =rootView.findViewById(R.id.imgTextColor);
        fontIcon=rootView.findViewById(R.id.imgFont);
        boldIcon=rootView.findViewById(R.id.imgBold);
        italicIcon=rootView.findViewById(R.id.imgItalic);
        underlineIcon=rootView.findViewById(R.id.imgUnderline);
        strikeIcon=rootView.findViewById(R.id.imgStrikeThrough);
        alignLeftIcon=rootView.findViewById(R.id.imgAlignLeft);
        alignCenterIcon=rootView.findViewById(R.id.imgAlignCenter);
        alignRightIcon=rootView.findViewById(R.id.imgAlignRight);
        editText=rootView.findViewById(R.id.edtText);
    }

    /**
     * The toggle callbacks carry no value; the new state is kept in this fragment's textInfo and
     * shown on its icons.
     */
    public interface Listener{
        void onFontChanged(Typeface typeface);
        void onAlignmentChanged(Layout.Alignment alignment);
        void onTextChanged(String text);
        void onTextColorChanged(int textColor);
        void onStrikeToggled();
        void onUnderlineToggled();
        void onBackgroundColorChanged(int bgColor);
        void onAddText();
        void onItalicToggled();
        void onBoldToggled();
    }
}
