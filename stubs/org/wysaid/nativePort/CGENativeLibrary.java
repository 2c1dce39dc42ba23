// Stand-in for android-gpuimage-plus's native filter library (org.wysaid, not served): applies a
// filter config on the CPU. Steps start with '@' (a leading "#unpack" is ignored):
//   @adjust brightness B   adds B (-1..1) of full scale to each channel
//   @adjust contrast C     scales each channel's distance from mid grey by C
//   @adjust saturation S   scales each channel's distance from the pixel's luma by S
//   @adjust lut NAME       maps colours through a lookup image (a cube of N levels laid out in
//                          square N x N tiles, blue choosing the tile), loaded by the callback
//   @blur lerp L           box blur whose radius grows with L (0..1) up to 1/40 of the larger side
// Other steps pass the picture through unchanged. The intensity mixes the source (0) and the
// filtered picture (1); other values extrapolate, clamped per channel.
package org.wysaid.nativePort;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        /** Returns the image named in a config step, or null. */
        Bitmap loadImage(String name, Object arg);

        /** Hands back an image from loadImage once the step is done with it. */
        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static final String TAG = "CGENativeLibrary";
    private static LoadImageCallback loadImageCallback;
    private static Object loadImageArg;

    private CGENativeLibrary() {
    }

    public static synchronized void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageArg = arg;
    }

    /** A new bitmap: source filtered by config at intensity; null for a missing source. */
    public static Bitmap filterImage_MultipleEffects(Bitmap source, String config, float intensity) {
        if (source == null || source.isRecycled()) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        int[] original = new int[w * h];
        source.getPixels(original, 0, w, 0, 0, w, h);
        int[] pixels = original.clone();
        String steps = config == null ? "" : config.trim();
        if (steps.startsWith("#unpack")) steps = steps.substring("#unpack".length());
        for (String step : steps.split("@")) {
            String[] words = step.trim().split("\\s+", 3);
            if (words.length < 3) continue;
            try {
                applyStep(words[0] + " " + words[1], words[2].trim(), pixels, w, h);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Step left out: @" + step.trim());
            }
        }
        if (intensity != 1f) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = mix(original[i], pixels[i], intensity);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void applyStep(String name, String value, int[] pixels, int w, int h) {
        switch (name) {
            case "adjust brightness": {
                float add = Float.parseFloat(value) * 255f;
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    pixels[i] = argb(Color.alpha(p), Color.red(p) + add, Color.green(p) + add, Color.blue(p) + add);
                }
                break;
            }
            case "adjust contrast": {
                float k = Float.parseFloat(value);
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    pixels[i] = argb(Color.alpha(p), (Color.red(p) - 127.5f) * k + 127.5f,
                            (Color.green(p) - 127.5f) * k + 127.5f, (Color.blue(p) - 127.5f) * k + 127.5f);
                }
                break;
            }
            case "adjust saturation": {
                float s = Float.parseFloat(value);
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    float luma = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
                    pixels[i] = argb(Color.alpha(p), luma + (Color.red(p) - luma) * s,
                            luma + (Color.green(p) - luma) * s, luma + (Color.blue(p) - luma) * s);
                }
                break;
            }
            case "adjust lut":
                applyLut(value, pixels);
                break;
            case "blur lerp": {
                float amount = Math.max(0f, Math.min(1f, Float.parseFloat(value.split("\\s+")[0])));
                int radius = Math.round(amount * Math.max(w, h) / 40f);
                for (int pass = 0; pass < 3 && radius > 0; pass++) {
                    boxBlur(pixels, w, h, radius, true);
                    boxBlur(pixels, w, h, radius, false);
                }
                break;
            }
            default:
                Log.i(TAG, "Step passed through: @" + name);
        }
    }

    private static void applyLut(String name, int[] pixels) {
        LoadImageCallback callback;
        Object arg;
        synchronized (CGENativeLibrary.class) {
            callback = loadImageCallback;
            arg = loadImageArg;
        }
        Bitmap lut = callback == null ? null : callback.loadImage(name, arg);
        if (lut == null) {
            Log.w(TAG, "No lookup image " + name);
            return;
        }
        int lw = lut.getWidth();
        int lh = lut.getHeight();
        int levels = (int) Math.round(Math.cbrt((double) lw * lh));
        if (levels >= 2 && lw % levels == 0 && (long) levels * levels * levels == (long) lw * lh) {
            int[] table = new int[lw * lh];
            lut.getPixels(table, 0, lw, 0, 0, lw, lh);
            int tilesPerRow = lw / levels;
            float step = (levels - 1) / 255f;
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = Math.round(Color.red(p) * step);
                int g = Math.round(Color.green(p) * step);
                float b = Color.blue(p) * step;
                int b0 = (int) b;
                int b1 = Math.min(b0 + 1, levels - 1);
                int c0 = table[((b0 / tilesPerRow) * levels + g) * lw + (b0 % tilesPerRow) * levels + r];
                int c1 = table[((b1 / tilesPerRow) * levels + g) * lw + (b1 % tilesPerRow) * levels + r];
                int c = mix(c0, c1, b - b0);
                pixels[i] = (p & 0xFF000000) | (c & 0x00FFFFFF);
            }
        } else {
            Log.w(TAG, "Not a lookup image: " + name + " " + lw + "x" + lh);
        }
        callback.loadImageOK(lut, arg);
    }

    /** One running-sum box blur pass along rows or columns; edges repeat the border pixel. */
    private static void boxBlur(int[] pixels, int w, int h, int radius, boolean alongRows) {
        int lines = alongRows ? h : w;
        int length = alongRows ? w : h;
        int stride = alongRows ? 1 : w;
        int[] line = new int[length];
        int span = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = alongRows ? l * w : l;
            for (int i = 0; i < length; i++) line[i] = pixels[start + i * stride];
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = line[Math.max(0, Math.min(length - 1, i))];
                sa += p >>> 24;
                sr += (p >> 16) & 0xFF;
                sg += (p >> 8) & 0xFF;
                sb += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                pixels[start + i * stride] = ((sa / span) << 24) | ((sr / span) << 16) | ((sg / span) << 8) | (sb / span);
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(length - 1, i + radius + 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sg += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sb += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int mix(int from, int to, float t) {
        return argb(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t,
                Color.red(from) + (Color.red(to) - Color.red(from)) * t,
                Color.green(from) + (Color.green(to) - Color.green(from)) * t,
                Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
    }

    private static int argb(float a, float r, float g, float b) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return v <= 0f ? 0 : v >= 255f ? 255 : Math.round(v);
    }
}
