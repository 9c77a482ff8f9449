package hms.gui.base;

import hms.IconStore;
import hms.gui.BaseWindow;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.NewComponentDialog;
import hms.gui.NewZoneDialog;
import hms.gui.forecast.ElementSelectDialog;
import hms.gui.forecast.ForecastChartDialog;
import hms.gui.forecast.ForecastEditorDialog;
import hms.gui.forecast.ForecastOptionsDialog;
import hms.gui.forecast.ForecastResultsDialog;
import hms.gui.forecast.ForecastViewerDialog;
import hms.gui.forecast.ParameterSelectDialog;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * The ManagedWindow class provides standardized behavior for windows
 * that close their owned dialogs with them.
 * 
 */
public abstract class ManagedWindow extends BaseWindow {

	/**
	 * Construct an instance for this application's arguments. Get 
	 * the common window settings and event processing defaults.
	 */
	public ManagedWindow(Frame parent) {
		// Window events are enabled so that processWindowEvent receives WINDOW_CLOSING and routes
		// it to closeWindow.
		super(parent);
		configure();
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

    /**
     * Construct an instance for this application's arguments. Get 
     * the common window settings and event processing defaults.
     */
    public ManagedWindow(Dialog parent) {
        super(parent);
        configure();
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

	/**
	 * Construct an instance for this application's arguments. Get 
	 * the common window settings and event processing defaults.
	 */
	public ManagedWindow() {
		super();
		configure();
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Set the icon and a comfortable size (it can be changed by the
	 * user after it is visible); the window is resizable and not modal.
	 */
	private void configure() {
		setIconImage(IconStore.getIcon("PROG_16").getImage());
		// Default size is 390 by 310 pixels; constructors of subclasses that centre the window
		// depend on this size.
		setSize(390, 310);
		setResizable(true);
        setModal(false);
	}


	/* (non-Javadoc)
	 * @see hms.gui.BaseWindow#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	public void processWindowEvent(WindowEvent event) {
		// An activated window is raised in front of others before normal handling.
		if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {
			toFront();
			super.processWindowEvent(event);
		} else if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			// Closing does not reach the superclass, so the default close operation is replaced by
			// closeWindow.
			closeWindow();
		} else {
			super.processWindowEvent(event);
		}
	}

    /**
     * All of the components created and the listeners attached should be 
     * detached.
     */
    public abstract void releaseListeners();

    /**
     * Release the dialogs opened from this window.
     */
    public abstract void releaseDialogs();
    
    /**
     * close this dialog and its children properly. After stopping the 
     * listeners, release all the dialogs, then close each visible owned
     * window. Off the event dispatch thread the work is queued on it.
     *
     */
    public void closeWindow() {
    	// All of the work runs on the event dispatch thread; calls from other threads are requeued
    	// there as a CloseWindowTask.
    	if (SwingUtilities.isEventDispatchThread()) {
    	    // The visibility check makes a repeated close a no-op, because the window is hidden as
    	    // the first step.
    	    if (isVisible()) {
    	        setVisible(false);
    	    	// Listeners are detached before the dialogs and owned windows are closed, so no
    	    	// late event reaches a half-closed window.
    	    	releaseListeners();
    	        releaseDialogs();
    		    Window[] children = this.getOwnedWindows();
    	        for (int index = 0; index < children.length; index++) {
    	        	Window dialog = children[index];
    	        	if (dialog.isVisible()) {
    	        	    // Only the listed dialog types are closed here; any other visible owned
    	        	    // window is left to dispose below.
    	        	    if (dialog instanceof CopyComponentDialog) {
    	        	    	((CopyComponentDialog)dialog).close();
    	        		} else if (dialog instanceof NewComponentDialog) {
    	            		((NewComponentDialog)dialog).close();
    	            	} else if (dialog instanceof ItemDescriptionDialog) {
    	            		((ItemDescriptionDialog)dialog).close();
    	            	} else if (dialog instanceof ItemPropertiesDialog) {
    	            		((ItemPropertiesDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastDialog) {
    	            		((ForecastDialog)dialog).close();
    	            	} else if (dialog instanceof TimeWindowDialog) {
    	            		((TimeWindowDialog)dialog).closeDialog();
    	            	} else if (dialog instanceof ForecastWindow) {
    	            		((ForecastWindow)dialog).close();
    	            	} else if (dialog instanceof NewZoneDialog) {
    	            		((NewZoneDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastEditorDialog) {
    	            		((ForecastEditorDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastViewerDialog) {
    	            		((ForecastViewerDialog)dialog).close();
    	            	} else if (dialog instanceof ElementSelectDialog) {
    	            		((ElementSelectDialog)dialog).close();
    	            	} else if (dialog instanceof ParameterSelectDialog) {
    	            		((ParameterSelectDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastOptionsDialog) {
    	            		((ForecastOptionsDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastResultsDialog) {
    	            		((ForecastResultsDialog)dialog).close();
    	            	} else if (dialog instanceof ForecastChartDialog) {
    	            		((ForecastChartDialog)dialog).close();
    	            	}
    	        	}
    	        }
    		    dispose();
    	    }
    	} else {
	        SwingUtilities.invokeLater(new CloseWindowTask(this));
    	}
    }
    
    /**
     * Get the forecast list from this container.
     * 
     * @param container - the container anticipating a forecast list
     */
    @SuppressWarnings("unchecked")
	protected JList<String> asForecastList(Object container) {
    	// Unchecked cast; the caller must pass a JList of strings or a ClassCastException follows.
    	return (JList<String>) container;
    }

}
