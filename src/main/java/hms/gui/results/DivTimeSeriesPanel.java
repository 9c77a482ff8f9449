/*
 * Builds the table of diversion time series results. It fetches the DiversionResult from the
 * results store that matches the compute type, reads its summary, and turns each time step into a
 * row of formatted strings. Inflow, diversion and outflow columns are always present; observed
 * flow, stage and observed stage columns appear only when the summary has them. Each row is filled
 * in the same order as the headers so that values line up. When no result is found, a centred
 * message is shown instead.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.DiversionResult;
import hms.cache.SummaryData;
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

/**
 * Panel with a table of the diversion time series results.
 */
public class DivTimeSeriesPanel extends ParentFrame
{
  private boolean observedFlow;
  private boolean hasStage;

  public DivTimeSeriesPanel(GraphOwner dialog, ComputeBase project, String computeVariant, String computePoint, String subPoint)
  {
    super(dialog, project, computeVariant, computePoint, subPoint);
  }

  /**
   * Get the panel that will be the content of this dialog.
   */
  @Override
  protected JPanel buildContentPanel()
  {
    JPanel contentPanel = new JPanel();
    DiversionResult result = null;

    // Each compute type has its own store and lookup key. Run and trial results use the project
    // name and description, forecast adds variantName, depth-area adds pointName, and frequency
    // analysis adds both. Any other type leaves result null.
    if (getProjectType().equals(ComputeType.RUN))
    {
      result = (DiversionResult) DataStore.getRunResults().getResult(this.project.getName(), description, false);
    }
    else if (getProjectType().equals(ComputeType.TRIAL))
    {
      result = (DiversionResult) DataStore.getTrialResults().getResult(this.project.getName(), description, false);
    }
    else if (getProjectType().equals(ComputeType.FORECAST))
    {
      result = (DiversionResult) DataStore.getForecastResults().getResult(this.project.getName(), variantName, description, false);
    }
    else if (getProjectType().equals(ComputeType.DEPTH_AREA))
    {
      result = (DiversionResult)DataStore.getDepthAreaResults().getResult(this.project.getName(), pointName, description, false);
    }
    else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS))
    {
      result = (DiversionResult)DataStore.getFrequencyResults().getResult(this.project.getName(), pointName, description, variantName, false);
    }

    // If no results available, report that.
    if (result == null)
    {
      // Any compute type not listed above also ends up here, as does a lookup that finds nothing.
      JLabel noResults = new JLabel(Messages.getString("DivTS_NoResults"), SwingConstants.CENTER);
      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(noResults, BorderLayout.CENTER);
      this.visible = false;
      return contentPanel;
    }

    // Get summary.
    SummaryData summary = result.getSummary();

    String q;
    String h;
    // Unit system 1 selects the _US flow and elevation labels; any other value selects the _SI
    // labels.
    if (summary.getUnitSystem() == 1)
    {
      q = "(" + Messages.getString("Summary_Flow_US") + ")";
      h = "(" + Messages.getString("Summary_Elev_US") + ")";
    }
    else
    {
      q = "(" + Messages.getString("Summary_Flow_SI") + ")";
      h = "(" + Messages.getString("Summary_Elev_SI") + ")";
    }

    // The observed flow and stage flags are kept in fields, while the observed stage flag is only
    // needed while building this table.
    observedFlow = summary.hasObservedFlow();
    hasStage = summary.hasStage();
    boolean hasObservedStage = summary.hasObservedStage();

    int hours = summary.getRowCount();
    // With no time steps, the panel is returned empty, with neither a table nor a message.
    if (hours > 0)
    {

      // Date, time, inflow, diversion and outflow make five fixed columns. For example, a summary
      // with observed flow and stage but no observed stage gives 7 columns: the five fixed ones,
      // then observed flow, then stage.
      int fieldCount = 5;
      if (observedFlow) fieldCount++;
      if (hasStage) fieldCount++;
      if (hasObservedStage) fieldCount++;

      String[] cols = new String[fieldCount];
      int itemNo = 0;
      cols[itemNo++] = Messages.getString("DivTS_Date");
      cols[itemNo++] = Messages.getString("DivTS_Time");
      // The units follow a line break in the header text, which is drawn by MultiLineListRenderer.
      cols[itemNo++] = Messages.getString("DivTS_Inflow") + "\n" + q;
      cols[itemNo++] = Messages.getString("DivTS_Diversion") + "\n" + q;
      cols[itemNo++] = Messages.getString("DivTS_Outflow") + "\n" + q;
      if (observedFlow) cols[itemNo++] = Messages.getString("DivTS_ObsQ") + "\n" + q;
      if (hasStage) cols[itemNo++] = Messages.getString("DivTS_Stage") + "\n" + h;
      if (hasObservedStage) cols[itemNo++] = Messages.getString("DivTS_ObservedStage") + "\n" + h;

      Object[][] summaryData = new Object[hours][fieldCount];

      // One ParameterValue is reused for every cell. Each value is set and then turned into text
      // straight away, so no cell holds the shared object.
      ParameterValue vp = new ParameterValue();

      for (int i = 0; i < hours; ++i)
      {
        int j = 0;
        HecTime time = summary.getTime(i);
        summaryData[i][j++] = DataUtil.formatDate(time);
        summaryData[i][j++] = DataUtil.formatTime(time);
        vp.set(summary.getInflow(time));
        summaryData[i][j++] = vp.toString();
        vp.set(summary.getDiversion(time));
        summaryData[i][j++] = vp.toString();
        vp.set(summary.getOutflow(time));
        summaryData[i][j++] = vp.toString();
        if (observedFlow)
        {
          vp.set(summary.getObservedFlow(time));
          summaryData[i][j++] = vp.toString();
        }
        if (hasStage)
        {
          vp.set(summary.getStage(time));
          summaryData[i][j++] = vp.toString();
        }
        if (hasObservedStage)
        {
          vp.set(summary.getObservedStage(time));
          summaryData[i][j++] = vp.toString();
        }
      }
      // All cells are read-only.
      FlaggedTableModel eztm = new FlaggedTableModel(summaryData, cols);
      // Set editability of columns.
      for (int i = 0; i < cols.length; ++i)
      {
        eztm.setColumnEditable(false, i);
      }

      // Construct table (view) and build scroll panel (view port) to contain it.
      table = new ResultsTable(eztm);
      table.setOwner(this);


      TableColumnModel cm = table.getColumnModel();

      // Date column: left aligned, 65 to 100 pixels wide, 75 preferred.
      TableColumn column = cm.getColumn(0);
      AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
      renderer.setHorizontalAlignment(SwingConstants.LEADING);
      column.setCellRenderer(renderer);
      column.setHeaderRenderer(new MultiLineListRenderer());
      column.setMinWidth(65);
      column.setPreferredWidth(75);
      column.setMaxWidth(100);
      // Time column: left aligned, 35 to 70 pixels wide, 45 preferred.
      column = cm.getColumn(1);
      renderer = new AlignedCellRenderer2();
      renderer.setHorizontalAlignment(SwingConstants.LEADING);
      column.setCellRenderer(renderer);
      column.setHeaderRenderer(new MultiLineListRenderer());
      column.setMinWidth(35);
      column.setPreferredWidth(45);
      column.setMaxWidth(70);
      // Every value column is centred, 35 to 200 pixels wide, 75 preferred.
      for (int i = 2; i < cols.length; ++i)
      {
        column = cm.getColumn(i);

        renderer = new AlignedCellRenderer2();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(renderer);
        column.setHeaderRenderer(new MultiLineListRenderer());
        column.setMinWidth(35);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);
      }

      JScrollPane scrollPane = new JScrollPane(table);
      // Show scroll bars only when needed
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      // Size the columns, then turn automatic resizing off.
      TableUtils.fitColumnWidths(table);
      // With automatic resizing off, the columns keep their fitted widths, and the horizontal
      // scroll bar appears when they exceed the view.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.getTableHeader().setReorderingAllowed(true);

      // The table is for display only: neither rows, columns nor cells can be selected, and
      // nothing can be edited.
      table.setRowSelectable(false);
      table.setColumnSelectable(false);
      table.setCellSelectable(false);


      contentPanel.setLayout(new BorderLayout());
      contentPanel.add(scrollPane, BorderLayout.CENTER);
      // Empty border of 12 pixels on the left, 11 on the bottom and right, and none on top.
      contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
    }

    return contentPanel;

  }


} //DivTimeSeriesPanel
