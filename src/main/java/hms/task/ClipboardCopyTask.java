/*
 * Checks a list of basin elements and, when every one of them can be copied, hands them with their
 * basin model to the project's element clipboard. If any element reports an invalid copy status,
 * the task shows a modal issues dialog, empties the clipboard and returns -1 without copying.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.ValidationStatus;
import hms.gui.dialog.ElementIssuesDialog;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Copies basin elements to the clipboard.
 */
public class ClipboardCopyTask implements Callable {

    private BasinModel2 basin;
    private List<BasinElement2> elements;
    private Project project;

    public ClipboardCopyTask(BasinModel2 basin, List<BasinElement2> elements) {
        this.basin = basin;
        this.elements = elements;
        this.project = null;
    }

    public void setProject(Project p) {
        project = p;
    }

    public Integer execute() throws Exception {
        try {
            if (project == null)
                project = ProjectDataRegistry.getProject();

            // An empty element list yields no issues and goes straight to the copy.
            if (checkClipboardElements()) {
                return project.copyElementClipboard(basin, elements);
            } else {
                project.clearElementClipboard();
                return -1;
            }
        } catch(Throwable t) {
            ErrorProcessor.notifyError(t);
            return -1;
        }
    }

    /**
     * Gathers the issues of every element before deciding, so the dialog lists all problems at
     * once; returns true only when none were found.
     */
    private boolean checkClipboardElements() {
        List modelsToWarnAbout = new ArrayList<>(); // tracks and warns about bad elements
        for (BasinElement2 element : elements) {
            ValidationStatus issueCheck = element.getCopyStatus();
            if (!issueCheck.isValid())
                modelsToWarnAbout.addAll(issueCheck.getIssues());
        }
        if (!modelsToWarnAbout.isEmpty()) {
            // warn the user with a dialog
            ElementIssuesDialog warningDialog = new ElementIssuesDialog(modelsToWarnAbout);
            // Because the dialog is modal, setVisible blocks until the user closes it, and only
            // then does execute clear the clipboard.
            warningDialog.setModal(true);
            warningDialog.setLocationRelativeTo(Hms.hmsFrame());
            warningDialog.setVisible(true);
        }
        return modelsToWarnAbout.isEmpty();
    }

    public Object call() throws Exception {
        return execute();
    }

}
