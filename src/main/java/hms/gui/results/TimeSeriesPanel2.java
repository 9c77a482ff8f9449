/*
 * Builds a read-only table of one element's results over time. buildContentPanel looks up the
 * stored RunResult for the compute type. If none exists, it shows a centered message. Otherwise it
 * turns the result into an ElementData record, derives the column set and fills one row per time
 * step. Headers and row cells are written in the same column order: date, time, one column per
 * inflow element state, total inflow, then optional observed flow, stage and observed stage.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue2;
import hms.gui.GraphOwner;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.cache.ElementData;
import hms.cache.ElementState;
import hms.cache.RunResult;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TimeSeriesPanel2 extends ParentFrame
{
	public TimeSeriesPanel2(GraphOwner graph, ComputeBase project, String paletteName, String runName,
		String elementName)
	{
		super(graph, project, paletteName, runName, elementName);
	}

	@Override
	protected JPanel buildContentPanel()
	{
		JPanel panel = new JPanel();
		RunResult runResult = null;

		// Unlike the summary panel, RUN, TRIAL and FORECAST are keyed here by description. The
		// other two types take pointName and description.
		if (getProjectType().equals(ComputeType.RUN))
			runResult = (RunResult) DataStore.getRunResults()
					.getResults(project.getName(), description, false);

		else if (getProjectType().equals(ComputeType.TRIAL))
			runResult = (RunResult) DataStore.getOptimizationResults()
					.findResults(project.getName(), description, false);

		else if (getProjectType().equals(ComputeType.FORECAST))
			runResult = (RunResult) DataStore.getForecastResults()
					.getResults(project.getName(), variantName, description, false);

		else if(getProjectType().equals(ComputeType.DEPTH_AREA))
			runResult = (RunResult) DataStore.getDepthAreaResults().findResults(project.getName(), pointName, description, false);

        else if(getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
            runResult =(RunResult) DataStore.getFrequencyResults().findResults(project.getName(), pointName, description, variantName, false);

		// Null if no branch matched or the store had no entry. The panel then holds only a
		// centered message, and the visible field is cleared.
		if (runResult == null)
		// no results, report it
		{
			JLabel label = new JLabel(Messages.getText("SnkTS_NoResults"),
					SwingConstants.CENTER);
			panel.setLayout(new BorderLayout());
			panel.add(label, BorderLayout.CENTER);
			visible = false;
			return panel;
		}

		// prepare the results
		ElementData record = runResult.toRecord();
		String flowUnit;
		String elevUnit;

		// 1 selects the US customary unit labels
		if (record.getUnitSystem() == 1)
		{
			flowUnit = "(" + Messages.getText("Summary_Flow_US") + ")";
			elevUnit = "(" + Messages.getText("Summary_Elev_US") + ")";
		}

		else
		{
			flowUnit = "(" + Messages.getText("Summary_Flow_SI") + ")";
			elevUnit = "(" + Messages.getText("Summary_Elev_SI") + ")";
		}

		// These two flags and hasObservedStage decide which optional columns exist; each is
		// checked again below for headers and for every row, so the checks must stay in the same
		// order.
		hasFirstOptionalColumn = record.hasObservedFlow();
		hasSecondOptionalColumn = record.hasStage();
		int numValues = record.getTimeCount();

		// With zero time steps the panel is returned empty, with no layout, table or border.
		if (numValues > 0)
		{
			String[] columnName;
			// date, time and total inflow columns
			int n = 3;
			int x, y;
			int inflowCount = runResult.getElementStates().size();
			// For example, 2 inflow states with observed flow and stage but no observed stage give
			// 3 + 2 + 1 + 1 = 7 columns: Date, Time, two inflows, Total, ObsQ, Stage.
			n += inflowCount;

			if (hasFirstOptionalColumn)
				n++;

			if (hasSecondOptionalColumn)
				n++;

			if(record.hasObservedStage())
				n++;

			columnName = new String[n];
			String text;
			ElementState state;
			ElementType type;
			String paramName;

			x = 0;
			columnName[x++] = Messages.getText("SnkTS_Date");
			columnName[x++] = Messages.getText("SnkTS_Time");

			// Since i starts at 2 and x is 2 here, x equals i, and the header for column i comes
			// from element state i - 2.
			for (int i = 2; i < inflowCount + 2; i++, x++)
			{
				state = runResult.getElementStates().get(i - 2);
				paramName = state.getName();
				Object[] objs = {paramName};

				// Active states get reservoir-specific, diversion-specific or generic inflow text
				// from their object type; inactive states always get the generic text.
				if (state.isActive())
				{
					type = findObjectType(state.getName());

					if (type.equals(ElementType.RESERVOIR))
						text = MessageFormat.format(Messages.getText("SnkTS_AuxInflow"), objs);
					else if (type.equals(ElementType.DIVERSION))
						text = MessageFormat.format(Messages.getText("SnkTS_DivInflow"), objs);
					else
						text = MessageFormat.format(Messages.getText("SnkTS_Inflow"), objs);
				}
				else
					text = MessageFormat.format(Messages.getText("SnkTS_Inflow"), objs);

				// The newline puts the unit on a second header line, which MultiLineListRenderer
				// displays.
				columnName[x] = text.concat("\n" + flowUnit);
			}

			// After the loop x is inflowCount + 2, the total inflow column.
			columnName[x] = Messages.getText("SnkTS_TotalIn") + "\n" + flowUnit;
			x++;

			if (hasFirstOptionalColumn)
				columnName[x++] = Messages.getText("SnkTS_ObsQ") + "\n" + flowUnit;

			if (hasSecondOptionalColumn)
				columnName[x++] = Messages.getText("SnkTS_Stage") + "\n" + elevUnit;

			if(record.hasObservedStage())
				columnName[x++] = Messages.getText("SnkTS_ObservedStage") + "\n" + elevUnit;

			Object[][] data = new Object[numValues][n];
			HecTime time;
			ParameterValue2 value = new ParameterValue2();

			// Each row is filled in header order; y must end at n or columns shift. Inflow column
			// j + 2 reads record.getElement(j), while its header came from
			// getElementStates().get(j).
			for (int i = 0; i < numValues; i++)
			{
				y = 0;
				time = record.getTime(i);
				data[i][y++] = DataUtil.formatDate(time);
				data[i][y++] = DataUtil.formatTime(time);

				for (int j = 0; j < inflowCount; j++)
				{
					value.setValue(record.getElement(j).getValue(time));
					data[i][y++] = value.toString();
				}

				value.setValue(record.getInflow(time));
				data[i][y++] = value.toString();

				if (hasFirstOptionalColumn)
				{
					value.setValue(record.getObservedFlow(time));
					data[i][y++] = value.toString();
				}

				if (hasSecondOptionalColumn)
				{
					value.setValue(record.getStage(time));
					data[i][y++] = value.toString();
				}

				if(record.hasObservedStage())
				{
					value.setValue(record.getObservedStage(time));
					data[i][y++] = value.toString();
				}
			}

			// Every column is marked non-editable, so the table is display-only.
			FlaggedTableModel cm = new FlaggedTableModel(data, columnName);
			for (int i = 0; i < n; i++)
				cm.setColumnEditable(false, i);

			table = new ResultsTable(cm);
			table.setExportSource(this);
			TableColumnModel tcm = table.getColumnModel();

			// Date and time columns are left-aligned with narrow width limits; columns 2 through n
			// - 1 are centered and may grow to 200 pixels.
			TableColumn column = tcm.getColumn(0);
			AlignedCellRenderer2 aligned = new AlignedCellRenderer2();
			aligned.setHorizontalAlignment(SwingConstants.LEADING);
			column.setCellRenderer(aligned);
			column.setHeaderRenderer(new MultiLineListRenderer());
			column.setMinWidth(65);
			column.setPreferredWidth(75);
			column.setMaxWidth(100);

			column = tcm.getColumn(1);
			aligned = new AlignedCellRenderer2();
			aligned.setHorizontalAlignment(SwingConstants.LEADING);
			column.setCellRenderer(aligned);
			column.setHeaderRenderer(new MultiLineListRenderer());
			column.setMinWidth(35);
			column.setPreferredWidth(45);
			column.setMaxWidth(70);

			for (int i = 2; i < n; i++)
			{
				column = tcm.getColumn(i);
				aligned = new AlignedCellRenderer2();
				aligned.setHorizontalAlignment(SwingConstants.CENTER);
				column.setCellRenderer(aligned);
				column.setHeaderRenderer(new MultiLineListRenderer());
				column.setMinWidth(35);
				column.setPreferredWidth(75);
				column.setMaxWidth(200);
			}

			JScrollPane scroll = new JScrollPane(table);
			scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Columns are fitted to their content, and auto-resize is turned off, so those widths
			// are kept and the horizontal scroll bar appears when they exceed the view.
			TableUtils.fitColumnWidths(table);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(true);
			// Row insert, append and delete are disabled to match the non-editable cells.
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
			panel.setLayout(new BorderLayout());
			panel.add(scroll, BorderLayout.CENTER);
			panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
		}

		return panel;
	}

}
