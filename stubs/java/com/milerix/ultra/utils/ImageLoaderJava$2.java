// Stand-in of the host app (not part of the add-on): only what the add-on uses.
package com.milerix.ultra.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/** Hides the loading view once the poster has loaded or failed. */
public class ImageLoaderJava$2 implements RequestListener<Drawable> {
    final ImageView loadView, imageView;
    public ImageLoaderJava$2(ImageView loadView, ImageView imageView) { this.loadView = loadView; this.imageView = imageView; }

    @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
        if (loadView != null) loadView.setVisibility(View.GONE);
        return false;
    }

    @Override public boolean onResourceReady(Drawable r, Object model, Target<Drawable> target, DataSource ds, boolean first) {
        if (loadView != null) loadView.setVisibility(View.GONE);
        return false;
    }
}
