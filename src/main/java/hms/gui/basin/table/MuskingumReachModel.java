/*
 * Holds a MuskingumRoute's editable values as strings, captured from the route at construction.
 * Setters fire property change events. Each is...Changed method compares the held text with the
 * route's current value. dispose() writes the text back to the route. Two listeners created in the
 * constructor keep the held values in step with later changes to the route and to its name;
 * refresh() detaches both.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.MuskingumParameter;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.ReachAdapter;
import hms.model.basin.routing.VariableType;
import hms.model.BasinEditorBase;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MuskingumReachModel implements Disposable2, AttributeSetter, ElementView {

	private final MuskingumRoute reach;
	private final ReachAdapter reachListener;
	/**
	 * Package-visible so ReachNameListener can update it when the element is renamed.
	 */
	String name;
	private String initialType;
	private String initialOutflow;
	private String muskingumK;
	private String muskingumX;
	private String subReaches;
	/**
	 * Package-visible so ReachNameListener can fire the "name" event through this object's
	 * listeners.
	 */
	final PropertyChangeSupport changeSupport;
	private final BasinEditorBase nameListener;

	public MuskingumReachModel(MuskingumRoute reach) {
		super();
		this.reach = reach;
		this.name = reach.getBasin().getName();
		changeSupport = new PropertyChangeSupport(this);
		initialType = reach.getInitialVariable().getDisplayString();
		initialOutflow = reach.getInitialOutflow().toString();
		// K is read through copyKValue, and isMuskingumKChanged compares against the
		// same call, so both use one baseline.
		muskingumK = reach.copyKValue().toString();
		muskingumX = reach.getXData().toString();
		// An undefined step count shows as "1"; isSubReachesChanged uses the same default, so an
		// unset count is not reported as modified.
		String num = "1"; //$NON-NLS-1$
		if (reach.getStepsData().isDefined()) {
			num = reach.getStepsData().toString();
		}
		subReaches = num;
		// The listeners are created last, after every field is set, so events they forward update
		// initialized fields.
		reachListener = new MuskingumReachListener(this, reach);
		nameListener = new ReachNameListener(this, reach.getBasin());
	}

	@Override
	public String getName() {
		return name;
	}

	public String getInitialType() {
		return initialType;
	}

	public void setInitialType(String value) {
		String old = this.initialType;
		this.initialType = value;
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
		changeSupport.firePropertyChange("initialType", old, value); //$NON-NLS-1$
	}

	public boolean isInitialTypeChanged() {
		return !initialType.equals(reach.getInitialVariable().getDisplayString());
	}

	public String getMuskingumK() {
		return muskingumK;
	}

	public void setMuskingumK(String value) {
		String old = this.muskingumK;
		this.muskingumK = value;
		changeSupport.firePropertyChange("muskingumK", old, value); //$NON-NLS-1$
	}

	public boolean isMuskingumKChanged() {
		return !muskingumK.equals(reach.copyKValue().toString());
	}

	public String getMuskingumX() {
		return muskingumX;
	}

	public void setMuskingumX(String value) {
		String old = this.muskingumX;
		this.muskingumX = value;
		changeSupport.firePropertyChange("muskingumX", old, value); //$NON-NLS-1$
	}

	public boolean isMuskingumXChanged() {
		return !muskingumX.equals(reach.getXData().toString());
	}

	public String getSubReaches() {
		return subReaches;
	}

	public void setSubReaches(String value) {
		String old = subReaches;
		subReaches = value;
		changeSupport.firePropertyChange("subReaches", old, value); //$NON-NLS-1$
	}

	public boolean isSubReachesChanged() {
		// Mirrors the constructor's default of "1" for an undefined step count.
		String num = "1"; //$NON-NLS-1$
		if (reach.getStepsData().isDefined()) {
			num = reach.getStepsData().toString();
		}
		return !subReaches.equals(num);
	}

	public String getInitialOutflow() {
		return initialOutflow;
	}

	public void setInitialOutflow(String initialOutflow) {
		String old = this.initialOutflow;
		this.initialOutflow = initialOutflow;
		changeSupport.firePropertyChange("initialOutflow", old, initialOutflow);//$NON-NLS-1$
	}

	public boolean isInitialOutflowChanged() {
		return !initialOutflow.equals(reach.getInitialOutflow().toString());
	}

	@Override
	public BasinInfo getId() {
		// Looks up by the current name, which ReachNameListener may have changed since
		// construction.
		return BasinLookup.of(name);
	}

	// Writes the edited values back to the reach; a non-zero result means the text was rejected
	@Override
	public void dispose() {
		// Order of writes: initial type, outflow, K, X, then steps.
		this.reach.setInitialVariable(VariableType.fromDisplayString(initialType));
		if (this.reach.setInitialOutflow(initialOutflow) != 0) {
			// A rejected value is replaced with an empty string rather than left as it was.
			this.reach.setInitialOutflow(""); //$NON-NLS-1$
		}
		if (this.reach.setKText(muskingumK) != 0) {
			this.reach.setKText(""); //$NON-NLS-1$
		}
		if (this.reach.setXText(muskingumX) != 0) {
			this.reach.setXText(""); //$NON-NLS-1$
		}
		if (this.reach.setStepsText(subReaches) != 0) {
			this.reach.setStepsText(""); //$NON-NLS-1$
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
		// After this, changes to the route or its name no longer reach this object.
		reachListener.detach();
		nameListener.detach();
	}

	@Override
	public void setAttribute(String attrName, String attrExpr) {
		// Matches by MuskingumParameter label; for example, the NUMBER_STEPS label sets
		// subReaches.
		if (attrName.equals(MuskingumParameter.INITIAL_OUTFLOW.getLabel(false))) {
			setInitialOutflow(attrExpr);
		} else if (attrName.equals(MuskingumParameter.MUSK_K.getLabel(false))) {
			setMuskingumK(attrExpr);
		} else if (attrName.equals(MuskingumParameter.MUSK_X.getLabel(false))) {
			setMuskingumX(attrExpr);
		} else if (attrName.equals(MuskingumParameter.NUMBER_STEPS.getLabel(false))) {
			setSubReaches(attrExpr);
		} else {
			// Any other label, such as a Muskingum-Cunge parameter label, throws.
			throw new IllegalArgumentException("Invalid parameter = " + attrName); //$NON-NLS-1$
		}
	}

}
