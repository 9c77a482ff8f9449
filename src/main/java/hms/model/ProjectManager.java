/*
 * Keeps the program-wide state that outlives any one project: the list of known projects, a recent
 * list of at most four, window layout values and the program settings, all read from one settings
 * file in the constructor and written back by saveValues. It also holds the single open Project
 * and runs every change to it (open, create, copy, back up, restore, rename, delete), closing the
 * current project first and probing a lock file beside the project file so a project held by
 * another process is refused. Most of these operations run under one reentrant lock, so they can
 * call one another while holding it. Observers are notified from a copy of the observer list, and
 * dirtyFlag marks list changes that close() must save.
 */
package hms.model;

import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.HmsVersion;
import hms.map.MapPanel;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.NameLimit;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.project.ProjectEntry;
import hms.model.project.ProjectListener;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.task.GarbageCollectTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class ProjectManager {

    private static final Logger logger = Logger.getLogger(ProjectManager.class.getName());
    /**
     * The one open project, or null when none is open; every method that replaces or clears it
     * does so while holding lock.
     */
    protected Project project = null;
    /**
     * Path of the settings file, from getProjectFilePath; ensureProjectFile writes a default file
     * there if none exists yet.
     */
    protected String projectsFilePath;
    /**
     * Set whenever the known-project list changes in a way the settings file must record, and when
     * the file could not be read at startup; saveValues clears it only after a successful write.
     */
    protected boolean dirtyFlag = false;
    protected ProgramSettings settings;
    /**
     * When true, saveValues returns 0 without touching the file; setNoSave stores its argument
     * here unchanged, so passing true suppresses saving.
     */
    protected boolean noSave = false;
    /**
     * Known projects; each entry's Id holds the full path of its project file, and its Type holds
     * the project description.
     */
    protected ArrayList<ProjectEntry> projects;
    /**
     * Most recent first, trimmed to four entries by addRecentProject; written after the known list
     * so that loading can check each recent entry against the known ones.
     */
    protected ArrayList<ProjectEntry> recentProjects;
    /**
     * Plain list; every notify method iterates over a copy, so an observer may register or
     * unregister from inside a callback.
     */
    protected ArrayList<ProjectObserver> observers;
    /**
     * Reentrant because locked methods call other locked methods: openProject calls closeProject,
     * and copyProject, backupProject and restoreProject call both.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Window geometry and splitter positions; -1 means not set, and saveValues writes only the
     * values that are zero or more.
     */
    public double screenX = -1;
    public double screenY = -1;
    public int screenWidth = -1;
    public int screenHeight = -1;
    /**
     * Written back verbatim; a null or empty value is saved as "normal".
     */
    public String screenMaximized = "normal"; 
    public int splitVertical = -1;
    public int splitExplorer = -1;
    public int splitMessage = -1;

    /**
     * When openLast is true and the settings allow it, the constructor ends by opening the first
     * recent project, or failing that the first known project.
     */
    public ProjectManager(boolean openLast) {
        settings = new ProgramSettings();
        projects = new ArrayList<ProjectEntry>();
        recentProjects = new ArrayList<ProjectEntry>();
        observers = new ArrayList<>();

        // Runs before the exists check below, so that check fails only when the default file could
        // not be created or is unreadable.
        projectsFilePath = ensureProjectFile();
        HecDataManager.zset("PROGRAM", "HECHMS", 0);
        File file = new File( projectsFilePath );
        if ( file.exists() && file.canRead() ) {
            try {
                FileReader fr 						= new FileReader( projectsFilePath );
                BufferedReader br 					= new BufferedReader( fr );
                List<ParsedLine> parmList 			= new ArrayList<ParsedLine>( 25 );
                ParsedLine parms 					= null;
                ProjectEntry projectEntry 			= null;
                // Loops until readParameters returns 0; each pass walks the parsed lines and skips
                // those already marked used, because the nested loaders below consume lines from
                // the same list and mark them.
                while ( FileUtil.readParameters( br, parmList, false, false ) != 0 ) {
                    Iterator<ParsedLine> iter = parmList.iterator();

                    while ( iter.hasNext() ) {
                        parms = iter.next();
                        if ( parms.used )
                            continue;
                        // A Project line starts a fresh entry; an entry not yet committed by an
                        // End line is dropped.
                        if ( parms.key.equalsIgnoreCase( "Project" ) ) {
                                projectEntry = new ProjectEntry();
                                projectEntry.setName( parms.value );
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "Description" ) ) {
                            // Repeated Description lines are joined with single spaces, e.g.
                            // "Flood" then "study" gives the type "Flood study"; a Description
                            // before any Project line is left unused and reported below.
                            if (projectEntry != null) {
                                if (projectEntry.getType()!=null
                                        && projectEntry.getType().length()>0) {
                                    projectEntry.setType(projectEntry.getType().concat(" "));
                                    projectEntry.setType(projectEntry.getType().concat(parms.value));
                            	}
                                else
                                	projectEntry.setType( parms.value );
                                parms.used = true;
                            }
                        }
                        else if ( parms.key.equalsIgnoreCase( "Filename" ) ) {
                            if (projectEntry != null) {
                                projectEntry.setId( parms.value );
                                parms.used = true;
                            }
                        }
                        else if ( parms.key.equalsIgnoreCase( "End" ) ) {
                            parms.used = true;
                            if (projectEntry != null && projectEntry.getName().length()>0
                                    && projectEntry.getId().length()>0) {
                                File projectFile = new File(projectEntry.getId());
                                if ( projectFile.exists()) {
                                    projects.add( projectEntry );
                                }
                                projectEntry = null;
                            }
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultAttributes" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "RecentProjects" ) ) {
                            // The whole line list goes to the loader, which marks the lines it
                            // consumes so this loop skips them. Recent entries are checked with
                            // projectExists, so they load only if their Project blocks came
                            // earlier in the file.
                            loadRecentProjects( parmList );
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "ScreenSettings" ) ) {
                            // Window geometry is read into the public screen and split fields.
                            loadScreenSettings( parmList );
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "ProgramSettings" ) ) {
                            // The settings object reads its own block from the same list.
                            settings.loadSettings( parmList );
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultUnitSystem" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultBasinUnitSystem" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultMeteorologyUnitSystem" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultLossRate" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultTransform" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultRoute" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultBaseflow" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "DefaultPrecip" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "EnableFlowRatio" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "EnableEvapotranspiration" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "ComputeLocalFlowAtJunctions" ) ) {
                            parms.used = true;
                        }
                        else if ( parms.key.equalsIgnoreCase( "MissingFlowToZero" ) ) {
                            parms.used = true;
                        }

                        // Any line no branch consumed is reported as a NOTE carrying its key and
                        // value, and parsing carries on.
                        if ( !parms.used ) {
                            Object data[] = new Object[2];
                            data[0] = parms.key;
                            data[1] = parms.value;
                            ErrorProcessor.notifyError(10001,
                                    data, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
                        }
                    }
                }
                fr.close();
            }
            catch( IOException ioe ) {
            	logger.log(Level.WARNING, ioe, ioe::getMessage);
                System.out.println( "File IO Exception: " + projectsFilePath );
                System.out.println( ioe.getMessage() );
                ioe.printStackTrace();
            }
        }
        else {
            // No readable settings file, so mark dirty and let close() write a full one.
            dirtyFlag = true;
        }

        // Set default project values for DSS services store
        ProjectDataRegistry.setSettings( settings );

        // Prune projects that do not exist on disk
        Iterator<ProjectEntry> iter = projects.iterator();
        // Removes any known entry whose project file has gone, so the list kept in memory and
        // later saved holds only files that exist.
        while(iter.hasNext())
        {
        	ProjectEntry pe = iter.next();
        	File projectFile = new File( pe.getId());
        	if ( !projectFile.exists() )
        		iter.remove();
        }

        // Attempt to open either the last open project (preferred) or most recently
        // opened project.
        if ( openLast && settings.isOpenLastProject()) {
            // Index 0 of the recent list is the last project opened; openProject takes the
            // directory and rebuilds the file path as that directory plus the name with .hms.
            if ( recentProjects != null && recentProjects.size() > 0 ) {
                ProjectEntry projectEntry = recentProjects.get( 0 );
                File file1 = new File( projectEntry.getId() );
                // Fresh map for unit-change messages; its contents are not read back here.
                HashMap<String, String> unitChangeMap = new HashMap<>();
                openProject( projectEntry.getName(), file1.getParent(), projectEntry.getType(), unitChangeMap );
            }
            else if ( projects != null && projects.size() > 0 ) {
                ProjectEntry projectEntry = projects.get( 0 );
                File file1 = new File( projectEntry.getId() );
                HashMap<String, String> unitChangeMap = new HashMap<>();
                openProject( projectEntry.getName(), file1.getParent(), projectEntry.getType(), unitChangeMap );
            }
        }
    }

    /**
     * The project is closed first because closing can copy a changed description into the known
     * list and set dirtyFlag, which the dirty() check then sees.
     */
    public void close() {
        closeProject();

        if ( dirty() ) {
            saveValues();
        }
    }

    public void setNoSave( boolean save ) {
        noSave = save;
    }

    public void setProgramSettings( ProgramSettings ps ) {
        // Copies into the existing settings object rather than replacing it, so anything holding
        // this object, such as the registry given it at construction, sees the new values.
        settings.copyFrom( ps );

        // Every observer receives onStateChanged with the updated settings.
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            observer.onStateChanged(settings);
        }
    }

    /**
     * The lock only guards the read; the returned project can be closed by another call right
     * after.
     */
    public Project project() {
        lock.lock();

        try {
            return project;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * True when a known entry has the same name under the name comparator and exactly the same
     * file path, case included; an entry with an empty path never matches, which is how
     * loadRecentProjects rejects unresolved old-format names.
     */
    public boolean projectExists( ProjectEntry proj) {
        lock.lock();

        try {
            boolean result = false;
            Iterator<ProjectEntry> iter = projects.iterator();
            while ( iter.hasNext() ) {
                ProjectEntry nextProject = iter.next();
                if ( DataUtil.nameComparator().equals(nextProject.getName(), proj.getName())) {
                    if ( nextProject.getId().length() > 0
                            && proj.getId().length() > 0 ) {
                        if ( nextProject.getId().compareTo( proj.getId()) == 0 ) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns a new list filled under the lock, so callers can iterate while the known list
     * changes; the entries themselves are shared, not copied.
     */
    public ArrayList <ProjectEntry> projectList() {
        lock.lock();

        try {
            ArrayList <ProjectEntry> list = new ArrayList <ProjectEntry> ();
            list.addAll( projects );
            return list;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns the live recent list rather than a copy, so changes made through it are what
     * saveValues writes.
     */
    public ArrayList <ProjectEntry> recentProjectList() {
        return recentProjects;
    }

    public ProgramSettings programSettings() {
        return settings;
    }

    /**
     * Dirty when either this manager's list changes or the program settings report a modification.
     */
    public boolean dirty() {
        boolean result = dirtyFlag;
        if ( settings.isModified() )
            result = true;
        return result;
    }

    /**
     * The File is the project file itself, not its folder: it is read as text and its parent
     * becomes the directory. Each of the three failed checks reports its own ERROR and returns
     * null.
     */
    public Project openProject( File dir, HashMap<String, String> unitChangeMsg ) {
        //TRICKY: If project doesn't exist, do not create it (createProject() method creates it)
        if (!dir.exists())
        {
            Object msgData [] = new Object[1];
            msgData[0] = dir.getName();
            ErrorProcessor.notifyError( 10011,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }

        if ( !dir.canRead()) {
            Object msgData [] = new Object[1];
            msgData[0] = dir.getName();
            ErrorProcessor.notifyError( 10004,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }

        if ( !dir.canWrite()) {
            Object msgData [] = new Object[1];
            msgData[0] = dir.getName();
            ErrorProcessor.notifyError( 10018,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }

        // Only the first batch returned by readParameters is examined.
        try (BufferedReader br = new BufferedReader( new FileReader( dir ) )) {
            List<ParsedLine> parmList = new ArrayList<>( 25 );
            ParsedLine parms;
            FileUtil.readParameters( br, parmList, false, false );

            String name = "";
            String description = "";
            Iterator<ParsedLine> iter = parmList.iterator();
            while ( iter.hasNext() ) {
                parms = iter.next();

                // The name is taken from the last Project line before the first Description line;
                // with no Project line the name stays empty.
                if ( parms.key.compareToIgnoreCase( "Project" ) == 0 ) {
                    name = parms.value;
                }
                else if ( parms.key.compareToIgnoreCase( "Description" ) == 0 ) {
                    description = parms.value;
                    break;
                }
            }

            // The rest of the work, including locking, is done by the name-and-directory overload.
            return openProject( name, dir.getParent(), description, unitChangeMsg );
        }
        catch ( IOException ioe )
        {
        	logger.log(Level.WARNING, ioe, ioe::getMessage);
            Object msgData [] = new Object[1];
            msgData[0] = dir.getName();
            ErrorProcessor.notifyError( 10011,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            
        }
        return null;
    }

    /**
     * Returns the opened project, or null on any failure. The current project is closed before the
     * checks, so a failure leaves nothing open unless the reopen branches succeed in restoring the
     * previous project.
     */
    public Project openProject( String name, String dir, String desc, HashMap<String, String> unitChangeMap ) {
        lock.lock();

        try {
            String projectName 				= null;
            String currentProjectFileName 	= null;
            Project openProject 			= null;

            if ( project != null ) {
                // Asking for the project already open (same name by the name comparator, same
                // directory ignoring case) returns it at once with no notifications.
                if (DataUtil.nameComparator().equals(project.name(), name) && project.projectDirectory().compareToIgnoreCase( dir ) == 0) {
                    openProject = project;
                    return openProject;
                }
                // Kept so the failure branches below can reopen the previous project after
                // closeProject has cleared it.
                projectName = project.name();
                currentProjectFileName = project.projectFileName();
                closeProject();
            }

            if ( isReservedProjectName( name ) ) {
                Object msgData [] = new Object[1];
                msgData[0] = name;
                ErrorProcessor.notifyError( 10003,
                        msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );

                //Re-open old project
                if ( projectName != null && currentProjectFileName != null ) {
                    // The reserved-name path tries to reopen the previous project, but
                    // closeProject above has set project to null, so the lock file is
                    // probed directly.
                    if ( checkLockStatus( currentProjectFileName ) == 2 ) {
                        // Reopened with an empty description and only if its lock file can be
                        // taken; observers then get onProjectOpened for it.
                        project = new Project(projectName, currentProjectFileName, "", null, unitChangeMap);
                        project.acquireLock( currentProjectFileName );
                        notifyProjectOpened();
                    }
                }
                return openProject;
            }

            // A missing directory is created rather than rejected, which is how createProject gets
            // a new folder for a new project.
            File projectDir = new File( dir );
            if ( !projectDir.exists() ) {
                if ( !projectDir.mkdirs() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = dir;
                    ErrorProcessor.notifyError( 10005,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );

                    //Re-open old project
                    if ( projectName != null && currentProjectFileName != null ) {
                        if ( checkLockStatus( currentProjectFileName ) == 2 ) {
                            project = new Project(projectName, currentProjectFileName, "", null, unitChangeMap);
                            project.acquireLock( currentProjectFileName );
                            notifyProjectOpened();
                        }
                    }
                    return openProject;
                }
            }

            // For example, directory "/data/Alpha" and name "Alpha" give "/data/Alpha/Alpha.hms".
            String projectFileName = FileUtil.joinPath( dir, FileUtil.addExtension( name, ".hms" ) );
            File projectFile = new File( projectFileName );
            // A missing project file is not an error: it falls through and a new project is built
            // for that path.
            if ( projectFile.exists() ) {
                if ( !projectFile.canRead() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = projectFileName;
                    ErrorProcessor.notifyError( 10004,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );

                    //Re-open old project
                    if ( projectName != null && currentProjectFileName != null ) {
                        if ( checkLockStatus( currentProjectFileName ) == 2 ) {
                            project = new Project(projectName, currentProjectFileName, "", null, unitChangeMap);
                            project.acquireLock( currentProjectFileName );
                            notifyProjectOpened();
                        }
                    }
                    return openProject;
                }

                if ( !projectFile.canWrite() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = projectFileName;
                    ErrorProcessor.notifyError( 10018,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );

                    //Re-open old project
                    if ( projectName != null && currentProjectFileName != null ) {
                        if ( checkLockStatus( currentProjectFileName ) == 2 ) {
                            project = new Project(projectName, currentProjectFileName, "", null, unitChangeMap);
                            project.acquireLock( currentProjectFileName );
                            notifyProjectOpened();
                        }
                    }
                    return openProject;
                }
            }

            // 0: no lock possible, 1: locked elsewhere, 2: lock available
            int lockStatus;
            // closeProject has already cleared project by this point, so the lock file is probed
            // with checkLockStatus.
            if ( project == null )
                lockStatus = checkLockStatus( projectFileName );
            else
                lockStatus = project.acquireLock( projectFileName);

            // Held by another process: report and return null without reopening the previous
            // project.
            if ( lockStatus == 1 ) {
                Object msgData [] = new Object[1];
                msgData[0] = name;
                ErrorProcessor.notifyError( 10013,
                        msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                return openProject;
            }
            else if ( lockStatus == 0 ) {
                Object msgData [] = new Object[1];
                msgData[0] = dir;
                ErrorProcessor.notifyError( 10014,
                        msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                return openProject;
            }
            else if ( lockStatus == 2 ) {
            	// The probe released its lock, so the new Project takes the lock again through
            	// acquireLock once it is built.
            	ErrorProcessor.resetProjectSaveMessage();
            	
                //The project will be opened by this same app, create a new project
                HecTime ht = new HecTime( 0 );
                ht.setCurrent();
                Object msgData [] = new Object[3];
                msgData[0] = name;
                msgData[1] = dir;
                msgData[2] = DataUtil.formatTime( ht, true );
                ErrorProcessor.notifyError( 10008,
                        msgData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );

                project = new Project( name, projectFileName, desc, null, unitChangeMap);
                project.acquireLock( projectFileName);
            }
            openProject = project;
            // A NOTE records the open with the name, directory and current time.
            if ( openProject != null ) {
                HecTime ht = new HecTime( 0 );
                ht.setCurrent();
                Object msgData [] = new Object[3];
                msgData[0] = name;
                msgData[1] = dir;
                msgData[2] = DataUtil.formatTime( ht, true );
                ErrorProcessor.notifyError( 10019,
                        msgData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
            }
            if ( openProject == null ) {
                return openProject;
            }

            // Only a non-empty saved version older than the running one triggers an upgrade; an
            // empty or missing version skips it.
            String oldVersion = openProject.savedModelVersion();
            String currentVersion = HmsVersion.getVersion( 3 );
            if ( oldVersion != null && oldVersion.length() > 0 ) {
                int cmp = HmsVersion.compareVersions( oldVersion, currentVersion );
                if ( cmp < 0 ) {
                    HecTime ht = new HecTime( 0 );
                    ht.setCurrent();
                    Object msgData [] = new Object[4];
                    msgData[0] = openProject.name();
                    msgData[1] = oldVersion;
                    msgData[2] = currentVersion;
                    msgData[3] = DataUtil.formatTime( ht, true );
                    ErrorProcessor.notifyError( 10020,
                            msgData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

                    // Upgrade runs between two WARNINGs; the same message array is reused with
                    // only the time at index 3 refreshed for the second.
                    openProject.updateAllComponents();

                    ht.setCurrent();
                    msgData[3] = DataUtil.formatTime( ht, true );
                    ErrorProcessor.notifyError( 10021,
                            msgData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                }
            }

            // The project moves to the front of the recent list even when it is not in the known
            // list; the copy there is only added by addProject.
            addRecentProject( new ProjectEntry( name, desc, projectFileName) );

            // Observers hear about the open after the recent list has changed.
            notifyProjectOpened();

            return openProject;
        }
        finally {
            lock.unlock();
        }

    }

    public Project createProject( String projectName, String projectPath, String projDesc ) {
        Project newProject = null;
        // An over-long name is cut to maxLength minus one characters: if the limit were 32, a
        // 40-character name would keep its first 31.
        if ( projectName.length() > NameLimit.PROJECT.maxLength() ) {
            Object msgData [] = new Object[2];
            msgData[0] = projectName;
            msgData[1] = Integer.toString( NameLimit.PROJECT.maxLength());
            ErrorProcessor.notifyError( 10009,
                    msgData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
            projectName = projectName.substring( 0, NameLimit.PROJECT.maxLength() - 1 );
        }

        // Uniqueness here means no project file of that name in the target directory, not a check
        // of the known list.
        if (isUniqueProjectName(projectName, projectPath)) {
            newProject = openProject( projectName, projectPath, projDesc, new HashMap<String, String>());
            if (newProject != null) {
                // A brand-new project is marked modified and added to the known list, which also
                // sets dirtyFlag.
                newProject.modelModified();
                addProject();
            }
        }
        else {
            Object msgData [] = new Object[1];
            msgData[0] = projectName;
            ErrorProcessor.notifyError( 10010,
                    msgData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );

            // Open the existing project instead
            newProject = openProject(projectName, projectPath, projDesc, new HashMap<String, String>());
        }

        return newProject;
    }

    public String defaultProjectName() {
        // Tries "Project 1" through "Project 998" against the known list and returns the first
        // free one, or an empty string when every one is taken.
        for (int i = 1; i < 999; i++) {
            String name = "Project " + i;
            if ( isUniqueProjectName( name ) ) {
                return name;
            }
        }

        return "";
    }

    /**
     * Checks if the name is unique by comparing it to names in the project cache.
     * 
     * @param name The name to be checked
     * @return <tt>true</tt> if the name is unique, <tt>false</tt> otherwise.
     */
    public boolean isUniqueProjectName( String name ) {
        if ( isReservedProjectName( name ) )
            return false;

        // Iterates the locked copy from projectList, comparing with the shared name comparator.
        for ( ProjectEntry entry : projectList() ) {
            if (DataUtil.nameComparator().equals(entry.getName(), name)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks if the name is unique by checking for the existence of a file with the same name in
     * the specified directory. This check does not rely on the project cache.
     * 
     * @param name The name to be checked
     * @param path The directory in which the name should be unique
     * @return <tt>true</tt> if the name is unique, <tt>false</tt> otherwise.
     */
    public boolean isUniqueProjectName( String name, String path )  {
        if (isReservedProjectName(name))
            return false;

        // Looks only for the file on disk, so a name that matches a known project in another
        // directory still counts as unique here.
        String fileName = FileUtil.joinPath( path, FileUtil.addExtension( name, ".hms" ) );
        File file = new File( fileName );
        return !file.exists();
    }

    public boolean isReservedProjectName( String name ) {
        // The comparison ignores case, so "Projects" and "PROPERTIES" are reserved as well.
        if ( name.compareToIgnoreCase( "projects" ) == 0 ) {
            return true;
        }
        if ( name.compareToIgnoreCase( "projects310" ) == 0 ) {
            return true;
        }
        if ( name.compareToIgnoreCase( "properties" ) == 0 ) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 with no open project, otherwise 0. An existing known entry is reused; otherwise a
     * new one is appended and dirtyFlag set. Either way the entry moves to the front of the recent
     * list.
     */
    public int addProject() {
        lock.lock();

        try {
            if ( project == null )
                return -1;
            ProjectEntry entry = null;

            boolean match = false;
            Iterator<ProjectEntry> iter = projectList().iterator();
            while ( iter.hasNext() ) {
                entry = iter.next();
                if (DataUtil.nameComparator().equals(entry.getName(), project.name())) {
                    // Paths compare without case on Windows and exactly elsewhere, so "C:\P\A.hms"
                    // and "c:\p\a.hms" count as one project only on Windows.
                    if ( System.getProperty( "os.name" ).toLowerCase().startsWith( "windows" ) ) {
                        if ( entry.getId().compareToIgnoreCase( project.projectFileName()) == 0 ) {
                            match = true;
                            break;
                        }
                    }
                    else {
                        if ( entry.getId().compareTo( project.projectFileName()) == 0 ) {
                            match = true;
                            break;
                        }
                    }
                }
            }
            if ( match == false ) {
                entry = new ProjectEntry();
                entry.setName( project.name() );
                entry.setType( project.description() );
                entry.setId( project.projectFileName() );
                projects.add( entry );
                dirtyFlag = true;
            }

            addRecentProject( entry );
        }
        finally {
            lock.unlock();
        }

        return 0;
    }

    /**
     * Drops the first entry with exactly this path from each list. Returns 0 only when the recent
     * list held it; a removal from the known list alone still returns -1.
     */
    public int removeProject( String fileName ) {
        lock.lock();

        try {
            Iterator<ProjectEntry> iter = projects.iterator();
            while ( iter.hasNext() ) {
                ProjectEntry nextProject = iter.next();
                if ( nextProject.getId().compareTo( fileName ) == 0 ) {
                    iter.remove();
                    break;
                }
            }

            iter = recentProjects.iterator();
            while ( iter.hasNext() ) {
                ProjectEntry nextProject = iter.next();
                if ( nextProject.getId().compareTo( fileName ) == 0 ) {
                    iter.remove();
                    // Observers are told only when the recent list changed.
                    notifyRecentProjectsChanged();
                    return 0;
                }
            }
        }
        finally {
            lock.unlock();
        }

        return -1;
    }

    /**
     * Also used by the open, copy, backup and restore paths. A differing description is copied
     * into the known entry before closing. In the outer finally, a garbage-collection task is
     * posted even when no project was open.
     */
    public void closeProject() {
        lock.lock();

        try {
            if ( project == null )
                return;

            Iterator<ProjectEntry> iter2 = projectList().iterator();
            while ( iter2.hasNext() ) {
                ProjectEntry listProject = iter2.next();
            	String type1 = listProject.getType();
                String type2 = project.description();

                // Matches by name and exact path, then only when the stored description differs
                // from the project's, so an unchanged description leaves dirtyFlag alone.
                if ((DataUtil.nameComparator().equals(listProject.getName(), project.name())) && (listProject.getId().compareTo( project.projectFileName()) == 0)
                		&& !DataUtil.nameComparator().equals(type1, type2)) {
                	listProject.setType(type2);
                    dirtyFlag = true;
                    break;
                }
            }

            // Observers are told while project still refers to the closing project, so they can
            // read from it.
            notifyProjectClosing();

            try {
                project.closeProject();
                project.releaseReferences();
            }
            catch ( Exception ex ) {
            	logger.log(Level.WARNING, ex, ex::getMessage);
                ex.printStackTrace();
            }
            finally {
                project.releaseLock();
                project = null;
            }
        }
        finally {
            lock.unlock();

            EventBus.post(new GarbageCollectTask());
        }

    }

    /**
     * Returns -1 with no project or when the target folder cannot be made, -2 when the name is
     * taken there, 0 on success. Observers get onCopyPrepare before the checks but onCopyComplete
     * only after a successful copy.
     */
    public int copyProject( String projectName, String projectPath, String projectDesc,boolean copyRealData, boolean isSplitProject) {
        lock.lock();

        try {
            int result = 0;
            if ( project == null )
                return -1;

            notifyCopyPrepare();

            HecTime ht = new HecTime( 0 );
            ht.setCurrent();
            Object msgData [] = new Object[3];
            msgData[0] = project.name();
            msgData[1] = projectPath;
            msgData[2] = DataUtil.formatTime( ht, true );
            ErrorProcessor.notifyError( 10022,
                    msgData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );

            if ( projectName.length() > NameLimit.PROJECT.maxLength() ) {
                Object lengthData [] = new Object[2];
                lengthData[0] = projectName;
                lengthData[1] = Integer.toString( NameLimit.PROJECT.maxLength());
                ErrorProcessor.notifyError( 10009,
                        lengthData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
                projectName = projectName.substring( 0, NameLimit.PROJECT.maxLength() - 1 );
            }

            // Unlike createProject, a name already used in the target folder stops the copy.
            if ( !isUniqueProjectName( projectName, projectPath ) ) {
                Object nameData [] = new Object[1];
                nameData[0] = projectName;
                ErrorProcessor.notifyError( 10015,
                        nameData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                return -2;
            }

            File dir = new File( projectPath );
            if ( !dir.exists() ) {
                if ( !dir.mkdirs() ) {
                    Object dirData [] = new Object[1];
                    dirData[0] = projectPath;
                    ErrorProcessor.notifyError( 10005,
                            dirData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    return -1;
                }
            }

            notifyProjectCopying( projectName, projectPath );
            // The copy is built while the source is still open, and the source's directory and DSS
            // file name are read before closeProject clears project.
            Project newProject = new Project( project, projectName, projectPath, projectDesc );
            notifyProjectCopied( projectName, projectPath );

            String oldProjectDirectory = project.projectDirectory();
            String oldDssFileName = project.getProjectDSSFileName();
            closeProject();
            // The copy becomes the open project directly, without going through openProject, and
            // is not added to the known or recent lists here.
            project = newProject;

            HashMap<String, String> unitChangeMap = new HashMap<>();
            // The copy's global data and the registry are both loaded from the old directory.
            project.setGlobalData( oldProjectDirectory, unitChangeMap );
            ProjectDataRegistry.setGlobalData( oldProjectDirectory, unitChangeMap );
            // With copyRealData, external DSS data is brought into the new project; otherwise the
            // copy refers to the data in the old directory.
            if ( copyRealData )
                project.localizeExternalDssData( false, this );
            else
                project.specifyExternalDssData( oldProjectDirectory );
            // The task manager is pointed at the old directory and reloads its file from the path
            // it reports.
            ProjectDataRegistry.getTaskManager().setProjectDirectory( oldProjectDirectory );
            ProjectDataRegistry.getTaskManager().loadFromFile(ProjectDataRegistry.getTaskManager().getFilePath());
            if ( isSplitProject )
                project.localizeTerrainData();
            // Internal data is localized from the old project's DSS file before everything is
            // saved.
            project.localizeInternalData( oldDssFileName, true );
            project.saveAll();

            ht.setCurrent();
            // The start message array is reused for the completion NOTE.
            msgData[0] = project.name();
            msgData[1] = projectPath;
            msgData[2] = DataUtil.formatTime( ht, true );
            ErrorProcessor.notifyError( 10023,
                    msgData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );
            notifyProjectOpened();
            notifyCopyComplete();
            return result;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns -1 with no project, -2 when a backup folder cannot be made, -3 when there are no
     * config files or the state list is null, -4 when reopening fails, 0 on success. Files are
     * copied while the project is closed.
     */
    public int backupProject() {
        lock.lock();

        try {
            if ( project == null ) {
                return -1;
            }

            // make backup directory if it doesn't exist
            String separator = System.getProperty( "file.separator" );
            String backupFolderPath = project.projectDirectory() + separator + "backup";
            File backupFolder = new File( backupFolderPath );
            if ( !backupFolder.exists() ) {
                if ( !backupFolder.mkdirs() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = backupFolderPath;
                    ErrorProcessor.notifyError( 10016,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    return -2;
                }
            }

            // make optimizer folder inside backup directory if it doesn't exist
            String optFolderPath = project.projectDirectory() + separator + "backup" + separator + "optimizer";
            // The optimizer folder is created here so restoreProject finds it, but this method
            // copies nothing into it.
            File optFolder = new File( optFolderPath );
            if ( !optFolder.exists() ) {
                if ( !optFolder.mkdirs() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = optFolderPath;
                    ErrorProcessor.notifyError( 10016,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    return -2;
                }
            }

            // make basinStates folder inside backup directory if it doesn't exist
            String basStaFolderPath = project.projectDirectory() + separator + "backup" + separator + "basinStates";
            File basStaFolder = new File( basStaFolderPath );
            if ( !basStaFolder.exists() ) {
                if ( !basStaFolder.mkdirs() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = basStaFolderPath;
                    ErrorProcessor.notifyError( 10016,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    return -2;
                }
            }

            // get config files to backup
            Set<String> configList = project.configFiles(false);
            if ( configList == null || configList.size() < 1 ) {
                return -3;
            }
            List<String> basinStatesList = project.snapshotAlbum().getStateFilePaths();
            if ( basinStatesList == null ) {
                return -3;
            }

            // close project
            String projectName = project.name();
            String projectDirectory = project.projectDirectory();
            String projectDescription = project.description();
            closeProject();

            // copy config files to backup directory
            for ( String fileName : configList ){
                // Only the file name is kept, so sources in different folders that share a name
                // end up as one file in the backup folder, the later copy winning.
                String targetName = FileUtil.joinPath( backupFolderPath, FileUtil.fileName( fileName ) );
                File fromFile = new File( fileName );
                File toFile = new File( targetName );
                FileUtil.copyFile( fromFile, toFile );
            }
            for ( String fileName : basinStatesList ){
            	String targetName = FileUtil.joinPath( basStaFolderPath, FileUtil.fileName( fileName ) );
                File fromFile = new File( fileName );
                File toFile = new File( targetName );
                FileUtil.copyFile( fromFile, toFile );
            }

            // open project
            if ( openProject( projectName, projectDirectory, projectDescription, new HashMap<String, String>()) != null ) {
                return 0;
            }
            return -4;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns -1 with no project, -4 when reopening fails, 0 otherwise. Backup files are copied
     * over the project, optimizer and basin-state directories, overwriting files of the same name.
     */
    public int restoreProject() {
        lock.lock();

        try {
            if ( project == null ) {
                return -1;
            }

            // get project directory
            String projectPath = project.projectDirectory();
            // The optimizer and basin-state targets come from DataUtil and are read while the
            // project is still open.
            String projectPath2 = DataUtil.optimizerDirectory();
            String projectPath3 = DataUtil.basinStatesDirectory();

            // get separator
            String separator = System.getProperty( "file.separator" );

            // get backup directory
            String backupDirPath = project.projectDirectory() + separator + "backup";

            // get optimizer directory
            String optDirPath = project.projectDirectory() + separator + "backup" + separator + "optimizer";

            // get basinStates directory
            String basStaDirPath = project.projectDirectory() + separator + "backup" + separator + "basinStates";

            // get project attributes

            String projectName = project.name();
            String projectDirectory = project.projectDirectory();
            String projectDescription = project.description();

            // close project
            closeProject();

            // copy from backup folder into project directory, overwriting files
            File[] backupFiles = new File( backupDirPath ).listFiles();
            File[] optimizerFiles = new File( optDirPath ).listFiles();
            File[] basinStateFiles = new File( basStaDirPath ).listFiles();

            try {
                // A null listing throws NullPointerException at the length read, which the outer
                // catch logs, so a missing backup folder just skips that group.
                for ( int i = 0; i < backupFiles.length; i++ ) {
                    File nextFile = backupFiles[i];
                    try {
                        String filePath = FileUtil.fileName( nextFile.getCanonicalPath() );
                        File targetFile = new File( FileUtil.joinPath( projectPath, filePath ) );
                        FileUtil.copyFile( nextFile, targetFile );
                    }
                    catch ( IOException ioe ) {
                    	logger.log(Level.WARNING, ioe, ioe::getMessage);
                    }
                }
            }
            catch ( NullPointerException npe ) {
            	logger.log(Level.WARNING, npe, npe::getMessage);
            }
            
            try {
                for ( int i = 0; i < optimizerFiles.length; i++ ) {
                    File nextFile = optimizerFiles[i];
                    try {
                        String filePath = FileUtil.fileName( nextFile.getCanonicalPath() );
                        File targetFile = new File( FileUtil.joinPath( projectPath2, filePath ) );
                        FileUtil.copyFile( nextFile, targetFile );
                    }
                    catch ( IOException ioe ) {
                    	logger.log(Level.WARNING, ioe, ioe::getMessage);
                    }
                }
            }
            catch ( NullPointerException npe ) {
            	logger.log(Level.WARNING, npe, npe::getMessage);
            }
            
            try {
            	for ( int i = 0; i < basinStateFiles.length; i++ ) {
                    File nextFile = basinStateFiles[i];
                    try {
                        String filePath = FileUtil.fileName( nextFile.getCanonicalPath() );
                        File targetFile = new File( FileUtil.joinPath( projectPath3, filePath ) );
                        FileUtil.copyFile( nextFile, targetFile );
                    }
                    catch ( IOException ioe ) {
                    	logger.log(Level.WARNING, ioe, ioe::getMessage);
                    }
                }
            }
            catch ( NullPointerException npe ) {
            	logger.log(Level.WARNING, npe, npe::getMessage);
            }

            if ( openProject( projectName, projectDirectory, projectDescription, new HashMap<String, String>()) != null ) {
                return 0;
            }
            return -4;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns 0 at once when name, description (by the name comparator) and path (exactly) are all
     * unchanged. Otherwise the project is saved and its models reset before anything moves, so an
     * early negative return leaves it open under its old name with those models already reset.
     */
    public int renameProject( String newName, String path, String description ) {
        lock.lock();

        try {
            int result = 0;
            if ( project == null )
                return -1;
            if ( DataUtil.nameComparator().equals(newName, project.name())
            		&& DataUtil.nameComparator().equals(description, project.description())
                    && path.compareTo( project.projectDirectory()) == 0 )
            {
                return 0;
            }

            // Save project before renaming
            project.saveAll();
            
            List<BasinModel3> basinModels = project.getBasinProxyList();
            for (BasinModel3 model: basinModels){
            	model.reset(true);
            }
            List<MetProxy> data = project.getMetProxyList();
            for (MetProxy met : data) {
            	met.reset(true);
            }            
            // The control is closed with false and the map layer cache cleared before the files
            // are copied.
            project.closeControl(false);

            // Clear the map layer cache, if a map is shown
            if (Hms.hmsFrame() != null)
                Optional.ofNullable(Hms.hmsFrame().getMapPanel())
                        .ifPresent(MapPanel::clearLayerCache);

            // Observers are told before project.name() is read and the files are moved.
            notifyProjectRenaming();
            String oldProjectName = project.name();

            File dir = new File( path );
            if ( !dir.exists() || !dir.isDirectory() ) {
                if ( !dir.mkdirs() ) {
                    Object msgData [] = new Object[1];
                    msgData[0] = path;
                    ErrorProcessor.notifyError( 10005,
                            msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                    return -1;
                }
            }

            if ( newName.length() > NameLimit.PROJECT.maxLength() ) {
                Object msgData [] = new Object[2];
                msgData[0] = newName;
                msgData[1] = Integer.toString( NameLimit.PROJECT.maxLength());
                ErrorProcessor.notifyError( 10009,
                        msgData, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
                newName = newName.substring( 0, NameLimit.PROJECT.maxLength() - 1 );
            }
            // The pending file name uses the possibly shortened name, so it matches what the
            // copier writes.
            project.setPendingFileName( FileUtil.joinPath( path, FileUtil.addExtension( newName, ".hms" ) ) );

            ProjectCopier copier = ProjectCopier.builder()
                    .setProject(project)
                    .setDestination(path)
                    .setBaseName(newName)
                    .build();
            // A negative copier result is returned as is.
            result = copier.copyProjectFiles();

            if ( result < 0 ) {
                return result;
            }
            // Saved before setName changes it, since removeProject needs the old path.
            String oldProjectFileName = project.projectFileName();

            //Close and destroy the old project
            project.releaseLock();
            deleteLockFile( project.projectFileName() );
            String oldProjectPath = project.projectDirectory();
            // Renamed within its own folder (a new description only), the copies are the project's
            // own files: deleting the old ones would delete them. Otherwise the copier brought the
            // whole folder over, computed files and all, and the old folder goes.
            if ( !new File( path ).getAbsoluteFile().equals( new File( oldProjectPath ).getAbsoluteFile() ) ) {
                result = project.deleteProjectFiles( false );
                hms.util.FileUtils.deleteRecursively( new File( oldProjectPath ) );
            }

            // remove project from project list
            removeProject( oldProjectFileName );

            if ( result < 0 ) {
                return result;
            }

            // Drop reference to old DSS file
            String oldDssFileName = project.getProjectDSSFileName();
            // Set reference to new DSS file
            String newDssFileName = FileUtil.joinPath(path, FileUtil.addExtension(newName, ".dss"));
            // For example, path "/data/Beta" and name "Beta" give "/data/Beta/Beta.dss".
            project.setProjectDSSFileName(newDssFileName);

            // Point the met store to the new project directory
            ProjectDataRegistry.getTaskManager().setProjectDirectory( path );
            // The task manager is moved to the new directory and its stored paths rebased on it.
            ProjectDataRegistry.getTaskManager().rebasePaths( path );

            // Set project attributes
            project.setName( newName, path );
            // An empty description keeps the old one.
            if ( description.length() > 0 )
                project.setDescription( description );
            project.modelModified();

            // localize specified data to new project name
            HashMap<String, String> unitChangeMap = new HashMap<>();
            
            // Global data is reloaded from the new path, internal data localized from the old DSS
            // file, then references to the old directory are moved to the new one before the
            // rename is finished.
            project.setGlobalData( path, unitChangeMap );
            project.localizeInternalData(oldDssFileName, true);
            project.updateSubordinateExternalData(oldProjectPath,path);
            project.finishRename();

            result = project.saveAll();
            if ( result < 0 ) {
                return result;
            }

            // remove the first recent project with the old name
            Iterator<ProjectEntry> iter = recentProjects.iterator();
            while ( iter.hasNext() ) {
                ProjectEntry entry = iter.next();

                if (DataUtil.nameComparator().equals(entry.getName(), oldProjectName) ) {
                    iter.remove();
                    notifyRecentProjectsChanged();
                    break;
                }
            }

            // Registers the new name and path in the known list, sets dirtyFlag and puts the
            // project at the front of the recent list.
            addProject();

            Object msgData [] = new Object[3];
            msgData[0] = oldProjectName;
            msgData[1] = newName;
            HecTime ht = new HecTime( 0 );
            ht.setCurrent();
            msgData[2] = DataUtil.formatTime( ht, true );
            ErrorProcessor.notifyError( 10017,
                    msgData, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST );

            notifyProjectRenamed();

            return 0;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns -1 with no project, otherwise the result of deleteComponents, or 0 when neither flag
     * is set. The project is taken down directly rather than through closeProject, so there is no
     * description sync, onProjectClosing or garbage-collection task.
     */
    public int deleteProject( boolean deleteModels, boolean deleteGage ) {
        lock.lock();

        try {
            if ( project == null )
                return -1;
            int result = 0;
            if ( deleteModels || deleteGage ) {
                result = project.deleteComponents( deleteModels, deleteGage );
            }
            // The entry leaves the known and recent lists before observers hear onProjectDeleting,
            // while project is still set.
            removeProject( project.projectFileName() );
            notifyProjectDeleting();
            // Captured before project is cleared, for the file deletions below.
            String path = project.projectDirectory();
            String projectFileName = project.projectFileName();

            project.closeProject();
            project.releaseReferences();
            project.releaseLock();
            project = null;

            // With neither flag set, only the list entries go and the files stay on disk.
            if ( deleteModels || deleteGage ) {
                deleteLockFile( projectFileName );

                File file = new File( path );
                // File.delete on a directory removes it only when it is empty.
                if ( file.exists() )
                    file.delete();
            }
            // Saved here rather than at close, so the settings file no longer lists the deleted
            // project.
            if ( dirtyFlag )
                saveValues();

            return result;
        }
        finally {
            lock.unlock();
        }

    }

    /**
     * Returns 0 when saving is suppressed or written, -1 when the file is not writable (including
     * missing) or the write fails. Blocks are written in the order the constructor needs: known
     * projects, recent projects, screen settings, program settings.
     */
    public int saveValues() {
        if ( noSave )
            return 0;

        File file = new File( projectsFilePath );
        if ( !file.canWrite() ) {
            Object msgData [] = new Object[1];
            msgData[0] = projectsFilePath;
            ErrorProcessor.notifyError( 10006,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return -1;
        }
        PrintWriter pw = null;

        try {
            // PrintWriter reports write errors through checkError instead of throwing.
            pw = new PrintWriter( new FileWriter( file ) );
            ProjectEntry project;
            Iterator<ProjectEntry> iter = projectList().iterator();
            while ( iter.hasNext() ) {
                project = iter.next();
                // Each known project is written as one block, e.g. "Project: Alpha", "
                // Description: Flood study", "     File Name: /data/Alpha/Alpha.hms", "End:" and a
                // blank line.
                pw.println( "Project: " + project.getName() );
                pw.println( "     Description: " + project.getType() );
                pw.println( "     File Name: " + project.getId() );
                pw.println( "End:" );
                pw.println();
            }
            // Recent entries share one block with a single End, in the three-line form
            // loadRecentProjects reads.
            if ( recentProjects != null && recentProjects.size() > 0 ) {
                pw.println( "Recent Projects:" );
                iter = recentProjects.iterator();
                while ( iter.hasNext() ) {
                    project = iter.next();
                    pw.println( "     Project: " + project.getName() );
                    pw.println( "     Description: " + project.getType() );
                    pw.println( "     File Name: " + project.getId() );
                }
                pw.println( "End:" );
            }
            pw.println();

            pw.println( "Screen Settings:" );
            if ( screenX >= 0 ) {
                pw.println( "     Screen X: " + screenX );
            }
            if ( screenY >= 0 ) {
                pw.println( "     Screen Y: " + screenY );
            }
            if ( screenWidth >= 0 ) {
                pw.println( "     Screen Width: " + screenWidth );
            }
            if ( screenHeight >= 0 ) {
                pw.println( "     Screen Height: " + screenHeight );
            }

            if ( screenMaximized != null && screenMaximized.length() > 0 ) {
                pw.println( "     Screen Maximized: " + screenMaximized );
            }
            else
                pw.println( "     Screen Maximized: normal" );
            if ( splitVertical >= 0 ) {
                pw.println( "     Split Vertical: " + splitVertical );
            }
            if ( splitExplorer >= 0 ) {
                pw.println( "     Split Explorer: " + splitExplorer );
            }
            if ( splitMessage >= 0 ) {
                pw.println( "     Split Message: " + splitMessage );
            }
            pw.println( "End:" );
            pw.println();

            settings.saveSettings( pw );
            // Turns a silent PrintWriter failure into an IOException so it reaches the error
            // report below.
            if ( pw.checkError() )
                throw new IOException( projectsFilePath );
        }
        catch ( IOException ioe ) {
        	logger.log(Level.WARNING, ioe, ioe::getMessage);
            Object msgData [] = new Object[1];
            msgData[0] = projectsFilePath;
            ErrorProcessor.notifyError( 10007,
                    msgData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return -1;
        }
        finally {
            if ( pw != null )
                pw.close();
        }
        // Reached only after a write with no error, so a failed save leaves the manager dirty.
        dirtyFlag = false;
        return 0;
    }

    /**
     * Reads two recent-list forms from the shared line list. In the older form a Project line
     * followed by another Project or End holds only a name, which is looked up in the known list.
     * In the newer form Project, Description and FileName lines build an entry that is kept only
     * if its file exists and matches a known entry.
     */
    private void loadRecentProjects( List<ParsedLine> list ) {
        String name = "";
        String type = "";
        ParsedLine parms = null;
        for ( int i = 0; i < list.size(); i++ ) {
            parms = list.get( i );
            if ( parms.used )
                continue;

            if ( parms.key.compareToIgnoreCase( "RecentProjects" ) == 0 ) {
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "Project" ) == 0 ) {
                // get next key
                ParsedLine nextParms = list.get( i + 1 );
                // Reads the following line to tell the older name-only form from the newer
                // three-line form.
                if ( nextParms.key.compareToIgnoreCase( "Project" ) == 0
                        || nextParms.key.compareToIgnoreCase( "End" ) == 0 ) {
                    // Older version of recent projects
                    ProjectEntry entry = null;
                    Iterator<ProjectEntry> iter = projectList().iterator();
                    while ( iter.hasNext() ) {
                        ProjectEntry ent = iter.next();
                        if (DataUtil.nameComparator().compare(ent.getName(), parms.value) == 0) {
                            // A copy of the known entry is used, so later changes to the recent
                            // entry do not touch the known one.
                            entry = new ProjectEntry (ent.getName(), ent.getType(), ent.getId());
                            break;
                        }
                        entry = null;
                    }
                    if ( entry == null ) {
                        // An unmatched old-format name gets an empty path, which projectExists
                        // never accepts, so it is dropped.
                        entry = new ProjectEntry( parms.value, "", "" );
                    }
                    if ( projectExists( entry ) ) {
                        recentProjects.add( entry );
                    }
                }
                else {
                    // Newer form: hold the name until the FileName line completes the entry.
                    name = parms.value;
                }
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "Description" ) == 0 ) {
                type = parms.value;
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "FileName" ) == 0 ) {
                // Name and type reset after each entry, so a missing Description gives the next
                // entry an empty one.
                ProjectEntry entry = new ProjectEntry( name, type, parms.value );
                name = "";
                type = "";
                File file = new File( entry.getId());
                if ( file.exists()) {
                    if ( projectExists( entry ) ) {
                        recentProjects.add( entry );
                    }
                }
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "End" ) == 0 ) {
                parms.used = true;
            }
        }
    }

    /**
     * Moves the project of the given file to the front of the recent list, under its entry in the
     * project list when it has one.
     */
    public void addRecentProject( String projectFileName ) {
        // Exact path comparison against a copy of the known list; a match reuses that entry with
        // its name and description.
        ProjectEntry entry = null;
        for ( ProjectEntry ent : projectList() ) {
            if ( ent.getId().equals( projectFileName ) ) {
                entry = ent;
                break;
            }
        }
        if ( entry == null ) {
            // An unknown path is named after its file, e.g. "/data/Alpha/Alpha.hms" gives "Alpha",
            // with an empty description.
            String name = new File( projectFileName ).getName().replaceFirst( "\\.hms$", "" );
            entry = new ProjectEntry( name, "", projectFileName );
        }
        addRecentProject( entry );
    }

    /**
     * Removes the first entry that compareWith treats as equal, puts the new one at index 0 and
     * drops the last when the list passes four, so a fifth distinct project pushes out the oldest.
     * Observers are notified on every call.
     */
    private void addRecentProject( ProjectEntry project ) {
        Iterator<ProjectEntry> iter = recentProjects.iterator();
        while ( iter.hasNext() ) {
            ProjectEntry nextProject = iter.next();
            if ( project.compareWith( nextProject ) == 0 ) {
                iter.remove();
                break;
            }
        }

        recentProjects.add( 0, project );
        if ( recentProjects.size() > 4 ) {
            recentProjects.remove( recentProjects.size() - 1 );
        }
        notifyRecentProjectsChanged();
    }

    /**
     * Screen X and Y are parsed as doubles and the sizes and split positions as ints, matching how
     * saveValues prints them.
     */
    private void loadScreenSettings( List<ParsedLine> list ) {
        ParsedLine parms = null;
        Iterator<ParsedLine> iter = list.iterator();
        while ( iter.hasNext() ) {
            parms = iter.next();
            if ( parms.used )
                continue;

            if ( parms.key.compareToIgnoreCase( "ScreenSettings" ) == 0 ) {
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "ScreenX" ) == 0 ) {
                screenX = Double.parseDouble(parms.value);
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "ScreenY" ) == 0 ) {
                screenY = Double.parseDouble(parms.value);
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "ScreenWidth" ) == 0 ) {
                screenWidth = Integer.parseInt( parms.value );
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "ScreenHeight" ) == 0 ) {
                screenHeight = Integer.parseInt( parms.value );
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "ScreenMaximized" ) == 0 ) {
                screenMaximized = parms.value;
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "SplitVertical" ) == 0 ) {
                splitVertical = Integer.parseInt( parms.value );
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "SplitExplorer" ) == 0 ) {
                splitExplorer = Integer.parseInt( parms.value );
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "SplitMessage" ) == 0 ) {
                splitMessage = Integer.parseInt( parms.value );
                parms.used = true;
            }
            else if ( parms.key.compareToIgnoreCase( "End" ) == 0 ) {
                parms.used = true;
            }
        }
    }

    private void deleteLockFile( String projectFileName ) {
        String path = FileUtil.parentPath( projectFileName );
        // The lock file sits beside the project file with the same base name:
        // "/data/Alpha/Alpha.hms" gives "/data/Alpha/Alpha.access".
        String fileName = FileUtil.addExtension( FileUtil.removeExtension( FileUtil.fileName( projectFileName ) ), ".access" );
        File file = new File( FileUtil.joinPath( path, fileName ) );
        if ( file.exists() )
            file.delete();
    }

    // Returns 0 if no lock can be taken, 1 if the project is locked elsewhere, 2 if the lock is available
    private static int checkLockStatus( String projectFileName ) {
        String path = FileUtil.parentPath( projectFileName );
        String fileName = FileUtil.addExtension( FileUtil.removeExtension( FileUtil.fileName( projectFileName ) ), ".access" );
        String fileName2 = FileUtil.joinPath( path, fileName );
        File file = new File( fileName2 );
        // A missing lock file, and its folder if needed, is created first; if it still does not
        // exist the result is 0.
        if ( !file.exists() ) {
            File parent = file.getParentFile();
            if ( !parent.exists() ) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            }
            catch ( IOException ioe ) {
            	logger.log(Level.WARNING, ioe, ioe::getMessage);
            }
            finally {
                if ( !file.exists() ) {
                    return 0;
                }
            }
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile( file, "rw" );
        }
        catch ( FileNotFoundException e ) {
        	logger.log(Level.WARNING, e, e::getMessage);
            return 0;
        }
        FileChannel ch = raf.getChannel();
        try {
            // tryLock returns null when another process holds the lock, giving 1.
            FileLock lock = ch.tryLock();
            if 	( lock == null ) {
                raf.close();
                return 1;
            }
            // The lock is released and the RandomAccessFile closed on the success path.
            lock.close();
            raf.close();
        }
        catch ( OverlappingFileLockException e ) {
        	logger.log(Level.WARNING, e, e::getMessage);
            try {
                raf.close();
            }
            catch ( IOException exc ) {
            	logger.log(Level.WARNING, exc, exc::getMessage);
            }
            return 1;
        }
        catch ( IOException e ) {
        	logger.log(Level.WARNING, e, e::getMessage);
            try {
                raf.close();
            }
            catch ( IOException exc ) {
            	logger.log(Level.WARNING, exc, exc::getMessage);
            }
            return 0;
        }
        return 2;

    }

    /**
     * Returns the settings file path whether or not creation succeeded. FileUtil.initialize runs
     * every time; a missing file is created with default screen settings and a Program Settings
     * block giving the user's default directory as Projects Home.
     */
    private String ensureProjectFile() {
        String fileName = getProjectFilePath();
        File file = new File( fileName );
        
        FileUtil.initialize();
        
        if ( !file.exists() ) {
            try {
                File file1 = new File( file.getParent() );
                file1.mkdirs();
                file.createNewFile();
                PrintWriter pw = new PrintWriter( new FileWriter( file ) );
                pw.println( "Screen Settings:" );
                pw.println( "     Screen X: 25" );
                pw.println( "     Screen Y: 25" );
                pw.println( "     Screen Width: 750" );
                pw.println( "     Screen Height: 550" );
                pw.println( "     Screen Maximized: normal" );
                pw.println( "     Split Vertical: 175" );
                pw.println( "     Split Explorer: 225" );
                pw.println( "     Split Message: 375" );
                pw.println( "End:" );
                pw.println();

                pw.println( "Program Settings:" );
                String projectDir = "";
                JFileChooser jfc;
                try {
                    // The default directory comes from JFileChooser's file system view; if
                    // building the chooser throws, the file system view is asked directly.
                    jfc = new JFileChooser();
                    File desktopDir = jfc.getFileSystemView().getDefaultDirectory();
                    projectDir = desktopDir.toString();
                }
                catch ( Exception e ) {
                	logger.log(Level.WARNING, e, e::getMessage);
                    projectDir = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
                }

                pw.println( "     Projects Home: " + projectDir );
                pw.println( "End:" );
                pw.close();
            }
            catch ( IOException ioe ) {
            	// A creation failure is only logged; the constructor's exists check then finds no
            	// readable file and marks the manager dirty.
            	logger.log(Level.WARNING, ioe, ioe::getMessage);
                ioe.printStackTrace();
            }
        }
        return fileName;
    }

    // Observer Pattern
    public void registerObserver(ProjectObserver observer) {
        // No duplicate check, so an observer added twice is notified twice.
        observers.add(observer);
    }

    public void unregisterObserver(ProjectObserver observer) {
        // Removes only the first occurrence of the observer.
        observers.remove(observer);
    }

    /**
     * Copy used by the ProjectListener notices, so a callback can change the observer list safely
     * during the loop.
     */
    private List<ProjectObserver> observerSnapshot() {
        return new ArrayList<ProjectObserver>(observers);
    }

    private void notifyProjectOpened() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            // Passes the current project, which the open, reopen and copy paths have just set.
            observer.onProjectOpened(project);
        }
    }

    private void notifyRecentProjectsChanged() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            // Observers receive the live recent list, not a copy.
            observer.onProjectsChanged(recentProjects);
        }
    }

    /**
     * The closing, deleting, renaming and renamed notices call the callbacks onProjectClosing,
     * onProjectDeleting, onProjectRenaming and onProjectRenamed.
     */
    private void notifyProjectClosing() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            observer.onProjectClosing(project);
        }
    }

    private void notifyProjectDeleting() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            observer.onProjectDeleting(project);
        }
    }

    private void notifyProjectRenaming() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            observer.onProjectRenaming(project);
        }
    }

    private void notifyProjectRenamed() {
        List<ProjectObserver> list = new ArrayList<>(this.observers);
        Iterator<ProjectObserver> iter = list.iterator();
        while (iter.hasNext()) {
        	ProjectObserver observer = iter.next();
            observer.onProjectRenamed(project);
        }
    }

    private void notifyCopyPrepare() {
        // Only observers that also implement ProjectListener receive the copy, model, release and
        // status notices; the rest are skipped.
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener)
        		((ProjectListener)observer).onCopyPrepare();
        }
    }

    private void notifyCopyComplete() {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener)
        		((ProjectListener)observer).onCopyComplete();
        }
    }

    private void notifyProjectCopying(String name, String dir) {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener) {
        		ProjectListener listener = (ProjectListener)observer;
        		listener.onProjectCopying(name, dir);
        	}
        }
    }

    private void notifyProjectCopied(String name, String dir) {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener) {
        		ProjectListener listener = (ProjectListener)observer;
        		listener.onProjectCopied(name, dir);
        	}
        }
    }

    protected void notifyModelUpdated() {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener) {
        		ProjectListener listener = (ProjectListener)observer;
        		listener.onModelUpdated();
        	}
        }
    }

    protected void notifyProjectReleased() {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener) {
        		ProjectListener listener = (ProjectListener)observer;
        		listener.onProjectReleased();
        	}
        }
    }

    protected void notifyProjectStatus(int status) {
        for (ProjectObserver observer : observerSnapshot()) {
        	if (observer instanceof ProjectListener) {
        		ProjectListener listener = (ProjectListener)observer;
        		listener.onProjectStatus(status);
        	}
        }
    }

    public static String getProjectFilePath() {
        // Fixed file name under the settings directory from FileUtil.
        return FileUtil.settingsDirectory() + File.separator + "projects413.hms";
    }
}
