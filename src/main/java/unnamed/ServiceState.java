package unnamed;

/**
 * Run states: stopped, running or stopping.
 * 
 */
enum ServiceState {

	/**
	 * Only three states; there is no separate starting state.
	 */
	STOPPED, RUNNING, STOPPING;
}
