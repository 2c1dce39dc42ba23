package com.bumptech.glide.w.o;

/**
 * Told by a_2's pools whether the pooled object that carries it is released (true) or handed out
 * (false).
 */
public interface c_2 {
  void a(boolean isReleased);
}
