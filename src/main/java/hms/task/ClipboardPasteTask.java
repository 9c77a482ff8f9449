/*
 * Pastes the project's element clipboard into a given basin model at the point x, y and returns
 * the Hashtable the project produces, or null if anything throws.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;

import java.util.Hashtable;
import java.util.concurrent.Callable;

/**
 * Pastes the clipboard elements into a basin model.
 */
public class ClipboardPasteTask implements Callable {

    private double x;
    private double y;
    private BasinModel2 basin;
    private Project project;

    public ClipboardPasteTask(BasinModel2 basin, double x, double y) {
        this.x = x;
        this.y = y;
        this.basin = basin;
        this.project = null;
    }

    /**
     * Optional; without it, execute uses the registry's current project.
     */
    public void setProject(Project p) {
        project = p;
    }

    public Hashtable<String,String> execute() throws Exception {
        try {
            if (project == null)
                project = ProjectDataRegistry.getProject();
            return project.pasteElementClipboard(basin, x, y);
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            // Null is the failure signal, distinct from the table a successful paste returns.
            return null;
        }
    }

    public Object call() throws Exception {
        return execute();
    }

}
