package com.alibaba.mobile.security;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.c;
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
		// Every override here only narrows the return type so chained calls keep this class. Each
		// cast throws ClassCastException if the parent returns an object of another class.
		return (GlideRequestOptions) super.sizeMultiplier(value);
	}

	@Override
	public GlideRequestOptions c(boolean flag) {
		return (GlideRequestOptions) super.c(flag);
	}

	@Override
	public GlideRequestOptions d(boolean flag) {
		return (GlideRequestOptions) super.d(flag);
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

	@Override
	public GlideRequestOptions f(int resourceId) {
		return (GlideRequestOptions) super.f(resourceId);
	}

	@Override
	public GlideRequestOptions e(int resourceId) {
		return (GlideRequestOptions) super.e(resourceId);
	}

	@Override
	public GlideRequestOptions d(int timeout) {
		// This overloads d(boolean) above. Java picks by argument type, so d(true) and d(5) reach
		// different parent methods.
		return (GlideRequestOptions) super.d(timeout);
	}

	/**
	 * See {@link RequestOptions#override(int, int)}.
	 */
	@Override
	public GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	@Override
	public GlideRequestOptions b(c format) {
		return (GlideRequestOptions) super.b(format);
	}

	/**
	 * See {@link RequestOptions#clone()}.
	 */
	@Override
	public GlideRequestOptions clone() {
		// Public because callers clone options before changing them. The cast holds because a
		// clone keeps the runtime class when the chain ends in Object.clone.
		return (GlideRequestOptions) super.clone();
	}

	/**
	 * See {@link RequestOptions#set(Option, Object)}.
	 */
	@Override
	public <T> GlideRequestOptions set(Option<T> option, T value) {
		// The shared type parameter T makes the compiler reject a value whose type doesn't match
		// the option.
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

	@Override
	public GlideRequestOptions o() {
		return (GlideRequestOptions) super.o();
	}

	@Override
	public GlideRequestOptions n() {
		return (GlideRequestOptions) super.n();
	}

	@Override
	public GlideRequestOptions m() {
		return (GlideRequestOptions) super.m();
	}

	@Override
	public GlideRequestOptions l() {
		return (GlideRequestOptions) super.l();
	}

	@Override
	public GlideRequestOptions b(Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.b(transformation);
	}

	@Override
	public GlideRequestOptions k() {
		return (GlideRequestOptions) super.k();
	}

	@Override
	public GlideRequestOptions j() {
		return (GlideRequestOptions) super.j();
	}

	@Override
	public GlideRequestOptions i() {
		return (GlideRequestOptions) super.i();
	}

	/**
	 * See {@link RequestOptions#apply(RequestOptions)}.
	 */
	@Override
	public GlideRequestOptions apply(RequestOptions options) {
		return (GlideRequestOptions) super.apply(options);
	}
}
