/*
 * Glide request manager subtype that hands out GlideRequestBuilder instances and wraps stored
 * options in GlideRequestOptions. asType builds a builder from the manager's own glide and context
 * fields, and as() is routed to it. asBitmap, asDrawable and loadFromObject cast what the
 * superclass returns. The default-option setters cast the manager back to this type so calls can
 * be chained. setRequestOptions checks each incoming options object before storing it.
 */
package com.alibaba.mobile.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.pnf.dex2jar0;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asType(Class<ResourceType> resourceType) {
        dex2jar0.mark(dex2jar0.check() ? 1 : 0);
        return new GlideRequestBuilder<ResourceType>(this.glide, this, resourceType, this.context);
    }

    /**
     * Because as() is overridden, virtual dispatch sends every call to as() through asType,
     * including calls made from superclass code.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asType(resourceClass);
    }

    /**
     * This cast succeeds only when the superclass returns a GlideRequestBuilder; any other
     * builder throws ClassCastException.
     */
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>)super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> loadFromObject(Object model) {
        return (GlideRequestBuilder<Drawable>)super.load(model);
    }

    public GlideRequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Delegates to applyDefaultRequestOptions, which merges the options into the current defaults,
     * while setDefaultRequestOptions replaces them.
     */
    public GlideRequestManager addDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Options already of type GlideRequestOptions are stored as passed. Any other options are
     * applied onto a new GlideRequestOptions, and that result is stored instead.
     */
    @Override
    protected void setRequestOptions(RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(options));
        }
    }
}
