// Stand-in for a framework class of the host, not of this app: Robolectric 4.18.1's WallpaperManager
// shadow refers to it and SDK 35's android-all lacks it. Empty; on the test class path only.
package android.app.wallpaper;

/**
 * The framework class is Parcelable and has a Builder; this one has neither.
 */
public class WallpaperDescription {
}
