/*
 * Shows one image, named by an intent URL, in a zoomable view, using a copy in the app's files
 * directory when there is one. setupBusinessLogic checks the extras and takes the last URL segment
 * as the file name, then setupImage tries loadImageFromStorage. On a miss, Glide shows the
 * thumbnail and downloads the full bitmap, and saveToInternalStorage stores it under
 * files/<idVideo>/<name> when a video id was given. isInsideFilesDir guards both the read and the
 * write, and a failed download shows a timeout dialog whose button closes the activity.
 */
package com.brideno.masterproject;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.TimeOutLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity open anh va avatar cho system
 */
public class JPGViewerActivity extends AppCompatActivity {

    /**
     * mainImage receives the full bitmap, loadingImage shows the thumbnail while downloading, and
     * titleImage shows status text; all three are hidden or replaced once the image is shown.
     */
    private PhotoView mainImage;
    private ImageView loadingImage;
    private TextView titleImage;
    /**
     * Cleared in setupBusinessLogic when no video id is given; read later in the Glide target
     * callback to decide whether to write the bitmap to disk.
     */
    private boolean isCacheImage = true;
    /**
     * Intent extra keys: the full image URL, the thumbnail URL, and the id that names the cache
     * subdirectory.
     */
    public static final String URL_MAIN_IMAGE = "url_main_image";
    public static final String URL_TITLE_IMAGE = "url_title_image";
    public static final String ID_VIDEO = "id_video";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_png_viewer);
        // Must run before setupBusinessLogic, which dereferences the views this finds.
        setupView();
        setupBusinessLogic();
    }

    private void setupBusinessLogic() {
        Intent intent = getIntent();
        final String urlImage = intent.getStringExtra(URL_MAIN_IMAGE);
        final String srcLoading = intent.getStringExtra(URL_TITLE_IMAGE);
        final String idVideo = intent.getStringExtra(ID_VIDEO);
        // No URL means nothing to load: hide the thumbnail, show the message and stop.
        if (TextUtils.isEmpty(urlImage)) {
            loadingImage.setVisibility(View.GONE);
            titleImage.setText("Url Image is not value");
            return;
        }
        //Get image name from url
        String[] str = urlImage.split("/");
        // Without a video id, a downloaded image is shown but not saved; the cache lookup below
        // still runs with that id.
        if (TextUtils.isEmpty(idVideo)) {
            isCacheImage = false;
        }
        String nameImage = null;
        if (str != null && str.length > 0) {
            nameImage = str[str.length - 1];
        }
        if (TextUtils.isEmpty(nameImage)) {
            loadingImage.setVisibility(View.GONE);
            titleImage.setText("Url Image is not value");
            return;
        }
        setupImage(urlImage, srcLoading, idVideo, nameImage);
    }

    private void setupImage(String main, final String loading, final String idVideo, final String nameImage) {
        // Lets the user pinch-zoom up to ten times the fitted size.
        int max = 10;
        mainImage.setMaximumScale(max);
        // Step 1: check cache in device
        Bitmap bitmap = loadImageFromStorage(idVideo, nameImage);
        if (bitmap == null) {
            Log.e("BRIDENO", "bitmap is null ");
            // Step 2: show thumb image (loading image), if the image is not cached in device
            Glide.with(this).load(loading).into(loadingImage);
            // Step 3: download main image and cache in device
            Glide.with(this)
                    .asBitmap()
                    .load(main)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            TimeOutLoadingDialog.show(JPGViewerActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    JPGViewerActivity.this.finish();
                                }
                            });
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide deliver the bitmap to the SimpleTarget
                            // below.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Swaps the placeholders for the full image, then writes it to disk
                            // only when a video id was given.
                            mainImage.setImageBitmap(resource);
                            titleImage.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.GONE);
                            if (isCacheImage) {
                                saveToInternalStorage(resource, idVideo, nameImage);
                            }
                            Log.e("BRIDENO", "bitmap is loaded " + nameImage);
                        }
                    });
        } else {
            Log.e("BRIDENO", "bitmap has a value " + nameImage);
            // Disk hit: show the stored bitmap at once and hide the placeholders.
            mainImage.setImageBitmap(bitmap);
            titleImage.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        mainImage = (PhotoView) findViewById(R.id.main_image);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        titleImage = (TextView) findViewById(R.id.title_loading_image);
        ImageView myToolbar = (ImageView) findViewById(R.id.image_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // For this data source NavBarTitleImage is passed to Glide as it stands; otherwise it is a
        // file name whose part before the first dot names a drawable, e.g. "logo.png" becomes
        // R.drawable "logo" via getIdentifier, which returns 0 when no such drawable exists.
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            Glide.with(this).load(LVATabUtilities.appProperties.get("NavBarTitleImage")).fitCenter().into(myToolbar);
        } else {
            Glide.with(this).load(getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", getPackageName())).fitCenter().into(myToolbar);
        }
    }

    private void saveToInternalStorage(Bitmap bitmapImage, String idVideo, String nameImage) {
        // Cache layout is files/<idVideo>/<nameImage>, the same path loadImageFromStorage reads.
        File directory = new File(this.getFilesDir() + "/" + idVideo);
        // Stops the write when the canonical target path leaves the files directory, e.g. a name
        // or id containing "..".
        if (!isInsideFilesDir(new File(directory, nameImage))) {
            return;
        }
        boolean isSuccess = true;
        // Creates the folder only when missing; if mkdirs fails the write is skipped.
        if (!directory.exists()) {
            isSuccess = directory.mkdirs();
        }
        if (isSuccess) {
            File mypath = new File(directory, nameImage);
            try {
                FileOutputStream fos = new FileOutputStream(mypath);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap loadImageFromStorage(String idVideo, String nameImage) {
        Bitmap bitmap = null;
        File directory = new File(this.getFilesDir() + "/" + idVideo);
        FileInputStream fis = null;
        // A missing file raises FileNotFoundException, which is caught, so the method returns
        // null; decodeStream also returns null for data it cannot decode.
        try {
            File mypath = new File(directory, nameImage);
            if (!isInsideFilesDir(mypath)) {
                return null;
            }
            fis = new FileInputStream(mypath);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including after a decode that returned null.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    private boolean isInsideFilesDir(File file) {
        try {
            // The trailing separator keeps a sibling such as ".../files2/x" from matching the
            // prefix ".../files"; canonical paths resolve "..", so files/a/../../x fails the test.
            String base = this.getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
