/*
 * Runs ManagedWindow's close sequence as a Runnable, so ManagedWindow.closeWindow can pass it to
 * SwingUtilities.invokeLater when it is called off the event dispatch thread. It repeats the steps
 * closeWindow performs inline: hide the window, release its listeners, then its dialogs, close
 * each visible owned window through that type's own close method, and finally dispose.
 */
package hms.gui.base;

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

import java.awt.Window;

class CloseWindowTask implements Runnable {
    /**
     * The window to close; it is fixed at construction and read only when run executes.
     */
    final ManagedWindow owner;

    /**
     * Constructor - close the given window on the event dispatch thread.
     * 
     * @param winObj - the window being closed
     */
    CloseWindowTask(ManagedWindow winObj) {
        owner = winObj;
    }

    /**
     * Hide the window, release its listeners and dialogs, close its
     * visible owned windows and dispose of it.
     */
    @Override
    public void run() {
	    // A window that is already hidden is skipped entirely, so if this task is queued twice,
	    // only the first run does any work.
	    if (owner.isVisible()) {
	        owner.setVisible(false);
	    	// Listeners are detached before any dialog is released or closed, and the window is
	    	// already hidden when both release calls run.
	    	owner.releaseListeners();
	        owner.releaseDialogs();
		    Window[] children = owner.getOwnedWindows();
	        for (int index = 0; index < children.length; index++) {
	        	Window dialog = children[index];
	        	// Owned windows that are hidden, or that are visible but match none of the types
	        	// below, are left for dispose to handle.
	        	if (dialog.isVisible()) {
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
		    // AWT's Window.dispose also disposes any owned windows still open, which covers the
		    // children the type checks above skipped.
		    owner.dispose();
	    }
    }

}
