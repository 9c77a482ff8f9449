package hms.model.basin.hydraulics;

import hms.model.basin.Reservoir;

/**
 * Base class of the outlets (conduits) of a controlled-outflow reservoir. A conduit is a
 * reservoir structure; the structure base holds its lock, listeners, flow and stage.
 */
public abstract class Conduit extends BasinElement {

	public Conduit(Reservoir owner) {
		super(owner);
	}

	public Conduit(Conduit copy, Reservoir owner) {
		super(copy, owner);
	}
}
