/*
 * Shows a fixed array of image URLs as ViewPager pages. One centre-cropped, parent-filling
 * ImageView is created per URL up front, and the pager adds and removes those same views as pages
 * come and go; each time a page is instantiated its image is requested again and its click
 * listener rebound. Clicks are forwarded to an optional OnPageClickListener with the page
 * position.
 */
package com.quaralia.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerAdapter extends PagerAdapter {

    private ImageView[] pageViews;
    private String[] urls;

    public ImagePagerAdapter(Context context, String[] urls) {
        this.urls = urls;
        pageViews = new ImageView[urls.length];
        for (int i = 0; i < urls.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews[i] = imageView;
        }
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView currentView = pageViews[position];
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(currentView, 0);
        String url = urls[position];
        ImageLoader.getInstance().displayImage(url, currentView);
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after pages exist still receives
                // clicks.
                if (listener != null) {
                    listener.onPageClick(v, position);
                }
            }
        });
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews[position]);
    }

    private OnPageClickListener listener;

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.listener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick(View rootView, int position);
    }
}
