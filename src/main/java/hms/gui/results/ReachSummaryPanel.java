/*
 * Lays out a reach's summary as a vertical stack of panels inside a 12-pixel empty border. The
 * constructor calls layoutContent right after the superclass is set up. layoutContent always
 * places the panels from createSummaryPanel and createUnitsPanel, then those from createBody,
 * createFlowPanel and createStagePanel when they are not null. createBody looks up the cached
 * reach state for the compute type, asks it for a summary, and fills a titled grid with peak
 * inflow and outflow, their times, and total inflow and outflow.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.ReachResult;
import hms.cache.ReachState;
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

/** This panel displays summary information for a reach element. */
public class ReachSummaryPanel extends SummaryPanel {

	public ReachSummaryPanel(GraphOwner owner, ComputeBase project, String variant,
			String point, String scenario) {
		super(owner, project, variant, point, scenario);
		layoutContent();
	}

	// --- overrides
	@Override
	protected void layoutContent() {
		// The panels are stacked in the order of these calls; the first two are always added,
		// while a null from any later call just leaves that slot out.
		unitsPanel = createSummaryPanel();
		detailPanel = createUnitsPanel();
		flowPanel = createBody();
		stagePanel = createFlowPanel();
		volumePanel = createStagePanel();
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(unitsPanel);
		this.add(detailPanel);
		if (flowPanel != null) {
			this.add(flowPanel);
		}
		if (stagePanel != null) {
			// The 6-pixel struts go only before the fourth and fifth panels, and only when those
			// panels exist.
			this.add(Box.createVerticalStrut(6));
			this.add(stagePanel);
		}
		if (volumePanel != null) {
			this.add(Box.createVerticalStrut(6));
			this.add(volumePanel);
		}
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
	}

	@Override
	protected JPanel createBody() {
		JPanel cp = null;
		// The lookups use the same registries and argument positions as
		// ReachGraphView.restoreFromCache: a forecast uses variant and scenario, a depth-area
		// analysis uses point and scenario, and a frequency analysis uses point, scenario and
		// variant.
		ReachState state = null;
		if (getType().equals(ComputeType.RUN)) {
			state = (ReachState) ProjectDataRegistry.getRunResults().findResult(this.project.getName(), scenario, false);
		} else if (getType().equals(ComputeType.TRIAL)) {
			state = (ReachState) ProjectDataRegistry.getOptimizationResults().lookupResult(this.project.getName(), scenario, false);
		} else if (getType().equals(ComputeType.FORECAST)) {
			state = (ReachState) ProjectDataRegistry.getForecastResults().findResult(this.project.getName(), variant, scenario, false);
		} else if (getType().equals(ComputeType.DEPTH_AREA)) {
			state = (ReachState) ProjectDataRegistry.getDepthAreaResults().lookupResult(this.project.getName(), point, scenario, false);
		} else if (getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
			state = (ReachState) ProjectDataRegistry.getFrequencyResults().lookupResult(this.project.getName(), point, scenario, variant, false);
		}
		// With no state, including any unlisted compute type, cp stays null, so layoutContent
		// leaves this panel out.
		if (state != null) {
			ReachResult result = (ReachResult) state.buildSummary();
			ParameterValue pv = null;
			String text = null;

			String lunits, qunits, vunits;
			// A unit system of 1 selects the US unit labels; any other value selects SI.
			if ( result.unitSystem == 1) {
				lunits = Messages.getText("Summary_Flow_Linear_US");
				qunits = Messages.getText("Summary_Flow_US");
				vunits = Messages.getText("Summary_Flow_Volume_US");
			} else {
				lunits = Messages.getText("Summary_Flow_Linear_SI");
				qunits = Messages.getText("Summary_Flow_SI");
				vunits = Messages.getText("Summary_Flow_Volume_SI");
			}
			
			// One ParameterValue formats every numeric cell, and setValue resets it before each
			// use.
			pv = new ParameterValue();
			cp = new JPanel(new GridBagLayout());
			cp.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder(Messages.getText("RchSum_Computed")), BorderFactory
					.createEmptyBorder(4, 8, 4, 4)));
			// One constraints object is reused for every cell; GridBagLayout copies it on each
			// add, so later changes to gridx and gridy do not move earlier cells. Each row is
			// label, value, 24-pixel strut, label, value in columns 0 to 4.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			JLabel label = new JLabel(Messages.getText("RchSum_PeakInflow_L"));
			label.setToolTipText(Messages.getText("RchSum_PeakInflow_TT"));
			label.setHorizontalTextPosition(SwingConstants.LEFT);
			cp.add(label, c);
			c.gridx = 1;
			pv.setValue(result.maxInflow); 
			text = pv.toString().concat(" (" + qunits + ")");
			cp.add(new JLabel(text), c);
			c.gridx = 2;
			cp.add(Box.createHorizontalStrut(24), c);
			c.gridx = 3;
			label = new JLabel(Messages.getText("RchSum_PeakInflowTime_L"));
			label.setToolTipText(Messages.getText("RchSum_PeakInflowTime_TT"));
			cp.add(label, c);
			c.gridx = 4;
			text = DataUtil.formatDateTime(result.maxInflowTime, false);
			cp.add(new JLabel(text), c);
			c.gridy = 1;
			c.gridx = 0;
			label = new JLabel(Messages.getText("RchSum_PeakOutflow_L"));
			label.setToolTipText(Messages.getText("RchSum_PeakOutflow_TT"));
			cp.add(label, c);
			c.gridx = 1;
			pv.setValue(result.peakOutflow);
			text = pv.toString().concat(" (" + qunits + ")");
			cp.add(new JLabel(text), c);
			c.gridx = 2;
			cp.add(Box.createHorizontalStrut(24), c);
			c.gridx = 3;
			label = new JLabel(Messages.getText("RchSum_PeakOutflowTime_L"));
			label.setToolTipText(Messages.getText("RchSum_PeakOutflowTime_TT"));
			cp.add(label, c);
			c.gridx = 4;
			text = DataUtil.formatDateTime(result.peakTime, false);
			cp.add(new JLabel(text), c);
			c.gridy = 2;
			c.gridx = 0;
			label = new JLabel(Messages.getText("RchSum_TotalInflow_L"));
			label.setToolTipText(Messages.getText("RchSum_TotalInflow_TT"));
			cp.add(label, c);
			c.gridx = 1;
			// With depth display selected, the depth is shown only when it is defined, and the
			// not-applicable text appears otherwise. Without it, the volume is always shown with
			// volume units.
			if (linearSelected) {
				if (result.inflowDepth.isDefined()) {
					pv.setValue(result.inflowDepth);
					text = pv.toString().concat(" (" + lunits + ")");
				} else {
					text = Messages.getText("ElementSum_NotApplicable");
				}
			} else {
				pv.setValue(result.inflowVolume);
				text = pv.toString().concat(" (" + vunits + ")");
			}
			cp.add(new JLabel(text), c);
			c.gridx = 2;
			cp.add(Box.createHorizontalStrut(24), c);
			c.gridx = 3;
			label = new JLabel(Messages.getText("RchSum_TotalOutflow_L"));
			label.setToolTipText(Messages.getText("RchSum_TotalOutflow_TT"));
			cp.add(label, c);
			c.gridx = 4;
			// Total outflow follows the same depth-or-volume rule as total inflow, in columns 3
			// and 4 of the third row.
			if (linearSelected) {
				if (result.outflowDepth.isDefined()) {
					pv.setValue(result.outflowDepth);
					text = pv.toString().concat(" (" + lunits + ")");
				} else {
					text = Messages.getText("ElementSum_NotApplicable");
				}
			} else {
				pv.setValue(result.outflowVolume);
				text = pv.toString().concat(" (" + vunits + ")");
			}
			cp.add(new JLabel(text), c);
		}
		return cp;
	}
}
