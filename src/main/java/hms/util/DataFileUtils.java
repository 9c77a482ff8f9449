package hms.util;

import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class DataFileUtils {
    private static final Logger logger = Logger.getLogger(DataFileUtils.class.getName());

    private DataFileUtils() {
    }

    public static DataSourceFactory copyToProjectDir(DataSourceFactory dataSourceFactory) {
        // If the copy fails or the source is missing, the factory gets an empty file path instead
        // of null.
        return dataSourceFactory
            .withFilePath(Optional.ofNullable(copyIntoProjectDir(Path.of(dataSourceFactory.getFilePath())))
                .map(Path::toAbsolutePath)
                .map(Path::toString)
                .orElse(""));
    }

    /**
     * Copy data file into the associated HMS project directory
     *
     * @param pathToCopy data file path to copy
     * @return path to the copy
     */
    private static Path copyIntoProjectDir(Path pathToCopy) {
        Path result = null;
        if (Files.notExists(pathToCopy)) {
            logger.warning("Attempted to copy a non-existing file");
            return result;
        }
        String projectDirectory = ProjectDataRegistry
            .getProject()
            .projectDirectory();

        // Only the file name is kept, so the copy lands directly in the project directory.
        Path fileCopyLocation = Path.of(projectDirectory).resolve(pathToCopy.getFileName());
        // FilePaths.uniquePath picks the target name, so an existing file of the same name is not overwritten
        // through Files.copy, which would otherwise throw.
        fileCopyLocation = FilePaths.uniquePath(fileCopyLocation);

        try {
            result = Files.copy(pathToCopy, fileCopyLocation);
        } catch (IOException e) {
            logger.warning("Failed to copy data file into project data dir");
        }
        return result;
    }

    public static String relativeToProjectDir(String sourceFile) {
        final String result;
        Path source = Paths.get(sourceFile);
        Path projectDir = Paths.get(DataUtil.getProjectDirectory());
        // Path.startsWith compares whole name elements, so /proj2/a is not treated as inside
        // /proj; other paths are returned unchanged.
        if(source.startsWith(projectDir)) {
            result = projectDir.relativize(source).toString();
        }
        else {
            result = sourceFile;
        }
        return result;
    }

    /**
     * Collects the DSS files referenced by the project together with the DSS files
     * found under the project directory.
     */
    public static Set<String> collectDssPaths(String projectName, String projectDir) {

        // collect a list of dss path source files
        Set<String> dssPathSourceFiles = ProjectDataRegistry.collectDssFiles(projectName, projectDir);

        Path projectDataDirPath = Path.of(projectDir);

        // Stays empty if walking the directory fails, so the result then holds only the registry's
        // files.
        Set<String> dssFiles = Set.of();
        try (Stream<Path> walk = Files.walk(projectDataDirPath)) {
            // The extension match ignores case, so .DSS files are found too; the paths are
            // absolute, while registry entries are added as given, so one file can appear twice in
            // different forms.
            dssFiles = walk.filter(Files::isRegularFile)
                .filter(p -> p.toString().toLowerCase().endsWith(".dss"))
                .map(Path::toAbsolutePath)
                .map(Path::toString)
                .collect(Collectors.toSet());
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, ioe, ioe::getMessage);
        }

        Set<String> result = new HashSet<>();
        result.addAll(dssPathSourceFiles);
        result.addAll(dssFiles);
        return result;
    }
}
