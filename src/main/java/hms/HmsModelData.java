/*
 * Per-instance message processor: it turns numbered messages into text, prints them to the console
 * per the settings, writes them to its own writer, queues Swing dialogs and notifies
 * MessageListeners filtered by destination. The call path is notifyCoded, then getMessage, then
 * deliver, which fans out to writeLine, invokeLater tasks and the observe methods. The writer and
 * the listener list each have their own lock, and listeners are called on a copied list. close()
 * releases the releaser, detaches every listener and closes the writer. The static printToConsole
 * is also used by ErrorProcessor.
 */
package hms;

import hms.model.ProgramSettings;
import hms.model.data.ProjectDataRegistry;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

public class HmsModelData {
    /**
     * Gates only the dialog tasks in deliver; logging and listeners ignore it.
     */
    private boolean popupsEnabled = true;
    private ReentrantLock writerLock;
    private PrintWriter writer;
    private ReentrantLock observerLock;
    private List<MessageListener> observers = new ArrayList<>();
    /**
     * Created in the constructor and released once in close; it is then nulled so a second close
     * skips it.
     */
    private ProcessorReleaser releaser;

    public HmsModelData() {
        writerLock = new ReentrantLock();
        writer = null;
        observerLock = new ReentrantLock();
        observers = new ArrayList<>();

        releaser = new ProcessorReleaser(this);
    }

    /**
     * detach() calls removeListener, which takes observerLock again; ReentrantLock lets the same
     * thread re-enter. The copy keeps that removal from disturbing the loop, and clear() empties
     * the list afterwards. A null writer throws an exception that is swallowed, and nulling the
     * writer makes later writeLine calls drop their text.
     */
    public void close() {
        if (releaser!=null) {
            releaser.releaseReferences();
            releaser = null;
        }

        observerLock.lock();
        try {
            List<MessageListener> copies = copyObservers();
            for (MessageListener processorListener : copies) {
                processorListener.detach();
            }

            observers.clear();
        } finally {
            observerLock.unlock();
        }

        writerLock.lock();
        try {
            try {
                writer.close();
            } catch (NullPointerException npe) {
            } finally {
                writer = null;
            }
        } finally {
            writerLock.unlock();
        }
    }

    public void setLogWriter(PrintWriter stream) {
        setWriter(stream);
    }

    /**
     * Replaces the writer under its lock; the previous writer is not closed here.
     */
    public void setWriter(PrintWriter stream) {
        writerLock.lock();
        try {
            writer = stream;
        } finally {
            writerLock.unlock();
        }
    }

    /**
     * Example: (42, args, ERROR, DISPLAYLIST) gives "ERROR 42:  " followed by the formatted text,
     * while a POPUP gets the text alone. When the template is empty, the fallback text includes
     * the number.
     */
    public void notifyCoded(int which, Object[] variables, ErrorLevel level, ErrorDestination destination) {
        //Build a message number string
        String msgText = "";

        if (destination == ErrorDestination.POPUP) {
            msgText += "";		        //Popups don't need the message number
        } else {
            switch (level) {
                case NOTE:
                    msgText += "NOTE " + Integer.toString(which) + ":  ";
                    break;
                case WARNING:
                    msgText += "WARNING " + Integer.toString(which) + ":  ";
                    break;
                case ERROR:
                    msgText += "ERROR " + Integer.toString(which) + ":  ";
                    break;
                default:
                    msgText += "";
                    break;
            }

        }

        //Retrieve the message from the getMessage method
        String message = getMessage(which, variables);

        //Build the message text
        if (message != null && message.length() > 0) {
            msgText = msgText.concat(message);
        } else {
            msgText = msgText.concat("Could not find text for message number: " + which);
        }

        deliver(msgText, level, destination);
    }

    /**
     * Alias for getMessage with the same null-on-empty-template result.
     */
    public static String formatMessage(int whichMsg, Object[] variables) {
        return getMessage(whichMsg, variables);
    }

    /**
     * Same lookup as ErrorProcessor.getMessage: substitutes the arguments into the template and
     * returns null for an empty template.
     */
    public static String getMessage(int whichMsg, Object[] variables) {
        String error = null;

        String tempString = Messages.getMessageText(whichMsg);

        if (tempString.length() > 0) {
            error = MessageFormat.format(tempString, variables);
        }

        return error;
    }

    /**
     * The console check comes first, then the log, the dialog and the listeners. On the display
     * list only notes are filtered by the settings; warnings and errors are always written, since
     * their text already carries the prefix from notifyCoded.
     */
    private void deliver(String message, ErrorLevel level, ErrorDestination destination) {
        //only write to the console if appropriate levels are set
        printToConsole(message,level);

        //Create a message that contains details for the log file
        if (destination.equals(ErrorDestination.POPUP)) {
            // If no model is loaded, getModel returns null and notes or warnings are written to
            // the log, as in ErrorProcessor and as the settings' defaults do.
            switch(level) {
                case NOTE:
                    String newMessage = "NOTE:  " + message;
                    if (ProjectDataRegistry.getSettings() == null || ProjectDataRegistry.getSettings().isWriteNoteToLog()) {
                        writeLine(newMessage);
                    }
                    break;

                case WARNING:
                    newMessage = "WARNING:  " + message;
                    if (ProjectDataRegistry.getSettings() == null || ProjectDataRegistry.getSettings().isWriteWarningToLog()) {
                        writeLine(newMessage);
                    }
                    break;

                case ERROR:
                    newMessage = "ERROR:  " + message;
                    writeLine(newMessage);
                    break;

                // An UNKNOWN level on a popup is logged as raw text without a prefix.
                default:
                    writeLine(message);
            }
        } else {
            if (level.equals(ErrorLevel.NOTE)) {
                if (ProjectDataRegistry.getSettings() == null || ProjectDataRegistry.getSettings().isWriteNoteToLog()) {
                    writeLine(message);
                }
            } else {
                writeLine(message);
            }
            
        }

        //If the error is to go into a popup, create a new popup window with
        //an icon showing the action.
        if (destination.equals(ErrorDestination.POPUP) && popupsEnabled) {
            String modifiedText = message;

            if (level.equals(ErrorLevel.ERROR)) {
                SwingUtilities.invokeLater(new ErrorDialogTask(this,modifiedText));
            } else if (level.equals(ErrorLevel.WARNING)) {
                SwingUtilities.invokeLater(new WarningMessageTask(this,modifiedText));
            } else if (level.equals(ErrorLevel.NOTE)) {
                SwingUtilities.invokeLater(new NoteMessageTask(this,modifiedText));
            }
        }

        // An UNKNOWN level notifies no listener.
        switch(level) {
            case NOTE:
                observeNote(message,destination);
                break;
            case WARNING:
                observeWarning(message,destination);
                break;
            case ERROR:
                observeError(message,destination);
                break;
        }
    }

    /**
     * With no settings nothing is printed; otherwise only a NOTE, WARNING or ERROR whose console
     * flag is on is printed, so UNKNOWN never reaches the console.
     */
    public static void printToConsole(String msg, ErrorLevel level) {
        ProgramSettings model = ProjectDataRegistry.getSettings();

        if (model == null)
            return;

        boolean showNote = false;
        boolean showWarning = false;
        boolean showError = false;

        if (level.equals(ErrorLevel.NOTE) && (model.isWriteNoteToConsole() == true))
            showNote = true;

        if (level.equals(ErrorLevel.WARNING) && (model.isWriteWarningToConsole() == true))
            showWarning = true;

        if (level.equals(ErrorLevel.ERROR) && (model.isWriteErrorToConsole() == true))
            showError = true;

        if (showNote == true || showWarning == true || showError == true) {
            System.out.println(msg);
        }
    }

    /**
     * Unlike ErrorProcessor.writeLine this does not flush; with no writer the NullPointerException
     * is swallowed and the line is dropped.
     */
    private void writeLine(String s) {
        writerLock.lock();
        try {
            writer.println(s);
        } catch (NullPointerException npe) {
        } finally {
            writerLock.unlock();
        }
    }

    //Notify all observers that there was an error
    private void observeError(String message, ErrorDestination destination) {
        //Call all the observer methods via a copy of the list
        List<MessageListener> copies = copyObservers();

        for (MessageListener listener : copies) {
            ErrorDestination observerDestination = listener.getDestination();

            if (observerDestination.equals(destination) || observerDestination.equals(ErrorDestination.UNKNOWN)) {//Only call if the destinations match, or the observer is interested in both destinations.
                listener.observeError(message);
            }
        }
    }

    //Notify all observers of a warning message
    private void observeWarning(String message, ErrorDestination destination) {
        List<MessageListener> copies = copyObservers();

        for (MessageListener listener : copies) {
            ErrorDestination observerDestination = listener.getDestination();

            if (observerDestination.equals(destination) || observerDestination.equals(ErrorDestination.UNKNOWN)) {//Only call if the destinations match, or the observer is interested in both destinations.
                listener.observeWarning(message);
            }
        }
    }

    //Notify all observers of a note message
    private void observeNote(String message, ErrorDestination destination) {
        List<MessageListener> copies = copyObservers();

        for (MessageListener listener : copies) {
            ErrorDestination observerDestination = listener.getDestination();

            if (observerDestination.equals(destination) || observerDestination.equals(ErrorDestination.UNKNOWN)) {
                listener.observeNote(message);
            }
        }
    }

    //Create a duplicate list of observers and return it
    private List<MessageListener> copyObservers() {
        observerLock.lock();
        try {
            List<MessageListener> list = new ArrayList<>();

            if (observers != null && !observers.isEmpty()) {
                list.addAll(observers);
            }

            return list;
        } finally {
            observerLock.unlock();
        }
    }

    //Add another observer to the list
    public void addListener(MessageListener listener) {
        // Duplicates are allowed, so a listener added twice gets each message twice;
        // removeListener drops one occurrence.
        observerLock.lock();
        try {
            observers.add(listener);
        } finally {
            observerLock.unlock();
        }
    }

    //Remove one of the observers from the list
    public void removeListener(MessageListener listener) {
        observerLock.lock();
        try {
            observers.remove(listener);
        } finally {
            observerLock.unlock();
        }
    }
}
