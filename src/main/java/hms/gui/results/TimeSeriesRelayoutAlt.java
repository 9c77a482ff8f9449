/*
 * Runnable with the same steps as TimeSeriesRelayout: it clears and rebuilds the ParentFrame's
 * layout, then validates and repaints it.
 */
package hms.gui.results;

class TimeSeriesRelayoutAlt implements Runnable {

	final ParentFrame content;

	TimeSeriesRelayoutAlt(ParentFrame panel) {
		content = panel;
	}

	public void run() {
		// Relayout the Content Panel
		content.removeAll();
		content.buildLayout();
		content.invalidate();
		content.validate();
		content.repaint();
	}

}
