/*
 * Shows a junction's computed summary. createBody fetches the junction state from the results
 * store for the compute type, builds its result and lays out peak outflow, peak time and total
 * outflow in a two-row grid. layoutContent, run from the constructor, stacks the panels from the
 * five build methods vertically. It adds the flow, stage and volume fields only when they are
 * non-null, with 6-pixel struts before stage and volume.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.GraphOwner;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.cache.JunctionResult;
import hms.cache.JunctionState;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Summary panel for the results of a junction.
 *
 */
public class SummaryPanel3 extends SummaryPanel
{
	public SummaryPanel3( GraphOwner parent, ComputeBase project, String type, String run, String element )
	{
		super( parent, project, type, run, element );
		// layoutContent runs after the base constructor, so base-class state is in place when the
		// panels are built.
		this.layoutContent();
	}

	/**
	 * Calls build methods and lays out this Panel's content.
	 */
	@Override
	protected void layoutContent()
	{
		// Fields and build methods are paired exactly as written; the layout below depends only on
		// the fields. unitsPanel and detailPanel are added unconditionally.
		unitsPanel = createSummaryPanel();
		detailPanel = createUnitsPanel();
		flowPanel = createBody();
		stagePanel = createFlowPanel();
		volumePanel = createStagePanel();

		// build the frame content
		this.setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		this.add( unitsPanel );
		this.add( detailPanel );

		if ( flowPanel != null )
		{
			this.add( flowPanel );
		}

		if ( stagePanel != null )
		{
			this.add( Box.createVerticalStrut( 6 ) );
			this.add( stagePanel );
		}

		if ( volumePanel != null )
		{
			this.add( Box.createVerticalStrut( 6 ) );
			this.add( volumePanel );
		}

		// 12-pixel empty margin on all four sides.
		this.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
	}

	/**
	 * Creates and returns a panel with the computed junction results,
	 * or null when no results are found.
	 */
	@Override
	protected JPanel createBody()
	{
		JPanel panel = null;
		JunctionState state = null;

		// Store and key follow the compute type. Forecast adds the variant, depth-area adds the
		// point, and frequency adds the point before and the variant after the scenario.
		if ( getType().equals( ComputeType.RUN ) )
		{
			state = (JunctionState)ProjectDataRegistry.getRunResults().getResult( this.project.getName(), this.scenario, false );
		}
		else if ( getType().equals( ComputeType.TRIAL ) )
		{
			state = (JunctionState)ProjectDataRegistry.getOptimizationResults().getResult( this.project.getName(), this.scenario, false );
		}
		else if ( getType().equals( ComputeType.FORECAST ) )
		{
			state = (JunctionState)ProjectDataRegistry.getForecastResults().getResult( this.project.getName(), this.variant, this.scenario, false );
		}
		else if ( getType().equals( ComputeType.DEPTH_AREA ) )
		{
			state = (JunctionState)ProjectDataRegistry.getDepthAreaResults().getResult( this.project.getName(), this.point, this.scenario, false);
		}
		else if ( getType().equals( ComputeType.FREQUENCY_ANALYSIS ) )
		{
			state = (JunctionState)ProjectDataRegistry.getFrequencyResults().getResult( this.project.getName(), this.point, this.scenario, this.variant, false );
		}

		// With no cached state the method returns null, and layoutContent then skips the flowPanel
		// it was assigned to.
		if ( state != null )
		{
			// createResults derives the summary values; the cast requires a JunctionResult.
			JunctionResult result = (JunctionResult)state.createResults();

			// set the compute units
			String linearUnits = null;
			String flowUnits = null;
			String volumeUnits = null;

			// set the units (1 selects U.S. customary units)
			if ( result.unitSystem == 1 )
			{
				linearUnits = Messages.getText( "Summary_Flow_Linear_US" );
				flowUnits = Messages.getText( "Summary_Flow_US" );
				volumeUnits = Messages.getText( "Summary_Flow_Volume_US" );
			}
			else
			{
				linearUnits = Messages.getText( "Summary_Flow_Linear_SI" );
				flowUnits = Messages.getText( "Summary_Flow_SI" );
				volumeUnits = Messages.getText( "Summary_Flow_Volume_SI" );
			}

			String key = "";
			ParameterValue tmpValue = new ParameterValue();

			panel = new JPanel( new GridBagLayout() );
			panel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Messages.getText(
				"JctSum_Computed" ) ), BorderFactory.createEmptyBorder( 4, 8, 4, 4 ) ) );

            JLabel label = null;
			// One constraints object is reused for every cell; GridBagLayout copies the
			// constraints on add, so later gridx and gridy changes affect only later cells. Row 0
			// holds the peak outflow label and value, a 24-pixel spacer in column 2, then the peak
			// time label and value in columns 3 and 4.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;

			// Peak Outflow Parameter
			label = new JLabel( Messages.getText( "JctSum_PeakOutflow_L" ) );
			label.setToolTipText( Messages.getText( "JctSum_PeakOutflow_TT" ) );
			label.setHorizontalTextPosition( SwingConstants.LEFT );

			panel.add( label, c );

			// Units
			tmpValue.setValue( result.peakOutflow );
			// ParameterValue formats the number, and the flow unit text is appended in
			// parentheses.
			key = tmpValue.toString();
			key = key.concat( " (" + flowUnits + ")" );
			label = new JLabel( key );
			c.gridx = 1;
			panel.add( label, c );

			// Spacer
			c.gridx = 2;
			panel.add( Box.createHorizontalStrut( 24 ), c );

			// Peak Outflow Time
			label = new JLabel( Messages.getText( "JctSum_PeakOutflowTime_L" ) );
			label.setToolTipText( Messages.getText( "JctSum_PeakOutflowTime_TT" ) );
			c.gridx = 3;
			panel.add( label, c );

			key = DataUtil.formatDateTime( result.peakTime, false );
			label = new JLabel( key );
			c.gridx = 4;
			panel.add( label, c );

			// Total Outflow Parameter
			label = new JLabel( Messages.getText( "JctSum_TotalOutflow_L" ) );
			label.setToolTipText( Messages.getText( "JctSum_TotalOutflow_TT" ) );
			// Row 1 restarts at column 0 for total outflow.
			c.gridy = 1;
			c.gridx = 0;
			panel.add( label, c );

			// Units
			if ( linearSelected )
			{
				// With linearSelected, total outflow is shown as a depth in linear units, or as
				// the not-applicable text when the depth is undefined. Otherwise the volume is
				// shown in volume units.
				if ( result.outflowDepth.isDefined() )
				{
					tmpValue.setValue( result.outflowDepth );
					key = tmpValue.toString();
					key = key.concat( " (" + linearUnits + ")" );
				}
				else
				{
					key = Messages.getText( "ElementSum_NotApplicable" );
				}
			}
			else
			{
				tmpValue.setValue( result.outflowVolume );
				key = tmpValue.toString();
				key = key.concat( " (" + volumeUnits + ")" );
			}

			label = new JLabel( key );
			c.gridx = 1;
			panel.add( label, c );
		}

		return panel;
	}
}
