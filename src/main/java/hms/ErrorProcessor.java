/*
 * Static hub that turns numbered or plain text messages into output for the program: console
 * lines, a shared log writer, Swing popups and registered observers. Every notifyError overload
 * and processCodedMessage funnels into deliverMessage, which runs those outputs in that order. The
 * log writer and the observer list are each guarded by their own lock, and observers are always
 * called on a snapshot of the list. Popups are queued with invokeLater, so they appear after the
 * caller returns. The save-notice flag is set by issueProjectSaveMessage and cleared by
 * resetProjectSaveMessage; canProjectFilesBeSaved reports false while it is set.
 */
package hms;

import hec.heclib.util.HecTime;

import hms.model.ModelException2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ErrorProcessor {
    private static final Logger LOGGER = Logger.getLogger(ErrorProcessor.class.getName());
    /**
     * Shared log destination; while it is null, writeLine drops every line without error.
     */
    private static PrintWriter logStream = null;
    private static ReentrantLock streamLock = new ReentrantLock();
    private static ArrayList<ErrorObserver> observers = new ArrayList<>();
    private static ReentrantLock observerLock = new ReentrantLock();
    /**
     * Only gates the popup tasks; console output, logging and observers still run when this is
     * false.
     */
    private static boolean showPopups = true;

    /**
     * Set by the first save notice and left set until resetProjectSaveMessage, so the notice
     * appears once per reset and canProjectFilesBeSaved stays false meanwhile.
     */
    private static boolean projectSaveNoticed = false;

    private static boolean isShowPopups() {
        return showPopups;
    }

    public static void setShowPopups(boolean showPopupsIn) {
        showPopups = showPopupsIn;
    }

    public static void setLogFileStream(PrintWriter logStreamIn) {
        streamLock.lock();
        try {
            // The outgoing writer is flushed so its buffered lines are not lost, but it is not
            // closed here; on the first call it is null and the resulting NullPointerException is
            // swallowed.
            try {
                logStream.flush();
            } catch (NullPointerException ignored) {
            }
            logStream = logStreamIn;
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * Flushes after every line, so each message is in the log as soon as it is delivered.
     */
    private static void writeLine(String s) {
        streamLock.lock();
        try {
            if (logStream != null) {
                logStream.println(s);
                logStream.flush();
            }
        } finally {
            streamLock.unlock();
        }
    }

    /**
     * For POPUP the text has no level prefix yet, so one is added for the log; DISPLAYLIST text
     * already carries it. Errors are always logged, while warnings and notes follow the settings
     * flags, and if getSettings() returns null the NullPointerException branch logs them anyway.
     * An UNKNOWN level reaches no log line, popup or observer.
     */
    private static void deliverMessage(String whichText, ErrorLevel errorLevel, ErrorDestination destination) {
        HmsModelData.printToConsole(whichText, errorLevel);

        if (destination.equals(ErrorDestination.POPUP)) {
            if (errorLevel.equals(ErrorLevel.ERROR)) {
                writeLine("ERROR:  " + whichText);
            } else if (errorLevel.equals(ErrorLevel.WARNING)) {
                try {
                    if (ProjectDataRegistry.getSettings().isWriteWarningToLog()) {
                        writeLine("WARNING:  " + whichText);
                    }
                } catch (NullPointerException npe) {
                    writeLine("WARNING:  " + whichText);
                }
            } else if (errorLevel.equals(ErrorLevel.NOTE)) {
                try {
                    if (ProjectDataRegistry.getSettings().isWriteNoteToLog()) {
                        writeLine("NOTE:  " + whichText);
                    }
                } catch (NullPointerException npe) {
                    writeLine("NOTE:  " + whichText);
                }
            }
        } else {
            if (errorLevel.equals(ErrorLevel.ERROR)) {
                writeLine(whichText);
            } else if (errorLevel.equals(ErrorLevel.WARNING)) {
                try {
                    if (ProjectDataRegistry.getSettings().isWriteWarningToLog()) {
                        writeLine(whichText);
                    }
                } catch (NullPointerException npe) {
                    writeLine(whichText);
                }
            } else if (errorLevel.equals(ErrorLevel.NOTE)) {
                try {
                    if (ProjectDataRegistry.getSettings().isWriteNoteToLog()) {
                        writeLine(whichText);
                    }
                } catch (NullPointerException npe) {
                    writeLine(whichText);
                }
            }
        }

        if (destination.equals(ErrorDestination.POPUP) && isShowPopups()) {
            if (errorLevel.equals(ErrorLevel.ERROR)) {
                SwingUtilities.invokeLater(new ErrorPopupTask(whichText));
            } else if (errorLevel.equals(ErrorLevel.WARNING)) {
                SwingUtilities.invokeLater(new WarningPopupTask(whichText));
            } else if (errorLevel.equals(ErrorLevel.NOTE)) {
                SwingUtilities.invokeLater(new NotePopupTask(whichText));
            }
        }

        // Iterating a snapshot lets an observer register or unregister from inside its callback,
        // and no lock is held while callbacks run.
        List<ErrorObserver> observerList = copyObservers();
        for (ErrorObserver rObserver : observerList) {
            if (rObserver.destination().equals(destination) || rObserver.destination().equals(ErrorDestination.UNKNOWN)) { //Only call if the destinations match, or the observer is interested in both destinations.
                if (errorLevel.equals(ErrorLevel.NOTE)) {
                    rObserver.observeNote(whichText);
                } else if (errorLevel.equals(ErrorLevel.WARNING)) {
                    rObserver.observeWarning(whichText);
                } else if (errorLevel.equals(ErrorLevel.ERROR)) {
                    rObserver.observeError(whichText);
                }
            }
        }
    }

    public static void resetProjectSaveMessage() {
        projectSaveNoticed = false;
    }

    /**
     * Emits message 10 as a popup note only on the first call after a reset; later calls do
     * nothing.
     */
    public static void issueProjectSaveMessage() {
        if (!projectSaveNoticed) {
            projectSaveNoticed = true;
            notifyError(10, null, ErrorLevel.NOTE, ErrorDestination.POPUP);
        }
    }

    public static boolean canProjectFilesBeSaved() {
        if (projectSaveNoticed) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Popup text gets no prefix here because deliverMessage adds one for the log. Example: ("x",
     * WARNING, DISPLAYLIST) becomes "WARNING:  x"; an UNKNOWN level gets no prefix.
     */
    public static void notifyError(String shortText, ErrorLevel errorLevel, ErrorDestination destination) {
        //The short text shouldn't contains "ERROR:" or "NOTE:"

        String error = null;

        if (destination == ErrorDestination.POPUP) {
            error = "";
        } else if (errorLevel == ErrorLevel.NOTE) {
            error = "NOTE:  ";
        } else if (errorLevel == ErrorLevel.WARNING) {
            error = "WARNING:  ";
        } else if (errorLevel == ErrorLevel.ERROR) {
            error = "ERROR:  ";
        } else {
            error = "";
        }

        error = error.concat(shortText);
        deliverMessage(error, errorLevel, destination);
    }

    public static void notifyError(String whichText, ErrorDestination destination) {
        // The level is read from the prefix of the text itself, and the text is delivered
        // unchanged.
        ErrorLevel errorLevel = ErrorLevel.fromMessage(whichText);

        if (errorLevel.equals(ErrorLevel.UNKNOWN)) {
            LOGGER.warning("Malformed error message: " + whichText);
            // Text whose level cannot be recognised goes only to the Java logger and is otherwise
            // dropped.
            return;
        } else {
            deliverMessage(whichText, errorLevel, destination);
        }
    }

    /**
     * Display-list messages carry the number in the prefix. Example: (42, args, ERROR,
     * DISPLAYLIST) gives "ERROR 42:  " followed by the formatted text; a popup gets only the text.
     * An empty template appends the fallback sentence instead.
     */
    public static void notifyError(int whichMsg, Object[] variables, ErrorLevel errorLevel, ErrorDestination destination) {
        String error = null;

        if (destination == ErrorDestination.POPUP) {
            error = "";
        } else if (errorLevel == ErrorLevel.NOTE) {
            error = "NOTE " + Integer.toString(whichMsg) + ":  ";
        } else if (errorLevel == ErrorLevel.WARNING) {
            error = "WARNING " + Integer.toString(whichMsg) + ":  ";
        } else if (errorLevel == ErrorLevel.ERROR) {
            error = "ERROR " + Integer.toString(whichMsg) + ":  ";
        } else {
            error = "";
        }

        String message = getMessage(whichMsg, variables);

        if (message != null && message.length() > 0) {
            error += message;
        } else {
            error += "Could not find text for message:";
        }

        deliverMessage(error, errorLevel, destination);
        error = null;
    }

    /**
     * Reports the throwable to the display list as error 10000, using message 100 for
     * OutOfMemoryError and message 10000 otherwise. It then writes a diagnostic file named
     * hms*.log in the temp directory with the version, build, time, Java version, message and
     * stack trace.
     */
    public static void notifyError(Throwable t) {
        String msg = "ERROR 10000:  ";
        if (t instanceof OutOfMemoryError) {
            msg = msg.concat(getMessage(100, null));
        } else {
            msg = msg.concat(getMessage(10000, null));
        }

        deliverMessage(msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        File wusTemp = new File(FileUtil.getTempDirectory());

        try {
            File tempFile = File.createTempFile("hms", ".log", wusTemp);
            PrintStream outStream = new PrintStream(tempFile);
            outStream.println("Version: " + HmsVersion.getFullVersion());
            outStream.println("Build: " + HmsVersion.getRevisionNumber());
            // Starts from zero and then takes the current clock time for the stamp.
            HecTime hecTime = new HecTime(0);
            hecTime.setCurrent();
            outStream.println("Time Stamp: " + hecTime.dateAndTime());
            outStream.println("Java: " + System.getProperty("java.version"));
            outStream.println();
            outStream.println("Available Message");
            outStream.println(t.getMessage());
            outStream.println();
            outStream.println("Available Stack Trace");
            t.printStackTrace(outStream);
            outStream.close();
        } catch (IOException ioe) {
        } finally {
            t.printStackTrace();
        }
    }

    /**
     * MessageFormat replaces {0}, {1}, … in the template with the array entries; for instance the
     * template "Basin {0}" with {"B1"} gives "Basin B1". An empty template yields null, which
     * callers test for.
     */
    public static String getMessage(int whichMsg, Object[] variables) {
        String error = null;

        String tempString = Messages.getMessageText(whichMsg);


        if (tempString.length() > 0) {
            error = MessageFormat.format(tempString, variables);
        }

        return error;
    }

    /** The text of a message that takes no arguments. */
    public static String getMessage(int whichMsg) {
        return getMessage(whichMsg, new Object[0]);
    }

    /** The text of a message that takes one argument. */
    public static String getMessage(int whichMsg, Object variable) {
        return getMessage(whichMsg, new Object[] {variable});
    }

    /**
     * Builds level text, a space, the number, a colon and a single space, then the message, so it
     * differs from the double-space prefix used by notifyError.
     */
    public static String getFormattedMessage(ErrorLevel level, int which, Object[] variables) {
        String message = getMessage(which, variables);
        String formatted;
        formatted = level.toString() + " " + which + ": " + message;
        return formatted;
    }

    /**
     * Parses brace groups: the first gives the message number, the second gives the level from its
     * first letter (W, E or N in either case), and every later group becomes a string argument.
     * Text between groups is collected but discarded at the next '{'. Example: "{42}{Warning}{B1}"
     * leads to notifyError(42, ["B1"], WARNING, DISPLAYLIST).
     */
    public static void processCodedMessage(String whichText) {
        StringBuilder word = new StringBuilder();
        List<Object> data = new ArrayList<>();

        int section = 0;
        ErrorLevel level = ErrorLevel.UNKNOWN;
        int which = 0;

        for (int i = 0; i < whichText.length(); i++) {
            char c = whichText.charAt(i);

            if (c == '{') {
                word = new StringBuilder();
                section++;
            } else if (c == '}') {
                if (section == 1) {
                    which = Integer.parseInt(word.toString());
                } else if (section == 2) {
                    switch (word.charAt(0)) {
                        case 'W':
                        case 'w':
                            level = ErrorLevel.WARNING;
                            break;
                        case 'E':
                        case 'e':
                            level = ErrorLevel.ERROR;
                            break;
                        case 'N':
                        case 'n':
                            level = ErrorLevel.NOTE;
                            break;
                        default:
                            break;
                    }
                } else {
                    data.add(word.toString());
                }
            } else if (c != ' ' || i == 0 || whichText.charAt(i - 1) != ' ') {
                word.append(c);
            }
        }

        notifyError(which, data.toArray(), level, ErrorDestination.DISPLAYLIST);

        // The throw comes after delivery so the error is shown and logged before the exception
        // unwinds the caller.
        if (level == ErrorLevel.ERROR) {
            throw new ModelException2();
        }
    }

    /**
     * Returns a new list even when there are no observers, so callers can always iterate it.
     */
    private static List<ErrorObserver> copyObservers() {
        observerLock.lock();
        try {
            List<ErrorObserver> list = new ArrayList<>();

            if (observers != null && observers.size() > 0) {
                list.addAll(observers);
            }

            return list;
        } finally {
            observerLock.unlock();
        }
    }

    public static void registerObserver(ErrorObserver observer) {
        observerLock.lock();
        try {
            // Duplicates are not checked, so an observer registered twice receives each message
            // twice; remove drops one occurrence.
            observers.add(observer);
        } finally {
            observerLock.unlock();
        }
    }

    public static void unregisterObserver(ErrorObserver observer) {
        observerLock.lock();
        try {
            observers.remove(observer);
        } finally {
            observerLock.unlock();
        }
    }

    /**
     * Hands the processor to every observer currently registered, using the snapshot so callbacks
     * may change registrations.
     */
    public static void setSimulationMessageProcessor(HmsModelData processor) {
        List<ErrorObserver> copy = copyObservers();
        for (ErrorObserver observer : copy) {
            observer.observeSimulationMessageProcessor(processor);
        }
    }
}
