/*
 * Reacts to count events from a MetModel by refreshing a FrequencyPanel's title, uniform values
 * and column headers; detach clears the panel reference, so a later event ends in a caught, logged
 * NullPointerException.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

import java.util.logging.Level;

import javax.swing.SwingUtilities;

class AreaTitleListener extends MetEventHandler {
    private FrequencyPanel owner;

    AreaTitleListener(FrequencyPanel owner, MetModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    /**
     * The count is ignored; the title is updated first, then the uniform values, then the column
     * headers.
     */
    @Override
    public void handleCount(int count) {
        try {
            owner.paramListener.updateTitle(owner);
            owner.refreshUniformValues();
            owner.updateColumnHeaders();
        } catch (NullPointerException ex) {
            FrequencyPanel.log.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Builds the label text on the calling thread and sets it on the event thread, skipping the
     * change if the panel was disposed in between.
     */
    private void updateTitle(FrequencyPanel owner) {
        String s = Messages.getText("Frequency_Area_L").concat(
                " ("
                        + owner.frequencyData.getStormSize().getUnits()
                        + ")");
        SwingUtilities.invokeLater(() -> {
            if (owner.disposed) return;
            owner.areaLabel.resetText(s);
        });
    }
}
