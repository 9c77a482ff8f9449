package hms.model.met.gridded;

/**
 * Adapter class to extend support to node-specific notifications.
 */

public class NodeEventAdapter extends NodeListenerBase
{
	/**
	 * (Constructor) Initializes a new instance of this class
    * using the specified information.
	 * 
	 * @param hostObject A reference to a <code>InverseDistanceMethod</code> object
	 * that represents the host of this node listener.
	 */
	public NodeEventAdapter(InverseDistanceMethod hostObject)
	{
		// The host method fires onNodeAdded, onNodeRemoved, onNodeRenamed and onNodeUpdated only
		// to listeners of this type.
		super(hostObject);
	}
   
	/**
	 * Fired after a node is added.
	 * @param node New node added.
	 */
	public void onNodeAdded(IdwNode node)
	{
	}

	/**
	 * Fired after a node is removed.
	 * @param node Node object that was removed.
	 */
	public void onNodeRemoved(IdwNode node)
	{
	}

	/**
	 * Fired after a node is renamed.
	 * @param node Node object being renamed.
	 */
	public void onNodeRenamed(IdwNode node)
	{
	}

	/**
	 * Fired after a node property is
    * updated (other than name).
	 * @param node Node object being updated.
	 */
	public void onNodeUpdated(IdwNode node)
	{
	}

}
