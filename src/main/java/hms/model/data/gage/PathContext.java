package hms.model.data.gage;

import hms.model.Project;

import java.io.File;
import java.util.Map;

/**
 * What GageFileWriter resolves the file names of a .gage file with: the project (relative names
 * start from its folder, or else from the folder of the project DSS file, or from the folder given
 * in its place) and the renaming of data files. Instances do not change; the with methods give
 * altered copies.
 */
final class PathContext {

    static final PathContext EMPTY = new PathContext(null, null, null);

    private final Project project;
    private final String dssFile;
    private final Map<String, String> overrides;

    private PathContext(Project project, String dssFile, Map<String, String> overrides) {
        this.project = project;
        this.dssFile = dssFile;
        this.overrides = overrides;
    }

    PathContext withProject(Project newProject) {
        return new PathContext(newProject, dssFile, overrides);
    }

    PathContext withDssFile(String newDssFile) {
        return new PathContext(project, newDssFile, overrides);
    }

    PathContext withOverrides(Map<String, String> newOverrides) {
        return new PathContext(project, dssFile, newOverrides);
    }

    Map<String, String> getOverrides() {
        return overrides;
    }

    String getDssFile() {
        return dssFile;
    }

    String getProjectDir() {
        if (project != null) {
            return project.getDirectory();
        }
        if (dssFile != null) {
            // a folder given for the DSS file (the folder a model is imported from) is the folder itself
            File dss = new File(dssFile).getAbsoluteFile();
            File parent = dss.isDirectory() ? dss : dss.getParentFile();
            if (parent != null) {
                return parent.getPath();
            }
        }
        return "";
    }
}
