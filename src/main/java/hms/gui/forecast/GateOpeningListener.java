/*
 * Lays out a ZoneConfigPanel as the computation point dialog and shows it. The controls it creates
 * are stored in the dialog's own fields (pointSelector, computeOptionBox, pointPanel, scrollPane
 * and the three buttons), while every control reports its action command to the separate listener
 * panel. Once the layout is in place, the point the dialog was opened for is selected and the
 * listener receives one select_point event before the dialog becomes visible.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.gui.dsspath.DescribedComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Builds the computation point dialog (point selector, compute option, the rows of the point's
 * calibration variables and the Apply / Reset / Close buttons), selects the point it was opened
 * for and shows it.
 */
class GateOpeningListener implements Runnable
{
	final ZoneConfigPanel dialog;
	final ZoneConfigPanel listener;

	GateOpeningListener(ZoneConfigPanel dialog, ZoneConfigPanel listener)
	{
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		dialog.setTitle(Messages.getText("CompPt_Title") + " [" + dialog.basin.getNameSync() + "]");
		dialog.setSize(420, 360);
		dialog.setResizable(true);
		// A showing parent puts the dialog 30 pixels right of and below the parent, e.g. a parent
		// at (100, 200) gives (130, 230); otherwise it is centred on the main window.
		if (dialog.getParent() != null && dialog.getParent().isShowing())
		{
			Point p = dialog.getParent().getLocation();
			dialog.setLocation(new Point(p.x + 30, p.y + 30));
		}
		else
		{
			dialog.setLocationRelativeTo(Hms.hmsFrame());
		}

		dialog.pointSelector = new DescribedComboBox<String>();
		// The selector's items are the array returned by refreshPointPanels, and the descriptions
		// are set on the selector after that model is in place.
		dialog.pointSelector.setModel(new DefaultComboBoxModel<String>(dialog.refreshPointPanels()));
		dialog.pointSelector.setDescriptions(dialog.getDescriptions());
		JLabel pointLabel = new JLabel(Messages.getText("CompPt_Point_L"));
		pointLabel.setToolTipText(Messages.getText("CompPt_Point_TT"));
		pointLabel.setLabelFor(dialog.pointSelector);
		JPanel pointRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
		pointRow.add(pointLabel);
		pointRow.add(dialog.pointSelector);

		// The check box starts from the compute option in the program settings and reports each
		// toggle to the listener as compute_option.
		dialog.computeOptionBox = new JCheckBox(Messages.getText("CompPt_ComputeOption_L"),
			Hms.hmsEngine().programSettings().isComputeOption());
		dialog.computeOptionBox.setToolTipText(Messages.getText("CompPt_ComputeOption_TT"));
		dialog.computeOptionBox.setActionCommand("compute_option");
		dialog.computeOptionBox.addActionListener(listener);
		JPanel optionRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
		optionRow.add(dialog.computeOptionBox);

		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
		top.add(pointRow);
		top.add(optionRow);

		dialog.pointPanel = new JPanel();
		dialog.pointPanel.setLayout(new BoxLayout(dialog.pointPanel, BoxLayout.Y_AXIS));
		// The point panel stacks rows vertically inside the scroll pane; the compound border puts
		// 5 by 10 pixels of padding outside the scroll pane's own border.
		dialog.scrollPane = new JScrollPane(dialog.pointPanel);
		dialog.scrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 10, 5, 10), dialog.scrollPane.getBorder()));

		dialog.applyButton = button("CompPt_Apply", "apply");
		dialog.resetButton = button("CompPt_Reset", "reset");
		dialog.closeButton = button("CompPt_Close", "close");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(dialog.applyButton);
		buttons.add(dialog.resetButton);
		buttons.add(dialog.closeButton);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(top, BorderLayout.NORTH);
		content.add(dialog.scrollPane, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.getContentPane().add(content);

		// The point the dialog was opened for is shown first; the selector reports later choices.
		if (dialog.pointSelector.getItemCount() > 0)
		{
			// With no element, setSelectedPoint receives null.
			dialog.setSelectedPoint(dialog.element == null ? null : dialog.element.getName());
			dialog.pointSelector.setActionCommand("select_point");
			// The listener is attached only after the initial selection, and the event built by
			// hand then gives it the starting point as a user choice would; with an empty selector
			// none of this happens.
			dialog.pointSelector.addActionListener(listener);
			listener.actionPerformed(new ActionEvent(dialog.pointSelector, ActionEvent.ACTION_PERFORMED, "select_point"));
		}
		dialog.setVisible(true);
	}

	/**
	 * Reads the label and tooltip from the key plus _L and _TT, e.g. CompPt_Apply gives
	 * CompPt_Apply_L and CompPt_Apply_TT, and sends the command to the listener.
	 */
	private JButton button(String key, String command)
	{
		JButton b = new JButton(Messages.getText(key + "_L"));
		b.setToolTipText(Messages.getText(key + "_TT"));
		b.setActionCommand(command);
		b.addActionListener(listener);
		return b;
	}
}
