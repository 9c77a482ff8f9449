/*
 * Listens to paired-data events and reacts only to percent patterns. Each add, remove or rename
 * refreshes the panel's pattern choices. A removal also queues a PatternNameReset on the event
 * thread. A rename first renames the matching rows. After dispose clears the panel, each handler's
 * panel call throws a NullPointerException that its catch swallows.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import javax.swing.SwingUtilities;

/**
 * Keeps the annual ET panel's pattern choices and pattern column in step with the project's
 * percent patterns.
 */
class PatternDataDelegate extends PairedDataListener {
    final AnnualEtPanel owner;
    private AnnualEtPanel panel;

    PatternDataDelegate(AnnualEtPanel owner, AnnualEtPanel panel, PairedDataContainer2 controller) {
        super(controller);
        this.owner = owner;
        this.panel = panel;
    }

    /**
     * refresh runs while panel is still set; the reference is cleared afterwards.
     */
    public void dispose() {
        refresh();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData collection) {
        try {
            if (collection.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                panel.refreshPatternChoices();
            }
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void onPairedDataRemoved(PairedData collection) {
        try {
            if (collection.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                // The removed name is read now, but the reset runs later on the event thread,
                // after this event returns and after the choices were rebuilt.
                panel.refreshPatternChoices();
                // Rows still naming the removed pattern fall back to the no-pattern text.
                SwingUtilities.invokeLater(new PatternNameReset(panel, collection.getName()));
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData collection) {
        try {
            if (collection.getType().equals(PairedDataType.PERCENT_PATTERN)) {
                // Rows are renamed using oldName as the key before the choices are rebuilt.
                panel.updatePatternRow(oldName, collection.getName());
                panel.refreshPatternChoices();
            }
        } catch (NullPointerException e) {
        }
    }
}
