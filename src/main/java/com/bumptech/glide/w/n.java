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
public class n<T> implements ListPreloader.PreloadSizeProvider<T>, SizeReadyCallback {
  private a_2 d;
  private int[] c;

  @Nullable
  @Override
  public int[] getPreloadSize(@NonNull T item, int adapterPosition, int itemPosition) {
    // The size stays unknown until onSizeReady() is called back; null tells the preloader there is
    // no size yet.
    if (c == null) {
      return null;
    }
    // Returns a copy so callers cannot alter the stored size.
    return Arrays.copyOf(c, c.length);
  }

  @Override
  public void onSizeReady(int width, int height) {
    c = new int[] {width, height};
    // The measuring target is no longer needed; with c set, a(View) now does nothing.
    d = null;
  }

  public n() {}

  /** Constructor with the view that contains all items. */
  public n(@NonNull View container) {
    this.d = new a_2(container, this);
  }

  /** Starts measuring the given view unless a size is already known or being measured. */
  public void a(@NonNull View view) {
    if (c == null && d == null) {
      d = new a_2(view, this);
    }
  }


  /**
   * Target used only to learn the view's size; no resource is ever delivered to it.
   */
  private static final class a_2 extends ViewTarget<View, Object> {
    a_2(@NonNull View view, @NonNull SizeReadyCallback sizeReadyCallback) {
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
