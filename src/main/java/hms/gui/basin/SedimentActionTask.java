/*
 * Applies the reach panel's sediment method when run, doing nothing if the panel was disposed
 * first.
 */
package hms.gui.basin;

class SedimentActionTask implements Runnable {
	final ElementReachPanel panel;

	SedimentActionTask(ElementReachPanel container) {
		this.panel = container;
	}

	@Override
	public void run() {
		if (this.panel.disposed) {
			return;
		}

		this.panel.applySedimentMethod();
	}
}
