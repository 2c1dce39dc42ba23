/*
 * Lets the user choose a background in three ways: an image from the gallery, a solid colour from
 * a colour-wheel dialog, or a tab from a pager. The pager holds "Local", "Free Style" and one tab
 * for each top-level key in the country background JSON from AppSettings. Each choice is passed to
 * the host context, but only when that context implements Callback. onViewCreated calls bindViews
 * before setupTabs, because setupTabs fills the adapter and pager that bindViews creates. The page
 * listener maps a page position back to its title through the shared tabTitles list.
 */
package com.solvenor.pastephoto.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.adapter.TabPagerAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.f.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PasteBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PasteBackgroundFragment.class.getSimpleName();
    /**
     * Request code that lets onActivityResult tell the gallery pick apart from other results that
     * reach this fragment.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView imageIcon, colorIcon;
    private TabPagerAdapter pagerAdapter;
    /**
     * Stays null when the host does not implement Callback, and then every pick is silently
     * dropped.
     */
    private Callback listener;
    /**
     * Kept in the same order as the pager pages, so page position i is reported as
     * tabTitles.get(i).
     */
    private List<String> tabTitles= new ArrayList<>();

    public static PasteBackgroundFragment newInstance() {
        return new PasteBackgroundFragment();
    }

    private void showColorPicker() {
        // A detached fragment has no context to build the dialog with, so nothing is shown.
        if (getContext() == null) {
            return;
        }
        ColorPickerDialogBuilder.with(getContext())
                .setTitle(R.string.choose_color)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(R.string.OK, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] integers) {
                        String pickedColor;
                        // The mask drops the alpha byte and %06X pads to six upper-case hex
                        // digits, so 0x80FF8800 gives "#FF8800" and 0xFF0000FF gives "#0000FF".
                        pickedColor = String.format("#%06X", (0xFFFFFF & color));
                        if(listener!=null){
                            listener.onColorPicked(pickedColor);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==REQUEST_PICK_IMAGE){
            // A cancelled pick or a missing result intent is ignored without notifying the
            // listener.
            if(resultCode==Activity.RESULT_OK&&data!=null){
                if(listener!=null){
                    listener.onImagePicked(data.getData());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Callback){
            listener=(Callback)context;
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imgImageIcon){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Wraps the pick intent in a chooser; the selection comes back through
            // onActivityResult under REQUEST_PICK_IMAGE.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), REQUEST_PICK_IMAGE);
        }else{
            if(v.getId()==R.id.imgColorIcon){
                showColorPicker();
            }
        }
    }

    public PasteBackgroundFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paste_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupTabs();
    }

    private void bindViews(View rootView) {
        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        imageIcon = rootView.findViewById(R.id.imgImageIcon);
        colorIcon = rootView.findViewById(R.id.imgColorIcon);
        imageIcon.setOnClickListener(this);
        colorIcon.setOnClickListener(this);
        // Uses the child fragment manager because the pages live inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // The first argument is the unselected text colour (white) and the second is the selected
        // one (module accent).
        tabLayout.setTabTextColors(Color.WHITE, getContext().getResources().getColor(R.color.moduleColorAccent));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires when the user swipes or taps a tab, and reports the page's title rather
                // than its index.
                if(listener!=null){
                    listener.onTabSelected(tabTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupTabs() {
        // tabTitles is a field that outlives the view, so clearing it stops the titles being
        // duplicated when the view is created again.
        tabTitles.clear();
        tabTitles.add("Local");
        tabTitles.add("Free Style");
        // Country keys are appended after the two fixed tabs, so the first country sits at
        // position 2.
        loadCountryNames();
        pagerAdapter.setTitles(tabTitles);
        if(tabTitles.size()>0){
            viewPager.setCurrentItem(0);
        }
    }

    private void loadCountryNames() {
        String json = AppSettings.getCountryBackgroundJson();
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, and in that case only the two fixed tabs
        // remain.
        JsonObject countries = gson.fromJson(json, JsonObject.class);
        if(countries!=null){
            Set<Map.Entry<String, JsonElement>> entries = countries.entrySet();
            // Only the keys become tab titles; the values are not read here. Gson's JsonObject
            // keeps the keys in the order they appear in the JSON.
            for(Map.Entry<String, JsonElement> entry : entries){
                tabTitles.add(entry.getKey());
            }
        }
    }

    /**
     * Colours are delivered as "#RRGGBB" strings, and tabs as their title strings, including
     * "Local" and "Free Style".
     */
    public interface Callback{
        void onImagePicked(Uri uri);
        void onColorPicked(String color);
        void onTabSelected(String country);
    }
}
