/*
 * Touch listener that keeps the image layout, three buttons, the first image view and shared size
 * and position arrays. It routes every touch to gShotActivity.handleFirstImageShowTouch along with
 * the touched view and the event, and the handler's boolean becomes this listener's result.
 */
package com.cynoro.cynoro2.ui.gshot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public final class FirstImageShowListener implements View.OnTouchListener
{
	private final gShotActivity activity;
	private final View view;
	private final Button firstButton;
	private final Button secondButton;
	private final Button thirdButton;
	private final ImageView imageView;
	/**
	 * The size and position arrays are kept by reference, not copied, so this listener and the
	 * handler work on the caller's arrays.
	 */
	private final int[] sizes;
	private final int[] positions;

	public FirstImageShowListener(
			gShotActivity instance,
			View imageLayout,
			Button firstImageButton,
			Button secondImageButton,
			ImageView firstImageView,
			Button thirdImageButton,
			int[] newSizes,
			int[] pos)
	{
		activity = instance;
		view = imageLayout;
		firstButton = firstImageButton;
		secondButton = secondImageButton;
		thirdButton = thirdImageButton;
		imageView = firstImageView;
		sizes = newSizes;
		positions = pos;
	}

	/**
	 * The constructor takes firstImageView before the third button, and onTouch passes them to
	 * handleFirstImageShowTouch in that same order.
	 */
	@Override
	public final boolean onTouch(View _view, MotionEvent event)
	{
		return activity.handleFirstImageShowTouch(view, firstButton, secondButton, imageView, thirdButton, sizes,
				positions, _view, event);
	}
}
