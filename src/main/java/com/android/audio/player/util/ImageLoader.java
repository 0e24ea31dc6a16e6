/*
 * Loads images into ImageViews with Glide: a plain center-cropped load with a placeholder, and a
 * blurred load that shows a blurred copy of the placeholder if the URL fails. Both cache the
 * transformed result on disk; the blur uses radius 25 and sampling 4.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 *
 * 图片加载
 *
 */
public final class ImageLoader {

    // 加载图片
    public static final void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        // 使用glide加载图片
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(placeholder).into(imageView);
    }

    // 加载模糊图片，失败时改为模糊显示占位图
    public static final void loadBlurredImage(final Context context, final ImageView imageView, String url, final int placeholder) {
        // 使用glide加载图片
        Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
            // On failure a second request loads the placeholder resource with the same blur into
            // the view; returning false lets Glide also run its own failure handling.
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                Glide.with(context).load(placeholder).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .bitmapTransform(new BlurTransformation(context, 25, 4)).into(imageView);
                return false;
            }
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                    Target<GlideDrawable> target, boolean b, boolean b1) {
                // Returning false lets Glide put the loaded image into the view as usual.
                return false;
            }
        }).bitmapTransform(new BlurTransformation(context, 25, 4)).into(imageView);
    }
}
