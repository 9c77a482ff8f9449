/*
 * Passes every resize of the watched component to the owning Theme's onResize.
 */
package hms.map.paint;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class BackgroundResizeListener extends ComponentAdapter {

	final Theme panel;

	BackgroundResizeListener(Theme panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		panel.onResize(e);
	}
}
