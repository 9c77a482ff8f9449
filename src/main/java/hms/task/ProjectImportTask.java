package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.project.Control;

/**
 * Imports a Basin, Met, or Control Element into a Project.
 */
public class ProjectImportTask implements java.util.concurrent.Callable {

	/**
	 * Optional.
	 */
	private Project project;

	/**
	 * Indicates the Element type, Basin, Met, or Control.
	 */
	private int type;

	/**
	 * Indicates the file path of the imported Element.
	 */
	private String path;

	/**
	 * Indicates the ID of the unit system type.
	 */
	private String unitSystem;

	/**
	 * Description of the imported Element.
	 */
	private String description;

	/**
	 * Constructor.
	 */
	public ProjectImportTask(int type, String path, String unitSystem) {

		// Null means the registry project is looked up when compute runs, not when the task is
		// built.
		this.project = null;

		this.type = type;

		this.path = path;

		this.unitSystem = unitSystem;

		this.description = "";

	}

	/**
	 * Sets a new Project to use for the import. Default is the 
	 * ProjectDataRegistry Project.
	 * 
	 * @param project a Project instance.
	 */
	public void setProject(Project project) {

		this.project = project;

	}

	/**
	 * Runs the task.
	 * 
	 * @return <code>0</code> on success or error code.
	 */
	public Integer compute() throws Exception {

		try {

			/*
			 * If there is no task Project, use the ProjectDataRegistry Project.
			 */
			if(this.project == null) {

				// The registry project is stored in the field, so a later run of this task reuses
				// it.
				this.project = ProjectDataRegistry.getProject();

			}

			/*
			 * Import the Element.
			 */
			int status = 0;

			// Type 0 is basin, 1 met, 2 control; any other value imports nothing and returns 0.
			if(this.type == 0) {

				BasinModel3 basin = this.project
					.importBasin(this.path, this.unitSystem);

				status = (basin != null) ? 0 : -1;

				if(status == 0) {

					if(this.description != null && this.description.length() > 0) {

						// The model is acquired only to set the description and released right
						// after; an exception in between skips the release.
						basin.acquireModel().setDescription(this.description);

						basin.release();

					}

				}

			} else if(this.type == 1) {

				MetProxy met = this.project
					.importMet(this.path, this.unitSystem);

				status = (met != null) ? 0 : -1;

				if(status == 0) {

					if(this.description != null && this.description.length() > 0) {

						// Same acquire and release pattern as the basin branch.
						met.acquireModel().setDescription(this.description);

						met.release();

					}

				}

			} else if(this.type == 2) {

				Control control = this.project
					.importControl(this.path, this.unitSystem);

				status = (control != null) ? 0 : -1;

				if(status == 0) {

					if(this.description != null && this.description.length() > 0) {

						// Controls are set directly, with no acquire or release.
						control.setDescription(this.description);

					}

				}

			}

			return new Integer(status);

		} catch(Throwable t) {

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
