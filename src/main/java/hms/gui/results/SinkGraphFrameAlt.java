package hms.gui.results;

import hms.model.project.ComputeBase;

import javax.swing.SwingUtilities;

/**
 *
 *  SinkGraphFrameAlt displays the results graph for a sink element.
 *
 *
 */

public class SinkGraphFrameAlt extends BaseResultFrame {

    //---------------------------------------------------------------------
    public SinkGraphFrameAlt(ComputeBase p, String n, String s, String d) {
        super(p, n, s, d);
    }

    //---------------------------------------------------------------------
    @Override
    public void initContents() {

        //  Run the dialog initialization in the GUI thread
        SwingUtilities.invokeLater(new SinkGraphFrameAltInit(this, this));
    }
}
