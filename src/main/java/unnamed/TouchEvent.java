package unnamed;

/**
 * A touch on the watch display: action 0 press, 1 long press, 2 release; x and y in pixels.
 */
public final class TouchEvent {

	public final int action;
	public final int x;
	public final int y;

	/**
	 * Values are stored as given; action, x and y are not checked against the ranges above.
	 */
	public TouchEvent(int action, int x, int y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}
}
