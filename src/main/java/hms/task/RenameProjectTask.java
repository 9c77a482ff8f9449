package hms.task;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

/**
 * Renames the specified project
 */
public class RenameProjectTask implements Callable {

	/**
	 * Name of the project
	 */
	private String projectName;

	/**
	 * The old value
	 */
	private String oldName;

	/**
	 * The new value
	 */
	private String newName;

	/**
	 * Constructs an instance of this class 
	 * @param theName
	 * @param oldName
	 * @param newName
	 */
	public RenameProjectTask(String theName, String oldName, String newName) {
		this.projectName = theName;
		this.oldName = oldName;
		this.newName = newName;
	}

	/**
	 * Renames the project 
	 * @return the engine's return code, -1 on error
	 * @throws Exception
	 */
	public Integer renameProject2() throws Exception {
		try {
			// The engine's code is passed through unchanged, so a real -1 looks the same as an
			// exception here.
			int result = Hms.hmsEngine().renameProject(this.projectName, this.oldName, this.newName);
			return new Integer(result);
		} catch (Throwable t) {
			// Errors are reported, not rethrown, so callers only see -1.
			ErrorProcessor.notifyError(t);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception {
		return renameProject2();
	}
}
