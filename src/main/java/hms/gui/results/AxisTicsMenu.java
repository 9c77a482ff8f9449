/*
 * Builds a popup for an axis's tic marks with an edit action and a submenu that switches the axis
 * between linear and log scale. The owning graph panel keeps a flag per viewport name and axis
 * index, and the submenu shows only the item that flag picks. Each switch rebinds the tics to the
 * panel's axis of the same name, stores the new flag and rebuilds the submenu.
 */
package hms.gui.results;

import hec.geometry.Axis;
import hec.geometry.ProbabilityAxis;
import hec.gfx2d.AxisTics;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import rma.swing.RmaJMenuLabel;

public class AxisTicsMenu extends JPopupMenu {

	private final GraphPanelBase owner;
	private final int index;
	private JMenuItem linearMenuItem;
	private JMenuItem logMenuItem;

	public AxisTicsMenu(GraphPanelBase graphPanel, AxisTics tics, int index) {
		super("Axis Tics Properties");
		this.owner = graphPanel;
		this.index = index;
		buildItems(tics);
	}

	private void buildItems(AxisTics tics) {
		add(new RmaJMenuLabel("<html><i>Axis Tics</i></html>"));
		addSeparator();

		JMenuItem editMenuItem = new JMenuItem("Edit Properties");
		editMenuItem.setName("EDIT_PROPERTIES");
		editMenuItem.addActionListener((ActionEvent e) -> tics.editProperties());
		add(editMenuItem);
		add(editMenuItem);

		add(createAxisTypeMenu(tics));
	}

	/**
	 * Both items are assigned to fields before the final updateMenu call, which adds one of them;
	 * a true flag offers Log Axis, so switching to linear leaves the menu offering log.
	 */
	private JMenu createAxisTypeMenu(AxisTics tics) {
		JMenu axisTypeMenu = new JMenu("Set Axis Type");

		linearMenuItem = new JMenuItem("Linear Axis");
		linearMenuItem.addActionListener(e -> {
			Axis axis = owner.findAxis(tics.getAxis().getName());
			tics.setAxis(axis);
			tics.setLinear();
			owner.setFlag(tics.getViewport().getName(), index, true);
			updateMenu(axisTypeMenu, tics.getAxis(), true);
		});

		logMenuItem = new JMenuItem("Log Axis");
		logMenuItem.addActionListener(e -> {
			Axis axis = owner.findAxis(tics.getAxis().getName());
			tics.setAxis(axis);

			// Log scale is set only when the data minimum and maximum are both above zero;
			// otherwise the flag stays true and the menu keeps offering Log Axis, so data from 0
			// to 500 leaves the axis linear.
			boolean isLog = !isPositive(tics);

			owner.setFlag(tics.getViewport().getName(), index, isLog);
			updateMenu(axisTypeMenu, tics.getAxis(), isLog);

			if (!isLog) {
				tics.setLogarithmic();
			}
		});

		updateMenu(axisTypeMenu, tics.getAxis(), owner.getFlag(tics.getViewport().getName(), index));
		return axisTypeMenu;
	}

	public static boolean isPositive(AxisTics tics) {
		Axis axis = tics.getAxis();
		return axis.getDataMax() > 0 && axis.getDataMin() > 0;
	}

	/**
	 * Clears the submenu and re-adds one item, or none when the axis is null or is a probability
	 * axis while the NoProbabilityAxisSwitch system property is true, then queues
	 * installLabelMenus on the Swing event thread.
	 */
	private void updateMenu(JMenu menu, Axis axis, boolean isLog) {
		menu.removeAll();

		if (axis != null && !(axis instanceof ProbabilityAxis && Boolean.getBoolean("NoProbabilityAxisSwitch"))) {
			if (isLog) {
				menu.add(logMenuItem);
			} else {
				menu.add(linearMenuItem);
			}
		}
		SwingUtilities.invokeLater(owner::installLabelMenus);
	}

}
