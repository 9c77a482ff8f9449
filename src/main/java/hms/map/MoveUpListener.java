/*
 * Forwards each action event to moveUp() on the panel held by its ConfigurableTable, shifting the
 * lead row's layer up.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpListener implements ActionListener { 
    final ConfigurableTable owner;
    MoveUpListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.moveUp(); }
}
