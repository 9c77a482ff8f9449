/*
 * Builds the table tab of a reach results window. buildContentPanel fetches the cached reach state
 * from the registry that matches the project's compute type, then turns its channel loss series
 * into a read-only table with one row per time step. Date, time, inflow and outflow columns are
 * always present; observed flow, stage and observed stage follow only when the series holds them.
 * A missing result yields a centered message and clears visible.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.ChannelLossSeries;
import hms.cache.ReachState;
import hms.gui.GraphOwner;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer2;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Contents of Results frame when tab = data table.
 *
 */
public class ResultTablePanel extends ParentFrame
{
	/**
	 * @param aOwner panel that handles results
	 * @param aProject project being evaluated
	 * @param aRun run/event/trial name
	 * @param aVariable forecast/variable name
	 * @param aReach reach name
	 */
	public ResultTablePanel(final GraphOwner aOwner,
		final ComputeBase aProject, final String aRun, final String aVariable,
		final String aReach)
	{
		super(aOwner, aProject, aRun, aVariable, aReach);
	}

	/** Build the panel holding the reach time-series table. */
	@Override
    protected JPanel buildContentPanel()
	{
		//	Find data.
		JPanel bottomPanel;

		bottomPanel = new JPanel();

		ReachState rs = null;

		// Each compute type has its own registry and key. Run and trial use description alone,
		// forecast adds variantName, depth-area adds pointName, and frequency analysis adds both.
		// Any other type leaves rs null.
		if (getProjectType().equals(ComputeType.RUN))
		{
			rs =
				(ReachState)ProjectDataRegistry.getRunResults().find(project.getName(),
					description, false);
		}
		else if (getProjectType().equals(ComputeType.TRIAL))
		{
			rs =
				(ReachState)ProjectDataRegistry.getOptimizationResults().lookup(project.getName(),
					description, false);
		}
		else if (getProjectType().equals(ComputeType.FORECAST))
		{
			rs =
				(ReachState)ProjectDataRegistry.getForecastResults().find(project.getName(),
					variantName, description, false);
		}
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
		{
			rs =
				(ReachState)ProjectDataRegistry.getDepthAreaResults().lookup(project.getName(),
					pointName, description, false);
		}
		else if( getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
		{
			rs = (ReachState) ProjectDataRegistry.getFrequencyResults().lookup(project.getName(),
				pointName, description, variantName, false);
		}

		if (rs == null)
		{
			final JLabel label =
				new JLabel(Messages.getText("RchTS_NoResults"),
					SwingConstants.CENTER);

			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(label, BorderLayout.CENTER);
			visible = false;
			return bottomPanel;
		}
		final ChannelLossSeries loss = rs.getChannelLossSeries();


		final JScrollPane scroll;

		//	Units.
		String flowUnits, elevUnits;

		// Unit system 1 selects the US flow and elevation labels; any other value selects the SI
		// labels.
		if (loss.getUnitSystem() == 1)
		{
			flowUnits = "(" + Messages.getText("Summary_Flow_US") + ")";
			elevUnits = "(" + Messages.getText("Summary_Elev_US") + ")";
		}
		else
		{
			flowUnits = "(" + Messages.getText("Summary_Flow_SI") + ")";
			elevUnits = "(" + Messages.getText("Summary_Elev_SI") + ")";
		}
		// These two flags are kept in fields, while observed stage is asked of the series each
		// time it is needed. Headings and cells add optional columns in the same order, so each
		// value lands under its own heading.
		hasFirstOptionalColumn = loss.hasObservedFlow();
		hasSecondOptionalColumn = loss.hasStage();
		final int rows = loss.getTimeCount();

		if (rows > 0)
		{
			//	Columns.
			int cols = 4;
			if (hasFirstOptionalColumn)
				cols++;
			if (hasSecondOptionalColumn)
				cols++;
			if (loss.hasObservedStage())
				cols++;

			final String[] headings = new String[cols];
			int n = 0;

			headings[n++] = Messages.getText("RchTS_Date");
			headings[n++] = Messages.getText("RchTS_Time");

			// The newline splits each heading into a name line and a units line, drawn by the
			// MultiLineListRenderer set on every column below.
			headings[n++] = Messages.getText("RchTS_Inflow") + "\n" + flowUnits;

			headings[n++] = Messages.getText("RchTS_Outflow") + "\n" + flowUnits;

			if (hasFirstOptionalColumn)
			{
				headings[n++] = Messages.getText("RchTS_ObsQ") + "\n" + flowUnits;
			}
			if (hasSecondOptionalColumn) // stage
			{
				headings[n++] = Messages.getText("RchTS_Stage") + "\n" + elevUnits;
			}
			if (loss.hasObservedStage())
			{
				headings[n++] =
					Messages.getText("RchTS_ObservedStage") + "\n" + elevUnits;
			}

			final Object[][] data = new Object[rows][cols];
			// One ParameterValue is reused for every cell; each cell keeps the string returned by
			// toString, so later setValue calls do not change cells already filled.
			final ParameterValue instance = new ParameterValue();
			int r, c;
			HecTime time;

			for (r = 0; r < rows; r++)
			{
				c = 0;
				time = loss.getTime(r);
				//	Date.
				data[r][c++] = DataUtil.formatDate(time);

				//	Time.
				data[r][c++] = DataUtil.formatTime(time);

				//	Inflow.
				instance.setValue(loss.getInflow(time));
				data[r][c++] = instance.toString();

				//	Outflow.
				instance.setValue(loss.getOutflow(time));
				data[r][c++] = instance.toString();

				if (hasFirstOptionalColumn)
				{
					//	Observed flow.
					instance.setValue(loss.getObservedFlow(time));
					data[r][c++] = instance.toString();
				}
				if (hasSecondOptionalColumn)
				{
					//	Stage.
					instance.setValue(loss.getStage(time));
					data[r][c++] = instance.toString();
				}
				if (loss.hasObservedStage())
				{
					//	Observed stage.
					instance.setValue(loss.getObservedStage(time));
					data[r][c++] = instance.toString();
				}
			}
			//	Create table.
			final FlaggedTableModel model =
				new FlaggedTableModel(data, headings);
			// Every column is made non-editable, and row insert, append and delete are disabled
			// further down, so the table only displays results.
			for (c = 0; c < cols; c++)
				model.setColumnEditable(false, c);

			table = new ResultsTable(model);
			table.setExportSource(this);

			final TableColumnModel colModel = table.getColumnModel();
			TableColumn tcol;
			AlignedCellRenderer2 renderer;

			//	Date.
			tcol = colModel.getColumn(0);
			renderer = new AlignedCellRenderer2();
			renderer.setHorizontalAlignment(SwingConstants.LEADING);
			tcol.setCellRenderer(renderer);
			tcol.setHeaderRenderer(new MultiLineListRenderer());
			tcol.setMinWidth(65);
			tcol.setPreferredWidth(75);
			tcol.setMaxWidth(100);

			//	Time.
			tcol = colModel.getColumn(1);
			renderer = new AlignedCellRenderer2();
			renderer.setHorizontalAlignment(SwingConstants.LEADING);
			tcol.setCellRenderer(renderer);
			tcol.setHeaderRenderer(new MultiLineListRenderer());
			tcol.setMinWidth(35);
			tcol.setPreferredWidth(45);
			tcol.setMaxWidth(70);

			//	Data.
			for (c = 2; c < cols; c++)
			{
				tcol = colModel.getColumn(c);
				renderer = new AlignedCellRenderer2();
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
				tcol.setCellRenderer(renderer);
				tcol.setHeaderRenderer(new MultiLineListRenderer());
				tcol.setMinWidth(35);
				tcol.setPreferredWidth(75);
				tcol.setMaxWidth(200);
			}
			//	Create scroll pane.
			scroll = new JScrollPane(table);

			scroll.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scroll.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			//	Resize.
			TableUtils.fitColumnWidths(table);

			// With auto-resize off, columns keep the widths fitted above, and a horizontal scroll
			// bar appears when they are wider than the view.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(true);

			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);

			bottomPanel.setLayout(new BorderLayout());
			bottomPanel.add(scroll, BorderLayout.CENTER);
			// Empty border of 0 pixels at the top, 12 at the left, 11 at the bottom and 11 at the
			// right around the scroll pane.
			final Border lowered = BorderFactory.createEmptyBorder(0, 12, 11, 11);

			bottomPanel.setBorder(lowered);
		}
		// When rows is 0, this returns the bare panel with no table, border or message, and
		// visible is left as it was.
		return bottomPanel;
	}
}
