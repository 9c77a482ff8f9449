/*
 * Keeps the project's list of forecast alternatives and the single selected one, loading every
 * .forecast file of the forecast directory when constructed and writing each back through
 * Forecast.save. Names are matched with the shared name collator throughout, and new or renamed
 * names must pass isNameAvailable, which also rejects three reserved words and names whose file or
 * log file names would clash. Changes to the list or the selection are announced to the registered
 * observers that are ForecastObserver instances, and the add, replace, remove and renaming events
 * also mark the model modified. File methods derive each alternative's input, forecast, data and
 * output paths, plus one list file, and export or delete from that list; static scanModelPairs
 * reads the same files without building alternatives.
 */
package hms.model.blend;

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
import hms.model.basin.StringPair;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Manager of the forecast alternatives of a project:
 * loading, naming, selection, file handling and observer notification.
 */
public class ForecastManager
extends ModelBase
implements ComputeSpecificationProvider {

    /**
     * Kept in insertion order and handed out live by getAlternatives and getComputeSpecifications,
     * so changes made through that reference send no observer notifications; replaceAlternative
     * moves a replaced entry to the end.
     */
    private List<Forecast> alternatives;
    /**
     * Null when nothing is selected; removing the selected forecast and releaseReferences both
     * reset it to null.
     */
    private Forecast selectedAlternative;

    private Project project;
    /**
     * Used as the list file path only when there is no project.
     */
    private String defaultPath;

    /**
     * Constructs a new instance and loads the forecast alternatives found in the forecast directory.
     * @param fprj The owning project.
     * @param context Values handed to each forecast alternative when it is loaded.
     */
    public ForecastManager(
    	Project fprj, 
    	HashMap<String,String> context) {

        super("");

        project = fprj;
        defaultPath = "";
        selectedAlternative = null;
        alternatives = new ArrayList<>();
        // Loading runs inside the constructor, so DataUtil's forecast directory must already point
        // at this project's folder; each file found goes through loadAlternative with the same
        // context.
        loadAlternatives(context);
    }

    @Override
    public void releaseReferences() {
        // Drops the selection directly, without the selection-changed event that clearSelection
        // would send.
        selectedAlternative = null;
        super.releaseReferences();
    }

    public void close() {
        // Every forecast is disposed before references are released; the private list still holds
        // the disposed forecasts afterwards.
        for (Forecast alternative : getAlternatives()) {
            alternative.dispose();
        }
        releaseReferences();
    }

    public int count() {
        return getAlternatives().size();
    }

    public List<Forecast> getAlternatives() {
        return alternatives;
    }

    public List<Forecast> getSortedAlternatives() {
        // Builds a new list, so sorting with ForecastComparator leaves the stored order untouched;
        // the forecast objects themselves are shared.
        List list = new ArrayList<>();
        for (Forecast alternative : getAlternatives()) {
            list.add(alternative);
        }
        Collections.sort(list, new ForecastComparator());

        return list;
    }

    public Forecast createAlternative(String alternativeName,
    		HashMap<String,String> context) {

        // The name is trimmed before the check, so " Run " is tested and created as "Run".
        alternativeName = alternativeName.trim();
        // Passing null as the forecast leaves no listed entry exempt from the clash checks; the
        // name suggested in the error comes from makeUniqueName(""), a "Forecast n" name, not one
        // built from the rejected name.
        if(!isNameAvailable((Forecast)null,alternativeName)) {
            String availableName = makeUniqueName("");
            Object[] failArgs = {alternativeName,availableName};
            ErrorProcessor.notifyError(
            		14864,
            		failArgs,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
            return null;
        } else {
            // The new forecast is only returned; a caller must add it with addAlternative or
            // saveForecast to list it and notify observers.
            return new Forecast(alternativeName, context);
        }
    }

    public boolean addAlternative(Forecast alternative) {
        // A forecast whose name collates equal to a listed one is refused with false and no event;
        // otherwise it is appended and the added event, which marks the model modified, is fired.
        boolean addOk = false;
        List list = getAlternatives();
        Collator coll = DataUtil.getNameCollator();
        for (Forecast oneAlt : (List<Forecast>)list) {
            if(coll.equals(oneAlt.getName(), alternative.getName())) {
                return addOk;
            }
        }
        addOk = list.add(alternative);
        notifyAdded(alternative);
        return addOk;
    }

    public boolean replaceAlternative(Forecast replacement) {
        boolean replaceOk = false;
        List list = getAlternatives();
        // Removes the first entry whose name collates equal, then appends the replacement, so a
        // reloaded forecast ends up last; with no match this simply adds, and the replaced event
        // fires either way.
        Collator dbStringComparator = DataUtil.getNameCollator();
        for (Forecast lbl : (List<Forecast>)list) {
            if (dbStringComparator.equals(lbl.getName(), replacement.getName())) {
                list.remove(lbl);
                // The break right after remove is required, since continuing the for-each over the
                // changed ArrayList would throw ConcurrentModificationException.
                break;
            }
        }
        replaceOk = list.add(replacement);
        notifyReplaced(replacement);
        return replaceOk;
    }

    public Forecast duplicateAlternative(Forecast alt, String newName) {
        // Unlike createAlternative, the new name is not trimmed, and the copy is added to the
        // list, firing the added event, before it is returned.
        Forecast newAlt = null;
        if (!isNameAvailable((Forecast)null,newName)) {
            String availableName = makeUniqueName("");
            Object[] failArgs = {newName,availableName};
            ErrorProcessor.notifyError(
            		14864,
            		failArgs,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
            return null;
        } else {
            newAlt = new Forecast(alt, newName);
            addAlternative(newAlt);
        }
        return newAlt;
    }

    public boolean removeAlternative(Forecast alternative) {
        boolean removeOk = false;
        Forecast match = null;
        List list = getAlternatives();

        Collator dbStringComparator = DataUtil.getNameCollator();
        ComputeSpecification compute = ProjectDataRegistry.getComputeSpec();
        // A current compute specification that is a forecast of the same name is cleared first, so
        // no compute is left naming the forecast being removed.
        if(compute!=null && compute.getComputeType().equals(ComputeType.FORECAST) && DataUtil.getNameCollator().equals(compute.getName(), alternative.getName())) {
        	ProjectDataRegistry.setComputeSpec(null, ForecastManager.class);
        }
        
        // Matching is by collated name, so the instance deselected, removed and disposed is the
        // listed one, which need not be the object passed in.
        for (Forecast lbl : (List<Forecast>)list) {
            if (dbStringComparator.equals(lbl.getName(), alternative.getName())) {
                match = lbl;
                // The selection is cleared before the removed event, so observers see the
                // selection change first.
                if (match.equals(selectedAlternative)) {
                    clearSelection();
                }

                // Observers get the removed event while the forecast is still listed and
                // undisposed; its last run and forecast files are cleared next, and only after
                // removal and dispose is the bare name announced, read beforehand from the match.
                notifyRemoved(match);
                match.clearLastExecution();
                match.deleteForecastFiles();
                removeOk = list.remove(match);
                String alternativeName = match.getName();
                match.dispose();
                notifyNameRemoved(alternativeName);
                // Stopping at the first match is required because the list was just changed under
                // the for-each loop.
                break;
            }
        }
        return removeOk;
    }

    public int removeAlternativeNamed(String name) {
        // Returns 0 when a forecast of that name existed and was removed, and -1 when none matched
        // or the removal failed.
        int retval = -1;
        Forecast lbl = findAlternative(name);

        if (lbl != null) {
            if (removeAlternative(lbl)) {
                retval = 0;
            }
        }
        return retval;
    }

    public boolean renameAlternative(String oldName, String newName) {
        boolean renameOk = false;
        String availableName = null;
        // A null or empty name is replaced by the next free "Forecast n" name before any other
        // check.
        if (newName == null || newName.length() < 1) {
            newName = makeUniqueName("");
        } else {
            // An over-long name draws a warning and is cut to one character under the limit: were
            // the limit 32, a 40-character name would keep its first 31 characters, and the trim
            // below may shorten it further.
            if (newName.length() > DataFormats.ForecastDefaults.maxNameLength()) {
                availableName = newName;
                Object[] warnArgs = {availableName,Integer.toString(DataFormats.ForecastDefaults.maxNameLength())};
                ErrorProcessor.notifyError(
                		14865,
                		warnArgs,
                		ErrorLevel.WARNING,
                		ErrorDestination.DISPLAYLIST);

                newName = newName.substring(0,(DataFormats.ForecastDefaults.maxNameLength() - 1) );
            }
        }
        newName = newName.trim();
        // When no forecast has the old name, error 14866 is reported and nothing changes.
        Forecast foundLabel = findAlternative(oldName);
        if (foundLabel == null) {
            Object[] failArgs = {oldName};
            ErrorProcessor.notifyError(
            		14866,
            		failArgs,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
            return renameOk;
        }
        // The forecast being renamed is passed as the exempt entry, but that only excuses it from
        // the file-name and log-name clash checks, because the plain name comparison in
        // isNameAvailable runs first.
        if(!isNameAvailable(foundLabel,newName)) {
            availableName = makeUniqueName("");
            Object[] failArgs = {newName,availableName};
            ErrorProcessor.notifyError(
            		14864,
            		failArgs,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
            return renameOk;
        }
        // The renaming event goes out while the forecast still has its old name, so observers can
        // see both names; file names are updated after setName, and the renamed event carries the
        // old name.
        notifyRenaming(foundLabel, newName);
        foundLabel.setName(newName);
        foundLabel.updateFileNames();
        renameOk = true;
        notifyRenamed(foundLabel, oldName);
        return renameOk;
    }

    public Forecast findAlternative(String name) {
        // Linear scan returning the first forecast whose name collates equal to name, or null when
        // none does.
        Forecast retval = null;
        List alternatives = getAlternatives();
        Collator dbStringComparator = DataUtil.getNameCollator();
        for (Forecast lbl :(List<Forecast>)alternatives) {
            if (dbStringComparator.equals(lbl.getName(), name)) {
                retval = lbl;
                break;
            }
        }
        return retval;
    }

    public Forecast getForecast(String name) {
        return findAlternative(name);
    }

    public String makeUniqueName(String startName) {
        // Tries startName itself, then "startName - Copy", then "startName - Copy (2)" up to
        // "(998)"; null or empty input tries "Forecast 1" to "Forecast 998". With "Run" and "Run -
        // Copy" taken, the result is "Run - Copy (2)"; "" comes back when every candidate is
        // taken.
        String retval = "";
        final int MAX_TRIES = 999;

        if (startName != null && startName.length() > 0) {
            // Each candidate goes through isNameAvailable, so a reserved start name such as "grid"
            // reports its reserved-name error before the copy forms are tried.
            if(isNameAvailable((Forecast)null,startName)) {
                retval = startName;
            } else {
                String candidateName = startName + " - Copy";
                if(isNameAvailable((Forecast)null,candidateName)) {
                    retval = candidateName;
                } else {
                    for (int i = 2; i < MAX_TRIES; i++) {
                        candidateName = startName + " - Copy (" + Integer.toString(i) + ")";
                        if(isNameAvailable((Forecast)null,candidateName)) {
                            retval = candidateName;
                            break;
                        }
                    }
                }

            }
        } else {
            for (int i = 1; i < MAX_TRIES; i++) {
                String candidateName = "Forecast " + Integer.toString(i);
                if(isNameAvailable((Forecast)null,candidateName)) {
                    retval = candidateName;
                    break;
                }
            }
        }
        return retval;
    }

    public boolean isNameAvailable(Forecast lbl,String proposedName) {
        // Returns false for the reserved words gage, table and grid in any letter case, each with
        // its own error, or for a clash with a listed forecast; lbl, when not null, is the
        // forecast whose own file and log names do not count as clashes.
        boolean flag = true;
        if (proposedName.compareToIgnoreCase("gage") == 0) {
            flag = false;
            ErrorProcessor.notifyError(
            		14861,
            		null,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
        } else if (proposedName.compareToIgnoreCase("table") == 0) {
            flag = false;
            ErrorProcessor.notifyError(
            		14862,
            		null,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
        } else if (proposedName.compareToIgnoreCase("grid") == 0) {
            flag = false;
            ErrorProcessor.notifyError(
            		14863,
            		null,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
        } else {

            List list = getAlternatives();
            for (Forecast lbl2 : new ArrayList<Forecast>(list)) {
                // The name comparison comes before the lbl exemption, so it applies to every
                // listed forecast; the exemption only skips the two file-based checks that follow.
                if (DataUtil.getNameCollator().equals(lbl2.getName(), proposedName)) {
                    flag = false;
                } else if(lbl!=null && lbl.equals(lbl2)) { // the intended name of this label is okay
                } else if (FileUtil.toFileName(proposedName).compareTo(
                        FileUtil.toFileName(lbl2.getName())) == 0) {
                    // Different names can still clash on disk, so names that FileUtil.toFileName
                    // turns into the same file name are refused as well.
                    flag = false;
                } else {
                    // Last, the proposed name's .log file name is compared with each forecast's
                    // log file name; no clash is counted when either one is null.
                    String proposedLogFileName = FileUtil.makeFileName(proposedName
                            , ".log");
                    if (proposedLogFileName != null) {
                        if (lbl2.getLogFileName() != null && DataUtil.getNameCollator().equals(lbl2.getLogFileName(), proposedLogFileName)) {
                            flag = false;
                        }
                    }
                }

                // The first clash ends the scan, since one is enough to refuse the name.
                if (!flag) {
                    break;
                }
            }
        }
        return flag;
    }

    public boolean isNameUnused(String proposedName) {
        // Only checks for a collated name match: unlike isNameAvailable it ignores reserved words
        // and file-name clashes and reports no error.
        return (findAlternative(proposedName) == null);
    }

    // Group - Selecting Alternatives

    public synchronized Forecast getSelectedAlternative() {
        return selectedAlternative;
    }

    public synchronized void setSelectedAlternative(Forecast lbl) {
        // Four cases: clearing an existing selection sends one change to null; reselecting the
        // same forecast sends only the reselected event; switching sends a change to null and then
        // one to the new forecast; with nothing selected, the argument, even null, is stored and
        // announced.
        if (selectedAlternative != null && lbl == null) {
            clearSelection();
            return;
        } else if (selectedAlternative != null && lbl != null) {
            if (selectedAlternative.equals(lbl)) {
                notifyReselected(selectedAlternative);
                return;
            } else {
                clearSelection();
            }
        }
        selectedAlternative = lbl;
        notifySelectionChanged(selectedAlternative);
    }

    private void clearSelection() {
        // Notifies only when something was selected, so clearing an empty selection is silent.
        if (selectedAlternative != null) {
            selectedAlternative = null;
            notifySelectionChanged(selectedAlternative);
        }
    }

    // Group - Alternative File Operations

    @Override
    public HecTime getLastComponentModifiedTime() {
    	// Keeps the latest defined modification time across all forecasts, skipping those whose
    	// time is undefined; the result stays undefined when no forecast has one.
    	HecTime latest = new HecTime();
        for (Forecast alternative : getAlternatives()) {
            if (!latest.isDefined() && alternative.getLastModified().isDefined()) {
                latest.set(alternative.getLastModified());
            } else if (latest.isDefined() && alternative.getLastModified().isDefined()) {
                if (alternative.getLastModified().greaterThan(latest)) {
                    latest.set(alternative.getLastModified());
                }
            }
        }
        return latest;
    }

    /**
     *  Forecast alternatives have no dependencies.
     */
    @Override
    public HecTime getLastDependentModifiedTime() {
        return new HecTime();
    }

    private Project getProject() {
        return project;
    }

    public String getListFilePath() {
        String f = null;
        // With a project the list file is the project name with the .fcstList extension inside the
        // forecast directory; without one, defaultPath is returned.
        if (getProject() != null) {
            f = FileUtil.makeFileName(getProject().name(), ".fcstList");
            f = FileUtil.joinPath(DataUtil.getForecastDirectory(), f);
        } else {
            f = defaultPath;
        }
        return f;
    }

    private String getAlternativeFile(Forecast lbl) {
        String owningPath = null;
        // Builds the path of the forecast's own file in the forecast directory; a file that exists
        // but cannot be both read and written is reported with error 14856, yet the path is still
        // returned, and null in gives null out.
        if (lbl != null) {

            owningPath = FileUtil.joinPath(DataUtil.getForecastDirectory(), lbl.getFileName());

            File source = new File(owningPath);

            if (source.exists()) {
                if (!source.canRead() || !source.canWrite()) {
                    Object[] fileArg = {owningPath};
                    ErrorProcessor.notifyError(
                    		14856,
                    		fileArg,
                    		ErrorLevel.ERROR,
                    		ErrorDestination.DISPLAYLIST);
                }
            }

        }
        return owningPath;
    }

    private String getAlternativeDataFile(Forecast lbl) {
        String path = null;
        if (lbl != null) {
            // Same pattern as getAlternativeFile, for the file named by getDssFileName in the data
            // directory.
            path = FileUtil.joinPath(DataUtil.getDataDirectory(), lbl.getDssFileName());
            File f = new File(path);
            if (f.exists()) {
                if (!f.canRead() || !f.canWrite()) {
                    Object[] fa = {path};
                    ErrorProcessor.notifyError(
                    		14856,
                    		fa,
                    		ErrorLevel.ERROR,
                    		ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return path;
    }

    private String getAlternativeInputFile(Forecast lbl) {
        String path = null;
        if (lbl != null) {
            // Same pattern, for the file named by getForecastFileName in the forecast directory.
            path = FileUtil.joinPath(DataUtil.getForecastDirectory(), lbl.getForecastFileName());
            File f = new File(path);
            if (f.exists()) {
                if (!f.canRead() || !f.canWrite()) {
                    Object[] fa = {path};
                    ErrorProcessor.notifyError(
                    		14856,
                    		fa,
                    		ErrorLevel.ERROR,
                    		ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return path;
    }

    private String getAlternativeOutputFile(Forecast lbl) {
        String path = null;
        if (lbl != null) {
            // Same pattern, for the output file under the project directory.
            path = FileUtil.joinPath(DataUtil.getProjectDirectory(), lbl.getOutputFileName());
            File f = new File(path);
            if (f.exists()) {
                if (!f.canRead() || !f.canWrite()) {
                    Object[] fa = {path};
                    ErrorProcessor.notifyError(
                    		14856,
                    		fa,
                    		ErrorLevel.ERROR,
                    		ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return path;
    }

    public List<String> listFilePaths() {
        // Collects four paths per forecast in the order input, forecast, data, output, adding the
        // output path only when FileUtil.containsPath does not already find it, then appends the
        // list file path once at the end; exportAlternatives and deleteFiles both work from this
        // list.
        List retval = new ArrayList(10);
        for (Forecast lbl : getAlternatives()) {
            retval.add( getAlternativeInputFile(lbl) );
            retval.add( getAlternativeFile(lbl) );
            retval.add( getAlternativeDataFile(lbl) );

            String outName = getAlternativeOutputFile(lbl);
            boolean flag = FileUtil.containsPath(retval
                    , outName, false);
            if (!flag) {
                retval.add(outName);
            }
        }

        retval.add(getListFilePath());
        return retval;
    }

    public synchronized int exportAlternatives(String exportName, String destDir) {
        // Returns the number of files that failed to copy, 0 when there are no forecasts, or -1
        // when creating the destination folder throws a SecurityException.
        int retval = 0;
        if (getAlternatives().isEmpty()) {
            return retval;
        }
        List list = listFilePaths();
        String projectDir = destDir;
        // Only the list file goes into this forecast subfolder; every other file is placed under
        // the original destDir at its path relative to the project directory.
        destDir = FileUtil.joinPath(destDir, "forecast");

        try {
            File destination = new File(destDir);
            destination.mkdirs();
        } catch (SecurityException e) {
            Object[] fileArg = new Object[]{destDir};
            ErrorProcessor.notifyError(
            		14857,
            		fileArg,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);

            return -1;
        }

        for (String srcFile:(List<String>)list) {
            File f = new File(srcFile);
            // Listed files that do not exist are skipped without counting a failure.
            if (f.exists()) {
                String outDir = DataUtil.getProjectDirectory();
                String targetFileName = FileUtil.relativePath(outDir, srcFile);
                // Files are told apart by a case-insensitive search for the extension anywhere
                // after the first character; the list file is renamed after exportName with the
                // .fcstList extension.
                if (srcFile.toLowerCase().indexOf(".fcstlist") > 0) {
               
                    String targetPath = FileUtil.joinPath(destDir, FileUtil.makeFileName(exportName, ".fcstList"));
                    try {
                        FileUtil.copyFile(srcFile,targetPath);
                    } catch (FileNotFoundException e) {
                        retval++;
                        Object[] fa = {srcFile};
                        ErrorProcessor.notifyError(
                        		10848,
                        		fa,
                        		ErrorLevel.NOTE,
                        		ErrorDestination.DISPLAYLIST);
                    } catch (IOException e) {
                        retval++;
                        Object[] fa = {srcFile};
                        ErrorProcessor.notifyError(
                        		10848,
                        		fa,
                        		ErrorLevel.NOTE,
                        		ErrorDestination.DISPLAYLIST);
                    }

                } else if (srcFile.toLowerCase().indexOf(".dss") > 0) {
                    String dstFileName = FileUtil.joinPath(projectDir, targetFileName);
                    // Files matching .dss are copied with copyBinaryFile, which reports failure
                    // through its return value rather than an exception.
                    boolean nok = FileUtil.copyBinaryFile(f, new File(dstFileName) );
                    if (!nok) {
                        retval++;
                        Object[] fa = {srcFile, dstFileName};
                        ErrorProcessor.notifyError(
                        		14860,
                        		fa,
                        		ErrorLevel.NOTE,
                        		ErrorDestination.DISPLAYLIST);
                    }
                } else {
                    String dstFileName = FileUtil.joinPath(projectDir, targetFileName);
                    try {
                        // All remaining files are copied through FileUtil.copyFile; either
                        // exception counts as one failure and is reported as a note.
                        FileUtil.copyFile(srcFile,dstFileName);
                    } catch (FileNotFoundException e) {
                        retval++;
                        Object[] fa = {srcFile};
                        ErrorProcessor.notifyError(
                        		14858,
                        		fa,
                        		ErrorLevel.NOTE,
                        		ErrorDestination.DISPLAYLIST);
                    } catch (IOException e) {
                        retval++;
                        Object[] fa = {srcFile};
                        ErrorProcessor.notifyError(
                        		14858,
                        		fa,
                        		ErrorLevel.NOTE,
                        		ErrorDestination.DISPLAYLIST);
                    }
                }
            }
            // Gives up once more than ten copies have failed, that is, right after the eleventh
            // failure.
            if (retval > 10) {
                break;
            }

        }
        list.clear();
        return retval;
    }

    public int deleteFiles() {
        int retval = 0;
        // Each listed path is joined to the project directory and deleted if present; a failed
        // delete is counted and reported as a note, and the count is returned.
        List<String> relativePaths = listFilePaths();

        for (String fullName:relativePaths) {
            String databasePath = project.projectDirectory();

            String fullPath = FileUtil.joinPath(databasePath, fullName);
            File fil = new File(fullPath);
            if (fil.exists()) {
                boolean nok = fil.delete();
                if (!nok) {
                    retval++;
                    Object[] warnArgs = {fullName};
                    ErrorProcessor.notifyError(
                    		14859,
                    		warnArgs,
                    		ErrorLevel.NOTE,
                    		ErrorDestination.DISPLAYLIST);
                }
            }
        }

        relativePaths.clear();
        // Finally removes the forecast directory itself; File.delete only succeeds on an empty
        // directory, and its result is ignored.
        String targetFilePath = DataUtil.getForecastDirectory();
        File targetFile = new File(targetFilePath);
        targetFile.delete();
        return retval;
    }

    public synchronized int saveAlternatives(boolean fireEvents) {
        // Saves every forecast with the given event flag and returns 0; nothing is written once
        // saving has been disabled, which loadAlternative does on finding a read-only forecast
        // file.
        int retval = 0;
        if (!savePermitted()) {
            return retval;
        }
        List alternatives = getAlternatives();
        Iterator iter = alternatives.iterator();
        while (iter.hasNext()) {
            Forecast alternative = (Forecast)iter.next();

            alternative.save(fireEvents);
        }

        return retval;
    }

    public void relocateAlternatives(String newProjectDir) {
        // Keeps only the file-name part of each output path and joins it to newProjectDir.
        for (Forecast alt : new ArrayList<Forecast>(alternatives)) {
            alt.setOutputFileName(FileUtil.joinPath(newProjectDir,
                    FileUtil.fileNameOf(alt.getOutputFileName())));
        }
    }

    
    private void loadAlternatives(HashMap<String,String> context) {
        String path = DataUtil.getForecastDirectory();
        File dir = new File(path);
        FileFilter filter = new ForecastFileFilter();
        // listFiles returns null when the directory is missing or cannot be read; the project
        // creates the forecast folder when it sets its folders (Project.setGlobalData).
        File[] files = dir.listFiles(filter);
        // An IOException from one file skips only that file, so the remaining forecasts still
        // load; loadAlternative reports its own checks before throwing.
        for (File file : files) {
            try {
                loadAlternative(file, context);
            } catch (IOException e) {
            }
        }
    }

    private void loadAlternative(File file,
    		HashMap<String,String> context)
            throws IOException {
        // Parses one .forecast file into the list, replacing any same-named entry; throws
        // IOException when the file cannot be read or written, cannot be opened, or is empty.
        if (!file.canRead()) {
            Object[] fileArg = {file.getPath()};
            ErrorProcessor.notifyError(
            		14852,
            		fileArg,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // A read-only file turns off saving for the whole manager, and that file is not loaded.
        if (!file.canWrite()) {
            setSavePermitted(false);
            Object[] fileArg = {file.getPath()};
            ErrorProcessor.notifyError(
            		14850,
            		fileArg,
            		ErrorLevel.ERROR,
            		ErrorDestination.DISPLAYLIST);

            throw new IOException();
        }

        FileReader fReader = null;
        try {
            fReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            throw e;
        }
        List lines = new ArrayList(25);
        BufferedReader reader =
                new BufferedReader(fReader);
        boolean deleteBogusFile = false;
        // Turned off while the file is parsed and back on in the finally block, which runs on
        // every exit, including the empty-file throw and the early return below.
        setAcceptModelModified(false);
        try {
            int cnt = FileUtil.readLines(reader, lines, false, false);
            // An empty file is reported with a warning and deleted before the throw; the reader is
            // closed first so the file is not held open when it is deleted.
            if(cnt==0) {
                Object[] fileArg = {file.getName()};
                ErrorProcessor.notifyError(
                		14853,
                		fileArg,
                		ErrorLevel.WARNING,
                		ErrorDestination.DISPLAYLIST);
                reader.close();
                file.delete();
                throw new IOException();
            }
            ParsedLine line = (ParsedLine)lines.get(0);

            // Only the first line is checked; a file whose first key is not ForecastAlternative,
            // matched in any case, is ignored without error.
            if (line.key.compareToIgnoreCase("ForecastAlternative") == 0) { 
                String forecastName = line.value;
                line.used = true;
                if (forecastName.length() == 0) {
                    // an unnamed file is skipped but kept
                } else if (DataUtil.getNameCollator().equals(forecastName, "-deleted-")) {
                    // A file marked as deleted is removed in the finally block, after the reader
                    // has been closed.
                    deleteBogusFile = true;
                } else {
                    String fName
                            = FileUtil.fileNameOf(file.getCanonicalPath()
                            );
                    // The file is loaded only when its own name equals the file name built from
                    // the name it declares, so a file named after a different forecast is ignored.
                    if (fName.equals(FileUtil.makeFileName(forecastName, "forecast"))) {
                        // createAlternative returns null when the name is already taken, so a
                        // name already held is reloaded into a new instance made directly.
                        Forecast lbl = isNameUnused(forecastName.trim())
                                ? createAlternative(forecastName,context)
                                : new Forecast(forecastName.trim(), context);
                        // createAlternative returns null when the name is reserved or clashes on
                        // disk; returning here still runs the finally block.
                        if (lbl == null) return;
                        // The forecast reads its details with the project's saved path separator
                        // before the length check, so the name checked is the one held after
                        // loading.
                        lbl.loadFromFile(project.savedFilepathSeparator(),context);
                        // A name over the limit is cut to one character under it and trimmed; if
                        // that short form is taken, a fresh "Forecast n" name is used instead, and
                        // the file names follow the new name.
                        if(lbl.getName().length()>DataFormats.ForecastDefaults.maxNameLength()) {
                            String shortName = lbl.getName().substring(0,DataFormats.ForecastDefaults.maxNameLength()-1).trim();
                            if(!isNameUnused(shortName)) {
                                shortName = makeUniqueName("");
                            }
                            Object[] warnArgs = {lbl.getName(),Integer.toString(DataFormats.ForecastDefaults.maxNameLength()),shortName};
                            ErrorProcessor.notifyError(
                            		14854,
                            		warnArgs,
                            		ErrorLevel.WARNING,
                            		ErrorDestination.DISPLAYLIST);                         
                            lbl.setName(shortName);
                            lbl.updateFileNames();
                       }
                        // replaceAlternative swaps out an entry of the same name, as a reload
                        // needs, or adds the forecast when none exists.
                        replaceAlternative(lbl);
                    }
                }
            }
        }
        finally {
            reader.close();
            if (deleteBogusFile) {
                file.delete();
            }
            setAcceptModelModified(true);
        }
    }


    public int reloadAlternative(String name) {
        Forecast candidate = findAlternative(name);
        // Returns 0 when the forecast is unknown, its file is missing, or the reload succeeds, and
        // -1 when loadAlternative throws; the reload gets an empty context.
        int retval = 0;
        if (candidate != null) {
            // The forecast file name already holds the forecast directory (Forecast.getFilePath),
            // so it is used as a path as it stands.
            String path = candidate.getForecastFileName();
            File f = new File(path);
            if (f.exists()) {
                try {
                    loadAlternative(f, new HashMap<String,String>());
                } catch (IOException e) {
                    retval = -1;
                }
            }
        }
        return retval;
    }


    public int removeAlternativesOf(String gageName) {
        int retval = 0;
        // Removes each forecast whose basin name collates equal to gageName, iterating over a copy
        // because removal changes the list; the count includes matches whose removal failed.
        List list = new ArrayList(getAlternatives() );
        for (Object obj : list) {

            Forecast alt = (Forecast)obj;
            if (DataUtil.getNameCollator().equals(alt.getBasinName(),gageName)) {
                removeAlternativeNamed(alt.getName());
                retval++;
            }
        }

        return retval;
    }



    public void updateAlternatives(String gageName, String propName) {
        for (Forecast lbl : getAlternatives()) {
            // Renames the basin reference of each matching forecast; no observer is notified here.
            if (DataUtil.getNameCollator().equals(lbl.getBasinName(), gageName)) {
                lbl.setBasinName(propName);

            }
        }
    }

    public int clearAlternativesUsing(String alternativeName) {
        int retval = 0;
        // Blanks the alternative name of each forecast that uses alternativeName and returns how
        // many were changed, working over a copy of the list.
        List list = new ArrayList(getAlternatives() );
        for (Object obj : list) {
            Forecast lbl = (Forecast)obj;
            if (DataUtil.getNameCollator().equals(lbl.getAlternativeName(), alternativeName)) {

                lbl.setAlternativeName("");
                retval++;
            }
        }
        return retval;
    }

    public int setAlternativesUsing(String oldName, String newName) {
        int retval = 0;
        List alternatives = getAlternatives();
        // Renames matching alternative references in place and returns the count; the live list
        // can be iterated because nothing is removed.
        Iterator iter = alternatives.iterator();
        while (iter.hasNext()) {
            Forecast a = (Forecast)iter.next();
            if (DataUtil.getNameCollator().equals(a.getAlternativeName(), oldName)) {

                a.setAlternativeName(newName);
                retval++;
            }
        }
        return retval;
    }

    public void updateAlternativeFiles(String gageOldName, String newGageName, String alternativeOldName) {

        // Retargets forecasts whose basin name matches gageOldName to newGageName, as
        // updateAlternatives does.
        for (Forecast lb : getAlternatives()) {


            if (DataUtil.getNameCollator().equals(lb.getBasinName(), gageOldName)) {
                lb.setBasinName(newGageName);
            }
        }

    }

    // Group - Observer Notifications

    private void notifyAdded(Forecast lbl) {
        // Marks the model modified before telling observers. Each notifier walks a copy of the
        // observers and skips any registered link that is not a ForecastObserver by catching the
        // ClassCastException.
        modelModified();
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onAlternativeAdded(lbl);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyReplaced(Forecast lbl) {
        modelModified();
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onAlternativeReplaced(lbl);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyRemoved(Forecast lbl) {
        modelModified();
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onAlternativeRemoved(lbl);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyNameRemoved(String name) {
        // Sent after the forecast is gone and disposed, so observers get only its name; unlike the
        // add, replace, remove and renaming events it does not mark the model modified.
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onNameRemoved(name);
            } catch (ClassCastException e) {
            }
        }
    }


    protected void notifyChanged(Forecast lbl, String subComponent) {
        // Protected, so code in this package can report a change to part of a forecast; it does
        // not mark the model modified.
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onChanged(lbl, subComponent);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifySelectionChanged(Forecast lbl) {
        // Carries null when the selection is cleared.
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onSelectionChanged(lbl);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyRenaming(Forecast lbl, String name) {
        modelModified();
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onRenaming(lbl, name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyRenamed(Forecast lbl, String name) {
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onRenamed(lbl, name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyReselected(Forecast lbl) {
        for (ComputeLink link : getObserversCopy()) {
            try {
                ((ForecastObserver)link).onReselected(lbl);
            } catch (ClassCastException e) {
            }
        }
    }


    /**
     * Scans the forecast directory and collects the pair of basin and
     * meteorological model names declared by each forecast alternative file.
     */
    public static Set<StringPair> scanModelPairs() {

        // Works without any manager instance, reading whatever directory DataUtil reports at call
        // time; a file that fails to read is skipped.
        Set<StringPair> modelPairs = new HashSet<>();

        String path = DataUtil.getForecastDirectory();
        File dir = new File(path);
        FileFilter filter = new ForecastFileFilter();
        File[] files = dir.listFiles(filter);
        for (File file : files) {
            try {
                StringPair pair = readModelPair(file);
                if(pair!=null) {
                	modelPairs.add(pair);
                }
            } catch (IOException e) {
            }
        }

		return modelPairs;
    }
    
    
    /**
     * Reads the pair of basin and meteorological model names from
     * a forecast alternative file.
     * @param file The forecast alternative file
     * @return A pair of basin and meteorological model names, or null if the file is unreadable or lacks either name
     * @throws IOException If there is a problem with the file.
     */
	private static StringPair readModelPair(File file) throws IOException {

		StringPair pair = null;
		// An unreadable file yields null without any error, unlike loadAlternative.
		if(file.canRead()) {
	        FileReader fReader = null;
	        try {
	            fReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            System.out.println("File Not Found Exception: " + file.getName());
	            System.out.println(e.getMessage());
	            e.printStackTrace();
	            throw e;
	        }
	        List<ParsedLine> lines = new ArrayList<>(30);
	        BufferedReader reader =
	                new BufferedReader(fReader);
	        try {
	            int cnt = FileUtil.readLines(reader, lines, false, false);
	            // An empty file is reported and makes the read throw, but unlike loadAlternative
	            // it is not deleted.
	            if(cnt==0) {
	                Object[] fileArg = {file.getName()};
	                ErrorProcessor.notifyError(
	                		14853,
	                		fileArg,
	                		ErrorLevel.WARNING,
	                		ErrorDestination.DISPLAYLIST);
	                throw new IOException();
	            }
	            
	            String basinModel = "";
	            String metModel = "";
	            for(ParsedLine line:lines) {
	            	if(line.key.equalsIgnoreCase("BasinModelName")) {
	            		basinModel = line.value;
	            	} else if(line.key.equalsIgnoreCase("MetModelName")) {
	            		metModel = line.value;
	            	}
		            if(basinModel.isBlank()||metModel.isBlank()) {
		            	continue;
		            }
			    	pair = new StringPair(basinModel,metModel);
		            break;
	            }
	       }
	       finally {
	            reader.close();
	        }
		}
        return pair;
	}

	@Override
	public List<? extends ComputeSpecification> getComputeSpecifications() {
		// Returns the live forecast list, so compute selection sees additions and removals as they
		// happen.
		return alternatives;
	}

    // The forms below are the names the callers use for members that stand above.

    public Forecast getCurrentForecast() {
        return getSelectedAlternative();
    }

    public void setCurrentForecast(Forecast forecast) {
        setSelectedAlternative(forecast);
    }

    public List<Forecast> getForecasts() {
        return getAlternatives();
    }

    public Forecast getAlternative(String name) {
        return findAlternative(name);
    }

    public Forecast getItem(String name) {
        return findAlternative(name);
    }

    public boolean addForecast(Forecast forecast) {
        return addAlternative(forecast);
    }

    public boolean registerForecast(Forecast forecast) {
        return addAlternative(forecast);
    }

    public boolean removeForecast(Forecast forecast) {
        return removeAlternative(forecast);
    }

    public int refreshForecast(String name) {
        return reloadAlternative(name);
    }

    /** A new forecast of that name; null (and an error reported) when the name is taken. */
    public Forecast createForecast(String name, HashMap<String,String> context) {
        return createAlternative(name, context);
    }

    /** A copy of the forecast under the new name, added to the list; null when the name is taken. */
    public Forecast copyForecast(Forecast forecast, String newName) {
        return duplicateAlternative(forecast, newName);
    }

    /** The name itself when free, else the first free "name - Copy" form; "" when none is free. */
    public String createForecastName(String name) {
        return makeUniqueName(name);
    }

    /**
     * Adds the forecast to the list when it is not there yet, then writes it.
     *
     * @return the status of the save
     */
    public int saveForecast(Forecast forecast) {
        // A forecast not yet listed is added first, firing the added event; one already listed
        // under that name is not replaced, and save runs on the object passed in either way.
        if (findAlternative(forecast.getName()) == null) {
            addAlternative(forecast);
        }
        return forecast.save(true);
    }

    /** @return the index of the forecast of that name in the list, -1 when there is none */
    public int findIndex(String name) {
        List<Forecast> alternatives = getAlternatives();
        Collator collator = DataUtil.getNameCollator();
        // Same collated match as findAlternative, returning the first matching position instead of
        // the forecast.
        for (int i = 0; i < alternatives.size(); i++) {
            if (collator.equals(alternatives.get(i).getName(), name)) {
                return i;
            }
        }
        return -1;
    }
}
