/*
 * Edits the blending settings of a forecast's elements in a table. buildContent copies each
 * BlendingElement into a row of a CachedTableModel, keeping enabled as a Boolean and every other
 * setting as its toString text. hasChanges and commit both finish any open cell edit first; commit
 * then looks each row's element up by the name in the first column, writes back only the cells the
 * model marks modified, and snapshots the model's cache. release drops the table and forget tells
 * the dialog manager the dialog is gone.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.b.BlendMethodType;
import hms.model.blend.BlendingElement;
import hms.model.blend.Forecast;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.CheckBoxCellRenderer;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Editor of the blending of a forecast alternative: for each blended element whether blending is
 * on, the blend method, the taper duration, the percent of missing flow allowed and the maximum
 * time span.
 */
public class JunctionDialog extends ForecastPartDialog
{
	/**
	 * Null before buildContent and after release; hasChanges and commit return early while it is
	 * null.
	 */
	ResultsTable table;

	/**
	 * Column indices used by the data rows, header array, renderers and commit; the arrays and the
	 * column loop are sized 6, so a new column needs those sizes changed too.
	 */
	private static final int ELEMENT_COL = 0;
	private static final int ENABLED_COL = 1;
	private static final int METHOD_COL = 2;
	private static final int TAPER_COL = 3;
	private static final int PERCENT_COL = 4;
	private static final int SPAN_COL = 5;

	public JunctionDialog(Project p, Forecast f)
	{
		super(p, f);
	}

	public JunctionDialog(Frame frame, Project p, Forecast f)
	{
		super(frame, p, f);
	}

	public JunctionDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog, p, f);
	}

	@Override
	String getTitleKey()
	{
		return "PE2_Popup_ForecastAlt_Blending";
	}

	@Override
	JComponent buildContent()
	{
		String[] columns = new String[6];
		columns[ELEMENT_COL] = Messages.getText("Forecast_Blending_ColElement");
		columns[ENABLED_COL] = Messages.getText("Forecast_Blending_ColEnabled");
		columns[METHOD_COL] = Messages.getText("Forecast_Blending_ColMethod");
		columns[TAPER_COL] = Messages.getText("Forecast_Blending_ColTaper");
		columns[PERCENT_COL] = Messages.getText("Forecast_Blending_ColPercent");
		columns[SPAN_COL] = Messages.getText("Forecast_Blending_ColSpan");

		List<BlendingElement> items = forecast.getItems();
		Object[][] data = new Object[items.size()][6];
		for (int row = 0; row < items.size(); row++)
		{
			BlendingElement b = items.get(row);
			data[row][ELEMENT_COL] = b.getElementName();
			// Enabled stays a Boolean for the check box renderer and editor, and commit casts it
			// back to Boolean; the other settings are strings that commit hands to the element's
			// setters, the method through BlendMethodType.fromName.
			data[row][ENABLED_COL] = Boolean.valueOf(b.isEnabled());
			data[row][METHOD_COL] = b.getBlendMethod().toString();
			data[row][TAPER_COL] = b.getTaperDuration().toString();
			data[row][PERCENT_COL] = b.getPercentMissingFlow().toString();
			data[row][SPAN_COL] = b.getMaxTimeSpan().toString();
		}
		CachedTableModel model = new CachedTableModel(data, columns);
		// The element name is the key commit uses to find the element, so it is kept read-only.
		model.setColumnEditable(false, ELEMENT_COL);
		table = new ResultsTable(model);

		for (int col = 0; col < 6; col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);
			column.setHeaderRenderer(new MultiLineListRenderer());
			if (col == ENABLED_COL)
			{
				column.setCellRenderer(new CheckBoxCellRenderer());
				column.setCellEditor(new ComponentCellEditor(new JCheckBox()));
				continue;
			}
			AlignedCellRenderer renderer = new AlignedCellRenderer();
			// Columns 0 and 2 (element, method) align leading and columns 3 to 5 trailing; column
			// 1 never gets here because of the continue above.
			renderer.setHorizontalAlignment(col <= METHOD_COL ? SwingConstants.LEADING : SwingConstants.TRAILING);
			renderer.setEditableOnly(true);
			column.setCellRenderer(renderer);
			if (col == METHOD_COL)
			{
				ComboBoxEditor<String> methodCombo = new ComboBoxEditor<String>();
				// The three choices are stored by their toString text, the same form commit
				// converts back with fromName.
				methodCombo.setModel(new DefaultComboBoxModel<String>(new String[] {
					BlendMethodType.NO_BLEND.toString(), BlendMethodType.STEP_BLEND.toString(),
					BlendMethodType.LINEAR_TAPER_BLEND.toString() }));
				column.setCellEditor(new ComponentCellEditor(methodCombo));
			}
			else
			{
				column.setCellEditor(new ComponentCellEditor(new AlignedTextField()));
			}
		}

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	@Override
	boolean hasChanges()
	{
		if (table == null) return false;
		// Any open cell editor is finished before the modified flag is read.
		table.finishEditing(true);
		return ((CachedTableModel) table.getModel()).isModified();
	}

	/**
	 * Only the cells the user changed are written to the element's blend settings.
	 */
	@Override
	void commit()
	{
		if (table == null) return;
		table.finishEditing(true);
		CachedTableModel m = (CachedTableModel) table.getModel();
		for (int row = 0; row < m.getRowCount(); row++)
		{
			// A row whose element name no longer matches any forecast item is skipped.
			BlendingElement b = forecast.findItem((String) m.getValueAt(row, ELEMENT_COL));
			if (b == null) continue;
			if (m.isCellModified(row, ENABLED_COL)) b.setEnabled(((Boolean) m.getValueAt(row, ENABLED_COL)).booleanValue());
			if (m.isCellModified(row, METHOD_COL)) b.setBlendMethod(BlendMethodType.fromName(m.getValueAt(row, METHOD_COL).toString()));
			if (m.isCellModified(row, TAPER_COL)) b.setTaperDuration(m.getValueAt(row, TAPER_COL).toString());
			if (m.isCellModified(row, PERCENT_COL)) b.setPercentMissingFlow(m.getValueAt(row, PERCENT_COL).toString());
			if (m.isCellModified(row, SPAN_COL)) b.setMaxTimeSpan(m.getValueAt(row, SPAN_COL).toString());
		}
		// The snapshot is taken once, after every row has been written.
		m.snapshotCache();
	}

	@Override
	void release()
	{
		// With the table gone, later hasChanges calls report no changes and commit does nothing.
		table = null;
	}

	@Override
	void forget()
	{
		Hms.hmsDialogManager().forgetJunctionDialog();
	}
}
