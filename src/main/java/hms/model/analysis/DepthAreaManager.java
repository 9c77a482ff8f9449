package hms.model.analysis;

import hec.heclib.util.HecTime;

import hms.HmsVersion;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;
import hms.util.FileUtil;
import hms.model.Project;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.ModelBase;
import hms.model.project.ComputeSpecificationProvider;
import hms.model.ComputeLink;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the Depth-Area Analyses of a project.
 */
public class DepthAreaManager extends ModelBase implements ComputeSpecificationProvider {
    protected Project	project; // reference to the project
    protected List<DepthAreaAnalysis>	analyses;
    protected DepthAreaAnalysis	currentAnalysis;

    /**
     * DepthAreaManager constructor
     *
     * @param model the project
     */
    public DepthAreaManager(Project model) {
        super("");
        project = model;
        analyses = new ArrayList<DepthAreaAnalysis>();

        load();
    }

    public void releaseAnalyses() {
        for (DepthAreaAnalysis dan : getAnalyses()) {
            dan.dispose();
        }
        releaseReferences();
    }

    /**
     * Clear references and cleanup
     *
     * @see ModelBase#releaseReferences
     */
	@Override
	public void releaseReferences() {
        List<DepthAreaAnalysis> forecasts = getAnalyses();
        for (DepthAreaAnalysis fa : forecasts) {
            fa.dispose();
        }
        forecasts.clear();

        super.releaseReferences();
    }

    /**
     * Get the last time one of the analyses was modified.
     *
     * @return the last modified time
     */
    @Override
	public HecTime getLastComponentModifiedTime() {
        DepthAreaAnalysis dan;
        HecTime modified = new HecTime();

        // The loop variable shadows the analyses field; it iterates the same list and keeps the
        // latest defined modification time, so with no analyses or none ever modified the result
        // stays an undefined HecTime.
        for (Iterator<DepthAreaAnalysis> analyses = getAnalyses().iterator(); analyses.hasNext();) {
            dan = analyses.next();
            if ((!modified.isDefined()) && (dan.getLastModified().isDefined()))
                modified.set(dan.getLastModified());
            else if ((modified.isDefined()) && (dan.getLastModified().isDefined()) && (dan.getLastModified().greaterThan(modified)))
                modified.set(dan.getLastModified());
        }

        return modified;
    }

    @Override
	public HecTime getLastDependentModifiedTime() {
        // Analyses here depend on nothing else tracked by this manager, so an undefined time is
        // always reported.
        return new HecTime();
    }

    /**
     * Select the Depth-Area Analysis by name.
     *
     * @param analysisName the name of the analysis
     * @param create passed on to {@link #select}
     * @return 0 if selected; -1 if the selection was cleared; -2 if nothing was selected
     */
    public synchronized int selectByName(String analysisName, boolean create) {
        DepthAreaAnalysis	select = null;

        List<DepthAreaAnalysis> analyses = getAnalyses();
        for (DepthAreaAnalysis dan : analyses) {
            if ((DataUtil.nameComparator().equals(dan.getName(), analysisName))) {
                select = dan;
                break;
            }
        }

        return select(select, create);
    }

    /**
     * Select the Depth-Area Analysis.
     *
     * @param select the analysis to select; null clears the selection
     * @param create not used by this method
     * @return 0 if selected; -1 if the selection was cleared; -2 if nothing was selected
     */
    public synchronized int select(DepthAreaAnalysis select, boolean create) {
        // Starts at -1 to mean "install select as the new current"; every branch below that
        // handles the case itself moves it off -1 or returns.
        int selectedIndex = -1;

        if ((currentAnalysis != null) && (select != null)) {
            // Reselecting the current analysis only sends a reselected event and never a selected
            // event, so listeners can tell a repeat click from a change.
            if (currentAnalysis.equals(select)) {
                notifyChanged(currentAnalysis);
                selectedIndex = 0;
            }
            else {
                // Switching to a different analysis first clears the old one, which sends a
                // selected event with null before the event for the new one.
                clearCurrent();
            }
        }
        else if ((currentAnalysis != null) && (select == null)) {
            clearCurrent();
            return -1;
        }
        else if ((currentAnalysis == null) && (select == null)) {
            // With both null the call changes nothing and no listener is told.
            selectedIndex = -2;  // nothing selected; invalid call
        }

        if (selectedIndex == -1) {
            // selecting a new one
            currentAnalysis = select;
            // This path is also taken when nothing was current, so a first selection sends one
            // selected event and no null event.
            notifyCreated(currentAnalysis);
            selectedIndex = 0;
        }

        return selectedIndex;
    }

    /**
     * Clear the current selection.
     */
    protected void clearCurrent() {
        // The guard keeps a second clear from sending another null selection event.
        if (currentAnalysis != null) {
            currentAnalysis = null;
            notifyCreated(currentAnalysis);
        }
    }

    /**
     * Update the fully qualified paths to the data files.
     *
     * @param directory the directory to switch to
     */
    public void setDirectory(String directory) {
        // Iterates a copy so that changes made through setStoredFile cannot disturb iteration of
        // the live list.
        List<DepthAreaAnalysis> analyses = new ArrayList<DepthAreaAnalysis>(getAnalyses());
        for (DepthAreaAnalysis dan : analyses) {
            dan.setOutputFile(FileUtil.joinPath(directory, FileUtil.getFileName(dan.getOutputFile())));
        }
    }

    /**
     * Remove the Depth-Area Analysis by the user-defined name.
     *
     * @param name the user-defined name of the Depth-Area Analysis
     * @return the number removed
     */
    public int removeByName(String name) {
        int deleted = 0;

        // A copy is needed because removeAnalysis removes from the live list while this loop runs.
        List<DepthAreaAnalysis> analyses = new ArrayList<DepthAreaAnalysis>(getAnalyses());
        for (DepthAreaAnalysis dan : analyses) {
            if (DataUtil.nameComparator().equals(dan.getName(), name)) {
                // Matching is by display name but removal is by internal name, so analyses sharing
                // a display name are each removed by their own name; a removal refused by
                // removeAnalysis still counts toward the result.
                removeAnalysis(dan.getName());
                deleted++;
            }
        }

        return deleted;
    }

    /**
     * Update the Depth-Area Analyses with a new user-defined name.
     *
     * @param oldName the old name
     * @param newName the new name
     */
    public void updateByName(String oldName, String newName) {
        // update all analyses with this name
        List<DepthAreaAnalysis> analyses = getAnalyses();
        for (DepthAreaAnalysis dan : analyses) {
            if (DataUtil.nameComparator().equals(dan.getName(), oldName))
                dan.setName(newName);
        }
    }

    /**
     * Remove the Depth-Area Analysis by the key name.
     *
     * @param key the key name
     * @return the number removed
     */
    public int removeByKey(String key) {
        int deleted = 0;

        // A copy is needed because removeAnalysis removes from the live list while this loop runs.
        List<DepthAreaAnalysis> analyses = new ArrayList<DepthAreaAnalysis>(getAnalyses());
        for (DepthAreaAnalysis dan : analyses) {
            if (DataUtil.nameComparator().equals(dan.getBasinModelName(), key)) {
                removeAnalysis(dan.getName());
                deleted++;
            }
        }

        return deleted;
    }

    /**
     * Update the key name of the Depth-Area Analyses with the given key.
     *
     * @param key the key
     * @param newName the new key name
     * @return the number of analyses updated
     */
    public int updateByKey(String key, String newName) {
        int updated = 0;

        List<DepthAreaAnalysis> analyses = getAnalyses();
        for (DepthAreaAnalysis dan : analyses) {
            if (DataUtil.nameComparator().equals(dan.getBasinModelName(), key)) {
                dan.setBasin(newName);
                updated++;
            }
        }

        return updated;
    }

    /**
     * Return all the file paths used by this Compute Manager.
     * This includes the master file and the files of each analysis.
     *
     * @return the list of file paths used by this Compute Manager
     */
    public List<String> getFilePaths() {
        List<String> paths = new ArrayList<String>(10);

        for (DepthAreaAnalysis dan : getAnalyses()) {
            paths.add(getDataFilePath(dan));
            paths.add(getAuxFilePath(dan));
            // The stored file is added only when not already present, since it may be the same
            // path as the data file; the data and aux paths are always added, even when repeated.
            String saveFilePath = getStoredFilePath(dan); // may be same as data file path
            if (!FileUtil.listContains(paths, saveFilePath, false))
                paths.add(saveFilePath);
        }

        // add the master file path
        String fileName = FileUtil.toFileName(project.name(), ".nals");
        // The master file path is built from the project directory, the same one save and load
        // use from getSaveFilePath.
        paths.add(FileUtil.joinPath(project.projectDirectory(), fileName));

        return paths;
    }

    private String getDataFilePath(DepthAreaAnalysis analysis) {
        String filePath = null;

        if (analysis != null) {
            filePath = FileUtil.joinPath(DataUtil.dataDirectory(), analysis.getDssFileName());
            File file = new File(filePath);
            if (file.exists()) {
                // A file that exists but cannot be read or written is reported, yet its path is
                // still returned; a missing file is not reported.
                if ((!file.canRead()) || (!file.canWrite())) {
                    Object[] args = {filePath};
                    ErrorProcessor.notifyError(12316, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        return filePath;
    }

    private String getAuxFilePath(DepthAreaAnalysis analysis) {
        String filePath = null;

        if (analysis != null) {
            filePath = FileUtil.joinPath(DataUtil.getWorkingDir(), DepthAreaAnalysis.logFileNameFor(analysis.getName()));
            File file = new File(filePath);
            if (file.exists()) {
                if ((!file.canRead()) || (!file.canWrite())) {
                    Object[] args = {filePath};
                    ErrorProcessor.notifyError(12316, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        return filePath;
    }

    private String getStoredFilePath(DepthAreaAnalysis analysis) {
        String filePath = null;

        if (analysis != null) {
            filePath = FileUtil.joinPath(DataUtil.dataDirectory(), analysis.getOutputFile());
            File file = new File(filePath);
            if (file.exists()) {
                if ((!file.canRead()) || (!file.canWrite())) {
                    Object[] args = {filePath};
                    ErrorProcessor.notifyError(12316, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }

        return filePath;
    }

    /**
     * Add an analysis to the Depth-Area Analysis Manager.
     *
     * @param name the user-defined name
     * @return the new Depth-Area Analysis
     */
    public synchronized DepthAreaAnalysis addAnalysis(String name) {
        // The name is checked before trimming and truncation, which createAnalysis applies
        // afterward.
        if ((name != null) && !isValidName(null, name)) {
            String uniqueName = uniqueName("");
            Object[] args = {name, uniqueName};
            ErrorProcessor.notifyError(10718, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        return createAnalysis(name);
    }

    /**
     * Create an analysis in the Depth-Area Analysis Manager.
     *
     * @param name the user-defined name
     * @return the new Depth-Area Analysis
     */
    protected DepthAreaAnalysis createAnalysis(String name) {
        // A read-only manager refuses every change, so load also creates nothing when the master
        // file was found read-only.
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                    null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        // An empty or null name is replaced by a generated one and the user is warned instead of
        // the call failing.
        if ((name == null) || (name.length() == 0)) {
            name = uniqueName("");
            Object[] args = {name};
            ErrorProcessor.notifyError(10700,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        String finalName = name.trim();
        int maxLen = DataFormats.NAME.maxLength();
        if (finalName.length() > maxLen) {
            Object[] args = {finalName, Integer.toString(maxLen)};
            ErrorProcessor.notifyError(10714,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            // Truncation keeps maxLen characters; with a limit of 32 a 40-character name
            // becomes 32 characters.
            finalName = finalName.substring(0, maxLen);
        }

        List<DepthAreaAnalysis> analyses = getAnalyses();
        if (analyses == null) {
            ErrorProcessor.notifyError(10701, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // Names are rejected when equal by the name comparator or when equal after conversion to a
        // comparable file label, so two names that differ only in ways that label conversion drops
        // cannot both exist.
        String compareLabel = FileUtil.toComparableName(finalName);
        for (DepthAreaAnalysis dan : analyses) {
            if ((DataUtil.nameComparator().compare(finalName, dan.getName())) == 0) {
                Object[] args = {finalName};
                ErrorProcessor.notifyError(10702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
            else if (compareLabel.compareTo(FileUtil.toComparableName(dan.getName())) == 0) {
                Object[] args = {finalName};
                ErrorProcessor.notifyError(10702, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
        }

        DepthAreaAnalysis dan = new DepthAreaAnalysis(finalName);
        analyses.add(dan);
        notifyAdded(dan);

        return dan;
    }

    /**
     * Add a copy of an existing Depth-Area Analysis to the list.
     *
     * @param parentName the name of the analysis to copy; null is not permitted
     * @param name the user-defined name
     * @return the new Depth-Area Analysis
     */
    public synchronized DepthAreaAnalysis addChildAnalysis(String parentName, String name) {
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                    null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        if ((name == null) || (name.length() == 0)) {
            name = uniqueName("");
            Object[] args = {name};
            ErrorProcessor.notifyError(10700,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        String finalName = name.trim();
        int maxLen = DataFormats.NAME.maxLength();
        if (finalName.length() > maxLen) {
            Object[] args = {finalName, Integer.toString(maxLen)};
            ErrorProcessor.notifyError(10714,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            finalName = finalName.substring(0, maxLen);
        }

        // The parent name is checked only after the new name has been defaulted and trimmed, so an
        // empty new name still produces a warning before this error.
        if ((parentName == null) || (parentName.length() == 0)) {
            ErrorProcessor.notifyError(10704, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        if (!isValidName(null, finalName)) {
            String uniqueName = uniqueName("");
            Object[] args = {finalName, uniqueName};
            ErrorProcessor.notifyError(10718, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        List<DepthAreaAnalysis> analyses = getAnalyses();
        if (analyses == null) {
            ErrorProcessor.notifyError(10701, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // Passing true also selects the parent as the current analysis, which sends selection
        // events before the child is created.
        DepthAreaAnalysis parent = findByName(parentName, true);

        if (parent == null) {
            Object[] args = {parentName};
            ErrorProcessor.notifyError(10705, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        DepthAreaAnalysis dan = createChild(parent, finalName);
        analyses.add(dan);
        notifyAdded(dan);

        return dan;
    }

    /**
     * Remove the Depth-Area Analysis.
     *
     * @param name the name of the analysis
     * @return 0 when successfully removed; < 0 when unable to remove
     */
    public synchronized int removeAnalysis(String name) {
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                    null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        List<DepthAreaAnalysis> analyses = getAnalyses();
        if (analyses == null) {
            ErrorProcessor.notifyError(10701, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        // The global selected specification is cleared first when it points at this analysis, so
        // nothing keeps a selection of a removed analysis.
        ComputeSpecification sel = ProjectDataRegistry.getSelectedSpecification();
        if (sel != null) {
            if ((sel.getComputeType().equals(ComputeType.DEPTH_AREA)) && (DataUtil.nameComparator().equals(sel.getName(), name)))
                ProjectDataRegistry.setSelectedSpecification((ComputeSpecification) null, DepthAreaManager.class);
        }

        for (DepthAreaAnalysis dan : analyses) {
            if ((DataUtil.nameComparator().compare(name, dan.getName())) == 0) {
                // The current selection is cleared before removal so listeners see the null
                // selection while the analysis is still in the list.
                if (dan.equals(currentAnalysis))
                    clearCurrent();
                String deleteID = dan.getName();
                // Listeners get the object before onRemoved runs and before it leaves the list;
                // the name-only event follows after the data file is deleted.
                notifyRemoved(dan);
                dan.dispose();
                // Returning right after removal keeps the for-each loop from continuing over the
                // changed list.
                analyses.remove(dan);
                // Only the data file is deleted here; the aux and stored files are left in place.
                String filePath = getDataFilePath(dan);
                File file = new File(filePath);
                file.delete();
                notifyRemovedByName(deleteID);
                return 0;
            }
        }

        // not found is not an error for this method
        Object[] args = {name};
        ErrorProcessor.notifyError(10706, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    /**
     * Rename a Depth-Area Analysis.
     *
     * @param oldName the old analysis name
     * @param newName the new name
     * @return the renamed Depth-Area Analysis; null if it could not be renamed
     */
    public synchronized DepthAreaAnalysis renameAnalysis(String oldName, String newName) {
        if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                    null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return null;
        }
        if ((newName == null) || (newName.length() == 0)) {
            newName = uniqueName("");
            Object[] args = {newName};
            ErrorProcessor.notifyError(10700,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        String finalName = newName.trim();
        int maxLen = DataFormats.NAME.maxLength();
        if (finalName.length() > maxLen) {
            Object[] args = {finalName, Integer.toString(maxLen)};
            ErrorProcessor.notifyError(10714,
                    args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            finalName = finalName.substring(0, maxLen);
        }

        if ((oldName == null) || (oldName.length() == 0)) {
            ErrorProcessor.notifyError(10708, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        List<DepthAreaAnalysis> analyses = getAnalyses();
        if (analyses == null) {
            ErrorProcessor.notifyError(10701, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // Finding by old name with select true makes the analysis being renamed the current one.
        DepthAreaAnalysis dan = findByName(oldName, true);
        if (dan == null) {
            Object[] args = {oldName};
            ErrorProcessor.notifyError(10705, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // The analysis itself is passed so the label and file-name checks skip it, letting a
        // rename change only case or spacing; an exact match with its own current name is still
        // refused.
        if (!isValidName(dan, finalName)) {
            String uniqueName = uniqueName("");
            Object[] args = {finalName, uniqueName};
            ErrorProcessor.notifyError(10718, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }

        // The renaming event goes out before setName, so listeners still see the old name on the
        // analysis; the renamed event follows with the old name passed in.
        notifyChildAdded(dan, finalName);

        // at this point we are sure the analysis exists...and that a new name exists
        dan.setName(finalName);

        notifyRenamed(dan, oldName);

        return dan;
    }

    /**
     * Update every Depth-Area Analysis with the new name or key of one Depth-Area Analysis.
     *
     * @param updateType the type of update
     * @param oldCompType the oldLongName of the compute item
     * @param newCompType the newLongName of the compute item
     */
    public void updateAll(String updateType, String oldCompType, String newCompType) {
        List<DepthAreaAnalysis> analyses = getAnalyses();
        for (DepthAreaAnalysis dan : analyses)
            dan.updatePointPaths(updateType, oldCompType, newCompType);
    }

    /**
     * Return a unique name for this Depth-Area Analysis Manager.
     *
     * @param proposedName the name to make unique
     * @return the unique name; empty if none was found
     */
    public synchronized String uniqueName(String proposedName) {
        String newName;

        if ((proposedName == null) || (proposedName.length() <= 0)) {
            // Tries "Depth-Area 1" through "Depth-Area 998" and takes the first valid one.
            for (int count = 1; count < 999; count++) {
                newName = "Depth-Area " + Integer.toString(count);
                if (isValidName(null, newName))
                    return newName;
            }
        }
        else {
            if (isValidName(null, proposedName)) {
                return proposedName;
            }
            else {
                // try adding " - Copy" first
                newName = proposedName + " - Copy";
                if (isValidName(null, newName)) {
                    return newName;
                }
                else {
                    // continue trying to add iterative variations " - Copy (#)"
                    for (int count = 2; count < 999; count++) {
                        String appended = " - Copy (" + Integer.toString(count) + ")";
                        newName = proposedName + appended;
                        if (isValidName(null, newName)) {
                            return newName;
                        }
                    }
                }
            }
        }

        // An empty result means every candidate was taken; callers pass it on as the suggested
        // name in their messages.
        return "";
    }

    /**
     * Test if a proposed Depth-Area Analysis name is available.
     *
     * @param proposedName the proposed name to check
     * @return true if available
     */
    public boolean isNameAvailable(String proposedName) {
        boolean available = false;

        // Only the exact-name lookup is used here, so a name can count as available yet still fail
        // isValidName on the reserved, label or file-name checks.
        if (findByName(proposedName, false) == null)
            available = true;

        return available;
    }

    /**
     * Test if a proposed Depth-Area Analysis name is valid.
     *
     * @param analysis the Depth-Area Analysis whose name to test (null indicates test only for available names)
     * @param proposedName the proposed name
     * @return true if valid
     */
    public boolean isValidName(DepthAreaAnalysis analysis, String proposedName) {
        boolean valid = true;

        // reserved words: gage, table, grid
        if (proposedName.compareToIgnoreCase("gage") == 0) {
            ErrorProcessor.notifyError(10715,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        else if (proposedName.compareToIgnoreCase("table") == 0) {
            ErrorProcessor.notifyError(10716,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        else if (proposedName.compareToIgnoreCase("grid") == 0) {
            ErrorProcessor.notifyError(10717,
                    null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        List<DepthAreaAnalysis> testAnalyses = getAnalyses();
		// Iterates a copy of the list rather than the live one.
		List<DepthAreaAnalysis> analyses = new ArrayList<DepthAreaAnalysis>(testAnalyses);

        for (DepthAreaAnalysis dan : analyses) {
            // don't allow duplicate "names"
            if (DataUtil.nameComparator().equals(dan.getName(), proposedName))
                return false;

            if (null != analysis) {
                // ignore the test analysis found
                if (analysis.equals(dan))
                    continue;
            }

            // don't allow duplicate "labels"
            if ((FileUtil.toComparableName(proposedName).compareTo(FileUtil.toComparableName(dan.getName()))) == 0) {
                // Two names that differ only in ways removed by toComparableName would map to the
                // same label, so the second is refused.
                return false;
            }

            // don't allow duplicate "file names"
            String nameField = DepthAreaAnalysis.toFileBaseName(proposedName);

            if ((null != nameField) && (null != dan.getFileBaseName())) {
                if (DataUtil.nameComparator().equals(dan.getFileBaseName(), nameField)) {
                    return false;
                }
            }
        }

        return valid;
    }

    private DepthAreaAnalysis createChild(DepthAreaAnalysis parent, String name) {
        return new DepthAreaAnalysis(parent, name);
    }



    /**
     * Return a list of the Depth-Area Analyses.
     *
     * @return the list of analyses
     */
    public synchronized List<DepthAreaAnalysis> getAnalyses() {
        // Returns the live list, not a copy; callers that add or remove while iterating must copy
        // it first.
        return analyses;
    }

    /**
     * Return the list of the Depth-Area Analyses.
     * The contents of the list returned are model objects, not copies and the content should be
     *   treated as read only.
     *
     * @return the list of Depth-Area Analyses
     */
    public List<DepthAreaAnalysis> listAnalyses() {
        return getAnalyses();
    }



    /**
     * Get a Depth-Area Analysis by its name.
     *
     * @param name the name of the Depth-Area Analysis
     * @param select select the Depth-Area Analysis if successful
     * @return the Depth-Area Analysis if found; otherwise null
     */
    public synchronized DepthAreaAnalysis findByName(String name, boolean select) {
        DepthAreaAnalysis found = null;

        // A null or empty name never matches and never changes the selection.
        if ((name != null) && (name.length() >= 1)) {
            List<DepthAreaAnalysis> analyses = getAnalyses();
            if (analyses != null) {
                for (DepthAreaAnalysis dan : analyses) {
                    if (DataUtil.nameComparator().compare(dan.getName(), name) == 0) {
                        found = dan;
                        if (select)
                            select(dan, select);
                        break;
                    }
                }
            }
        }

        return found;
    }

    public DepthAreaAnalysis getAnalysis(String name, boolean select) {
        return findByName(name, select);
    }

    /**
     * Get the current Depth-Area Analysis.
     *
     * @return the current Depth-Area Analysis
     */
    public synchronized DepthAreaAnalysis getCurrent() {
        return currentAnalysis;
    }



    /**
     * Determine the number of Depth-Area Analyses.
     *
     * @return the Depth-Area Analysis count
     */
    public synchronized int getCount() {
        return getAnalyses().size();
    }






    /**
     * Write the data to the specified file path.
     *
     * @param filepath the complete file path (including the name of the file)
     * @param ignoreSavePermitted not used by this method
     * @return 0 if no error, otherwise negative integer
     */
    private int writeFile(String filepath, boolean ignoreSavePermitted) {
        // When saving is not permitted this reports success without writing anything.
        if (!savePermitted())
            return 0;

        // The saved version is set before writing so the header records the running version, not
        // the one read at load.
        setSavedModelVersion(HmsVersion.getVersion(3));
        File file = new File(filepath);
        try {
            file.createNewFile();
        }
        catch (IOException e) {
            Object[] args = {filepath};
            ErrorProcessor.notifyError(10709, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        if (!file.canWrite()) {
            Object[] args = {filepath};
            ErrorProcessor.notifyError(10711, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileWriter(file));
            pw.println("Depth-Area Analysis Manager: " + ProjectDataRegistry.getProject().name());
            pw.println("     Version: " + savedModelVersion());
            pw.println("     Filepath Separator: " + System.getProperty("file.separator"));
            // The header block ends at "End:" and a blank line; load reads this block first and
            // each analysis block after it.
            pw.println("End:");
            pw.println("");

            // write each Depth-Area Analysis
            List<DepthAreaAnalysis> analyses = getAnalyses();
            // Errors from PrintWriter are not thrown as IOException, so this catch only covers
            // opening the FileWriter.
            for (DepthAreaAnalysis dan : analyses)
                dan.printTimes(pw);
            if (pw.checkError()) {
                Object[] args = {filepath};
                ErrorProcessor.notifyError(10711, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }
        catch (IOException e) {
            System.out.println("File IO Exception: " + filepath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args = {filepath};
            ErrorProcessor.notifyError(10711, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        finally {
            if (pw != null) {
                try {
                    pw.close();
                }
                catch (Exception e) { }
            }
        }

        return 0;
    }

    private String getSaveFilePath() {
        String name = FileUtil.toFileName(project.name(), ".nals");
        return FileUtil.joinPath(project.projectDirectory(), name);
    }

    /**
     * Write the data to file.
     *
     * @param ignoreSavePermitted passed on to the file writer
     * @return 0 if no error, otherwise negative integer
     */
    public synchronized int save(boolean ignoreSavePermitted) {
        int result = 0;

        if (!savePermitted())
            return result;

        String filepath = getSaveFilePath();
        // With no analyses the master file is deleted rather than written as a header with no
        // analyses.
        if (getCount() < 1) { // don't write to file if no content
            File file = new File(filepath);
            file.delete();
            return result;
        }

        result = writeFile(filepath, ignoreSavePermitted);
        return result;
    }

    /**
     * Reads in the Depth-Area Analyses from the file.
     *
     * @return 0 if no error, otherwise negative integer
     */
    public int load() {
        // suppress model-modified notifications while loading
        setAcceptModelModified(false);
        String filePath = getSaveFilePath();
        File stationFile = new File(filePath);
        if (!stationFile.exists()) {
            setAcceptModelModified(true);
            return 0;
        }
        if (!stationFile.canRead()) {
            Object[] args = {filePath};
            ErrorProcessor.notifyError(10710, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            setAcceptModelModified(true);
            return -1;
        }
        // A master file that cannot be written turns the manager read-only and the load stops, so
        // no analyses are read from it.
        if (!stationFile.canWrite()) {
            setSavePermitted(false);
            Object[] args = {filePath};
            ErrorProcessor.notifyError(10712, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            setAcceptModelModified(true);
            return -1;
        }

        FileReader stationFileReader;

        try {
            stationFileReader = new FileReader(stationFile);
        }
        catch (FileNotFoundException e) {
            System.out.println("File Not Found Exception: " + stationFile.getName());
            System.out.println(e.getMessage());
            e.printStackTrace();
            setAcceptModelModified(true);
            return -1;
        }

        List<ParsedLine> data = new ArrayList<ParsedLine>(20);
        BufferedReader fr = new BufferedReader(stationFileReader);
        // The first block must be the manager header; an empty first block means the file is not
        // usable.
        if (FileUtil.readBlock(fr, data, false, false) == 0) { // start with the header
            Object[] args = {filePath};
            ErrorProcessor.notifyError(10713, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            try {
                stationFileReader.close();
            }
            catch (IOException e) { }
            setAcceptModelModified(true);
            return -1;
        }

        Iterator<ParsedLine> linesIter = data.iterator();
        ParsedLine headerDepthAreaManager = linesIter.next();
        // The header key is matched without spaces or the colon, since "Depth-Area Analysis
        // Manager:" in the file becomes "depth-areaanalysismanager" here.
        if ((headerDepthAreaManager != null) && (headerDepthAreaManager.key.compareToIgnoreCase("depth-areaanalysismanager") == 0)) {
            headerDepthAreaManager.used = true;
            while (linesIter.hasNext()) {
                ParsedLine line = linesIter.next();
                if (line.key.compareToIgnoreCase("version") == 0) {
                    setSavedModelVersion(line.value);
                    line.used = true;
                }
                else if (line.key.equalsIgnoreCase("FilepathSeparator")) {
                    setSavedFilepathSeparator(line.value);
                    line.used = true;
                }
                else if (line.key.compareToIgnoreCase("end") == 0) {
                    line.used = true;
                }
            }
        }
        else if ((headerDepthAreaManager == null) || (headerDepthAreaManager.key.indexOf("analysis") != 0)) { // wrong file
            Object[] args = {filePath};
            ErrorProcessor.notifyError(10713, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            try {
                stationFileReader.close();
            }
            catch (IOException e) { }
            setAcceptModelModified(true);
            return -1;
        }

        // Read each DepthAreaAnalysis
        do {
            String analysisName = "";
            // The whole current block is scanned, so if a block has several Analysis lines the
            // last one sets the name.
            for (Iterator<ParsedLine> analysisIter = data.iterator(); analysisIter.hasNext(); ) {
                ParsedLine line = analysisIter.next();
                if (line.key.equalsIgnoreCase("Analysis")) {
                    analysisName = line.value;  // get the name from the "Analysis:"
                    line.used = true;
                }
                else if (line.key.equalsIgnoreCase("AnalysisType")) {
                    line.used = true;
                }
                else if (line.key.equalsIgnoreCase("End")) {
                    line.used = true;
                }
            }

            if (!analysisName.isEmpty()) {
                // Analyses are added through createAnalysis, so names are trimmed, truncated and
                // checked for duplicates exactly as when created by hand; a duplicate in the file
                // is skipped with an error.
                DepthAreaAnalysis analysis = createAnalysis(analysisName);
                if (analysis != null) {
                    // Each analysis inherits the manager's save permission and the file version
                    // read from the header so it can parse older formats.
                    analysis.setSaved(savePermitted());
                    analysis.setIdent(savedModelVersion());
                    analysis.loadFromProperties(data, savedFilepathSeparator());
                }
            }
        } while (FileUtil.readBlock(fr, data, false, false) > 0);

        try {
            stationFileReader.close();
        }
        catch (IOException e) {
            System.out.println("File IO Exception: " + filePath);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args = {filePath};
            ErrorProcessor.notifyError(10710, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            setAcceptModelModified(true);
            return -1;
        }

        // reset acceptModelModified back to normal
        setAcceptModelModified(true);

        return 0;
    }

    /**
     * Notify the listeners that the current analysis selection changed.
     */
    private void notifyCreated(DepthAreaAnalysis anal) {
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            // Listeners are copied under the lock and called outside it, so a listener can add or
            // remove listeners without a concurrent modification or a held lock.
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                // Links that are not DepthAreaListener instances fail the cast and are skipped.
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisSelected(anal);
            }
            catch (ClassCastException e) {}
        }
    }

    /**
     * Notify the listeners that the current analysis was selected again.
     */
    private void notifyChanged(DepthAreaAnalysis anal) {
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisReselected(anal);
            }
            catch (ClassCastException e) {}
        }
    }

    /**
     * Notify the listeners that a Depth-Area Analysis was added.
     */
    private void notifyAdded(DepthAreaAnalysis anal) {
        // The project is marked modified before listeners are told; selection events do not mark
        // it.
        modelModified(); // set the flag to indicate the Project Model has been modified
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisAdded(anal);
            }
            catch (ClassCastException e) {}
        }
    }

    /**
     * Notify the listeners that the following Depth-Area Analysis has been removed.
     *
     * @param analysis the removed Depth-Area Analysis
     */
    private void notifyRemoved(DepthAreaAnalysis analysis) {
        modelModified(); // set the flag to indicate the Project Model has been modified
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisRemoved(analysis);
            }
            catch (ClassCastException e) {
            }
        }
    }

    /**
     * Notify the listeners that the Depth-Area Analysis with the given name was removed.
     *
     * @param deleted The name of the deleted Depth-Area Analysis
     */
    private void notifyRemovedByName(String deleted) {
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisRemovedByName(deleted);
            }
            catch (ClassCastException e) {}
        }
    }

    /**
     * Notify the listeners that a Depth-Area Analysis is about to be renamed.  A renaming event follows this message.
     *
     * @param newLongName the new name
     */
    private void notifyChildAdded(DepthAreaAnalysis analysis, String newLongName) {
        // The rename marks the project modified here, since notifyRenamed does not.
        modelModified(); // set the flag to indicate the Project Model has been modified
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisRenaming(analysis, newLongName);
            }
            catch (ClassCastException e) {
            }
        }
    }

    /**
     * Notify the listeners to rename a Depth-Area Analysis.
     *
     * @param analysis  the Depth-Area Analysis that was renamed
     * @param oldName  the old name of the Depth-Area Analysis
     */
    private void notifyRenamed(DepthAreaAnalysis analysis, String oldName) {
        List<ComputeLink> LooseListeners;
        synchronized (observers) {
            LooseListeners = new ArrayList<ComputeLink>(observers);
        }
        for (Iterator<ComputeLink> iter = LooseListeners.iterator(); iter.hasNext();) {
            try {
                DepthAreaListener l = (DepthAreaListener) iter.next();
                l.analysisRenamed(analysis, oldName);
            }
            catch (ClassCastException e) {}
        }
    }


	@Override
	public List<? extends ComputeSpecification> getComputeSpecifications() {
		// Returns the live list directly, without going through the synchronized getter.
		return this.analyses;
	}

    /** @return the analysis of that name, made current when select is true. */
    public DepthAreaAnalysis findAnalysis(String name, boolean select) {
        return getAnalysis(name, select);
    }
}
