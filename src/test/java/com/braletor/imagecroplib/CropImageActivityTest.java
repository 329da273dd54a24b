/*
 * Checks that a Unity jumpPhotoAlbum request runs from the album pick, through the crop screen, to
 * the message Unity receives. setUp writes one 800x600 PNG to the cache folder and keeps its Uri.
 * pick() answers MainActivity's album request with that Uri, starts the crop screen from the
 * intent MainActivity starts next, and renders the crop area into screen. click() presses a crop
 * button and hands the crop activity's result back to MainActivity, because Robolectric does not
 * route it there by itself. The tests then read what Unity received through TestSupport.received.
 */
package com.braletor.imagecroplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.braletor.R;
import com.braletor.TestSupport;
import com.braletor.activity.MainActivity;
import com.braletor.imagecroplib.view.CropBorderView;
import com.braletor.unityCall.UnityCallImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Unity's jumpPhotoAlbum forms, answered by the album with an 800x600 picture the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    private MainActivity main;
    private UnityCallImpl unity;
    private Uri picture;
    /** The crop area as pick() drew it. */
    private Bitmap screen;

    @Before
    public void setUp() throws Exception {
        main = TestSupport.start();
        unity = UnityCallImpl.getInstance(main);
        // Registered before any jumpPhotoAlbum call, so the album results are reported to Unity.
        unity.setPhotoAlbumListener();
        // Blue, with red exactly where the 400x300 frame falls on a 600 px wide screen.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // The clip spans 534x400 picture pixels; scaled by 600/800 = 0.75, that is about 400x300
        // screen pixels.
        canvas.clipRect(133, 100, 667, 500);
        canvas.drawColor(Color.RED);
        File file = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the red and blue areas keep their exact colours when the crop
            // screen loads them.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picture = Uri.fromFile(file);
    }

    /** Answers the album with the picture; returns the crop screen MainActivity opened, drawn once. */
    private CropImageActivity pick() {
        ShadowActivity shadow = shadowOf(main);
        // The album request must be the next activity MainActivity started for a result.
        // getNextStartedActivityForResult also removes it, so the crop intent is the one after it.
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Answering RESULT_OK with the file Uri as data makes MainActivity start the crop screen,
        // whose intent is taken next.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Idling lets layout finish; otherwise the area can be 0 wide, and Bitmap.createBitmap
        // throws on a 0 size.
        TestSupport.idle();
        View area = activity.findViewById(R.id.crop_area);
        screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the area with its children, so screen also holds the frame's dimming checked by
        // the tests.
        area.draw(new Canvas(screen));
        return activity;
    }

    /** Clicks a crop screen button and hands its result back to MainActivity. */
    private void click(CropImageActivity crop, int button) {
        crop.findViewById(button).performClick();
        // The result is delivered under the crop activity's own intent, with the code and data it
        // set when the button was pressed.
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
    }

    private static Bitmap decoded(String path, String mime) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // outMimeType is filled during the decode, so the format check needs this same options
            // object.
            assertEquals(mime, options.outMimeType);
            return bitmap;
        }
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp")
    public void rectFrameSendsScaledJpegOfFramedArea() throws IOException {
        // The output is expected at 200x150, half the 400x300 frame in each direction.
        unity.jumpPhotoAlbum(400, 300, 200, 150, 80, 0);
        click(pick(), R.id.crop_confirm);
        List<String> paths = TestSupport.received("OnPhotoAlbumSuccess");
        assertEquals(1, paths.size());
        Bitmap out = decoded(paths.get(0), "image/jpeg");
        assertEquals(200, out.getWidth());
        assertEquals(150, out.getHeight());
        // Only the red area lies under the frame: every corner of the cut is red.
        for (int[] p : new int[][] {{2, 2}, {197, 2}, {2, 147}, {197, 147}, {100, 75}}) {
            int c = out.getPixel(p[0], p[1]);
            assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.blue(c) < 60);
        }
    }

    @Test
    public void circleFrameDrawsMaskAndSendsPngOrFailsOnCancel() throws IOException {
        unity.jumpPhotoAlbum(true, 150, 128, 128, 90, 1);
        CropImageActivity crop = pick();
        int cx = screen.getWidth() / 2;
        int cy = screen.getHeight() / 2;
        // The centre is clear; inside the frame's square but outside the circle, the blue is dimmed.
        assertEquals(Color.RED, screen.getPixel(cx, cy));
        // The point (120, 100) from the centre is √(120² + 100²) ≈ 156 px away, beyond a radius of
        // 150 yet within 150 on each axis. The expected 102 is 255 × 0.4, with a tolerance of 3.
        assertEquals(102, Color.blue(screen.getPixel(cx + 120, cy + 100)), 3);
        click(crop, R.id.crop_confirm);
        // A circle frame is expected back as a 128x128 PNG.
        Bitmap out = decoded(TestSupport.received("OnPhotoAlbumSuccess").get(0), "image/png");
        assertEquals(128, out.getWidth());
        assertEquals(128, out.getHeight());

        // A second request is needed, since the first one's crop settings are used up; cancelling
        // the crop reports exactly one failure.
        unity.jumpPhotoAlbum(true, 150, 128, 128, 90, 1);
        click(pick(), R.id.crop_cancel);
        assertEquals(1, TestSupport.received("OnPhotoAlbumFail").size());
    }

    @Test
    public void plainPickSendsPictureAsItIsAndAlbumCancelFails() {
        ShadowActivity shadow = shadowOf(main);
        unity.jumpPhotoAlbum(400, 300);
        // The album is cancelled with no data intent, which must end in one failure message.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, TestSupport.received("OnPhotoAlbumFail").size());
        // The crop settings served that pick only.
        unity.jumpPhotoAlbum();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture));
        // null means nothing else was started: a pick without crop settings skips the crop screen,
        // and Unity gets the file path unchanged.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of(picture.getPath()), TestSupport.received("OnPhotoAlbumSuccess"));
    }

    @Test
    public void frameAndRadiusLargerThanViewAreClampedInsideIt() {
        unity.jumpPhotoAlbum(true, 400);
        ViewGroup area = pick().findViewById(R.id.crop_area);
        // The border view is taken as the area's second child; this cast fails if that child order
        // changes.
        RectF cut = ((CropBorderView) area.getChildAt(1)).getCutRectF();
        // A frame larger than the view is held 5 px inside each edge.
        assertEquals(new RectF(5, 5, area.getWidth() - 5, area.getHeight() - 5), cut);
        // The radius is clamped to half the width less 10: 150, so 155 px right of the centre is dimmed.
        assertEquals(102, Color.blue(screen.getPixel(screen.getWidth() / 2 + 155, screen.getHeight() / 2)), 3);
    }
}
