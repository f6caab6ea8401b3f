/*
 * Lets the user position an image under a 1-, 2- or 3-row grid overlay, split it into one bitmap
 * per grid cell, then share or save the pieces. The image is decoded only after the overlay has
 * been laid out, at about 1.5 times the screen size. The radio group sets the row count and the
 * rotate button turns the bitmap. The NEXT button has two modes, switched by finalScreen: first it
 * crops every grid rectangle into bitmaps and shows them in a GridView, then it saves them to the
 * gallery once storage permission is held. Touching a piece writes it to the cache and sends it
 * through a share intent.
 */
package com.milaren.ninegridphotomaker;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.milaren.ninegridphotomaker.TouchImageView.TouchImageView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowImage extends BaseActivity implements ViewWasTouchedListener {

    /**
     * Static, so other classes share it and it outlives this activity. This class sets it true
     * when a split starts and false on navigating back, on leaving the pieces screen and on a
     * failed split.
     */
    public static boolean isTouchGrid = false;
    public static final boolean LIVE = true;
    ImageView backButton;
    Toolbar toolbar;
    TextView nexttext, mainTV;
    RadioGroup radioGroup;
    GridView gridView;
    TouchImageView touchImageView;
    GridLineView gridLineView;
    ImageView rotateIV;


    /**
     * Holds the cropped pieces in the order of gridLineView.getRects(). A location passed to
     * onViewTouched indexes into this list, which is cleared and refilled on each split.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * False while the image is being positioned and true once the pieces are shown. It decides
     * what NEXT and Back do.
     */
    private boolean finalScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setTitle("Move, Zoom, or Rotate");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTouchGrid = false;
                Intent i = new Intent(ShowImage.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        gridLineView = findViewById(R.id.gridLines);
        touchImageView = findViewById(R.id.touchIV);
        gridView = findViewById(R.id.grid);
        nexttext = findViewById(R.id.next_txt);
        mainTV = findViewById(R.id.mainTV);
        rotateIV = findViewById(R.id.rotateIV);
        radioGroup = findViewById(R.id.radioGroup);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setNavigationIcon(R.drawable.back_icon);
            nexttext.setText("NEXT");
        } else {
            toolbar.setNavigationIcon(R.drawable.back_icon);
            nexttext.setText("NEXT");
        }
        // gridLineView reports touches to onViewTouched through this listener.
        gridLineView.setWasTouchedListener(this);
        gridLineView.setStrokeWidth(4);
        // The image is loaded only after the first layout pass, when the overlay's grid height is
        // known; see GlobalLayoutListener.
        ViewTreeObserver vto = gridLineView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new GlobalLayoutListener());
        rotateIV.setOnClickListener(new RotateOnClickListener());
        nexttext.setOnClickListener(new nexttextOnClicklistener());
        // The listener is registered before radio_3 is checked, so checking it runs gridSelector
        // and sets up a 3-row grid at start.
        radioGroup.setOnCheckedChangeListener(new RadioGroupOnCheckedChangeListener());
        AppCompatRadioButton radioButton = findViewById(R.id.radio_3);
        radioButton.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // On the pieces screen Back asks first, and Yes returns to the editing UI through
        // dialogOnClickListener instead of closing the activity. Otherwise the default Back runs.
        if (finalScreen) {

            new AlertDialog.Builder(ShowImage.this)
                    .setMessage("Are you sure you want to leave?")
                    .setCancelable(false)
                    .setPositiveButton("Yes, Leave", new dialogOnClickListener())
                    .setNegativeButton("Cancel", null)
                    .show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void saveGridToGallery() {


        String url = null;

        // An ad appears one second after saving starts. It is the Unity "video" placement when
        // SplashScreen stored an id other than "0" and the placement is ready, and a StartApp ad
        // otherwise.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        if (!"0".equals(SplashScreen.getUnityId()) && UnityAds.isReady("video")) {
                            UnityAds.show(ShowImage.this, "video");
                        } else {
                            StartAppAd.showAd(ShowImage.this);
                        }

                    }
                },
                1000);
        // Each piece is inserted into the media store under the same title. url takes each
        // insert's result in turn, so the dialog below is chosen from the last one.
        for (int i = 0; i < bitmaps.size(); i++) {
            url=MediaStore.Images.Media.insertImage(getContentResolver(),bitmaps.get(i),"grid-1","");
        }
        String title;
        String message;
        if (url != null) {
            title = "Saved";
            message = "Photos have been saved to your gallery";

        } else {
            title = "Failed";
            message = "Can't save photos to gallery. Please check your SD card and try again.";
        }

        if (!isFinishing()) {
            new AlertDialog.Builder(ShowImage.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("OK", null).setCancelable(false).show();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Reached after the NEXT button on the pieces screen calls requestPermissions. A grant
            // carries on with the save that was waiting for it.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveGridToGallery();

                } else {

                    Toast.makeText(ShowImage.this, "Need Permission to save photos to gallery.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Maps a radio button id to 1, 2 or 3 rows; any other id changes nothing. The zoom is reset in
     * every case, so the image view returns to its unzoomed state under the new grid.
     */
    private void gridSelector(int selector) {
        switch (selector) {
            case R.id.radio_1:

                changeGrid(1);
                break;
            case R.id.radio_2:
                changeGrid(2);
                break;
            case R.id.radio_3:
                changeGrid(3);
                break;
            default:
                break;
        }
        touchImageView.resetZoom();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void changeGrid(int gridSize) {
        gridLineView.setNumberOfRows(gridSize);
        // invalidate redraws the lines and requestLayout re-measures the view for the new row
        // count. The grid height is then copied into the static GridLineView.gridHeight.
        gridLineView.invalidate();
        gridLineView.requestLayout();
        GridLineView.gridHeight = gridLineView.getGridHeight();
    }

    @Override
    public void onViewTouched(int location) {
        Log.e("Touch", "" + location);
        // Locations outside 0 to size-1 are ignored, for example any touch before a split, while
        // the list is empty.
        if (location < bitmaps.size() && location >= 0) {
            Bitmap bitmap = bitmaps.get(location);
            if (location == bitmaps.size() - 1) {
                saveCroppedImage(bitmap);
            } else {
                saveCroppedImage(bitmap);
            }

        }
    }

    /**
     * Maps a cell rectangle from view coordinates to bitmap pixels through touchImageView, then
     * cuts that region out. Each coordinate is truncated before subtracting. For example, start
     * (100.7, 50.2) and end (500.9, 450.6) give X=100, Y=50 and a width and height of 400.
     */
    private Bitmap getCroppedImage(Bitmap bitmap, Rect rect) {
        PointF start = touchImageView.transformCoordTouchToBitmap(rect.left, rect.top, false);
        PointF end = touchImageView.transformCoordTouchToBitmap(rect.right, rect.bottom, false);

        int X = (int) start.x;
        int Y = (int) start.y;

        int height = (int) end.y - (int) start.y;
        int width = (int) end.x - (int) start.x;

        if (X >= 0 && Y >= 0 && X + width <= bitmap.getWidth() && Y + height <= bitmap.getHeight()) { //crop only when the cell lies fully inside the image
            return Bitmap.createBitmap(bitmap, X, Y, width, height);
        } else {
            return null;
        }

    }

    /**
     * Gives a tapped piece's label a grey background and white text, so the user can see which
     * pieces have been tapped.
     */
    private class gridViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            TextView b=view.findViewById(R.id.grid_text);
            if (b!=null){
                b.setBackgroundResource(R.drawable.grey_back_white_border);
                b.setTextColor(getResources().getColor(R.color.white));
            }
        }

    }


    /**
     * Writes each piece to the same cache path, images/image.png, as a PNG at quality 100,
     * replacing the previous one. The file must exist before sendImage builds a content URI for
     * it. An IOException only prints its stack trace, and nothing is shared.
     */
    private void saveCroppedImage(Bitmap bitmap) {


        // create a file to write bitmap data
        try {
            File file = new File(getCacheDir(), "images");
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file + "/image.png");

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            sendImage("/image.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles Yes on the leave dialog. It restores the toolbar colour, title, icon and NEXT label,
     * clears the pieces adapter, and shows the image view, radio group and rotate button again, so
     * the user can adjust and split once more.
     */
    class dialogOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            isTouchGrid = false;

            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color2));
            nexttext.setBackgroundColor(getResources().getColor(R.color.toolbar_color2));
            toolbar.setTitle("Move, Zoom, or Rotate");
            gridView.setAdapter(null);
            gridView.setVisibility(View.VISIBLE);
            touchImageView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setNavigationIcon(R.drawable.back_icon);
                nexttext.setText("NEXT");
            } else {
                toolbar.setNavigationIcon(R.drawable.back_icon);
                nexttext.setText("NEXT");
            }
            radioGroup.setVisibility(View.VISIBLE);
            rotateIV.setVisibility(View.VISIBLE);

            finalScreen = false;
        }
    }


    /**
     * Exposes the file through FileProvider with the package name as authority, which must match a
     * provider declared for that authority. The intent grants read access to the URI. If the
     * package hard-coded below is installed, the intent goes straight to it; otherwise the system
     * chooser lets the user pick a target.
     */
    private void sendImage(String fileName) {
        File imagefile = new File(new File(getCacheDir(), "images"), fileName);
        Uri imageuri = FileProvider.getUriForFile(ShowImage.this, "com.milaren.ninegridphotomaker", imagefile);
        boolean installed = false;
        try {

            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // decides installed.
            getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            installed =true;

        } catch (PackageManager.NameNotFoundException e) {
            installed =false;
        }
        if (imageuri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(imageuri, getContentResolver().getType(imageuri));
            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
            if (installed) {
                intent.setPackage("com.instagram.android");
                   startActivity(intent);
            } else {
                startActivity(Intent.createChooser(intent, "Share Image"));
           }
        }

    }

    class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            ShowImage.this.gridSelector(checkedId);
        }
    }


    /**
     * Rotates the displayed bitmap 90 degrees counterclockwise into a new, filtered bitmap, then
     * resets zoom so it starts unzoomed. The view must hold a BitmapDrawable for the cast.
     */
    class RotateOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (touchImageView != null && touchImageView.getDrawable() != null) {
                Bitmap bmp = ((BitmapDrawable) touchImageView.getDrawable()).getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);

                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                touchImageView.resetZoom();
                touchImageView.setImageBitmap(bmp);
            }
        }
    }

    class nexttextOnClicklistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            toolbar.setTitle("");
            toolbar.setBackgroundColor(getResources().getColor(R.color.toolbar_color3));
            nexttext.setBackgroundColor(getResources().getColor(R.color.toolbar_color3));

            // Split mode crops each rectangle from getRects(). If a cell reaches outside the
            // bitmap, an error dialog appears, isTouchGrid is reset and the split stops with
            // finalScreen still false.
            if (!finalScreen) {
                isTouchGrid = true;
                gridLineView.invalidate();
                if (touchImageView != null && touchImageView.getDrawable() != null) {
                    Bitmap bitmap = ((BitmapDrawable) touchImageView.getDrawable()).getBitmap();
                    if (bitmap != null) {
                        ArrayList<Rect> rects = gridLineView.getRects();
                        // Pieces from an earlier split are dropped, so the list matches the
                        // current rectangles one to one.
                        bitmaps.clear();
                        for (int i = 0; i < rects.size(); i++) {

                            Bitmap b = ShowImage.this.getCroppedImage(bitmap, rects.get(i));
                            if (b != null) {
                                bitmaps.add(b);

                            } else {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(ShowImage.this)
                                            .setTitle("Split Failed")
                                            .setMessage("Image must cover whole area without any white space. Please fix and try again.")
                                            .setPositiveButton("OK", null).setCancelable(false).show();
                                    isTouchGrid = false;
                                    return;
                                }
                            }
                        }
                        touchImageView.setVisibility(View.GONE);
                        gridView.setAdapter(null);
                        // The adapter receives the pieces and the overlay's cell width.
                        gridView.setAdapter(new ImageAdapter(ShowImage.this, ShowImage.this, bitmaps, gridLineView.getCellWidth()));
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setOnItemClickListener(new gridViewOnItemClickListener());


                        touchImageView.setVisibility(View.GONE);
                        mainTV.setText("Tap in sequence to post on Instagram");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setNavigationIcon(R.drawable.home_icon);
                            nexttext.setText("Download");
                        } else {
                            toolbar.setNavigationIcon(R.drawable.home_icon);
                            nexttext.setText("Download");
                        }
                        radioGroup.setVisibility(View.GONE);
                        rotateIV.setVisibility(View.GONE);

                        // From here NEXT, now labelled Download, saves instead of splitting, and
                        // Back asks before leaving.
                        finalScreen = true;
                    }
                }
            } else {
                // Save mode saves the pieces at once when WRITE_EXTERNAL_STORAGE is already
                // granted. Otherwise the answer to the request arrives in
                // onRequestPermissionsResult.
                int permission = ContextCompat.checkSelfPermission(ShowImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            ShowImage.this,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                } else {
                    saveGridToGallery();
                }
            }


        }
    }

    /**
     * Runs once, after the first layout. It records the grid height, reads the image URI from the
     * "uri" extra and decodes it with a bound of 1.5 times the screen in each dimension, for
     * example 1620x2880 on a 1080x1920 screen.
     */
    class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // Without removal, this would run on every later layout pass and reload the image,
            // undoing rotation and zoom.
            gridLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            GridLineView.gridHeight = gridLineView.getGridHeight();

            Intent intent = getIntent();
            Uri selectedImage = Uri.parse(intent.getExtras().getString("uri"));
            Log.e("selectedImage", selectedImage.toString());
            int width, height;
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
            // getSize can report zero, and then the display metrics supply the size instead.
            if (width == 0 || height == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }

            try {
                Bitmap bitmap = decodeSampledBitmapFromInputStream(ShowImage.this, selectedImage, 3 * width / 2, 3 * height / 2);
                // A null decode leaves the view empty. Only an IOException, such as a URI that
                // cannot be opened, shows the toast.
                if (bitmap != null) {
                    touchImageView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(ShowImage.this, "Could not open the image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //******************************
//
//Making Bitmaps to save Memory
//
//******************************
    private Bitmap decodeSampledBitmapFromInputStream(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {

        // Decodes in two passes: the first reads only the dimensions, and the second decodes with
        // the computed sample size. The stream is opened again because the first pass has consumed
        // it.
        InputStream in = context.getContentResolver().openInputStream(uri);

       /* First decode with inJustDecodeBounds = true to check dimensions */

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        if (in != null) {
            in.close();
        }

        in = context.getContentResolver().openInputStream(uri);

        final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

        if (in != null) {
            in.close();
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps half the image at least the requested size in
     * both dimensions, or 1 when the image already fits. With reqWidth 1620 and reqHeight 2880, an
     * image of 6480x11520 has halves of 3240x5760. The loop passes at 1 and 2 and stops at 4, and
     * the result, 4, decodes to 1620x2880.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // height / 2 is integer division before widening, so an odd height of 4001 gives
            // 2000.0.
            double halfHeight = height / 2;
            double halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
