package com.cynoro.cynoro2.ui.gshot;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public final class GShotActivityImageTouchListener18 implements View.OnTouchListener
{
	private final gShotActivity activity;
	private final View view;
	private final Button firstButton;
	private final Button secondButton;
	private final Button thirdButton;
	private final ImageView imageView;
	private final int[] sizes;
	private final int[] positions;

	public GShotActivityImageTouchListener18(
			gShotActivity instance,
			View image18,
			Button firstImageButton,
			Button secondImageButton,
			ImageView thirdImageView,
			Button thirdImageButton,
			int[] newSizes,
			int[] pos)
	{
		// The arrays are stored by reference, so later changes to sizes or positions reach every
		// touch.
		activity = instance;
		view = image18;
		firstButton = firstImageButton;
		secondButton = secondImageButton;
		thirdButton = thirdImageButton;
		imageView = thirdImageView;
		sizes = newSizes;
		positions = pos;
	}

	/**
	 * The constructor takes the image view before the third button, and onTouch passes them to
	 * handleAddImageLayoutTouch18 in that same order.
	 */
	@Override
	public final boolean onTouch(View _view, MotionEvent event)
	{
		return activity.handleAddImageLayoutTouch18(view, firstButton, secondButton, imageView, thirdButton, sizes,
				positions, _view, event);
	}
}
