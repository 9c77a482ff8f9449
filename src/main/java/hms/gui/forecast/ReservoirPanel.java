/*
 * Shows the reservoirs of a forecast alternative as an eight-column table, one row per entry name
 * sorted with the data collator, under a choice of how missing specified outflow is handled.
 * initPanel must run first; until it does, table is null and hasChanges and commitTable return at
 * once. Cells hold text, except the reset flag, which holds a Boolean. commitTable finishes any
 * open cell edit, writes the missing data choice and each modified cell back through the
 * reservoir's setters, then snapshots the model's cache.
 */
package hms.gui.forecast;

import hms.Messages;
import hms.model.blend.Forecast;
import hms.model.blend.MissingDataMethod;
import hms.model.blend.ReservoirAdjustment;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.CheckBoxCellRenderer;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * The reservoirs of a forecast alternative: for each reservoir its stage gage, the stage bounds
 * and default, the adjusted initial stage and the stage reset at the forecast time; and the
 * forecast's handling of missing specified outflow. Edits reach the forecast through commitTable.
 */
class ReservoirPanel extends JPanel
{
	final Forecast forecast;
	ResultsTable table;
	JComboBox<MissingDataMethod> missingCombo;

	/**
	 * Column indices shared by initPanel, which fills and sets up the columns, and commitTable,
	 * which reads them back; the header array and each row have one cell per index, eight in all.
	 */
	private static final int RESERVOIR_COL = 0;
	private static final int GAGE_COL = 1;
	private static final int MINIMUM_COL = 2;
	private static final int MAXIMUM_COL = 3;
	private static final int DEFAULT_COL = 4;
	private static final int INITIAL_COL = 5;
	private static final int RESET_COL = 6;
	private static final int FORECAST_TIME_COL = 7;

	ReservoirPanel(Forecast f)
	{
		forecast = f;
	}

	/** The tab title. */
	@Override
	public String getName()
	{
		return Messages.getText("PE2_Popup_ForecastAlt_Reservoirs");
	}

	/**
	 * Builds the missing outflow choice over the table of the reservoirs.
	 */
	void initPanel()
	{
		// Only these three methods are offered; the forecast's current method is preselected, and
		// hasChanges compares it with the combo's selection.
		missingCombo = new JComboBox<MissingDataMethod>(new MissingDataMethod[] {
			MissingDataMethod.MISSING_TO_LAST_VALID, MissingDataMethod.MISSING_TO_ZERO,
			MissingDataMethod.NO_DISCHARGE });
		missingCombo.setSelectedItem(forecast.getState());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(Messages.getText("Forecast_Reservoirs_MissingLabel")));
		top.add(missingCombo);
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

		String[] columns = new String[8];
		columns[RESERVOIR_COL] = Messages.getText("Forecast_Reservoirs_ColReservoir");
		columns[GAGE_COL] = Messages.getText("Forecast_Reservoirs_ColGage");
		columns[MINIMUM_COL] = Messages.getText("Forecast_Reservoirs_ColMin");
		columns[MAXIMUM_COL] = Messages.getText("Forecast_Reservoirs_ColMax");
		columns[DEFAULT_COL] = Messages.getText("Forecast_Reservoirs_ColDefault");
		columns[INITIAL_COL] = Messages.getText("Forecast_Reservoirs_ColInitial");
		columns[RESET_COL] = Messages.getText("Forecast_Reservoirs_ColReset");
		columns[FORECAST_TIME_COL] = Messages.getText("Forecast_Reservoirs_ColForecastTime");

		// Rows are ordered by the collator rather than by the map, so commitTable finds each
		// reservoir again by the name in the reservoir column.
		List<String> names = new ArrayList<String>(forecast.getEntries().keySet());
		Collections.sort(names, DataUtil.getCollator());
		Object[][] data = new Object[names.size()][8];
		for (int row = 0; row < names.size(); row++)
		{
			ReservoirAdjustment r = forecast.findReservoirEntry(names.get(row));
			String gage = r.getStageGageName();
			data[row][RESERVOIR_COL] = r.getName();
			// A null or empty gage name shows as the no-gage label, the same label that heads the
			// gage choices and that commitTable turns back into an empty name.
			data[row][GAGE_COL] = gage == null || gage.isEmpty()
				? Messages.getText("Forecast_Reservoirs_NoGages") : gage;
			// Bounds, default, initial and forecast time values go in as the text of their value
			// holders; commitTable passes edited text back through the matching text setters.
			data[row][MINIMUM_COL] = r.getMinimumValueHolder().toString();
			data[row][MAXIMUM_COL] = r.getMaximumValueHolder().toString();
			data[row][DEFAULT_COL] = r.getDefaultValueHolder().toString();
			data[row][INITIAL_COL] = r.getAdjustedInitialValueHolder().toString();
			data[row][RESET_COL] = Boolean.valueOf(r.isResetStageAtForecastTime());
			data[row][FORECAST_TIME_COL] = r.getAdjustedForecastTimeValueHolder().toString();
		}
		CachedTableModel model = new CachedTableModel(data, columns);
		// Only the reservoir name column is read-only; it is the key commitTable looks reservoirs
		// up by.
		model.setColumnEditable(false, RESERVOIR_COL);
		table = new ResultsTable(model);

		// The choices are the project's stage gages in natural string order, with the no-gage
		// label inserted at index 0 after sorting so it always comes first.
		Vector<String> gages = new Vector<String>();
		for (DataEntry entry : ProjectDataRegistry.getGageData().getGagesOfType(GageType.STAGE_GAGE))
		{
			gages.add(entry.getName());
		}
		Collections.sort(gages);
		gages.add(0, Messages.getText("Forecast_Reservoirs_NoGages"));
		for (int col = 0; col < 8; col++)
		{
			TableColumn column = table.getColumnModel().getColumn(col);
			column.setHeaderRenderer(new MultiLineListRenderer());
			// The reset column gets a checkbox renderer and editor and skips the text setup below,
			// because its cells hold Boolean values.
			if (col == RESET_COL)
			{
				column.setCellRenderer(new CheckBoxCellRenderer());
				column.setCellEditor(new ComponentCellEditor(new JCheckBox()));
				continue;
			}
			AlignedCellRenderer renderer = new AlignedCellRenderer();
			// Reservoir and gage columns (0 and 1) align to the leading edge; the value columns 2
			// to 5 and 7 align to the trailing edge.
			renderer.setHorizontalAlignment(col <= GAGE_COL ? SwingConstants.LEADING : SwingConstants.TRAILING);
			renderer.setEditableOnly(true);
			column.setCellRenderer(renderer);
			if (col == GAGE_COL)
			{
				ComboBoxEditor<String> gageCombo = new ComboBoxEditor<String>();
				gageCombo.setModel(new DefaultComboBoxModel<String>(gages));
				column.setCellEditor(new ComponentCellEditor(gageCombo));
			}
			else
			{
				column.setCellEditor(new ComponentCellEditor(new AlignedTextField()));
			}
		}

		JPanel tableP = new JPanel(new BorderLayout());
		tableP.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tableP.add(new JScrollPane(table), BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(tableP, BorderLayout.CENTER);
	}

	/** True when the panel holds edits not yet applied. */
	boolean hasChanges()
	{
		if (table == null) return false;
		// Finishes any cell edit in progress first, so a value still in an editor is counted.
		table.finishEditing(true);
		return ((CachedTableModel) table.getModel()).isModified()
			|| !forecast.getState().equals(missingCombo.getSelectedItem());
	}

	/**
	 * Only the cells the user changed are written, each through the reservoir's text setter.
	 */
	void commitTable()
	{
		if (table == null) return;
		table.finishEditing(true);
		// The missing data method is written on every commit, changed or not; table cells are
		// written only when marked modified.
		forecast.setState((MissingDataMethod) missingCombo.getSelectedItem());
		CachedTableModel m = (CachedTableModel) table.getModel();
		for (int row = 0; row < m.getRowCount(); row++)
		{
			// A row whose name has no reservoir entry is skipped.
			ReservoirAdjustment r = forecast.findReservoirEntry((String) m.getValueAt(row, RESERVOIR_COL));
			if (r == null) continue;
			if (m.isCellModified(row, GAGE_COL))
			{
				String gage = m.getValueAt(row, GAGE_COL).toString();
				// Choosing the no-gage label stores an empty gage name, clearing a stage gage set
				// before; any other choice is stored as shown.
				r.setStageGageName(gage.equals(Messages.getText("Forecast_Reservoirs_NoGages")) ? "" : gage);
			}
			if (m.isCellModified(row, MINIMUM_COL)) r.setMinimumValueText(m.getValueAt(row, MINIMUM_COL).toString());
			if (m.isCellModified(row, MAXIMUM_COL)) r.setMaximumValueText(m.getValueAt(row, MAXIMUM_COL).toString());
			if (m.isCellModified(row, DEFAULT_COL)) r.setDefaultValueText(m.getValueAt(row, DEFAULT_COL).toString());
			if (m.isCellModified(row, INITIAL_COL)) r.setAdjustedInitialValueText(m.getValueAt(row, INITIAL_COL).toString());
			if (m.isCellModified(row, RESET_COL)) r.setResetStageAtForecastTime(((Boolean) m.getValueAt(row, RESET_COL)).booleanValue());
			if (m.isCellModified(row, FORECAST_TIME_COL)) r.setAdjustedForecastTimeValueText(m.getValueAt(row, FORECAST_TIME_COL).toString());
		}
		m.snapshotCache();
	}

}
