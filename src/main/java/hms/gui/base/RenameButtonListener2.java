/*
 * Opens the rename (properties) dialog for the selected met when the Rename button fires.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameButtonListener2 implements ActionListener
{
    final ProjectListDialog owner;
    
    RenameButtonListener2(final ProjectListDialog owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public void actionPerformed(ActionEvent avt) {
    	owner.openRenameDialog();
    }
    
}
