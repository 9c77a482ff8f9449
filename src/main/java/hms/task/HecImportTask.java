package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

/**
 * Imports a HEC-1 file into the project.
 * 
 */
public class HecImportTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private String filePath;
	private String projectName;
	private String startDate;
	private String endDate;
	private String description;

	/**
	 * Constructor.
	 */
	public HecImportTask(
		String filePath, String projectName, String startDate, 
		String endDate, String description) {

		this.filePath = filePath;
		this.projectName = projectName;
		this.startDate = startDate;
		this.endDate = endDate;
		this.description = description;

	}

	/**
	 * Runs the task.
	 * 
	 * @return the import status or <code>-1</code> on error.
	 */
	public Integer compute() throws Exception {

/*
 * Import the HEC-1 file.
 */
		try {

			// The project's import status is returned unchanged; only a thrown failure is turned
			// into -1.
			int status = ProjectDataRegistry
				.getProject()
				.importHEC1(
					this.filePath, 
					this.projectName, 
					this.startDate,
					this.endDate,
					this.description);

			return new Integer(status);

		} catch(Throwable t) {

			// Any Throwable is reported and mapped to -1.
			ErrorProcessor.notifyError(t);

			return new Integer(-1);

		}

	}

	/**
	 * Calls the task.
	 *
	 * @return an Integer value.
	 * @throws java.lang.Exception.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
