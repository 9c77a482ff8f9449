package hms.model.optimization;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeLink;
import hms.model.ModelBase;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeSpecificationProvider;
import hms.model.project.ComputeType;
import hms.model.basin.StringPair;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Owns the in-memory list of optimization trials for one project, loads them from the optimization
 * directory, and keeps listeners told of adds, removals and renames.
 */
public class OptimizationCollection extends ModelBase implements ComputeSpecificationProvider {
    /**
     * the project that manages this collection of optimizations
     */
    private Project project;

    /**
     * the collection of optimizations managed by this class
     */
    private List<TrialProject> optimizations;

    /**
     * @param project
     */
    public OptimizationCollection(Project project) {
        // The collection itself has an empty name; names that matter belong to the trials it
        // holds.
        super("");

        this.project = project;

        // the collection of Optimizations
        optimizations = new ArrayList<>();

        // load all the optimizations from their files on disk
        loadOptimizations();
    }

    /**
     * load all .optim files of the optimization directory
     */
    private void loadOptimizations() {

        // listFiles returns null if the directory is missing or unreadable; the project creates
        // the optimizer folder when it sets its folders (Project.setGlobalData).
        File theDir = new File(DataUtil.getOptimDirectory());

        File[] optims = theDir.listFiles(new OptimizationFileFilter());

        for (File optim : optims) {
            try {
                // A file that fails to load is skipped silently so the rest still load; the user
                // sees only the error already posted by loadFile.
                loadFile(optim);
            } catch (IOException e) {
            }
        }
    }

    /**
     * load a single optimization .optim file
     *
     * @param optimFile
     * @exception IOException
     */
    private void loadFile(File optimFile) throws IOException {

        boolean deleteFile = false;

        // check file access
        if (!optimFile.canRead()) {
            ErrorProcessor.notifyError(16604, new Object[]{optimFile.getPath()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // A file that cannot be written turns off saving for the whole collection, not just this
        // file, and the file is not loaded.
        if (!optimFile.canWrite()) {
            setSavePermitted(false);
            ErrorProcessor.notifyError(16605, new Object[]{optimFile.getPath()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // OK to open, since access permitted.
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(optimFile);

        } catch (FileNotFoundException e) {
            // optimization files pass the filter, but can't be opened
            System.out.println("File Not Found Exception: " + optimFile.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }

        // list for holding the string tokens
        List<ParsedLine> lines = new ArrayList<>(30);

        // Model-modified notices are suspended while loading so reading files does not mark the
        // project dirty; the finally block turns them back on.
        setAcceptModelModified(false);

        // read in optimization data
        BufferedReader br = new BufferedReader(fileReader);
        try {

            // An empty file is reported as a warning and then rejected with an IOException, which
            // the caller swallows.
            int nLines = FileUtil.readLines(br, lines, false, false);
            if (nLines == 0) {
                // read zero lines
                ErrorProcessor.notifyError(16606, new Object[]{optimFile.getName()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IOException();
            }
            ParsedLine lin = lines.get(0);
            // Only the first line is checked; a file whose first key is neither header name is
            // read but nothing is loaded.
            if (lin.key.equalsIgnoreCase("OptimizationAnalysis") || lin.key.equalsIgnoreCase("TrialName")) {
                String value = lin.value;

                lin.used = true;

                // OK to open, acces permitted, and test passed
                if (value.length() == 0) {
                    // blank optimization name
                    return;
                } else if (DataUtil.getCollator().equals(value, "-deleted-")) {
                    // marked as deleted; the file is deleted below
                    deleteFile = true;
                    // Returning here still runs the finally block, which closes the reader before
                    // deleting the file so the delete is not blocked by an open handle.
                    return;
                } else if (FileUtil.getFileName(optimFile.getCanonicalPath()).equals(FileUtil.withExtension(value, "optim"))) {
                    // getOrCreate loads the data in value
                    TrialProject tmpOptimization = getOrCreate(value);
                    if (tmpOptimization == null) return;

                    // set path member
                    tmpOptimization.setFilePath(project.savedFilepathSeparator());

                    // Names longer than the maximum are cut to one less than the maximum and
                    // trimmed; with a maximum of 32, a 40 character name becomes at most 31
                    // characters.
                    if (tmpOptimization.getName().length() > DataFormats.ForecastDefaults.getMaxNameLength()) {

                        String newName = tmpOptimization.getName().substring(
                                0,
                                DataFormats.ForecastDefaults.getMaxNameLength() - 1)
                                .trim();
                        // If the shortened name is free it is replaced with a generated default
                        // name anyway; only a taken name keeps the shortened form.
                        if (isNameUnused(newName)) {
                            newName = uniqueName("");
                        }

                        ErrorProcessor.notifyError(16607, new Object[]{
                                tmpOptimization.getName(), Integer.toString(DataFormats.ForecastDefaults.getMaxNameLength()),
                                newName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

                        // rename the optimization
                        renameOptimization(tmpOptimization.getName(), newName);
                    }

                    // Replacing rather than adding puts the loaded trial at the end of the list
                    // and sends a replace notice to listeners.
                    replaceOptimization(tmpOptimization);

                }
            }

        } finally {
            // close file before deleting
            br.close();
            // Deletion happens only after the reader is closed, and only for files marked deleted.
            if (deleteFile) {
                optimFile.delete();
            }
            // Runs on every exit, including early returns and exceptions, so loading never leaves
            // model-modified notices suspended.
            setAcceptModelModified(true);
        }

    }

    /**
     * saves all optimizations
     *
     * @param saveAsNew — true if saving files to a different directory or filename
     * @return zero if successful
     */
    public synchronized int saveAll(final boolean saveAsNew) {
        int status = 0;

        // When saving is not permitted this reports success without writing anything.
        if (!savePermitted()) {
            return status;
        }

        List<TrialProject> optimizationList = getOptimizations();

        try {
            for (TrialProject o : optimizationList) {
                TrialProject opt = (o);
                // The first failing save stops the loop, so later trials stay unsaved and the
                // result is -1.
                opt.save(saveAsNew);
            }

        } catch (IOException e) {
            status = -1;
        }

        return status;
    }

    /**
     * changes the directory of all optimizations when the project directory that contains them is changed.
     *
     * @param newDirectoryName the new directory
     */
    public void setDirectory(String newDirectoryName) {

        List<TrialProject> list = this.getOptimizations();

        // Iterates a copy so setBasePath cannot disturb iteration if it changes the collection.
        for (TrialProject op : new ArrayList<>(list)) {
            TrialProject b = op;
            String basinPath = b.getBasinFileName();
            String optimPath = FileUtil.joinPath(newDirectoryName, FileUtil.getFileName(basinPath));
            b.setBasePath(optimPath);
        }
    }

    @Override
    public void releaseReferences() {
        super.releaseReferences();
    }

    /**
     * release all the resource references contained by this class. do this after shutting down the project, just
     * before the project instance is abandoned.
     */
    public void disposeAll() {
        List<TrialProject> list = this.getOptimizations();

        for (TrialProject o : list) {
            TrialProject basin = o;
            // Each trial is disposed before the list is emptied, so no trial remains reachable
            // from here after shutdown.
            basin.dispose();
        }

        list.clear();
        releaseReferences();
    }

    @Override
    public HecTime getLastComponentModifiedTime() {
        // Starts undefined, so an empty collection or one with no defined times returns an
        // undefined time.
        HecTime latest = new HecTime();

        for (TrialProject op : getOptimizations()) {
            // The first defined time seeds the result; after that only strictly later times
            // replace it.
            if (latest.isDefined() == false && op.getLastModified().isDefined()) {
                latest.set(op.getLastModified());
            } else if (latest.isDefined() && op.getLastModified().isDefined()
                    && op.getLastModified().greaterThan(latest)) {
                latest.set(op.getLastModified());
            }
        }
        return latest;
    }

    @Override
    public HecTime getLastDependentModifiedTime() {
        HecTime latest = new HecTime();
        // Always undefined: trials here report no dependent modification time.
        return latest;
    }

    // -------------------------------------------------------------------------
    // Functions having to do with optimization navigation and manipulation
    // -------------------------------------------------------------------------

    /**
     * @return number of optimizations in this collection.
     */
    public int count() {
        return getOptimizations().size();
    }

    /**
     * @return the collection of optimizations
     */
    public List<TrialProject> getOptimizations() {
        // Returns the live list, not a copy; changes by callers change the collection directly.
        return optimizations;
    }

    /**
     * @return the list of optimizations in alphabetical order.
     */
    public List<TrialProject> getSortedOptimizations() {

        List<TrialProject> sortedList = new ArrayList<>();

        List<TrialProject> list = getOptimizations();

        for (TrialProject o : list) {
            sortedList.add(o);
        }

        // get copy in a sorted list
        Collections.sort(sortedList, new OptimizationComparator());

        return sortedList;
    }

    /**
     * @param name
     * @return Optimization
     */
    public TrialProject getOrCreate(String name) {
        // create a named optimization if it does not exist already

        String theName = name.trim();

        TrialProject foundOptimization = findByName(theName);

        if (foundOptimization == null) {
            // A reserved or clashing name returns null after reporting an error; the suggested
            // unique name appears only in the message and is not used.
            if (!isNameAvailable(null, theName)) {
                String newTrialName = uniqueName("");
                ErrorProcessor.notifyError(16612, new Object[]{theName, newTrialName},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                newTrialName = null;
                foundOptimization = null;
            } else {
                // create the optimization and add it to the list of optimizations
                foundOptimization = new TrialProject(theName);
                // A new trial is added to the list, and listeners are told, before it is returned.
                addOptimization(foundOptimization);
            }
        }

        return foundOptimization;
    }

    /**
     * @param foundOptimization
     * @return true if operation succeeded
     */
    private boolean addOptimization(TrialProject foundOptimization) {

        boolean status = false;

        List<TrialProject> list = getOptimizations();

        // only add if not already in the list (test on name)
        for (TrialProject o : list) {

            TrialProject op = (o);

            // Names are compared with the shared collator, so duplicates are judged by its rules
            // rather than by exact string equality.
            if (DataUtil.getCollator().equals(op.getName(), foundOptimization.getName())) {
                return status;
            }
        }

        // it doesn't exists yet, so add it
        status = list.add(foundOptimization);

        // keep listener list notified
        notifyAdded(foundOptimization);

        return status;
    }

    /**
     * @param foundOptimization
     * @return true if operation succeeded
     */
    private boolean replaceOptimization(TrialProject foundOptimization) {

        boolean status = false;

        int index = 0;

        List<TrialProject> list = getOptimizations();

        // remove an existing entry of the same name
        for (TrialProject o : list) {

            TrialProject op = (o);

            // Only the first entry with a matching name is removed; removing then breaking right
            // away avoids ConcurrentModificationException.
            if (DataUtil.getCollator().equals(op.getName(), foundOptimization.getName())) {
                list.remove(op);
                break;
            }
        }

        // add it
        status = list.add(foundOptimization);

        // replace listener
        notifyReplaced(foundOptimization);
        return status;
    }

    /**
     * create a copy of an existing optimization
     *
     * @param optimization
     * @return copy of specified optimization
     */
    public TrialProject createCopy(TrialProject optimization, String newName) {

        String theName = newName.trim();

        TrialProject optCopy = null;

        // A taken or reserved name yields null after an error notice; the generated name is shown
        // to the user but not applied.
        if (!isNameAvailable(null, theName)) {
            String newTrialName = uniqueName("");
            ErrorProcessor.notifyError(16612, new Object[]{theName, newTrialName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            newTrialName = null;
            optCopy = null;
            return optCopy;
        }

        // create the copy
        optCopy = new TrialProject(optimization, theName);

        // adds
        if (optCopy != null) {
            addOptimization(optCopy);
        }

        return optCopy;
    }

    /**
     * removes one of the optimizations frm the collection
     *
     * @param optimization
     * @return true if status OK
     */
    public boolean removeOptimization(TrialProject optimization) {

        boolean status = false;
        List<TrialProject> list = getOptimizations();

        // Clears the current compute selection if it points at this trial, so nothing is left
        // selecting a removed trial.
        ComputeSpecification compute = DataStore.getComputeSpec();
        if (compute != null && compute.getType().equals(ComputeType.TRIAL)
                && DataUtil.getCollator().equals(compute.getName(), optimization.getName())) {
            DataStore.setComputeSpec((ComputeSpecification) null, OptimizationCollection.class);
        }

        for (TrialProject o : list) {

            // The entry is found by name, so the list's own instance is removed even if the
            // argument is another object with the same name.
            if (!DataUtil.getCollator().equals(o.getName(), optimization.getName())) {
                continue;
            }

            // keep listener list notified (use actual listener in collection)
            notifyRemoved(o);

            // keep the name for the notification below
            String little = o.getName();

            // remove all data associated with this object
            o.clearOutputs();
            o.clearDssFile();
            o.dispose();

            status = list.remove(o);

            // clean out universal names and keyed listeners
            notifyNameRemoved(little);
            // Stopping at once after removing avoids ConcurrentModificationException from
            // continuing the loop.
            break;
        }

        return status;
    }

    /**
     * @param optimName
     * @return zero if removed, -1 otherwise
     */
    public int removeByName(String optimName) {
        // Returns 0 only if a trial of that name existed and was removed; otherwise -1.
        int status = -1;

        TrialProject foundName = findByName(optimName);

        if (foundName != null) {
            boolean result = removeOptimization(foundName);
            if (result) {
                status = 0;
            }
        }

        return status;
    }

    /**
     * @param oldOptimizationName
     * @param newOptimizationName
     * @return true if the optimization was renamed
     */
    public boolean renameOptimization(String oldOptimizationName, String newOptimizationName) {

        boolean status = false;

        // A null or empty new name is replaced with a generated default name.
        if ((newOptimizationName == null) || (newOptimizationName.length() < 1)) {
            newOptimizationName = uniqueName("");
        } else if (newOptimizationName.length() > DataFormats.ForecastDefaults.getMaxNameLength()) {
            ErrorProcessor.notifyError(16613, new Object[]{newOptimizationName,
                    Integer.toString(DataFormats.ForecastDefaults.getMaxNameLength())}, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            // An overlong name is cut to one less than the maximum length, then trimmed below.
            newOptimizationName = newOptimizationName.substring(0,
                    DataFormats.ForecastDefaults.getMaxNameLength() - 1);
        }

        String theNewName = newOptimizationName.trim();

        TrialProject foundOptimization = findByName(oldOptimizationName);

        if (foundOptimization != null) {
            // Passing the trial itself lets a name it already holds count as available, unless
            // that name equals another trial's name.
            if (!isNameAvailable(foundOptimization, theNewName)) {
                String newName = uniqueName("");
                ErrorProcessor.notifyError(16612, new Object[]{theNewName, newName},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                newName = null;
                theNewName = null;
                status = false;
                return status;
            }

            // keep listener list notified
            notifyBasinChanged(foundOptimization, theNewName);

            // change the name of the optimization
            foundOptimization.setName(theNewName);

            status = true;

            // keep listener list notified
            notifyRenamed(foundOptimization, oldOptimizationName);

        } else {
            ErrorProcessor.notifyError(16614, new Object[]{oldOptimizationName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return status;
    }

    /**
     * @param optimizationName
     * @return Optimization
     */
    public TrialProject findByName(String optimizationName) {
        TrialProject foundOptimization = null;

        Collator collator = DataUtil.getCollator();

        List<TrialProject> list = getOptimizations();

        for (TrialProject o : list) {
            // The first match under the collator wins; null means no trial has that name.
            if (collator.equals(o.getName(), optimizationName)) {
                return o;
            }
        }

        return foundOptimization;
    }

    /**
     * @param desiredName
     * @return String name
     */
    public String uniqueName(String desiredName) {

        int i = 1;

        // At most 997 numbered copies ("Copy (2)" to "Copy (998)") or 998 default names are tried
        // before giving up.
        int max = 999;

        String testName;

        if (desiredName != null && desiredName.length() > 0) {
            // test desiredName
            testName = desiredName;
            if (isNameAvailable(null, testName)) {
                return testName;
            }
            // test desiredName + " - Copy"
            testName = desiredName + " - Copy";
            if (isNameAvailable(null, testName)) {
                return testName;
            }
            // test desiredName + " - Copy (i)"
            for (i = 2; i < max; i++) {
                testName = desiredName + " - Copy (" + Integer.toString(i) + ")";
                if (isNameAvailable(null, testName)) {
                    return testName;
                }
            }

        } else {
            // test default desiredName
            for (i = 1; i < max; i++) {
                // Default names run "Optimization 1", "Optimization 2", and so on; the first free
                // one is returned.
                testName = "Optimization " + Integer.toString(i);
                if (isNameAvailable(null, testName)) {
                    return testName;
                }
            }
        }

        // An empty string means every candidate was taken.
        return "";
    }

    /**
     * @param optimization
     * @param newOptimizationName
     * @return true if optimization name is not used by an existing optimization of different name. Used to check
     * renaming.
     */
    public boolean isNameAvailable(TrialProject optimization, String newOptimizationName) {

        // make sure we don't collide with an existing optimization name
        // Need to test every existing optimization since lowercase names would collide
        if (newOptimizationName.compareToIgnoreCase("gage") == 0) {
            ErrorProcessor.notifyError(16609, null, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return false;
        }
        if (newOptimizationName.compareToIgnoreCase("table") == 0) {
            ErrorProcessor.notifyError(16610, null, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return false;
        }

        if (newOptimizationName.compareToIgnoreCase("grid") == 0) {
            ErrorProcessor.notifyError(16611, null, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return false;
        }

        List<TrialProject> list = this.getOptimizations();

        List<TrialProject> list2 = new ArrayList<>(list);

        for (TrialProject o : list2) {

            TrialProject op = (o);

            Collator collator = DataUtil.getCollator();

            // Checked before the self test, so even renaming a trial to its own name returns false
            // here when the collator sees them as equal.
            if (collator.equals(op.getName(), newOptimizationName)) {
                return false; // name not available
            }
            if (optimization != null && optimization.equals(op)) {
                continue; // can rename "Optimization 1" to "Optimization 1"
            }

            // compare the normalized names
            if ((FileUtil.normalizeName(newOptimizationName).compareTo(FileUtil.normalizeName(op.getName())) == 0)) {
                return false; // name not available
            }

            // compare with the log file name of the optimization
            String normName = FileUtil.withExtension(newOptimizationName, ".log");
            if (normName != null && op.getLogFileName() != null) {
                if (collator.equals(op.getLogFileName(), normName)) {
                    return false; // name not available
                }
            }
        }

        return true;
    }

    /**
     * test name is not already assigned
     *
     * @param optimizationName
     * @return true is optimizationName is not found
     */
    public boolean isNameUnused(String optimizationName) {

        TrialProject sameNameOptimization = findByName(optimizationName);

        // Unlike isNameAvailable, this checks only for an exact collator match, not reserved words
        // or normalized clashes.
        if (sameNameOptimization == null) {
            return true;
        }

        return false;
    }

    /**
     * @param desiredBasinName
     * @return number of optimizations removed
     */
    public int removeByBasin(String desiredBasinName) {
        int nRemoved = 0;

        List<TrialProject> list = this.getOptimizations();

        // Iterates a copy because removeByName takes entries out of the live list during the loop.
        List<TrialProject> list2 = new ArrayList<>(list);

        for (TrialProject o : list2) {

            if (DataUtil.getCollator().equals(o.getBasinName(), desiredBasinName)) {
                String name = o.getName();
                removeByName(name);
                // Counts every match even when the removal itself fails.
                ++nRemoved;
            }
        }

        return nRemoved;
    }

    public void setBasinName(String oldBasinName, String newBasinName) {

        List<TrialProject> list = this.getOptimizations();

        for (TrialProject o : list) {


            // Every trial tied to the old basin name is moved to the new one.
            if (DataUtil.getCollator().equals(o.getBasinName(), oldBasinName)) {
                o.setBasinName(newBasinName);
            }
        }
    }

    /**
     * @param desiredMetName
     * @return number of optimizations removed
     */
    public int removeByMet(String desiredMetName) {
        int nRemoved = 0;

        List<TrialProject> list = this.getOptimizations();

        // Iterates a copy because removeByName takes entries out of the live list during the loop.
        List<TrialProject> list2 = new ArrayList<>(list);

        for (TrialProject o : list2) {

            if (DataUtil.getCollator().equals(o.getMetName(), desiredMetName)) {
                String name = o.getName();
                removeByName(name);
                ++nRemoved;
            }
        }

        return nRemoved;
    }

    /**
     * @param oldMetName
     * @param newMetName
     * @return number of elements changed
     */
    public int setMetName(String oldMetName, String newMetName) {

        int status = 0;

        List<TrialProject> list = this.getOptimizations();

        for (TrialProject optim : list) {

            if (DataUtil.getCollator().equals(optim.getMetName(), oldMetName)) {
                // Returns how many trials were changed; zero means none used the old met name.
                optim.setMetName(newMetName);
                ++status;
            }
        }
        return status;
    }

    // -------------------------------------------------------------------------
    // Functions having to do with file management
    // -------------------------------------------------------------------------

    /**
     * @return List<String> filenames for all optimizations in the collection
     */
    public List<String> getFileNames() {

        List<String> list = new ArrayList<>(10);

        List<TrialProject> trials = this.getOptimizations();

        for (TrialProject op : trials) {

            TrialProject t = op;

            // Each trial contributes its optimization, met and DSS paths as they are, even if
            // another trial already listed them.
            list.add(resolveFilePath(t));
            list.add(resolveMetPath(t));
            list.add(resolveDssPath(t));

            String basinFile = resolveBasinPath(t);

            // Basin files are added only once, since several trials can share one basin file.
            if (!FileUtil.containsEntry(list, basinFile, false)) {
                list.add(basinFile);
            }

        }

        return list;
    }

    /**
     * @param trial the optimization which owns the basin
     * @return the path to the basin file
     */
    private String resolveBasinPath(TrialProject trial) {
        String filePath = null;

        if (trial != null) {
            filePath = FileUtil.joinPath(DataUtil.getProjectDirectory(), trial.getBasinFileName());
            File f = new File(filePath);
            // A file that exists but cannot be both read and written is reported, yet its path is
            // still returned and used.
            if (f.exists() && !(f.canRead() && f.canWrite())) {
                ErrorProcessor.notifyError(16608, new Object[]{filePath}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        return filePath;
    }

    /**
     * @param trial the optimization which owns the met model
     * @return the path to the met file
     */
    private String resolveMetPath(TrialProject trial) {
        String filePath = null;

        if (trial != null) {
            // The met file path is built under the optimization directory, not a met directory.
            filePath = FileUtil.joinPath(DataUtil.getOptimDirectory(), trial.getMetFileName());
            File f = new File(filePath);
            if (f.exists() && !(f.canRead() && f.canWrite())) {
                ErrorProcessor.notifyError(16608, new Object[]{filePath}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        return filePath;
    }

    private String resolveDssPath(TrialProject trial) {
        String filePath = null;

        if (trial != null) {
            // DSS files are resolved under the DSS directory.
            filePath = FileUtil.joinPath(DataUtil.getDssDirectory(), trial.getDssInfo().getName());
            File f = new File(filePath);
            if (f.exists() && !(f.canRead() && f.canWrite())) {
                ErrorProcessor.notifyError(16608, new Object[]{filePath}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        return filePath;
    }

    /**
     * @param optimization
     * @return the path to the optimization file
     */
    private String resolveFilePath(TrialProject optimization) {
        String filePath = null;

        if (optimization != null) {
            filePath = FileUtil.joinPath(DataUtil.getOptimDirectory(), optimization.getOptimFileName());
            File f = new File(filePath);
            if (f.exists() && !(f.canRead() && f.canWrite())) {
                ErrorProcessor.notifyError(16608, new Object[]{filePath}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        return filePath;
    }

    /**
     * Export the files of the optimizations into the optimizer directory below the given path.
     *
     * @param name of the project to which the collection of optimizations should be exported
     * @param modelPath the path of the export directory
     * @return count of the number of files which were not copied
     */
    public synchronized int exportFiles(String name, String modelPath) {
        int errorCount = 0;

        // no need to export if collection is empty
        if (getOptimizations().isEmpty()) {
            // An empty collection exports nothing and reports zero errors.
            return errorCount;
        }

        List<String> filenames = this.getFileNames();

        String expPath = FileUtil.joinPath(modelPath, "optimizer");

        // try to create the export directory
        try {
            final File dir = new File(expPath);
            // mkdirs signals failure only by its return value, which is ignored; only a
            // SecurityException stops the export.
            dir.mkdirs();
        } catch (SecurityException e) {
            // can't create directory
            ErrorProcessor.notifyError(16600, new Object[]{expPath}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // try to copy each file; tolerate lack of permission to do so
        for (String strFrom : filenames) {
            if (new File(strFrom).exists() == true) {

                // Paths are made relative to the basin directory to decide the target name under
                // the export directory.
                String saveName = FileUtil.relativePath(DataUtil.getProjectDirectory(), strFrom);

                // DSS files are not copied here; they only count as errors if the target does not
                // already have the same content.
                if (saveName.toLowerCase().indexOf(".dss") > 0) {

                    String strTo = FileUtil.joinPath(expPath, saveName);
                    File fromFile = new File(strFrom);
                    File toFile = new File(strTo);

                    if (FileUtil.sameContent(fromFile, toFile)) {
                        // No error
                    } else {
                        ++errorCount;
                        ErrorProcessor.notifyError(16603, new Object[]{strFrom, strTo},
                                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }

                } else {
                    // Other files are copied to a path built from the full source path, not the
                    // relative name worked out above.
                    String strTo = FileUtil.joinPath(expPath, strFrom);

                    try {
                        FileUtil.copyFile(strFrom, strTo);
                    } catch (FileNotFoundException e) {
                        ++errorCount;
                        ErrorProcessor.notifyError(16601, new Object[]{strFrom},
                                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    } catch (IOException e) {
                        ++errorCount;
                        ErrorProcessor.notifyError(16601, new Object[]{strFrom},
                                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }

                }
            }

            // The loop stops once more than ten errors have built up, so a mostly failing export
            // reports at least 11.
            if (errorCount > 10) {
                break;
            }
        }

        filenames.clear();
        filenames = null;

        return errorCount;
    }

    /**
     * delete the files for all optimizations
     *
     * @return number of files which could not be deleted
     */
    public int deleteFiles() {
        int errorCount = 0;

        List<String> filenames = this.getFileNames();

        for (String f : filenames) {

            // Each listed path is joined under the project directory before deleting.
            String filePath = FileUtil.joinPath(project.projectDirectory(), f);

            File file = new File(filePath);
            if (file.exists() == true) {
                boolean status = file.delete();
                if (!status) {
                    ++errorCount;
                    // notify user that method failed
                    ErrorProcessor.notifyError(16602, new Object[]{f},
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        filenames.clear();
        filenames = null;

        // if the optimize directory is now blank, delete it
        File theDir = new File(DataUtil.getOptimDirectory());
        // Deleting the directory succeeds only if it is empty; the result is ignored.
        theDir.delete();

        return errorCount;

    }


    // -------------------------------------------------------------------------
    // Functions having to do with optimization listeners
    // -------------------------------------------------------------------------

    /**
     * @return List<OptimizerAdapter>
     */
    private List<OptimizerAdapter> getListeners() {
        List<OptimizerAdapter> list = new ArrayList<>();

        // The shared listener list is copied under its lock, so notifying happens outside the lock
        // and listeners may change the list meanwhile.
        synchronized (observers) {
            for (ComputeLink l : observers) {
                if (l instanceof OptimizerAdapter) {
                    list.add((OptimizerAdapter) l);
                }
            }
        }

        return list;
    }

    /**
     * informs all listeners that an optimization was added to the collection
     *
     * @param o the added optimization
     */
    private void notifyAdded(TrialProject o) {
        // The add marks the model modified before listeners are called.
        modelModified();
        for (OptimizerAdapter l : getListeners()) {
            l.addParameter(o);
        }
    }

    /**
     * inform listeners of a removed optimization
     *
     * @param o
     */
    private void notifyRemoved(TrialProject o) {
        // This does not mark the model modified; notifyNameRemoved does that after the removal
        // completes.
        for (OptimizerAdapter l : getListeners()) {
            l.removeParameter(o);
        }
    }

    /**
     * inform listeners when an optimization with given name has been removed
     *
     * @param optimization
     */
    private void notifyNameRemoved(String optimization) {
        modelModified();
        for (OptimizerAdapter l : getListeners()) {
            l.setName(optimization);
        }
    }

    private void notifyReplaced(TrialProject o) {
        for (OptimizerAdapter l : getListeners()) {
            l.setParameter(o);
        }
    }

    private void notifyBasinChanged(TrialProject o, String basinName) {
        for (OptimizerAdapter l : getListeners()) {
            l.removeParameter(o, basinName);
        }
    }

    private void notifyRenamed(TrialProject o, String oldName) {
        modelModified();
        for (OptimizerAdapter l : getListeners()) {
            l.addParameter(o, oldName);
        }
    }

    /**
     * updates all optimizations that reference the specified basin with the oldModelName
     *
     * @param basinName
     * @param oldModelName
     * @param newModelName
     */
    public void updateBasinModel(String basinName, String oldModelName, String newModelName) {

        List<TrialProject> list = this.getOptimizations();

        // Iterates a copy so updateModel cannot disturb iteration if it changes the collection.
        List<TrialProject> list2 = new ArrayList<>(list);

        for (TrialProject o : list2) {
            if (DataUtil.getCollator().equals(o.getBasinName(), basinName)) {
                o.updateModel(oldModelName, newModelName);
            }
        }

    }

    /**
     * @return the basin and met model name pairs referenced by the optimization files
     */
    public static Set<StringPair> findModelPairs() {
        Set<StringPair> modelPairs = new HashSet<>();
        File theDir = new File(DataUtil.getOptimDirectory());
        // Reads the files on disk directly, independent of any loaded collection; a missing
        // directory makes listFiles return null and the loop throw.
        File[] optims = theDir.listFiles(new OptimizationFileFilter());
        for (File optim : optims) {
            try {
                // Files that cannot be read are skipped, and files missing either name add
                // nothing.
                StringPair modelPair = readModelPair(optim);
                if (modelPair != null) {
                    modelPairs.add(modelPair);
                }
            } catch (IOException e) {
            }
        }
        return modelPairs;
    }

    /**
     * @param optimFile
     * @return the model name pair, or null if the file is unreadable or lacks either name
     * @throws IOException
     */
    private static StringPair readModelPair(File optimFile) throws IOException {
        StringPair modelPair = null;

        if (optimFile.canRead()) {

            // OK to open, since access is permitted.
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(optimFile);

            } catch (FileNotFoundException e) {
                // optimization files pass the filter, but can't be opened
                System.out.println("File Not Found Exception: " + optimFile.getName());
                System.out.println(e.getMessage());
                e.printStackTrace();
                throw e;
            }

            // list for holding the string tokens
            List<ParsedLine> lines = new ArrayList<>(30);

            // read in optimization data
            BufferedReader br = new BufferedReader(fileReader);
            try {

                int nLines = FileUtil.readLines(br, lines, false, false);
                if (nLines == 0) {
                    // read zero lines
                    ErrorProcessor.notifyError(16606, new Object[]{optimFile.getName()},
                            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

                    throw new IOException();
                }
                String basinName = "";
                String metName = "";
                for (ParsedLine line : lines) {
                    if (line.key.equalsIgnoreCase("BasinModelName")) {
                        basinName = line.value;
                    } else {
                        if (line.key.equalsIgnoreCase("MetModelName")) {
                            metName = line.value;
                        }
                    }
                    // Stops at the first line where both names are known, so later duplicates of
                    // either key are ignored.
                    if ((!basinName.isBlank()) && (!metName.isBlank())) {
                        modelPair = new StringPair(basinName, metName);
                        break;
                    }
                }
            } finally {
                br.close();
            }
        }

        return modelPair;
    }

    /*
     * (non-Javadoc)
     *
     * @see hms.model.project.ComputeSpecificationProvider#getComputeSpecifications()
     */
    @Override
    public List<? extends ComputeSpecification> getComputeSpecifications() {
       // Returns the live list, so callers see and can change the collection directly.
       return optimizations;
    }

    /**
     * @param optimizationName
     * @return the trial of that name, or null
     */
    public TrialProject getTrial(String optimizationName) {
        return findByName(optimizationName);
    }
}
