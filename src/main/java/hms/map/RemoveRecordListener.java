/*
 * Forwards each action event to remove() on the panel held by its ConfigurableTable, dropping the
 * lead row's layer from the layer set.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the delete record button.
 *
 */
class RemoveRecordListener implements ActionListener {
    final ConfigurableTable owner;
    RemoveRecordListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.remove(); }
}
