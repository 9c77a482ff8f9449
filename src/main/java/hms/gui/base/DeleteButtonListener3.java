/*
 * Asks the owner dialog to delete the selected met name when the Delete button fires.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteButtonListener3 implements ActionListener
{
    final ProjectListDialog owner;
    
    DeleteButtonListener3(final ProjectListDialog owner) {
		super();
		this.owner = owner;
	}
    
   @Override
   public void actionPerformed(ActionEvent avt) {
    	owner.deleteSelected();
    }
    
}
