package hms.model.met.gridded;

import hms.ParameterValue;
import hms.geo.CoordinateValue;

/**
 * Listens to changes in an <code>IdwNode</code> properties.
 */
public class NodeListener
{
	protected IdwNode node;

	/**
	 * (Constructor) Initializes a new instance of this class
    * using the specified information.
	 * @param inputNode A reference to a <code>IdwNode</code> object
    * from which to get the information.
	 */
	public NodeListener(IdwNode inputNode)
	{
		// Construction registers this listener with the node, so each new instance starts
		// receiving events at once.
		node = inputNode;
		node.addListener(this);
	}
   
	/**
	 * Detaches the listener.
	 */
	public void detach()
	{
		// Detaching twice is tolerated: the second call finds node null, and the resulting
		// exception is swallowed.
		try
		{
			node.removeListener(this);
			node = null;
		}
		catch (NullPointerException ex)
		{
		}
	}

	/**
	 * Occurs when the node position changes.
	 * @param lat Latitude coordinates.
	 * @param lon Longitude coordinates.
	 */
	public void onPositionChanged(CoordinateValue lat, CoordinateValue lon)
	{
	}

	/**
	 * Occurs when the node index changes.
	 * @param idx Index value.
	 */
	public void onIndexChanged(ParameterValue idx)
	{
	}

	/**
	 * Occurs when the node weight changes.
	 * @param wgt Weight value.
	 */
	public void onWeightChanged(ParameterValue wgt)
	{
	}

}
