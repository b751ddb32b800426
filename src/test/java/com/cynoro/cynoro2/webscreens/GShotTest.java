/*
 * Drives the picture screen opened from a gshot link under Robolectric. A camera capture is
 * started for a result and faked with a small bitmap, which must appear in the picture view. The
 * overlaid layout is then tapped to show its buttons, confirmed with OK, and dragged. The share
 * button must save the picture through the content resolver under the link's last path part and
 * hand that URI to a send intent.
 */
package com.cynoro.cynoro2.webscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.TestSupport;
import com.cynoro.cynoro2.ui.gshot.gShotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GShotTest {

    @Test
    public void pictureInLayoutDraggedAndPictureShared() {
        // The camera permission is granted before the activity is built, because the test expects
        // the capture request to be the first activity it starts for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        gShotActivity shot = Robolectric.buildActivity(gShotActivity.class,
                TestSupport.openLink("https://dclub.example/gshot/party1")).setup().get();
        ShadowActivity screen = shadowOf(shot);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The fake camera result carries a 64×48 bitmap in the data extra. assertSame then checks
        // that the picture view shows that very object, not a copy.
        screen.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertSame(photo, ((BitmapDrawable) ((ImageView) shot.findViewById(R.id.pictureView)).getDrawable()).getBitmap());

        View layout = shot.findViewById(R.id.secondImageLayout);
        View ok = shot.findViewById(R.id.secondOkButton);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        int left = lp.leftMargin, top = lp.topMargin;
        // A down and an up at the same point make a tap, which brings up the layout's edit
        // buttons, such as the bigger button.
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layout, MotionEvent.ACTION_UP, 50, 50);
        assertEquals(View.VISIBLE, shot.findViewById(R.id.secondBiggerButton).getVisibility());
        ok.performClick();
        assertEquals(View.GONE, ok.getVisibility());
        // After OK hides the buttons, one more tap, then a down at (50,50) and a move to (90,120),
        // should shift the layout by 40 right and 70 down and show OK again.
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layout, MotionEvent.ACTION_UP, 50, 50);
        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layout, MotionEvent.ACTION_MOVE, 90, 120);
        // Idling the main looper runs the pending layout pass, so getLeft and getTop report the
        // moved position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left + 40, layout.getLeft());
        assertEquals(top + 70, layout.getTop());
        assertEquals(View.VISIBLE, ok.getVisibility());

        shot.findViewById(R.id.shareButton).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, so the send intent is taken
        // from that extra.
        Intent send = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri saved = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The display name of the first insert is the link's last path part, party1, and the
        // shared stream must be a URI under the external images collection.
        assertEquals("party1", shadowOf(shot.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(saved.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    /**
     * Down time and event time are both now, so each call is a fresh single-point event with no
     * history and meta state 0.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
