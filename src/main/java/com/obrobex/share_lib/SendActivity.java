/*
 * Shows a generated share image and the apps it can be sent with. onCreate finds the views, builds
 * the horizontal list of share targets with sharing disabled, then starts a worker thread that
 * runs the image generator, whose save callback stores the file path and sends message 0 to the
 * handler. The handler re-enables sharing, loads a small thumbnail on another thread, swaps the
 * progress bar for the clickable preview, and asks the media scanner to index the file. The back
 * and home buttons both just finish the activity.
 */
package com.obrobex.share_lib;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import unnamed.BitmapUtils;
import unnamed.MediaScanHelper;
import unnamed.ShareAdapter;
import unnamed.ShareHelper;
import unnamed.ShareImageGenerator;

/**
 * This activity shows the image that we have generated and the options to send it via other apps
 */


public class SendActivity extends AppCompatActivity {
    /**
     * Created without a Looper argument, so messages run on the thread that built the activity,
     * the main thread; this moves the save notice there before any view is touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                // When the image is saved, switch progress bar with thumbnail
                if (shareAdapter != null) shareAdapter.setEnabled(true);
                if (filePath != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Density is cast to an int before multiplying, so a density of 2.0
                            // gives 160 pixels and 2.75 also gives 160.
                            final int thumbnailSize = 80 * (int) SendActivity.this.getResources().getDisplayMetrics().density;
                            final Bitmap bitmap = BitmapUtils.loadScaledBitmapFromPath(SendActivity.this, thumbnailSize, thumbnailSize, filePath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or recycled bitmap leaves the progress bar showing
                                    // and the preview hidden and unclickable.
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        thumbnail.setImageBitmap(bitmap);
                                        progressBar.setVisibility(View.GONE);
                                        previewImage.setVisibility(View.VISIBLE);
                                        previewImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // When clicking on the preview, open the saved image with another app
                                                ShareHelper.openFileWithApp(SendActivity.this, new File(filePath), null, null, "image/*");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();
                    // Scan file to gallery
                    MediaScanHelper.scanFile(SendActivity.this, filePath);
                }
            }
        }
    };
    /**
     * Stays null until the generator reports a saved file; it is written in the save callback and
     * read on the main thread by the handler and by share clicks.
     */
    String filePath = null;
    ShareAdapter shareAdapter;
    RecyclerView recyclerView;
    AppCompatImageView backButton, homeButton, previewImage, thumbnail;
    ProgressBar progressBar;

    private void bindViews() {
        backButton = (AppCompatImageView) findViewById(ShareLibRes.IdRes.share_btn_back);
        homeButton = (AppCompatImageView) findViewById(ShareLibRes.IdRes.share_btn_home);
        previewImage = (AppCompatImageView) findViewById(ShareLibRes.IdRes.share_image_preview);
        thumbnail = (AppCompatImageView) findViewById(ShareLibRes.IdRes.share_result_thumbnail);
        progressBar = (ProgressBar) findViewById(ShareLibRes.IdRes.share_save_progressbar);
        recyclerView = (RecyclerView) findViewById(ShareLibRes.IdRes.share_recycler_view);
    }

    private void setupList() {
        // Setup recycler view for the buttons
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        shareAdapter = new ShareAdapter(this);
        shareAdapter.setClickListener(new ShareAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                if (shareAdapter != null) {
                    // Passes the current path, which is null until saving ends; the adapter is
                    // kept disabled until then.
                    shareAdapter.share(SendActivity.this, position, filePath);
                }
            }
        });
        recyclerView.setAdapter(shareAdapter);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void generateImage() {
        if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
        // Requires setupList to have created shareAdapter, which onCreate ensures by calling it
        // first; sharing stays off until message 0 arrives.
        shareAdapter.setEnabled(false);
        // We store the resulting image to a file and let the user
        // decide whether they want to share it with external apps.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareImageGenerator generator = new ShareImageGenerator();
                generator.generate(SendActivity.this, new ShareImageGenerator.SaveCallback() {
                    @Override
                    public void onImageSaved(String path) {
                        filePath = path;
                        // Message 0 is the only code the handler acts on.
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShareLibRes.LayoutRes.share_send_activity);
        bindViews();
        setupList();
        generateImage();
    }
}
