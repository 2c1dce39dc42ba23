/*
 * Small panel that hosts a TransformToolsView and passes each tool the user picks to the host
 * activity as an EditTool. The host is stored in onAttach only if it implements TransformListener;
 * otherwise picks are ignored. The fragment registers itself as the view's click listener in
 * onViewCreated, so picks arrive only once the view exists.
 */
package com.solvenor.catcamera.photoeditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvenor.catcamera.AppResources;
import com.solvenor.catcamera.edit.EditTool;
import com.solvenor.catcamera.commom.BaseFragment;
import com.solvenor.catcamera.widget.TransformToolsView;

public class TransformEditorFragment extends BaseFragment implements TransformToolsView.OnTransformToolsViewClickListener {

    /**
     * Package-private, and null when the host does not implement TransformListener.
     */
    TransformListener listener;
    private TransformToolsView transformToolsView;

    public static TransformEditorFragment newInstance() {
        return new TransformEditorFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof TransformListener) {
            listener = (TransformListener) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.fragment_transform_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        transformToolsView = view.findViewById(AppResources.Id.transformToolsView);
        transformToolsView.setOnTransformToolsViewClickListener(this);
    }




    @Override
    public void onTransformSelected(EditTool tool) {
        if (listener != null) {
            listener.onToolSelected(tool);
        }
    }

    /**
     * Implemented by the host activity to receive each chosen tool.
     */
    public interface TransformListener {
        void onToolSelected(EditTool editTool);
    }

}
