/*
 * Builds the summary panel for a reservoir result. It shows computed peak inflow and outflow with
 * their times, inflow and outflow totals, peak storage and, when defined, peak pool elevation. The
 * constructor passes its arguments to SummaryPanel and then calls layoutContent, which builds the
 * sections and stacks them vertically. createBody picks the result cache for the compute type,
 * asks the result for its summary and lays the values out in a five-column grid. When no cached
 * result is found, createBody returns null and layoutContent leaves that section out.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.GraphOwner;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.cache.ReservoirResult;
import hms.cache.ReservoirSummary;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Summary panel showing the computed peaks, volumes and storage of a reservoir result.
 *
 *
 */

public class SummaryPanel4 extends SummaryPanel {

  //---------------------------------------------------------------------
  public SummaryPanel4(GraphOwner parentGraphOwner, ComputeBase project, String computeName,
                       String compute, String computeCombination) {

    super(parentGraphOwner, project, computeName, compute, computeCombination);

    // Because createBody reads the result cache during this call, the panel shows whatever results
    // are cached when it is constructed.
    layoutContent();
  }

  //---------------------------------------------------------------------
  @Override
  protected void layoutContent() {

    // Each create call builds one section; flowPanel receives the createBody result, which is null
    // when no result set was found.
    unitsPanel = createSummaryPanel();
    detailPanel = createUnitsPanel();
    flowPanel = createBody();
    stagePanel = createFlowPanel();
    volumePanel = createStagePanel();
    poolPanel = createPoolElevPanel();

    // Sections stack top to bottom. The first two are always added, and each later one only when
    // non-null. A 6-pixel strut goes before the stage, volume and pool sections, but not before
    // flowPanel.
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(unitsPanel);
    add(detailPanel);

    if (flowPanel != null) {
      add(flowPanel);
    }

    if (stagePanel != null) {
      add(Box.createVerticalStrut(6));
      add(stagePanel);
    }

    if (volumePanel != null) {
      add(Box.createVerticalStrut(6));
      add(volumePanel);
    }

    if (poolPanel != null) {
      add(Box.createVerticalStrut(6));
      add(poolPanel);
    }

    setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
  }

  //---------------------------------------------------------------------
  @Override
  protected JPanel createBody() {

    JPanel panel = null;

    //  Get the results set from the cache
    ReservoirResult resultSet = null;

    // Each compute type reads its own registry with its own key. Run and trial use the project
    // name and scenario, forecast adds variant, depth-area adds point, and frequency analysis uses
    // point, scenario and variant. Any other type leaves resultSet null.
    if (getType().equals(ComputeType.RUN)) {
      resultSet = (ReservoirResult)ProjectDataRegistry.getRunResults().find(
              project.getName(), scenario, false);
    } else if (getType().equals(ComputeType.TRIAL)) {
      resultSet = (ReservoirResult)ProjectDataRegistry.getOptimizationResults().load(
              project.getName(), scenario, false);
    } else if (getType().equals(ComputeType.FORECAST)) {
      resultSet = (ReservoirResult)ProjectDataRegistry.getForecastResults().find(
              project.getName(), variant, scenario, false);
    } else if (getType().equals(ComputeType.DEPTH_AREA)) {
      resultSet = (ReservoirResult)ProjectDataRegistry.getDepthAreaResults().load(
              project.getName(), point, scenario, false);
    } else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
      resultSet = (ReservoirResult)ProjectDataRegistry.getFrequencyResults().load(
              project.getName(), point, scenario, variant, false);
    }

    // With no result set the method returns null, so layoutContent skips this section entirely.
    if (resultSet != null) {

      ReservoirSummary summary = (ReservoirSummary)resultSet.buildSummary();
      // The labels are chosen from summary.count: exactly 1 selects the US labels, and every other
      // count, including 0, selects SI.
      String biz1, linearLabel, flowLabel, volumeLabel, zLabel;

      //  Choose US or SI unit labels
      if (summary.count == 1) {
        linearLabel = Messages.getText("Summary_Flow_Linear_US");
        volumeLabel = Messages.getText("Summary_Flow_Volume_US");
        flowLabel = Messages.getText("Summary_Flow_US");
        zLabel = Messages.getText("Summary_Elev_US");
      } else {
        linearLabel = Messages.getText("Summary_Flow_Linear_SI");
        volumeLabel = Messages.getText("Summary_Flow_Volume_SI");
        flowLabel = Messages.getText("Summary_Flow_SI");
        zLabel = Messages.getText("Summary_Elev_SI");
      }

      // One ParameterValue is reused for every number; each setValue replaces the previous value
      // before toString formats it.
      ParameterValue pValue = new ParameterValue();

      panel = new JPanel(new GridBagLayout());
      panel.setBorder(BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder(Messages.getText("ResSum_Computed")),
              BorderFactory.createEmptyBorder(4, 8, 4, 4)));

      // The grid has five columns: label, value, a 24-pixel spacer, second label and second value.
      // The four rows are peak inflow, peak outflow, inflow total with peak storage, and outflow
      // total with peak elevation. Since c is reused, gridx and gridy carry over from one add to
      // the next, and only the coordinate that changes is set.
      GridBagConstraints c = new GridBagConstraints();

      //----------------------------------------------------------------------
      c.gridx = 0;
      c.gridy = 0;
      // Set once, the WEST anchor applies to every cell added below because the same constraints
      // object is passed each time.
      c.anchor = GridBagConstraints.WEST;
      JLabel mLabel = new JLabel(Messages.getText("ResSum_PeakInflow_L"));
      mLabel.setToolTipText(Messages.getText("ResSum_PeakInflow_TT"));
      mLabel.setHorizontalTextPosition(SwingConstants.LEFT);
      panel.add(mLabel, c);

      c.gridx = 1;

      //  Maximum inflow
      pValue.setValue(summary.maxInflow);
      biz1 = pValue.toString();
      // Each value cell is the formatted number followed by its unit label in parentheses; if
      // pValue formats as 1250 and flowLabel is X, the cell reads "1250 (X)".
      biz1 = biz1.concat(" (" + flowLabel + ")");
      JLabel dValue = new JLabel(biz1);
      panel.add(dValue, c);

      c.gridx = 2;
      panel.add(Box.createHorizontalStrut(24), c);

      //  Time of maximum
      c.gridx = 3;
      dValue = new JLabel(Messages.getText("ResSum_PeakInflowTime_L"));
      dValue.setToolTipText(Messages.getText("ResSum_PeakInflowTime_TT"));
      panel.add(dValue, c);

      c.gridx = 4;
      String maxTime = DataUtil.formatDateTime(summary.maxInflowTime, false);
      dValue = new JLabel(maxTime);
      panel.add(dValue, c);

      //----------------------------------------------------------------------
      c.gridy = 1;
      c.gridx = 0;
      mLabel = new JLabel(Messages.getText("ResSum_PeakOutflow_L"));
      mLabel.setToolTipText(Messages.getText("ResSum_PeakOutflow_TT"));
      panel.add(mLabel, c);

      //  Maximum outflow
      c.gridx = 1;
      pValue.setValue(summary.minimum);
      biz1 = pValue.toString();
      biz1 = biz1.concat(" (" + flowLabel + ")");
      dValue = new JLabel(biz1);
      panel.add(dValue, c);

      c.gridx = 2;
      panel.add(Box.createHorizontalStrut(24), c);

      c.gridx = 3;
      dValue = new JLabel(Messages.getText("ResSum_PeakOutflowTime_L"));
      dValue.setToolTipText(Messages.getText("ResSum_PeakOutflowTime_TT"));
      panel.add(dValue, c);

      //  Time of peak outflow
      c.gridx = 4;
      String minTime = DataUtil.formatDateTime(summary.minimumTime, false);
      dValue = new JLabel(minTime);
      panel.add(dValue, c);

      //----------------------------------------------------------------------
      c.gridx = 0;
      c.gridy = 2;
      mLabel = new JLabel(Messages.getText("ResSum_TotalInflow_L"));
      mLabel.setToolTipText(Messages.getText("ResSum_TotalInflow_TT"));
      panel.add(mLabel, c);

      //  Inflow volume
      c.gridx = 1;

      // linearSelected chooses between depth and volume. Depth is shown with the linear label only
      // when it is defined, otherwise the not-applicable text appears. Volume is always shown with
      // the volume label.
      if (linearSelected) {

        if (summary.inflowDepth.isDefined()) {
          pValue.setValue(summary.inflowDepth);
          biz1 = pValue.toString();
          biz1 = biz1.concat(" (" + linearLabel + ")");
        } else {
          biz1 = Messages.getText("ElementSum_NotApplicable");
        }

      } else {

        pValue.setValue(summary.inflowVolume);
        biz1 = pValue.toString();
        biz1 = biz1.concat(" (" + volumeLabel + ")");
      }

      dValue = new JLabel(biz1);
      panel.add(dValue, c);

      c.gridx = 2;
      panel.add(Box.createHorizontalStrut(24), c);

      c.gridx = 3;
      dValue = new JLabel(Messages.getText("ResSum_PeakStorage_L"));
      dValue.setToolTipText(Messages.getText("ResSum_PeakStorage_TT"));
      panel.add(dValue, c);

      //  Max storage
      c.gridx = 4;
      pValue.setValue(summary.storageMaximum);
      biz1 = pValue.toString();
      biz1 = biz1.concat(" (" + volumeLabel + ")");
      dValue = new JLabel(biz1);
      panel.add(dValue, c);

      //----------------------------------------------------------------------
      c.gridy = 3;
      c.gridx = 0;
      mLabel = new JLabel(Messages.getText("ResSum_TotalOutflow_L"));
      mLabel.setToolTipText(Messages.getText("ResSum_TotalOutflow_TT"));
      panel.add(mLabel, c);

      //  Outflow volume
      c.gridx = 1;

      // The same choice applies to the outflow total, with summary.sum shown as depth and
      // summary.mean shown as volume.
      if (linearSelected) {

        if (summary.sum.isDefined()) {
          pValue.setValue(summary.sum);
          biz1 = pValue.toString();
          biz1 = biz1.concat(" (" + linearLabel + ")");
        } else {
          biz1 = Messages.getText("ElementSum_NotApplicable");
        }

      } else {
        pValue.setValue(summary.mean);
        biz1 = pValue.toString();
        biz1 = biz1.concat(" (" + volumeLabel + ")");
      }

      dValue = new JLabel(biz1);
      panel.add(dValue, c);

      c.gridx = 2;
      panel.add(Box.createHorizontalStrut(24), c);

      // Without a defined peak pool elevation, columns 3 and 4 of row 3 stay empty.
      if (summary.poolElevationMaximum.isDefined()) {
        c.gridx = 3;
        dValue = new JLabel(Messages.getText("ResSum_PeakElevation_L"));
        dValue.setToolTipText(Messages.getText("ResSum_PeakElevation_TT"));
        panel.add(dValue, c);

        //  Elevation Maximum
        c.gridx = 4;
        pValue.setValue(summary.poolElevationMaximum);
        biz1 = pValue.toString();
        biz1 = biz1.concat(" (" + zLabel + ")");
        dValue = new JLabel(biz1);
        panel.add(dValue, c);
      }
    }

    return panel;
  }
}
