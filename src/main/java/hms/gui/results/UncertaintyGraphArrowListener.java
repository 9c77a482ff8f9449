package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**Class to call the setArrowSelectMode() method from the ActionListener menu event.
 */
class UncertaintyGraphArrowListener implements ActionListener{
	final UncertaintyGraphWindow window;

	UncertaintyGraphArrowListener(UncertaintyGraphWindow window)
	{
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// This works only while the window is open; closing sets graphPanel to null.
		window.graphPanel.usePointerAdapter();
	}
}
