/*
 * Runnable that calls the reach panel's applyRouteMethod, doing nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

class FormRefreshTask implements Runnable {
	final ElementReachPanel panel;

	FormRefreshTask(ElementReachPanel container) {
		this.panel = container;
	}

	@Override
	public void run() {
		if (this.panel.disposed) {
			return;
		}

		this.panel.applyRouteMethod();
	}
}
