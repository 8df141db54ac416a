/*
 * Loads an image from the string form of url into imageView with Glide, resized to 300 by 450, and
 * passes loadView and imageView to the request listener; any error thrown while starting the load
 * is swallowed.
 */
package com.calderex.rem;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.milerix.ultra.utils.ImageLoaderJava$2;

public class Rt implements Runnable{

    final ImageView imageView;
    final ImageView loadView;

    final Object url;

    public Rt(ImageView imageView, ImageView loadView, Object url) {

        this.imageView = imageView;
        this.loadView = loadView;
        this.url = url;

    }

    @Override
    public void run() {

        try {

            Glide
                    .with(imageView)
                    .load(url.toString())
                    .override(300, 450)
                    .listener(new ImageLoaderJava$2(loadView, imageView))
                    .into(imageView);

        } catch (Throwable t) { }

    }

}
