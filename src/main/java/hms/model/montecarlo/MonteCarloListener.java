package hms.model.montecarlo;

import hms.model.ComputeLink;

/**
 * Monte Carlo listener. All Monte Carlo listeners must be derived from this class.
 */

public class MonteCarloListener extends ComputeLink {
	
	/**
	 * Constructor
	 * @param monteCarloStore monte carlo store reference
	 */
	public MonteCarloListener(final MonteCarloStore monteCarloStore) {
		// Registers with the store as a ComputeLink so the store's notifications reach this
		// listener.
		super(monteCarloStore);
	}
	
	/**
	 * Component added.
	 * @param component new component reference
	 */
	public void componentAdded(final MonteCarloAnalysis component) 
	{
		// Maybe the subclass wants to use this event...
	}

	/**
	 * Component being removed. Listeners should release references.
	 * @param component component being removed
	 */
	public void componentRemoving(final MonteCarloAnalysis component) 
	{
		// Maybe the subclass wants to use this event...
	}

	/**
	 * Component removed, the old name is returned.
	 * @param oldName name of the removed component
	 */
	public void componentRemoved(final String oldName) 
	{
		// Maybe the subclass wants to use this event...
	}

	/**
	 * Component renaming
	 * @param component component being renamed
	 * @param newName new name for the component
	 */
	public void componentRenaming(final MonteCarloAnalysis component, final String newName) 
	{
		// Maybe the subclass wants to use this event...
	}

	/**
	 * Component renamed
	 * @param component component being renamed
	 * @param oldName old name of the component
	 */
	public void componentRenamed(final MonteCarloAnalysis component, final String oldName) 
	{
		// Maybe the subclass wants to use this event...
	}

	/**
	 * A component was replaced by modification.
	 * @param component Replacement component
	 */
	public void componentReplaced(final MonteCarloAnalysis component) 
	{
		// Maybe the subclass wants to use this event...
	}
	
}
