/*
 * Shows one category's backgrounds in a grid, taking the category from the title that newInstance
 * stored in the fragment arguments. The title decides the source. "Local" reads assets, "Free
 * Style" decodes saved JSON with Gson, and any other title has BackgroundManager parse the country
 * JSON for that category. A new thread fills the shared backgrounds list. The UI thread then hides
 * the progress bar and copies the list into the adapter. Taps go to the host activity when it
 * implements the adapter's click listener.
 */
package com.solvenor.pastephoto.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvenor.pastephoto.AppResources;
import com.solvenor.pastephoto.adapter.BackgroundAdapter;
import com.solvenor.pastephoto.common.BaseFragment;
import com.solvenor.pastephoto.f.AppSettings;
import com.solvenor.pastephoto.f.BackgroundManager;
import com.solvenor.pastephoto.models.Background;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListFragment extends BaseFragment {

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String KEY_TITLE = "title_key";

    private BackgroundAdapter adapter;
    private BackgroundAdapter.OnBackgroundClickListener listener;

    private ProgressBar progressBar;

    /**
     * Filled on the loader thread, then read on the UI thread when handed to the adapter, which
     * copies it.
     */
    private List<Background> backgrounds = new ArrayList<>();
    private String category = "";

    /**
     * The framework needs an empty constructor to recreate the fragment, which is why the category
     * travels in the arguments.
     */
    public BackgroundListFragment() {

    }

    public static BackgroundListFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);

        BackgroundListFragment fragment = new BackgroundListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BackgroundAdapter.OnBackgroundClickListener) {
            listener = (BackgroundAdapter.OnBackgroundClickListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString yields null when the key is absent; loadBackgrounds treats null the same
            // way as an empty category.
            category = getArguments().getString(KEY_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_list_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(AppResources.id.progressBar);
        RecyclerView recyclerView = view.findViewById(AppResources.id.recyclerView);

        // The category is passed in so the adapter can check for saved files under it.
        adapter = new BackgroundAdapter(view.getContext(),category);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(
                new GridLayoutManager(view.getContext(),view.getContext().getResources().getInteger(AppResources.integer.background_span_count)));


        loadBackgrounds();
    }

    private void loadLocalBackgrounds() {
        // Each loader replaces the list's contents rather than appending, so only the chosen
        // source is shown.
        List<Background> list = BackgroundManager.listBackgroundsFromAssets(getContext());
        backgrounds.clear();
        backgrounds.addAll(list);
    }

    private void loadFreeStyleBackgrounds() {
        // check freestyle json exists
        if(AppSettings.hasRemoveBackgroundJson()) {
            // The TypeToken keeps the generic element type, so Gson builds Background objects
            // rather than maps.
            List<Background> list = new Gson().fromJson(AppSettings.getRemoveBackgroundJson(), new TypeToken<List<Background>>() {
            }.getType());
            backgrounds.clear();
            backgrounds.addAll(list);
        }
    }

    private void loadCategoryBackgrounds(String category) {
        // With no country JSON saved, the list stays empty and the grid shows nothing once the
        // progress bar is hidden.
        if (TextUtils.isEmpty(AppSettings.getCountryBackgroundJson())) {
            return;
        }

        List<Background> list = BackgroundManager.parseBackgrounds(AppSettings.getCountryBackgroundJson(),category);
        backgrounds.clear();
        backgrounds.addAll(list);
    }

    private void loadBackgrounds() {

        if(TextUtils.isEmpty(category)) {
            // nothing to load without a category
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // load list image
                if(category.equals("Local")){
                    loadLocalBackgrounds();
                } else if(category.equals("Free Style")){
                    loadFreeStyleBackgrounds();
                }
                else {
                    loadCategoryBackgrounds(category);
                }

                // run on ui thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            adapter.setItems(backgrounds);
                        }
                    });
                }

            }
        });
        thread.start();
    }
}
