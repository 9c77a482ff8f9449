/*
 * Builds a subbasin results summary panel for one computed result. layoutContent fills the
 * inherited section fields from base-class factory methods and stacks the sections vertically.
 * createBody looks up the subbasin element for the current compute type and lays out its peak and
 * total values as a labelled grid. createBody reads the inherited project, scenario, variant and
 * point values and the linearSelected flag, and the constructor calls layoutContent only after the
 * base constructor has run.
 */
package hms.gui.results;

import hms.Messages;
import hms.ParameterValue;
import hms.cache.SubbasinElement;
import hms.cache.SubbasinResults;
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

public class SummaryPanel5 extends SummaryPanel {

    public SummaryPanel5( GraphOwner graphOwner, ComputeBase projectX, String variant, String point, String scenario ) {
        super( graphOwner, projectX, variant, point, scenario );
        // Runs after the base constructor, so the factory methods it calls can use the inherited
        // project, scenario, variant and point fields.
        layoutContent();
    }

    @Override
    protected void layoutContent() {
        // Each section field is filled from a factory method. The flow, stage, volume and SWE
        // sections may come back null and are then left out, while the first two are added with no
        // null check.
        unitsPanel = createSummaryPanel();
        detailPanel = createUnitsPanel();
        flowPanel = createBody();
        stagePanel = createFlowPanel();
        volumePanel = createStagePanel();
        swePanel = createSwePanel();

        // The Y_AXIS BoxLayout stacks the sections top to bottom in the order they are added
        // below.
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        add( unitsPanel );
        add( detailPanel );
        if ( flowPanel != null ) {
            add( flowPanel );
        }
        if ( stagePanel != null ) {
            // A 6-pixel strut goes in only together with an optional section that is present, so a
            // missing section leaves no extra gap.
            add( Box.createVerticalStrut( 6 ) );
            add( stagePanel );
        }
        if ( volumePanel != null ) {
            add( Box.createVerticalStrut( 6 ) );
            add( volumePanel );
        }
        if ( swePanel != null ) {
            add( Box.createVerticalStrut( 6 ) );
            add( swePanel );
        }
        // Gives a 12-pixel empty margin on every side of the stacked sections.
        setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
    }


    /**
     * Returns null when the compute type matches none of the five handled types, or when the
     * manager finds no element. layoutContent then omits this section.
     */
    @Override
    protected JPanel createBody() {
        JPanel panel = null;
        SubbasinElement element = null;

        // Each manager takes different keys. Run and trial use only the scenario, forecast adds
        // the variant, depth-area adds the point, and frequency analysis adds both point and
        // variant. Every lookup passes false as its last argument.
        if ( getType().equals( ComputeType.RUN ) ) {
            element = (SubbasinElement) ProjectDataRegistry.getRunManager().getRunElement( project.getName(), scenario, false );
        } else if ( getType().equals( ComputeType.TRIAL ) ) {
            element = (SubbasinElement) ProjectDataRegistry.getTrialManager().getTrialElement( project.getName(), scenario, false );
        } else if ( getType().equals( ComputeType.FORECAST ) ) {
            element = (SubbasinElement) ProjectDataRegistry.getForecastManager().getForecastElement( project.getName(), variant, scenario, false );
        } else if ( getType().equals( ComputeType.DEPTH_AREA ) ) {
            element = (SubbasinElement) ProjectDataRegistry.getDepthAreaManager().getDepthAreaElement( project.getName(), point, scenario, false );
        } else if ( getType().equals( ComputeType.FREQUENCY_ANALYSIS ) ) {
            element = (SubbasinElement) ProjectDataRegistry.getFrequencyManager().getFrequencyElement( project.getName(), point, scenario, variant, false );
        }
        if ( element != null ) {
            // The element's results are cast to SubbasinResults, and its fields feed every cell of
            // the grid below.
            SubbasinResults results = (SubbasinResults) element.getResults();

            // The three unit strings are chosen once. peakLinUnit labels the SWE value and every
            // depth total, peakFlowUnit labels the peak discharge, and volumeUnit labels every
            // volume total.
            String peakLinUnit;
            String peakFlowUnit;
            String volumeUnit;
            // 1 marks US customary units
            if ( results.unitSystem == 1 ) {
                peakLinUnit = Messages.getText( "Summary_Flow_Linear_US" );
                peakFlowUnit = Messages.getText( "Summary_Flow_US" );
                volumeUnit = Messages.getText( "Summary_Flow_Volume_US" );
            } else {
                peakLinUnit = Messages.getText( "Summary_Flow_Linear_SI" );
                peakFlowUnit = Messages.getText( "Summary_Flow_SI" );
                volumeUnit = Messages.getText( "Summary_Flow_Volume_SI" );
            }

            // One ParameterValue is reused for every numeric cell. Each setValue replaces the
            // previous value before toString formats it, so setValue must precede each toString.
            ParameterValue pv = new ParameterValue();
            panel = new JPanel( new GridBagLayout() );
            panel.setBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder( Messages.getText( "SubSum_Computed" ) ),
                            BorderFactory.createEmptyBorder( 4, 8, 4, 4 ) ) );
            // Each row has five columns: label, value, a 24-pixel spacer, second label and second
            // value. workingRow advances once per completed row, and gridx is reset to 0 at the
            // start of each row.
            int workingRow = 0;
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = workingRow;
            gbc.gridx = 0;
            // The WEST anchor set here stays in effect for every later cell, because the same
            // constraints object is reused throughout.
            gbc.anchor = GridBagConstraints.WEST;
            JLabel l = new JLabel( Messages.getText( "SubSum_PeakDischarge_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_PeakDischarge_TT" ) );
            l.setHorizontalTextPosition( SwingConstants.LEFT );
            panel.add( l, gbc );
            ++gbc.gridx;
            pv.setValue( results.peakDischarge );
            // The cell text is the formatted number followed by the unit in parentheses, as in
            // "value (unit)".
            l = new JLabel( pv.toString().concat( " (" + peakFlowUnit + ")" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            panel.add( Box.createHorizontalStrut( 24 ), gbc );
            ++gbc.gridx;
            l = new JLabel( Messages.getText( "SubSum_PeakDischargeTime_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_PeakDischargeTime_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            // Peak times go through DataUtil.formatDateTime with false as the second argument, for
            // both the discharge and the SWE time.
            String day = DataUtil.formatDateTime( results.peakDischargeTime, false );
            l = new JLabel( day );
            panel.add( l, gbc );
            ++workingRow;
            // The SWE row is added only when peakSwe is defined, and it shifts later rows down by
            // one. With it, precipitation/runoff sit on row 2, loss/baseflow on row 3 and
            // excess/discharge on row 4. Without it, they sit on rows 1 to 3.
            if ( results.peakSwe.isDefined() ) {
                gbc.gridy = workingRow;
                gbc.gridx = 0;
                gbc.anchor = GridBagConstraints.WEST;
                l = new JLabel( Messages.getText( "SubSum_PeakSwe_L" ) );
                l.setToolTipText( Messages.getText( "SubSum_PeakSwe_TT" ) );
                l.setHorizontalTextPosition( SwingConstants.LEFT );
                panel.add( l, gbc );
                ++gbc.gridx;
                pv.setValue( results.peakSwe );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
                panel.add( l, gbc );
                ++gbc.gridx;
                panel.add( Box.createHorizontalStrut( 24 ), gbc );
                ++gbc.gridx;
                l = new JLabel( Messages.getText( "SubSum_PeakSweTime_L" ) );
                l.setToolTipText( Messages.getText( "SubSum_PeakSweTime_TT" ) );
                panel.add( l, gbc );
                ++gbc.gridx;
                day = DataUtil.formatDateTime( results.peakSweTime, false );
                l = new JLabel( day );
                panel.add( l, gbc );
                // Advancing only inside the branch means the next row takes the SWE row's place
                // when SWE is undefined.
                ++workingRow;
            }

            gbc.gridy = workingRow;
            gbc.gridx = 0;
            l = new JLabel( Messages.getText( "SubSum_TotalPrecip_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalPrecip_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            // linearSelected switches each of the six totals between a depth shown with
            // peakLinUnit and a volume shown with volumeUnit. The same flag governs precipitation,
            // runoff, loss, baseflow, excess and discharge.
            if ( linearSelected ) {
                pv.setValue( results.precipDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.precipVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
            ++gbc.gridx;
            panel.add( Box.createHorizontalStrut( 24 ), gbc );
            ++gbc.gridx;
            l = new JLabel( Messages.getText( "SubSum_TotalRunoff_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalRunoff_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            if ( linearSelected ) {
                pv.setValue( results.runoffDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.runoffVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
            // Moving to the next row after each pair keeps the following pair from landing in
            // cells already filled.
            ++workingRow;

            gbc.gridy = workingRow;
            gbc.gridx = 0;
            l = new JLabel( Messages.getText( "SubSum_TotalLoss_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalLoss_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            if ( linearSelected ) {
                pv.setValue( results.lossDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.lossVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
            ++gbc.gridx;
            panel.add( Box.createHorizontalStrut( 24 ), gbc );
            ++gbc.gridx;
            l = new JLabel( Messages.getText( "SubSum_TotalBaseflow_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalBaseflow_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            if ( linearSelected ) {
                pv.setValue( results.baseflowDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.baseflowVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
            ++workingRow;

            gbc.gridy = workingRow;
            gbc.gridx = 0;
            l = new JLabel( Messages.getText( "SubSum_TotalExcess_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalExcess_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            if ( linearSelected ) {
                pv.setValue( results.excessDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.excessVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
            ++gbc.gridx;
            panel.add( Box.createHorizontalStrut( 24 ), gbc );
            ++gbc.gridx;
            l = new JLabel( Messages.getText( "SubSum_TotalDischarge_L" ) );
            l.setToolTipText( Messages.getText( "SubSum_TotalDischarge_TT" ) );
            panel.add( l, gbc );
            ++gbc.gridx;
            // The last cell of the final row; no row advance follows because nothing is added
            // after it.
            if ( linearSelected ) {
                pv.setValue( results.dischargeDepth );
                l = new JLabel( pv.toString().concat( " (" + peakLinUnit + ")" ) );
            } else {
                pv.setValue( results.dischargeVolume );
                l = new JLabel( pv.toString().concat( " (" + volumeUnit + ")" ) );
            }
            panel.add( l, gbc );
        }
        // Still null here when no element was found, which tells layoutContent to skip the
        // section.
        return panel;
    }
}
