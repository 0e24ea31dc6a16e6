package com.android.audio.player.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;

/**
 *
 * 图片加载
 *
 */
public final class ImageLoader {

    // 加载图片
    public static final void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        // 使用glide加载图片
        e_2.b(context).a(url).a().a(com.bumptech.glide.load.b.b_2.RESULT).a(placeholder).a(imageView);
    }

    // 加载模糊图片，失败时改为模糊显示占位图
    public static final void loadBlurredImage(final Context context, final ImageView imageView, String url, final int placeholder) {
        // 使用glide加载图片
        e_2.b(context).a(url).a(new com.bumptech.glide.g.d<String, com.bumptech.glide.load.resource.a.b_2>() {
            // context, imageView and placeholder are final because this anonymous listener reads
            // them.
            @Override
            public boolean a(Exception e, String s, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFirstResource) {
                // The placeholder gets the same transform arguments (25, 4) as the main request,
                // so both images look alike. Change them together.
                e_2.b(context).a(Integer.valueOf(placeholder)).a().a(com.bumptech.glide.load.b.b_2.RESULT)
                        .a(new com.bumptech.glide.load.g[]{new b.a.a.a.a_2(context, 25, 4)}).a(imageView);
                return false;
            }
            @Override
            public boolean a(com.bumptech.glide.load.resource.a.b_2 resource, String model,
                    j<com.bumptech.glide.load.resource.a.b_2> target, boolean b, boolean b1) {
                return false;
            }
        }).a(new com.bumptech.glide.load.g[]{new b.a.a.a.a_2(context, 25, 4)}).a(imageView);
    }
}
