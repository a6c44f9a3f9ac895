package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Performs animated transitions between views.
 * The transitions are implemented by the apply() function in this class.
 */
public final class ViewTransition {

	/**
	 * Starts true so the first flip rotates 0 to 90 degrees; each flip toggles it, alternating
	 * direction.
	 */
	private boolean flipped = true;

	public String transition;
	public String callback = null;
	ViewGroup container;
	IOIOScript script;

	/**
	 * Run the slide transition of Views on the screen.
	 * 
	 * @param view View to slide.
	 * @param fromXDelta Initial x-location.
	 * @param toXDelta Final x-location.
	 * @param fromYDelta Initial y-location.
	 * @param toYDelta Final y-location.
	 */
	private void animateSlide(View view, float fromXDelta, float toXDelta,
			final float fromYDelta, final float toYDelta) {

		// The drawing cache is built before the animation starts so the view is drawn from a
		// bitmap while it moves.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animation.setDuration(300);
		// No fill-after: the view returns to its laid-out position, and "to" variants are hidden
		// by SlideEndListener instead.
		animation.setFillAfter(false);
		animation.setAnimationListener(new SlideEndListener(this));
		view.startAnimation(animation);
	}

	/**
	 * Run the scale transition of Views on the screen.
	 * 
	 * @param view View to scale.
	 * @param fromXScale Initial x-scale factor.
	 * @param toXScale Final x-scale factor.
	 * @param fromYScale Initial y-scale factor.
	 * @param toYScale Final y-scale factor.
	 * @param pivotXValue X-axis coordinate of the pivot point.
	 * @param pivotYValue Y-axis coordinate of the pivot point.
	 */
	private void animateScale(View view, float fromXScale, float toXScale,
			float fromYScale, float toYScale,
			float pivotXValue, float pivotYValue) {

		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();

		ScaleAnimation animation = new ScaleAnimation(fromXScale, toXScale,
				fromYScale, toYScale, pivotXValue, pivotYValue);
		animation.setDuration(200);
		animation.setFillAfter(false);
		animation.setAnimationListener(new ScaleEndListener(this));
		view.startAnimation(animation);
	}

	/**
	 * Run the flip transition of Views on the screen.
	 * 
	 * @param container ViewContainer holding both views.
	 * @param view view to flip.
	 * @param direction Direction of the flip (-1, 0, 1).
	 * @param fromDegree Start of flip rotation in degrees.
	 * @param toDegree Stop of flip rotation in degrees.
	 * @param reverse Reverse flag (not used).
	 */
	private void animateFlip(final ViewGroup container, View view,
			final int direction, float fromDegree, float toDegree,
			boolean reverse) {

		// The centre is measured on the view, so a view with zero size rotates about its corner.
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;

		FlipAnimation animation = new FlipAnimation(fromDegree, toDegree,
				centerX, centerY, 610.0f, true);
		animation.setDuration(200);
		// Fill-after keeps the view edge-on at 90 degrees until FlipStartRunnable swaps the views.
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());

		// Front and back are read from the container again here; they must match the views chosen
		// in apply().
		animation.setAnimationListener(new FlipEndListener(this, container,
				container.getChildAt(1), container.getChildAt(0), direction));
		view.startAnimation(animation);
	}

	/**
	 * Call method to perform transition. 
	 * This method pulls together all of the different transition animations into one place.
	 * 
	 * @param context IOIOScript activity object
	 * @param container ViewContainer holding the view we are transitioning from.
	 * @param transition Transition type string.
	 * @param callback Callback function called when the transition ends.
	 */
	public final void apply(Context context, ViewGroup container,
			String transition, String callback) {

		// The context must be an IOIOScript or this cast throws ClassCastException; the script is
		// used later to fire the callback.
		script = (IOIOScript)context;
		this.container = container;

		// The original casing is kept for the callback argument; only the local copy is lowercased
		// for matching.
		this.transition = transition;
		transition = transition.toLowerCase();
		this.callback = callback;

		// Matching uses indexOf, so the first contained keyword wins; for example "myflipslide" is
		// treated as a flip.
		if (transition.indexOf("flip") >= 0) {

			// Flip assumes the container has at least two children: child 1 is shown first and
			// child 0 is revealed.
			View fromView = container.getChildAt(1);
			View toView = container.getChildAt(0);

			fromView.setDrawingCacheEnabled(true);
			fromView.buildDrawingCache();
			toView.setDrawingCacheEnabled(true);
			toView.buildDrawingCache();

			// When flipped is true the direction is 0 and FlipStartRunnable finishes from -90;
			// otherwise -1 and it finishes from 90.
			if (flipped) {
				animateFlip(container, fromView, 0, 0, 90, true);
			} else {
				animateFlip(container, fromView, -1, 0, -90, true);
			}
			flipped = !flipped;
		} else if (transition.indexOf("slidefromright") >= 0) {

			// "from" transitions make the container visible before animating in; "to" transitions
			// hide it in the end listener.
			container.setVisibility(View.VISIBLE);
			// Starting one full width to the right, for example 480 px, slides it back to 0.
			animateSlide(container, container.getWidth(), 0, 0, 0);

		} else if (transition.indexOf("slidetoright") >= 0) {

			animateSlide(container, 0, container.getWidth(), 0, 0);

		} else if (transition.indexOf("slidefromleft") >= 0) {

			container.setVisibility(View.VISIBLE);
			animateSlide(container, -container.getWidth(), 0, 0, 0);

		} else if (transition.indexOf("slidetoleft") >= 0) {

			animateSlide(container, 0, -container.getWidth(), 0, 0);

		} else if (transition.indexOf("slidefromtop") >= 0) {

			container.setVisibility(View.VISIBLE);
			animateSlide(container, 0, 0, -container.getHeight(), 0);

		} else if (transition.indexOf("slidetotop") >= 0) {

			animateSlide(container, 0, 0, 0, -container.getHeight());

		} else if (transition.indexOf("slidefrombottom") >= 0) {

			container.setVisibility(View.VISIBLE);
			animateSlide(container, 0, 0, container.getHeight(), 0);

		} else if (transition.indexOf("slidetobottom") >= 0) {

			animateSlide(container, 0, 0, 0, container.getHeight());

		} else if (transition.indexOf("scalefromright") >= 0) {

			container.setVisibility(View.VISIBLE);
			// The X scale grows from 0 to 1 pivoted at the right edge, so the view unfolds
			// leftwards from the right.
			animateScale(container, 0, 1, 1, 1, container.getWidth(), 0);

		} else if (transition.indexOf("scaletoright") >= 0) {

			animateScale(container, 1, 0, 1, 1, container.getWidth(), 0);

		} else if (transition.indexOf("scalefromleft") >= 0) {

			container.setVisibility(View.VISIBLE);
			animateScale(container, 0, 1, 1, 1, 0, 0);

		} else if (transition.indexOf("scaletoleft") >= 0) {

			animateScale(container, 1, 0, 1, 1, 0, 0);

		} else if (transition.indexOf("scalefromtop") >= 0) {

			container.setVisibility(View.VISIBLE);
			animateScale(container, 1, 1, 0, 1, 0, 0);

		} else if (transition.indexOf("scaletotop") >= 0) {

			animateScale(container, 1, 1, 1, 0, 0, 0);

		} else if (transition.indexOf("scalefrombottom") >= 0) {

			container.setVisibility(View.VISIBLE);
			// The pivot at the bottom edge makes the view grow upward from the bottom.
			animateScale(container, 1, 1, 0, 1, 0, container.getHeight());

		} else if (transition.indexOf("scaletobottom") >= 0) {

			animateScale(container, 1, 1, 1, 0, 0, container.getHeight());
		}
	}
}
