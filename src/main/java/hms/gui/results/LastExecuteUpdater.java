/*
 * Runnable that writes the captured text into the label named "last_execute", which the controller
 * looks up inside the captured panel when run() executes.
 */
package hms.gui.results;

import javax.swing.JPanel;

class LastExecuteUpdater implements Runnable {

    final JPanel panel;
    final String text;
    final UncertStatSamplePanel controller;
    
    LastExecuteUpdater(UncertStatSamplePanel controller,JPanel panel,String text) {
        this.controller = controller;
        this.panel = panel;
        this.text = text;
    }
    
    public void run() {
        controller.findLabelByName(panel,"last_execute").setText(text);
    }
}
