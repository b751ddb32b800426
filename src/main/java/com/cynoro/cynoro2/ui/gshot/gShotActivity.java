/*
 * Takes a picture with the camera app and lets the user drag and resize two overlay layouts on top
 * of it. It then draws the whole frame into a bitmap, stores it in the media store under imgName
 * and offers it to a share chooser. Each overlay has two touch listeners that call back into this
 * activity. The show listener reveals the overlay's buttons and image on a tap and swaps in the
 * move listener kept in the view's tag. The move listener drags the overlay by changing its
 * margins until OK swaps the show listener back. Layout params, sizes and positions are passed as
 * small arrays held by reference, so a change made by one holder is seen by the others.
 */
package com.cynoro.cynoro2.ui.gshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The picture screen: a picture from the camera app with two image layouts on it. Touching a
 * layout shows its buttons (FirstImageShowListener, SecondImageShowListener), then the finger
 * moves it (FirstImageMoveListener, SecondImageMoveListener); its + and - buttons resize it and
 * its OK button puts it in place. "imgName" names the finished picture, which is shared.
 */
public class gShotActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult pick out the camera's answer.
     */
    private static final int CAMERA_REQUEST = 10103;

    /**
     * Title for the stored picture; it stays empty when the "imgName" extra is missing.
     */
    String imgName = "";
    FrameLayout pictureFrame;
    ImageView pictureView;
    /**
     * The finger's distance from the dragged layout's left and top margins. It is set on
     * ACTION_DOWN and used on each ACTION_MOVE; both layouts share it, and each new press resets
     * it.
     */
    int offsetX;
    int offsetY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gshot);

        if (getIntent().getStringExtra("imgName") != null) {
            imgName = getIntent().getStringExtra("imgName");
        }
        pictureFrame = findViewById(R.id.pictureFrame);
        pictureView = findViewById(R.id.pictureView);

        View first = findViewById(R.id.firstImageLayout);
        View second = findViewById(R.id.secondImageLayout);
        // The button order is OK, bigger, smaller. setImageLayout and the listener constructors
        // rely on these indices.
        Button[] firstButtons = {findViewById(R.id.firstOkButton), findViewById(R.id.firstBiggerButton), findViewById(R.id.firstSmallerButton)};
        Button[] secondButtons = {findViewById(R.id.secondOkButton), findViewById(R.id.secondBiggerButton), findViewById(R.id.secondSmallerButton)};
        // Wrapped in an array so the move listener holds the same LayoutParams object the activity
        // changes.
        FrameLayout.LayoutParams[] firstLps = {(FrameLayout.LayoutParams) first.getLayoutParams()};
        FrameLayout.LayoutParams[] secondLps = {(FrameLayout.LayoutParams) second.getLayoutParams()};
        // Sizes start from the layout params. Once the layout has been dragged, moveImageLayout
        // replaces them with the view's measured pixel size, which resize then scales.
        int[] firstSizes = {firstLps[0].width, firstLps[0].height};
        int[] secondSizes = {secondLps[0].width, secondLps[0].height};
        int[] firstPositions = {firstLps[0].leftMargin, firstLps[0].topMargin};
        int[] secondPositions = {secondLps[0].leftMargin, secondLps[0].topMargin};

        // The show listener gets bigger, smaller, the image view, then OK, as its first, second,
        // image and third button. The move listener gets only OK, which it reveals once a drag
        // starts.
        setImageLayout(first, firstLps[0], firstButtons, firstSizes,
                new FirstImageShowListener(this, first, firstButtons[1], firstButtons[2],
                        findViewById(R.id.firstImageView), firstButtons[0], firstSizes, firstPositions),
                new FirstImageMoveListener(this, first, firstLps, firstButtons[0], firstSizes, firstPositions));
        setImageLayout(second, secondLps[0], secondButtons, secondSizes,
                new SecondImageShowListener(this, second, secondButtons[1], secondButtons[2],
                        findViewById(R.id.secondImageView), secondButtons[0], secondSizes, secondPositions),
                new SecondImageMoveListener(this, second, secondLps, secondButtons[0], secondSizes, secondPositions));

        findViewById(R.id.shareButton).setOnClickListener(v -> sharePicture());

        // The camera launches only on a fresh start, so recreating the activity (for example on
        // rotation) does not open it again.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        }
    }

    /**
     * A layout starts with its show listener; once shown, the move listener (kept in its tag)
     * takes its touches until OK hides its buttons and gives it back the show listener.
     */
    private void setImageLayout(View layout, FrameLayout.LayoutParams lp, Button[] buttons, int[] sizes,
                                View.OnTouchListener show, View.OnTouchListener move) {
        layout.setOnTouchListener(show);
        layout.setTag(move);
        // OK hides all three buttons but leaves the image view shown. It restores the show
        // listener, so the next tap starts a new edit.
        buttons[0].setOnClickListener(v -> {
            for (Button button : buttons) {
                button.setVisibility(View.GONE);
            }
            layout.setOnTouchListener(show);
        });
        // Bigger scales by 5/4 and smaller by 4/5 with integer division, so the two steps don't
        // quite undo each other: 201 becomes 251, then 200.
        buttons[1].setOnClickListener(v -> resize(layout, lp, sizes, 5, 4));
        buttons[2].setOnClickListener(v -> resize(layout, lp, sizes, 4, 5));
    }

    private void resize(View layout, FrameLayout.LayoutParams lp, int[] sizes, int times, int by) {
        // Multiplying before dividing keeps the fraction; with integers, 4 / 5 taken first would
        // be 0 and collapse the layout.
        sizes[0] = sizes[0] * times / by;
        sizes[1] = sizes[1] * times / by;
        lp.width = sizes[0];
        lp.height = sizes[1];
        // Setting the params again makes the layout get measured and drawn at the new size.
        layout.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests go only to the superclass.
        if (requestCode != CAMERA_REQUEST) {
            return;
        }
        // Without an output location, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
        // extra. A cancelled or empty result closes the screen, since there is nothing to edit.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            pictureView.setImageBitmap((Bitmap) data.getExtras().get("data"));
        } else {
            finish();
        }
    }

    /** Draws the picture with its image layouts, saves it as imgName and shares it. */
    private void sharePicture() {
        // The bitmap matches the frame's current size. Drawing the frame into it captures the
        // picture together with the overlays and any of their buttons still visible.
        Bitmap picture = Bitmap.createBitmap(pictureFrame.getWidth(), pictureFrame.getHeight(), Bitmap.Config.ARGB_8888);
        pictureFrame.draw(new Canvas(picture));
        // insertImage returns the new item's content URI as text, or null when the picture can't
        // be stored; in that case nothing is shared.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), picture, imgName, null);
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        startActivity(Intent.createChooser(intent, "שתף באמצעות"));
    }

    /**
     * Both layouts' handlers call the same two helpers, and moving uses only the layout params in
     * slot 0.
     */
    boolean handleSecondImageMoveTouch(View view, FrameLayout.LayoutParams[] layoutParams, Button button,
                                       int[] sizes, int[] positions, View touched, MotionEvent event) {
        return moveImageLayout(view, layoutParams[0], button, sizes, positions, event);
    }

    boolean handleSecondImageShowTouch(View view, Button firstButton, Button secondButton, ImageView imageView,
                                       Button thirdButton, int[] sizes, int[] positions, View touched, MotionEvent event) {
        return showImageLayout(view, firstButton, secondButton, imageView, thirdButton, event);
    }

    boolean handleFirstImageMoveTouch(View view, FrameLayout.LayoutParams[] layoutParams, Button button,
                                      int[] sizes, int[] positions, View touched, MotionEvent event) {
        return moveImageLayout(view, layoutParams[0], button, sizes, positions, event);
    }

    boolean handleFirstImageShowTouch(View view, Button firstButton, Button secondButton, ImageView imageView,
                                      Button thirdButton, int[] sizes, int[] positions, View touched, MotionEvent event) {
        return showImageLayout(view, firstButton, secondButton, imageView, thirdButton, event);
    }

    /** The layout follows the finger through its margins; positions and sizes follow it, and its button shows. */
    private boolean moveImageLayout(View view, FrameLayout.LayoutParams lp, Button button, int[] sizes, int[] positions,
                                    MotionEvent event) {
        // Recording where in the layout the finger landed lets the layout keep that grip instead
        // of jumping its corner under the finger. Example: a press at raw x 300 with leftMargin
        // 100 gives offsetX 200, and a move to raw x 350 then sets leftMargin 150.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            offsetX = (int) event.getRawX() - lp.leftMargin;
            offsetY = (int) event.getRawY() - lp.topMargin;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            lp.leftMargin = (int) event.getRawX() - offsetX;
            lp.topMargin = (int) event.getRawY() - offsetY;
            view.setLayoutParams(lp);
            // Copies the new margins and the measured size into the shared arrays the listeners
            // hold.
            positions[0] = lp.leftMargin;
            positions[1] = lp.topMargin;
            sizes[0] = view.getWidth();
            sizes[1] = view.getHeight();
            // Shows OK only, so the user can drop the layout once it has moved.
            button.setVisibility(View.VISIBLE);
        }
        // Returning true claims the gesture. If ACTION_DOWN were not consumed, the view would not
        // receive the MOVE events that follow.
        return true;
    }

    /** A tap shows the layout's three buttons and its image, and hands its touches to its move listener. */
    private boolean showImageLayout(View view, Button firstButton, Button secondButton, ImageView imageView,
                                    Button thirdButton, MotionEvent event) {
        // A press counts only when the finger lifts. DOWN is still consumed below so that the UP
        // arrives.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            firstButton.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            thirdButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // From here on, the move listener that setImageLayout stored in the tag takes the
            // view's touches.
            view.setOnTouchListener((View.OnTouchListener) view.getTag());
        }
        return true;
    }
}
