package hms.gui.results;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.gui.GraphOwner;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The summary table of a whole depth-area analysis: one row for each analysis point, with the
 * peak outflow, its time and the outflow volume computed at the point's element. The view is
 * rebuilt when the analysis is computed again.
 */
class DepthAreaSummaryPanel extends SummaryPanel {

    private final transient DepthAreaAnalysis analysis;

    DepthAreaSummaryPanel(GraphOwner owner, DepthAreaAnalysis analysis) {
        super(owner, analysis, "", "", "");
        this.analysis = analysis;
        layoutContent();
    }

    @Override
    protected JPanel createBody() {
        String[] headers = {Messages.getText("GlobalSum_Elem"), Messages.getText("GlobalSum_Peak"),
                Messages.getText("GlobalSum_Time"), Messages.getText("GlobalSum_Vol")};
        List<Object[]> rows = new ArrayList<>();
        for (AnalysisPoint point : analysis.getAnalysisPoints()) {
            BasinElement2 element = point.getElement();
            if (element == null) {
                continue;
            }
            SimulationResult result = ProjectDataRegistry.getDepthAreaResults()
                    .getDepthAreaResult(analysis.getName(), point.getName(), element.getName(), false);
            rows.add(new Object[] {element.getName(),
                    display(result, StatisticType.OUTFLOW_MAXIMUM, ProjectDataRegistry.getSettings().getFlowPrecision()),
                    display(result, StatisticType.OUTFLOW_MAXIMUM_TIME, 0),
                    display(result, StatisticType.OUTFLOW_VOLUME, ProjectDataRegistry.getSettings().getVolumePrecision())});
        }
        DefaultTableModel model = new DefaultTableModel(rows.toArray(new Object[0][]), headers) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(model);
        table.getTableHeader().setReorderingAllowed(false);
        JPanel body = new JPanel(new BorderLayout());
        body.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        body.add(new JScrollPane(table), BorderLayout.CENTER);
        return body;
    }

    @Override
    protected void layoutContent() {
        setLayout(new BorderLayout());
        add(createBody(), BorderLayout.CENTER);
    }

    /**
     * The statistic's display text, a number at the program's precision for its kind as the global summary shows
     * it, or empty when the point has no result or no such value.
     */
    private static String display(SimulationResult result, StatisticType type, int precision) {
        if (result == null) {
            return "";
        }
        StatisticMeasure measure = result.getStatistic(type);
        if (measure != null && measure.getValue() instanceof HecDouble) {
            ParameterValue text = new ParameterValue();
            text.setValue((HecDouble) measure.getValue());
            text.setPrecision(precision);
            return text.toString();
        }
        return (measure == null || measure.getValue() == null) ? "" : measure.getDisplayValue();
    }
}
