/*
 * Runnable that rebuilds the ParentFrame from scratch, then invalidates, validates and repaints it
 * so the new layout shows.
 */
package hms.gui.results;

class TimeSeriesRelayout implements Runnable {

	final ParentFrame content;

	TimeSeriesRelayout(ParentFrame panel) {
		content = panel;
	}

	public void run() {
		// Rebuild the Content Panel
		content.removeAll();
		content.buildLayout();
		content.invalidate();
		content.validate();
		content.repaint();
	}

}
