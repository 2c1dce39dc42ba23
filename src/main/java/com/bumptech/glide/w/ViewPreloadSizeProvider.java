package com.bumptech.glide.w;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.Arrays;

/**
 * Provides preload sizes taken from the measured size of a view. Once the size is known it is
 * returned for every item.
 */
public class ViewPreloadSizeProvider<T> implements ListPreloader.PreloadSizeProvider<T>, SizeReadyCallback {
  private SizeViewTarget viewTarget;
  private int[] size;

  @Nullable
  @Override
  public int[] getPreloadSize(@NonNull T item, int adapterPosition, int itemPosition) {
    // The size stays unknown until onSizeReady() is called back; null tells the preloader there is
    // no size yet.
    if (size == null) {
      return null;
    }
    // Returns a copy so callers cannot alter the stored size.
    return Arrays.copyOf(size, size.length);
  }

  @Override
  public void onSizeReady(int width, int height) {
    size = new int[] {width, height};
    // The measuring target is no longer needed; with size set, setView(View) now does nothing.
    viewTarget = null;
  }

  public ViewPreloadSizeProvider() {}

  /** Constructor with the view that contains all items. */
  public ViewPreloadSizeProvider(@NonNull View container) {
    this.viewTarget = new SizeViewTarget(container, this);
  }

  /** Starts measuring the given view unless a size is already known or being measured. */
  public void setView(@NonNull View view) {
    if (size == null && viewTarget == null) {
      viewTarget = new SizeViewTarget(view, this);
    }
  }


  /**
   * Target used only to learn the view's size; no resource is ever delivered to it.
   */
  private static final class SizeViewTarget extends ViewTarget<View, Object> {
    SizeViewTarget(@NonNull View view, @NonNull SizeReadyCallback sizeReadyCallback) {
      super(view);
      getSize(sizeReadyCallback);
    }

    @Override
    public void onResourceReady(@NonNull Object resource,
        @Nullable com.bumptech.glide.request.transition.Transition<? super Object> transition) {
      // Do nothing, we never set a resource on this target.
    }
  }
}
