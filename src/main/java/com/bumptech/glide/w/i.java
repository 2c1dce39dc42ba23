package com.bumptech.glide.w;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream so that after {@link #mark(int)} no more bytes than the mark's read limit
 * can be read or skipped until {@link #reset()} is called.
 */
public class i extends FilterInputStream {
  /**
   * Sentinel meaning no mark is active; while c holds it, reads and skips are not limited.
   */
  private static final int d = Integer.MIN_VALUE;
  /**
   * End-of-stream value returned by read and used by a() to signal that the mark's limit is used
   * up.
   */
  private static final int e = -1;

  private int c = d;

  public i(@NonNull InputStream in) {
    super(in);
  }

  /**
   * Returns how many of the requested bytes may be consumed: all of them with no mark, at most c
   * otherwise, or e once c is 0. Example: c = 10 and requested = 25 gives 10.
   */
  private long a(long requested) {
    long allowed;
    if (c == 0) {
      // End was reached.
      allowed = e;
    } else if (c == d || requested <= c) {
      allowed = requested;
    } else {
      allowed = c;
    }
    return allowed;
  }

  /**
   * Deducts bytes actually consumed from the remaining limit; nothing is deducted with no mark or
   * when the read returned e.
   */
  private void b(long count) {
    if (c != d && count != e) {
      c -= (int) count;
    }
  }

  @Override
  public int available() throws IOException {
    return c == d ? super.available() : Math.min(c, super.available());
  }

  @Override
  public synchronized void mark(int readlimit) {
    super.mark(readlimit);
    c = readlimit;
  }

  @Override
  public int read() throws IOException {
    if (a(1) == e) {
      return e;
    }
    int result = super.read();
    b(1);
    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    c = d;
  }

  @Override
  public long skip(long n) throws IOException {
    long allowed = a(n);
    if (allowed == e) {
      // skip reports a count, so an exhausted limit gives 0 rather than e.
      return 0;
    }
    long result = super.skip(allowed);
    b(result);
    return result;
  }

  @Override
  public int read(@NonNull byte[] buffer, int off, int len) throws IOException {
    int allowed = (int) a(len);
    if (allowed == e) {
      return e;
    }
    int result = super.read(buffer, off, allowed);
    b(result);
    return result;
  }
}
