// Stand-in for stfalcon's Fresco ImageViewer (not served): a full-screen pager of images (Glide).
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageViewer<T> {
    private final Dialog mDialog;

    private ImageViewer(final Builder<T> builder) {
        // This is a plain full-screen dialog, opened at the first image; the real viewer can also
        // be dismissed with a swipe, which this one cannot.
        mDialog = new Dialog(builder.mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(builder.mContext);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.mImages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(builder.mContext);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                T item = builder.mImages.get(position);
                // Images load through Glide here; the real viewer draws them with Fresco.
                Glide.with(builder.mContext).load(builder.mFormatter != null ? builder.mFormatter.format(item) : String.valueOf(item)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mDialog.setContentView(pager);
    }

    public interface Formatter<T> {
        String format(T t);
    }

    public static class Builder<T> {
        private final Context mContext;
        private final List<T> mImages;
        private Formatter<T> mFormatter;

        public Builder(Context context, List<T> images) {
            mContext = context;
            mImages = images;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            mFormatter = formatter;
            return this;
        }

        public ImageViewer<T> show() {
            ImageViewer<T> viewer = new ImageViewer<>(this);
            viewer.mDialog.show();
            return viewer;
        }
    }
}
