/*
 * Runnable that appends one line of HTML to the owner's stored log text and redraws the status
 * view with it. When the position ratio reported for the last line exceeds 0.9, it first trims the
 * oldest line so the log keeps scrolling.
 */
package unnamed;

final class AppendLogTask implements Runnable {
	private ScriptBindings owner;

	private boolean error;
	private String text;

	AppendLogTask(ScriptBindings owner, boolean error, String text) {
		this.owner = owner;
		this.error = error;
		this.text = text;
	}

	public final void run() {
		int lineCount = this.owner.statusText.getLineCount();
		double lastLinePosition = this.owner.statusText.getLineTopRatio(lineCount - 1);
		// drop the oldest line once the log is nearly full
		if (lastLinePosition > 0.9) {
			this.owner.output = this.owner.output.substring(this.owner.statusText.getLineStartOffset(1));
		}

		if (error) {
			// Errors are wrapped in a red Arial font tag, and both branches end with a br so each
			// call adds exactly one line.
			ScriptBindings.appendOutput(this.owner, "<font face='Arial' color='#dd2222'>" + this.text + "</font><br>");
		} else {
			ScriptBindings.appendOutput(this.owner, this.text + "<br>");
		}

		this.owner.statusText.setHtmlText(this.owner.output);
	}
}
