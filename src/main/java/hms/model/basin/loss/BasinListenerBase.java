package hms.model.basin.loss;

import hms.ParameterValue;

import java.util.logging.Logger;

/*
 * A listener that registers itself with a hydrology method.
 */
public class BasinListenerBase {
	/** Log messages using this package name */
	private static final Logger logger = Logger.getLogger(BasinListenerBase.class.getName()) ;

	// The model object that is referenced from this listener mixin
	protected HydrologyEvent owner ;

	/**
	 * Creates a new Listener that belongs to the hydrology method
	 * @param owner The owner of this listener
	 */
	public BasinListenerBase(HydrologyEvent owner) {
		this.owner = owner ;
		// Registration happens during construction, so owner must not be null, and the owner holds
		// this listener before any subclass constructor finishes.
		this.owner.addListener(this) ;
	}

	/**
	 * Removes this listener from the owner and deletes the owner reference
	 */
	public void detach() {
		// After the first call owner is null, so later calls do nothing.
		if(owner != null) {
			owner.removeListener(this) ;
			owner = null ;
		}
	}

    /**
     * Does nothing by default.
     */
    public void onCleared() {
    }

	/*
	 * Does nothing by default.
	 * @param minutes The time value
	 */
	public void onStart(ParameterValue minutes) {
	}

	/*
	 * Does nothing by default. The step callbacks below each carry the new value of one parameter
	 * of the owning method.
	 */
	public void writeStep(ParameterValue par) {
	}

	public void readStep(ParameterValue par) {
	}

	public void finishStep(ParameterValue par) {
	}

	public void resetStep(ParameterValue par) {
	}
}
