/*
 * Defines 1024-based byte units, each built from the one declared before it, and formats a byte
 * count with two decimals in the largest unit up to GB that the count reaches.
 */
package app.common.model;

import java.text.DecimalFormat;

public enum FileSize {
    B(1), KB(FileSize.B.getBytes() * FileSize.BASE), MB(FileSize.KB.getBytes() * FileSize.BASE), GB(FileSize.MB.getBytes() * FileSize.BASE), TB(
            0);

    private static final int BASE = 1024;

    private long bytes;

    FileSize(long bytes) {
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    /**
     * Thresholds are checked in ascending order: 1536 is under MB but not under KB, so it prints
     * as 1536/1024 = "1.50 KB"; anything from one GB up prints in GB.
     */
    public static String format(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < FileSize.KB.getBytes()) {
            float sizeOfB = (float) size / FileSize.B.getBytes();
            return (format.format(sizeOfB) + " B");

        } else if (size < FileSize.MB.getBytes()) {
            float sizeOfKB = (float) size / FileSize.KB.getBytes();
            return (format.format(sizeOfKB) + " KB");

        } else if (size < FileSize.GB.getBytes()) {
            float sizeOfMB = (float) size / FileSize.MB.getBytes();
            return (format.format(sizeOfMB) + " MB");

        } else {
            float sizeOfGB = (float) size / FileSize.GB.getBytes();
            return (format.format(sizeOfGB) + " GB");
        }
    }
}
