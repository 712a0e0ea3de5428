/*
 * Empty AppGlideModule subclass, so Glide runs with its default configuration.
 */
package com.dradavo.maplibrary.util;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
