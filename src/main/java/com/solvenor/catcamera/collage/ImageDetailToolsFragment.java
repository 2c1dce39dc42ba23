package com.solvenor.catcamera.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.widget.ImageDetailToolsView;

/**
 * The tools for the tapped piece of a collage: change photo, crop, effect, flips, rotation and
 * zoom. Pieces of a collage never overlap, so the to-top tool is hidden.
 */
public class ImageDetailToolsFragment extends BaseFragment {
    private DetailToolsListener listener;

    public static ImageDetailToolsFragment newInstance(boolean singleImage) {
        return new ImageDetailToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DetailToolsListener) {
            listener = (DetailToolsListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_tools, container, false);
        ImageDetailToolsView toolsView = view.findViewById(AppResources.Id.frameDetailToolsView);
        toolsView.setOnFrameDetailToolsClickListener(listener);
        toolsView.setToTopVisibility(View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onDetailToolsOpened();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null) {
            listener.onDetailToolsClosed();
        }
    }

    /**
     * The host's piece tools, told also when the panel opens and closes.
     */
    public interface DetailToolsListener extends ImageDetailToolsView.OnFrameDetailToolsClickListener {
        void onDetailToolsOpened();

        void onDetailToolsClosed();

        @Override
        default void onToTop() {
        }
    }
}
