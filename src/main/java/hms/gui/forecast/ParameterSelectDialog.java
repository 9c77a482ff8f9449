package hms.gui.forecast;

import hms.Messages;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.ModelParameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComputationPoint;
import hms.model.basin.TargetType;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the parameters of the elements upstream of a computation point that are not yet its
 * calibration variables, and adds the rows the user selects to parameter set 1 of the point.
 * Opened by the select button of UnselectParametersDialog, whose table then refreshes through
 * its parameter listener.
 */
public class ParameterSelectDialog extends JDialog implements ActionListener
{
	BasinModel3 basin;
	BasinElement2 element;

	// row i of the table shows parameter rowParameters[i] of element rowElements[i]
	List<BasinElement2> rowElements = new ArrayList<BasinElement2>();
	List<ModelParameter> rowParameters = new ArrayList<ModelParameter>();

	ResultsTable parameterTable;

	public ParameterSelectDialog(Dialog parent, BasinModel3 basin, String selectedElement)
	{
		super(parent, true);
		this.basin = basin;
		// The model acquired here is released by close.
		this.element = this.basin.acquireModel().findElementByName(selectedElement);
	}

	/**
	 * Builds the table of selectable parameters and shows the dialog. The dialog is modal, so this
	 * returns once it is closed.
	 */
	public void openDialog()
	{
		setTitle(Messages.getText("CompPt_SelectParameters_Title") + " [" + this.element.getName() + "]");

		String[] labels = new String[2];
		labels[0] = Messages.getText("CompPt_UnselectParameters_ElementLabel");
		labels[1] = Messages.getText("CompPt_UnselectParameters_ParameterLabel");
		FlaggedTableModel model = new FlaggedTableModel(buildRows(), labels);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);
		this.parameterTable = new ResultsTable(model);
		this.parameterTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.parameterTable.setRowSelectionAllowed(true);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(this.parameterTable), BorderLayout.CENTER);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton selectButton = new JButton(Messages.getText("CompPt_SelectParameters_Select"));
		selectButton.setActionCommand("select");
		selectButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.getText("CompPt_SelectParameters_Cancel"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		setSize(450, 400);
		Point parentLocation = getParent().getLocation();
		setLocation(new Point(parentLocation.x + 30, parentLocation.y + 30));
		setVisible(true);
	}

	/**
	 * One row for each parameter of each upstream element that is not already a calibration
	 * variable in set 1 of the computation point.
	 */
	final Object[][] buildRows()
	{
		ComputationPoint tracker = this.element.getTracker();
		this.rowElements.clear();
		this.rowParameters.clear();
		for (BasinElement2 child : tracker.getChildElements())
		{
			for (ModelParameter parameter : child.getModelParameters())
			{
				if (tracker.findCalibrationVariable(child.getName(), parameter.getIdentifier(true), 1) == null)
				{
					this.rowElements.add(child);
					this.rowParameters.add(parameter);
				}
			}
		}
		Object[][] rows = new Object[this.rowElements.size()][2];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i][0] = this.rowElements.get(i).getName();
			rows[i][1] = this.rowParameters.get(i).toText(true);
		}
		return rows;
	}

	/**
	 * Hides the dialog and releases the basin model. A second call does nothing.
	 */
	public void close()
	{
		setVisible(false);
		dispose();
		if (this.basin != null)
		{
			this.basin.release();
			this.basin = null;
		}
	}

	/**
	 * The window's close box closes through close, so the basin model is released.
	 */
	@Override
	protected void processWindowEvent(WindowEvent event)
	{
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
			close();
		else
			super.processWindowEvent(event);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("select"))
		{
			ComputationPoint tracker = this.element.getTracker();
			ListSelectionModel selection = this.parameterTable.getSelectionModel();
			for (int i = 0; i < this.rowParameters.size(); i++)
			{
				if (selection.isSelectedIndex(i))
				{
					tracker.createParameter(TargetType.ELEMENT, this.rowElements.get(i).getName(),
							this.rowParameters.get(i), true, 1);
				}
			}
			close();
		}
		else if (event.getActionCommand().equals("cancel"))
		{
			close();
		}
	}
}
