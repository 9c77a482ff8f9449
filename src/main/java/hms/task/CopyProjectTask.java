/*
 * Calls the engine's project manager to copy the project, and calls addProject only when the copy
 * returns 0. A nonzero copy code is returned as is; otherwise addProject's code is returned.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

/**
 * Copies a project and adds the copy to the project manager.
 */
public class CopyProjectTask
        implements Callable {

    private String sourcePath;
    private String projectName;
    private String projectDirectory;
    /**
     * By default the copy leaves data out and includes runs; change the flags before execute.
     */
    private boolean copyData = false;
    private boolean copyRuns = true;

    public CopyProjectTask(String sourcePath, String projectName, String projectDirectory) {
        this.sourcePath = sourcePath;
        this.projectName = projectName;
        this.projectDirectory = projectDirectory;
    }

    public void setCopyData(boolean copyData) {
        this.copyData = copyData;
    }

    public void setCopyRuns(boolean copyRuns) {
        this.copyRuns = copyRuns;
    }

    public Integer execute() throws Exception {
        try {
            ProjectManager projectManager = Hms.hmsEngine();
            int addResult = projectManager.copyProject(sourcePath,
                    projectName, projectDirectory, copyData, copyRuns);
            if (addResult == 0) {
                addResult = projectManager.addProject();
            }
            return Integer.valueOf(addResult);
        } catch (Throwable t) {
            // Any throwable is reported and mapped to -1, so callers see a single failure code.
            ErrorProcessor.notifyError(t);
            return Integer.valueOf(-1);
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }

}
