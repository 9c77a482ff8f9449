/*
 * Opens the owner dialog's new-component dialog when the New button fires.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewButtonListener2 implements ActionListener
{
   final ProjectListDialog owner;
    
   NewButtonListener2(final ProjectListDialog owner) {
		super();
		this.owner = owner;
	}
   
   @Override
   public void actionPerformed(ActionEvent avt) {
		owner.openNewDialog();
	}
   
}
