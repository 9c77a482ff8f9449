package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * A task that can be called from within the execution manager to open a project
 */
public class OpenProjectTask implements Callable {

	/**
	 * Project name
	 */
	private String projectName;

	/**
	 * Project path
	 */
	private String projectPath;

	/**
	 * Project description
	 */
	private String projectDescription;

	/**
	 * Project file
	 */
	private File file = null;

	/**
	 * Project properties
	 */
	private HashMap<String, String> properties;

	/**
	 * Constructor
	 * 
	 * @param pProjectFile
	 * @param pProperties
	 */
	public OpenProjectTask(File pProjectFile, HashMap<String, String> pProperties) {
		// A non-null file takes precedence over the name, path and description fields.
		file = pProjectFile;
		properties = pProperties;
	}

	/**
	 * Loads the specified project
	 * 
	 * @return 0 if successful
	 * @throws Exception
	 */
	public Integer openProject() throws Exception {
		try {
			// Any throwable, including errors, is reported and turned into -1.
			ProjectManager sm = Hms.hmsEngine();

			// projectName, projectPath and projectDescription are never assigned here, so without
			// a file they are null.
			Project loadedProject = null;
			if (file != null)
				loadedProject = sm.openProject(file, properties);
			else
				loadedProject = sm.openProject(projectName, projectPath, projectDescription, properties);

			// The project is registered and values saved only when loading returns a project.
			if (loadedProject != null) {
				sm.addProject();
				sm.saveValues();
				return new Integer(0);
			}
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		// Reached when opening returns null or throws.
		return -1;
	}

	@Override
	public Object call() throws Exception {
		return openProject();
	}
}
