package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * AnimationListener class that brings the new view to the front when the flip transition ends.
 *
 */
final class BringToFrontListener implements Animation.AnimationListener {

	private final ViewGroup group;
	private View view;

	/**
	 * owner and front are accepted but not stored.
	 */
	BringToFrontListener(ViewTransition owner, final ViewGroup group,
			View front, View back) {
		this.group = group;
		this.view = back;
	}

	public final void onAnimationEnd(Animation animation) {
		// Raising the revealed view makes it the last child; the next flip starts from child 1,
		// which is now this view.
		group.bringChildToFront(view);
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
