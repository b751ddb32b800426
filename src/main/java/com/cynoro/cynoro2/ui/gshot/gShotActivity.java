package com.cynoro.cynoro2.ui.gshot;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;

/**
 * The picture screen; "imgName" names the picture it shares. Its image layouts take their touches
 * through the GShotActivityImageTouchListener classes.
 */
public class gShotActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gshot);
    }

    boolean handleAddImageLayoutTouch16(View view, FrameLayout.LayoutParams[] layoutParams, Button button,
                                        int[] sizes, int[] positions, View touched, MotionEvent event) {
        return false;
    }

    boolean handleAddImageLayoutTouch18(View view, Button firstButton, Button secondButton, ImageView imageView,
                                        Button thirdButton, int[] sizes, int[] positions, View touched, MotionEvent event) {
        return false;
    }

    boolean handleAddImageLayoutTouch21(View view, FrameLayout.LayoutParams[] layoutParams, Button button,
                                        int[] sizes, int[] positions, View touched, MotionEvent event) {
        return false;
    }

    boolean handleAddImageLayoutTouch23(View view, Button firstButton, Button secondButton, ImageView imageView,
                                        Button thirdButton, int[] sizes, int[] positions, View touched, MotionEvent event) {
        return false;
    }
}
