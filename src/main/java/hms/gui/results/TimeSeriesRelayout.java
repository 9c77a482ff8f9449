package hms.gui.results;

class TimeSeriesRelayout implements Runnable {

	final ResultsPanel content;

	TimeSeriesRelayout(ResultsPanel panel) {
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
