/*
 * Opens the description dialog for the selected met when the Description button fires.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DescriptionButtonListener implements ActionListener
{

    final ProjectListDialog owner;
    
    DescriptionButtonListener(final ProjectListDialog owner) {
		super();
		this.owner = owner;
	}
    
    @Override
    public void actionPerformed(ActionEvent avt) {
    	owner.openDescriptionDialog();
    }
    
}
