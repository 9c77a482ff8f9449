package hms;

import hms.gui.DialogManager;
import hms.gui.actions2.MainFrame;
import hms.model.ProjectManager;
import hms.model.data.ProjectDataRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Starts the program. Holds the engine (the project manager), the main window and the dialog
 * manager for the rest of the code. The engine is made by the constructor; the main window exists
 * only between launchInterface and shutdownInterface, so hmsFrame() may return null.
 */
public class Hms {
    private static final Logger logger = Logger.getLogger(Hms.class.getName());
    /** The start option of the program's debug mode. */
    private static final String DEBUG_OPTION = "-debug";

    private static ProjectManager engine;
    private static MainFrame frame;
    private static DialogManager dialogManager;
    private static String startupProject;

    /**
     * Starts the text and icon loading and the engine, which reads the program settings and the
     * projects list.
     *
     * @param embedded    true when a host program runs HMS (command handlers, plugins): the last
     *                    project is then not opened on start
     * @param startEngine true to create the engine when there is none yet
     */
    public Hms(boolean embedded, boolean startEngine) {
        Messages.startLoading();
        IconStore.startIconLoader();
        synchronized (Hms.class) {
            if (startEngine && engine == null) {
                engine = new ProjectManager(!embedded);
            }
            // The dialog manager binds its progress window to the engine, so it comes second.
            if (dialogManager == null) {
                dialogManager = new DialogManager();
            }
        }
    }

    /**
     * Program entry. The option -debug turns on the program's debug mode (the registry's loaded
     * flag); the first other argument, when given, names a project file to open once the main
     * window is shown. While the terms are not accepted the terms dialog is shown; accepting it
     * launches the interface, declining exits.
     */
    public static void main(String[] args) {
        for (String arg : args == null ? new String[0] : args) {
            if (DEBUG_OPTION.equals(arg)) {
                ProjectDataRegistry.setLoaded(true);
            } else if (startupProject == null) {
                startupProject = arg;
            }
        }
        new Hms(false, true);
        if (engine.programSettings().isLicenseAgreement()) {
            launchInterface(false);
        } else {
            new ApplicationFrame();
        }
    }

    /**
     * @return the engine, the manager of the open project and the program settings
     */
    public static ProjectManager hmsEngine() {
        return engine;
    }

    /**
     * @return the main window, or null while no interface is launched
     */
    public static MainFrame hmsFrame() {
        return frame;
    }

    /**
     * @return the manager of the program's dialogs
     */
    public static DialogManager hmsDialogManager() {
        return dialogManager;
    }

    /**
     * Creates the main window when there is none; it is set up and shown on the event thread.
     *
     * @param wait true to return only once the window is set up and shown
     * @return true when the interface is launched
     */
    public static boolean launchInterface(boolean wait) {
        if (engine == null) {
            new Hms(false, true);
        }
        final MainFrame window;
        synchronized (Hms.class) {
            if (frame != null) {
                return true;
            }
            frame = new MainFrame(engine, startupProject);
            window = frame;
            startupProject = null;
        }
        final Runnable initializer = window.initializer();
        if (!wait || SwingUtilities.isEventDispatchThread()) {
            if (wait) {
                initializer.run();
            } else {
                SwingUtilities.invokeLater(initializer);
            }
        } else {
            try {
                SwingUtilities.invokeAndWait(initializer);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Closes the dialogs and the main window; the engine stays.
     */
    public static void shutdownInterface() {
        final MainFrame window;
        synchronized (Hms.class) {
            window = frame;
            frame = null;
        }
        dialogManager.closeDialogs();
        if (window != null) {
            window.shutdown();
        }
    }

    /**
     * Closes the open project and writes the program settings and projects list when changed.
     */
    public static void shutdownEngine() {
        final ProjectManager manager;
        synchronized (Hms.class) {
            manager = engine;
            engine = null;
        }
        if (manager != null) {
            manager.close();
        }
    }
}
