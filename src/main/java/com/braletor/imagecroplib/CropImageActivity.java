/*
 * Runs a one-shot crop. onCreate decodes the picture at full size and lays the frame view over the
 * image view. confirm maps the frame from screen pixels back to picture pixels before cutting,
 * scaling and saving. The picture, image view and frame stay in fields because confirm needs all
 * three after layout, and it reads its output extras again from the starting intent.
 */
package com.braletor.imagecroplib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ImageUtils;
import com.braletor.R;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.imagecroplib.view.CropBorderView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crop screen: the picked picture (the intent's data) under a CropBorderView built from the
 * extras. Confirm cuts the frame's area out of the picture, scales it to the output size (none
 * given: the cut's own size), saves it in the app's files (JPEG, or PNG when isAlpha is 1) and
 * returns its path in EXTRA_PATH with RESULT_OK. Cancel, back or an unreadable picture return
 * RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    public static final int REQUEST_CROP = 9002;
    /**
     * Width, height, radius and circle shape the frame and go to CropBorderView unchanged.
     */
    public static final String EXTRA_WIDTH = "width";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_RADIUS = "radius";
    public static final String EXTRA_CIRCLE = "circle";
    /**
     * Output size in px; both must be above 0, or the cut keeps its own size.
     */
    public static final String EXTRA_IMG_WIDTH = "imgWidth";
    public static final String EXTRA_IMG_HEIGHT = "imgHeight";
    /**
     * Compression quality, 100 when absent; PNG output ignores it.
     */
    public static final String EXTRA_QUALITY = "quality";
    public static final String EXTRA_IS_ALPHA = "isAlpha";
    public static final String EXTRA_PATH = "path";

    /**
     * Kept at full resolution for the activity's life, since confirm cuts from it.
     */
    private Bitmap picture;
    private ImageView image;
    private CropBorderView border;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
            // decodeStream gives null for data it cannot decode, and a URI that cannot be opened
            // throws and is logged; either way picture stays null.
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtils.e("CropImageActivity--cannot read " + intent.getData() + ": " + e);
        }
        if (picture == null) {
            // Finishing without setResult leaves the default RESULT_CANCELED.
            finish();
            return;
        }
        setContentView(R.layout.activity_crop_image);
        image = findViewById(R.id.crop_image);
        image.setImageBitmap(picture);
        // The defaults are CropBorderView's own.
        border = new CropBorderView(this, intent.getIntExtra(EXTRA_WIDTH, 800),
                intent.getIntExtra(EXTRA_HEIGHT, 800), intent.getIntExtra(EXTRA_RADIUS, 500),
                intent.getBooleanExtra(EXTRA_CIRCLE, false));
        ((ViewGroup) findViewById(R.id.crop_area)).addView(border,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.crop_confirm).setOnClickListener(v -> confirm());
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
    }

    private void confirm() {
        Intent intent = getIntent();
        // The image view shows the picture fitCenter and has the frame view's size and place, so
        // the inverse of that fit takes the frame from the screen to the picture.
        Matrix toPicture = new Matrix();
        // Fitting maps the picture's rectangle centred into the view's: a 2000x1000 picture in a
        // 1000x1000 view scales by 0.5 and sits 250 px down.
        toPicture.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                new RectF(0, 0, image.getWidth(), image.getHeight()), Matrix.ScaleToFit.CENTER);
        toPicture.invert(toPicture);
        // mapRect changes its argument in place, so it works on a copy of the frame rectangle.
        RectF cut = new RectF(border.getCutRectF());
        // On that example, a frame from (250,250) to (750,750) maps to (500,0)-(1500,1000) in the
        // picture.
        toPicture.mapRect(cut);
        Rect area = new Rect();
        // round takes each edge to the nearest whole pixel.
        cut.round(area);
        // Where the frame reaches past the picture (its letterbox), only the picture is cut.
        area.intersect(0, 0, picture.getWidth(), picture.getHeight());
        // In the example, a frame from (0,200) to (1000,800) first maps to y -100..1100, which the
        // intersect clamps to 0..1000, so the cut takes the picture's full height.
        Bitmap out = ImageUtils.clip(picture, area.left, area.top, area.width(), area.height());
        int width = intent.getIntExtra(EXTRA_IMG_WIDTH, 0);
        int height = intent.getIntExtra(EXTRA_IMG_HEIGHT, 0);
        if (width > 0 && height > 0) {
            // Scaled to exactly width by height, so a ratio unlike the cut's stretches the result.
            out = ImageUtils.scale(out, width, height);
        }
        boolean png = intent.getIntExtra(EXTRA_IS_ALPHA, 0) == 1;
        // A fixed name, so each crop overwrites the last one saved in that format.
        File file = new File(getFilesDir(), png ? "crop.png" : "crop.jpg");
        if (ImageUtils.save(out, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                intent.getIntExtra(EXTRA_QUALITY, 100))) {
            // Only a successful save sets RESULT_OK; a failed one falls through to finish with
            // RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, file.getAbsolutePath()));
        } else {
            LogUtils.e("CropImageActivity--cannot save " + file);
        }
        finish();
    }
}
