/*
 * Forwards a click on the paired-data manager's copy button to its copyTable method, which copies
 * the selected table.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyButtonListener3 implements ActionListener {

    final PairedDataManager dialog;

    CopyButtonListener3(PairedDataManager d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.copyTable();
    }

}
