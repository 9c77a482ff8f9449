package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**Class to call the setZoomSelectMode() method from the ActionListener menu event.
 */
class UncertaintyGraphZoomListener implements ActionListener{
	final UncertaintyGraphWindow window;

	UncertaintyGraphZoomListener(UncertaintyGraphWindow window)
	{
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// This works only while the window is open; closing sets graphPanel to null.
		window.graphPanel.useZoomAdapter();
	}
}
