/*
 * Event-thread task that sets the dialog title to the localized heading followed by the given name
 * in square brackets.
 */
package hms.gui.forecast;

import hms.Messages;

class UpdateTitleTask implements Runnable {
    final String title;
    final ZoneConfigDialog2 dialog;


    UpdateTitleTask(ZoneConfigDialog2 dialog, String title) {
        this.dialog = dialog;
        this.title = title;
    }

    public void run() {
        dialog.setTitle(Messages.getText("ZoneConfigElementsMD_Title") + " [" + title + "]");
    }
}
