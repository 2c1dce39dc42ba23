/*
 * Offers aspect-ratio choices as text labels in a horizontal scroll view, with an optional
 * full-size option. A tap turns every label white and then the tapped one red. It reports the
 * ratio or the full choice to a RatioListener host and records the choice in selectedIndex. When
 * the view is built, highlightSelected maps selectedIndex to a label through its switch and
 * colours it, so setSelectedIndex only shows after the next onCreateView. The show_full argument
 * decides whether the full label stays visible.
 */
package com.solvenor.catcamera.freestyle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;

public class RatioFragment extends BaseFragment {

    private RatioListener listener;

    private HorizontalScrollView ratioScroll;
    private TextView ratio1x1, ratio4x5, ratio5x4, ratio3x4, ratio4x3, ratio2x3, ratio3x2, ratio9x16, ratio16x9, ratio1x2, ratio2x1;
    private TextView fullRatio;
    /**
     * Stays true when the fragment is made with createDefault or the bare constructor, since those
     * set no arguments.
     */
    private boolean showFull = true;

    /**
     * Index scheme shared by highlightSelected and the click handlers: 0 is full, then 1:1, 4:5,
     * 5:4, 3:4, 4:3, 2:3, 3:2, 9:16, 16:9, 1:2, 2:1 as 1 to 11.
     */
    private int selectedIndex = 0;

    private static final String SHOW_FULL_KEY = "show_full";

    public static RatioFragment newInstance(boolean showFull) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_FULL_KEY, showFull);
        RatioFragment fragment = new RatioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only colours the chosen label; the others keep their layout colours. Any index outside 0 to
     * 11 falls through the switch and highlights the full label.
     */
    private void highlightSelected() {
        // Only hides the label, so an index of 0 still colours the hidden full label red.
        if (!showFull) {
            fullRatio.setVisibility(View.GONE);
        }
        TextView tvSelected = fullRatio;
        switch (selectedIndex) {
            case 0:
                tvSelected = fullRatio;
                break;
            case 1:
                tvSelected = ratio1x1;
                break;
            case 2:
                tvSelected = ratio4x5;
                break;
            case 3:
                tvSelected = ratio5x4;
                break;
            case 4:
                tvSelected = ratio3x4;
                break;
            case 5:
                tvSelected = ratio4x3;
                break;
            case 6:
                tvSelected = ratio2x3;
                break;
            case 7:
                tvSelected = ratio3x2;
                break;
            case 8:
                tvSelected = ratio9x16;
                break;
            case 9:
                tvSelected = ratio16x9;
                break;
            case 10:
                tvSelected = ratio1x2;
                break;
            case 11:
                tvSelected = ratio2x1;
                break;

        }
        tvSelected.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
    }

    /**
     * Sets no arguments, so onCreate leaves showFull at true and the full option stays visible.
     */
    public static RatioFragment createDefault() {
        return new RatioFragment();
    }

    public interface RatioListener {
        void onRatioSelected(int ratioWidth, int ratioHeight);

        void onFullRatioSelected();
    }

    public RatioFragment() {
    }

    private void setClickListeners() {
        fullRatio.setOnClickListener(v -> onFullClicked());
        ratio1x1.setOnClickListener(this::onRatioClicked);
        ratio4x5.setOnClickListener(this::onRatioClicked);
        ratio5x4.setOnClickListener(this::onRatioClicked);
        ratio3x4.setOnClickListener(this::onRatioClicked);
        ratio4x3.setOnClickListener(this::onRatioClicked);
        ratio2x3.setOnClickListener(this::onRatioClicked);
        ratio3x2.setOnClickListener(this::onRatioClicked);
        ratio9x16.setOnClickListener(this::onRatioClicked);
        ratio16x9.setOnClickListener(this::onRatioClicked);
        ratio1x2.setOnClickListener(this::onRatioClicked);
        ratio2x1.setOnClickListener(this::onRatioClicked);
    }

    /**
     * Turns all twelve labels white, full included, so the click handlers can then colour just one
     * label red.
     */
    private void resetColors() {
        fullRatio.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x5.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio5x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x4.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio4x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x3.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio3x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio9x16.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio16x9.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio1x2.setTextColor(getContext().getResources().getColor(android.R.color.white));
        ratio2x1.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RatioListener) {
            listener = (RatioListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments stay, so a later onCreate reads the same value.
        if (getArguments() != null) {
            showFull = getArguments().getBoolean(SHOW_FULL_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_ratio, container, false);
        bindViews(view);
        setClickListeners();
        // Runs after bindViews, so the switch can read the label fields, and it uses whatever
        // selectedIndex held before the view was created.
        highlightSelected();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindViews(View view) {
        ratioScroll = view.findViewById(AppResources.Id.scroll);
        fullRatio = view.findViewById(AppResources.Id.tvFull);
        ratio1x1 = view.findViewById(AppResources.Id.tv1_1);
        ratio4x5 = view.findViewById(AppResources.Id.tv4_5);
        ratio5x4 = view.findViewById(AppResources.Id.tv5_4);
        ratio3x4 = view.findViewById(AppResources.Id.tv3_4);
        ratio4x3 = view.findViewById(AppResources.Id.tv4_3);
        ratio2x3 = view.findViewById(AppResources.Id.tv2_3);
        ratio3x2 = view.findViewById(AppResources.Id.tv3_2);
        ratio9x16 = view.findViewById(AppResources.Id.tv9_16);
        ratio16x9 = view.findViewById(AppResources.Id.tv16_9);
        ratio1x2 = view.findViewById(AppResources.Id.tv1_2);
        ratio2x1 = view.findViewById(AppResources.Id.tv2_1);
    }


    /**
     * The index is recorded even when there is no listener, unlike onRatioClicked.
     */
    void onFullClicked() {
        resetColors();
        fullRatio.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        if (listener != null) {
            listener.onFullRatioSelected();
        }
        selectedIndex = 0;
    }

    /**
     * Does not recolour any label; the value is only applied by highlightSelected on the next
     * onCreateView.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    void onRatioClicked(View view) {
        // Center the tapped ratio in the scroll view
        ratioScroll.smoothScrollTo(view.getLeft() - ratioScroll.getWidth() / 2 + view.getWidth() / 2, 0);
        resetColors();
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(getContext().getResources().getColor(android.R.color.holo_red_light));
        }
        // Without a listener the label is still highlighted, but selectedIndex is left unchanged.
        if (listener == null) return;
        int id = view.getId();
        // Ids are tested out of index order, for example tv4_3 sets 5 and tv3_4 sets 4, and each
        // value must match the case of the same label in highlightSelected.
        if (id == AppResources.Id.tv1_1) {
            listener.onRatioSelected(1, 1);
            selectedIndex = 1;
        } else if (id == AppResources.Id.tv4_5) {
            listener.onRatioSelected(4, 5);
            selectedIndex = 2;
        } else if (id == AppResources.Id.tv5_4) {
            listener.onRatioSelected(5, 4);
            selectedIndex = 3;
        } else if (id == AppResources.Id.tv4_3) {
            listener.onRatioSelected(4, 3);
            selectedIndex = 5;
        } else if (id == AppResources.Id.tv3_4) {
            listener.onRatioSelected(3, 4);
            selectedIndex = 4;
        } else if (id == AppResources.Id.tv9_16) {
            listener.onRatioSelected(9, 16);
            selectedIndex = 8;
        } else if (id == AppResources.Id.tv16_9) {
            listener.onRatioSelected(16, 9);
            selectedIndex = 9;
        } else if (id == AppResources.Id.tv2_3) {
            listener.onRatioSelected(2, 3);
            selectedIndex = 6;
        } else if (id == AppResources.Id.tv3_2) {
            listener.onRatioSelected(3, 2);
            selectedIndex = 7;
        } else if (id == AppResources.Id.tv1_2) {
            listener.onRatioSelected(1, 2);
            selectedIndex = 10;
        } else if (id == AppResources.Id.tv2_1) {
            listener.onRatioSelected(2, 1);
            selectedIndex = 11;
        }
    }

}
