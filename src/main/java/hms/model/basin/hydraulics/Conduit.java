package hms.model.basin.hydraulics;

import hms.model.basin.Reservoir;

import java.io.PrintWriter;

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

	/**
	 * Writes the conduit header: its type and the outlet it flows to. Subclasses write their own
	 * lines after it and close the block.
	 */
	@Override
	public synchronized void writeDetails(PrintWriter writer) {
		writer.println();
		writer.println("     Conduit: " + getStructureType().toString());
		writer.println("     Conduit Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
	}
}
