package com.bumptech.glide.w.o;

import androidx.core.util.Pools;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Provides a number of different implementations of {@link Pools.Pool} for different use cases. */
public final class FactoryPools {
  private static final String TAG = "FactoryPools";
  /**
   * Capacity of the list pools returned by threadSafeList().
   */
  private static final int DEFAULT_POOL_SIZE = 20;

  private FactoryPools() {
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
  public static <T extends Poolable> Pools.Pool<T> simple(int size, @NonNull Factory<T> factory) {
    return build(new Pools.SimplePool<T>(size), factory);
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
  public static <T extends Poolable> Pools.Pool<T> threadSafe(int size,
      @NonNull Factory<T> factory) {
    return build(new Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new synchronized {@link Pools.Pool} that can hold up to {@code size} lists of
   * objects T. Lists are cleared before they are released and newly created lists are empty
   * instead of null.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList(int size) {
    // The resetter clears each list on release, so the next caller always gets an empty list.
    return build(
        new Pools.SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            object.clear();
          }
        });
  }

  /**
   * Returns a new synchronized {@link Pools.Pool} that can hold up to 20 lists of objects of type
   * T. Lists are cleared before they are released and newly created lists are empty instead of
   * null.
   *
   * @see #threadSafeList(int)
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> threadSafeList() {
    return threadSafeList(DEFAULT_POOL_SIZE);
  }

  @NonNull
  private static <T extends Poolable> Pools.Pool<T> build(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    return build(pool, factory, FactoryPools.<T>emptyResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> build(
      @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  @NonNull
  private static <T> Resetter<T> emptyResetter() {
    // The shared resetter ignores its argument, so one instance serves every T.
    return (Resetter<T>) EMPTY_RESETTER;
  }

  private static final Resetter<Object> EMPTY_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
        }
      };

  /**
   * Implemented by pooled objects that carry a {@link StateVerifier} checking their released state.
   */
  public interface Poolable {
    /**
     * Returns the {@link StateVerifier} for this object that verifies the user of the
     * object releases the object and does not use it after they release it into the pool.
     */
    @NonNull
    StateVerifier getVerifier();
  }

  /**
   * A factory to create new objects to be stored in pools when the pool is empty.
   *
   * @param <T> The type of object that will be stored in this pool.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * A resetter to reset objects before they're returned to a pool.
   *
   * @param <T> The type of object that will be reset by this resetter.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /**
   * Wraps a pool. Acquiring falls back to the factory when the pool is empty. Releasing marks
   * Poolable objects as released and resets them before they go back to the pool.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Pools.Pool<T> pool;
    private final Resetter<T> resetter;

    FactoryPool(
        @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // A null result means the underlying pool is empty.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          String msg = "Created new " + result.getClass();
        }
      }
      // Runs for both new and reused objects, so every handed-out Poolable is marked as in use.
      if (result instanceof Poolable) {
        ((Poolable) result).getVerifier().setReleased(false /*isReleased*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // Marked released before the reset and before the pool sees it.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getVerifier().setReleased(true /*isReleased*/);
      }
      // The reset runs even if the pool then declines the object. The pool's answer is returned
      // unchanged.
      resetter.reset(instance);
      return pool.release(instance);
    }
  }
}
