/*
 * Stand-in for the CarouselView library, which no registry serves: a horizontal strip that shows
 * setPageCount pages, each an ImageView filled through the ImageListener.
 */
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Lays all pages side by side in a plain scroll strip, without the library's page indicator,
 * snapping pages or automatic sliding.
 */
public class CarouselView extends HorizontalScrollView {
    private final LinearLayout pages;
    private int pageCount;
    private ImageListener imageListener;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        addView(pages);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        montarPaginas();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        montarPaginas();
    }

    private void montarPaginas() {
        pages.removeAllViews();
        if (imageListener == null) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageListener.setImageForPosition(i, imageView);
            pages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
