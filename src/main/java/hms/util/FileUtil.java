package hms.util;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;

/**
 * The file utilities under the name most callers use. The members stand in FileUtils; the
 * ones here are the other names callers give them.
 */
public class FileUtil extends FileUtils {

	private FileUtil() {
	}

	//_________________________________________________________________________
	// Reading "Key: value ... End:" blocks into parsed lines

	public static int readBlock(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	/**
	 * The runs of another project, read from the ".run" file beside its project file: each run's
	 * name with its description, in file order. Empty when the project has no run file.
	 */
	public static Map<String, Object> readRunMap(String projectFile) {
		Map<String, Object> runs = new LinkedHashMap<>();
		File project = new File(projectFile);
		String runFile = joinPath(project.getParent(), addExtension(removeExtension(project.getName()), ".run"));
		if (!new File(runFile).exists()) {
			return runs;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(runFile))) {
			List<ParsedLine> block = new ArrayList<>();
			while (readBlock(reader, block, false, false) != 0) {
				if (block.get(0).key.equalsIgnoreCase("run")) {
					String description = "";
					for (ParsedLine line : block) {
						if (line.key.equalsIgnoreCase("description")) {
							description = line.value;
						}
					}
					runs.put(block.get(0).value, description);
				}
			}
		} catch (IOException e) {
			runs.clear();
		}
		return runs;
	}

	public static int readEntries(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	public static int readParameters(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	public static int readParsedLines(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	public static int parseLines(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	//_________________________________________________________________________
	// Names and paths

	public static String removeBlanks(String name) { return removeSpaces(name); }
	public static String stripBlanks(String name) { return removeSpaces(name); }
	public static String normalizeName(String name) { return stripWhitespace(name); }
	public static String toComparableName(String name) { return removeSpaces(name); }
	public static String normalizeFileName(String name) { return removeSpaces(name); }
	public static String normalizeTerrainName(String name) { return removeSpaces(name); }
	public static String toFileName(String name) { return removeSpaces(name); }

	public static String toFileName(String name, String extension) { return buildSafeFileName(name, extension); }
	public static String addExtension(String name, String extension) { return buildSafeFileName(name, extension); }
	public static String withExtension(String name, String extension) { return buildSafeFileName(name, extension); }
	public static String makeFileName(String name, String extension) { return buildSafeFileName(name, extension); }
	public static String buildFileName(String name, String extension) { return buildSafeFileName(name, extension); }

	public static String removeExtension(String path) { return stripExtension(path); }

	/** value, or fallback when value is null or empty. */
	public static String orDefault(String value, String fallback) {
		return (value == null || value.isEmpty()) ? fallback : value;
	}
	public static String fileName(String path) { return getFileName(path); }
	public static String fileNameOf(String path) { return getFileName(path); }
	public static String baseName(String path) { return getFileName(path); }
	public static String parentPath(String path) { return getParentPath(path); }

	public static String resolvePath(String parent, String child) { return joinPath(parent, child); }
	public static String resolve(String parent, String child) { return joinPath(parent, child); }
	public static String combinePath(String parent, String child) { return joinPath(parent, child); }
	public static String concatPath(String parent, String child) { return joinPath(parent, child); }
	public static String buildPath(String parent, String child) { return joinPath(parent, child); }

	public static String getRelativePath(String base, String target) { return relativePath(base, target); }
	/** The target relative to the base folder; the base folder itself is the empty path. */
	public static String relativize(String base, String target) { return Objects.equals(base, target) ? "" : relativePath(base, target); }

	/** The path with both kinds of separator turned into the local one. */
	public static String normalizePath(String path) { return normalizeSeparators(path, File.separator); }

	/** A path in the file given by the second argument's folder: relative paths are taken from there. */
	public static String expandPath(String path, String referenceFile) {
		String p = normalizePath(path);
		if (new File(p).isAbsolute()) {
			return p;
		}
		return joinPath(getParentPath(referenceFile), p);
	}

	public static boolean isInDirectory(String path, String directory) {
		return pathStringStartsWith(path, directory);
	}

	public static String withTrailingSeparator(String path, String separator) {
		return path.endsWith(separator) ? path : path + separator;
	}

	//_________________________________________________________________________
	// Values

	public static boolean isValid(double value) { return isDefinedValue(value); }
	public static boolean isFinite(double value) { return isDefinedValue(value); }
	public static boolean isValidNumber(double value) { return isDefinedValue(value); }

	public static boolean isEqual(HecDouble value1, HecDouble value2) { return sameValue(value1, value2); }
	public static boolean isSameValue(HecDouble value1, HecDouble value2) { return sameValue(value1, value2); }

	public static int countValues(TimeSeriesContainer tsc) { return countDefinedValues(tsc); }
	public static int count(TimeSeriesContainer tsc) { return countDefinedValues(tsc); }
	public static int getValueCount(TimeSeriesContainer tsc) { return countDefinedValues(tsc); }
	public static int countMissing(double[] values) { return countMissingValues(values); }

	//_________________________________________________________________________
	// Times: stored in UTC, shown in local time

	public static HecTime toDisplayTime(HecTime time) { return toLocalTime(time); }
	public static HecTime fromStoredTime(HecTime time) { return toLocalTime(time); }
	public static HecTime fromDisplayTime(HecTime time) { return toUtcTime(time); }
	public static HecTime toStoredTime(HecTime time) { return toUtcTime(time); }
	public static HecTime fromFileTime(HecTime time) { return toLocalTime(time); }
	public static HecTime fromStorageTime(HecTime time) { return toLocalTime(time); }
	public static HecTime toReportTime(HecTime time) { return toLocalTime(time); }
	public static HecTime toFileTime(HecTime time) { return toUtcTime(time); }
	public static HecTime toStorageTime(HecTime time) { return toUtcTime(time); }
	public static HecTime fromReportTime(HecTime time) { return toUtcTime(time); }

	//_________________________________________________________________________
	// Further forms callers use

	/** Date text as typed, without the surrounding blanks. */
	public static String normalizeDate(String text) { return (text == null) ? "" : text.trim(); }
	public static String normalize(String text) { return normalizeDate(text); }

	public static String toFilename(String name, String extension) { return buildSafeFileName(name, extension); }
	public static String toFileSystemName(String name) { return removeSpaces(name); }
	public static String sanitizePath(String path) { return sanitizeName(path); }
	public static String sanitizeFileName(String name) { return sanitizeName(name); }
	public static String toValidFileName(String name) { return sanitizeName(name); }
	public static String joinPaths(String parent, String child) { return joinPath(parent, child); }
	public static String join(String parent, String child) { return joinPath(parent, child); }
	public static String resolveFile(String child, String parent) { return joinPath(parent, child); }
	public static String getParentDirectory(String path) { return getParentPath(path); }
	public static boolean exists(String path) { return path != null && new File(path).exists(); }

	public static boolean listContains(List<String> list, String s, boolean ignoreCase) { return containsString(list, s, ignoreCase); }
	public static boolean containsEntry(List<String> list, String s, boolean ignoreCase) { return containsString(list, s, ignoreCase); }

	public static int readProperties(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	public static boolean isValidValue(double value) { return isDefinedValue(value); }
	public static boolean isMissing(double value) { return isMissingValue(value); }
	public static boolean valuesEqual(HecDouble value1, HecDouble value2) { return sameValue(value1, value2); }
	public static boolean isSame(hms.ParameterValue record, HecDouble value) { return matchesRecordValue(record, value); }
	public static double convertUnits(double value, int fromType, int toType) { return convertTemperature(value, fromType, toType); }

	/** A copy of the time, so the caller's object is not shared. */
	public static HecTime normalizeTime(HecTime time) { return new HecTime(time); }

	/** The path with its separators made local. */
	public static String resolve(String path) { return normalizePath(path); }

	/** The folder of the program settings and projects list (the app data directory). */
	public static String settingsDirectory() { return getAppDataDirectory(); }

	/** Makes the settings folder when it does not exist yet. */
	public static void initialize() { new File(settingsDirectory()).mkdirs(); }

	public static int readLines(BufferedReader reader, List<ParsedLine> records, boolean makeLower, boolean splitSpaces) {
		return readRecords(reader, records, makeLower, splitSpaces);
	}

	//_________________________________________________________________________
	// Copying files

	/** Copies the bytes of the file, making the destination folder; false when it fails. */
	public static boolean copyFile(File src, File dest) {
		try {
			File folder = dest.getAbsoluteFile().getParentFile();
			if (folder != null) {
				folder.mkdirs();
			}
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyBinaryFile(File src, File dest) { return copyFile(src, dest); }

	public static int copyFile(File src, String dest) throws IOException { return copyFile(src.getPath(), dest); }

	public static int copyTextFile(String src, String dest) throws IOException { return copyFile(src, dest); }

	/** True when both files exist and hold the same bytes. */
	public static boolean sameContent(File file1, File file2) {
		try {
			return file1.exists() && file2.exists() && Files.mismatch(file1.toPath(), file2.toPath()) == -1L;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean containsPath(List<String> list, String path, boolean ignoreCase) { return containsString(list, path, ignoreCase); }

	public static String getTempDirectory() { return System.getProperty("java.io.tmpdir"); }

	//_________________________________________________________________________
	// Checking values read from a gage

	/** The number of values that are not defined (missing, NaN or infinite); -1 for no array. */
	public static int countInvalid(double[] values) {
		if (values == null) {
			return -1;
		}
		int count = 0;
		for (double v : values) {
			if (!isDefinedValue(v)) {
				count++;
			}
		}
		return count;
	}

	public static int validateValues(double[] values) { return countInvalid(values); }

	public static String sanitize(String name) { return removeSpaces(name); }

	//_________________________________________________________________________
	// Writing an imported model with its data

	/**
	 * Copies into the project the data the imported basin model references, through FileUtils.loadBasinData
	 * with the folder it was imported from (file, or the folder holding it); the basin's file was copied into the
	 * project by its import, and the model handed here has been released by the import dialog, so it is not
	 * written again. overwrite: the data files are copied into the project folder (localize), else referred to there.
	 */
	public static void writeModel(BasinModel2 model, File file, DataSource2 data, boolean overwrite) {
		loadBasinData(model, file.isDirectory() ? file : file.getAbsoluteFile().getParentFile(), data, overwrite);
	}

	/** Same as the basin form (through FileUtils.loadMetData), for an imported meteorologic model, which is then saved in the project. */
	public static void writeModel(MetModel model, File file, DataSource2 data, boolean overwrite) {
		loadMetData(model, file.isDirectory() ? file : file.getAbsoluteFile().getParentFile(), data, overwrite);
		model.saveToFile(joinPath(ProjectDataRegistry.getProject().projectDirectory(), model.getFilePath()), true);
	}
}
