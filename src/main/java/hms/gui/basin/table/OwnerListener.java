package hms.gui.basin.table;

import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SubbasinListener;

/**
 * Base listener for subbasin spreadsheet.
 */
class OwnerListener extends SubbasinListener {
    /** Owner to be notified. */
    final BasinTableModel2 owner;

    /**
     * Constructs a base listener attached to subbasin element.
     * @param parent owner of model element
     * @param element subbasin element reporting status changes
     */
    OwnerListener(final BasinTableModel2 parent, final SubbasinElement element) {
        super(element);
        owner = parent;
    }

    /** {@inheritDoc} */
    @Override
    public void onChange() {
        // Any status change on the subbasin element is forwarded to the model as a generic element
        // change.
        owner.refresh();
    }
}
