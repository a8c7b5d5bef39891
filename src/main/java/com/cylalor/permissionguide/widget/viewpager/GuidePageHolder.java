/*
 * Builds and fills one guide page for a ViewPager. createView inflates an empty container and
 * keeps it, and bindView later inflates the item layout into that container, shows the step number
 * and the HTML-formatted tip, and starts a background thread to decode the step image from a file
 * path. The decoded bitmap is handed back through the ImageView's post queue, so the view is only
 * changed on the main thread. bindView must follow createView on the same holder.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.jiu.bjjbstep.R;

/**
 * Holds GuidePage view data.
 */
public class GuidePageHolder implements PageHolder<GuideStep> {
    private TextView stepView, tipView;
    private ImageView imageView;
    private ViewGroup rootView;

    @Override
    public View createView(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pg_samsung_guide_viewpager_item_container, null);
        return rootView;
    }

    @Override
    public void bindView(Context context, int position, GuideStep page) {
        // Passing rootView as the parent attaches the item layout to the container built in
        // createView, so createView must have run first, and each call adds another copy of the
        // layout to it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pg_item_viewpager_guide, rootView);

        this.imageView = (ImageView) itemView.findViewById(R.id.viewpager_item_image);
        this.stepView = (TextView) itemView.findViewById(R.id.viewpager_item_step);
        this.tipView = (TextView) itemView.findViewById(R.id.viewpager_item_tip);

        // bind
        this.stepView.setText(String.valueOf(page.step));
        this.tipView.setText(Html.fromHtml(page.tip));

        new ImageLoaderThread(this.imageView, page.imagePath).start();

    }

    private static class ImageLoaderThread extends Thread {
        /**
         * Held weakly so that a page torn down before decoding ends can still be garbage
         * collected.
         */
        final WeakReference<ImageView> imageRef;
        final String path;

        ImageLoaderThread(ImageView image, String path) {
            this.imageRef = new WeakReference<>(image);
            this.path = path;
        }

        @Override
        public void run() {
            final Bitmap bitmap = BitmapFactory.decodeFile(path);

            if (bitmap != null) {
                // Nothing is posted when the file cannot be decoded or the view has been
                // collected; the reference is read again inside the posted task because the view
                // can be collected between the two reads.
                ImageView imageView = imageRef.get();
                if (imageView != null) {
                    //switch to UI thread
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = imageRef.get();
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }
    }

}
