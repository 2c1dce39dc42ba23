/*
 * Wraps an ImageDetailToolsView and wires its tool clicks to the host activity when the activity
 * implements OnFrameDetailToolsClickListener. It hides the to-top, zoom-in, zoom-out and rotate
 * controls for this screen.
 */
package com.solvenor.catcamera.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
        if (context instanceof ImageDetailToolsView.OnFrameDetailToolsClickListener)
            listener = (ImageDetailToolsView.OnFrameDetailToolsClickListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.solvenor.catcamera.AppResources.Layout.fragment_tools, container, false);
        toolsView = view.findViewById(com.solvenor.catcamera.AppResources.Id.frameDetailToolsView);

        // onAttach runs before onCreateView, so the listener is already known here. If the host
        // does not implement the interface, no listener is set on the view.
        if (listener != null)
            toolsView.setOnFrameDetailToolsClickListener(listener);
        // Hides four controls. The others keep the visibility their layout gives them.
        toolsView.setToTopVisibility(View.GONE);
        toolsView.setZoomInVisibility(View.GONE);
        toolsView.setZoomOutVisibility(View.GONE);
        toolsView.setRotateVisibility(View.GONE);
        return view;
    }
}
