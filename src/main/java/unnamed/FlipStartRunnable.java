/*
 * Plays the second half of a flip: hides the front view, shows the back view, rotates it from
 * edge-on to flat about the container's centre, then brings it forward.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Runnable to do the second part of the flip transition.
 */
final class FlipStartRunnable implements Runnable {

	private final ViewGroup group;
	private final View front;
	private final View back;
	private final int direction;
	private ViewTransition owner;

	public FlipStartRunnable(ViewTransition owner,
			final ViewGroup group, View front, View back, int direction) {
		this.owner = owner;
		this.group = group;
		this.front = front;
		this.back = back;
		this.direction = direction;
	}

	public final void run() {

		front.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);

		float centerX = group.getWidth() / 2.0f;
		float centerY = group.getHeight() / 2.0f;

		FlipAnimation animation;
		// Direction 0 or more starts at -90 degrees and a negative one at 90, matching the 0 to 90
		// and 0 to -90 first halves that ViewTransition starts.
		if (direction >= 0) {
			animation = new FlipAnimation(-90, 0, centerX, centerY, 610.0f,
					false);
		} else {
			animation = new FlipAnimation(90, 0, centerX, centerY, 610.0f,
					false);
		}
		animation.setDuration(200);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());

		animation.setAnimationListener(new BringToFrontListener(owner, group,
				front, back));

		back.startAnimation(animation);
	}
}
