/*
 * Runnable that writes the captured text into the label named "basin_model", which the controller
 * looks up inside the captured panel when run() executes.
 */
package hms.gui.results;

import javax.swing.JPanel;

class BasinModelUpdater2 implements Runnable {
    
    final JPanel panel;
    final String text;
    final UncertStatSamplePanel controller;
    
    BasinModelUpdater2(UncertStatSamplePanel controller,JPanel panel,String text) {
        this.controller = controller;
        this.panel = panel;
        this.text = text;
    }
    
    public void run() {
        controller.findLabelByName(panel,"basin_model").setText(text);
    }
}
