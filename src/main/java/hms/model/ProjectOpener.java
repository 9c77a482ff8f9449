/*
 * Opens a project file after checking it can be opened. First its Version entry is compared with
 * the program version, and the user is asked to confirm conversion when the version is unknown or
 * older. Then DssMigrator migrates the project if needed, and finally OpenProjectTask runs on a
 * worker thread while the caller waits. The two flags are reset at the start of each open, so
 * callers read isConversionCancelled and isNewerVersion to learn why the last open was refused.
 */
package hms.model;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.Messages;
import hms.gui.datasource.DataSourceDialog;
import hms.gui.datasource.InvalidDataFilter;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.load.migrate.DssMigrator;
import hms.task.OpenProjectTask;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ProjectOpener {

	private static final Logger logger =
		Logger.getLogger(ProjectOpener.class.getName());

    /**
     * Set when the user declines conversion of an unknown-version or older project.
     */
    private boolean conversionCancelled;
    /**
     * Set when the project was written by a newer program version.
     */
    private boolean newerVersion;
    
    /**
     * Opens the specified project as long as it is valid and can be migrated if necessary.
     * 
     * @param parent parent for any dialogs to be shown
     * @param projectPath the path to the project file to open
     * @return true iff the project passed the checks and loading was started
     */
    public boolean openProject(Window parent, String projectPath) {
    	setConversionCancelled(false);
    	setNewerVersion(false);
    	boolean result = false;
        // An empty path returns false without showing any dialog.
        if (!projectPath.isEmpty()) {
        	boolean okToOpen = checkVersion(parent, projectPath);
        	// Short-circuit &&, so migration runs only when the version check accepted the
        	// project.
        	okToOpen = okToOpen && hasValidProjectFile(projectPath);
        	if (okToOpen) {
        		result = true;
    			loadProject(projectPath, false);
        	}
        }
    	return result;
    }

    /**
     * Opens the specified project as long as it is valid and can be migrated if necessary.
     * 
     * @param parent parent for any dialogs to be shown
     * @param projectPath the path to the project file to open
     * @param readOnly passed on to the loading step, which does not use it
     * @return true iff the project passed the checks and loading was started
     */
	public boolean openProjectWithOptions(Window parent, String projectPath, boolean readOnly) {
    	setConversionCancelled(false);
    	setNewerVersion(false);
    	boolean result = false;
        if (!projectPath.isEmpty()) {
        	boolean okToOpen = checkVersion(parent, projectPath);
        	okToOpen = okToOpen && hasValidProjectFile(projectPath);
        	if (okToOpen) {
        		result = true;
    			loadProject(projectPath, readOnly);
        	}
        }
    	return result;
	}
	
    /**
     * Returns true when the project may be opened. An unknown version needs the user to choose
     * Convert. An older version needs the same choice, unless the settings turn that warning off.
     * An equal version passes. A newer version is always refused, with an error dialog.
     */
    private boolean checkVersion(Window parent, String projectPath) {
    	boolean okToOpen = false;

    	File f = new File(projectPath);
        String projectVersion = readVersion(f);
        String programVersion = HmsVersion.getVersion(2);
        // readVersion returns an empty string when the file has no Version entry or cannot be
        // read; that case is treated as an unknown version.
        if (projectVersion.length() == 0) {
        	Object[] messageArguments = { programVersion };
            String msg = Messages.getString("ProjectOpener_UnknownVersion");
            msg = MessageFormat.format(msg, messageArguments);
            Object[] options = new Object[] { Messages.getString("ProjectOpener_ConvertButton"), Messages.getString("ProjectOpener_CancelButton") };
            // Cancel (options[1]) is the default button.
            JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
            JDialog dialog = pane.createDialog(parent, Messages.getString("ProjectOpener_ConvertProjectTitle"));
            dialog.setAlwaysOnTop(false);
            dialog.setAlwaysOnTop(true);
	        // setVisible blocks on the modal dialog, so the focus request is queued beforehand and
	        // runs on the event thread while the dialog is showing.
	        SwingUtilities.invokeLater(new OpenDialogFocuser(this, dialog));
	        dialog.setVisible(true);
	        dialog.toFront();
	        // getValue returns the option object the user picked, compared by identity. Closing
	        // the dialog without choosing counts as a cancel.
	        okToOpen = (pane.getValue() == options[0]);
	        if (!okToOpen) {
	        	setConversionCancelled(true);
	        	ErrorProcessor.notifyError(16001, new Object[] {}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	        }
        } else {
	        // Only the sign of the comparison matters. Negative means the project is older than
	        // the program.
	        int comparison = compareVersions(projectVersion, programVersion);
	        if (comparison < 0) {
	            // The current program version is newer than the project file's version.
	        	boolean isConfirmationRequired = ProjectDataRegistry.getSettings().isDisplayWarningUpgradeVersion();
	        	if (isConfirmationRequired) {
		        	Object[] messageArguments = { projectVersion, programVersion };
		            String msg = Messages.getString("ProjectOpener_OlderVersion");
		            msg = MessageFormat.format(msg, messageArguments);
		            Object[] options = new Object[] { Messages.getString("ProjectOpener_ConvertButton"), Messages.getString("ProjectOpener_CancelButton") };
		            JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
		            JDialog dialog = pane.createDialog(parent, Messages.getString("ProjectOpener_ConvertProjectTitle"));
	    			dialog.setAlwaysOnTop(false);
	    			dialog.setAlwaysOnTop(true);
			        SwingUtilities.invokeLater(new OlderVersionDialogFocuser(this, dialog));
			        dialog.setVisible(true);
			        dialog.toFront();
			        okToOpen = (pane.getValue() == options[0]);
			        if (!okToOpen) {
			        	setConversionCancelled(true);
			        	ErrorProcessor.notifyError(16001, new Object[] {}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			        }
	        	} else {
	        		okToOpen = true;
	        	}
	        } else if (comparison == 0) {
	            // The current program version is the same as the project file version.
	        	okToOpen = true;
	        } else if (comparison > 0) {
	            // The current program version is older than the project file version.
	        	Object[] messageArguments = { projectVersion, programVersion };
	            String msg = Messages.getString("ProjectOpener_NewerVersion");
	            msg = MessageFormat.format(msg, messageArguments);
				// The dialog offers no choice; this path always refuses the project and records a
				// newer version.
				JOptionPane pane = new JOptionPane(msg, JOptionPane.ERROR_MESSAGE);
	            JDialog dialog = pane.createDialog(parent, Messages.getString("ProjectOpener_IncompatibleProjectTitle"));
    			dialog.setAlwaysOnTop(false);
    			dialog.setAlwaysOnTop(true);
		        SwingUtilities.invokeLater(new NewerVersionDialogFocuser(this, dialog));
		        dialog.setVisible(true);
		        dialog.toFront();
		        okToOpen = false;
		        setNewerVersion(true);
	        	ErrorProcessor.notifyError(16002, new Object[] { projectVersion, programVersion }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	        }
        }
    	return okToOpen;
    }
    
    private boolean hasValidProjectFile(String projectPath) {
    	// The file name and its parent folder are handed to DssMigrator, whose false result stops
    	// the open.
    	File projectFile = new File(projectPath);
    	String projectBaseName = projectFile.getName();
    	String projectDirectory = projectFile.getParent();
        return DssMigrator.migrateIfNeeded(projectBaseName, projectDirectory);
    }

    /**
     * Runs OpenProjectTask on a one-thread executor and blocks on its result, so the caller waits
     * for loading to finish. shutdown right after submit lets the thread end once the task
     * completes.
     */
    private void loadProject(String projectPath, boolean readOnly) {
    	File f = new File(projectPath);
		HashMap<String,String> settings = new HashMap<>();
		OpenProjectTask openProjectTask = new OpenProjectTask(f, settings);
        DataSourceDialog.closeAll();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Integer> future =  executor.submit(openProjectTask);
		executor.shutdown();
		Integer result;
		try {
			result = future.get();
			// A non-zero result or no loaded project ends quietly here.
			if (result != 0) return;
			Project project = ProjectDataRegistry.getProject();
			if (project == null) return;
			SortedSet<String> missingDss = ProjectDataRegistry.findMissingFiles(project.name(), project.projectDirectory());
			// When data files are missing, a DataSourceDialog filtered to invalid data is created
			// on the event thread.
			if (!missingDss.isEmpty()) {
				// show the data source dialog for the missing files
				SwingUtilities.invokeLater(() -> {
					DataSourceDialog dialog = new DataSourceDialog(ProjectDataRegistry.getProject());
					InvalidDataFilter filter = new InvalidDataFilter();
					dialog.applyChange(filter);
					String title = DataSourceDialog.MISSING_TITLE;
					dialog.setTitle(title);
				});
			}
		} catch (InterruptedException ie) {
			logger.severe(ie::getMessage);
			// Restores the interrupt flag after logging.
			Thread.currentThread().interrupt();
		} catch (ExecutionException ee) {
			logger.severe(ee::getMessage);
		}
    }
    
    /**
     * Returns the value of the first line whose key is "Version", in any case. It returns an empty
     * string when there is no such line or reading fails; the failure is logged.
     */
    private String readVersion(File f) {
		String version = "";
		try {
			try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
				List<ParsedLine> lines = new ArrayList<>();
				if (FileUtil.readLines(reader, lines, false, false) > 0) {
					search:
					for (ParsedLine line : lines) {
						if (line.key.equalsIgnoreCase("Version")) {
							version = line.value;
							break search;
						}
					}
				}
			}
    	} catch (IOException x) {
			logger.log(Level.WARNING, x, x::getMessage);
   		}
		return version;
    }

    /**
     * Compares only the first two dot-separated sections, so each string must have at least two
     * sections or an ArrayIndexOutOfBoundsException is thrown. A third section is ignored, so
     * "4.11.1" and "4.11.2" compare as equal.
     */
    private static int compareVersions(String versionStr1, String versionStr2) {
        String[] firstVersionSections = versionStr1.split("\\.");
        String[] secondVersionSections = versionStr2.split("\\.");
        int result;
        int i = 0;
        {
        	final String section1 = firstVersionSections[i];
        	final String section2 = secondVersionSections[i];
        	// The shorter section is left-padded with spaces to the other's length. A space sorts
        	// before every digit, so digit strings compare numerically. Example: "4.9" against
        	// "4.11" ties on "4", then " 9" against "11" is negative.
        	int dif = section1.length() - section2.length();
        	StringBuilder sb = new StringBuilder(section1);
        	while (dif < 0) {sb.insert(0, ' '); ++dif;}
        	final String newString1 = sb.toString();
        	sb = new StringBuilder(section2);
        	while (dif > 0) {sb.insert(0, ' '); --dif;}
        	final String newString2 = sb.toString();
        	result = newString1.compareTo(newString2);
        }
        if (result == 0) {
        	i = 1;
        	final String section1 = firstVersionSections[i];
        	final String section2 = secondVersionSections[i];
        	int dif = section1.length() - section2.length();
        	StringBuilder sb = new StringBuilder(section1);
        	while (dif < 0) {sb.insert(0, ' '); ++dif;}
        	final String newString1 = sb.toString();
        	sb = new StringBuilder(section2);
        	while (dif > 0) {sb.insert(0, ' '); --dif;}
        	final String newString2 = sb.toString();
        	result = newString1.compareTo(newString2);
        }
        return result;
    }
    
    private void setConversionCancelled(boolean value) {
    	conversionCancelled = value;
    }
    
    public boolean isConversionCancelled() {
    	return conversionCancelled;
    }
    
    private void setNewerVersion(boolean value) {
    	newerVersion = value;
    }
    
    public boolean isNewerVersion() {
    	return newerVersion;
    }
}
