package hms.model.frequency;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeSpecificationProvider;
import hms.model.project.ComputeType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Stores and retrieves methods for manipulating frequency analyses.  This class provides a standard interface
 * for the Frequency Analysis database. It stores frequency analysis objects as ComputeSpecifications. */
public class FrequencyAnalysisManager extends ModelBase implements ComputeSpecificationProvider {
    private static final Logger logger = Logger.getLogger(FrequencyAnalysisManager.class.getName());

    private final Project project;
    /**
     * The single backing list. getAnalyses and getComputeSpecifications return it directly, so
     * changes made through them skip the name checks and listener events of the methods here.
     */
    private final List<FrequencyAnalysis> analyses;

    /** Creates the frequency analysis database and loads the analyses found in the frequency directory. Use
     * {@link #createAnalysis(String)} to add entries to the database.
     * @param project the project to which this analysis manager belongs. */
    public FrequencyAnalysisManager(Project project) {
        super("");
        this.project = project;
        this.analyses = new ArrayList<FrequencyAnalysis>();

        // Runs during construction. A file that fails to load is logged and skipped without
        // stopping the rest.
        loadFiles();
    }

    /** Load frequency files found in the frequency working directory */
    private void loadFiles() {
        File dir = new File(DataUtil.getFrequencyDir());
        // listFiles returns null when the directory is missing or unreadable, leaving the manager
        // empty.
        File[] list = dir.listFiles(new FacFileFilter());
        if (list != null) {
            for (File file : list) {
                try {
                    loadFile(file);
                } catch (IOException e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                }
            }
        }
    }

    /** Load a frequency .fac file
     * @param file file to read
     * @throws IOException if the file can't be read or written, if the file doesn't exist, or if any other I/O error occurs. */
    private void loadFile(File file) throws IOException {
        FileReader reader;
        boolean deleteRun = false;

        if (!file.canRead()) {
            Object[] arguments = {file.getPath()};
            ErrorProcessor.notifyError(15554, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // A read-only file is not loaded, and the whole manager is marked unsaveable. After that,
        // saveAll saves nothing yet still returns 0.
        if (!file.canWrite()) {
            // set the frequency file to read-only
            setSavePermitted(false);
            Object[] arguments = {file.getPath()};
            ErrorProcessor.notifyError(15555, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        try {
            // FileReader decodes with the platform default charset.
            reader = new FileReader(file);
        } catch (FileNotFoundException ex) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            throw ex;
        }

        // changes made while loading are not recorded as model modifications
        setAcceptModelModified(false);

        List<ParsedLine> records = new ArrayList<ParsedLine>(30);
        BufferedReader stream = new BufferedReader(reader);
        try {
            // An empty file is reported as a warning and ends in an IOException; the finally block
            // still closes the stream.
            int count = FileUtil.readRecords(stream, records, false, false);
            if (count == 0) {
                Object[] arguments = {file.getName()};
                ErrorProcessor.notifyError(15556, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException();
            }

            // Only the first record identifies the file. Any other key leaves the file ignored
            // without a message.
            ParsedLine record = records.get(0);
            if (record.key.compareToIgnoreCase("FrequencyAnalysis") == 0) {
                String name = record.value;
                record.used = true;
                // An empty name skips the file; it is neither loaded nor deleted.
                if (name.length() == 0) return;
                else if (DataUtil.getCollator().equals(name, "-deleted-")) {
                    // a deleted analysis; its file is discarded
                    deleteRun = true;
                    return;
                } else if (FileUtil.getFileName(file.getCanonicalPath()).equals(FileUtil.buildSafeFileName(name, "fac"))) {
                    // the filename matches the sanitized data - add the analysis
                    FrequencyAnalysis fa = createAnalysis(name);
                    if (fa == null) return;
                    fa.loadFile(project.savedFilepathSeparator());

                    // Over-long names are cut to one less than the limit and trimmed. For example,
                    // with a limit of 32 a 40-character name keeps its first 31 characters.
                    if (fa.getName().length() > DataFormats.ForecastDefaults.maxNameLength()) {
                        String cleanName = fa.getName().substring(0, DataFormats.ForecastDefaults.maxNameLength() - 1).trim();

                        if (!isNameAvailable(cleanName)) {
                            // Falls back to a generated "Frequency n" name when the truncated name
                            // is already taken.
                            cleanName = uniqueName("");
                        }

                        Object[] arguments = {fa.getName(), java.lang.Integer.toString(DataFormats.ForecastDefaults.maxNameLength()), cleanName};
                        ErrorProcessor.notifyError(15557, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        // The rename events fire while model-modified recording is off, so loading
                        // is not recorded as a change.
                        renameAnalysis(fa.getName(), cleanName);
                    }
                    // fa is already listed, since createAnalysis either found or added it. This
                    // removes it and appends it again, moving it to the end and firing
                    // analysisReplaced.
                    replaceAnalysis(fa);
                }
            }
        } finally {
            // Closing the BufferedReader also closes the FileReader, on every path including the
            // early returns.
            stream.close();

            if (deleteRun) {
                // discard the file of a deleted analysis
                file.delete();
            }

            // Restored on every path once the reader is open.
            setAcceptModelModified(true);
        }
    }

    /** Write all frequency analyses to their files.
     * @return 0 on success, -1 if an analysis could not be saved. */
    public synchronized int saveAll() {
        // Synchronized with exportFiles. Returns 0 also when saving is not permitted.
        int value = 0;

        if (!savePermitted()) {
            return value;
        }
        List<FrequencyAnalysis> objs = getAnalyses();
        try {
            for (FrequencyAnalysis fa : objs) {
                // The first IOException ends the loop, so later analyses are left unsaved.
                fa.saveIfNeeded();
            }
        } catch (IOException ex) {
            value = -1;
        }
        return value;
    }

    /** Move the DSS filename of all the frequency analyses to the given directory.
     * @param newDirectory new directory to contain the DSS files */
    public void relocateAll(String newDirectory) {
        List<FrequencyAnalysis> objs = getAnalyses();

        // Keeps only the file name of each DSS path and joins it to newDirectory. Iterates a copy
        // of the list.
        for (FrequencyAnalysis fa : new ArrayList<FrequencyAnalysis>(objs)) {
            String dssFile = FileUtil.getFileName(fa.getDssFileName());
            String path = FileUtil.joinPath(newDirectory, dssFile);
            fa.setDssFileName(path);
        }
    }

    /** Remove references. */
    @Override
    public void releaseReferences() {
        super.releaseReferences();
    }

    /** Dispose of all frequency analyses and remove them from the database. */
    public void clearAll() {
        List<FrequencyAnalysis> objs = getAnalyses();
        for (FrequencyAnalysis fa : objs) {
            // Disposes the analyses and clears the list directly. No removal events fire and no
            // .fac files are deleted.
            fa.dispose();
        }

        objs.clear();
        releaseReferences();
    }

    /** @return time of last modification for this database. */
    @Override
    public HecTime getLastComponentModifiedTime() {
        // A new HecTime starts undefined. It stays undefined when no analysis has a defined
        // modification time; otherwise it ends as the latest one.
        HecTime lastModified = new HecTime();

        for (FrequencyAnalysis fa : getAnalyses()) {
            if (!lastModified.isDefined() && fa.getLastModified().isDefined()) {
                lastModified.set(fa.getLastModified());
            } else if (lastModified.isDefined() && fa.getLastModified().isDefined() && fa.getLastModified().greaterThan(lastModified)) {
                lastModified.set(fa.getLastModified());
            }
        }

        return lastModified;
    }

    @Override
    public HecTime getLastDependentModifiedTime() {
        // No dependents are tracked, so this is always an undefined time.
        return new HecTime();
    }

    /** @return number of stored analyses. */
    public int count() {
        return getAnalyses().size();
    }

    /** @return the internal list containing the analyses stored in this database. */
    public List<FrequencyAnalysis> getAnalyses() {
        return analyses;
    }

    /** Returns the analysis with the given name. If none exists, a new frequency analysis is created and added to the model.
     * @param name the name of the analysis to create
     * @return the frequency analysis, or <B>null</B> if the name is not valid. */
    public FrequencyAnalysis createAnalysis(String name) {
        // Trimmed before the lookup. An existing analysis is returned as found, without its name
        // being revalidated.
        name = name.trim();
        FrequencyAnalysis fa = findAnalysis(name);
        if (fa == null) {
            if (!isValidName(null, name)) {
                String suggestion = uniqueName("");
                Object[] arguments = {name, suggestion};
                ErrorProcessor.notifyError(15562, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }

            fa = new FrequencyAnalysis(name);
            // Fires analysisAdded and marks the model modified.
            addAnalysis(fa);
        }
        return fa;
    }

    /** Add a frequency analysis to the list of analyses. Does nothing if an analysis is found that matches by name.
     * @param fa a frequency analysis to add to the database. */
    private void addAnalysis(FrequencyAnalysis fa) {
        // A name clash makes this a silent no-op; the caller's object is then not in the list.
        List<FrequencyAnalysis> objs = getAnalyses();
        Collator comp = DataUtil.getCollator();

        // loop to verify that name not already used
        for (FrequencyAnalysis test : objs) {
            if (comp.equals(test.getName(), fa.getName())) {
                return;
            }
        }

        objs.add(fa);
        fireAnalysisAdded(fa);
    }

    /** Adds a frequency analysis to the list of analyses, replacing an analysis by the same name if one exists.
     * @param fa is added to the database. */
    private void replaceAnalysis(FrequencyAnalysis fa) {
        List<FrequencyAnalysis> objs = getAnalyses();
        Collator comp = DataUtil.getCollator();

        // remove an analysis with the same name
        for (FrequencyAnalysis test : objs) {
            if (comp.equals(test.getName(), fa.getName())) {
                objs.remove(test);
                break;
            }
        }

        objs.add(fa);
        // Unlike add, remove and rename, a replacement does not call modelModified.
        fireAnalysisReplaced(fa);
    }

    /** Creates a new analysis from an existing analysis.
     * @param other the analysis from which to initialize the analysis.
     * @param name the name of the new analysis.
     * @return a new frequency analysis copied from a previous analysis. */
    public FrequencyAnalysis createFrom(FrequencyAnalysis other, String name) {
        // Unlike createAnalysis, an existing name is rejected here rather than returned.
        name = name.trim();
        if (!isValidName(null, name)) {
            String suggestion = uniqueName("");
            Object[] arguments = {name, suggestion};
            ErrorProcessor.notifyError(15562, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        FrequencyAnalysis fa = new FrequencyAnalysis(other, name);
        addAnalysis(fa);

        return fa;
    }

    /** Delete a frequency analysis from the database.
     * @param anal the analysis to delete.
     * @return <B>true</B> if the analysis was successfully deleted. */
    public boolean removeAnalysis(FrequencyAnalysis anal) {
        boolean deleted = false;

        List<FrequencyAnalysis> objs = getAnalyses();
        Collator comp = DataUtil.getCollator();
        // If the registered compute specification is this analysis, it is cleared first so it does
        // not keep pointing at a deleted analysis.
        ComputeSpecification data = ProjectDataRegistry.getComputeSpec();
        if (data != null) {
            if (data.getType().equals(ComputeType.FREQUENCY_ANALYSIS)
                && DataUtil.getCollator().equals(data.getName(), anal.getName())) {
                ProjectDataRegistry.setComputeSpec((ComputeSpecification)null, FrequencyAnalysisManager.class);
            }
        }

        // Listeners see analysisRemoving while the analysis is still listed, and analysisRemoved
        // with only its name once it is gone. The break after remove avoids
        // ConcurrentModificationException.
        for (FrequencyAnalysis test : objs) {
            if (comp.equals(test.getName(), anal.getName())) {
                fireAnalysisRemoving(test);

                String removedName = test.getName();
                test.clearLegendEntries();
                test.deleteFacFile();
                deleted = objs.remove(test);
                fireAnalysisRemoved(removedName);
                break;
            }
        }
        return deleted;
    }

    /** Delete a frequency analysis from the database.
     * @param name name of the analysis to delete.
     * @return 0 if the analysis was deleted, otherwise -1. */
    public int deleteAnalysis(String name) {
        // -1 covers both an unknown name and a failed removal.
        int value = -1;
        FrequencyAnalysis fa = findAnalysis(name);
        if ((fa != null) && (removeAnalysis(fa))) {
            value = 0;
        }
        return value;
    }

    /** Renames a frequency analysis. If no new name is given, a unique name is generated; a new name that is not valid is rejected.
     * Names longer than the maximum name length are truncated.
     * @param oldName the old name of the analysis to rename.
     * @param newName the new name of the analysis.
     * @return <B>true</B> if successfully renamed. */
    public boolean renameAnalysis(String oldName, String newName) {
        // Length is checked before trimming. A cut name ends one character below the limit.
        if ((newName == null) || (newName.length() < 1)) {
            newName = uniqueName("");
        } else if (newName.length() > DataFormats.ForecastDefaults.maxNameLength()) {
            Object[] arguments = {newName, java.lang.Integer.toString(DataFormats.ForecastDefaults.maxNameLength())};
            ErrorProcessor.notifyError(15563, arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

            newName = newName.substring(0, DataFormats.ForecastDefaults.maxNameLength() - 1);
        }

        newName = newName.trim();

        FrequencyAnalysis analysis = findAnalysis(oldName);
        if (analysis == null) {
            Object[] arguments = {oldName};
            ErrorProcessor.notifyError(15564, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        // Passing the analysis lets the file-name checks skip it when it is compared with itself.
        if (!isValidName(analysis, newName)) {
            String suggestion = uniqueName("");
            Object[] arguments = {newName, suggestion};
            ErrorProcessor.notifyError(15562, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        // Listeners get the new name in analysisRenaming, before setName, and the old name in
        // analysisRenamed, after it.
        fireAnalysisRenaming(analysis, newName);
        analysis.setName(newName);
        fireAnalysisRenamed(analysis, oldName);

        // Analysis points carry the analysis name and must follow the rename.
        for (AnalysisPoint point : analysis.getElements()) {
            point.setAnalysisName(newName);
        }
        return true;
    }

    /** Finds a frequency analysis by name.
     * @param name the name of analyses to find.
     * @return the first occurrence of a frequency analysis that matches the specified name or <B>null</B> if the name is does not exist */
    public FrequencyAnalysis findAnalysis(String name) {
        Collator comp = DataUtil.getCollator();

        for (FrequencyAnalysis test : getAnalyses()) {
            // Equality follows the shared collator's rules, which can differ from String.equals.
            // The first match wins.
            if (comp.equals(test.getName(), name)) {
                return test;
            }
        }
        return null;
    }

    public FrequencyAnalysis getAnalysis(String name) {
        return findAnalysis(name);
    }

    /** Generates a unique analysis name by appending successive run numbers.
     * @param name name of the analysis to validate.
     * @return name with a unique run number appended (if necessary). If the name itself is unique, this name is returned. If a unique name
     * cannot be generated, an empty string ("") is returned.  */
    public String uniqueName(String name) {
        // Tries name, then "name - Copy", then "name - Copy (2)" through "(998)". With no name it
        // tries "Frequency 1" through "Frequency 998". Returns "" when all are taken. Each attempt
        // runs isValidName, which may report errors for reserved names.
        if ((name != null) && (name.length() > 0)) {
            if (isValidName(null, name)) {
                return name;
            }

            // append "- copy"
            String newName = name + " - Copy";
            if (isValidName(null, newName)) {
                return newName;
            }

            for (int it = 2; it < 999; it++) {
                newName = name + " - Copy (" + it + ")";
                if (isValidName(null, newName)) {
                    return newName;
                }
            }
        } else {
            for (int it = 1; it < 999; it++) {
                String newName = "Frequency " + it;
                if (isValidName(null, newName)) {
                    return newName;
                }
            }
        }
        return "";
    }

    /** Checks to see if an analysis name is valid. Names cannot be 'Gage', 'Table' or 'Grid', cannot match the name of another
     * analysis, and must not map to the same file name or log file name as another analysis.
     * @param analysis the pointer to the analysis this name will be used for.
     * @param name the proposed name.
     * @return <B>true</B> if the name is valid. */
    public boolean isValidName(FrequencyAnalysis analysis, String name) {
        // Reserved words match in any case, e.g. "GRID". Each reports its own error, while the
        // later rejections are silent.
        if (name.compareToIgnoreCase("gage") == 0) {
            ErrorProcessor.notifyError(15559, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        if (name.compareToIgnoreCase("table") == 0) {
            ErrorProcessor.notifyError(15560, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        if (name.compareToIgnoreCase("grid") == 0) {
            ErrorProcessor.notifyError(15561, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        List<FrequencyAnalysis> analyses = getAnalyses();
        for (FrequencyAnalysis fa : new ArrayList<FrequencyAnalysis>(analyses)) {
            // Runs before the same-object skip, so it applies to the analysis being renamed as
            // well.
            if (DataUtil.getCollator().equals(fa.getName(), name)) {
                return false;
            }

            // if same object, continue
            if ((analysis != null) && (analysis.equals(fa))) {
                continue;
            }

            // Names whose sanitized forms match would share a file name, so they are rejected even
            // though they differ as text.
            if (FileUtil.replaceUnsafeChars(name).compareTo(FileUtil.replaceUnsafeChars(fa.getName())) == 0) {
                return false;
            }

            // Analyses without a log file name are skipped in this comparison.
            String computedName = FileUtil.buildSafeFileName(name, ".log");
            if ((fa.getLogFileName() != null) && (DataUtil.getCollator().equals(fa.getLogFileName(), computedName))) {
                return false;
            }
        }
        return true;
    }

    /** Checks to see if the analysis name is already used in the model.
     * @param name the proposed analysis name
     * @return <B>true</B> if name is unique in the model. */
    public boolean isNameAvailable(String name) {
        // Checks names only, not the reserved words or file-name clashes that isValidName checks.
        return findAnalysis(name) == null;
    }

    /** Update the stored frequency analyses with a new element name (map the old name to the new name)
     * @param basinName name of the basin to update.
     * @param oldName analysis elements matching this name are updated to newName.
     * @param newName to replace analysis elements with name oldName. */
    public void updateAnalyses(String basinName, String oldName, String newName) {
        // Only analyses in the named basin are updated. Iterates a copy.
        for (FrequencyAnalysis fa : new ArrayList<FrequencyAnalysis>(getAnalyses())) {
            if (DataUtil.getCollator().equals(fa.getBasinName(), basinName)) {
                fa.updateElement(oldName, newName);
            }
        }
    }

    /** Compile a list of output files that should be exported from the working directory for a project exchange.
     * @return list of files that should be exported */
    public List<String> collectOutputFiles() {
        // Four paths per analysis: .fac, log, data cache and DSS. Paths may point to files that do
        // not exist yet; exportFiles skips those.
        List<String> files = new ArrayList<String>(10);
        for (FrequencyAnalysis fa : getAnalyses()) {
            files.add(resolveInputPath(fa));
            files.add(resolveOutputPath(fa));
            files.add(resolveSpecPath(fa));

            // the DSS file may be shared between analyses
            String dssPath = resolveWorkPath(fa);
            if (!FileUtil.containsString(files, dssPath, false)) {
                files.add(dssPath);
            }
        }
        return files;
    }

    /** @param anal the analysis
     * @return the path to the output DSS file for a specified analysis, or <B>null</B> if the analysis is <B>null</B> */
    private String resolveWorkPath(FrequencyAnalysis anal) {
        String outputPath = null;
        if (anal != null) {
            // if an analysis has not been run, its DSS file may not exist
            outputPath = FileUtil.joinPath(DataUtil.getWorkingDir(), anal.getDssFileName());

            File dssFile = new File(outputPath);
            if (dssFile.exists() && (!dssFile.canRead() || !dssFile.canWrite())) {
                Object[] arguments = {outputPath};
                ErrorProcessor.notifyError(15558, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        return outputPath;
    }

    /** @param anal the analysis
     * @return the path to the log file for a specified analysis, or <B>null</B> if the analysis is <B>null</B> */
    private String resolveOutputPath(FrequencyAnalysis anal) {
        String outputPath = null;
        if (anal != null) {
            outputPath = FileUtil.joinPath(DataUtil.getFrequencyDir(), anal.ensureLogFile());

            File file = new File(outputPath);
            if (file.exists() && (!file.canRead() || !file.canWrite())) {
                Object[] arguments = {outputPath};
                ErrorProcessor.notifyError(15558, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        return outputPath;
    }

    /** @param anal the analysis
     * @return the path to the file of the analysis data cache in the results directory, or <B>null</B> if the analysis is <B>null</B> */
    private String resolveSpecPath(FrequencyAnalysis anal) {
        String outputPath = null;
        if (anal != null) {
            outputPath = FileUtil.joinPath(DataUtil.getResultsDir(), anal.getDataCache().getFileName());
            File file = new File(outputPath);
            if (file.exists() && (!file.canRead() || !file.canWrite())) {
                Object[] arguments = {outputPath};
                ErrorProcessor.notifyError(15558, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        return outputPath;
    }

    /** @param anal the analysis
     * @return the path to the .fac file for a specified analysis, or <B>null</B> if the analysis is <B>null</B> */
    private String resolveInputPath(FrequencyAnalysis anal) {
        String outputPath = null;
        if (anal != null) {
            outputPath = FileUtil.joinPath(DataUtil.getFrequencyDir(), anal.getFacFileName());
            File file = new File(outputPath);
            if (file.exists() && (!file.canRead() || !file.canWrite())) {
                Object[] arguments = {outputPath};
                ErrorProcessor.notifyError(15558, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        return outputPath;
    }

    /** Copies Frequency DSS files and results to a new directory
     * @param exportDir the new directory.
     * @return number of files that couldn't be copied, or -1 if the directory couldn't be created */
    public synchronized int exportFiles(String exportDir) {
        // Returns 0 when there are no analyses, before any directory is created.
        if (getAnalyses().isEmpty()) {
            return 0;
        }

        int warn = 0;
        List<String> files = collectOutputFiles();

        String destPath = FileUtil.joinPath(exportDir, "frequency");

        // create the directory - don't repeat the error for each entry
        try {
            // -1 is returned only when mkdirs throws SecurityException.
            new File(destPath).mkdirs();
        } catch (SecurityException e) {
            Object[] arguments = {destPath};
            ErrorProcessor.notifyError(15550, arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        for (String file : files) {
            File src = new File(file);
            if (!src.exists()) continue;
            // Destinations mirror each file's path relative to the working directory, placed under
            // exportDir.
            String shortPath = FileUtil.stripPrefix(DataUtil.getWorkingDir(), file);

            // if output DSS file, use recursive copy
            if (shortPath.toLowerCase().indexOf(".dss") > 0) {
                // Reached when ".dss" appears anywhere after the first character of the lowercased
                // path, not only as the extension.
                String dest = FileUtil.joinPath(exportDir, shortPath);
                File dst = new File(dest);
                if (!FileUtil.copyRecursively(src, dst)) {
                    ++warn;
                    Object[] arguments = {file, dest};
                    ErrorProcessor.notifyError(15553, arguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            } else {
                // any other file type, use the simple copy
                String dest = FileUtil.joinPath(exportDir, shortPath);
                try {
                    FileUtil.copyFile(file, dest);
                } catch (IOException e) {
                    ++warn;
                    Object[] arguments = {file};
                    ErrorProcessor.notifyError(15551, arguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }

            // stop if there are many warnings. There may be a permissions problem.
            if (warn > 10) break;
        }

        // clean up memory before exiting
        files.clear();
        // Once past 10 the loop has stopped, so this counts only the files that were attempted.
        return warn; // number of files that couldn't be copied
    }

    /** Remove Frequency DSS files and results from the project directory, then remove the frequency directory.
     * @return number of files that couldn't be cleared. */
    public int deleteFiles() {
        int warn = 0;
        List<String> files = collectOutputFiles();
        for (String file : files) {
            String path = FileUtil.joinPath(project.projectDirectory(), file);

            File rmn = new File(path);
            // Files that do not exist are not counted.
            if (rmn.exists() && !rmn.delete()) {
                ++warn;
                Object[] arguments = {file};
                ErrorProcessor.notifyError(15552, arguments, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }

        // clean up memory before exiting
        files.clear();
        File rmn = new File(DataUtil.getFrequencyDir());
        // File.delete removes a directory only when it is empty. Its result is not counted in
        // warn.
        rmn.delete();

        return warn; // number of files that couldn't be cleared
    }

    /** Retrieve all listeners for this database.
     * @return list of listeners. */
    private List<FrequencyModelListener> listeners() {
        List<FrequencyModelListener> collection = new ArrayList<FrequencyModelListener>();
        // Takes a snapshot under the observers lock, so callbacks run without holding it.
        synchronized (observers) {
            for (ComputeLink listener : observers) {
                if (listener instanceof FrequencyModelListener) {
                    collection.add((FrequencyModelListener)listener);
                }
            }
        }
        return collection;
    }

    /** Broadcast a message that a new analysis was added to the database.
     * @param analysis the new analysis. */
    private void fireAnalysisAdded(FrequencyAnalysis analysis) {
        // Added, removed and renamed mark the model modified; removing, replaced and renaming do
        // not. Listeners are called on the caller's thread.
        modelModified();
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisAdded(analysis);
        }
    }

    /** Broadcast a message that an analysis is about to be removed from the database.
     * @param analysis the analysis to remove. */
    private void fireAnalysisRemoving(FrequencyAnalysis analysis) {
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisRemoving(analysis);
        }
    }

    /** Broadcast a message that an analysis was removed from the database.
     * @param name the name of the analysis that was removed. */
    private void fireAnalysisRemoved(String name) {
        modelModified();
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisRemoved(name);
        }
    }

    /** Broadcast a message that an analysis was replaced in the database.
     * @param analysis the replacing analysis. */
    private void fireAnalysisReplaced(FrequencyAnalysis analysis) {
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisReplaced(analysis);
        }
    }

    /** Broadcast a message that an analysis is about to be renamed.
     * @param analysis the analysis to rename.
     * @param name the new name for the analysis. */
    private void fireAnalysisRenaming(FrequencyAnalysis analysis, String name) {
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisRenaming(analysis, name);
        }
    }

    /** Broadcast a message that an analysis was renamed in the database.
     * @param analysis the new analysis.
     * @param oldName is the old name of the analysis that was renamed. */
    private void fireAnalysisRenamed(FrequencyAnalysis analysis, String oldName) {
        modelModified();
        for (FrequencyModelListener listener : listeners()) {
            listener.analysisRenamed(analysis, oldName);
        }
    }

    @Override
    public List<? extends ComputeSpecification> getComputeSpecifications() {
        // Same live list as getAnalyses.
        return analyses;
    }

    /** A copy of the analysis under the new name, added to the list; null when the name is taken. */
    public FrequencyAnalysis copyAnalysis(FrequencyAnalysis other, String name) {
        return createFrom(other, name);
    }
}
