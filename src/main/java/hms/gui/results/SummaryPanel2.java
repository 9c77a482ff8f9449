/*
 * Shows the computed summary of a diversion element: peak inflow, outflow and diversion with their
 * times, and total inflow, outflow and diversion as depths or volumes. The constructor calls
 * layoutContent right after the base constructor. layoutContent stacks the panels returned by the
 * factory methods vertically. createBody loads the cached result from the store that matches the
 * compute type and reads the detailed figures from its owner object. It then fills a five-column
 * grid, and it returns null when no result loads so that the panel is left out.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.DiversionResult;
import hms.cache.DiversionResult2;
import hms.gui.GraphOwner;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Summary results for divert component
 *
 */
public class SummaryPanel2 extends SummaryPanel {

    /**
     * Create summary panel
     * @param owner          component owner
     * @param project        project
     * @param runLabel       element label
     * @param elemKey        element key
     * @param elemName       element name
     */
    public SummaryPanel2(GraphOwner owner, ComputeBase project, String runLabel, String elemKey, String elemName) {
        // layoutContent runs only after the base constructor has finished, so the panel's
        // inherited state is in place before any factory is called.
        super(owner, project, runLabel, elemKey, elemName);
        layoutContent();
    }

    /**
     * Do layout
     */
    @Override
    protected void layoutContent() {

        // Each factory result is kept in a field before anything is added. flowPanel holds the
        // createBody result, so the computed-results grid is the third panel stacked.
        unitsPanel = createSummaryPanel();
        detailPanel = createUnitsPanel();
        flowPanel = createBody();
        stagePanel = createFlowPanel();
        volumePanel = createStagePanel();

        // Y_AXIS stacking places the panels top to bottom in the order they are added.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The first two panels are added without a null check.
        add(unitsPanel);
        add(detailPanel);
        // createBody returns null when no result loads, and then the body is skipped.
        if (flowPanel != null) {
            add(flowPanel);
        }
        if (stagePanel != null) {
            // A 6-pixel vertical gap separates each optional panel from the one above it. The gap
            // is added only when that panel exists.
            add(Box.createVerticalStrut(6));
            add(stagePanel);
        }
        if (volumePanel != null) {
            add(Box.createVerticalStrut(6));
            add(volumePanel);
        }

        // Adds a 12-pixel empty margin on all four sides.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

    }

    /**
     * Create the body panel
     * @return panel
     */
    @Override
    protected JPanel createBody() {

        // Stays null unless a result is found, which tells layoutContent to leave the panel out.
        JPanel body = null;

        // The store is chosen by compute type, with scenario, variant and point identifying the
        // compute. A type that matches no branch leaves result null.
        DiversionResult result = null;
        if (getType().equals(ComputeType.RUN)) {
            result = (DiversionResult) ProjectDataRegistry.getRunResults().loadResult(project.getName(), scenario, false);
        }
        else if (getType().equals(ComputeType.TRIAL)) {
            result = (DiversionResult) ProjectDataRegistry.getOptimizationResults().loadResult(project.getName(), scenario, false);
        }
        else if (getType().equals(ComputeType.FORECAST)) {
            result = (DiversionResult) ProjectDataRegistry.getForecastResults().loadForecastResult(project.getName(), variant, scenario, false);
        }
        else if (getType().equals(ComputeType.DEPTH_AREA)) {
            result = (DiversionResult) ProjectDataRegistry.getDepthAreaResults().loadDepthAreaResult(project.getName(), point, scenario, false);
        }
        else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            // Frequency loads pass point, scenario and variant in that order.
            result = (DiversionResult) ProjectDataRegistry.getFrequencyResults().loadFrequencyResult(project.getName(), point, scenario, variant, false);
        }

        if (result != null) {
            // set up summary panel
            DiversionResult2 result2 = (DiversionResult2) result.getOwner2();
            String linearLabel;
            String flowLabel;
            String volumeLabel;
            // A unitSystem of 1 selects the US labels for depth, flow and volume. Any other value
            // falls back to the SI labels.
            if (result2.unitSystem == 1) {
                linearLabel = Messages.getText("Summary_Flow_Linear_US");
                flowLabel = Messages.getText("Summary_Flow_US");
                volumeLabel = Messages.getText("Summary_Flow_Volume_US");
            } else {
                linearLabel = Messages.getText("Summary_Flow_Linear_SI");
                flowLabel = Messages.getText("Summary_Flow_SI");
                volumeLabel = Messages.getText("Summary_Flow_Volume_SI");
            }
            String value;
            // One ParameterValue is reused for every number. setValue and then toString format the
            // number before the unit label is appended in parentheses.
            ParameterValue pv = new ParameterValue();

            body = new JPanel(new GridBagLayout());
            // The titled border wraps an inner empty border of 4, 8, 4 and 4 pixels that pads the
            // grid.
            body.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Messages.getText("DivSum_Computed")), BorderFactory.createEmptyBorder(4, 8, 4, 4)));

            // A single constraints object is reused for every cell. GridBagLayout copies the
            // constraints on each add, so changing gridx or gridy afterwards affects only later
            // cells. The WEST anchor set below holds for all cells.
            GridBagConstraints gbc = new GridBagConstraints();

            // peak inflow
            gbc.gridx = 0;
            // Grid columns are: 0 for the label, 1 for the value with units, 2 for a 24-pixel
            // spacer, 3 for the time label and 4 for the time value. Rows 0 to 2 hold the three
            // peaks.
            gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.WEST;
            JLabel inflowLabel = new JLabel(Messages.getText("DivSum_PeakInflow_L"));
            inflowLabel.setToolTipText(Messages.getText("DivSum_PeakInflow_TT"));
            inflowLabel.setHorizontalTextPosition(SwingConstants.LEFT);
            body.add(inflowLabel, gbc);
            gbc.gridx = 1;
            pv.setValue(result2.inflowMaximum);
            value = pv.toString().concat(" (" + flowLabel + ")");
            body.add(new JLabel(value), gbc);
            gbc.gridx = 2;
            body.add(Box.createHorizontalStrut(24), gbc);
            gbc.gridx = 3;
            JLabel inflowTimeLabel = new JLabel(Messages.getText("DivSum_PeakInflowTime_L"));
            inflowTimeLabel.setToolTipText(Messages.getText("DivSum_PeakInflowTime_TT"));
            body.add(inflowTimeLabel, gbc);
            gbc.gridx = 4;
            // The peak time is formatted by DataUtil, and every time shown here passes false.
            value = DataUtil.formatDateTime(result2.inflowMaximumTime, false);
            body.add(new JLabel(value), gbc);

            // peak outflow
            gbc.gridy = 1;
            gbc.gridx = 0;
            JLabel outflowLabel = new JLabel(Messages.getText("DivSum_PeakOutflow_L"));
            outflowLabel.setToolTipText(Messages.getText("DivSum_PeakOutflow_TT"));
            body.add(outflowLabel, gbc);
            gbc.gridx = 1;
            pv.setValue(result2.peakOutflow);
            value = pv.toString().concat(" (" + flowLabel + ")");
            body.add(new JLabel(value), gbc);
            gbc.gridx = 2;
            body.add(Box.createHorizontalStrut(24), gbc);
            gbc.gridx = 3;
            JLabel outflowTimeLabel = new JLabel(Messages.getText("DivSum_PeakOutflowTime_L"));
            outflowTimeLabel.setToolTipText(Messages.getText("DivSum_PeakOutflowTime_TT"));
            body.add(outflowTimeLabel, gbc);
            gbc.gridx = 4;
            value = DataUtil.formatDateTime(result2.peakTime, false);
            body.add(new JLabel(value), gbc);

            // peak diversion
            gbc.gridy = 2;
            gbc.gridx = 0;
            JLabel divertLabel = new JLabel(Messages.getText("DivSum_PeakDiversion_L"));
            divertLabel.setToolTipText(Messages.getText("DivSum_PeakDiversion_TT"));
            body.add(divertLabel, gbc);
            gbc.gridx = 1;
            pv.setValue(result2.diversionMaximum);
            value = pv.toString().concat(" (" + flowLabel + ")");
            body.add(new JLabel(value), gbc);
            gbc.gridx = 2;
            body.add(Box.createHorizontalStrut(24), gbc);
            gbc.gridx = 3;
            JLabel divertTimeLabel = new JLabel(Messages.getText("DivSum_PeakDiversionTime_L"));
            divertTimeLabel.setToolTipText(Messages.getText("DivSum_PeakDiversionTime_TT"));
            body.add(divertTimeLabel, gbc);
            gbc.gridx = 4;
            value = DataUtil.formatDateTime(result2.diversionMaximumTime, false);
            body.add(new JLabel(value), gbc);

            // total inflow
            gbc.gridy = 3;
            // Row 3 holds only total inflow, in columns 0 and 1. Columns 3 and 4 of that row stay
            // empty.
            gbc.gridx = 0;
            JLabel inflowVolumeLabel = new JLabel(Messages.getText("DivSum_TotalInflow_L"));
            inflowVolumeLabel.setToolTipText(Messages.getText("DivSum_TotalInflow_TT"));
            body.add(inflowVolumeLabel, gbc);
            gbc.gridx = 1;
            // linearSelected switches the totals between depth and volume. A depth that is not
            // defined shows the not-applicable text instead of a number, while volumes are shown
            // without that check.
            if (linearSelected) {
                if (result2.inflowDepth.isDefined()) {
                    pv.setValue(result2.inflowDepth);
                    value = pv.toString().concat(" (" + linearLabel + ")");
                }
                else {
                    value = Messages.getText("ElementSum_NotApplicable");
                }
            }
            else {
                pv.setValue(result2.inflowVolume);
                value = pv.toString().concat(" (" + volumeLabel + ")");
            }
            body.add(new JLabel(value), gbc);
            gbc.gridx = 2;
            body.add(Box.createHorizontalStrut(24), gbc);

            // total outflow
            gbc.gridx = 0;
            // Row 4 holds total outflow in columns 0 and 1. Because gridy is not changed again,
            // total diversion also lands in row 4, in columns 3 and 4.
            gbc.gridy = 4;
            JLabel outflowVolumeLabel = new JLabel(Messages.getText("DivSum_TotalOutflow_L"));
            outflowVolumeLabel.setToolTipText(Messages.getText("DivSum_TotalOutflow_TT"));
            body.add(outflowVolumeLabel, gbc);
            gbc.gridx = 1;
            if (linearSelected) {
                if (result2.outflowDepth.isDefined()) {
                    pv.setValue(result2.outflowDepth);
                    value = pv.toString().concat(" (" + linearLabel + ")");
                }
                else {
                    value = Messages.getText("ElementSum_NotApplicable");
                }
            }
            else {
                pv.setValue(result2.outflowVolume);
                value = pv.toString().concat(" (" + volumeLabel + ")");
            }
            body.add(new JLabel(value), gbc);
            gbc.gridx = 2;
            body.add(Box.createHorizontalStrut(24), gbc);

            // total diversion
            gbc.gridx = 3;
            JLabel divertVolumeLabel = new JLabel(Messages.getText("DivSum_TotalDiversion_L"));
            divertVolumeLabel.setToolTipText(Messages.getText("DivSum_TotalDiversion_TT"));
            body.add(divertVolumeLabel, gbc);
            gbc.gridx = 4;
            // Uses the same depth-or-volume choice as the other two totals.
            if (linearSelected) {
                if (result2.diversionDepth.isDefined()) {
                    pv.setValue(result2.diversionDepth);
                    value = pv.toString().concat(" (" + linearLabel + ")");
                }
                else {
                    value = Messages.getText("ElementSum_NotApplicable");
                }
            }
            else {
                pv.setValue(result2.diversionVolume);
                value = pv.toString().concat(" (" + volumeLabel + ")");
            }
            body.add(new JLabel(value), gbc);

        }

        // Returns null when no result was loaded.
        return body;

    }

}
