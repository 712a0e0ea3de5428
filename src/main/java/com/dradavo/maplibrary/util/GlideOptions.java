package com.dradavo.maplibrary.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type GlideRequests keeps; Glide's generated API names it GlideOptions.
 */
public final class GlideOptions extends RequestOptions {
}
