package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's wallpaper shadow names this Android 16 type in its method
 * signatures, which the SDK 35 framework lacks; the empty class lets the shadow load.
 */
public final class WallpaperDescription {
}
