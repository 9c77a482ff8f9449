/*
 * Relays basin change events to its characteristics dialog. A name change retitles the frame. An
 * index change relabels the table's column headers and then runs the model's addTo on the dialog
 * frame.
 */
package hms.gui.reach;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinChangeListener extends BasinListenerAdapter3 {
    
    final CharacteristicsDialog dialog;

    BasinChangeListener(CharacteristicsDialog dialog, BasinModel2 basin) {
        super(basin);
        this.dialog = dialog;
    }

    @Override
    public void onNameChanged(String name) {
        dialog.updateTitle();
    }

    @Override
    public void onIndexChanged(int system) {
        dialog.table.updateColumnHeaders();
        dialog.model.addTo(dialog.frame);
    }
}
