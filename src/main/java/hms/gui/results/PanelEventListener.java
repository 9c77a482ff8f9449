/*
 * Listens to display settings and replots the graph panel when the index changes; after detach the
 * panel is null, so later events hit a caught NullPointerException and do nothing.
 */
package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/** listener to display settings */
class PanelEventListener extends DisplayListener {

	private UncertaintyGraphPanel panel;
	
	public PanelEventListener (UncertaintyGraphPanel outerPanel, ProgramSettings options, UncertaintyGraphPanel panel) {
		super(options);
		this.panel = panel;
	}
	
	@Override
    public void detach() {
		super.detach();
		panel = null;
	}
	
	@Override
    public void onIndexChanged(int index) {
		try {
			panel.replot();
		} catch (NullPointerException npe) {}
	}
}
