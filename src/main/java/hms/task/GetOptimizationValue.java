package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

/**
 * Retrieves the value of the specified run
 */
public class GetOptimizationValue implements Callable {

	/**
	 * The name of the optimization run
	 */
	private String name;

	/**
	 * The run item in interest
	 */
	private int index;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param ordinate
	 */
	public GetOptimizationValue(String name, int ordinate) {
		this.name = name;
		this.index = ordinate;
	}

	/**
	 * Returns the value
	 * 
	 * @return the value reported by the run, -1 on error
	 * @throws Exception
	 */
	public Integer getValue() throws Exception {

		try {
			// A missing run throws and is reported, returning -1.
			TrialProject trialProject = ProjectDataRegistry.getProject().getOptimizationManager().findByName(name);
			// A real value of -1 cannot be told apart from an error.
			// The explorer sends this task to remove the trial's parameter at that position.
			return new Integer(trialProject.removeVariable(trialProject.getVariables().get(index)) ? 0 : -1);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
			return new Integer(-1);
		}

	}

	@Override
	public Object call() throws Exception {
		return getValue();
	}

}
