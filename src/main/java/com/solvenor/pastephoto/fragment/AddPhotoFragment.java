/*
 * Shows the cut-out images saved in the app's output folder as a horizontal strip and lets the
 * host activity react to choosing one or to the add button. Both listeners come from the activity
 * in onAttach, so they are known before onViewCreated hands one to the adapter. loadPhotos scans
 * the folder on a new thread, sorts it by modification time and keeps only matching files. It then
 * posts the Uris to the adapter on the UI thread, or shows a dialog when nothing qualifies.
 */
package com.solvenor.pastephoto.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.samplestickerapp.stickermaker.erase.erase.AppStorage;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.adapter.AddPhotoAdapter;
import com.solvenor.pastephoto.common.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddPhotoFragment extends BaseFragment {

    public static AddPhotoFragment newInstance() {
        return new AddPhotoFragment();
    }

    public interface OnAddPhotoListener {
        void onAddPhotoClick();
    }

    private OnAddPhotoListener listener;
    private AddPhotoAdapter.OnPhotoClickListener photoListener;

    private AddPhotoAdapter photoAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each listener is set only if the host activity implements it; otherwise it stays null
        // and the matching taps do nothing.
        if (context instanceof AddPhotoAdapter.OnPhotoClickListener) {
            photoListener = (AddPhotoAdapter.OnPhotoClickListener) context;
        }

        if (context instanceof OnAddPhotoListener) {
            listener = (OnAddPhotoListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_add_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(AppResources.id.recyclerPhoto);

        photoAdapter = new AddPhotoAdapter(view.getContext());
        // Runs after onAttach, so the host's photo listener, if there is one, is already stored.
        photoAdapter.setListener(photoListener);
        recyclerView.setAdapter(photoAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        view.findViewById(AppResources.id.imgAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddPhotoClick();
                }
            }
        });
        // Loading starts as soon as the view exists; results arrive later, on the UI thread.
        loadPhotos();
    }

    /**
     * getContext is checked because this can run from a posted runnable after the fragment has
     * detached.
     */
    private void showEmptyDialog() {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getString(AppResources.string.error))
                    .setMessage(getString(AppResources.string.empty_cut_photo))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                        // The positive button only dismisses the dialog, and since the dialog is
                        // not cancelable, this button is the only way to close it.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        }
    }

    /**
     * Each call starts its own thread, so calling it again rescans the folder and replaces the
     * adapter's list.
     */
    public void loadPhotos() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                File outputDir = AppStorage.outputDir;
                if (outputDir == null) {
                    return;
                } else if (outputDir.isFile() || !outputDir.exists()) {
                    return;
                }
                File[] files = outputDir.listFiles();
                // An empty or unreadable folder posts the empty dialog, and the checks below then
                // return, so the dialog is shown only once.
                if (files == null || files.length <= 0) {
                    if (isAdded() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmptyDialog();
                            }
                        });
                    }
                }
                if (files == null) {
                    return;
                }
                // Arrays.asList is a view over the array, so sorting it below also reorders files,
                // which the loop then walks newest first.
                List<File> fileList = Arrays.asList(files);
                if (fileList.size() == 0) {
                    return;
                }

                // newest first
                Collections.sort(fileList, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // The arguments are swapped to give descending order: timestamps 200 and
                        // 100 put the file at 200 first.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });

                List<Uri> uriList = new ArrayList<>();
                for (int i = 0; i < files.length; ++i) {
                    File file = files[i];

                    if (file == null)
                        continue;
                    // Keeps only regular files whose path contains _Cut_ or _PNG, so a folder
                    // holding only other files still ends in the empty dialog.
                    if (!file.isFile() || !file.exists() || !(file.getPath().contains("_Cut_") || file.getPath().contains("_PNG"))) {
                        continue;
                    }

                    uriList.add(Uri.fromFile(file));
                }
                // isAdded avoids posting to an activity the fragment has already left; the adapter
                // is then updated on the UI thread.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (uriList.size() > 0) {
                                photoAdapter.setItems(uriList);
                            } else {
                                showEmptyDialog();
                            }
                        }
                    });
                }

                interrupt();
            }
        };
        thread.start();
    }
}
