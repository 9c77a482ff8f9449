/*
 * Forwards each action event to configure() on the panel held by its ConfigurableTable.
 */
package hms.map;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigureRecordListener implements ActionListener {  
    final ConfigurableTable owner;
    ConfigureRecordListener(ConfigurableTable t) { owner = t; }
    @Override public void actionPerformed(ActionEvent e) { owner.panel.configure(); }
}
