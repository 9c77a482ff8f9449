package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Listens for index changes and notifies the result viewer.
 */
class IndexEventForwarder extends DisplayListener
{

	/**
	 * Nulled by detach(). Index events that arrive afterwards are dropped through the caught
	 * NullPointerException.
	 */
	private UncertParamResultsPanel target;

	final UncertParamResultsPanel owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner .
	 * @param program .
	 * @param target .
	 */
	public IndexEventForwarder(UncertParamResultsPanel owner, ProgramSettings program, UncertParamResultsPanel target)
	{
		super(program);
		this.owner = owner;
		
		this.target = target;
	}

	/**
	 * Discards references.
	 */
	@Override
	public void detach()
	{
		super.detach();

		this.target = null;
	}

	/**
	 * Handle change in index.
	 * 
	 * @param index
	 *        .
	 */
	@Override
	public void onIndexChanged(int index)
	{
		try
		{
		    // Any index change reloads the whole view.
		    target.reloadView();
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

}
