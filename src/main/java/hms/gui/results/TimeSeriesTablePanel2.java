/*
 * Builds a read-only table of one element's computed time series. It finds cached results by
 * compute type, using the same keys as the summary views. It then converts them to a SeriesData
 * record and sizes the table from three fixed columns plus up to three optional ones. Column
 * headers, row strings and per-column renderers are built in one matching order. The table is
 * wrapped in a scroll pane with no auto-resize.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SeriesData;
import hms.cache.SourceState;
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
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the computed time series values of a model element.
 */
    
public class TimeSeriesTablePanel2 extends ParentFrame {
    

    public TimeSeriesTablePanel2 (GraphOwner frame,
        ComputeBase project, String point, String variant, String description) {
            
            super(frame, project, point, variant, description);
    }
    
    //=========================================================
    
    @Override
    protected JPanel buildContentPanel () {

        JPanel panel = new JPanel();

        // RUN and TRIAL use project name and description. FORECAST puts variantName first, and
        // DEPTH_AREA puts pointName first. FREQUENCY_ANALYSIS uses pointName, description,
        // variantName. Any other compute type ends up on the no-results path.
        SourceState cache = null;
        if (getProjectType().equals(ComputeType.RUN)) {
            cache = (SourceState) ProjectDataRegistry.getRunResults().
                get(project.getName(), description, false);
        } else if (getProjectType().equals(ComputeType.TRIAL)) {
            cache = (SourceState) ProjectDataRegistry.getOptimizationResults().
                get(project.getName(), description, false);
        } else if (getProjectType().equals(ComputeType.FORECAST)) {
            cache = (SourceState) ProjectDataRegistry.getForecastResults().
                get(project.getName(), variantName, description, false);
        } else if (getProjectType().equals(ComputeType.DEPTH_AREA)) {
            cache = (SourceState) ProjectDataRegistry.getDepthAreaResults().
                get(project.getName(), pointName, description, false);
        } else if (getProjectType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            cache = (SourceState) ProjectDataRegistry.getFrequencyResults().
                get(project.getName(), pointName, description, variantName, false);
        }
        
        // Without cached results, the panel holds only a centered no-results label, and visible is
        // set to false for the owning code.
        if (cache == null) {
            JLabel label = new JLabel(Messages.getText("SrcTS_NoResults"), SwingConstants.CENTER);
	        panel.setLayout(new BorderLayout());
	        panel.add(label, BorderLayout.CENTER);
            visible = false;
            return panel;
        }
        
        
        SeriesData data = cache.toRecord();

        String units;
        String unitsElev;
        // A count of exactly 1 selects US labels for flow and elevation, and any other count
        // selects SI. The labels only decorate headers and never convert values.
        if (data.getCount() == 1) {
            units = "(" + Messages.getText("Summary_Flow_US") + ")";
            unitsElev = "(" + Messages.getText("Summary_Elev_US") + ")";
        } else {
            units = "(" + Messages.getText("Summary_Flow_SI") + ")";
            unitsElev = "(" + Messages.getText("Summary_Elev_SI") + ")";
        }

        // The two optional-column flags are stored on the instance rather than in locals, so they
        // remain readable after the table is built.
        hasFirstOptionalColumn = data.hasQualityValues();
        hasSecondOptionalColumn = data.hasFlaggedValues();
        int times = data.getTimeCount();
        // With zero time steps the method returns the plain empty panel created above, with no
        // table and no border.
        if (times > 0) {

            // Example: if all three optional checks are true, cols is 6, in the order date, time,
            // discharge, quality, flagged, adjusted. With none true, cols is 3.
            int cols = 3;
            if (hasFirstOptionalColumn) {
                cols++;    // output Q obs
            }
            if (hasSecondOptionalColumn) {
                cols++;    // output stage
            }
            if (data.hasAdjustedValues()) {
                cols++;    // output stage obs
            }
        
            panel = new JPanel();
            String[] cNames= new String[cols];
            int ic = 0;                  
            cNames[ic] = Messages.getText("SrcTS_Date"); ic++;
            cNames[ic] = Messages.getText("SrcTS_Time"); ic++;
            // Each header holds the name and its units separated by a newline, and the multi-line
            // header renderer set below is given this text.
            cNames[ic] = Messages.getText("SrcTS_Discharge") + "\n" + units; ic++;
            if (hasFirstOptionalColumn) {
                cNames[ic] = Messages.getText("SrcTS_ObsQ") + "\n" + units; ic++;
            }
            if (hasSecondOptionalColumn) {
                cNames[ic] = Messages.getText("SrcTS_Stage") + "\n" + unitsElev; ic++;
            }
            if (data.hasAdjustedValues()) {
                cNames[ic] = Messages.getText("SrcTS_ObservedStage") + "\n" + unitsElev; ic++;
            }

            Object[][] values = new Object[times][cols];
            ParameterValue pv = new ParameterValue();
            // Each row fills cells in the same order as the headers, guarded by the same three
            // checks. If that order or those conditions ever diverge, values land under the wrong
            // header or overrun the row.
            for (int i = 0; i < times; i++) {
                int j = 0;
                HecTime time = data.getTime(i);
                values[i][j++] = DataUtil.formatDate(time);
                values[i][j++] = DataUtil.formatTime(time);
                // The value and each optional value are looked up by the row's HecTime, not by
                // index. The reused ParameterValue formats each one to text.
                pv.setValue(data.getValue(time));
                values[i][j++] = pv.toString();
                if (hasFirstOptionalColumn) {
                    pv.setValue(data.getQualityValue(time));
                    values[i][j++] = pv.toString();
                }
                if (hasSecondOptionalColumn) {
                    pv.setValue(data.getFlaggedValue(time));
                    values[i][j++] = pv.toString();
                }
                if (data.hasAdjustedValues()) {
                    pv.setValue(data.getAdjustedValue(time));
                    values[i][j++] = pv.toString();
                }
            }
            
            FlaggedTableModel model = new FlaggedTableModel(values, cNames);
            // Every column is made non-editable, and row insert, append and delete are turned off
            // further down, so the table only displays values.
            for (int i = 0; i < cols; i++) {
                model.setColumnEditable(false, i);
            }
            table = new ResultsTable(model);
            table.setExportSource(this);
            
            TableColumnModel columnModel = table.getColumnModel();
            TableColumn column;
            AlignedCellRenderer2 renderer;
            
            // The date column is leading-aligned with widths 65/75/100, and the time column is
            // leading-aligned with widths 35/45/70. Every value column after them is centered with
            // widths 35/75/200.
            ic = 0;
            column = columnModel.getColumn(ic);
            renderer = new AlignedCellRenderer2();
            renderer.setHorizontalAlignment(SwingConstants.LEADING);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new MultiLineListRenderer());
            column.setMinWidth(65);
            column.setPreferredWidth(75);
            column.setMaxWidth(100);
            ic++;

            column = columnModel.getColumn(ic);
            renderer = new AlignedCellRenderer2();
            renderer.setHorizontalAlignment(SwingConstants.LEADING);
            column.setCellRenderer(renderer);
            column.setHeaderRenderer(new MultiLineListRenderer());
            column.setMinWidth(35);
            column.setPreferredWidth(45);
            column.setMaxWidth(70);
            ic++;

            for (; ic < cols; ic++) {
                column = columnModel.getColumn(ic);
                renderer = new AlignedCellRenderer2();
                renderer.setHorizontalAlignment(SwingConstants.CENTER);
                column.setCellRenderer(renderer);
                column.setHeaderRenderer(new MultiLineListRenderer());
                column.setMinWidth(35);
                column.setPreferredWidth(75);
                column.setMaxWidth(200);
            }           

            JScrollPane scroll = new JScrollPane(table);
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            
            // Column widths are fitted first, and then auto-resize is turned off. The table
            // therefore keeps its fitted widths and scrolls sideways when the panel is narrower.
            TableUtils.fitColumnWidths(table);
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Columns may be dragged into a new order by the user. This changes only the view, so
            // the model columns keep the order built above.
            table.getTableHeader().setReorderingAllowed(true);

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
