package hms.gui.basin.table;

import hms.Messages;
import hms.FlowMode;
import hms.TriState;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.recession.RecessionModelListener;
import hms.model.basin.recession.RecessionParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Editable row values of a recession baseflow element.
 */
public class RecessionModel implements Disposable2, ElementView, AttributeSetter {

	/**
	 * These labels are compared by equals with initialType and thresholdType, and
	 * RecessionTableView offers exactly these strings in its combo boxes.
	 */
	final static String PER_AREA_TYPE =
			Messages.getText("Global_Recession_DisPerArea");
	final static String FLOW_TYPE =
			Messages.getText("Global_Recession_Dis");
	static final String RATIO_THRESHOLD_TYPE =
			Messages.getText("Global_Recession_ThresholdRatio");
	static final String FLOW_THRESHOLD_TYPE =
			Messages.getText("Global_Recession_ThresholdFlow");
	private final RecessionBaseflow element;
	/**
	 * Initial flow given per area or as a flow
	 */
	private String initialType;
	private String initialOutflow;
	private String initialDischargePerArea;
	/**
	 * Recession or decay factor
	 */
	private String recessionConstant;
	/**
	 * Threshold given as a ratio to peak or as a flow
	 */
	private String thresholdType;
	/**
	 * Threshold flow
	 */
	private String flow;
	/**
	 * Threshold ratio to peak
	 */
	private String ratio;
	/**
	 * name of this element
	 */
	String name;
	final PropertyChangeSupport changeSupport;
	private RecessionModelListener updater;
	private final BasinEditorBase nameUpdater;

	public RecessionModel(RecessionBaseflow element) {
		this.element = element;
		this.name = element.getBasin().getName();
		changeSupport = new PropertyChangeSupport(this);
		// A true isFlowBased() maps to the per-area label. RecessionUpdater and
		// isInitialTypeChanged use the same mapping, so the three must change together.
		initialType = element.isFlowBased() ? PER_AREA_TYPE : FLOW_TYPE;
		initialOutflow = element.getInitialBaseflowSpec().toString();
		initialDischargePerArea = element.getInitialFlowRatioSpec().toString();
		recessionConstant = element.getRecessionFactorSpec().toString();
		final TriState val = element.getPeakFlowMode();
		// Only TriState.YES selects the ratio label; any other peak flow mode shows as a flow
		// threshold.
		thresholdType = val.hasSameValue(TriState.YES) ? RATIO_THRESHOLD_TYPE : FLOW_THRESHOLD_TYPE;
		flow = element.getThresholdFlowSpec().toString();
		ratio = element.getThresholdFlowToPeakSpec().toString();
		// The same element fills both parameters: one is the baseflow listened to, the other is
		// read back when a mode changes.
		this.updater = new RecessionUpdater(this, element, element);
		nameUpdater = new RecessionNameListener(this, element.getBasin());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(name);
	}

	public String getInitialType() {
		return initialType;
	}

	/**
	 * Sets whether the initial flow is given per area or as a flow.
	 */
	public void setInitialType(String initialType) {
		String old = this.initialType;
		this.initialType = initialType;
		// PropertyChangeSupport sends no event when old and new values are equal and non-null.
		changeSupport.firePropertyChange("initialType", old, initialType);
	}

	/**
	 * @return true if the initial type differs from the element's
	 */
	public boolean isInitialTypeChanged() {
		// The label is compared with the one the element's flag maps to, so edits that return to
		// the stored mode count as unchanged.
		return (this.element.isFlowBased()
				&& !this.initialType.equals(RecessionModel.PER_AREA_TYPE))
				|| (!this.element.isFlowBased()
				&& !this.initialType.equals(RecessionModel.FLOW_TYPE));
	}

	public String getInitialOutflow() {
		return initialOutflow;
	}

	public void setInitialOutflow(String out) {
		String old = initialOutflow;
		initialOutflow = out;
		changeSupport.firePropertyChange("initialOutflow", old, out);
	}

	/**
	 * @return true if changed value
	 */
	public boolean isInitialOutflowChanged() {
		// The comparison is on text, so "1" and "1.0" count as different. The edited text must be
		// non-null.
		return !this.initialOutflow.equals(
				this.element.getInitialBaseflowSpec().toString());
	}

	public String getInitialDischargePerArea() {
		return initialDischargePerArea;
	}

	public void setInitialDischargePerArea(String initialDischargePerArea) {
		String old = this.initialDischargePerArea;
		this.initialDischargePerArea = initialDischargePerArea;
		changeSupport.firePropertyChange("initialDischargePerArea",
				old,
				initialDischargePerArea);
	}

	/**
	 * Return true if the ratio initial discharge per area
	 * was changed.
	 *
	 * @return true if the initial flow ratio was changed
	 */
	public boolean isInitialDischargeChanged() {
		return !this.initialDischargePerArea.equals(
				this.element.getInitialFlowRatioSpec().toString());
	}

	public String getRecessionConstant() {
		return recessionConstant;
	}

	public void setRecessionConstant(String recessionConstant) {
		String old = this.recessionConstant;
		this.recessionConstant = recessionConstant;
		changeSupport.firePropertyChange("recessionConstant",
				old,
				recessionConstant);
	}

	/**
	 * @return Returns true if the recession constant text
	 * differs from the element's.
	 */
	public boolean isRecessionConstantChanged() {
		return !this.recessionConstant.equals(
				this.element.getRecessionFactorSpec().toString());
	}

	public String getThresholdType() {
		return thresholdType;
	}

	public void setThresholdType(String thresholdType) {
		final String old = this.thresholdType;
		this.thresholdType = thresholdType;
		changeSupport.firePropertyChange("thresholdType",
				old,
				thresholdType);
	}

	/**
	 * Checks if threshold values have been changed
	 *
	 * @return Returns true if the threshold type values have been changed
	 */
	public boolean isThresholdChanged() {
		// A peak flow mode that is neither YES nor NO never reports a change here.
		return (this.element.getPeakFlowMode().hasSameValue(TriState.YES)
				&& !this.thresholdType.equals(RecessionModel.RATIO_THRESHOLD_TYPE))
				|| (this.element.getPeakFlowMode().hasSameValue(TriState.NO)
				&& !this.thresholdType.equals(FLOW_THRESHOLD_TYPE));
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		String old = this.flow;
		this.flow = flow;
		changeSupport.firePropertyChange("flow", old, flow);
	}

	/**
	 * @return Returns true if the threshold flow text
	 * differs from the element's.
	 */
	public boolean isFlowChanged() {
		return !this.flow.equals(
				this.element.getThresholdFlowSpec().toString());
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		String old = this.ratio;
		this.ratio = ratio;
		changeSupport.firePropertyChange("ratio", old, ratio);
	}

	/**
	 * @return Returns true if the threshold ratio text
	 * differs from the element's.
	 */
	public boolean isRatioChanged() {
		return !this.ratio.equals(
				this.element.getThresholdFlowToPeakSpec().toString());
	}

	/**
	 * Writes the values back to the element.
	 */
	@Override
	public void dispose() {
		// The initial mode and its value go first. A nonzero return from a load means the text was
		// rejected, and the element's value is then cleared with an empty string.
		applyInitialType();
		if (this.element.loadRecessionFactor(recessionConstant) != 0) {
			this.element.loadRecessionFactor("");
		}
		FlowMode peakFlowMode;
		if (thresholdType.equals(RATIO_THRESHOLD_TYPE)) {
			peakFlowMode = FlowMode.RATIO;
		} else {
			peakFlowMode = FlowMode.FLOW;
		}
		this.element.setPeakFlowMode(peakFlowMode);
		// Only the threshold that matches the selected type is written back; the other edited
		// value is dropped.
		if (peakFlowMode.hasSameValue(TriState.YES)) {
			//Uses ratio
			if (this.element.loadThresholdFlowToPeak(ratio) != 0) {
				//invalid value, clear it
				this.element.loadThresholdFlowToPeak("");
			}
		} else {
			//Uses flows
			if (this.element.loadThresholdFlow(flow) != 0) {
				//invalid value, clear it
				this.element.loadThresholdFlow("");
			}
		}

	}

	/**
	 * We have to treat the initial outflow and initial per area
	 * as a pair.
	 */
	private void applyInitialType() {
		// The mode is set before the value is loaded, and only the value for the chosen type is
		// written.
		element.setInitialFlowMode(this.initialType
				.equals(PER_AREA_TYPE)
				? FlowMode.RATIO : FlowMode.FLOW);
		if (this.initialType.equals(PER_AREA_TYPE)) {
			if (this.element.loadInitialFlowRatio(this.initialDischargePerArea)
					!= 0) {
				//invalid value, clear it
				this.element.loadInitialFlowRatio("");
			}
		} else {
			if (this.element.loadInitialBaseflow(this.initialOutflow) != 0) {
				//string was invalid
				this.element.loadInitialBaseflow("");
			}
		}
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void refresh() {
		// The table models release their rows here: the row stops following the element and its
		// owner's name.
		updater.detach();
		nameUpdater.detach();
	}

	@Override
	public void setAttribute(String name, String value) {
		// Names are matched against getLabel(false), the same labels
		// RecessionTableModel.getColumnNames returns. The two type selections cannot be set this
		// way, and any other name throws IllegalArgumentException.
		if (name.equals(RecessionParameter.INITIAL_BASEFLOW.getLabel(false))) {
			setInitialOutflow(value);
		} else if (name.equals(RecessionParameter.INITIAL_FLOW_RATIO.getLabel(
				false))) {
			setInitialDischargePerArea(value);
		} else if (name.equals(RecessionParameter.RECESSION_FACTOR.getLabel(
				false))) {
			setRecessionConstant(value);
		} else if (name.equals(RecessionParameter.THRESHOLD_FLOW.getLabel(
				false))) {
			setFlow(value);
		} else if (name.equals(
				RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO.getLabel(
						false))) {
			setRatio(value);
		} else {
			throw new IllegalArgumentException("Invalid parameter = " + name);
		}
	}
}
