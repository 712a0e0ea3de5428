/*
 * Extends Glide's RequestManager so that every request it starts is a GlideRequest and its default
 * request options are stored as GlideOptions. The as method is the one place a GlideRequest is
 * built. The typed entry points asBitmap, asDrawable, asGif, asFile, downloadOnly, download and
 * the load overloads call the superclass and cast its result, relying on it to create requests
 * through as. setRequestOptions converts plain options before they are stored.
 */
package com.dradavo.maplibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

import com.bumptech.glide.load.resource.gif.GifDrawable;

public class GlideRequests extends RequestManager {
    /**
     * Takes the same arguments as the superclass; the lifecycle drives pausing and resuming this
     * manager's requests.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {

        super(glide, lifecycle, requestManagerTreeNode, context);

    }

    @Override

    protected void setRequestOptions(@NonNull RequestOptions toSet) {

        // A GlideOptions passes through as is; any other RequestOptions has its settings applied
        // onto a new GlideOptions, so the stored defaults always have that type.
        if (toSet instanceof GlideOptions) {

            super.setRequestOptions(toSet);

        } else {

            super.setRequestOptions(new GlideOptions().apply(toSet));

        }

    }

    @NonNull

    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {

        // Passing this as the manager links each new request to this manager and its lifecycle.
        return new GlideRequest<>(glide, this, resourceClass, context);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {

        return (GlideRequest<Bitmap>) super.asBitmap();

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {

        return (GlideRequest<Drawable>) super.asDrawable();

    }

    @NonNull

    @Override
    public GlideRequest<GifDrawable> asGif() {

        return (GlideRequest<GifDrawable>) super.asGif();

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {

        return (GlideRequest<File>) super.downloadOnly();

    }

    /**
     * Both default-option setters are synchronized on this manager, so one cannot run partway
     * through the other. This one merges into the current defaults, while setDefaultRequestOptions
     * replaces them.
     */
    @Override
    @CheckResult
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {

        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);

    }

    @Override
    @NonNull
    @CheckResult
    public GlideRequests addDefaultRequestListener(@Nullable RequestListener<Object> listener) {

        // The listener joins the defaults used by requests this manager starts afterwards.
        return (GlideRequests) super.addDefaultRequestListener(listener);

    }

    @NonNull
    @Override
    public GlideRequest<File> asFile() {

        return (GlideRequest<File>) super.asFile();

    }

    /**
     * These load overloads return Drawable-typed requests; call asBitmap, asGif or as first to get
     * another type.
     */
    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {

        return (GlideRequest<Drawable>) super.load(string);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {

        return (GlideRequest<Drawable>) super.load(bitmap);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {

        return (GlideRequest<Drawable>) super.load(drawable);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {

        return (GlideRequest<Drawable>) super.load(uri);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {

        return (GlideRequest<Drawable>) super.load(file);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {

        return (GlideRequest<Drawable>) super.load(resourceId);

    }

    @NonNull

    @CheckResult
    @Deprecated
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {

        return (GlideRequest<Drawable>) super.load(url);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {

        return (GlideRequest<Drawable>) super.load(model);

    }

    @NonNull

    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {

        return (GlideRequest<Drawable>) super.load(model);

    }

    @NonNull

    @Override
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {

        // Fetches the model to a File instead of decoding it.
        return (GlideRequest<File>) super.download(model);

    }

    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {

        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);

    }

}
