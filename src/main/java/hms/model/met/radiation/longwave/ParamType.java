package hms.model.met.radiation.longwave;

import hms.model.met.MetComponent;
import hms.model.met.MetListener3;

/**
 * Ties a Shapiro longwave method to the met component it reads its gages through: any change to a
 * part of the component is passed on to the method's listeners. Released by the method's dispose or
 * when the component itself is released.
 */
class ParamType implements MetListener3 {
	private MetComponent met;
	private ShapiroLongwave owner;

	ParamType(MetComponent met, ShapiroLongwave owner) {
		this.met = met;
		this.owner = owner;
		met.addListener(this);
	}

	@Override
	public void release() {
		// A second call finds the references cleared and does nothing.
		if (met != null) {
			met.removeListener(this);
			met = null;
		}
		owner = null;
	}

	private void partChanged() {
		if (owner != null) {
			owner.notifyUpdated();
		}
	}

	@Override
	public void valueChanged(String part) {
		partChanged();
	}

	@Override
	public void titleChanged(String part) {
		partChanged();
	}

	@Override
	public void sourceChanged(String part) {
		partChanged();
	}

	@Override
	public void seriesChanged(String part) {
		partChanged();
	}

	@Override
	public void noteChanged(String part) {
		partChanged();
	}
}
