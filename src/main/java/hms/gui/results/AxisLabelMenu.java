/*
 * Builds a right-click popup for a graph axis label whose one action opens the property editor of
 * the axis tics that carry the same label text, looked up only when the item is chosen.
 */
package hms.gui.results;

import hec.gfx2d.AxisLabel;
import hec.gfx2d.AxisTics;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;

public class AxisLabelMenu extends JPopupMenu {

	public AxisLabelMenu(AxisLabel label) {
		super("Axis Label Properties");
		buildMenu(label);
	}

	private void buildMenu(AxisLabel label) {
		add(new RmaJMenuLabel("<html><i>Axis Label</i></html>"));
		addSeparator();

		JMenuItem editMenuItem = new JMenuItem("Edit Properties");
		editMenuItem.setName("EDIT_PROPERTIES");
		editMenuItem.addActionListener(e -> {
			AxisTics tics = findTics(label);
			if (tics != null) {
				tics.editProperties();
			}
		});
		add(editMenuItem);
		add(editMenuItem);
	}

	/**
	 * Scans every viewport's axis slots 0 to 2 and returns the first tics whose label text equals
	 * the given label's; with no match it returns null and the edit action does nothing.
	 */
	private AxisTics findTics(AxisLabel label) {
		G2dPanel panel = label.getG2dPanel();
		Viewport[] viewports = panel.getViewports();

		for (Viewport viewport : viewports) {
			for (int j = 0; j < 3; j++) {
				AxisTics tics = panel.getViewportAxisTics(viewport, j);
				AxisLabel tLabel = panel.getViewportAxisLabel(viewport, j);

				if (tics == null || tLabel == null)
					continue;

				if (tLabel.getText().equals(label.getText())) {
					return tics;
				}
			}
		}

		return null;
	}

}
