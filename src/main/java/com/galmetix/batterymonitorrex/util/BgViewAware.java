/*
 * Lets Universal Image Loader show a loaded image as a view's background instead of as an
 * ImageView's content, so any View can be a target. The drawable path and the bitmap path both end
 * in View.setBackground.
 */
package com.galmetix.batterymonitorrex.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Lets Universal Image Loader put a loaded image in as a view's background.
 */
public class BgViewAware extends ViewAware {
    private static final String LOGTAG = BgViewAware.class.getSimpleName();

    public BgViewAware(View view) {
        super(view);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        view.setBackground(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The bitmap is wrapped with the view's resources so that the drawable takes the screen
        // density.
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
