/*
 * Plots one paired-data record in a scrollable graphics panel and supplies the axis labels and
 * ordinate arrays for that plot. The constructor stores the record, its owner and its table type,
 * may attach an observer chosen by the record's runtime type, builds the Swing layout and queues a
 * PlotUpdateTask on the event thread. fillContainer and both label builders branch on the stored
 * table type, so that field must be set before they run, and they cannot run after dispose clears
 * it. The panel hooks commit nothing: apply reports success, needsSave reports false and reload
 * does nothing.
 */
package hms.gui.basin;

import hec.gfx2d.G2dPanel;
import hec.io.PairedDataContainer;

import hms.Messages;
import hms.NodeType;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Panel subclass whose lifecycle hooks are driven by BasePanel callers; its package-private
 * helpers are reached from the queued update task and the observers it creates, both of which
 * receive this instance.
 */
public class PlotController extends BasePanel {
	/**
	 * Container that owns the record; it is only stored here and is cleared by dispose.
	 */
	protected hms.model.data.PairedDataContainer2 owner;
	/**
	 * Record being plotted; the label builders read its unit system and cast it to narrower record
	 * types for several table types.
	 */
	protected hms.model.data.PairedData data;
	/**
	 * Table type read once from the record in the constructor; every branch in fillContainer and
	 * the label builders compares against it, so after dispose those methods fail on the null
	 * value.
	 */
	protected hms.model.data.PairedDataType tableType;

	/**
	 * Graphics panel created in buildUi and wrapped in the scroll pane; it is not cleared by
	 * dispose.
	 */
	protected G2dPanel plotPanel;

	/**
	 * Observer created in the constructor, or null when the record matches none of the four
	 * checked types; dispose detaches it and drops the reference.
	 */
	private hms.model.data.PairedDataView editor;

	/**
	 * Fields are assigned before the observer is created and before buildUi, so anything those
	 * steps or the queued task read is already set.
	 */
	public PlotController(hms.model.data.PairedData data, hms.model.data.PairedDataContainer2 owner) {
		this.owner = owner;
		this.data = data;
		this.tableType = this.data.getType();
		// The instanceof checks are tested in order and only the first match creates an observer;
		// a record that implements more than one of these types gets the kind chosen by the
		// earliest check. The observer receives this controller twice plus the record cast to the
		// matched type.
		if (this.data instanceof hms.model.data.DataObserver) {
			editor = new TargetedPlotSeriesObserver(this, this, (hms.model.data.DataObserver) this.data);
		} else if (this.data instanceof hms.model.data.TimeStepPatternData) {
			editor = new TargetedSeriesObserver(this, this, (hms.model.data.TimeStepPatternData) this.data);
		} else if (this.data instanceof hms.model.data.DataRecord) {
			editor = new TargetedTextSeriesObserver(this, this, (hms.model.data.DataRecord) this.data);
		} else if (this.data instanceof hms.model.data.AnnualPatternData) {
			editor = new TargetedPlotSeriesObserver(this, this, (hms.model.data.AnnualPatternData) this.data);
		}
		// Building the UI last means the update task queued by buildUi sees a fully initialised
		// controller.
		buildUi();
	}

	/**
	 * Reports success without writing anything, since the controller holds no pending edits.
	 */
	@Override
	public boolean apply() {
		return true;
	}

	/**
	 * Returns false for the paired-data node type and for every other node type alike.
	 */
	@Override
	public boolean needsSave(NodeType nodeType2) {
		if (nodeType2.equals(NodeType.PAIRED_DATA)) {
			return false;
		}
		return false;
	}

	/**
	 * Intentionally empty: nothing is re-read from the record on reload.
	 */
	@Override
	public void reload() {

	}

	/**
	 * Releases references held by this controller; after this call the label and fill methods must
	 * not be used because tableType and data are null.
	 */
	@Override
	public void dispose() {
		// The null check covers records for which the constructor created no observer, and also
		// makes a second dispose call harmless.
		if (editor != null) {
			editor.detach();
			editor = null;
		}
		owner = null;
		data = null;
		tableType = null;
		// disposed is inherited from BasePanel and records that this panel has been torn down.
		disposed = true;
	}

	/**
	 * Builds the plot panel inside a scroll pane and schedules its first update.
	 */
	public void buildUi() {
		plotPanel = new G2dPanel();
		plotPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		plotPanel.setIgnorePopupPlotEvents(true);
		// The plot panel sits in a scroll pane so it can be scrolled when the area is smaller than
		// the plot.
		JScrollPane sp = new JScrollPane(plotPanel);
		// A 240 by 200 preferred size gives the layout a starting size for the scroll pane rather
		// than one derived from the plot.
		sp.setPreferredSize(new Dimension(240, 200));
		sp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// BorderLayout with the scroll pane in CENTER lets the plot take all space the parent
		// gives this panel.
		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
		// Must come after the panel is added so the first update has a plot component to draw
		// into.
		scheduleInit();
	}

	/**
	 * Intentionally empty; activation changes have no effect on this controller.
	 */
	protected void setActive(boolean b) {
	}

	/**
	 * Queues the update with invokeLater, so it runs on the Swing event thread after the current
	 * event, including the constructor that called buildUi, has finished.
	 */
	protected void scheduleInit() {
		SwingUtilities.invokeLater(new PlotUpdateTask(this));	
	}

	/**
	 * Convenience method to fill in the PairedDataContainer
	 * 
	 * @param xOrdinates
	 * @param yOrdinates
	 * @param container
	 */
	final void fillContainer(double[] xOrdinates, double[][] yOrdinates, PairedDataContainer container) {
		// Only the diameter-percent table is filtered; all other types hand the caller's arrays to
		// the container unchanged.
		if (tableType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
			// filter out all zero x ordinates
			int count = 0;

			// First pass counts the zero x ordinates so the output arrays can be sized exactly. A
			// value of -0.0 also compares equal to 0 and is dropped, while NaN is kept.
			for (int i = 0; i < xOrdinates.length; i++) {
				if (xOrdinates[i] == 0) {
					count++;
				}
			}

			// Only one y row is produced, so any rows of yOrdinates beyond the first are discarded
			// for this table type; yOrdinates[0] must be at least as long as xOrdinates.
			double[] xo = new double[xOrdinates.length - count];
			double[][] yo = new double[1][xOrdinates.length - count];

			// Second pass copies each nonzero pair, keeping original order. Example: x = {0, 2, 0,
			// 5} with y[0] = {10, 20, 30, 40} gives count 2, xo = {2, 5}, yo[0] = {20, 40}.
			for (int i = 0, j = 0; i < xOrdinates.length; i++) {
				if (xOrdinates[i] != 0) {
					xo[j++] = xOrdinates[i];
					// j was already advanced, so j - 1 is the slot just filled in xo and keeps x
					// and y paired.
					yo[0][j - 1] = yOrdinates[0][i];
				}
			}

			// numberOrdinates is set to the filtered length so it matches the new arrays; if every
			// x is zero the container gets empty arrays and a count of 0.
			container.numberOrdinates = xOrdinates.length - count;
			container.xOrdinates = xo;
			container.yOrdinates = yo;
		} else {
			// The container receives references to the caller's arrays, so later changes to those
			// arrays show up in the container.
			container.numberOrdinates = xOrdinates.length;
			container.xOrdinates = xOrdinates;
			container.yOrdinates = yOrdinates;
		}
	}

	/**
	 * Convenience method to build the X axis labels
	 * 
	 * @return String containing the paired data x-axis label
	 */
	final String buildXAxisLabel() {
		// Label is the type's axis name followed, for some types, by a parenthesised unit; types
		// without a case in either chain yield an empty string, and the pattern types get a name
		// with no unit.
		StringBuilder s = new StringBuilder();
		if (tableType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			s.append(Messages.getText("PDTE_StorDisch_Storage"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
			s.append(Messages.getText("PDTE_ElevStor_Elevation"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
			s.append(Messages.getText("PDTE_ElevArea_Elevation"));
		} else if (tableType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
			s.append(Messages.getText("PDTE_ElevDisch_Elevation"));
		} else if (tableType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
			s.append(Messages.getText("PDTE_Hydrographs_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
			s.append(Messages.getText("PDTE_PercentGraph_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			s.append(Messages.getText("PDTE_Xsect_Station"));
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
			s.append(Messages.getText("PDTE_InfwLag_Inflow"));
		} else if (tableType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
			s.append(Messages.getText("PDTE_OutfK_Outflow"));
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
			s.append(Messages.getText("PDTE_InfDiv_Inflow"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
			s.append(Messages.getText("PDTE_ElevWidth_Elev"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			s.append(Messages.getText("PDTE_ElevPerimeter_Elev"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
			s.append(Messages.getText("PDTE_DiamPercent_Diam"));
		} else if (tableType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
			s.append(Messages.getText("PDTE_AreaReduce_Area"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
			s.append(Messages.getText("PDTE_DurPrecip_Duration"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
			s.append(Messages.getText("PDTE_AtiMelt_Ati"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
			s.append(Messages.getText("PDTE_AtiCold_Ati"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
			s.append(Messages.getText("PDTE_PercentPattn_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
			s.append(Messages.getText("PDTE_ParameterPattn_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.STORAGE_PATTERN)) {
			s.append(Messages.getText("PDTE_StoragePattern_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PATTERN)) {
			s.append(Messages.getText("PDTE_ElevationPattern_Time"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN)) {
			s.append(Messages.getText("PDTE_DailyElevPattern_Time"));
		}  else if (tableType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION))	{
    	    s.append(Messages.getText("PDTE_Probability_Variable"));
    	} else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE))	{
    	    s.append(Messages.getText("PDTE_ParameterValue_Index"));
    	} 

		// unit system 1 selects the US customary unit labels
		if (tableType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			// Each branch picks the US or SI message key; any unit system value other than 1 falls
			// to SI.
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StorOut_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StorOut_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevStor_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevStor_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevArea_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevArea_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StageFlow_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StageFlow_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
			// The unit-hydrograph x unit follows the record's interval rather than the unit
			// system, and requires the record to be a TimeStepPatternData. Example: an interval of
			// 15 gives the minutes label, while 60 or more gives hours.
			if (((hms.model.data.TimeStepPatternData) data).getInterval() < 60) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_UnitGraph_Left_Min"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_UnitGraph_Left_Hrs"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DistElev_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DistElev_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwLag_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwLag_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_OutfK_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_OutfK_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwDiv_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwDiv_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevWidth_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevWidth_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevPerimeter_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevPerimeter_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DiamPercent_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DiamPercent_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AreaReduce_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AreaReduce_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DurPrecip_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DurPrecip_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiMeltrate_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiMeltrate_Left_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiColdrate_Left_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiColdrate_Left_SI"));
				s.append(")");
			}
		}
		// Result has the form name (unit), or only the name when no unit branch matched.
		return s.toString();
	}

	/**
	 * Convenience method to build the Y axis labels
	 * 
	 * @return String containing the paired data y-axis label
	 */
	final String buildYAxisLabel() {
		StringBuilder s = new StringBuilder();
		// Same two-stage build as the x label: first the axis name, then an optional unit suffix
		// chosen by the second chain.
		if (tableType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			s.append(Messages.getText("PDTE_StorDisch_Discharge"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
			s.append(Messages.getText("PDTE_ElevStor_Storage"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
			s.append(Messages.getText("PDTE_ElevArea_Area"));
		} else if (tableType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
			s.append(Messages.getText("PDTE_ElevDisch_Discharge"));
		} else if (tableType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
			s.append(Messages.getText("PDTE_Hydrographs_Discharge"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
			s.append(Messages.getText("PDTE_PercentGraph_Discharge"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			s.append(Messages.getText("PDTE_Xsect_Elevation"));
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
			s.append(Messages.getText("PDTE_InfwLag_Lag"));
		} else if (tableType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
			s.append(Messages.getText("PDTE_OutfK_K"));
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
			s.append(Messages.getText("PDTE_InfDiv_Diversion"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
			s.append(Messages.getText("PDTE_ElevWidth_Width"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			s.append(Messages.getText("PDTE_ElevPerimeter_Perimeter"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
			s.append(Messages.getText("PDTE_DiamPercent_Percent"));
		} else if (tableType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
			s.append(Messages.getText("PDTE_AreaReduce_Reduce"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
			s.append(Messages.getText("PDTE_DurPrecip_Precip"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
			s.append(Messages.getText("PDTE_AtiMelt_Melt"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
			s.append(Messages.getText("PDTE_AtiCold_Cold"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
			s.append(Messages.getText("PDTE_PercentPattn_Percent"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
			s.append(Messages.getText("PDTE_ParameterPattn_Param"));
		} else if (tableType.equals(hms.model.data.PairedDataType.STORAGE_PATTERN)) {
			s.append(Messages.getText("PDTE_StoragePattern_Param"));
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PATTERN)) {
			s.append(Messages.getText("PDTE_ElevationPattern_Param"));
		} else if (tableType.equals(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN)) {
			s.append(Messages.getText("PDTE_DailyElevationPattern_Param"));
		} else if (tableType.equals(hms.model.data.PairedDataType.PROBABILITY_DISTRIBUTION))	{
    	    s.append(Messages.getText("PDTE_Probability_Probability"));
        }  else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE))	{
    	    s.append(Messages.getText("PDTE_ParameterValue_Value"));
        }


		// Most types choose a fixed US or SI key here; the pattern and parameter types instead
		// take their unit text directly from the record.
		if (tableType.equals(hms.model.data.PairedDataType.STORAGE_OUTFLOW_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StorOut_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StorOut_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_STORAGE_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevStor_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevStor_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_AREA_TABLE)) {
			// Elevation-area records must be DataObserver instances because their stored y units
			// decide between the large-area and small-area labels.
			hms.model.data.DataObserver rec = (hms.model.data.DataObserver) data;
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				// Compared after lower-casing, so a stored unit of Acre or ACRE selects the large
				// label; any other text selects the small one. getYUnits must not return null
				// here.
				if (rec.getYUnits().toLowerCase().equals("acre"))
					s.append(Messages.getText("PDTE_Units_ElevArea_RightLg_US"));
				else
					s.append(Messages.getText("PDTE_Units_ElevArea_RightSm_US"));
				s.append(")");
			} else {
				s.append(" (");
				// SI counterpart of the acre test: only the lower-cased text thou m2 selects the
				// large-area label.
				if (rec.getYUnits().toLowerCase().equals("thou m2"))
					s.append(Messages.getText("PDTE_Units_ElevArea_RightLg_SI"));
				else
					s.append(Messages.getText("PDTE_Units_ElevArea_RightSm_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.STAGE_FLOW_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StageFlow_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_StageFlow_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.UHG_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_UnitGraph_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_UnitGraph_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DistElev_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DistElev_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_LAG_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwLag_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwLag_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.OUTFLOW_K_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_OutfK_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_OutfK_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.INFLOW_DIVERSION_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwDiv_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_InfwDiv_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevWidth_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevWidth_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevPerimeter_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_ElevPerimeter_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DiamPercent_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DiamPercent_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.AREA_REDUCTION_FACTOR)) {
			// The area-reduction y axis gets no unit suffix under either unit system, so its label
			// is only the axis name.
			if (data.getUnitSystem() == 1) {
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.DURATION_PRECIP)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DurPrecip_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_DurPrecip_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_MELTRATE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiMeltrate_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiMeltrate_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.ATI_COLDRATE)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiColdrate_Right_US"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_AtiColdrate_Right_SI"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.PERCENT_PATTERN)) {
			if (data.getUnitSystem() == 1) {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Right_SI"));
				s.append(")");
			} else {
				s.append(" (");
				s.append(Messages.getText("PDTE_Units_PercentGraph_Right_US"));
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE_PATTERN)) {
			// The unit text comes from the record's parameter value, so the label follows whatever
			// that parameter reports; the record must be a ParameterValuePairedData.
			hms.model.data.ParameterValuePairedData rec = (hms.model.data.ParameterValuePairedData) data;
			String units = rec.getParameter().getValue().getUnits();
			// Empty unit text adds no parentheses, so the label never shows an empty pair; the
			// unit text must be non-null.
			if (units.length() > 0) {
				s.append(" (");
				s.append(units);
				s.append(")");
			}
		} else if (tableType.equals(hms.model.data.PairedDataType.STORAGE_PATTERN)
				|| tableType.equals(hms.model.data.PairedDataType.ELEVATION_PATTERN)) {
			// Storage and elevation patterns share one branch and read units straight from the
			// PatternPairedData record.
			hms.model.data.PatternPairedData rec = (hms.model.data.PatternPairedData) data;
			String units = rec.getUnits();
			if (units.length() > 0) {
				s.append(" (");
				s.append(units);
				s.append(")");
			}
		}else if (tableType.equals(hms.model.data.PairedDataType.DAILY_ELEVATION_PATTERN)) {
			// Daily elevation patterns read units from the DssPatternData record with the same
			// empty-text rule.
			hms.model.data.DssPatternData rec = (hms.model.data.DssPatternData) data;
			String units = rec.getUnits();
			if (units.length() > 0) {
				s.append(" (");
				s.append(units);
				s.append(")");
			}
		}
		else if (tableType.equals(hms.model.data.PairedDataType.PARAMETER_VALUE))	{
			// Parameter-value records take their unit text from the DataRecord's parameter rather
			// than from the unit system.
			hms.model.data.DataRecord rec = (hms.model.data.DataRecord) data;
			String units = rec.getParameter().getUnits();
			if (units.length() > 0) {
				s.append(" (");
				s.append(units);
				s.append(")");
			}
		}
		// Example: a storage-outflow record with unit system 1 yields the discharge name followed
		// by the US right-hand unit in parentheses.
		return s.toString();
	}
}
