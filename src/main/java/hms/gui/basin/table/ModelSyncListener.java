/*
 * Keeps a BasinTableModel3 in step with basin edits: when an element is removed or changed, each
 * row with that element's name is unhooked from the table, refreshed and dropped, element
 * listeners for that name receive onUpdate, and the table fires a full data change. Removal also
 * forwards the element to the table's abstract onElementChanged hook.
 */
package hms.gui.basin.table;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;

class ModelSyncListener extends BasinListenerAdapter3 {
	final BasinTableModel3 model;

	ModelSyncListener(BasinTableModel3 model, BasinModel2 basinModel) {
		super(basinModel);
		this.model = model;
	}

	@Override
	public void onBasinRemoved(BasinElement2 basinElement2) {
		// Rows are matched by name, not identity, so every row carrying the name is affected.
		model.items.stream()
				.filter(item -> item.getName().equals(basinElement2.getName()))
				.forEach(item -> {
					item.removePropertyChangeListener(model);
					item.refresh();
				});
		model.items.removeIf(item -> item.getName().equals(basinElement2.getName()));
		model.elementListeners.stream()
				.filter(listener -> listener.getElement().getName().equals(basinElement2.getName()))
				.forEach(ComponentEventAdapter::onUpdate);
		model.onElementChanged(basinElement2);
		model.fireTableDataChanged();
	}

	@Override
	public void onElementChanged(BasinElement2 element) {
		model.items.stream()
				.filter(item -> item.getName().equals(element.getName()))
				.forEach(item -> {
					item.removePropertyChangeListener(model);
					item.refresh();
				});
		model.items.removeIf(item -> item.getName().equals(element.getName()));
		model.elementListeners.stream()
				.filter(listener -> listener.getElement().getName().equals(element.getName()))
				.forEach(ComponentEventAdapter::onUpdate);
		model.fireTableDataChanged();
	}

}
