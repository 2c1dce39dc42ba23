package com.bumptech.glide.w.o;

import androidx.core.util.Pools;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Provides a number of different implementations of {@link Pools.Pool} for different use cases. */
public final class a_2 {
  private static final String a = "FactoryPools";
  /**
   * Capacity of the list pools returned by b().
   */
  private static final int b = 20;

  private a_2() {
    // Utility class.
  }

  /**
   * Returns a pool that uses a non-synchronized {@link Pools.Pool} with the given max size
   * and the given factory to create new objects when the pool is empty.
   *
   * @param factory The factory to use to create new objects when the cache is empty.
   * @param <T> The type of object that will be stored in the pool.
   * @param size The maximum number of items that can be stored in the pool.
   */
  @NonNull
  public static <T extends f_2> Pools.Pool<T> a(int size, @NonNull d_2<T> factory) {
    return a(new Pools.SimplePool<T>(size), factory);
  }

  /**
   * Returns a pool that uses a synchronized {@link Pools.Pool} with the given max size
   * and the given factory to create new objects when the pool is empty.
   *
   * @param factory The factory to use to create new objects when the cache is empty.
   * @param <T> The type of object that will be stored in the pool.
   * @param size The maximum number of items that can be stored in the pool.
   */
  @NonNull
  public static <T extends f_2> Pools.Pool<T> b(int size,
      @NonNull d_2<T> factory) {
    return a(new Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new synchronized {@link Pools.Pool} that can hold up to {@code size} lists of
   * objects T. Lists are cleared before they are released and newly created lists are empty
   * instead of null.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> a(int size) {
    // The resetter clears each list on release, so the next caller always gets an empty list.
    return a(
        new Pools.SynchronizedPool<List<T>>(size),
        new d_2<List<T>>() {
          @NonNull
          @Override
          public List<T> a() {
            return new ArrayList<>();
          }
        },
        new g<List<T>>() {
          @Override
          public void a(@NonNull List<T> object) {
            object.clear();
          }
        });
  }

  /**
   * Returns a new synchronized {@link Pools.Pool} that can hold up to 20 lists of objects of type
   * T. Lists are cleared before they are released and newly created lists are empty instead of
   * null.
   *
   * @see #a(int)
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> b() {
    return a(b);
  }

  @NonNull
  private static <T extends f_2> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory) {
    return a(pool, factory, a_2.<T>a());
  }

  @NonNull
  private static <T> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g<T> resetter) {
    return new e_2<>(pool, factory, resetter);
  }

  @NonNull
  private static <T> g<T> a() {
    // The shared resetter ignores its argument, so one instance serves every T.
    return (g<T>) c;
  }

  private static final g<Object> c =
      new g<Object>() {
        @Override
        public void a(@NonNull Object object) {
        }
      };

  /** Implemented by pooled objects that carry a {@link c_2} checking their released state. */
  public interface f_2 {
    /**
     * Returns the {@link c_2} for this object that verifies the user of the
     * object releases the object and does not use it after they release it into the pool.
     */
    @NonNull
    c_2 d();
  }

  /**
   * A factory to create new objects to be stored in pools when the pool is empty.
   *
   * @param <T> The type of object that will be stored in this pool.
   */
  public interface d_2<T> {
    T a();
  }

  /**
   * A resetter to reset objects before they're returned to a pool.
   *
   * @param <T> The type of object that will be reset by this resetter.
   */
  public interface g<T> {
    void a(@NonNull T object);
  }

  /**
   * Wraps a pool. Acquiring falls back to the factory when the pool is empty. Releasing marks f_2
   * objects as released and resets them before they go back to the pool.
   */
  private static final class e_2<T> implements Pools.Pool<T> {
    private final d_2<T> a;
    private final Pools.Pool<T> c;
    private final g<T> b;

    e_2(
        @NonNull Pools.Pool<T> pool, @NonNull d_2<T> factory, @NonNull g<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // A null result means the underlying pool is empty.
      T result = c.acquire();
      if (result == null) {
        result = a.a();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          String msg = "Created new " + result.getClass();
        }
      }
      // Runs for both new and reused objects, so every handed-out f_2 is marked as in use.
      if (result instanceof f_2) {
        ((f_2) result).d().a(false /*isReleased*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // Marked released before the reset and before the pool sees it.
      if (instance instanceof f_2) {
        ((f_2) instance).d().a(true /*isReleased*/);
      }
      // The reset runs even if the pool then declines the object. The pool's answer is returned
      // unchanged.
      b.a(instance);
      return c.release(instance);
    }
  }
}
