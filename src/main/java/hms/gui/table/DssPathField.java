package hms.gui.table;

import hms.gui.dsspath.ValueField;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.io.File;

/**
 * Text field holding a data file path, with the checks the data source table colours its cells by.
 */
public class DssPathField extends ValueField {

    public DssPathField(String text, int maxLength) {
        super(text, maxLength);
    }

    /**
     * @return true if the entered text names a file that exists
     */
    public boolean isFieldValid() {
        String path = getText().trim();
        return !path.isEmpty() && new File(path).isFile();
    }

    /**
     * @return true if the entered text leads to the open project's own .hms file
     */
    public boolean isProjectFile() {
        Project project = ProjectDataRegistry.getProject();
        String path = getText().trim();
        if (project == null || path.isEmpty()) {
            return false;
        }
        String projectFile = FileUtil.joinPath(project.getDirectory(),
                FileUtil.addExtension(project.getName(), ".hms"));
        return new File(path).getAbsoluteFile().equals(new File(projectFile).getAbsoluteFile());
    }
}
