/*
 * Shows one element's time-series table in a frame of fixed size. On the Swing event thread it
 * titles the frame with tableId, replaces the content with a new TimeSeriesTablePanel2, fixes the
 * size and then shows the frame.
 */
package hms.gui.results;

import hms.Messages;
import hms.model.project.ComputeBase;

import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

public class TimeSeriesFrame4 extends TimeSeriesFrame {
    
    public TimeSeriesFrame4 (ComputeBase project, String basinName,
        String elementName, String elementType) {
            super(project, basinName, elementName, elementType);
    }
        
    //=========================================================
    
    @Override
    public void buildContent () {

        Runnable doRun = new Runnable() {
        
            public void run () {
            
                String prt = Messages.getText("SrcTS_Title");
                setTitle(MessageFormat.format(prt, new Object[]{tableId}));

                Container contentPane = getContentPane();
                contentPane.removeAll();

                content = new TimeSeriesTablePanel2(TimeSeriesFrame4.this,
                    project, label, keyName, tableId);
                contentPane.add(content);

                // The size is fixed only after the new table panel has been added and before the
                // frame is made visible.
                setFixedSize();

                setVisible(true);
                getContentPane().setVisible(true);
            }            
        };
        
        SwingUtilities.invokeLater(doRun);
        
    }
    
}
