/*
 * Lets the user choose the background of a share image from built-in covers, the photo picker or
 * the camera, and then continue to SendActivity. The chosen bitmap and source uri are written to
 * the EditorState singleton, and message 0 to the handler redraws the text layer and background
 * view and resets the background's matrix. Picker and camera results come back through
 * onActivityResult with request codes 1 and 2, and photos are decoded on a worker thread before
 * that message is sent. onCreate must bind views before setupCovers and setupToolbar, which both
 * use them.
 */
package com.obrobex.share_lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrobex.share_lib.view.BgView;
import com.obrobex.share_lib.view.FloatLayout;

import java.io.File;

import unnamed.BitmapUtils;
import unnamed.CoverAdapter;
import unnamed.EditorState;

public class ShareActivity extends AppCompatActivity {

    /**
     * Bound to the main thread's looper, so the worker in loadImage can send message 0 and have
     * the views redrawn on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                textLayout.invalidate();
                bgView.invalidate();
                bgView.resetMatrix();
            }
        }
    };
    private Toolbar toolbar;
    private GridView gridView;
    private CoverAdapter coverAdapter;
    private FloatLayout textLayout;
    private BgView bgView;
    private TextView nextButton;

    private void bindViews() {
        toolbar = (Toolbar) findViewById(ShareLibRes.IdRes.toolbar);
        bgView = (BgView) findViewById(ShareLibRes.IdRes.bg_view);
        gridView = (GridView) findViewById(ShareLibRes.IdRes.share_select_cover_list);
        nextButton = (TextView) findViewById(ShareLibRes.IdRes.share_btn_next);
        textLayout = (FloatLayout) findViewById(ShareLibRes.IdRes.text_layout);
    }

    private void loadImage(Context context, final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The screen width is passed as both target width and height, so on a 1080 pixel
                // wide screen both bounds are 1080.
                int paddingPixels = context.getResources().getDisplayMetrics().widthPixels;
                // Replaces the background in EditorState before message 0 triggers the redraw.
                EditorState.getInstance().background = BitmapUtils.loadScaledBitmap(context, paddingPixels, paddingPixels, uri, Bitmap.Config.ARGB_8888);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void setupCovers() {
        // Ensures at least one cover id so get(0) below cannot fail on an empty list; the built-in
        // background is the default.
        if (EditorState.getInstance().coverIds.isEmpty()) {
            EditorState.getInstance().coverIds.add(ShareLibRes.DrawableRes.share_activity_bg);
        }
        EditorState.getInstance().background = BitmapUtils.decodeResource(getResources(), EditorState.getInstance().coverIds.get(0));
        coverAdapter = new CoverAdapter(this);
        gridView.setAdapter(coverAdapter);
        gridView.setNumColumns(4);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(ShareLibRes.StringRes.share_lib_change_cover);
        actionBar.setDisplayHomeAsUpEnabled(true);

        bgView.invalidate();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSend();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid positions 0 and 1 are the camera and picker tiles, so covers start at
                // position 2: position 2 maps to coverIds index 0, and position 5 to index 3.
                if (i == 0) {
                    captureImage();
                } else if (i == 1) {
                    pickImage();
                } else {
                    // Clearing imageUri marks that the background now comes from a built-in cover
                    // rather than a user image.
                    EditorState.getInstance().imageUri = null;
                    EditorState.getInstance().background = BitmapFactory.decodeResource(getResources(), EditorState.getInstance().coverIds.get(i - 2));
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void openSend() {
        Intent intent = new Intent(this, SendActivity.class);
        startActivity(intent);
    }

    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);

            intent.setType("image/*");

            // Falls back to ACTION_GET_CONTENT when no app handles ACTION_PICK or starting it
            // throws; both paths use request code 1, so onActivityResult treats them alike.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 1);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");
            getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(Intent.createChooser(getContentIntent, null), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void captureImage() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its photo to camera.jpg at the external storage root, and
            // onActivityResult rebuilds that same path for request code 2 rather than reading it
            // from the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

            startActivityForResult(intent, 2);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current background stays.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2) {
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
                // Broadcasting the scan request lets the gallery index the new photo.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                uri = data.getData();
            }
            // The image loads asynchronously, so imageUri is set before the new bitmap arrives.
            if (uri != null) {
                loadImage(this, uri);
                EditorState.getInstance().imageUri = uri;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ShareLibRes.LayoutRes.share_activity);
        bindViews();
        setupCovers();
        setupToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(unnamed.AppResources2.Menus.next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // The menu's next item does the same as the next button.
        if (menuItem.getItemId() == ShareLibRes.IdRes.menu_next) {
            openSend();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
