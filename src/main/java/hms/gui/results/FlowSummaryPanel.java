/*
 * Shows a computed-results summary for one element of a run, trial, forecast, depth-area or
 * frequency compute, built from a stored result. The constructor calls layoutContent, which fills
 * five panel fields from the superclass factory methods and stacks them top to bottom. createBody
 * supplies the "computed" section. It looks up the stored RunResult for the current compute type,
 * turns it into a SinkResult, and lays out peak inflow, peak inflow time and total inflow in a
 * grid. It returns null when no result exists, so that section is then left out.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue2;
import hms.gui.GraphOwner;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.cache.RunResult;
import hms.cache.SinkResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FlowSummaryPanel extends SummaryPanel
{
    public FlowSummaryPanel(GraphOwner graph, ComputeBase project, String runName, String elementName, String paletteName)
    {
        super(graph, project, runName, elementName, paletteName);

        // Content is built once, right after the superclass constructor has run; createBody is
        // reached only through this call.
        layoutContent();
    }

    @Override
    protected void layoutContent()
    {
        // The five factory results are assigned in this order and added below in the same order;
        // createBody's panel is the one stored in flowPanel.
        unitsPanel = createSummaryPanel();
        detailPanel = createUnitsPanel();
        flowPanel = createBody();
        stagePanel = createFlowPanel();
        volumePanel = createStagePanel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // These two are added with no null check, unlike the three that follow.
        add(unitsPanel);
        add(detailPanel);

        // createBody returns null when no stored result is found, so the section is skipped rather
        // than added.
        if (flowPanel != null)
            add(flowPanel);

        if (stagePanel != null)
        {
            // A 6-pixel gap goes in only when the following panel exists, so no stray spacing is
            // left when it is null.
            add(Box.createVerticalStrut(6));
            add(stagePanel);
        }

        if (volumePanel != null)
        {
            add(Box.createVerticalStrut(6));
            add(volumePanel);
        }


        // A 12-pixel empty margin on every side of the whole stack.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }

    @Override
    protected JPanel createBody()
    {
        JPanel panel = null;
        RunResult result = null;

        // Each compute type reads from its own store with its own key. FORECAST and
        // FREQUENCY_ANALYSIS also pass variant; DEPTH_AREA and FREQUENCY_ANALYSIS also pass
        // point.
        if (getType().equals(ComputeType.RUN))
            result = (RunResult) DataStore.getRunResults()
                    .getResults(project.getName(), scenario, false);

        else if (getType().equals(ComputeType.TRIAL))
            result = (RunResult) DataStore.getOptimizationResults()
                    .findResults(project.getName(), scenario, false);

        else if (getType().equals(ComputeType.FORECAST))
            result = (RunResult) DataStore.getForecastResults()
                    .getResults(project.getName(), variant, scenario, false);

        else if(getType().equals(ComputeType.DEPTH_AREA))
            result = (RunResult) DataStore.getDepthAreaResults()
                    .findResults(project.getName(), point, scenario, false);
        else if(getType().equals(ComputeType.FREQUENCY_ANALYSIS))
            result = (RunResult) DataStore.getFrequencyResults().findResults(project.getName(), point, scenario, variant, false);

        // Stays null if the compute type matched no branch or the store had nothing for this key;
        // the method then returns null.
        if (result != null)
        {
            // The cast assumes createResults yields a SinkResult for this element.
            SinkResult record = (SinkResult) result.createResults();

            // Any unitSystem value other than 1 falls through to the SI labels, and all three
            // labels switch together.
            String linearUnit, flowUnit, volumeUnit;
            // 1 selects the US customary unit labels
            if (record.unitSystem == 1)
            {
                linearUnit = Messages.getText("Summary_Flow_Linear_US");
                flowUnit = Messages.getText("Summary_Flow_US");
                volumeUnit = Messages.getText("Summary_Flow_Volume_US");
            }
            else
            {
                linearUnit = Messages.getText("Summary_Flow_Linear_SI");
                flowUnit = Messages.getText("Summary_Flow_SI");
                volumeUnit = Messages.getText("Summary_Flow_Volume_SI");
            }

            // One ParameterValue2 is reused: each number is set, then read back with toString,
            // before the next is set.
            ParameterValue2 value = new ParameterValue2();
            panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(Messages.getText("SnkSum_Computed")),
                    BorderFactory.createEmptyBorder(4, 8, 4, 4)));

            // One constraints object is shared by every cell and only gridx/gridy change; anchor
            // WEST left-aligns them all. Row 0 is label, value, 24-pixel spacer, time label, time;
            // row 1 is label, value.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.WEST;

            JLabel label;

            label = new JLabel(Messages.getText("SnkSum_PeakInflow_L"));
            label.setToolTipText(Messages.getText("SnkSum_PeakInflow_TT"));
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            panel.add(label, constraints);

            constraints.gridx = 1;
            value.setValue(record.maxInflow);
            // The formatted number is followed by the flow unit in parentheses, for example
            // "<value> (<flowUnit>)".
            String text = value.toString().concat(" (" + flowUnit + ")");
            label = new JLabel(text);
            panel.add(label, constraints);

            constraints.gridx = 2;
            panel.add(Box.createHorizontalStrut(24), constraints);

            constraints.gridx = 3;
            label = new JLabel(Messages.getText("SnkSum_PeakInflowTime_L"));
            label.setToolTipText(Messages.getText("SnkSum_PeakInflowTime_TT"));
            panel.add(label, constraints);

            constraints.gridx = 4;
            text = DataUtil.formatDateTime(record.peakInflowTime, false);
            label = new JLabel(text);
            panel.add(label, constraints);

            // The second row restarts at column 0.
            constraints.gridy = 1;
            constraints.gridx = 0;
            label = new JLabel(Messages.getText("SnkSum_TotalInflow_L"));
            label.setToolTipText(Messages.getText("SnkSum_TotalInflow_TT"));
            panel.add(label, constraints);

            constraints.gridx = 1;
            String unit;
            // linearSelected picks depth or volume. Depth is shown only when inflowDepth is
            // defined, otherwise the not-applicable text; the volume branch has no such check.
            if (linearSelected)
            {
                if (record.inflowDepth.isDefined())
                {
                    unit = linearUnit;
                    value.setValue(record.inflowDepth);
                    text = value.toString().concat(" (" + unit + ")");
                }

                else
                    text = Messages.getText("ElementSum_NotApplicable");
            }

            else
            {
                unit = volumeUnit;
                value.setValue(record.inflowVolume);
                text = value.toString().concat(" (" + unit + ")");
            }

            label = new JLabel(text);
            panel.add(label, constraints);
        }

        // Null when no result was found, which layoutContent treats as "no section".
        return panel;
    }
}
