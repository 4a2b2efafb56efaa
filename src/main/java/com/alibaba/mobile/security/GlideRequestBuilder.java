/*
 * Glide request builder subtype whose wrapper methods call RequestBuilder's apply, listener, load
 * and clone and cast each result back to GlideRequestBuilder, so chained calls keep this type.
 * Each cast holds only while the superclass returns an object whose runtime class is
 * GlideRequestBuilder.
 */
package com.alibaba.mobile.security;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so builders are created by code in this package, such as
     * GlideRequestManager.asType.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                               Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> applyOptions(RequestOptions options) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Only registers the listener through listener(); it neither sets a target nor starts a load.
     */
    public GlideRequestBuilder<TranscodeType> intoTarget(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object obj) {
        return (GlideRequestBuilder<TranscodeType>) super.load(obj);
    }

    /**
     * Object.clone keeps the runtime class, so the cast holds and the copy can be changed without
     * changing this builder.
     */
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

}
