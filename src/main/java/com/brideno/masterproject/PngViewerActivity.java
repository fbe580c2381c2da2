/*
 * Shows one zoomable image whose URL comes from the launching intent, with a second image shown
 * while it loads. setupBusinessLogic reads the extras and takes the last URL segment as a file
 * name. setupImage first tries a PNG cached under the app's files directory in a folder named by
 * the id extra. Otherwise it fetches the bitmap with Glide and writes it to that cache when an id
 * was given. A failed fetch shows a timeout dialog that closes the activity.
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
import java.io.OutputStream;

public class PngViewerActivity extends AppCompatActivity {
    // Url Image on server
    public static final String URL_MAIN_IMAGE = "url_main_image";
    public static final String URL_TITLE_IMAGE = "url_title_image";
    public static final String ID_VIDEO = "id_video";
    // View
    private ImageView loadingImage;
    private PhotoView mainImage;
    private TextView titleImage;
    /**
     * Cleared when the id extra is empty, so fetched images are only written to disk when there is
     * a folder name.
     */
    private boolean isCacheImage = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_png_viewer);
        setupView();
        setupBusinessLogic();
    }

    private void setupBusinessLogic(){
        Intent intent = getIntent();

        String urlMainImage = intent.getStringExtra(URL_MAIN_IMAGE);
        String urlTitle = intent.getStringExtra(URL_TITLE_IMAGE);
        String idVideo = intent.getStringExtra(ID_VIDEO);

        // An empty main URL stops here, with a message shown in place of the image.
        if(TextUtils.isEmpty(urlMainImage)){
            loadingImage.setVisibility(View.GONE);
            titleImage.setText("Url Image is not value");
            return;
        }

        // For example, "x/y/b.png" gives the cache name "b.png". A trailing slash leaves no empty
        // last element, because split drops trailing empty strings, so "x/y/" gives "y".
        String[] urls = urlMainImage.split("/");

        if(TextUtils.isEmpty(idVideo)){
            isCacheImage = false;
        }

        String fileNameImage = null;

        if(TextUtils.isEmpty(urlTitle)){
            fileNameImage = null;
        }

        if(urls != null && urls.length > 0){
            // A URL made only of slashes splits to an empty array, which leaves the name null and
            // leads to the message branch below.
            fileNameImage = urls[urls.length-1];
        }

        if(!TextUtils.isEmpty(fileNameImage)){
            setupImage(urlMainImage, urlTitle, idVideo, fileNameImage);
        }
        else{

            loadingImage.setVisibility(View.GONE);
            titleImage.setText("Url Image is not value");
        }
    }

    private void setupImage(
            String mainUrlImage,
            String urlTitle,
            String idVideo,
            String fileNameImage)
    {
        // Allows zooming up to ten times the base scale.
        mainImage.setMaximumScale(10);

        // Find cache image
        Bitmap cacheImage = loadImageFromStorage(idVideo, fileNameImage);
        // A missing or undecodable cache file gives null, and the image is then fetched over the
        // network.
        if(cacheImage == null) {

            Log.e("BRIDENO", "bitmap is null ");

            // The title URL feeds the placeholder image that is shown until the main bitmap
            // arrives.
            Glide.with(PngViewerActivity.this).load(urlTitle).into(loadingImage);

            Glide.with(PngViewerActivity.this).asBitmap().load(mainUrlImage).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                    TimeOutLoadingDialog.show(PngViewerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    // Returning true tells Glide the failure is handled, so the target's own
                    // failure callback is skipped.
                    return true;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                    // Returning false lets Glide deliver the bitmap to the target below.
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mainImage.setImageBitmap(resource);
                    loadingImage.setVisibility(View.GONE);
                    titleImage.setVisibility(View.GONE);

                    // Saved as PNG under the id folder, so the next open with the same id and file
                    // name skips the network.
                    if (isCacheImage) {

                        saveToInternalStorage(resource, idVideo, fileNameImage);
                    }

                    Log.e("BRIDENO", "bitmap is loaded " + fileNameImage);
                }
            });
            }

        else{

            Log.e("BRIDENO", "bitmap has a value " + fileNameImage);
            mainImage.setImageBitmap(cacheImage);
            loadingImage.setVisibility(View.GONE);
            titleImage.setVisibility(View.GONE);
        }
    }

    private void setupView(){
        mainImage = findViewById(R.id.main_image);
        loadingImage = findViewById(R.id.loading_image);
        titleImage = findViewById(R.id.title_loading_image);

        ImageView toolbarImage = findViewById(R.id.image_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            Glide.with(this).load(LVATabUtilities.appProperties.get("NavBarTitleImage")).fitCenter().into(toolbarImage);
        } else {
            if(LVATabUtilities.appProperties.get("NavBarTitleImage") != null){
                Glide.with(this).load(this.getResources().getIdentifier(LVATabUtilities.appProperties.get("NavBarTitleImage").split("\\.")[0], "drawable", this.getPackageName())).fitCenter().into(toolbarImage);
            }
        }
    }

    private void saveToInternalStorage(Bitmap bitmapImage, String idVideo, String fileName){

        File directoryInternalStorage = new File(getFilesDir() + "/" + idVideo);

        // mkdirs is tried only when the folder is missing; if it fails, nothing is written.
        boolean isExistedOrCreated = directoryInternalStorage.exists() ? true : directoryInternalStorage.mkdirs();

        if(isExistedOrCreated){

            File photoPath =  new File(directoryInternalStorage, fileName);

            try (OutputStream os = new FileOutputStream(photoPath))
            {
                // PNG is lossless, so the quality value has no effect. On an error the partial
                // file is deleted so that loadImageFromStorage cannot find a truncated image.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                photoPath.delete();
            }
        }
    }

    private Bitmap loadImageFromStorage(String id, String fileNameImage){

        Bitmap b = null;
        File directory = new File(getFilesDir() + "/" + id);

        try
        {
            File f = new File(directory, fileNameImage);
            FileInputStream fis = new FileInputStream(f);
            try {
                // decodeStream returns null for data it cannot decode, and setupImage treats that
                // as a cache miss. Errors on close are ignored.
                b = BitmapFactory.decodeStream(fis);
            } finally {
                try { fis.close(); } catch (IOException ignored) { }
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file is the normal cache miss and returns null.
            e.printStackTrace();
            return null;
        }
        return b;
    }
}
