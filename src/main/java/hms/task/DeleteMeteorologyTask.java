/*
 * Removes a meteorology by name from the forecast alternatives, the meteorology list, and the
 * precipitation and temperature grids, then deletes matching files under the project directory.
 * Each model removal is guarded by a presence check, so a name missing from one store is skipped
 * there. IO errors on single files are only logged, so the walk continues. Any other throwable
 * stops the task and goes to the error processor.
 */
package hms.task;

import hec.heclib.dss.HecDSSUtilities;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.blend.ForecastManager;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * DeleteMeteorologyTask deletes the meteorology with the particular name with:
 *   * dataSets.deleteGridData(metName, DataType.PRECIPITATION);
 *   * dataSets.deleteGridData(metName, DataType.TEMPERATURE);
 *   * project.deleteMet(metName);
 *
 *  Files and folders in the project directory whose names contain the
 *  meteorology name are deleted as well.
 */
public class DeleteMeteorologyTask implements Runnable {

    private final static Logger logger = Logger.getLogger(DeleteMeteorologyTask.class.getName());
    private final String name;

    public DeleteMeteorologyTask(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        try {
            Project project = ProjectDataRegistry.getProject();
            ForecastManager forecastManager = project.getForecastManager();
            if (!forecastManager.isNameUnused(name)) {
                forecastManager.removeAlternativeNamed(name);
            }
            if (project.getMetNameList().contains(name)) {
                project.deleteMet(name);
            }
            DataSetCollection dataSets = ProjectDataRegistry.getGridData();
            if (!dataSets.isGridMissing(DataType.PRECIPITATION, name)) {
                dataSets.deleteGridData(name, DataType.PRECIPITATION);
            }
            if (!dataSets.isGridMissing(DataType.TEMPERATURE, name)) {
                dataSets.deleteGridData(name, DataType.TEMPERATURE);
            }
            // Match files named after the meteorology and files inside a folder with its name.
            FileSystem fileSystem = FileSystems.getDefault();
            // With name "Storm" this matches a file called Storm with any extension, such as
            // a/b/Storm.met. The next matcher takes direct children of any directory whose path
            // ends with Storm, such as a/Storm/x.dss.
            PathMatcher fileMatcher = fileSystem.getPathMatcher(
                    String.format("glob:**/%s.*", name));
            PathMatcher filesWithDirectoryMatcher = fileSystem.getPathMatcher(
                    String.format("glob:**%s/*", name));
            Path projectDirectory = Paths.get(project.projectDirectory());
            // Files.walk holds open directory handles until the stream is closed, hence the
            // try-with-resources.
            try (Stream<Path> paths = Files.walk(projectDirectory)) {
                paths.forEach(filePath -> {
                        if (fileMatcher.matches(filePath) || filesWithDirectoryMatcher.matches(filePath)) {
                            try {
                                // The regex must match the whole path string, so only paths ending
                                // in .dss are closed first.
                                if (filePath.toString().matches(".*\\.dss")) {
                                    // Close the DSS file before deleting it.
                                    HecDSSUtilities dss = new HecDSSUtilities();
                                    dss.setDSSFileName(filePath.toString());
                                    dss.closeDSSFile();
                                }
                                Files.deleteIfExists(filePath);
                                logger.info(() -> "Deleted: " + filePath);
                            } catch (IOException ex) {
                                logger.warning(ex::getMessage);
                            }
                        }
                    });
            }
            // Delete the entry named after the meteorology in the data folder.
            try {
                // This runs after the walk, so children already removed there no longer block it;
                // Files.deleteIfExists removes a directory only when it is empty.
                Files.deleteIfExists(Paths.get(projectDirectory.toString(), "data", name));
            } catch (IOException ex) {
                logger.warning(ex::getMessage);
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
    }
}
