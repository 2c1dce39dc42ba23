package com.solvenor.pastephoto.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solvenor.pastephoto.fragment.BackgroundListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are driven entirely by a list of titles: one page per title, and each page's
 * title is its category.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<String> pageTitles = new ArrayList<>();

    /**
     * The titles are copied into this adapter's own list, so later changes to the caller's list
     * have no effect until this is called again.
     */
    public void setTitles(List<String> titles) {
        pageTitles.clear();
        pageTitles.addAll(titles);
        // refresh the pages
        notifyDataSetChanged();
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // fragment shown for the page at the given position
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time, carrying only the title, which it uses as its
        // category.
        return BackgroundListFragment.newInstance(pageTitles.get(position));
    }

    // A page is kept only while its title stays, so new titles get new pages.
    @Override
    public long getItemId(int position) {
        return pageTitles.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // number of pages
    @Override
    public int getCount() {
        return pageTitles.size();
    }

    // title of the page at the given position
    @Override
    public @Nullable
    CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }
}
