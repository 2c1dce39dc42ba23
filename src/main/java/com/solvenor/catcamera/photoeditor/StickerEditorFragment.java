/*
 * Sticker panel with a horizontal category strip, a five-column sticker grid and an opacity seek
 * bar that appears after a sticker is picked. The host supplies the categories and the current
 * opacity, and receives the chosen sticker and opacity changes through StickerListener. Opacity
 * arrives on a 0–255 scale and is shown as a 0–100 percentage. If setOpacity is called before the
 * view exists, the value is held in pendingOpacity and applied at the end of onViewCreated.
 * viewReady is set there and cleared in onDestroyView.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.pastephoto.models.StickerCategory;
import com.solvenor.pastephoto.models.StickerIcon;
import com.solvenor.catcamera.adapters.sticker.StickerAdapter;
import com.solvenor.catcamera.adapters.sticker.StickerCategoryAdapter;
import com.solvenor.catcamera.commom.BaseFragment;

import java.util.List;

public class StickerEditorFragment extends BaseFragment implements StickerCategoryAdapter.OnCategoryClickListener, StickerAdapter.OnStickerClickListener {
    private RecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private SeekBar opacitySeekBar;
    private LinearLayout seekBarLayout;
    private ConstraintLayout rootLayout;

    private StickerListener listener;

    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;

    /**
     * The last opacity passed in while the view was absent, on the 0–255 scale. It is read only
     * when pendingOpacity is set.
     */
    private int opacity;
    private boolean pendingOpacity = false;
    private boolean viewReady = false;


    public static StickerEditorFragment newInstance() {
        return new StickerEditorFragment();
    }

    public void setOpacity(int opacity) {
        if (viewReady) {
            setOpacityVisible(true);
            // The 255f forces float division. For example, an opacity of 128 gives (128/255)*100 ≈
            // 50.2, which is cast to 50. The seek bar listener then reports that percentage back
            // to the host, not the 0–255 value.
            opacitySeekBar.setProgress((int) ((opacity / 255f) * 100));
        } else {
            pendingOpacity = true;
            this.opacity = opacity;
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Sends the progress percentage to the host, including for changes made in code.
            if (listener != null) {
                listener.onOpacityChanged(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StickerListener) {
            listener = (StickerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryAdapter = new StickerCategoryAdapter(getContext());
        stickerAdapter = new StickerAdapter(getContext());


        // Requires the host to implement StickerListener, because the categories come from it
        // here.
        List<StickerCategory> categories = listener.getCategories();
        categoryAdapter.setCategories(categories);
        categoryAdapter.notifyDataSetChanged();
        categoryAdapter.setListener(this);

        // The grid starts on the first category; with no categories it has no icons.
        if (categories != null && categories.size() > 0) {
            stickerAdapter.setIcons(categories.get(0).getList());
        }

        stickerAdapter.setListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_sticker_editor, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);


        LinearLayoutManager linearLayoutManagerHorizontal = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManagerHorizontal);
        categoryRecycler.setItemAnimator(new DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        stickerRecycler.setLayoutManager(gridLayoutManager);
        stickerRecycler.setItemAnimator(new DefaultItemAnimator());
        stickerRecycler.setAdapter(stickerAdapter);

        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The opacity row starts hidden. It appears only after a sticker pick or a setOpacity
        // call.
        seekBarLayout.setVisibility(View.GONE);

        // This is set before the pending value is applied, so later setOpacity calls go straight
        // to the seek bar.
        viewReady = true;
        if (pendingOpacity) {
            pendingOpacity = false;
            setOpacityVisible(true);
            opacitySeekBar.setProgress((int) ((opacity / 255f) * 100));
        }
    }

    private void bindViews(View view) {
        categoryRecycler =view.findViewById(AppResources.Id.recyclerViewStickerCategory);
        stickerRecycler = view.findViewById(AppResources.Id.recyclerViewSticker);
        opacitySeekBar = view.findViewById(AppResources.Id.seekbarTransparent);
        seekBarLayout = view.findViewById(AppResources.Id.layout_seekbar);
        rootLayout = view.findViewById(AppResources.Id.rootView);
    }

    private void setOpacityVisible(boolean visible) {
        if (visible) {
            seekBarLayout.setVisibility(View.VISIBLE);
        } else {
            seekBarLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCategoryClick(int position) {
        setStickersVisible(true);
        setOpacityVisible(false);
        // Switching category shows the grid again with that category's icons and hides the opacity
        // row.
        stickerAdapter.setIcons(categoryAdapter.getCategory(position).getList());
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Call this only while the view exists, because the views are bound in onViewCreated.
     */
    public void hideStickerPanels() {
        stickerRecycler.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);
    }

    private void setStickersVisible(boolean visible) {
        if (visible) {
            stickerRecycler.setVisibility(View.VISIBLE);
        } else {
            stickerRecycler.setVisibility(View.GONE);

        }
    }

    @Override
    public void onIconClick(int position) {
        if (listener != null) {
            listener.onStickerClick(stickerAdapter.getIcon(position));
        }
        setStickersVisible(false);
        setOpacityVisible(true);

        // Reads the opacity from the host after telling it about the pick, then converts it from
        // 0–255 to a percentage the same way setOpacity does.
        int opacity = listener.getOpacity();
        opacitySeekBar.setProgress((int) ((opacity / 255f) * 100));

    }

    public interface StickerListener {

        List<StickerCategory> getCategories();

        void onStickerClick(StickerIcon icon);

        void onOpacityChanged(int opacity);

        int getOpacity();
    }
}
