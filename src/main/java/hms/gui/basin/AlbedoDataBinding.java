package hms.gui.basin;

import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;

class AlbedoDataBinding extends DataListener {
	/**
	 * panel to observe
	 */
	private PenmanMonteithPanel panel;

	/**
	 * Creates a new handler and configures it to observe the
	 * given collection.
	 *
	 * @param owner	owning Penmain-Montieth configuration panel
	 * @param panel	the panel to observe
	 * @param collection the data to observe
	 */
	public AlbedoDataBinding(PenmanMonteithPanel owner,
							 PenmanMonteithPanel panel,
							 DataSetCollection collection) {
		// Attaches to the collection on construction. detach is needed to release that attachment.
		super(collection);

		this.panel = panel;
	}

	/**
	 * Detaches from the observed data and drops the panel reference.
	 */
	@Override
	public void detach() {
		super.detach();

		// Dropping the panel after detaching keeps this binding from holding on to a disposed
		// panel.
		this.panel = null;
	}
}
