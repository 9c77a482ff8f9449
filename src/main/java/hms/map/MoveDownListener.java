/*
 * Forwards each action event to moveDown() on the panel held by its ConfigurableTable, shifting
 * the lead row's layer down.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownListener implements ActionListener {
    final ConfigurableTable owner;
    MoveDownListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.moveDown(); 
    } 
}
