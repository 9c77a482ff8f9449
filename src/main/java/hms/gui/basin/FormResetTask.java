/*
 * Runnable that calls the reach panel's applyLossMethod, doing nothing once the panel is disposed.
 */
package hms.gui.basin;

class FormResetTask implements Runnable {
	final ElementReachPanel panel;

	FormResetTask(ElementReachPanel container) {
		this.panel = container;
	}

	@Override
	public void run() {
		if (this.panel.disposed) {
			return;
		}

		this.panel.applyLossMethod();
	}
}
