package com.bumptech.glide.w;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an input stream so that after {@link #mark(int)} no more bytes than the mark's read limit
 * can be read or skipped until {@link #reset()} is called.
 */
public class MarkEnforcingInputStream extends FilterInputStream {
  /**
   * Sentinel meaning no mark is active; while availableBytes holds it, reads and skips are not
   * limited.
   */
  private static final int UNSET = Integer.MIN_VALUE;
  /**
   * End-of-stream value returned by read and used by getBytesToRead() to signal that the mark's
   * limit is used up.
   */
  private static final int END_OF_STREAM = -1;

  private int availableBytes = UNSET;

  public MarkEnforcingInputStream(@NonNull InputStream in) {
    super(in);
  }

  /**
   * Returns how many of the requested bytes may be consumed: all of them with no mark, at most
   * availableBytes otherwise, or END_OF_STREAM once availableBytes is 0. Example: availableBytes =
   * 10 and requested = 25 gives 10.
   */
  private long getBytesToRead(long requested) {
    long allowed;
    if (availableBytes == 0) {
      // End was reached.
      allowed = END_OF_STREAM;
    } else if (availableBytes == UNSET || requested <= availableBytes) {
      allowed = requested;
    } else {
      allowed = availableBytes;
    }
    return allowed;
  }

  /**
   * Deducts bytes actually consumed from the remaining limit; nothing is deducted with no mark or
   * when the read returned END_OF_STREAM.
   */
  private void updateAvailableBytesAfterRead(long count) {
    if (availableBytes != UNSET && count != END_OF_STREAM) {
      availableBytes -= (int) count;
    }
  }

  @Override
  public int available() throws IOException {
    return availableBytes == UNSET ? super.available() : Math.min(availableBytes, super.available());
  }

  @Override
  public synchronized void mark(int readlimit) {
    super.mark(readlimit);
    availableBytes = readlimit;
  }

  @Override
  public int read() throws IOException {
    if (getBytesToRead(1) == END_OF_STREAM) {
      return END_OF_STREAM;
    }
    int result = super.read();
    updateAvailableBytesAfterRead(1);
    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    availableBytes = UNSET;
  }

  @Override
  public long skip(long n) throws IOException {
    long allowed = getBytesToRead(n);
    if (allowed == END_OF_STREAM) {
      // skip reports a count, so an exhausted limit gives 0 rather than END_OF_STREAM.
      return 0;
    }
    long result = super.skip(allowed);
    updateAvailableBytesAfterRead(result);
    return result;
  }

  @Override
  public int read(@NonNull byte[] buffer, int off, int len) throws IOException {
    int allowed = (int) getBytesToRead(len);
    if (allowed == END_OF_STREAM) {
      return END_OF_STREAM;
    }
    int result = super.read(buffer, off, allowed);
    updateAvailableBytesAfterRead(result);
    return result;
  }
}
