/*
 * Ends a slide transition: hides the container after a slide-out, then sends any set callback to
 * the script with the transition name.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener to catch end of slide animation.
 */
final class SlideEndListener implements Animation.AnimationListener {

	private ViewTransition owner;

	SlideEndListener(ViewTransition owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// Lowercasing only serves the match below; the callback gets the name as the caller gave
		// it, so callback done with SlideToTop sends done(\"SlideToTop\").
		String transition = owner.transition.toLowerCase();

		if (transition.equals("slidetoleft")
				|| transition.equals("slidetoright")
				|| transition.equals("slidetotop")
				|| transition.equals("slidetobottom"))
			owner.container.setVisibility(View.INVISIBLE);

		if (owner.callback != null) {
			owner.script.OnEvent(owner.callback + "(\\\""
					+ owner.transition + "\\\")");
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
