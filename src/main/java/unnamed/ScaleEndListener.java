/*
 * Ends a scale transition: hides the container after a scale-out, then sends any set callback to
 * the script with the transition name.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener class to catch scale animation completion.
 */
final class ScaleEndListener implements Animation.AnimationListener {

	private ViewTransition owner;

	ScaleEndListener(ViewTransition owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

		// Lowercasing only serves the match below; the callback gets the name as the caller gave
		// it, so callback done with ScaleToLeft sends done(\"ScaleToLeft\").
		String transition = owner.transition.toLowerCase();

		if (transition.equals("scaletoleft")
				|| transition.equals("scaletoright")
				|| transition.equals("scaletotop")
				|| transition.equals("scaletobottom"))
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
