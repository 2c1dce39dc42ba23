/*
 * Shows one zoomable PhotoView page for each image in the list and loads each image from its path
 * with Glide. instantiateItem inflates a page, attaches it to the container and returns that same
 * view as the page's key. isViewFromObject compares views by identity, and destroyItem removes the
 * view again. Because getItemPosition returns POSITION_NONE, a call to notifyDataSetChanged
 * rebuilds every page.
 */
package com.solvenor.catcamera.myphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.models.Image;
import com.github.chrisbanes.photoview.PhotoView;
import com.solvenor.catcamera.AppResources;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Image> images;

    public PreviewPagerAdapter(Context context, List<Image> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return images == null ? 0 : images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.item_catcamera_preview, container, false);
        PhotoView imgPagerItem = view.findViewById(AppResources.Id.img);
        // Zoom is capped at 4x, with 2x as the middle step.
        imgPagerItem.setMaximumScale(4f);
        imgPagerItem.setMediumScale(2f);
        Image image = images.get(position);

        // A null entry still gets a page, but no image is loaded into it.
        if (image != null) {
            Glide.with(context)
                    .load(image.path)
                    .into(imgPagerItem);
        }
        // The page only appears once it is added to the container here. The returned view is also
        // the key that isViewFromObject compares by identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as gone after a data change, so the pager destroys and recreates
        // all of them instead of keeping pages that show old images.
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
