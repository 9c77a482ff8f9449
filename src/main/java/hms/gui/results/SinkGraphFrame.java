package hms.gui.results;

import hms.model.project.ComputeBase;

import javax.swing.SwingUtilities;

/**
 *
 *  SinkGraphFrame displays the results graph for a sink element.
 *
 *
 */

public class SinkGraphFrame extends ReachGraphBase {

    //---------------------------------------------------------------------
    public SinkGraphFrame(ComputeBase p, String v, String s, String pt) {
        super(p, v, s, pt);
    }

    //---------------------------------------------------------------------
    @Override
    public void createContent() {

        //  Run the dialog initialization in the GUI thread
        SwingUtilities.invokeLater(new SinkGraphFrameInit(this, this));
    }
}
