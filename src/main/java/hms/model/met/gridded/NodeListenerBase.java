package hms.model.met.gridded;

import hms.model.met.MetListener;

/**
 * Base listener attached to a precip event.
 */
public class NodeListenerBase extends MetListener
{

	/**
	 * Instantiates a new node listener base.
	 *
	 * @param basinNode the basin node
	 */
	public NodeListenerBase( PrecipEvent basinNode )
	{
		super( basinNode );
	}

	/**
	 * Update.
	 */
	public void update()
	{
	}

	/**
	 * Gets the owner.
	 *
	 * @return the owner
	 */
	public PrecipEvent getOwner()
	{
		// This cast fails if the registered component is not a PrecipEvent.
		return (PrecipEvent)component;
	}
}
