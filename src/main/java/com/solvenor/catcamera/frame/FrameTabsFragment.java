/*
 * Shows frame categories as tabs over a ViewPager, one grid page per category, in a dark or light
 * style chosen by an int type. onCreateView builds the pager and then loads categories: from JSON
 * cached in AppSettings when present, and otherwise from the frames node of Firebase Realtime
 * Database through FrameTypeListener. That listener fills this fragment's frameTypes list and its
 * adapter. refreshCurrentFragment lets the host rebind the last tapped frame on the visible page.
 */
package com.solvenor.catcamera.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.FrameType;
import com.solvenor.pastephoto.f.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameTabsFragment extends BaseFragment {

    /**
     * Any type other than these two gets 4 columns and keeps the default tab text colours.
     */
    public static final int TYPE_DARK = 0;
    public static final int TYPE_LIGHT = 1;

    public static final String TYPE_KEY = "type_key";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Created in setupViewPager; FrameTypeListener also pushes loaded categories into it.
     */
    FramePagerAdapter adapter;

    private int type;

    public static FrameTabsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        FrameTabsFragment fragment = new FrameTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Either replaced by the list Gson parses from the cached JSON, or appended to by
     * FrameTypeListener, one entry per database child.
     */
    List<FrameType> frameTypes = new ArrayList<>();

    private void setupViewPager() {
        // Dark pages get 3 columns and all others 4.
        int spanCount = type == TYPE_DARK ? 3 : 4;
        adapter = new FramePagerAdapter(getChildFragmentManager(), spanCount);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if (type == TYPE_DARK) {
            // Selected and unselected tabs use the same text colour: black for dark, white for
            // light.
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.black),
                    getContext().getResources().getColor(android.R.color.black));

        } else if (type == TYPE_LIGHT) {
            tabLayout.setTabTextColors(getContext().getResources().getColor(android.R.color.white),
                    getContext().getResources().getColor(android.R.color.white));
        }

        // Runs after the adapter exists, since both load paths call adapter.setFrameTypes.
        loadFrameTypes();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment reads the type from its saved state, as onViewCreated clears the
        // arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            type = args.getInt(TYPE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TYPE_KEY, type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frames, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        setupViewPager();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    public void refreshCurrentFragment() {
        // The current position may have no entry in the map; get then returns null, which the
        // instanceof check skips.
        Fragment fragment = this.adapter.getFragments().get(this.viewPager.getCurrentItem());
        if (fragment instanceof FrameListFragment) {
            ((FrameListFragment) fragment).refreshFrames();
        }
    }

    // Loads the frame types from the cached JSON, sorted by position, or else from the database.
    private void loadFrameTypes() {
        if (AppSettings.hasFrameJson()) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<FrameType> type for Gson at
            // runtime.
            frameTypes = gson.fromJson(AppSettings.getFrameJson(), new TypeToken<List<FrameType>>() {
            }.getType());
            // Sorts ascending by position, so positions 2, 0, 1 become 0, 1, 2.
            Collections.sort(frameTypes, (type1, type2) -> type1.getPosition() - type2.getPosition());
            adapter.setFrameTypes(frameTypes);
        } else {
            loadFrameTypesFromDatabase();
        }
    }

    private void loadFrameTypesFromDatabase() {
        // The read is started from a new thread; Firebase delivers the listener callbacks on the
        // main thread.
        new Thread(() -> FirebaseDatabase.getInstance().getReference()
                .child("frames").addListenerForSingleValueEvent(new FrameTypeListener(FrameTabsFragment.this))).start();

    }
}
