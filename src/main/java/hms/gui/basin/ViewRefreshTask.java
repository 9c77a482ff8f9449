/*
 * Calls the editor's getBaseflowMethod, discarding the result, unless the editor has been
 * disposed.
 */
package hms.gui.basin;

class ViewRefreshTask implements Runnable {
	final BasinEditor owner;

	ViewRefreshTask(final BasinEditor owner_) {
		this.owner = owner_;
	}

	@Override
	public void run() {
		if (owner.disposed) {
			return;
		}

		owner.getBaseflowMethod();
	}
}
