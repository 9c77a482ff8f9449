/*
 * Drops a basin element's rows from a summary table when its flag-B event fires, matching rows by
 * name, then calls onUpdate on that name's observers and refreshes the table.
 */
package hms.gui.results;

import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;

class BasinRemovalObserver extends ComponentEventAdapter {

    final SummaryTableModel owner;
    final BasinElement2 basinElement;

    BasinRemovalObserver(SummaryTableModel owner, BasinElement2 source, BasinElement2 basinElement) {
        super(source);
        this.owner = owner;
        this.basinElement = basinElement;
    }

    @Override
    public void onFlagB(boolean newState) {
        // drop the rows and observers belonging to this element
        final String name = basinElement.getName();

        // Listeners come off before removeIf, which would leave removed rows unreachable; every
        // row with the name goes, duplicates included.
        owner.items.stream().filter(e -> e.getName().equals(name)).forEach(e -> e.removePropertyChangeListener(owner));
        owner.items.removeIf(e -> e.getName().equals(name));
        {
            owner.observers.stream().filter(e -> e.getElement().getName().equals(name)).forEach(ComponentEventAdapter::onUpdate);
            owner.fireTableDataChanged();
        }
    }
}
