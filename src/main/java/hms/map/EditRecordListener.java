/*
 * Forwards each action event to edit() on the panel held by its ConfigurableTable, which opens the
 * matching properties dialog.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditRecordListener implements ActionListener { 
    final ConfigurableTable owner;
    EditRecordListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.edit();}
}
