package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.GriddedBristowCampbellRadiation;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The MetPanel2 displays the subbasin name together with the sky and
 * temperature exponent parameters of the gridded Bristow-Campbell shortwave
 * radiation method, and lets the user edit those parameters.
 */
public class MetPanel2 extends BasePanel
{
	protected MetModel model;
	protected GriddedBristowCampbellRadiation data;
	/** shows the name of the subbasin */
	protected JLabel subbasinLabel;
	/** a text field for the sky parameter */
	ValueField skyField;
	/** a text field for the temperature exponent */
	ValueField tempExpField;
	/** this handles changes to the data model by updating accordingly */
	private RadiationRefreshListener listener;
	/** Creates new MetPanel2 given the data to display on screen */
	public MetPanel2(MetModel model, String name)
	{
		super();
		this.model = model;
		// The station's shortwave method is cast to GriddedBristowCampbellRadiation. A station using any
		// other method throws ClassCastException here.
		data = (GriddedBristowCampbellRadiation)this.model.getStation(name).getShortwaveRadiation();
		listener = new RadiationRefreshListener(this, this, data);
		buildComponents();
	}

	@Override
	public boolean needsSave(NodeType type)
	{
		// Only the MET node reports unsaved edits, and only when either field is modified.
		if (type.equals(NodeType.MET))
		{
			if (skyField.isModified() || tempExpField.isModified())
				return true;
			else
				return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Override the dispose() method to remove the listener and free up other
	 * references so garbage collection can clean up unused objects.
	 */
	@Override
	public void dispose()
	{
		// The listener is released first so no model event reaches this panel after its model and
		// data are dropped. disposed is set last.
		if (listener != null)
		{
			listener.detach();
			listener = null;
		}
		model = null;
		data = null;
		disposed = true;
	}

	public void buildComponents()
	{
		/** Create the subbasin name label pair */
		Font font = this.getFont();
		Font font2 = new Font(font.getName(), Font.BOLD, font.getSize());
		JLabel label = new JLabel(Messages.getText("Met_Subbasin_Name_L"));
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setToolTipText(Messages.getText("Met_Subbasin_Name_TT"));
		label.setFont(font2);
		subbasinLabel = new JLabel(data.getSubbasinName());
		subbasinLabel.setHorizontalAlignment(SwingConstants.LEADING);
		subbasinLabel.setFont(font2);
		/** create a filler button */
		JButton filler0 = new JButton();
		filler0.setVisible(false);
		/** Create the sky parameter row */
		String labelStr = Messages.getText("GridBrisCamp_Sky_L");
		FormLabel skyLabel = new FormLabel(labelStr, true);
		skyLabel.setToolTipText(Messages.getText("GridBrisCamp_Sky_TT"));
		// A parameter without a value shows an empty field rather than text.
		if (data.getSky().hasValue())
			skyField = new ValueField(data.getSky().toString(), DataFormats.DateTextFilter.getInstance());
		else
			skyField = new ValueField("", DataFormats.DateTextFilter.getInstance());
		/** create a filler button */
		JButton filler1 = new JButton();
		filler1.setVisible(false);
		/** Create the temperature exponent row */
		labelStr = Messages.getText("GridBrisCamp_TempExp_L");
		FormLabel tempExpLabel = new FormLabel(labelStr, true);
		tempExpLabel.setToolTipText(Messages.getText("GridBrisCamp_TempExp_TT"));
		if (data.getTempExponent().hasValue())
			tempExpField = new ValueField(data.getTempExponent().toString(), DataFormats.DateTextFilter.getInstance());
		else
			tempExpField = new ValueField("", DataFormats.DateTextFilter.getInstance());
		/** create a filler button */
		JButton filler2 = new JButton();
		filler2.setVisible(false);
		/** Set up the TableLayout to arrange these components */
		TableLayout tl = new TableLayout(3, 3);
		tl.setColumnWeight(0, 0.75);
		tl.setColumnWeight(1, 0.50);
		tl.setColumnWeight(2, 1.00);
		tl.setColumnStyle(0, TableLayout.LABEL_STYLE);
		tl.setColumnStyle(1, TableLayout.FIELD_STYLE);
		tl.setColumnStyle(2, TableLayout.BUTTON_STYLE);
		tl.setRowStyle(0, TableLayout.ROW_STYLE);
		tl.setRowStyle(1, TableLayout.ROW_STYLE);
		tl.setRowStyle(2, TableLayout.ROW_STYLE);
		tl.setMargins(12, 4, 4, 4);
		tl.setColumnGap(2);
		tl.setRowGap(4);
		tl.setCellHorizontalStyle(0, 0, TableLayout.CELL_STYLE);
		tl.setCellHorizontalStyle(1, 0, TableLayout.CELL_STYLE);
		tl.setCellHorizontalStyle(2, 0, TableLayout.CELL_STYLE);
		tl.setCellVerticalStyle(0, 0, TableLayout.CELL_STYLE);
		/** Set the row weight factors to display the components properly */
		tl.setRowWeight(0, 0.00);
		tl.setRowWeight(1, 1.00);
		tl.setRowWeight(2, 0.00);
		setLayout(tl);
		/** Add each component to this panel, in an order suited for the TableLayout */
		add(label);
		add(subbasinLabel);
		add(filler0);
		add(skyLabel);
		add(skyField);
		add(filler1);
		add(tempExpLabel);
		add(tempExpField);
		add(filler2);
		/** set up the controls based on whether they can be enabled or disabled */
		setEnabledState(true);
	}

	/**
	 * Adjusts the state of the controls on the panel corresponding to what the
	 * model allows. If enabled is true, the controls are enabled when the model
	 * permits saving and disabled otherwise. If enabled is false, the same
	 * update is scheduled on the Swing event thread.
	 */
	public void setEnabledState(boolean enabled)
	{
		if (enabled)
		{
			if (model.savePermitted())
			{
				skyField.setEnabled(true);
				tempExpField.setEnabled(true);
			}
			else
			{
				skyField.setEnabled(false);
				tempExpField.setEnabled(false);
			}
		}
		else
		{
			// false does not disable the fields. It defers the same savePermitted check to the
			// Swing event thread through SaveStateUpdater.
			SwingUtilities.invokeLater(new SaveStateUpdater(this));
		}
	}

	/**
	 * Refresh the display of the sky parameter and the temperature exponent
	 * from the current model data.
	 */
	@Override
	public void reload()
	{
		// Refreshes the sky and temperature exponent fields; the subbasin label is left as built.
		refreshSubbasinName();
		refreshTempExpName();
	}

	/** refresh the sky parameter field from the model data */
	final void refreshSubbasinName()
	{
		String name;
		if (data.getSky().hasValue())
			name = data.getSky().toString();
		else
			name = "";
		// The field update is posted to the Swing event thread.
		SwingUtilities.invokeLater(new ModelTextTask(this, name));
	}

	/** refresh the temperature exponent field from the model data */
	final void refreshTempExpName()
	{
		String value;
		if (data.getTempExponent().hasValue())
			value = data.getTempExponent().toString();
		else
			value = "";
		SwingUtilities.invokeLater(new ValueTextTask(this, value));
	}

	/**
	 * Returns true only when both setters return 0.
	 */
	@Override
	public boolean apply()
	{
		// The listener is released while the setters run, so model changes made here do not
		// trigger a refresh of the fields being read.
		if (listener != null)
		{
			listener.detach();
			listener = null;
		}
		String s = skyField.getText();
		// isError keeps the last nonzero code. Both setters run even when the first fails, so a
		// valid value in one field is stored even if the other is rejected.
		int isError = 0;
		int error = data.setSky(s);
		if (error != 0)
		{
			isError = error;
		}
		s = tempExpField.getText();
		error = data.setTempExponent(s);
		if (error != 0)
		{
			isError = error;
		}
		/** put the event listener back in place after data change */
		listener = new RadiationRefreshListener(this, this, data);
		if (isError != 0)
			return false;
		return true;
	}
}
