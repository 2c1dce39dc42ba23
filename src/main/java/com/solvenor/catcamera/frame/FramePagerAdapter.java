/*
 * Pages through frame categories, giving each page a FrameListFragment built from that category's
 * frames and a shared column count. instantiateItem and destroyItem keep a map from position to
 * the live page fragment, including pages FragmentStatePagerAdapter restores, so callers can reach
 * the page on screen.
 */
package com.solvenor.catcamera.frame;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solvenor.catcamera.frame.models.FrameType;

import java.util.ArrayList;
import java.util.List;

public class FramePagerAdapter extends FragmentStatePagerAdapter {

    private List<FrameType> frameTypes = new ArrayList<>();

    /**
     * Holds only pages that are currently instantiated; getFragments returns this live map itself.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private int spanCount;

    public FramePagerAdapter(FragmentManager fm, int spanCount) {
        super(fm);
        this.spanCount = spanCount;
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Records whatever the superclass returns, which may be a restored fragment rather than a
        // fresh getItem result.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return FrameListFragment.newInstance(frameTypes.get(position).getList(), this.spanCount);
    }

    public SparseArray<Fragment> getFragments() {
        return this.fragments;
    }

    public void setFrameTypes(List<FrameType> frameTypes) {
        this.frameTypes.clear();
        this.frameTypes.addAll(frameTypes);
        // Copies the list, then notifies the ViewPager so the page count and tab titles refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.frameTypes.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return frameTypes.get(position).getName();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the entry before the superclass destroys the page, so looking up a destroyed
        // position gives null.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
