package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.SimulationListenerAdapter;
import hms.model.project.Project2;

class ResultsEventForwarder extends SimulationListenerAdapter
{

	/**
	 * Nulled by detach(). Any event that arrives afterwards throws a NullPointerException on the
	 * target, and that exception is dropped.
	 */
	private UncertParamResultsPanel target;

	final UncertParamResultsPanel owner;
	
	/**
	 * Constructor.
	 * 
	 * @param owner .
	 * @param monte .
	 * @param target .
	 */
	public ResultsEventForwarder(UncertParamResultsPanel owner, MonteCarloAnalysis monte, UncertParamResultsPanel target)
	{
		super(monte);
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
	 * Forwards a start time change.
	 * 
	 * @param time .
	 */
	@Override
	public void onStartTimeChanged(HecTime time)
	{
		// The catch also hides any NullPointerException raised inside the target's own handling,
		// not just a detached target.
		try
		{
		    target.updateStartTime(time);
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Forwards an end time change.
	 * 
	 * @param time
	 *        .
	 */
	@Override
	public void onEndTimeChanged(HecTime time)
	{
		try
		{
		    target.updateEndTime(time);
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Forwards a basin model name change.
	 * 
	 * @param name
	 *        .
	 */
	@Override
	public void onTitleChanged(String name)
	{
		try
		{
			target.updateBasinModel(name);
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Forwards a meteorologic model name change.
	 * 
	 * @param name
	 *        .
	 */
	@Override
	public void onMessageChanged(String name)
	{
		try
		{
		    target.updateMetModel(name);
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Refreshes the info on a last modified date change.
	 * 
	 * @param time
	 *        .
	 */
	@Override
	public void onLastModifiedChanged(HecTime time)
	{
		try
		{
		    target.refreshInfo();
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Refreshes the info when the input changes.
	 */
	@Override
	public void onInputChanged()
	{
		try
		{
			target.refreshInfo();
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Closes the view when the execution time is cleared.
	 * 
	 * @param time
	 *        .
	 */
	@Override
	public void onLastExecutionChanged(HecTime time)
	{
		try
		{
		    // Only a cleared or undefined time closes the view; a defined time is ignored.
		    if (time == null || !time.isDefined())
		    {
			target.closeView();
		    }
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

	/**
	 * Refreshes the view or the info.
	 * 
	 * @param replaceViews
	 *        .
	 */
	@Override
	public void onComputeEventFlag(Project2 project, boolean replaceViews)
	{
		try
		{
			// When replaceViews is true the whole view is rebuilt; otherwise only the info is
			// refreshed.
			if (replaceViews)
			{
			    target.refreshView();
			}
			else
			{
			    target.refreshInfo();
			}
		}
		catch (NullPointerException e)
		{
			// ignore
		}
	}

}
