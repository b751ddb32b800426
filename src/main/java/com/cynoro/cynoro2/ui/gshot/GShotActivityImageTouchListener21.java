package com.cynoro.cynoro2.ui.gshot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class GShotActivityImageTouchListener21 implements View.OnTouchListener
{
	private final gShotActivity activity;
	private final View view;
	private final Button button;
	private final FrameLayout.LayoutParams[] layoutParams;
	private final int[] sizes;
	private final int[] positions;

	public GShotActivityImageTouchListener21(
			gShotActivity instance,
			View image21,
			FrameLayout.LayoutParams[] lps,
			Button okButton,
			int[] newSizes,
			int[] pos)
	{
		// Arrays are kept by reference, not copied, so changes the activity makes to sizes or
		// positions are seen on the next touch.
		activity = instance;
		view = image21;
		button = okButton;
		layoutParams = lps;
		sizes = newSizes;
		positions = pos;
	}

	/**
	 * Forwards to handleAddImageLayoutTouch21, whose return value decides whether Android treats
	 * the event as consumed.
	 */
	@Override
	public final boolean onTouch(View _view, MotionEvent event)
	{
		return activity.handleAddImageLayoutTouch21(view, layoutParams, button, sizes,
				positions, _view, event);
	}
}
