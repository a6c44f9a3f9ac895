/*
 * Runnable that puts a "ScaleFromBottom" entry with a null value into the console bindings, but
 * only when those bindings exist.
 */
package unnamed;

final class ScaleFromBottomTask implements Runnable {
	private ScriptBindings owner;

	ScaleFromBottomTask(ScriptBindings owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.script.console.bindings != null) {
			owner.script.console.bindings.putData("ScaleFromBottom", (Object) null);
		}

	}
}
