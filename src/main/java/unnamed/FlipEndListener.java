/*
 * When the first half of a flip ends, queues a FlipStartRunnable on the container with the same
 * owner, views and direction to play the second half.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * AnimationListener class to run the second part of the flip transition.
 */
final class FlipEndListener implements Animation.AnimationListener {

	private final ViewGroup group;
	private final int direction;
	private View front;
	private View back;
	private ViewTransition owner;

	FlipEndListener(ViewTransition owner, final ViewGroup group, View front,
			View back, int direction) {
		this.owner = owner;
		this.group = group;
		this.front = front;
		this.back = back;
		this.direction = direction;
	}

	public final void onAnimationEnd(Animation animation) {

		// Posting runs the view swap and second rotation from the group's queue, after this end
		// callback has returned.
		group.post(new FlipStartRunnable(owner, group, front, back, direction));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
