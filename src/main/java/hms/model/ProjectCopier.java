/*
 * Copies a project's files into a destination directory and renames the project-named top-level
 * files to a new base name. It gathers the project's own file list plus every path under the
 * project directory. Work directories and .access files are excluded, but .mod files are kept even
 * there. Each remaining file is copied, and failures are counted. Once the count passes ten, the
 * optional managers' exports are skipped and -1 is returned; otherwise the total failure count is
 * returned.
 */
package hms.model;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.blend.ForecastManager;
import hms.model.ensemble.EnsembleManager;
import hms.model.data.DataUtil;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.project.SnapshotAlbum;
import hms.util.FileUtil;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Copies the files of a project to a destination directory.
 * 
 */
class ProjectCopier {

	private static final Logger logger = Logger.getLogger(ProjectCopier.class.getName());

	private static final FileSystem fileSystem = FileSystems.getDefault();
	/**
	 * Backslashes are turned into forward slashes so the directories can be placed directly into
	 * the glob patterns built in getExcludeMatchers.
	 */
	private final String outputDirectory = DataUtil.getOutputDirectory().replace("\\", "/");
	private final String inputDirectory = DataUtil.getInputDirectory().replace("\\", "/");
	private final String backupDirectory = DataUtil.getBackupDirectory().replace("\\", "/");
	private final String logDirectory = DataUtil.getLogDirectory().replace("\\", "/");
	private final String tempDirectory = DataUtil.getTempDirectory().replace("\\", "/");
	private final String resultDirectory = DataUtil.getResultDirectory().replace("\\", "/");
	private final String archiveDirectory = DataUtil.getArchiveDirectory().replace("\\", "/");

	private final Project project;
	private final String destination;
	private final String projectBaseName;
	/**
	 * When false, the archive directory is added to the exclusion patterns.
	 */
	private final boolean includeArchiveDir;

	ProjectCopier(ProjectCopierBuilder builder) {
		this.project = builder.project;
		this.destination = builder.destination;
		this.projectBaseName = builder.baseName;
		this.includeArchiveDir = builder.includeArchive;
	}

	static ProjectCopierBuilder builder() {
		return new ProjectCopierBuilder();
	}

	/**
	 * Copies project files to the destination as specified by this object's
	 * constructor parameters.
	 * 
	 * Files with extensions of .dss, .log, .hms, .out, .gage, .pdata, .regn, .run, .smu, .nals,
	 * .terrain, or .grid will be renamed to match the destination filepath.
	 * 
	 * @return the number of files that could not be copied, or -1 if more than ten could not be copied
	 */
	int copyProjectFiles() {

		// Closes every DSS file held open through the HEC library before any file is copied.
		HecDSSFileAccess.closeAllFiles();

		// A set, so a file both listed by the project and found by the directory walk is copied
		// once.
		Set<String> pathsToCopy = new HashSet<>(project.getFilePaths(false));

		String projectName = project.name();
		String projectDirectory = project.projectDirectory();

		final Set<String> namesToBeRenamed = new HashSet<>();
		// Top-level names such as "Proj.dss" or "Proj.run", for a project named Proj, are the
		// candidates for renaming.
		List.of(".dss", ".log", ".hms", ".out", ".gage", ".pdata", ".regn", ".run", ".smu", ".nals", ".terrain", ".grid")
				.forEach(fileType -> namesToBeRenamed.add(FileUtil.withExtension(projectName, fileType)));
		// the paired data file is kept in the project's data folder
		namesToBeRenamed.add(Paths.get("data", FileUtil.withExtension(projectName, ".pdata")).toString());

		Path projectPath = Path.of(projectDirectory);
		// The walk adds every file and directory under the project directory. If the walk fails,
		// the error is logged and only the project's listed paths are copied.
		if (Files.isDirectory(projectPath)) {
			try (Stream<Path> walk = Files.walk(projectPath)) {
				walk.forEach(path -> pathsToCopy.add(path.toString()));
			} catch (Exception e) {
				logger.log(Level.WARNING, e, e::getMessage);
			}
		}

		List<PathMatcher> excludeMatchers = getExcludeMatchers();
		List<PathMatcher> modMatchers = getModMatchers();

		int nErrors = 0;
		for (String onePath : pathsToCopy) {
			Path path = Path.of(onePath);
			// Directories are created as needed for their files, so they are skipped here, as are
			// listed paths that no longer exist.
			if (Files.isDirectory(path) || Files.notExists(path)) continue;
			boolean matchesExclude = false;
			for (PathMatcher matcher : excludeMatchers) {
				if (matcher.matches(path)) {
					matchesExclude = true;
					break;
				}
			}
			boolean matchesMod = false;
			for (PathMatcher matcher : modMatchers) {
				if (matcher.matches(path)) {
					matchesMod = true;
					break;
				}
			}
			// A .mod file is copied even inside an excluded directory. Any other file matching an
			// exclusion pattern is skipped.
			if (matchesExclude && !matchesMod) continue;

			// If path = <projectdir>/<name>.dss, rename path to dest/<BASENAME>.dss.

			String shortName = projectPath.relativize(path).toString();
			// Only files named after the project at the top of the project directory (and its paired
			// data file in the data folder) are renamed. For example, with base name "B", "Proj.dss"
			// becomes "dest/B.dss", while "sub/Proj.dss" keeps its name.
			if (namesToBeRenamed.contains(shortName)) {
				// The extension is kept and only the base name is replaced. resolveSibling keeps
				// the data folder, so "data/Proj.pdata" becomes "dest/data/B.pdata".
				final String endPart = FileUtil.getExtension(shortName);
				shortName = Paths.get(shortName).resolveSibling(FileUtil.withExtension(projectBaseName, endPart)).toString();
				shortName = Paths.get(destination, shortName).toString();
			} else {
				shortName = Paths.get(destination, shortName).toString();
			}

			Path targetPath = Path.of(shortName);
			try {
				Path targetDir = targetPath.getParent();
				// Missing parent folders are created first. REPLACE_EXISTING overwrites any file
				// already at the target.
				if (Files.isDirectory(targetDir) == false) Files.createDirectories(targetDir);
				Files.copy(path, targetPath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException ioe) {
				// A failed copy is counted and reported as a note naming the source and target,
				// and the loop goes on with the next file.
				logger.warning(ioe::getMessage);
				++nErrors;
				Object[] args = new Object[2];
				args[0] = onePath;
				args[1] = shortName;
				ErrorProcessor.notifyError(10163, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}

		int result = 0;
		// More than ten file failures set the result to -1. Every later export step checks that
		// result is still 0 before running, so none of them runs after that.
		if (nErrors > 10) {
			result = -1;
		}
		pathsToCopy.clear();

		var optManager = project.getOptimizationManager();
		if (0 == result && null != optManager) {
			// Each manager returns its own failure count, which is added to the total. An absent
			// manager is skipped. For example, 3 failed copies plus 2 failed forecast exports give
			// 5.
			nErrors += optManager.exportFiles(projectBaseName, destination);
			if (nErrors > 10) result = -1;
		}

		ForecastManager fcManager = project.getForecastManager();
		if (0 == result && null != fcManager) {
			nErrors += fcManager.exportAlternatives(projectBaseName, destination);
			if (nErrors > 10) result = -1;
		}

		MonteCarloStore mcManager = project.getMonteCarloManager();
		if (0 == result && null != mcManager) {
			nErrors += mcManager.copyOutputFiles(projectBaseName, destination);
			if (nErrors > 10) result = -1;
		}

		FrequencyAnalysisManager freqManager = project.getFrequencyAnalysisManager();
		if (0 == result && null != freqManager) {
			nErrors += freqManager.exportFiles(destination);
			if (nErrors > 10) result = -1;
		}

		EnsembleManager ensemAnalysisManager = project.getEnsembleAnalysisManager();
		if (0 == result && null != ensemAnalysisManager) {
			nErrors += ensemAnalysisManager.exportTo(destination);
			if (nErrors > 10) result = -1;
		}

		SnapshotAlbum snapshotAlbum = project.snapshotAlbum();
		if (0 == result && null != snapshotAlbum) {
			nErrors += snapshotAlbum.copyStateFiles(projectBaseName, destination);
			if (nErrors > 10) result = -1;
		}

		// Crossing the threshold at any step reports one error with the total count and returns
		// -1. Otherwise the plain failure count is returned, and 0 means everything was copied.
		if (nErrors > 10) {
			Object[] args = new Object[2];
			args[0] = Integer.toString(nErrors);
			args[1] = destination;
			ErrorProcessor.notifyError(10164, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return result;
		}

		return nErrors;
	}

	private List<PathMatcher> getModMatchers() {
		List<PathMatcher> modMatchers = new ArrayList<>();
		// Only .mod files are rescued from exclusion.
		modMatchers.add(fileSystem.getPathMatcher("glob:**/*.mod"));
		return modMatchers;
	}

	private List<PathMatcher> getExcludeMatchers() {
		List<PathMatcher> excludeMatchers = new ArrayList<>();
		for (String dir : new String[] { outputDirectory,
										 inputDirectory,
										 backupDirectory,
										 logDirectory,
										 tempDirectory,
										 resultDirectory }) {
			// Excludes everything below each of the six work directories.
			excludeMatchers.add(fileSystem.getPathMatcher("glob:%s/**".formatted(dir)));
		}
		if (!includeArchiveDir) {
			excludeMatchers.add(fileSystem.getPathMatcher("glob:%s/**".formatted(archiveDirectory)));
		}
		// .access files are excluded wherever they appear.
		excludeMatchers.add(fileSystem.getPathMatcher("glob:**/*.access"));
		return excludeMatchers;
	}
}
