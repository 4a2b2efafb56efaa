/*
 * Subclass of Glide's RequestOptions whose overrides each call the parent method and cast the
 * result back to GlideRequestOptions, so chained option calls keep this type. Each cast depends on
 * the parent returning an instance of this class; any other runtime type would fail with a
 * ClassCastException at that call. No option is stored or changed here beyond what the parent
 * method does.
 */
package com.alibaba.mobile.security;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} subclass whose option methods return this type.
 */
@SuppressWarnings("deprecation")
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
	/**
	 * See {@link RequestOptions#sizeMultiplier(float)}.
	 */
	@Override
	public GlideRequestOptions sizeMultiplier(float value) {
		return (GlideRequestOptions) super.sizeMultiplier(value);
	}

	/**
	 * Forwards the flag unchanged; the flag decides whether the in-memory cache is bypassed for
	 * this request.
	 */
	@Override
	public GlideRequestOptions skipMemoryCache(boolean flag) {
		return (GlideRequestOptions) super.skipMemoryCache(flag);
	}

	@Override
	public GlideRequestOptions onlyRetrieveFromCache(boolean flag) {
		return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
	}

	/**
	 * See {@link RequestOptions#diskCacheStrategy(DiskCacheStrategy)}.
	 */
	@Override
	public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	/**
	 * See {@link RequestOptions#priority(Priority)}.
	 */
	@Override
	public GlideRequestOptions priority(Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	/**
	 * placeholder and error take Android drawable resource IDs and pass them to the parent as is.
	 */
	@Override
	public GlideRequestOptions placeholder(int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public GlideRequestOptions error(int resourceId) {
		return (GlideRequestOptions) super.error(resourceId);
	}

	/**
	 * Forwards the timeout value with no range check here.
	 */
	@Override
	public GlideRequestOptions timeout(int timeout) {
		return (GlideRequestOptions) super.timeout(timeout);
	}

	/**
	 * See {@link RequestOptions#override(int, int)}.
	 */
	@Override
	public GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	/**
	 * The parameter is named format but is any Key; it is forwarded as the request signature.
	 */
	@Override
	public GlideRequestOptions signature(Key format) {
		return (GlideRequestOptions) super.signature(format);
	}

	/**
	 * See {@link RequestOptions#clone()}.
	 */
	@Override
	public GlideRequestOptions clone() {
		// The cast is needed because the parent's clone is declared to return RequestOptions.
		return (GlideRequestOptions) super.clone();
	}

	/**
	 * See {@link RequestOptions#set(Option, Object)}.
	 */
	@Override
	public <T> GlideRequestOptions set(Option<T> option, T value) {
		return (GlideRequestOptions) super.set(option, value);
	}

	/**
	 * See {@link RequestOptions#decode(Class)}.
	 */
	@Override
	public GlideRequestOptions decode(Class<?> decodeClass) {
		return (GlideRequestOptions) super.decode(decodeClass);
	}

	/**
	 * See {@link RequestOptions#downsample(DownsampleStrategy)}.
	 */
	@Override
	public GlideRequestOptions downsample(DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	/**
	 * The crop and fit overrides below add no behaviour of their own; only the return type
	 * changes.
	 */
	@Override
	public GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public GlideRequestOptions centerCrop() {
		return (GlideRequestOptions) super.centerCrop();
	}

	@Override
	public GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.fitCenter();
	}

	@Override
	public GlideRequestOptions centerInside() {
		return (GlideRequestOptions) super.centerInside();
	}

	/**
	 * Accepts a transformation for Bitmap resources only, matching this override's parameter type.
	 */
	@Override
	public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.transform(transformation);
	}

	@Override
	public GlideRequestOptions dontAnimate() {
		return (GlideRequestOptions) super.dontAnimate();
	}

	@Override
	public GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.circleCrop();
	}

	/**
	 * Forwards to the parent so the chained result keeps this class's type.
	 */
	@Override
	public GlideRequestOptions dontTransform() {
		return (GlideRequestOptions) super.dontTransform();
	}

	/**
	 * See {@link RequestOptions#apply(RequestOptions)}.
	 */
	@Override
	public GlideRequestOptions apply(RequestOptions options) {
		return (GlideRequestOptions) super.apply(options);
	}
}
