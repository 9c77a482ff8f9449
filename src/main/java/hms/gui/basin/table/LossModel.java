/*
 * Holds an SCS loss element's initial abstraction, curve number and percent impervious as editable
 * text. Values come in through the table setters, through setAttribute (matched by parameter
 * label) or from the LossUpdater listener, and every setter fires a property change so listeners
 * see the edit. The is...Changed methods compare the text with the element's current spec, and
 * dispose loads each text into the element.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.ScsLossListener;
import hms.model.basin.loss.ScsLossParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LossModel implements Disposable2, ElementView, AttributeSetter {

	private final ScsLoss2 loss;
	private final String name;
	private final PropertyChangeSupport changeSupport;
	private final ScsLossListener updater;
	/**
	 * Edited values, compared with the element's
	 * for detecting a difference.
	 */
	private String initialAbstraction;
	private String curveNumber;
	private String percentImpervious;

	public LossModel(ScsLoss2 loss) {
		this.loss = loss;
		this.name = loss.getOwner().getName();
		// changeSupport has to exist before the three setter calls below, because each setter
		// fires through it.
		this.changeSupport = new PropertyChangeSupport(this);
		setInitialAbstraction(loss.getInitialAbstractionSpec().toString());
		setCurveNumber(loss.getCurveNumberSpec().toString());
		setPercentImpervious(loss.getPercentImperviousSpec().toString());
		this.updater = new LossUpdater(this, this.loss);
	}

	@Override
	public void refresh() {
		updater.update();
	}

	@Override
	public void setAttribute(String name, String value) {
		// Names are matched against the labels from getLabel(false); any other name throws
		// IllegalArgumentException.
		if (name.equals(ScsLossParameter.INITIAL_ABSTRACTION.getLabel(false))) {
			setInitialAbstraction(value);
		} else if (name.equals(ScsLossParameter.CURVE_NUMBER.getLabel(false))) {
			setCurveNumber(value);
		} else if (name.equals(ScsLossParameter.PERCENT_IMPERVIOUS.getLabel(
				false))) {
			setPercentImpervious(value);
		} else {
			throw new IllegalArgumentException("Invalid parameter = " + name);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public BasinInfo getId() {
		return BasinLookup.of(name);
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
	public void dispose() {
		// Each load returns a status; when it is nonzero the model value is reset to the empty
		// string, which fires a change. For example, if the curve number text is rejected,
		// getCurveNumber returns "" afterwards while the other two values are still loaded.
		if (this.loss.loadInitialAbstraction(initialAbstraction) != 0) {
			//reset model
			setInitialAbstraction("");
		}
		if (this.loss.loadCurveNumber(curveNumber) != 0) {
			setCurveNumber("");
		}
		if (this.loss.loadPercentImpervious(
				percentImpervious)
				!= 0) {
			setPercentImpervious("");
		}
	}

	public String getInitialAbstraction() {
		return initialAbstraction;
	}

	public void setInitialAbstraction(String initialAbstraction) {
		String old = this.initialAbstraction;
		this.initialAbstraction = initialAbstraction;
		changeSupport.firePropertyChange("initialAbstraction",
				old,
				this.initialAbstraction);
	}

	boolean isInitialAbstractionChanged() {
		// Compares text with the spec's toString; a value reset to "" by dispose counts as changed
		// whenever the element's spec prints non-empty text.
		return !this.initialAbstraction.equals(
				this.loss.getInitialAbstractionSpec().toString());
	}

	public String getCurveNumber() {
		return curveNumber;
	}

	public void setCurveNumber(String curveNumber) {
		String old = this.curveNumber;
		this.curveNumber = curveNumber;
		changeSupport.firePropertyChange("curveNumber", old, curveNumber);
	}

	boolean isCurveNumberChanged() {
		return !this.curveNumber.equals(this.loss.getCurveNumberSpec().toString());
	}

	public String getPercentImpervious() {
		return percentImpervious;
	}

	public void setPercentImpervious(String percentImpervious) {
		String old = this.percentImpervious;
		this.percentImpervious = percentImpervious;
		changeSupport.firePropertyChange("percentImpervious",
				old,
				percentImpervious);
	}

	boolean isPercentImperviousChanged() {
		return !this.percentImpervious.equals(this.loss.getPercentImperviousSpec().toString());
	}
}
