package hms.gui.basin;

import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;
import hms.model.met.gridded.NodeEventAdapter;

/**
 * Listen for changes to subbasin nodes.
 */
class SubbasinNodeListener extends NodeEventAdapter {
	// Data members
	/** Subbasin panel to be kept in sync with. */
	private SubbasinNodePanel panel;

	// Constructors
	/**
	 * Creates a listener that reloads the panel on node changes.
	 *
	 * @param owner  panel that owns this listener
	 * @param panel  panel to reload
	 * @param model  method whose nodes are watched
	 */
	public SubbasinNodeListener(SubbasinNodePanel owner,
	                            SubbasinNodePanel panel,
	                            InverseDistanceMethod model) {
		// owner is not kept; only panel is reloaded on node events.
		super(model);
		this.panel = panel;
	} // SubbasinNodeListener()

	// Implementation methods
	/** {@inheritDoc} */
	@Override
	public void detach() {
		super.detach();
		// After this, panel is null, so a later node event raises a NullPointerException that the
		// handlers below catch.
		panel = null;
	}

	/** {@inheritDoc} */
	@Override
	public void onNodeAdded(IdwNode node) {
		try {
			// A NullPointerException here, whether from the cleared panel or from reload after
			// release, ends the event without rethrowing.
			panel.reload(); // Reload throws null pointer exception after release
		} catch (NullPointerException nex) {
			return;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onNodeRemoved(IdwNode node) {
		try {
			panel.reload(); // Reload throws null pointer exception after release
		} catch (NullPointerException nex) {
			return;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onNodeUpdated(IdwNode node) {
		try {
			panel.reload(); // Reload throws null pointer exception after release
		} catch (NullPointerException nex) {
			return;
		}
	}
}
