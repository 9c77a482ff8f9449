/*
 * Builds the reservoir time-series table for one result. buildContentPanel finds the result in the
 * registry that matches the compute type. It then either shows a centered no-results message or
 * turns the reservoir series into a read-only ResultsTable inside a scroll pane. Which columns
 * appear depends on which optional series are present, and the header and cell arrays are filled
 * in the same order so each value lands under its heading. A series with zero time steps yields an
 * empty panel with no layout set.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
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
import hms.cache.ReservoirResult;
import hms.cache.ReservoirSeries;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TimeSeriesPanel extends ParentFrame {

    //---------------------------------------------------------------------
    public TimeSeriesPanel(GraphOwner parent, ComputeBase project, String variant,
                                String scenario, String point) {

        super(parent, project, variant, scenario, point);
    }

    //---------------------------------------------------------------------
    @Override
    protected JPanel buildContentPanel() {

        // Returned unchanged when the series has no time steps, so the caller gets an empty panel
        // rather than null.
        JPanel panel = new JPanel();

        //  Get the results set from the cache;
        //  if the result set is null the panel shows a message
        ReservoirResult resultSet = null;

        // The lookup keys differ by type. Run and trial use description, forecast adds
        // variantName, depth-area adds pointName, and frequency analysis uses pointName,
        // description and variantName. Any unmatched type keeps resultSet null and goes to the
        // message branch.
        if (getProjectType().equals(ComputeType.RUN)) {
            resultSet = (ReservoirResult)ProjectDataRegistry.getRunResults().find(
                    project.getName(), description, false);
        } else if (getProjectType().equals(ComputeType.TRIAL)) {
            resultSet = (ReservoirResult)ProjectDataRegistry.getOptimizationResults().load(
                    project.getName(), description, false);
        } else if (getProjectType().equals(ComputeType.FORECAST)) {
            resultSet = (ReservoirResult)ProjectDataRegistry.getForecastResults().find(
                    project.getName(), variantName, description, false);
        } else if (getProjectType().equals(ComputeType.DEPTH_AREA)) {
            resultSet = (ReservoirResult)ProjectDataRegistry.getDepthAreaResults().load(
                    project.getName(), pointName, description, false);
        } else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            resultSet = (ReservoirResult)ProjectDataRegistry.getFrequencyResults().load(
                    project.getName(), pointName, description, variantName, false);
        }

        if (resultSet == null) {
            JLabel nLabel = new JLabel(Messages.getText("ResTS_NoResults"),
                    SwingConstants.CENTER);
            panel.setLayout(new BorderLayout());
            panel.add(nLabel, BorderLayout.CENTER);
            // visible is cleared only in this branch; a found result leaves it unchanged here.
            visible = false;
        } else {

            ReservoirSeries series = resultSet.getReservoirSeries();

            // The labels come from series.getCount: exactly 1 selects US, any other count SI. They
            // are wrapped in parentheses here so the headers can append them directly.
            String volumeLabel, flowLabel, zLabel;

            //  Choose US or SI unit labels
            if (series.getCount() == 1) {
                volumeLabel = "(" + Messages.getText("Summary_Flow_Volume_US") + ")";
                flowLabel = "(" + Messages.getText("Summary_Flow_US") + ")";
                zLabel = "(" + Messages.getText("Summary_Elev_US") + ")";
            } else {
                volumeLabel = "(" + Messages.getText("Summary_Flow_Volume_SI") + ")";
                flowLabel = "(" + Messages.getText("Summary_Flow_SI") + ")";
                zLabel = "(" + Messages.getText("Summary_Elev_SI") + ")";
            }

            // These two flags are kept in fields, while the adjusted, observed and pool checks
            // query the series each time they are needed.
            hasFirstOptionalColumn = series.hasQualityValues();
            hasSecondOptionalColumn = series.hasFlaggedValues();
            int nRows = series.getTimeCount();

            if (nRows > 0) {

                // Date, time, inflow, storage and outflow are always present. Each optional series
                // adds one column, up to ten in all. For example, quality values and pool
                // elevations alone give 5 + 2 = 7.
                int nCol = 5;

                if (hasFirstOptionalColumn) {
                    nCol = nCol + 1;
                }

                if (hasSecondOptionalColumn) {
                    nCol = nCol + 1;
                }

                if (series.hasAdjustedValues()) {
                    nCol = nCol + 1;
                }

                if (series.hasObservedElevations()) {
                    nCol = nCol + 1;
                }

                if (series.hasPoolElevations()) {
                    nCol = nCol + 1;
                }

                //  Prepare headers
                String[] colhead = new String[nCol];
                // nit advances after each header. The conditions below mirror the ones that sized
                // nCol, so nit finishes at exactly nCol with every slot filled.
                int nit = 0;
                colhead[nit++] = Messages.getText("ResTS_Date");
                colhead[nit++] = Messages.getText("ResTS_Time");
                // The newline splits each header into a name line and a unit line, which the
                // MultiLineListRenderer set on every column displays.
                colhead[nit++] = Messages.getText("ResTS_Inflow") + "\n" + flowLabel;
                colhead[nit++] = Messages.getText("ResTS_Storage") + "\n" + volumeLabel;

                if (series.hasPoolElevations()) {
                    colhead[nit++] = Messages.getText("ResTS_Elevation") + "\n" + zLabel;
                }

                if (series.hasObservedElevations()) {
                    colhead[nit++] = Messages.getText("ResTS_Elevation_Observed") + "\n" + zLabel;
                }

                // Outflow follows the elevation columns and precedes the three optional ones. In
                // the example above the order is Date, Time, Inflow, Storage, Elevation, Outflow,
                // ObsQ.
                colhead[nit++] = Messages.getText("ResTS_Outflow") + "\n" + flowLabel;

                if (hasFirstOptionalColumn) {
                    colhead[nit++] = Messages.getText("ResTS_ObsQ") + "\n" + flowLabel;
                }

                if (hasSecondOptionalColumn) {
                    colhead[nit++] = Messages.getText("ResTS_Stage") + "\n" + zLabel;
                }

                if (series.hasAdjustedValues()) {
                    colhead[nit++] = Messages.getText("ResTS_ObservedStage") + "\n" + zLabel;
                }

                //  Prepare data
                Object[][] d = new Object[nRows][nCol];

                //  I use one ParameterValue to format all units as needed by the model
                ParameterValue pValue = new ParameterValue();

                // Each row repeats the header order exactly, and every value is looked up by the
                // row's HecTime rather than by the index i.
                for (int i=0; i<nRows; i=i+1) {

                    // nvals restarts at 0 for each row and ends at nCol, matching the number of
                    // headers.
                    int nvals = 0;
                    HecTime rowTime = series.getTime(i);
                    d[i][nvals++] = DataUtil.formatDate(rowTime);
                    d[i][nvals++] = DataUtil.formatTime(rowTime);

                    //  Format the inflow
                    pValue.setValue(series.getInflow(rowTime));
                    d[i][nvals++] = pValue.toString();

                    //  storage
                    pValue.setValue(series.getStorage(rowTime));
                    d[i][nvals++] = pValue.toString();

                    if (series.hasPoolElevations()) {
                        pValue.setValue(series.getPoolElevation(rowTime));
                        d[i][nvals++] = pValue.toString();
                    }

                    if (series.hasObservedElevations()) {
                        pValue.setValue(series.getObservedElevation(rowTime));
                        d[i][nvals++] = pValue.toString();
                    }

                    // getValue supplies the outflow column, which keeps its fixed place after the
                    // elevations.
                    pValue.setValue(series.getValue(rowTime));
                    d[i][nvals++] = pValue.toString();

                    if (hasFirstOptionalColumn) {
                        pValue.setValue(series.getQualityValue(rowTime));
                        d[i][nvals++] = pValue.toString();
                    }

                    if (hasSecondOptionalColumn) {
                        pValue.setValue(series.getFlaggedValue(rowTime));
                        d[i][nvals++] = pValue.toString();
                    }

                    if (series.hasAdjustedValues()) {
                        pValue.setValue(series.getAdjustedValue(rowTime));
                        d[i][nvals++] = pValue.toString();
                    }

                }

                // The loop below marks every column non-editable, so cells cannot be changed in
                // place.
                FlaggedTableModel model = new FlaggedTableModel(d, colhead);

                for (int i=0; i<nCol; i=i+1) {
                    model.setColumnEditable(false, i);
                }

                //  Create the table
                table = new ResultsTable(model);
                table.setExportSource(this);

                //  ColumnModel for format
                TableColumnModel tcModel = table.getColumnModel();

                // The date and time columns are left-aligned with narrow width limits. The numeric
                // columns from index 2 on are centered with limits of 35 to 200 pixels.
                TableColumn col0 = tcModel.getColumn(0);
                AlignedCellRenderer2 renderer0 = new AlignedCellRenderer2();
                renderer0.setHorizontalAlignment(SwingConstants.LEADING);
                col0.setCellRenderer(renderer0);
                col0.setHeaderRenderer(new MultiLineListRenderer());

                col0.setMinWidth(65);
                col0.setPreferredWidth(75);
                col0.setMaxWidth(100);

                TableColumn col1 = tcModel.getColumn(1);
                AlignedCellRenderer2 renderer1 = new AlignedCellRenderer2();
                renderer1.setHorizontalAlignment(SwingConstants.LEADING);
                col1.setCellRenderer(renderer1);
                col1.setHeaderRenderer(new MultiLineListRenderer());

                col1.setMinWidth(35);
                col1.setPreferredWidth(45);
                col1.setMaxWidth(70);

                for (int i=2; i<nCol; i=i+1) {
                    TableColumn col = tcModel.getColumn(i);
                    AlignedCellRenderer2 renderer = new AlignedCellRenderer2();
                    renderer.setHorizontalAlignment(SwingConstants.CENTER);
                    col.setCellRenderer(renderer);
                    col.setHeaderRenderer(new MultiLineListRenderer());

                    col.setMinWidth(35);
                    col.setPreferredWidth(75);
                    col.setMaxWidth(200);
                }

                //  Add the table to a scroll pane
                JScrollPane scroll = new JScrollPane(table);
                scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                //Fit the table columns to the preferred widths.
                TableUtils.fitColumnWidths(table);

                // With auto-resize off, the widths set by fitColumnWidths are kept, and the scroll
                // pane shows its horizontal bar when the columns are wider than the viewport.
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                // Dragging headers reorders only the view; JTable keeps the model's column order
                // unchanged.
                table.getTableHeader().setReorderingAllowed(true);

                // Insert, append and delete are all disabled, so the table remains a read-only
                // view of the series.
                table.setInsertRowEnabled(false);
                table.setAppendRowEnabled(false);
                table.setDeleteRowEnabled(false);

                //  Lay out the panel
                panel.setLayout(new BorderLayout());
                panel.add(scroll, BorderLayout.CENTER);
                panel.setBorder(BorderFactory.createEmptyBorder(0, 12, 11, 11));
            }
        }

        return panel;
    }
}
