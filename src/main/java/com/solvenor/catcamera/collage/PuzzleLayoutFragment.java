/*
 * Lists the collage layouts for one piece count in a horizontal grid two rows high. The count
 * comes from the arguments. onCreateView builds a PuzzleAdapter over this fragment's own items
 * list and starts a background thread. That thread fetches layouts with
 * PuzzleUtils.getLayoutsByCount and posts back to the UI thread to append them and notify the
 * adapter. Taps reach the host context if it implements PuzzleSelectListener; it is captured in
 * onAttach, before the adapter is built.
 */
package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.xiaopo.flying.puzzle.PuzzleLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayoutFragment extends BaseFragment {
    private static final String KEY_PIECE_COUNT = "piece_count";
    /**
     * Stays 0 when no count is passed.
     */
    private int pieceCount = 0;
    /**
     * The same instance is handed to the adapter, so filling it on the UI thread is what the
     * adapter shows.
     */
    private List<PuzzleItem> items = new ArrayList<>();
    private PuzzleAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Runs on a worker thread and builds the layouts; the list the adapter already holds is filled
     * on the UI thread, with the first layout preselected.
     */
    private void loadLayouts(int count) {
        // prepare data
        List<PuzzleLayout> puzzleLayouts = PuzzleUtils.getLayoutsByCount(count);

        // getActivity is null if the fragment is detached before the worker finishes. isAdded is
        // checked again when the posted code runs, since the fragment may be removed in between.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (isAdded()) {
                    // Flags only the first layout as selected. For three layouts that is true,
                    // false, false, which matches the adapter's selectedPosition of 0.
                    for (int i = 0; i < puzzleLayouts.size(); i++) {
                        items.add(new PuzzleItem(puzzleLayouts.get(i), i == 0));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    private PuzzleAdapter.PuzzleSelectListener selectListener;

    public static PuzzleLayoutFragment newInstance(int pieceCount) {
        Bundle args = new Bundle();
        args.putInt(KEY_PIECE_COUNT, pieceCount);
        PuzzleLayoutFragment fragment = new PuzzleLayoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PuzzleAdapter.PuzzleSelectListener){
            this.selectListener = (PuzzleAdapter.PuzzleSelectListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keeps the count already read when the key is missing.
            pieceCount = getArguments().getInt(KEY_PIECE_COUNT, pieceCount);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_layouts, container, false);

        recyclerView = view.findViewById(AppResources.Id.recyclerLayouts);

        adapter = new PuzzleAdapter(getContext(), items);
        // Uses the host captured in onAttach, which runs before onCreateView. It is null if the
        // host does not implement the interface.
        adapter.setSelectListener(this.selectListener);
        recyclerView.setAdapter(adapter);
        // The field outlives the view, so clearing it stops a recreated view from appending
        // layouts onto entries left by an earlier one.
        items.clear();
        new Thread(() -> loadLayouts(pieceCount)).start();
        // A span count of 2 with horizontal orientation gives two rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));

        return view;
    }


}
