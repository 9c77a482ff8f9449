/*
 * Builds the computed-results section of an element summary: peak discharge with its time, and
 * total discharge as either a depth or a volume. The constructor calls layoutContent once, which
 * runs five panel builders and stacks their results vertically. createBody finds cached results by
 * compute type and reads them into a SourceResult. It picks US or SI unit labels from that result
 * and lays out a two-row grid. When no cache entry is found, createBody returns null and that
 * section is left out.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SourceResult;
import hms.cache.SourceState;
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
 * This is the content for a summary panel showing the computed results
 * of a model element.
 */
    
public class ComputedSummaryPanel extends SummaryPanel {
    
    /**
     * Content is built here, just after the superclass constructor returns, so any state that
     * createBody reads (project, scenario, point, variant) must be set by then.
     */
    public ComputedSummaryPanel (GraphOwner frame, 
        ComputeBase project, String point, String variant, String description) {
        
        super(frame, project, point, variant, description);
        layoutContent();
    }
    
    /**
     * Create all child components on the panel.
     */
    
    @Override
    protected void layoutContent () {

        // The results of the first two builders are added without a null check, so those builders
        // must return a component. The last three may return null, and a null section is skipped
        // below.
        unitsPanel = createSummaryPanel();
        detailPanel = createUnitsPanel();
        flowPanel = createBody();
        stagePanel = createFlowPanel();
        volumePanel = createStagePanel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(unitsPanel);
        add(detailPanel);

        if (flowPanel != null) {
            add(flowPanel);
        }
        
        // A 6-pixel strut goes before each of the last two sections only when that section exists,
        // so a missing section leaves no stray gap.
        if (stagePanel != null) {
            add(Box.createVerticalStrut(6));
            add(stagePanel);
        }
        
        if (volumePanel != null) {
            add(Box.createVerticalStrut(6));
            add(volumePanel);
        }
        
        // The 12-pixel empty margin on all four sides sits around the whole stack of sections.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    }
    
    //=====================================================================
    /**
     * Create the panel with computed information. 
     */
    
    @Override
    protected JPanel createBody () {

        JPanel panel = null;
        
        //================================================================
        SourceState cache = null;
        // Each compute type keys its result store differently: RUN and TRIAL by project name and
        // scenario, FORECAST adds variant, DEPTH_AREA adds point, and FREQUENCY_ANALYSIS uses
        // point, scenario and variant. Any other type leaves cache null, and the method then
        // returns null.
        if (getType().equals(ComputeType.RUN)) {
            cache = (SourceState) ProjectDataRegistry.getRunResults(). get(project.getName(), scenario, false);
        } else if (getType().equals(ComputeType.TRIAL)) {
            cache = (SourceState) ProjectDataRegistry.getOptimizationResults(). get(project.getName(), scenario, false);
        } else if (getType().equals(ComputeType.FORECAST)) {
            cache = (SourceState) ProjectDataRegistry.getForecastResults(). get(project.getName(), variant, scenario, false);
        } else if (getType().equals(ComputeType.DEPTH_AREA)) {
            cache = (SourceState) ProjectDataRegistry.getDepthAreaResults(). get(project.getName(), point, scenario, false);
        } else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            cache = (SourceState) ProjectDataRegistry.getFrequencyResults(). get(project.getName(), point, scenario, variant, false);
        }
        
        // Pull immediate results out of cache. Create a summary panel to display.

        if (cache != null) {
            SourceResult srcResult = (SourceResult) cache.createResults();

            // A unitSystem of exactly 1 selects the US label keys, and any other value selects SI.
            // The labels are only appended to the numbers and never convert them.
            String flowUnitStr;
            String plinUnitStr;
            String pvolUnitStr;
            if (srcResult.unitSystem == 1) {
                flowUnitStr = Messages.getText("Summary_Flow_US");
                plinUnitStr = Messages.getText("Summary_Flow_Linear_US");
                pvolUnitStr = Messages.getText("Summary_Flow_Volume_US");
            } else {
                flowUnitStr = Messages.getText("Summary_Flow_SI");
                plinUnitStr = Messages.getText("Summary_Flow_Linear_SI");
                pvolUnitStr = Messages.getText("Summary_Flow_Volume_SI");
            }
            
            // One ParameterValue is reused for every number: each setValue replaces the last, and
            // toString gives the text shown, for example "<value> (<flow unit>)".
            ParameterValue pv = new ParameterValue();
            String str;

            //==================================
            // PEAK DISCHARGE DATA

            panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createCompoundBorder(
			    BorderFactory.createTitledBorder(Messages.getText("SrcSum_Computed")),
				BorderFactory.createEmptyBorder(4, 8, 4, 4)));

            // The one constraints object is mutated and reused for every cell. The WEST anchor set
            // here stays in force for all cells, and only gridx and gridy change between adds.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;

            JLabel label;

            label = new JLabel(Messages.getText("SrcSum_PeakDischarge_L"));
            label.setToolTipText(Messages.getText("SrcSum_PeakDischarge_TT"));
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            panel.add(label, gridBagConstraints);
            
            gridBagConstraints.gridx = 1;
            pv.setValue(srcResult.peakOutflow);
            str = pv.toString().concat(" (" + flowUnitStr + ")");
            panel.add(new JLabel(str), gridBagConstraints);

            gridBagConstraints.gridx = 2;
            // Column 2 is a 24-pixel spacer that separates the peak value in column 1 from the
            // peak-time label in column 3.
            panel.add(Box.createHorizontalStrut(24), gridBagConstraints);
            
            gridBagConstraints.gridx = 3;
            label = new JLabel(Messages.getText("SrcSum_PeakDischargeTime_L"));
            label.setToolTipText(Messages.getText("SrcSum_PeakDischargeTime_TT"));
            panel.add(label, gridBagConstraints);
            
            gridBagConstraints.gridx = 4;
            str = DataUtil.formatDateTime(srcResult.peakTime, false);
            panel.add(new JLabel(str), gridBagConstraints);
            
            //================================
            // TOTAL DISCHARGE DATA
            
            gridBagConstraints.gridy = 1;
            // The second row resets gridx to 0. Without that reset it would keep the value 4 left
            // by the peak-time cell.
            gridBagConstraints.gridx = 0;
            
            label = new JLabel(Messages.getText("SrcSum_TotalDischarge_L"));
            label.setToolTipText(Messages.getText("SrcSum_TotalDischarge_TT"));
            panel.add(label, gridBagConstraints);

            gridBagConstraints.gridx = 1;
            // With the linear option, an undefined depth shows the not-applicable text instead of
            // a number. The volume branch has no such check and always formats outflowVolume.
            if (linearSelected) {
                if (srcResult.outflowDepth.isDefined()) {
                    pv.setValue(srcResult.outflowDepth);
                    str = pv.toString().concat(" (" + plinUnitStr + ")");
                } else {
                    str = Messages.getText("ElementSum_NotApplicable");
                }
            } else {
                pv.setValue(srcResult.outflowVolume);
                str = pv.toString().concat(" (" + pvolUnitStr + ")");
            }
            panel.add(new JLabel(str), gridBagConstraints);

            //=================================
        }

        // The result is null when no cache entry matched the compute type. Otherwise it is the
        // two-row grid built above.
        return panel;
        
    }
    
}
