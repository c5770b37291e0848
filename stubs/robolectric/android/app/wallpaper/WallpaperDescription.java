/*
 * Stand-in for a host gap, test classpath only: Robolectric 4.18.1's WallpaperManager shadow names
 * this Android 16 class, which the SDK 35 android-all jar lacks, so WallpaperManager could not load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
