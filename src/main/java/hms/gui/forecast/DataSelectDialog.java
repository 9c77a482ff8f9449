package hms.gui.forecast;

import hms.Messages;
import hms.gui.results.DataDisplayInfo;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.DataDisplayManager;
import hms.model.data.DataUtil;
import hms.model.data.SeriesType;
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
import javax.swing.SwingUtilities;

/**
 * Modal dialog listing the time series of the elements upstream of a computation point that one
 * of its result graphs does not show yet; the rows the user selects are added to the graph.
 * Opened by the select button of the computation point's graph dialog, whose table then
 * refreshes through its series listener.
 */
public class DataSelectDialog extends JDialog implements ActionListener
{
	BasinModel3 basin;
	BasinElement2 element;
	final DataDisplayManager graph;

	// row i of the table shows series rowTypes[i] of element rowElements[i]
	List<BasinElement2> rowElements = new ArrayList<BasinElement2>();
	List<SeriesType> rowTypes = new ArrayList<SeriesType>();

	ResultsTable seriesTable;

	public DataSelectDialog(Dialog parent, BasinModel3 basin, String selectedElement, DataDisplayManager graph)
	{
		super(parent, true);
		this.basin = basin;
		this.graph = graph;
		// The model acquired here is released by close.
		this.element = this.basin.acquireModel().findElementByName(selectedElement);
	}

	/**
	 * Builds and shows the dialog later on the event queue.
	 */
	public void refreshLater()
	{
		SwingUtilities.invokeLater(this::openDialog);
	}

	/**
	 * Builds the table of selectable series and shows the dialog. The dialog is modal, so this
	 * returns once it is closed.
	 */
	void openDialog()
	{
		setTitle(Messages.getText("CompPt_SelectData_Title") + " [" + this.element.getName() + "]");

		String[] labels = new String[2];
		labels[0] = Messages.getText("CompPt_Results_GraphElement");
		labels[1] = Messages.getText("CompPt_Results_GraphTimeSeries");
		FlaggedTableModel model = new FlaggedTableModel(buildRows(), labels);
		model.setColumnEditable(false, 0);
		model.setColumnEditable(false, 1);
		this.seriesTable = new ResultsTable(model);
		this.seriesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.seriesTable.setRowSelectionAllowed(true);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(this.seriesTable), BorderLayout.CENTER);
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JButton selectButton = new JButton(Messages.getText("CompPt_SelectData_Select"));
		selectButton.setActionCommand("select");
		selectButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.getText("CompPt_SelectData_Cancel"));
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
	 * One row for each series of the point's element and of each element upstream of it that the
	 * graph does not show yet.
	 */
	final Object[][] buildRows()
	{
		this.rowElements.clear();
		this.rowTypes.clear();
		List<BasinElement2> elements = new ArrayList<BasinElement2>();
		elements.add(this.element);
		elements.addAll(this.element.getTracker().getChildElements());
		for (BasinElement2 candidate : elements)
		{
			for (SeriesType type : candidate.collectSeriesTypes())
			{
				if (!isShown(candidate.getName(), type))
				{
					this.rowElements.add(candidate);
					this.rowTypes.add(type);
				}
			}
		}
		Object[][] rows = new Object[this.rowElements.size()][2];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i][0] = this.rowElements.get(i).getName();
			rows[i][1] = this.rowTypes.get(i).getText();
		}
		return rows;
	}

	private boolean isShown(String elementName, SeriesType type)
	{
		for (DataDisplayInfo info : this.graph.getDisplayInfos())
		{
			if (DataUtil.getCollator().equals(info.getSourceKey(), elementName) && type.equals(info.getDataType()))
				return true;
		}
		return false;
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
			ListSelectionModel selection = this.seriesTable.getSelectionModel();
			for (int i = 0; i < this.rowTypes.size(); i++)
			{
				if (selection.isSelectedIndex(i))
				{
					this.graph.addDisplayInfo(this.rowElements.get(i).getName(), this.rowTypes.get(i));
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
