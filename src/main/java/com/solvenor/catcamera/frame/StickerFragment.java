/*
 * Shows sticker categories in a horizontal strip and the icons of one category in a five-column
 * grid. Categories are loaded from assets on a worker thread, and on return the strip is filled
 * and the grid shows the first category. Tapping a category swaps the grid contents and reveals
 * the grid. Tapping an icon hides the grid and hands the icon to the StickerListener host. The
 * fragment is the click listener for both adapters, which report positions back through
 * onIconClick and onCategoryClick.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.adapters.sticker.StickerAdapter;
import com.solvenor.catcamera.adapters.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.util.AssetLoader;

import java.util.List;

public class StickerFragment extends BaseFragment implements StickerAdapter.OnStickerClickListener, StickerCategoryAdapter.OnCategoryClickListener {

    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;
    private StickerListener listener;
    private RecyclerView stickerList;
    private RecyclerView categoryList;

    /**
     * Needs both RecyclerViews bound first. onCreateView calls it before loadStickers, whose UI
     * callback writes into these adapters.
     */
    private void setupAdapters() {
        categoryAdapter = new StickerCategoryAdapter(getContext());
        categoryAdapter.setListener(this);
        stickerAdapter = new StickerAdapter(getContext());
        stickerAdapter.setListener(this);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 5));
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    private void loadStickers() {
        new Thread(() -> {
            // Asset loading runs off the UI thread. The result is posted back only if the activity
            // still exists, and applied only while the fragment is attached.
            List<StickerCategory> categories = AssetLoader.loadStickerCategories(getContext());
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    categoryAdapter.setCategories(categories);
                    // The grid starts with the icons of the first category.
                    StickerCategory category = categories.get(0);
                    stickerAdapter.setIcons(category.getList());
                }
            });
        }).start();
    }

    public static StickerFragment newInstance() {

        return new StickerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener)
            listener = (StickerListener) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solvenor.catcamera.AppResources.Layout.fragment_sticker, container, false);
        stickerList = view.findViewById(com.solvenor.catcamera.AppResources.Id.recyclerSticker);
        categoryList = view.findViewById(com.solvenor.catcamera.AppResources.Id.recyclerStickerCategory);
        setupAdapters();
        loadStickers();
        return view;
    }

    @Override
    public void onIconClick(int position) {
        // Hides the grid after a pick. The next category tap shows it again.
        stickerList.setVisibility(View.GONE);
        if (listener != null) {
            listener.onStickerPicked(stickerAdapter.getIconAt(position));
        }
    }

    @Override
    public void onCategoryClick(int position) {
        StickerCategory category = categoryAdapter.getCategory(position);
        // Looks up the tapped category by position and replaces the grid's icons with that
        // category's list.
        stickerAdapter.setIcons(category.getList());
        if (stickerList.getVisibility() == View.GONE) {
            stickerList.setVisibility(View.VISIBLE);
        }
    }

    public interface StickerListener {
        void onStickerPicked(StickerIcon icon);
    }
}
