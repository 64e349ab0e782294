package com.selvivex.library.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvivex.library.R;

/**
 * Image loading through Glide.
 */
public class GlideUtils {

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The placeholder shows while loading and stays when the load fails.
     */
    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * A round avatar, with the default avatar while loading or when there is none.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        loadCircle(context, url, imageView, R.drawable.ic_default_avatar);
    }

    /**
     * Loads the image cropped to a circle, showing the placeholder while loading or on failure.
     */
    public static void loadCircle(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
