/*
 * Keeps a project's catalogue of basin, meteorologic and control entries, its run records and its
 * DSS file name, and reads and writes them as a ".hms" project file and a ".run" file in the
 * project directory. Construction loads both files, if present, through loadProjectFile, which
 * calls readEntries and then loadRunRecords. The update methods and addRunRecord edit the
 * in-memory lists. save then rewrites the project file and finishes by rewriting the run file.
 * Entries are matched by name through DataUtil's name comparator, so a name appears at most once
 * per list when added through these methods.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 *  Project file structure for all project files
 */
public class ProjectFile {
    /**
     * Basin entries in file order; each entry's id holds the basin file name and its type holds
     * the description text.
     */
    private List<ProjectEntry> basinEntries;
    /**
     * Meteorologic entries; their id holds the model's file path rather than a bare file name.
     */
    private List<ProjectEntry> precipEntries;
    private List<ProjectEntry> controlEntries;
    /**
     * Run records kept unique by name through addRunRecord; a replaced run moves to the end, which
     * is also the order they are saved in.
     */
    private List<RunProject> runRecords;
    private String projectName;
    private String description;
    private String directory;
    /**
     * Empty until set by setDssFileName or by a DssFileName line in the project header.
     */
    private String dssFileName;

    /**
     * Constructor
     *
     * @param projectName Project name
     * @param description Project description
     * @param directory   Project directory
     */
    public ProjectFile(String projectName, String description, String directory) {
        this.projectName = projectName;
        this.description = description;
        this.directory = directory;
        dssFileName = "";
        // The lists must exist before loadProjectFile runs, because readEntries and loadRunRecords
        // append to them.
        basinEntries = new ArrayList<>();
        precipEntries = new ArrayList<>();
        controlEntries = new ArrayList<>();
        runRecords = new ArrayList<>();
        loadProjectFile();
    }

    /**
     * Return the project name
     *
     * @return Project name
     */
    private String getProjectName() {
        return projectName;
    }

    /**
     * Return the project directory
     *
     * @return Project directory
     */
    private String getDirectory() {
        return directory;
    }

    /**
     * Return the description
     *
     * @return Project description
     */
    private String getDescription() {
        return description;
    }

    /**
     * Update basin entry for projects file based on current basin model
     *
     * @param basinModel Current basin model
     */
    public void updateBasinEntry(BasinModel2 basinModel) {
        ProjectEntry entry = null;
        boolean found = false;
        for (ProjectEntry projectEntry : basinEntries) {
            // A match on name means the existing entry is edited in place instead of a second
            // entry being added.
            if (DataUtil.getNameComparator().compare(projectEntry.getName(), basinModel.name()) == 0) {
                entry = projectEntry;
                found = true;
                break;
            }
        }

        if (!found) {
            entry = new ProjectEntry();
            basinEntries.add(entry);
        }

        if (entry != null) {
            // The name is written again even for a found entry, so the stored spelling follows the
            // model's.
            entry.setName(basinModel.name());
            entry.setType(basinModel.description());
            entry.setId(basinModel.getFileName());
        }
    }

    /**
     * Updates or adds a project entry for the supplied met model
     *
     * @param metModel Met model whose entry will be added or edited
     */
    public void updatePrecipEntry(MetModel metModel) {
        ProjectEntry entry = null;
        boolean found = false;
        for (ProjectEntry projectEntry : precipEntries) {
            if (DataUtil.getNameComparator().compare(projectEntry.getName(), metModel.name()) == 0) {
                entry = projectEntry;
                found = true;
                break;
            }
        }
        if (!found) {
            entry = new ProjectEntry();
            precipEntries.add(entry);
        }

        if (entry != null) {
            entry.setName(metModel.name());
            entry.setType(metModel.description());
            // Unlike the basin and control entries, the id here is the full file path.
            entry.setId(metModel.getFilePath());
        }
    }

    /**
     * Update control entry for project file based on current control model
     *
     * @param control Current control model
     */
    public void updateControlEntry(Control control) {
        ProjectEntry entry = null;
        boolean found = false;
        for (ProjectEntry projectEntry : controlEntries) {
            if (DataUtil.getNameComparator().compare(projectEntry.getName(), control.name()) == 0) {
                entry = projectEntry;
                found = true;
                break;
            }
        }

        if (!found) {
            entry = new ProjectEntry();
            controlEntries.add(entry);
        }

        if (entry != null) {
            entry.setName(control.name());
            entry.setType(control.description());
            entry.setId(control.getFileName());
        }
    }

    /**
     * Add a run record to the project history, replacing a run with the same name
     *
     * @param record Run record to add
     */
    public void addRunRecord(RunProject record) {
        // The break after the removal is required: removing from the list and then continuing the
        // for-each would throw a ConcurrentModificationException.
        for (RunProject runProject : runRecords) {
            if (DataUtil.getNameComparator().compare(runProject.getName(), record.getName()) == 0) {
                runRecords.remove(runProject);
                break;
            }
        }
        // The new record is always appended, so replacing a run named "Run 1" moves it to the end
        // of the list.
        runRecords.add(record);
    }

    /**
     * Create a new control for the supplied control name
     *
     * @param name      New control name
     * @param startTime New control start time
     * @param endTime   New control end time
     * @param interval  Control interval
     * @return New control instance
     */
    public Control createControl(String name, HecTime startTime, HecTime endTime, int interval) {
        // The control is only built here; it is not added to controlEntries until
        // updateControlEntry is called with it.
        Control control = new Control(name);
        control.setStartTime(startTime);
        control.setEndTime(endTime);
        control.setTimeInterval(interval);

        // For a name "Storm" this gives "Storm.control", placed in the project directory by
        // combinePath.
        String fileName = FileUtil.addExtension(name, ".control");
        control.setFileName(fileName);
        control.setFilePath(FileUtil.combinePath(getDirectory(), fileName));
        return control;
    }

    /**
     * Return the dss file name
     *
     * @return DSS file name
     */
    private String getDssFileName() {
        return dssFileName;
    }

    /**
     * Set the dss file name
     *
     * @param fileName DSS file name
     */
    public void setDssFileName(String fileName) {
        dssFileName = fileName;
    }

    /**
     * Return the absolut path name of the current project file based on the directory
     *
     * @return Project absolute path name
     */
    private String getHmsFilePath() {
        // The project file is named after projectName, e.g. "Creek" in the project directory
        // becomes "Creek.hms" there.
        String fileName = FileUtil.addExtension(getProjectName(), ".hms");
        return FileUtil.combinePath(getDirectory(), fileName);
    }

    /**
     * Save the project file and the run records
     *
     * @return 0 if success, -1 if the file could not be created or is not writeable
     */
    public int save() {
        String fileName = getHmsFilePath();
        File file = new File(fileName);

        // A missing file is created first so the writability check below applies to a real file; a
        // create failure ends the save with -1.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Object[] args = {fileName};
                ErrorProcessor.notifyError(10178, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        if (!file.canWrite()) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10162, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }

        PrintWriter out = null;
        try {
            // FileWriter truncates the file, so the whole project is rewritten each time from the
            // in-memory lists.
            out = new PrintWriter(new FileWriter(file));
            // The header block comes first, then one block per precipitation, basin and control
            // entry in that order, each closed by "End:" and a blank line; readEntries depends on
            // the header being the first block.
            out.println("Project: " + getProjectName());
            out.println("     Description: " + getDescription());
            // The separator written here records the platform the paths were saved with.
            out.println("     Version: " + HmsVersion.getVersion(3));
            out.println("     Filepath Separator: " + System.getProperty("file.separator"));
            out.println("     DSS File Name: " + FileUtil.toFileName(getDssFileName()));
            out.println("End:");
            out.println();

            for (ProjectEntry precipEntry : precipEntries) {
                out.println("Precipitation: " + precipEntry.getName());
                out.println("     FileName: " + precipEntry.getId());
                out.println("     Description: " + precipEntry.getType());
                out.println("End:");
                out.println();
            }

            for (ProjectEntry basinEntry : basinEntries) {
                out.println("Basin: " + basinEntry.getName());
                out.println("     FileName: " + basinEntry.getId());
                out.println("     Description: " + basinEntry.getType());
                out.println("End:");
                out.println();
            }

            for (ProjectEntry controlEntry : controlEntries) {
                out.println("Control: " + controlEntry.getName());
                out.println("     FileName: " + controlEntry.getId());
                out.println("     Description: " + controlEntry.getType());
                out.println("End:");
                out.println();
            }

        } catch (IOException e) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10178, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        } finally {
            if (out != null) {
                out.close();
            }
        }

        // Run records are written only after the project file succeeds; a run file error is
        // reported by saveRunRecords but does not change the 0 returned.
        saveRunRecords();

        return 0;
    }

    /**
     * Load the project file, its entries and the run records
     */
    private void loadProjectFile() {
        String fileName = getHmsFilePath();
        // A new project with no file yet keeps the empty lists set by the constructor.
        if (!new File(fileName).exists()) {
            return;
        }

        FileReader reader = null;

        try {
            reader = new FileReader(fileName);
            BufferedReader in = new BufferedReader(reader);

            List<ParsedLine> list = new ArrayList<>(25);
            // Only the first block, the project header, is read here; readEntries reopens the file
            // for the remaining blocks.
            int hasSomething = FileUtil.readBlock(in, list, false, false);

            if (hasSomething == 0) {
                Object[] args = {fileName};
                ErrorProcessor.notifyError(10174, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return;
            }

            // Of the header keys only DssFileName is kept; the project name, description and the
            // other recognised keys are marked used and their values dropped, since the
            // constructor already set name and description.
            for (ParsedLine parsedDataLine : list) {
                if (parsedDataLine.key.equalsIgnoreCase("Project")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("Description")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("Version")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("FilepathSeparator")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("DefaultDssFileName")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("DssFileName")) {
                    setDssFileName(parsedDataLine.value);
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("TimeZoneID")) {
                    parsedDataLine.used = true;
                } else if (parsedDataLine.key.equalsIgnoreCase("End")) {
                    parsedDataLine.used = true;
                }
            }

        } catch (FileNotFoundException e) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException iogh) {
                Object[] args = {fileName};
                ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            } catch (NullPointerException ignored) {
            }
        }
        // Reached after the reader is closed, and also when opening failed with
        // FileNotFoundException; the empty-header return above skips both calls.
        readEntries();
        loadRunRecords();
    }


    /**
     * Read the basin, precipitation and control entries from the project file
     *
     * @return false if the project file is missing or empty, otherwise true
     */
    protected boolean readEntries() {
        boolean success = true;

        String fileName = getHmsFilePath();
        if (!new File(fileName).exists()) {
            return false;
        }

        FileReader reader = null;
        try {
            reader = new FileReader(fileName);
            BufferedReader in = new BufferedReader(reader);

            List<ParsedLine> list = new ArrayList<>(25);
            // The first block is the project header and is read only to skip past it and to detect
            // an empty file.
            int hasSomething = FileUtil.readBlock(in, list, false, false);
            if (hasSomething == 0) {
                Object[] args = {fileName};
                ErrorProcessor.notifyError(10174, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return false;
            }

            // Each further block becomes one entry, and the loop ends when readBlock returns 0.
            while (FileUtil.readBlock(in, list, false, false) != 0) {
                ProjectEntry newEntry = new ProjectEntry();
                // 0 means no Basin, Precipitation or Control key was seen; such a block is read
                // but its entry is dropped.
                int type = 0;
                for (int loop = 0; loop < list.size(); ++loop) {
                    ParsedLine dataLine = list.get(loop);
                    // Lines already marked used are skipped, so a line is applied to at most one
                    // entry even if the list still holds it.
                    if (dataLine.used) {
                        continue;
                    }

                    if (dataLine.key.equalsIgnoreCase("Basin")) {
                        type = 1;
                        newEntry.setName(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("Precipitation")) {
                        type = 2;
                        newEntry.setName(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("Control")) {
                        type = 3;
                        newEntry.setName(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("Description")) {
                        // Several Description lines are joined with single spaces, e.g. "Upper"
                        // then "Creek" gives "Upper Creek".
                        if (newEntry.getType().length() > 0) {
                            newEntry.setType(newEntry.getType().concat(" "));
                        }
                        newEntry.setType(newEntry.getType().concat(dataLine.value));
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("Filename")) {
                        newEntry.setId(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("lastmodifieddate")) {
                        // The last-modified date and time are kept in the entry's description and
                        // comment fields.
                        newEntry.setDescription(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("lastmodifiedtime")) {
                        newEntry.setComment(dataLine.value);
                        dataLine.used = true;
                    } else if (dataLine.key.equalsIgnoreCase("End")) {
                        dataLine.used = true;
                    }
                }

                if (type == 1) {
                    basinEntries.add(newEntry);
                } else if (type == 2) {
                    precipEntries.add(newEntry);
                } else if (type == 3) {
                    controlEntries.add(newEntry);
                }
            }
        } catch (FileNotFoundException e) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException iogh) {
                Object[] args = {fileName};
                ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            } catch (NullPointerException ignored) {
            }
        }
        // Stays true whenever the header was read, even if opening the file failed or no entries
        // followed.
        return success;
    }


    /**
     * Returns the absolut path name of the run file of the current project
     *
     * @return Run file absolute path name
     */
    private String getRunFilePath() {
        // The run file takes its name from the registry's current project, not from projectName,
        // so that project must be set in ProjectDataRegistry before construction or save.
        String fileName = FileUtil.addExtension(ProjectDataRegistry.currentProject().name(), ".run");
        return FileUtil.combinePath(getDirectory(), fileName);
    }

    /**
     * Write all run records into the run file
     */
    private void saveRunRecords() {
        String fileName = getRunFilePath();
        File file = new File(fileName);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // reported by the writability check below
            }
        }

        if (!file.canWrite()) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10953, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return;
        }

        PrintWriter out = null;
        try {
            // Each run writes its own block through RunProject.write, in list order.
            out = new PrintWriter(new FileWriter(file));
            for (RunProject runProject : runRecords) {
                runProject.write(out);
            }
        } catch (IOException e) {
            System.out.println("File IO Exception: " + fileName);
            System.out.println(e.getMessage());
            e.printStackTrace();
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10954, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Load the run records from the run file of the current project
     */
    private void loadRunRecords() {
        String fileName = getRunFilePath();
        if (!new File(fileName).exists()) {
            return;
        }

        FileReader reader = null;
        BufferedReader in = null;

        try {
            reader = new FileReader(fileName);
            in = new BufferedReader(reader);
            List<ParsedLine> list = new ArrayList<>();
            String token;
            // The platform file separator is handed to each run so it can read the paths stored in
            // its properties.
            String collection = System.getProperty("file.separator");

            while (true) {
                int hasSomething = FileUtil.readBlock(in, list, false, false);
                if (hasSomething == 0) {
                    // Running out of blocks is the normal way out of the loop; the finally block
                    // still closes both readers.
                    return;
                }

                ParsedLine header = list.get(0);
                // Every block must start with a "run" key; on the first one that does not, loading
                // stops with an error and the runs read so far are kept.
                if (header.key.compareToIgnoreCase("run") != 0) {
                    Object[] args = {fileName};
                    ErrorProcessor.notifyError(12310, args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    return;
                }
                token = header.value;
                RunProject newRun = new RunProject(token);
                // The header is marked used so readProperties does not treat it as a property of
                // the run.
                header.used = true;
                newRun.readProperties(list, collection);
                // Going through addRunRecord means a later block with the same run name replaces
                // the earlier one.
                addRunRecord(newRun);
            }
        } catch (FileNotFoundException e) {
            Object[] args = {fileName};
            ErrorProcessor.notifyError(10203, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                System.out.println("File IO Exception: " + fileName);
                System.out.println(e.getMessage());
                e.printStackTrace();
            } catch (NullPointerException ignored) {
            }

            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                System.out.println("File IO Exception: " + fileName);
                System.out.println(e.getMessage());
                e.printStackTrace();
            } catch (NullPointerException ignored) {
            }
        }
    }
}
