/*
 * Touch listener that keeps the image layout, three buttons, the second image view and shared size
 * and position arrays. It routes every touch to gShotActivity.handleSecondImageShowTouch along
 * with the touched view and the event, and the handler's boolean becomes this listener's result.
 */
package com.cynoro.cynoro2.ui.gshot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public final class SecondImageShowListener implements View.OnTouchListener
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

	public SecondImageShowListener(
			gShotActivity instance,
			View imageLayout,
			Button firstImageButton,
			Button secondImageButton,
			ImageView secondImageView,
			Button thirdImageButton,
			int[] newSizes,
			int[] pos)
	{
		activity = instance;
		view = imageLayout;
		firstButton = firstImageButton;
		secondButton = secondImageButton;
		thirdButton = thirdImageButton;
		imageView = secondImageView;
		sizes = newSizes;
		positions = pos;
	}

	/**
	 * The constructor takes the image view before the third button, and onTouch passes them to
	 * handleSecondImageShowTouch in that same order.
	 */
	@Override
	public final boolean onTouch(View _view, MotionEvent event)
	{
		return activity.handleSecondImageShowTouch(view, firstButton, secondButton, imageView, thirdButton, sizes,
				positions, _view, event);
	}
}
