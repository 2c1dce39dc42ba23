package com.bumptech.glide.w.o;

/**
 * Told by FactoryPools' pools whether the pooled object that carries it is released (true) or
 * handed out (false).
 */
public interface StateVerifier {
  void setReleased(boolean isReleased);
}
