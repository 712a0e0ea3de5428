package com.dradavo.maplibrary.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * The entry point for interacting with Glide for Applications
 * that use the generated API.
 */
public final class GlideApp {
  /**
   * Every method here delegates to the Glide static of the same name, so singleton state is shared
   * with direct Glide calls. tearDown discards that instance, and the next get or with builds a
   * new one.
   */
  @SuppressWarnings("deprecation")
  @SuppressLint("VisibleForTests")
  public static void tearDown() {
    Glide.tearDown();
  }

  /**
   * Static-only holder; never instantiated.
   */
  private GlideApp() { }


  public static Glide get(Context context) {
    return Glide.get(context);
  }

  /**
   * Begin a load with Glide that will be tied to the give
   * {@link android.app.Activity}'s lifecycle and that uses
   * the given {@link android.app.Activity}'s default options.
   *
   * @param activity The activity to use.
   * @return A new request builder for loading an image with Generated API extensions.
   */
  @Deprecated
  public static GlideRequests with(Activity activity) {
    // Each with() casts Glide's RequestManager to GlideRequests. This succeeds only if Glide was
    // configured to produce GlideRequests instances, and throws ClassCastException otherwise.
    return (GlideRequests) Glide.with(activity);
  }

  /**
   * Begin a load with Glide that will be tied to the given
   * {@link androidx.fragment.app.FragmentActivity}'s lifecycle and that uses
   * the given {@link androidx.fragment.app.FragmentActivity}'s default options.
   *
   * @param activity The activity to use.
   * @return A new request builder for loading an image with Generated API extensions.
   */
  public static GlideRequests with(FragmentActivity activity) {
    return (GlideRequests) Glide.with(activity);
  }

  /**
   * Begin a load with Glide that will be tied to the given
   * {@link android.app.Fragment}'s lifecycle and that uses
   * the given {@link android.app.Fragment}'s default options.
   *
   * @param fragment The fragment to use.
   * @return A new request builder for loading an image with Generated API extensions.
   */
  @Deprecated
  public static GlideRequests with(android.app.Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Begin a load with Glide that will be tied to the given
   * {@link androidx.fragment.app.Fragment}'s lifecycle and that uses
   * the given {@link androidx.fragment.app.Fragment}'s default options.
   *
   * @param fragment The fragment to use.
   * @return A new request builder for loading an image with Generated API extensions.
   */
  public static GlideRequests with(Fragment fragment) {
    return (GlideRequests) Glide.with(fragment);
  }

  /**
   * Begin a load with Glide that will be tied to the lifecycle of the {@link android.app.Activity}
   * or {@link android.app.Fragment} containing the given {@link android.view.View} and that
   * uses the given {@link android.view.View}'s {@link android.app.Activity} default options.
   *
   * @param view The view to search for a containing Fragment or Activity from.
   * @return A new request builder for loading an image with Generated API extensions.
   */
  public static GlideRequests with(View view) {
    return (GlideRequests) Glide.with(view);
  }

  /**
   * Begin a load with Glide that will use the {@link android.app.Application} level defaults
   * and options and that will not be tied to the lifecycle of any
   * {@link android.app.Activity}s or
   * {@link androidx.fragment.app.Fragment}s,
   * but only to the lifecycle of the running application.
   *
   * @param context Any {@link Context}.
   * @return A default request builder for loading an image with Generated
   * API extensions.
   */
  public static GlideRequests with(Context context) {
    // The application-context variant is not cleared by activity or fragment lifecycle events, so
    // requests started here continue after screens close.
    return (GlideRequests) Glide.with(context);
  }

  /**
   * Initializes Glide with the given instance.
   */
  @Deprecated
  @SuppressLint("VisibleForTests")
  public static void init(Glide glide) {
    Glide.init(glide);
  }

  /**
   * Initializes Glide with the given context and builder.
   */
  @SuppressLint("VisibleForTests")
  public static void init(Context context, GlideBuilder builder) {
    // Glide builds its instance once. Call init before the first get or with so the builder's
    // options take effect.
    Glide.init(context, builder);
  }

  @SuppressWarnings("WeakerAccess")
  @SuppressLint("VisibleForTests")
  public static void enableHardwareBitmaps() {
    Glide.enableHardwareBitmaps();
  }

  /**
   * Returns the directory where a given {@link android.content.Context}'s cache contents are
   * stored.
   *
   * @see #getPhotoCacheDir(Context, String)
   */
  public static File getPhotoCacheDir(Context context) {
    // Default-named subdirectory of the app's private cache directory; the two-argument overload
    // picks the name.
    return Glide.getPhotoCacheDir(context);
  }

  /**
   * Returns a directory with the given name in the private cache directory of the application to
   * use to store retrieved media and thumbnails.
   *
   * @param context     A context.
   * @param cacheName The name of the subdirectory in which to store the cache.
   * @see #getPhotoCacheDir(Context)
   */
  public static File getPhotoCacheDir(Context context, String cacheName) {
    return Glide.getPhotoCacheDir(context, cacheName);
  }
}
