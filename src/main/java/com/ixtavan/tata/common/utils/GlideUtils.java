/*
 * Groups Glide calls in one place. The RequestOptions factories use one drawable as placeholder,
 * fallback and error, and one factory sets a size override in dp. Each loader does nothing when
 * the Activity is finishing or destroyed or its input is empty. loadImage shows an image in an
 * ImageView and limits GIFs to 5 loops. preloadImage fetches the source data into the disk cache.
 * downloadImage loads into a CustomTarget and reports through ImageDownloadCallback.
 * downloadImageList runs downloadImage for each url and calls ImageListDownloadCallback when a
 * shared counter reaches the list size.
 */
package com.ixtavan.tata.common.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Glide图片加载，方法统一管理
 * 默认加载, 默认加载失败, 默认加载链接图标, 默认加载链接失败
 * 加载图片;预加载图片;下载图片;
 */
public class GlideUtils {

	//默认用户头像
	public static final int COMMON_AVATAR = R.drawable.common_avatar_default;

	//默认图片尺寸
	public static final int DEFAULT_SIZE_WIDTH = 1440;
	public static final int DEFAULT_SIZE_HEIGHT = 1440;

	//图片加载失败
	public static final int COMMON_FAILED = R.drawable.nim_image_default;

	//链接图标加载失败
	public static final int LINK_ICON_FAILED = R.drawable.common_icon_link_default;

	//默认用户头像
	public static RequestOptions getCommonRequestOptions() {
		// Glide shows the placeholder while loading, the fallback when the model is null and the
		// error drawable on failure; here all three are the default avatar.
		return new RequestOptions()
				.placeholder(COMMON_AVATAR)
				.fallback(COMMON_AVATAR)
				.error(COMMON_AVATAR);
	}

	//图片加载失败
	public static RequestOptions getImageLoadErrorRequestOptions() {
		return new RequestOptions()
				.placeholder(COMMON_FAILED)
				.fallback(COMMON_FAILED)
				.error(COMMON_FAILED);
	}

	public static RequestOptions getLinkIconLoadErrorRequestOptions() {
		return new RequestOptions()
				.placeholder(LINK_ICON_FAILED)
				.fallback(LINK_ICON_FAILED)
				.error(LINK_ICON_FAILED);
	}

	//指定尺寸(dp)
	public static RequestOptions getSizeRequestOptions(int size) {
		// dp is converted to px first. override with one argument sets both width and height to
		// that size.
		return new RequestOptions()
				.override(CommonUtilKt.dp2px(size));
	}

	/**
	 * 加载图片
	 *
	 * @param activity  activity只是为了监听生命周期, 其实也可以是fragmnet
	 * @param imageView ImageView
	 * @param url       url
	 */
	public static void loadImage(Activity activity, ImageView imageView, String url) {
		// These checks are needed because Glide.with throws when given a destroyed Activity.
		if (activity != null
				&& !activity.isFinishing()
				&& !activity.isDestroyed()
				&& !TextUtils.isEmpty(url)) {
			Glide.with(activity)
					.load(url)
					.apply(new RequestOptions().fitCenter())
					.addListener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							// Returning false leaves failure handling to Glide, which shows any
							// error drawable set on the request.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (resource instanceof GifDrawable) {
								//1. 获取动画
								GifDrawable drawable2 = (GifDrawable) resource;
								// 循环播放5次
								drawable2.setLoopCount(5);
							}
							// Returning false lets Glide still put the drawable into the
							// imageView.
							return false;
						}

					})
					.into(imageView);
		}
	}

	/**
	 * 预加载图片到磁盘缓存
	 *
	 * @param activity activity只是为了监听生命周期, 其实也可以是fragmnet
	 * @param url      图片链接
	 */
	public static void preloadImage(Activity activity, String url) {
		if (activity == null
				|| activity.isFinishing()
				|| activity.isDestroyed()
				|| TextUtils.isEmpty(url)
		) {
			Blog.e("preloadImage", "params error.");
			return;
		}
		// DATA caches the fetched source bytes rather than the decoded, resized result. The
		// listener only logs, and preload needs no view.
		Glide.with(activity)
				.load(url)
				.diskCacheStrategy(DiskCacheStrategy.DATA)  // 使用 DATA 策略，表示只缓存原始图片数据
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
						Blog.d("preloadImage", "onLoadFailed url:" + url);
						return true;    // 返回 true，表示已经处理了加载失败的情况
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						Blog.d("preloadImage", "onResourceReady url:" + url);
						return true;    // 返回 true，表示已经处理了加载成功的情况
					}
				})
				.preload();
	}

	public static void downloadImage(Activity activity, String url, ImageDownloadCallback callback) {
		if (activity == null
				|| activity.isFinishing()
				|| activity.isDestroyed()
				|| TextUtils.isEmpty(url)
		) {
			Blog.d("downloadImage", "params error." + url);
			return;
		}
		// The drawable is not handed on; the callback receives only the url.
		Glide.with(activity)
				.load(url)
				.into(new CustomTarget<Drawable>() {
					@Override
					public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						Blog.d("downloadImage", "onResourceReady: " + url);
						// 下载完成时触发回调
						if (callback != null) {
							// The Activity is checked again because it may finish while the
							// asynchronous load is running.
							if (!activity.isFinishing() && !activity.isDestroyed()) {
								callback.onImageDownloaded(url);
							} else {
								Blog.d("downloadImage", "check params error." + url);
							}
						}
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {
						Blog.d("downloadImage", "onLoadCleared: " + url);
						if (callback != null) {
							// 加载被清除时触发回调
							callback.onImageLoadCleared(url);
						}
					}

					@Override
					public void onLoadFailed(@Nullable Drawable errorDrawable) {
						// A failure is only logged. The callback is not told, so no completion is
						// reported for that url.
						super.onLoadFailed(errorDrawable);
						Blog.d("downloadImage", "onLoadFailed: " + url);
					}
				});
	}

	public static void downloadImageList(Activity activity, List<String> urls, ImageListDownloadCallback callback) {
		if (activity == null
				|| activity.isFinishing()
				|| activity.isDestroyed()
				|| urls == null
				|| urls.isEmpty()
		) {
			Blog.d("downloadImage", "params error.");
			return;
		}
		// One counter is shared by the empty-url branch and every download callback for this list.
		AtomicInteger downloadCounter = new AtomicInteger(0);
		for (String url : urls) {
			if (TextUtils.isEmpty(url)) {
				// An empty url counts as done at once. If every url is empty, the list callback
				// fires inside this loop.
				if (downloadCounter.incrementAndGet() == urls.size() && callback != null) {
					callback.onImageListDownloaded();
				}
				continue;
			}
			// The total includes empty entries, matching the counting above.
			int urlTotalSize = urls.size();
			downloadImage(activity, url, new ImageDownloadCallback() {
				@Override
				public void onImageDownloaded(String url) {
					int completedDownloads = downloadCounter.incrementAndGet();
					Blog.d("downloadImage", "onImageDownloaded: " + url + " completedDownloads: " + completedDownloads);
					// Example: for ["", "a", "b"], the empty entry makes the count 1, and the
					// downloads of "a" and "b" bring it to 3, which fires the callback once.
					if (completedDownloads == urlTotalSize) {
						if (callback != null) {
							callback.onImageListDownloaded();
						}
					}
				}

				@Override
				public void onImageLoadCleared(String url) {

				}
			});
		}
	}
}
