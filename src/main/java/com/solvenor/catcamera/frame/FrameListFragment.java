/*
 * Shows one category of frames as a grid, feeding a FrameAdapter with a frame list and a column
 * count passed in through arguments. onCreate reads them from the saved state when there is one
 * and otherwise from the arguments. onSaveInstanceState writes them back under the same keys, and
 * onViewCreated then clears the arguments, so recreation relies on the saved state. Taps go
 * straight to the hosting activity when it implements FrameAdapter.OnFrameClickListener.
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
import androidx.recyclerview.widget.RecyclerView;

import com.solvenor.catcamera.R;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.frame.models.Frame;

import java.util.ArrayList;

public class FrameListFragment extends BaseFragment {

    private static final String FRAME_LIST_KEY = "frame_list";
    private static final String SPAN_COUNT_KEY = "span_count";


    /**
     * Frames travel in the Bundle as Parcelables, so Frame has to be Parcelable.
     */
    public static FrameListFragment newInstance(ArrayList<Frame> frames, int spanCount) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(FRAME_LIST_KEY, frames);
        args.putInt(SPAN_COUNT_KEY, spanCount);

        FrameListFragment fragment = new FrameListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    private ArrayList<Frame> frames;
    private int spanCount;
    private FrameAdapter.OnFrameClickListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FrameAdapter.OnFrameClickListener) {
            listener = (FrameAdapter.OnFrameClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onViewCreated clears them; a recreated fragment reads
        // the same keys from its saved state.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            frames = args.getParcelableArrayList(FRAME_LIST_KEY);
            // Falls back to 3 columns when the key is absent.
            spanCount = args.getInt(SPAN_COUNT_KEY, 3);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(FRAME_LIST_KEY, frames);
        outState.putInt(SPAN_COUNT_KEY, spanCount);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_pager_frame, container, false);
        recyclerView = view.findViewById(R.id.recyclerFrames);

        // frames may be null here if no list was stored; the adapter then shows an empty grid.
        adapter = new FrameAdapter(getContext(), frames);
        if (listener != null) {
            // Without a listener, the adapter ignores taps and never updates its selected
            // position.
            adapter.setOnFrameClickListener(listener);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            getArguments().clear();
        }
    }

    /**
     * Valid only after onCreateView, since adapter is created there and is null before that.
     */
    public void refreshFrames() {
        adapter.refreshSelected();
    }
}
