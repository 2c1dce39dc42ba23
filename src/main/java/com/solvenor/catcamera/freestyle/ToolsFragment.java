/*
 * Hosts an ImageDetailToolsView and connects its clicks to the host activity when it implements
 * OnFrameDetailToolsClickListener. The zoom-in, zoom-out and rotate tools are hidden.
 */
package com.solvenor.catcamera.freestyle;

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

public class ToolsFragment extends BaseFragment {
    private ImageDetailToolsView toolsView;
    private ImageDetailToolsView.OnFrameDetailToolsClickListener listener;


    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener) {
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
        }
    }

    public ToolsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layout.fragment_tools, container, false);
        toolsView = view.findViewById(AppResources.Id.frameDetailToolsView);
        // onAttach runs before onCreateView, so the listener is already known here; if the host
        // does not implement the interface, the view gets no click listener.
        if (listener != null) {
            toolsView.setOnFrameDetailToolsClickListener(listener);
        }
        // Applied each time the view is created, so these three tools stay hidden after view
        // recreation.
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
