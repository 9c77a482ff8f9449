package hms.gui.basin;

public class BasinFlagListener extends hms.model.basin.BasinListenerAdapter2 {

	protected BasinPanelBase target;
	final BasinPanelBase owner;

	/**
	 * Creates the listener for the given element.
	 */
	public BasinFlagListener(BasinPanelBase owner, BasinPanelBase target, hms.model.basin.Subbasin element) {
		super(element);
		this.owner = owner;
		this.target = target;
	}

	/**
	 * Make way for garbage collection.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.target = null;
	}

	/**
	 * Action when model is enabled or disabled.
	 */
	@Override
	public void onEnable(boolean enabled) {
		try {
			// Rebuilds the panel from the owner's current basin, which is null after the owner is
			// disposed.
			this.target.onBasinReplaced(this.owner.basin);
		}
		catch (NullPointerException npe) {
		}
	}

	/**
	 * Hook to recognize changes in the model.
	 */
	@Override
	public void onPropertyChanged(String oldName, String newName) {
		try {
			// A null target after dispose throws here and is swallowed, ignoring late rename
			// events.
			this.target.setNameText(newName);
		}
		catch (NullPointerException npe) {
		}
	}

}
