/*
 * Opens the owner dialog's copy dialog when the Copy button fires.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyButtonListener2 implements ActionListener
{
    final ProjectListDialog owner;
    
    CopyButtonListener2(final ProjectListDialog owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public void actionPerformed(ActionEvent avt) {
    	owner.openCopyDialog();
    }
    
}
