/*
 * Runnable that sets the script's title to the stored text when run.
 */
package unnamed;

final class SetTitleTask implements Runnable {
	private ScriptBindings owner;

	private String title;

	SetTitleTask(ScriptBindings owner, String title) {
		this.owner = owner;
		this.title = title;
	}

	public final void run() {
		this.owner.script.setTitle(this.title);
	}
}
