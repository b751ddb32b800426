/*
 * Touch listener that holds one image layout, its layout-params array, an OK button and shared
 * size and position arrays. It passes every touch on its view to
 * gShotActivity.handleFirstImageMoveTouch, together with the touched view and the event.
 */
package com.cynoro.cynoro2.ui.gshot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class FirstImageMoveListener implements View.OnTouchListener
{
	private final gShotActivity activity;
	private final View view;
	private final Button button;
	/**
	 * These arrays are stored by reference and never copied, so the handler changes the caller's
	 * own arrays.
	 */
	private final FrameLayout.LayoutParams[] layoutParams;
	private final int[] sizes;
	private final int[] positions;

	public FirstImageMoveListener(
			gShotActivity instance,
			View imageLayout,
			FrameLayout.LayoutParams[] lps,
			Button okButton,
			int[] newSizes,
			int[] pos)
	{
		activity = instance;
		view = imageLayout;
		button = okButton;
		layoutParams = lps;
		sizes = newSizes;
		positions = pos;
	}

	/**
	 * Forwards to handleFirstImageMoveTouch, whose return value decides whether Android treats
	 * the event as consumed.
	 */
	@Override
	public final boolean onTouch(View _view, MotionEvent event)
	{
		return activity.handleFirstImageMoveTouch(view, layoutParams, button, sizes,
				positions, _view, event);
	}
}
