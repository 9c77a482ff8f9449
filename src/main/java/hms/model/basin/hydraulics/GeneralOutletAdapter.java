package hms.model.basin.hydraulics;

//Forwards the outlet model events to the owning listener.
class GeneralOutletAdapter extends ControlListener {
	final GeneralOutletListener listener;

	GeneralOutletAdapter(GeneralOutletListener outer, ControlledElement model) {
		super(model);
		listener = outer;
	}

	/**
	 * A name change is reported as onEnd, and a property change as onStart.
	 */
	@Override public void onNameChanged(String s)
	{
		listener.onEnd();
	}

	@Override public void onPropertyChanged(String s)
	{
		listener.onStart();
	}
}
