package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;

import java.util.concurrent.Callable;

/**
 * Removes the analysis' parameter at the index
 */
public class CheckMonteCarloItem implements Callable {

	/**
	 * The name of the run
	 */
	private String name;

	/**
	 * The run index in question
	 */
	private int index;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param index
	 */
	public CheckMonteCarloItem(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * Checks the item
	 * 
	 * @return 0 if removed, -1 otherwise or on error
	 * @throws Exception
	 */
	public Integer checkItem() throws Exception {
		try {
			// Exceptions, including an unknown analysis, give -1.
			MonteCarloAnalysis analysis = ProjectDataRegistry.getProject().getMonteCarloManager().getAnalysis(name);
			// Only true maps to 0; everything else gives -1.
			// The explorer sends this task to remove the analysis' parameter at that position.
			boolean loaded = analysis.removeParameter(index);
			if (loaded)
				return new Integer(0);
			else
				return new Integer(-1);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
			return new Integer(-1);
		}

	}

	@Override
	public Object call() throws Exception {
		return checkItem();
	}

}
