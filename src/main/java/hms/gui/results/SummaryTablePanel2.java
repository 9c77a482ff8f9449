/*
 * Builds a read-only table of one subbasin's results for the compute type of the project. The
 * element data is looked up in the registry store that matches that type, using inherited fields
 * such as description, variantName and pointName. When no data is found, a centered message label
 * is shown and visible is cleared. Otherwise the data yields a series, unit labels are picked by
 * its unit system, and the column count follows its optional series flags. Rows are filled in the
 * same column order as the headers and wrapped in a ResultsTable inside a scroll pane.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SubbasinElement;
import hms.cache.SubbasinSeries;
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
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**Panel to show subbasin results in a table editor. The date and time columns
 * are leading-aligned and the value columns are centered.
 */
public class SummaryTablePanel2 extends ParentFrame
{
	/**
	 * The three labels are passed on unchanged to ParentFrame.
	 */
	public SummaryTablePanel2(GraphOwner owner, ComputeBase project, String flowLinearLabel, String flowLabel, String elevLabel)
	{
		super(owner, project, flowLinearLabel, flowLabel, elevLabel);
	}

	/**Build the table panel for the subbasin results.
	 * @return the panel initialized by this method
	 */
	@Override
    protected JPanel buildContentPanel()
	{
		JPanel contentPanel1 = new JPanel();
		// Stays null when the compute type matches none of the five branches below, which leads to
		// the no-results label.
		SubbasinElement data = null;

		// get the data object from the registry store for the compute type
		if (getProjectType().equals(ComputeType.RUN))
			data = (SubbasinElement)ProjectDataRegistry.getRunResults().getElementData(project.getName(),
					description, false);
		else if (getProjectType().equals(ComputeType.TRIAL))
			data = (SubbasinElement)ProjectDataRegistry.getOptimizationResults().getElementData(project.getName(),
					description, false);
		else if (getProjectType().equals(ComputeType.FORECAST))
			data = (SubbasinElement)ProjectDataRegistry.getForecastResults().getElementData(project.getName(),
					variantName, description, false);
		else if (getProjectType().equals(ComputeType.DEPTH_AREA))
			data = (SubbasinElement)ProjectDataRegistry.getDepthAreaResults().getElementData(project.getName(),
					pointName, description, false);
		else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
			data = (SubbasinElement)ProjectDataRegistry.getFrequencyResults().getElementData(project.getName(),
					pointName, description, variantName, false);
		// Returns early with only the message label, and sets visible to false so the caller can
		// tell that no results exist.
		if (data == null)
		{
			JLabel label = new JLabel(Messages.getText("SubTS_NoResults"), SwingConstants.CENTER);
			contentPanel1.setLayout(new BorderLayout());
			contentPanel1.add(label, BorderLayout.CENTER);
			visible = false;
			return contentPanel1;
		}
		// Every value in the table is read from this series, by row for the time and by time for
		// the values.
		SubbasinSeries series = (SubbasinSeries)data.buildSeries();
		// set the column variable labels
		String linearUnit;
		String elUnit;
		String flUnit;
		// A unit system of 1 selects the US labels and any other value selects SI; each label is
		// wrapped in parentheses to form the second header line.
		if (series.getUnitSystem()==1)
		{
			linearUnit = "("+Messages.getText("Summary_Flow_Linear_US")+")";
			flUnit = "("+Messages.getText("Summary_Flow_US")+")";
			elUnit = "("+Messages.getText("Summary_Elev_US")+")";
		}
		else
		{
			linearUnit = "("+Messages.getText("Summary_Flow_Linear_SI")+")";
			flUnit = "("+Messages.getText("Summary_Flow_SI")+")";
			elUnit = "("+Messages.getText("Summary_Elev_SI")+")";
		}

		// The first optional column is observed flow and the second is stage; both flags decide
		// the columns here and in every row.
		hasFirstOptionalColumn = series.hasObservedFlow();
		hasSecondOptionalColumn = series.hasStage();
		// With zero rows the panel is returned with no layout, border or table, and visible is not
		// cleared.
		int nRows = series.getRowCount();
		if(nRows > 0)
		{
		// build the table
			int nCol = 8;
			if (hasFirstOptionalColumn) nCol++;
			if (hasSecondOptionalColumn) nCol++;
			// Observed stage has no flag field, so the series is asked again here, in the headers
			// and in every row; all three checks must agree or pos overruns or underfills the row.
			if (series.hasObservedStage()) nCol++;
			String[] columnNames = new String[nCol];
			int pos = 0;
			columnNames[pos++] = Messages.getText("SubTS_Date");
			columnNames[pos++] = Messages.getText("SubTS_Time");
			// The newline splits each header into a name line and a unit line, which the
			// MultiLineListRenderer set below draws on two lines.
			columnNames[pos++] = Messages.getText("SubTS_Precip")+"\n"+linearUnit;
			columnNames[pos++] = Messages.getText("SubTS_Loss")+"\n"+linearUnit;
			columnNames[pos++] = Messages.getText("SubTS_Excess")+"\n"+linearUnit;
			columnNames[pos++] = Messages.getText("SubTS_Direct")+"\n"+flUnit;
			columnNames[pos++] = Messages.getText("SubTS_Baseflow")+"\n"+flUnit;
			columnNames[pos++] = Messages.getText("SubTS_TotalQ")+"\n"+flUnit;
			if (hasFirstOptionalColumn)
				columnNames[pos++] = Messages.getText("SubTS_ObsQ")+"\n"+flUnit;
			if (hasSecondOptionalColumn)
				columnNames[pos++] = Messages.getText("SubTS_Stage")+"\n"+elUnit;
			if (series.hasObservedStage())
				columnNames[pos++] = Messages.getText("SubTS_ObservedStage")+"\n"+elUnit;
			Object[][] subbasinData = new Object[nRows][nCol];

			// One ParameterValue is reused for every cell; each toString result is stored at once,
			// so later calls do not change cells already filled.
			ParameterValue pValue = new ParameterValue();
			for(int row=0; row<nRows; row++)
			{
				// pos restarts for each row so cells land in the same order as columnNames; a
				// column added to one list must be added to the other at the same position.
				pos = 0;
				HecTime time = series.getTime(row);
				subbasinData[row][pos++] = DataUtil.formatDate(time);
				subbasinData[row][pos++] = DataUtil.formatTime(time);
				if (row == 0)
				{	// don't display precip, loss, or excess for row 0
					subbasinData[row][pos++] = "";
					subbasinData[row][pos++] = "";
					subbasinData[row][pos++] = "";
				}
				else
				{
					pValue.setValue(series.getIncrementalPrecip(time));
					subbasinData[row][pos++] = pValue.toString();
					pValue.setValue(series.getPrecipLoss(time));
					subbasinData[row][pos++] = pValue.toString();
					pValue.setValue(series.getPrecipExcess(time));
					subbasinData[row][pos++] = pValue.toString();
				}
				pValue.setValue(series.getDirectRunoff(time));
				subbasinData[row][pos++] = pValue.toString();
				pValue.setValue(series.getBaseflow(time));
				subbasinData[row][pos++] = pValue.toString();
				pValue.setValue(series.getTotalFlow(time));
				subbasinData[row][pos++] = pValue.toString();
				if (hasFirstOptionalColumn)
				{
					pValue.setValue(series.getObservedFlow(time));
					subbasinData[row][pos++] = pValue.toString();
				}
				if (hasSecondOptionalColumn)
				{
					pValue.setValue(series.getStage(time));
					subbasinData[row][pos++] = pValue.toString();
				}
				if (series.hasObservedStage())
				{
					pValue.setValue(series.getObservedStage(time));
					subbasinData[row][pos++] = pValue.toString();
				}
			}
			// create the table model and then the table
			FlaggedTableModel model = new FlaggedTableModel(subbasinData, columnNames);
			// Every column is made non-editable, and row insert, append and delete are disabled
			// below, so the table only displays results.
			for (int i=0; i<nCol; i++)
				model.setColumnEditable(false, i);
			table = new ResultsTable(model);
			table.setResultsPanel(this);
			TableColumnModel columnModel = table.getColumnModel();

			// Date and time columns are leading-aligned with narrow width bounds, 65 to 100 pixels
			// for the date and 35 to 70 for the time.
			TableColumn column = columnModel.getColumn(0);
			AlignedCellRenderer2 alignedRenderer = new AlignedCellRenderer2();
			alignedRenderer.setHorizontalAlignment(SwingConstants.LEADING);
			column.setCellRenderer(alignedRenderer);
			column.setHeaderRenderer(new MultiLineListRenderer());
			column.setMinWidth(65);
			column.setPreferredWidth(75);
			column.setMaxWidth(100);

			column = columnModel.getColumn(1);
			alignedRenderer = new AlignedCellRenderer2();
			alignedRenderer.setHorizontalAlignment(SwingConstants.LEADING);
			column.setCellRenderer(alignedRenderer);
			column.setHeaderRenderer(new MultiLineListRenderer());
			column.setMinWidth(35);
			column.setPreferredWidth(45);
			column.setMaxWidth(70);

			// Each value column from index 2 on is centered, with width bounds of 35 to 200 and a
			// preferred width of 75.
			for (int i=2; i<nCol; i++)
			{
				column =columnModel.getColumn(i);
				alignedRenderer=new AlignedCellRenderer2();
				alignedRenderer.setHorizontalAlignment(SwingConstants.CENTER);
				column.setCellRenderer(alignedRenderer);
				column.setHeaderRenderer(new MultiLineListRenderer());
				column.setMinWidth(35);
				column.setPreferredWidth(75);
				column.setMaxWidth(200);
			}
			JScrollPane scrollPane = new JScrollPane(table);			
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// Widths are fitted after the renderers and bounds are set; auto-resize is then turned
			// off, so a table wider than the view gets a horizontal scroll bar.
			TableUtils.fitColumnWidths(table);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(true);
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
			contentPanel1.setLayout(new BorderLayout());
			contentPanel1.add(scrollPane, BorderLayout.CENTER);
			// empty margin around the table
			contentPanel1.setBorder(BorderFactory.createEmptyBorder(0,12,11,11));
		}// if nRows > 0
		// Reached with either the filled table panel or, when there are zero rows, an empty panel.
		return contentPanel1;
	}
}
