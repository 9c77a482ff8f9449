package hms.model.basin.hydraulics;

/**
 *	GeneralOutletListener is a base class for objects that monitor a general outlet
 *	and the events of its outlet model.
 */
public class GeneralOutletListener extends StructureObserver {
	/**
	 * Core listener class
	 */
	private ControlListener model;

	/**
	 * Default constructor
	 * @param outlet: The general outlet to monitor
	 */
	public GeneralOutletListener(GeneralOutlet outlet) {
		super(outlet);
		// The adapter must exist before detach() is called, since detach uses it without a null
		// check.
		initModel(outlet.getOutletModel());
	}

	/** Detaches this and the core listener. */
	@Override
	public void detach() {
		super.detach();
		// Detaching the adapter too stops outlet model events from reaching this listener.
		model.detach();
	}

	/**
	 * Internal method to create the core listener class.
	 */
	private void initModel(ControlledElement spec) {
		model = new GeneralOutletAdapter(this, spec);
	}

	/**
	 * Called when the outlet model reports a property change.
	 */
	public void onStart() {
	}

	/**
	 * Called when the outlet model reports a name change.
	 */
	public void onEnd() {
	}
}
