/*
 * Wraps an ImageView whose background is a frame animation, showing and running it while loading
 * and hiding it once loading stops.
 */
package com.hc.findlayer.view;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

public class LoadingAnimation {

	private ImageView imageView;
	private AnimationDrawable animationDrawable;

	public LoadingAnimation(ImageView imageView, int id) {
		imageView.setBackgroundResource(id);
		imageView.setVisibility(View.GONE);
		this.imageView = imageView;
		// The cast needs id to name an animation-list drawable; any other drawable type throws
		// ClassCastException here.
		animationDrawable = (AnimationDrawable) imageView.getBackground();
	}

	/** Start loading. */
	public void StartLoading() {
		imageView.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	public void StopLoading() {
		animationDrawable.stop();
		imageView.setVisibility(View.GONE);
	}

}
