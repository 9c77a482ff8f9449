/*
 * Runnable that, when run, formats the captured HecTime with DataUtil.formatTime and writes it
 * into the "end_time" label found through the controller; a null or undefined time leaves the
 * label unchanged.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.data.DataUtil;

import javax.swing.JPanel;

class EndTimeUpdater2 implements Runnable {

    final HecTime time;
    final JPanel panel;
    final UncertStatSamplePanel controller;

    EndTimeUpdater2(UncertStatSamplePanel controller,HecTime time,JPanel panel) {
        this.controller = controller;
        this.time = time;
        this.panel = panel;
    }
    
    public void run() {
        if ((time != null) && time.isDefined()) {
            controller.findLabelByName(panel, "end_time").setText(DataUtil.formatTime(time,false));
        }
    }
}
