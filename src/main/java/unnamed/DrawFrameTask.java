/*
 * Runnable that fires the script's DrawFrame() event with mode -1 and ignores any exception thrown
 * while doing so.
 */
package unnamed;

final class DrawFrameTask implements Runnable {
	private ScriptWebChromeClient owner;

	DrawFrameTask(ScriptWebChromeClient owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			this.owner.script.fireEvent("DrawFrame()", -1);
		} catch (Exception ex) {
		}

	}
}
