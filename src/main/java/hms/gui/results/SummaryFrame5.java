/*
 * Shows the computed summary of one model element in a frame. buildContent queues the work on the
 * Swing event thread, sets the title from tableId, and swaps in a new ComputedSummaryPanel. It
 * then packs the frame before showing it.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * This frame displays summary information for a model element.
 */
    
public class SummaryFrame5 extends SummaryFrame2 {
    
    public SummaryFrame5 (ComputeBase project,
        String basinName, String elementName, String elementType) {
            super(project, basinName, elementName, elementType);
    }       
    
    //=========================================================
    
    @Override
    public void buildContent () {

        Runnable doRun = new Runnable() {
        
            public void run () {
            
                String prt = Messages.getText("SrcSum_Title");
                // The message pattern receives tableId as its only argument, {0}.
                setTitle(MessageFormat.format(prt, new Object[]{tableId}));

                Container contentPane = getContentPane();
                // The old content is removed before the new panel is added, so calling
                // buildContent again rebuilds the frame instead of adding to it.
                contentPane.removeAll();

                content = new ComputedSummaryPanel(SummaryFrame5.this, project,
                    label, keyName, tableId);
                contentPane.add(content);

                packAtLeastWidth();
                setVisible(true);

                getContentPane().setVisible(true);
            }            
        };
        
        SwingUtilities.invokeLater(doRun);
        
    }
    
}
