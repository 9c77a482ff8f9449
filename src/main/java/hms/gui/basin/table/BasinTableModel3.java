/*
 * Abstract Swing table model whose rows are ElementView items that a subclass builds for one
 * computation method in reload(). refresh, the two sort-mode switches and setItemSorter first
 * unhook the table from the current rows and release the per-element listeners. They then reload,
 * register the table as property listener on each new row and fire a full data change. Every row
 * notifies the table, so any row property change repaints the whole table, while ModelSyncListener
 * and ComputationChangeListener keep the rows in step with basin edits. dispose releases all three
 * kinds of listener.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.SortOrder;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.filter.NoFilter;
import hms.gui.table.editor.CachedData;
import hms.model.ModelMethod;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public abstract class BasinTableModel3 extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {

	transient BasinModel2 basinManager;
	final transient ModelMethod computationMethod;
	/**
	 * Row list: row i is items.get(i) and getRowCount reads its size; subclasses fill it in reload
	 * and ModelSyncListener removes from it.
	 */
	transient List<ElementView> items;
	String[] columnNames;
	Class<?>[] columnClasses;
	private SortOrder sortOrder;
	/**
	 * 1 means hydrologic and 2 alphabetic, matching setHydrologicSortMode and
	 * setAlphabeticSortMode.
	 */
	int sortMode;
	/**
	 * Filter last passed to setItemSorter; reapplySorter runs it again when an element's
	 * computation method changes.
	 */
	private ItemFilter itemSorter;
	/**
	 * Per-element listeners created by addListener and released through onUpdate by
	 * detachListeners.
	 */
	final transient List<ComponentEventAdapter> elementListeners;
	transient BasinListenerAdapter3 modelWatcher;

	BasinTableModel3(ComputationBuilder builder) {
		basinManager = builder.basin;
		computationMethod = builder.method;
		sortOrder = SortOrder.HYDROLOGIC;
		sortMode = 1;
		itemSorter = NoFilter.newBuilder().build();
		items = new ArrayList<>();
		elementListeners = new ArrayList<>();
		// The watcher holds this model so basin edits can prune its rows; dispose detaches it.
		modelWatcher = new ModelSyncListener(this, basinManager);
    }

    public static ComputationBuilder builder() {
        return new ComputationBuilder();
    }

	abstract void reload();

	/**
	 * Unhooks this model from every row and refreshes each before emptying the list, without
	 * touching element listeners or firing an event.
	 */
	void clearItems() {
		items.forEach(item -> {
			item.removePropertyChangeListener(this);
			item.refresh();
		});
		items.clear();
	}

	abstract void onElementChanged(BasinElement2 basinElement2);

	@Override
	public String getColumnName(int column) {
		return this.columnNames[column];
	}

	@Override
	public int getRowCount() {
		return this.items.size();
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return this.columnClasses[column];
	}

	/**
	 * Remembers the names of the rows now shown, rebuilds the list, then keeps only rebuilt rows
	 * whose names were among them, so a filtered table stays filtered across the switch. For
	 * example, with rows A and C shown and reload producing A, B and C, the table ends with A and
	 * C. Listeners are added only after pruning, so discarded rows are never registered.
	 */
	private void applySortMode(int sortMode) {
		this.sortMode = sortMode;
		// Collected before detachItems, which empties items.
		Set<String> itemNames = items.stream().map(ElementView::getName).collect(Collectors.toSet());
		detachItems();
		detachListeners();
		reload();
		// keep only the items that were shown before reloading
		items.removeIf(item -> !itemNames.contains(item.getName()));
		items.forEach(item -> item.addPropertyChangeListener(this));
		fireTableDataChanged();
	}

	public void setHydrologicSortMode() {
		applySortMode(1);
	}

	public void setAlphabeticSortMode() {
		applySortMode(2);
	}

	public void sortAlphabetically() {
		items.sort(new ItemComparator());
		fireTableDataChanged();
		// Recording the order makes later refresh calls sort alphabetically again.
		sortOrder = SortOrder.ALPHABETIC;
	}

	public void sortHydrologically() {
		// The basin's element names, in the order getElements returns them, are handed to
		// IndexComparator as the reference order for the rows.
		List<String> elements = basinManager.getElements().stream().map(BasinElement2::getName).toList();
		items.sort(new IndexComparator(elements));
		fireTableDataChanged();
		sortOrder = SortOrder.HYDROLOGIC;
	}

	public void setItemSorter(ItemFilter itemSorter) {
		// A null filter is ignored and leaves the current rows and filter unchanged.
		if(itemSorter == null) {
			return;
		}
		// Rows are rebuilt first so the filter runs on the full, freshly loaded list rather than
		// on an already filtered one.
		refresh();
		itemSorter.filter(items);
		// Filtering comes before sorting, so only the surviving rows are re-sorted; in hydrologic
		// order they stay as reload produced them.
		if(sortOrder.equals(SortOrder.ALPHABETIC)) {
			sortAlphabetically();
		}
		this.itemSorter = itemSorter;
		fireTableDataChanged();
	}

	/**
	 * Rebuilds rows without applying itemSorter; only setItemSorter and reapplySorter filter the
	 * reloaded list.
	 */
	public void refresh() {
		detachItems();
		detachListeners();
		reload();
		items.forEach(item -> item.addPropertyChangeListener(this));
		if(sortOrder.equals(SortOrder.ALPHABETIC)) {
			sortAlphabetically();
		}
		fireTableDataChanged();
	}

	public void updateItemRows() {
		// Iterates over a copy of the list, so the loop is unaffected if items changes while a row
		// is disposed.
		for(ElementView item : List.copyOf(items)) {
			item.dispose();
		}
		fireTableDataChanged();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Any property change on any row refreshes the whole table rather than a single row.
		fireTableDataChanged();
	}

	private void detachItems() {
		for(ElementView item : items) {
			item.removePropertyChangeListener(this);
			item.refresh();
		}
        items.clear();
	}

	private void detachListeners() {
		// Each listener gets onUpdate before the list is cleared; addListener is the only method
		// here that fills it.
		elementListeners.forEach(ComponentEventAdapter::onUpdate);
		elementListeners.clear();
	}

	@Override
	public void dispose() {
		detachItems();
		detachListeners();
		modelWatcher.detach();
	}

	void addListener(BasinElement2 element) {
		ComputationChangeListener listener = new ComputationChangeListener(this, element);
		elementListeners.add(listener);
	}

	public abstract List<String> getColumnNames();

	public List<ElementView> getItems() {
		// Returns the live list, not a copy, so callers see and can alter the table's rows.
		return items;
	}

	void reapplySorter() {
		setItemSorter(itemSorter);
	}

}
