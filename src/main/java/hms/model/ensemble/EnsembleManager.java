/*
 * Keeps a project's ensemble analyses in one in-memory list, fills it at construction from the
 * ".ens" files in the ensemble directory, and handles cloning, renaming, removing, saving,
 * exporting and deleting their files. Names are compared with the collator from DataUtil, and
 * isValidName keeps them unique and keeps their derived file names apart. Each change is announced
 * to the observers that are EnsembleListener2 instances through the fire methods.
 * fireEnsembleAdded, notifyPathChanged and fireEnsembleRenamed call modelModified first; the other
 * fire methods do not. Loading switches model-modified acceptance off while a file is parsed.
 */
package hms.model.ensemble;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EnsembleManager extends ModelBase implements ComputeSpecificationProvider {
    private static final Logger LOGGER = Logger.getLogger(EnsembleManager.class.getName());

    /**
     * Supplies the saved file path separator when ensembles load and the project directory when
     * deleteAllFiles builds paths.
     */
    private final Project project;
    /**
     * Live list in insertion order; getEnsembles and getComputeSpecifications hand out this same
     * object, so callers that change it change the manager.
     */
    private final List<EnsembleAnalysis> ensembles;

    public EnsembleManager(Project project)
    {
        super("");
        this.project = project;
        // The list must exist before loadEnsembles runs, because loadFile reaches it through
        // ensureEnsemble and insertEnsemble.
        ensembles = new ArrayList<>();
        loadEnsembles();
    }

    private void loadEnsembles() {
        // listFiles returns null when the directory is missing or cannot be listed, and then
        // nothing is loaded. An IOException from one file is logged and the loop moves on to the
        // next file.
        File[] files = new File(DataUtil.getEnsembleDir()).listFiles(new EnsembleFileFilter());
        if (files!=null) {
            for (File file : files) {
                try {
                    loadFile(file);
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, e, e::getMessage);
                }
            }
        }
    }

    /**
     * Loads one ensemble file, but only when its first record is an EnsembleAnalysis key whose
     * value names an ensemble that matches the file name. All other files are skipped without an
     * error.
     */
    private void loadFile(File file) throws IOException {
        EnsembleAnalysis ensemble;
        String line;
        Collator coll = DataUtil.getCollator();
        boolean deleteFile = false;

        if (!file.canRead()) {
            Object[] arg = new Object[1];
            arg[0] = file.getPath();
            ErrorProcessor.notifyError(100070, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        // A single unwritable file turns saving off for the whole manager, so after this saveAll
        // returns 0 without writing anything. The file itself is not loaded.
        if (!file.canWrite()) {
            setSavePermitted(false);
            Object[] arg = new Object[1];
            arg[0] = file.getPath();
            ErrorProcessor.notifyError(100071, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IOException();
        }

        FileReader frd = null;
        try {
            frd = new FileReader(file);
        } catch (FileNotFoundException e) {
            // On FileNotFoundException frd stays null and the method returns without loading
            // anything.
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
        List ln = new ArrayList(30);
        if (frd != null) {
            BufferedReader brd = new BufferedReader(frd);

            // Every return and exception path below runs through the finally block, which switches
            // this back on.
            setAcceptModelModified(false);

            try {
                // A result of 0 from readRecords is treated as an unreadable file: a warning is
                // reported and an IOException is thrown, and loadEnsembles logs it.
                int fileOk = FileUtil.readRecords(brd, ln, false, false);
                if (fileOk == 0) {
                    Object args[] = new Object[1];
                    args[0] = file.getName();
                    ErrorProcessor.notifyError(100074, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    throw new IOException();
                }

                // Only the first record is checked. If its key is not EnsembleAnalysis
                // (case-insensitive), the file is skipped without a message.
                ParsedLine parsedLine = (ParsedLine)ln.get(0);
                String key = parsedLine.key;

                if (key.compareToIgnoreCase("EnsembleAnalysis") == 0) {
                    line = parsedLine.value;
                    parsedLine.used = true;

                    if (line.length() == 0) {
                        return;
                    }

                    // A "-deleted-" marker means the file is deleted in the finally block, after
                    // the reader has been closed so the file is no longer held open.
                    if (coll.equals(line, "-deleted-")) {
                        deleteFile = true;
                        return;
                    }

                    // The file is loaded only if its own name equals the safe file name built from
                    // the ensemble name, so a file whose name does not match its content is
                    // skipped.
                    if (FileUtil.getFileName(file.getCanonicalPath()).equals(
                            FileUtil.buildSafeFileName(line, "ens"))) {

                        // ensureEnsemble returns an ensemble with this name that is already
                        // listed, or creates and adds a new one. It returns null when the name
                        // fails isValidName.
                        ensemble = ensureEnsemble(line);
                        if (ensemble == null) {
                            return;
                        }
                        ensemble.load(project.savedFilepathSeparator());
                        // If a name is too long, it is cut to size minus one characters and
                        // trimmed. For example, if the size were 32, a 40-character name would
                        // keep its first 31 characters. If the shortened name is taken, a
                        // generated "Ensemble n" name is used instead.
                        if (ensemble.getName().length() > DataFormats.smallBlock.getSize()) {
                            line = ensemble.getName().substring(0, DataFormats.smallBlock
                                    .getSize() - 1).trim();
                            if (!isNameAvailable(line)) {
                                line = uniqueName("");
                            }
                            Object args[] = new Object[3];
                            args[0] = ensemble.getName();
                            args[1] = Integer.toString(DataFormats.smallBlock.getSize());
                            args[2] = line;
                            ErrorProcessor.notifyError(100053, args,
                                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                            renameEnsemble(ensemble.getName(), line);
                        }
                        // Removes the first listed entry with a collator-equal name, puts this one
                        // at the end of the list, and fires onEnsembleChanged.
                        insertEnsemble(ensemble);
                    }
                }

            } finally {
                brd.close();
                if (deleteFile) {
                    try {
                        Files.delete(file.toPath());
                    } catch (IOException e) {
                        LOGGER.log(Level.WARNING, e, e::getMessage);
                    }
                }

                setAcceptModelModified(true);
            }
        }
    }

    private void insertEnsemble(EnsembleAnalysis ensemble) {
        final List<EnsembleAnalysis> ensembles = this.getEnsembles();
        Collator coll = DataUtil.getCollator();

        for (EnsembleAnalysis en : ensembles) {
            if (coll.equals(en.getName(), ensemble.getName())) {
                // Removing during the for-each loop is allowed only because the loop breaks right
                // after it, which avoids ConcurrentModificationException.
                ensembles.remove(en);
                break;
            }
        }
        ensembles.add(ensemble);
        this.fireEnsembleChanged(ensemble);
    }

    public EnsembleAnalysis cloneEnsemble(EnsembleAnalysis ensemble, String name) {
        // The unique name is computed only to suggest one in error 100057; nothing gets renamed.
        if (!this.isValidName(null, name)) {
            String uname = this.uniqueName("");
            Object[] args = new Object[2];
            args[0] = name;
            args[1] = uname;
            ErrorProcessor.notifyError(100057, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        else {
            EnsembleAnalysis copy = new EnsembleAnalysis(ensemble, name);
            this.addEnsemble(copy);
            return copy;
        }
    }

    /**
     * Checks only for a collator-equal existing name. Unlike isValidName, it does not reject
     * reserved words or clashes between derived file names.
     */
    public boolean isNameAvailable(String name) {
        return findEnsemble(name) == null;
    }

    public synchronized int saveAll() {
        int retval = 0;

        // Returns 0 both when saving is refused and when it succeeds; only an IOException gives
        // -1.
        if (!savePermitted()) {
            return retval;
        }

        List<EnsembleAnalysis> ensembles = this.getEnsembles();
        try {
            // The first IOException stops the loop, so the ensembles after the one that failed are
            // not saved.
            for (EnsembleAnalysis en : ensembles) {
                en.save();
            }
        } catch (IOException e) {
            retval = -1;
        }
        return retval;
    }

    public void relocate(String dir) {
        final List<EnsembleAnalysis> ensembles = getEnsembles();
        // Each DSS path is rebuilt from FileUtil.getFileName of the stored value joined onto dir.
        // The loop runs over a copy of the list.
        for (EnsembleAnalysis ensemble : new ArrayList<>(ensembles)) {
            String filepathname = ensemble.getDssFileName();
            String filename = FileUtil.getFileName(filepathname);
            filepathname = FileUtil.joinPath(dir, filename);
            ensemble.setDssFileName(filepathname);
        }
    }

    public boolean renameEnsemble(String currentName, String newName) {
        // The generated name can be "" when all of "Ensemble 1" through "Ensemble 998" are taken.
        if (newName == null || newName.length()<1) {
            newName = this.uniqueName("");
        }
        else if (newName.length() > DataFormats.smallBlock.getSize()) {
            Object[] arg = new Object[2];
            arg[0] = newName;
            arg[1] = Integer.toString(DataFormats.smallBlock.getSize());
            ErrorProcessor.notifyError(100058, arg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            // The name is cut to size minus one characters, not to the size. Trimming happens
            // afterwards, so the result can be even shorter.
            newName = newName.substring(0, DataFormats.smallBlock.getSize()-1);
        }
        newName = newName.trim();
        EnsembleAnalysis ensemble = findEnsemble(currentName);
        if (ensemble==null) {
            Object[] arg = new Object[1];
            arg[0] = currentName;
            ErrorProcessor.notifyError(100059, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        // isValidName tests for a collator match before it skips the ensemble itself, so a new
        // name equal to the current name is refused.
        if (!this.isValidName(ensemble, newName)){
            String uname = this.uniqueName("");
            Object[] args = new Object[2];
            args[0] = newName;
            args[1] = uname;
            ErrorProcessor.notifyError(100057, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        // Listeners get the new name before the rename takes effect. After it, they get the old
        // name through onEnsembleRenamed's name parameter.
        fireEnsembleRenaming(ensemble, newName);
        ensemble.rename(newName);
        fireEnsembleRenamed(ensemble, currentName);

        return true;
    }

    /**
     * Returns 0 when an ensemble with this name was found and removed from the list, and -1
     * otherwise.
     */
    public int removeEnsemble(String name) {
        EnsembleAnalysis ensemble;
        int retval = -1;

        ensemble = findEnsemble(name);
        if (ensemble != null)
            if (detachEnsemble(ensemble))
                retval = 0;
        return retval;
    }

    private boolean detachEnsemble(EnsembleAnalysis ensemble) {
        List ensembles;
        Collator coll;
        boolean detached = false;

        ensembles = this.getEnsembles();

        coll = DataUtil.getCollator();

        ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
        // If the registered compute specification is this ensemble, it is cleared before any file
        // is deleted.
        if ( computeSpec!=null && computeSpec.getType().equals(ComputeType.ENSEMBLE_ANALYSIS)) {
            if (DataUtil.getCollator().equals(computeSpec.getName(), ensemble.getName())) {
                ProjectDataRegistry.setComputeSpec((ComputeSpecification)null, EnsembleManager.class );
            }
        }

        Iterator iter = ensembles.iterator();
        while (iter.hasNext()) {
            EnsembleAnalysis en = (EnsembleAnalysis) iter.next();
            if (coll.equals(en.getName(), ensemble.getName())) {
                // Listeners hear about the removal before any file is deleted and while the
                // ensemble is still in the list.
                fireEnsembleRemoving(en);
                deleteFiles(en);
                // The DSS file is deleted only when no other listed ensemble uses the same DSS
                // file name (ignoring case). The shared check excludes this ensemble by identity,
                // so it works while the ensemble is still listed.
                if (!isDssFileShared(en)) {
                    deleteEnsembleFiles(ensemble.getDssFileName());
                }
                detached = ensembles.remove(en);
                // The event carries the removed ensemble's name and calls modelModified.
                notifyPathChanged(en.getName());
                break;
            }
        }
        return detached;
    }

    private boolean isDssFileShared(EnsembleAnalysis ensemble) {
        for (EnsembleAnalysis en : getEnsembles()) {
            // A null DSS file name is never counted as shared.
            if (en != ensemble && ensemble.getDssFileName() != null
                    && ensemble.getDssFileName().equalsIgnoreCase(en.getDssFileName())) {
                return true;
            }
        }
        return false;
    }

    private void deleteEnsembleFiles(String dssFileName) {
        stringContainer newPathName = new stringContainer();
        // The cleaned name is used only to close the DSS file through HecDataManager. The deletes
        // use the path as given.
        HecDSSFileAccess.cleanDSSFileName(dssFileName, newPathName);
        HecDataManager dss = new HecDataManager(newPathName.toString());
        dss.closeDSSFile();
        dss.close();
        try {
            Files.deleteIfExists(Path.of(dssFileName));
        } catch (IOException e) {
            Object[] arg = new Object[1];
            arg[0] = dssFileName;
            ErrorProcessor.notifyError(100061, arg, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        // The companion file is found by stripping the extension and appending ".dsc". Failing to
        // delete it is only logged.
        dssFileName = FileUtil.stripExtension(dssFileName).concat(".dsc");
        try {
            Files.deleteIfExists(Path.of(dssFileName));
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Linear search that returns the first collator-equal entry, or null.
     */
    public EnsembleAnalysis findEnsemble(String name) {
        List<EnsembleAnalysis> ensembles = this.getEnsembles();
        Collator coll = DataUtil.getCollator();
        EnsembleAnalysis ensemble = null;

        for (EnsembleAnalysis en : ensembles) {
            if (coll.equals(en.getName(), name)) {
                ensemble = en;
                break;
            }
        }
        return ensemble;
    }

    /**
     * For a non-empty name it tries the name itself, then "name - Copy", then "name - Copy (2)" up
     * to "(998)". For an empty or null name it tries "Ensemble 1" to "Ensemble 998". It returns ""
     * if every candidate is taken. For example, with "Flood" and "Flood - Copy" listed, "Flood"
     * gives "Flood - Copy (2)". A reserved word passed in reports its error as a side effect.
     */
    public String uniqueName(String name) {
        if (name != null && name.length() > 0) {
            if (isValidName(null, name)) {
                return name;
            }
            name += " - Copy";
            if (isValidName(null, name)) {
                return name;
            }
            for (int i = 2; i < 999; ++i) {
                if (isValidName(null, name + " (" + i + ")")) {
                    return name + " (" + i + ")";
                }
            }
        }
        else {
            for (int i = 1; i < 999; ++i) {
                if (isValidName(null, "Ensemble " + i)) {
                    return "Ensemble " + i;
                }
            }
        }
        return "";
    }

    /**
     * name must not be null, or the first comparison throws NullPointerException. ensemble is the
     * one being renamed, or null when a new name is being checked.
     */
    private boolean isValidName(EnsembleAnalysis ensemble, String name) {
        Collator coll;

        if (name.compareToIgnoreCase("gage") == 0) {
            ErrorProcessor.notifyError(100054, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        if (name.compareToIgnoreCase("table") == 0) {
            ErrorProcessor.notifyError(100055, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }
        if (name.compareToIgnoreCase("grid") == 0) {
            ErrorProcessor.notifyError(100056, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        List<EnsembleAnalysis> ensembles = this.getEnsembles();
        coll = DataUtil.getCollator();

        // Loops over a copy of the list. The last two checks catch names that differ but would map
        // to the same safe file name or the same log file as an existing ensemble.
        for (EnsembleAnalysis en : new ArrayList<EnsembleAnalysis>(ensembles)) {
            if (coll.equals(en.getName(), name)) {
                return false;
            }
            else if (ensemble != null && ensemble.equals(en)) {
                continue;
            }
            if (FileUtil.replaceUnsafeChars(name).compareTo(FileUtil.replaceUnsafeChars(en.getName())) == 0) {
                return false;
            }
            String newLog = FileUtil.buildSafeFileName(name, ".log");
            if (en.getLogFileName() != null && coll.equals(en.getLogFileName(), newLog)) {
                return false;
            }
        }
        return true;
    }

    public EnsembleAnalysis ensureEnsemble(String name) {
        EnsembleAnalysis ensemble = null;

        // The name is trimmed before lookup, so " A " finds or creates "A".
        name = name.trim();
        ensemble = findEnsemble(name);
        if (ensemble == null) {
            if (!isValidName(null, name)) {
                String uname = uniqueName("");
                Object args[] = new Object[2];
                args[0] = name;
                args[1] = uname;
                ErrorProcessor.notifyError(100057, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
            ensemble = new EnsembleAnalysis(name);
            this.addEnsemble(ensemble);
        }
        return ensemble;
    }

    /**
     * If the name is already listed, nothing is added and no event fires.
     */
    private void addEnsemble(EnsembleAnalysis ensemble) {
        List<EnsembleAnalysis> ensembles;
        Collator coll;

        ensembles = this.getEnsembles();
        coll = DataUtil.getCollator();

        for (EnsembleAnalysis en : ensembles) {
            if (coll.equals(en.getName(), ensemble.getName())) {
                return;
            }
        }
        ensembles.add(ensemble);
        this.fireEnsembleAdded(ensemble);
    }

    private List<String> collectFilePaths() {
        List<EnsembleAnalysis> ensembles;
        List<String> filenames = new ArrayList<>(10);

        ensembles = this.getEnsembles();

        // Each ensemble adds its .ens, log and metadata paths. A DSS path is added only if
        // FileUtil.containsString does not already find it, so a DSS file shared by several
        // ensembles appears once.
        for (EnsembleAnalysis ensemble : ensembles) {
            filenames.add(ensembleFilePath(ensemble));
            filenames.add(logFilePath(ensemble));
            filenames.add(metadataFilePath(ensemble));
            String s = dssFilePath(ensemble);
            if (!FileUtil.containsString(filenames, s, false))
                filenames.add(s);
        }
        return filenames;
    }

    private List<String> filePathsOf(EnsembleAnalysis ensemble) {
        List<String> filenames = new ArrayList<>();

        filenames.add(ensembleFilePath(ensemble));
        filenames.add(logFilePath(ensemble));
        filenames.add(metadataFilePath(ensemble));

        return filenames;
    }

    /**
     * ensembleFilePath, dssFilePath, logFilePath and metadataFilePath join a name from the
     * ensemble onto the ensemble, working or results directory. Each reports error 100060 for an
     * existing file that cannot be both read and written, but still returns the path. Each returns
     * null for a null ensemble.
     */
    private String ensembleFilePath(EnsembleAnalysis ensemble) {
        String filename = null;

        if (ensemble != null) {
            filename = FileUtil.joinPath(DataUtil.getEnsembleDir(), ensemble.getEnsFilePath());
            File f = new File(filename);
            if (f.exists() && (!f.canRead() || !f.canWrite()))
                ErrorProcessor.notifyError(100060, new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return filename;
    }

    private String dssFilePath(EnsembleAnalysis ensemble) {
        String filename = null;

        if (ensemble != null) {
            filename = FileUtil.joinPath(DataUtil.getWorkingDir(), ensemble.getDssFileName());
            File f = new File(filename);
            if (f.exists() && (!f.canRead() || !f.canWrite()))
                ErrorProcessor.notifyError(100060, new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return filename;
    }

    private String logFilePath(EnsembleAnalysis ensemble) {
        String filename = null;

        if (ensemble != null) {
            filename = FileUtil.joinPath(DataUtil.getEnsembleDir(), ensemble.ensureLogFile());
            File f = new File(filename);
            if (f.exists() && (!f.canRead() || !f.canWrite()))
                ErrorProcessor.notifyError(100060, new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return filename;
    }

    private String metadataFilePath(EnsembleAnalysis ensemble) {
        String filename = null;
        if (ensemble != null) {
            filename = FileUtil.joinPath(DataUtil.getResultsDir(), ensemble.getDataFiles().getFileName());
            File f = new File(filename);
            if (f.exists() && (!f.canRead() || !f.canWrite()))
                ErrorProcessor.notifyError(100060, new Object[]{filename}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return filename;
    }

    /**
     * Returns the number of failed copies, not the number of copied files. It returns 0 when there
     * are no ensembles and -1 when the target directory cannot be created.
     */
    public synchronized int exportTo(String pathRoot) {
        List<EnsembleAnalysis> ensembles;
        List<String> files;
        int count = 0;
        String outputName;

        ensembles = this.getEnsembles();
        if (ensembles.isEmpty()) {
            return count;
        }

        // Files listed but not on disk are skipped without being counted.
        files = collectFilePaths();

        File f;
        outputName = FileUtil.joinPath(pathRoot, "ensemble");
        try {
            Files.createDirectories(Path.of(outputName));
        } catch (IOException e) {
            Object[] arg = new Object[1];
            arg[0] = outputName;
            ErrorProcessor.notifyError(100052, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }

        for (String file: files) {
            f = new File(file);
            if (!f.exists())
                continue;
            // The working-directory prefix is stripped so that each file keeps its relative
            // location under pathRoot.
            String inputName = FileUtil.stripPrefix(DataUtil.getWorkingDir(), file);
            // Any path containing ".dss" after its first character (ignoring case) is copied with
            // copyRecursively; every other file is copied with copyFile.
            if (inputName.toLowerCase().indexOf(".dss")>0) {
                outputName = FileUtil.joinPath(pathRoot, inputName);
                if (!FileUtil.copyRecursively(new File(file), new File(outputName))) {
                    ++count;
                    Object[] args = new Object[2];
                    args[0] = file;
                    args[1] = outputName;
                    ErrorProcessor.notifyError(100051, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
            else {
                outputName = FileUtil.joinPath(pathRoot, inputName);
                try {
                    FileUtil.copyFile(file, outputName);
                } catch (IOException e) {
                    ++count;
                    ErrorProcessor.notifyError(100050, new Object[]{file}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
            // stop after too many failed copies
            if (count > 10)
                break;
        }
        files.clear();

        return count;
    }

    /**
     * Returns the number of files whose deletion threw an IOException. Missing files are not
     * counted. The in-memory list is left unchanged.
     */
    public int deleteAllFiles() {
        int count = 0;
        String dir;
        List<String> files = collectFilePaths();

        for ( String file : files) {
            String path = FileUtil.joinPath(project.projectDirectory(), file);
            try {
                Files.deleteIfExists(Path.of(path));
            } catch (IOException e) {
                ++count;
                ErrorProcessor.notifyError(100061,new Object[] { file },
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
        files.clear();
        dir = DataUtil.getEnsembleDir();
        try {
            // Files.delete fails on a directory that is not empty; the failure is only logged and
            // not counted.
            Files.delete(Path.of(dir));
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
        }
        return count;
    }

    /**
     * Uses Files.delete, so a file that is already missing also raises an IOException and is
     * reported as note 100061.
     */
    private void deleteFiles(EnsembleAnalysis ensemble) {
        List<String> filenames;

        filenames = filePathsOf(ensemble);

        for (String file : filenames) {
            try {
                Files.delete(Path.of(file));
            } catch (IOException e) {
                ErrorProcessor.notifyError(100061,new Object[] { file },
                        ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    @Override
    public HecTime getLastComponentModifiedTime() {
        HecTime hecTime = new HecTime();
        List<EnsembleAnalysis> ensembles = this.getEnsembles();
        for (EnsembleAnalysis ensemble : ensembles) {
            if ((!hecTime.isDefined() && ensemble.getLastModified().isDefined())
                    || (hecTime.isDefined() && ensemble.getLastModified().isDefined() &&
                    ensemble.getLastModified().greaterThan(hecTime))) {
                hecTime.set(ensemble.getLastModified());
            }
        }
        return hecTime;
    }

    @Override
    public HecTime getLastDependentModifiedTime() {
        return new HecTime();
    }

    /**
     * Disposes every ensemble and empties the list without firing any removal events.
     */
    public void clearAll() {
        List<EnsembleAnalysis> ensembles = getEnsembles();
        for (EnsembleAnalysis ensemble : ensembles) {
            ensemble.dispose();
        }
        ensembles.clear();
        this.releaseReferences();
    }

    public int count() {
        return this.getEnsembles().size();
    }

    public List<EnsembleAnalysis> getEnsembles() {
        return ensembles;
    }

    /**
     * Copies the matching observers while holding the observers lock. Callbacks then run on this
     * snapshot outside the lock, so a listener can detach during an event.
     */
    private List<EnsembleListener2> getListeners() {
        List<EnsembleListener2> listeners = new ArrayList<>();
        synchronized(EnsembleManager.this.observers) {
            for (ComputeLink computeLink : EnsembleManager.this.observers) {
                if (computeLink instanceof EnsembleListener2) {
                    listeners.add((EnsembleListener2) computeLink);
                }
            }
        }
        return listeners;
    }

    private void fireEnsembleAdded(EnsembleAnalysis ensemble) {
        modelModified();
        for (EnsembleListener2 listener : getListeners() ) {
            listener.onEnsembleAdded(ensemble);
        }
    }

    private void fireEnsembleRemoving(EnsembleAnalysis ensemble) {
        for ( EnsembleListener2 listener : getListeners() ) {
            listener.onEnsembleRemoving(ensemble);
        }
    }

    private void notifyPathChanged(String en) {
        modelModified();
        for (EnsembleListener2 listener : getListeners()) {
            listener.onPathChanged(en);
        }
    }

    private void fireEnsembleChanged(EnsembleAnalysis ensemble) {
        for ( EnsembleListener2 listener : getListeners() ) {
            listener.onEnsembleChanged(ensemble);
        }
    }

    private void fireEnsembleRenaming(EnsembleAnalysis ensemble, String newName) {
        for (EnsembleListener2 listener : getListeners()) {
            listener.onEnsembleRenaming(ensemble, newName);
        }
    }

    private void fireEnsembleRenamed(EnsembleAnalysis ensemble, String name) {
        modelModified();
        for ( EnsembleListener2 listener : getListeners() ) {
            listener.onEnsembleRenamed(ensemble, name);
        }
    }

    @Override
    public List<? extends ComputeSpecification> getComputeSpecifications() {
        return getEnsembles();
    }

    /** @return the ensemble of that name, or null. */
    public EnsembleAnalysis findAnalysis(String name) {
        return findEnsemble(name);
    }

    /**
     * Renames the ensemble; an empty name is replaced by a unique one.
     *
     * @return the renamed ensemble, or null when the rename was refused
     */
    public EnsembleAnalysis renameAnalysis(EnsembleAnalysis ensemble, String newName) {
        // ensemble must not be null, since its current name is the lookup key. A too-long newName
        // is shortened with a warning, just as in renameEnsemble.
        return renameEnsemble(ensemble.getName(), newName) ? ensemble : null;
    }
}
