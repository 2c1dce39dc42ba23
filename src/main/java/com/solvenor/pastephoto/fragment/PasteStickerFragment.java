/*
 * Shows sticker categories in a horizontal strip and the stickers of the current category in a
 * five-column grid, starting with the first category. The host is told about a tapped sticker,
 * provided the host implements OnStickerSelectedListener. A sticker is reported straight away if
 * it ships in assets or is already downloaded. Otherwise BackgroundManager downloads it while a
 * DownloadDialog shows progress, and the sticker is reported once the download completes.
 * onViewCreated creates both adapters and the dialog before loadCategories, which fills both
 * adapters.
 */
package com.solvenor.pastephoto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.pastephoto.R;
import com.solvenor.pastephoto.adapter.StickerCategoryAdapter;
import com.solvenor.pastephoto.adapter.StickerIconAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.e.DownloadListener;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.f.StickerCatalog;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.pastephoto.views.DownloadDialog;

import java.util.List;

/**
 * Receives category taps from the category adapter and sticker taps from the sticker adapter, both
 * registered in onViewCreated.
 */
public class PasteStickerFragment extends BaseFragment implements StickerCategoryAdapter.OnCategoryClickListener, StickerIconAdapter.OnStickerClickListener {

    private RecyclerView stickerRecycler;
    private RecyclerView categoryRecycler;
    private StickerIconAdapter stickerAdapter;
    private StickerCategoryAdapter categoryAdapter;
    private DownloadDialog loadingDialog;
    /**
     * Null when the host does not implement the interface, so selections are then dropped.
     */
    private OnStickerSelectedListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnStickerSelectedListener){
            listener=(OnStickerSelectedListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paste_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        stickerAdapter = new StickerIconAdapter(view.getContext());
        stickerAdapter.setListener(this);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setLayoutManager(new GridLayoutManager(view.getContext(), 5));

        categoryAdapter = new StickerCategoryAdapter(view.getContext());
        categoryAdapter.setListener(this);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A single dialog is created per view and reused for every download.
        loadingDialog = new DownloadDialog(view.getContext());
        loadCategories();
    }

    private void bindViews(View rootView) {
        stickerRecycler = rootView.findViewById(R.id.recyclerSticker);
        categoryRecycler = rootView.findViewById(R.id.recyclerStickerCategory);
    }

    public static PasteStickerFragment newInstance(){
        return new PasteStickerFragment();
    }

    @Override
    public void onCategoryClick(int position) {
        StickerCategory category = categoryAdapter.getItem(position);
        // Replaces the grid contents with the tapped category's stickers.
        stickerAdapter.setItems(category.getList());
        // The grid is hidden after a successful download, and tapping a category is what shows it
        // again.
        if(stickerRecycler.getVisibility()==View.GONE){
            stickerRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void loadCategories() {
        List<StickerCategory> stickerCategories= StickerCatalog.loadStickerCategories(getContext());
        categoryAdapter.setItems(stickerCategories);
        // Load default category
        StickerCategory category = stickerCategories.get(0);
        stickerAdapter.setItems(category.getList());
    }

    @Override
    public void onStickerClick(int position) {
        StickerIcon icon = stickerAdapter.getItem(position);
        // Asset stickers are always usable. A downloaded sticker is only recognised while a
        // context exists, so without one a non-asset sticker goes to the download branch.
        if ((getContext() != null && BackgroundManager.isStickerDownloaded(getContext(), icon)) || icon.isFromAssets()) {
            if(listener!=null){
                listener.onStickerSelected(icon);
            }
        } else {
            BackgroundManager.downloadSticker(getActivity(), icon, new DownloadListener() {
                @Override
                public void onDownloadResult(boolean success, String message) {
                    if (!success) {
                        // Shows a toast on failure; the dialog is cancelled whether or not the
                        // download succeeded.
                        Toast.makeText(loadingDialog.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.cancelDialog();
                }

                @Override
                public void onDownloadStart() {
                    // The dialog is shown first, then loaded with the sticker thumbnail, then
                    // switched to its downloading state.
                    loadingDialog.show();
                    loadingDialog.loadImage(icon.getThumb());
                    loadingDialog.showDownloading();
                }

                @Override
                public void onDownloadComplete() {
                    loadingDialog.showDownloadSuccess();
                    // Redraws just the tapped cell so it reflects the completed download.
                    stickerAdapter.notifyItemChanged(position);
                    // Hides the grid until the user taps a category again, then reports the
                    // sticker as if it had been picked directly.
                    stickerRecycler.setVisibility(View.GONE);
                    if(listener!=null){
                        listener.onStickerSelected(icon);
                    }
                }

                @Override
                public void onDownloadProgress(int percent) {
                    // Forwards the download percentage to the dialog's progress display.
                    loadingDialog.setProgress(percent);
                }
            });
        }
    }

    public interface OnStickerSelectedListener{
        void onStickerSelected(StickerIcon icon);
    }
}
