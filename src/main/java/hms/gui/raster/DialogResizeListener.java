package hms.gui.raster;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listens to changes of the dialog.
 * Notifies the dialog when it has been resized or moved.
 *
 */
class DialogResizeListener extends ComponentAdapter {

	final RasterEditorDialog dialog;

	DialogResizeListener(RasterEditorDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		dialog.saveState();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		dialog.saveState();
	}
}
