package hms.model.met.gridded;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

/**
 * Listens for changes to properties for nodes belonging to an idw method.
 */
class NodeMethodListener extends NodeListener
{
	private InverseDistanceMethod method;
	final InverseDistanceMethod owner;

	/**
	 * Initializes a new instance of this class associated with the specified node and method.
	 * @param owner
	 * @param inputNode Node to associate with this listener.
	 * @param inputMethod Method which will receive notifications of changes to the node.
	 */
	public NodeMethodListener(InverseDistanceMethod owner, IdwNode inputNode, InverseDistanceMethod inputMethod)
	{
		super(inputNode);
		this.owner = owner;
		method = inputMethod;
	}

	/**
	 * Detaches the listener.
	 */
	@Override
    public void detach()
	{
		// Clearing the method after the base detach means a late event would fail here instead of
		// firing on a removed node.
		super.detach();
		method = null;
	}

	/**
	 * Fired when the node position changes.
	 * @param lat
	 * @param lon
	 */
	@Override
    public void onPositionChanged(CoordinateValue lat, CoordinateValue lon)
	{
		// Every kind of node change is reported to the method as one node-updated event.
		method.fireNodeUpdated(node);
	}

	/**
	 * Fired when the node index changes.
	 * @param idx
	 */
	@Override
    public void onIndexChanged(ParameterValue idx)
	{
		method.fireNodeUpdated(node);
	}

	/**
	 * Fired when the node weight changes.
	 * @param wgt
	 */
	@Override
    public void onWeightChanged(ParameterValue wgt)
	{
		method.fireNodeUpdated(node);
	}

}
