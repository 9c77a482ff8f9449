/*
 * Holds one table panel per page, each wrapped in a scroll pane with a double-height column header
 * and added as a tab, and passes bulk actions to every page's BasinTableModel3. The selected page
 * is tracked in selectedIndex. When the tab changes, onDeselected is called on the old page and
 * onSelected on the new one, and property listeners are notified. Instances come only from
 * TabsBuilder, whose pages list is used directly, and getView leaves out the tab strip when there
 * is a single page.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.model.ModelMethod;
import hms.model.basin.loss.LossMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Wrapper for a list of tabs. If there is only a single tab, behaves the same
 * as a single table.
 *
 */
public class TabbedModelPanel {

    private final JTabbedPane tabbedPane;
    private final List<BaseTablePanel> pages;
    PropertyChangeSupport changeSupport;
    /**
     * Starts at 0 to match the tab selected at the end of construction; after that, only the
     * change listener updates it.
     */
    private int selectedIndex;

    TabbedModelPanel(TabsBuilder builder) {
        this.changeSupport = new PropertyChangeSupport(this);
        this.pages = builder.pages;
        this.selectedIndex = 0;

        this.tabbedPane = new JTabbedPane();
        int maxRows = 0;
        for (int i = 0; i < pages.size(); i++) {
            final BaseTablePanel panel = pages.get(i);
            final JScrollPane pane = new JScrollPane(panel);
            pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            pane.setColumnHeader(new HeightDoubledViewport(this));
            tabbedPane.addTab(panel.getName(), pane);
            final int rows = panel.getModel().getRowCount();
            if (rows > maxRows) {
                tabbedPane.setSelectedIndex(i);
                maxRows = rows;
            }
        }

        // Leaves the first tab selected, so selectedIndex 0 and the visible tab agree before the
        // listener is attached.
        tabbedPane.setSelectedIndex(0);
        // Attached after the final setSelectedIndex, so building the tabs triggers no onSelected
        // or onDeselected calls.
        tabbedPane.getModel().addChangeListener(e -> {
            final int newIdx = tabbedPane.getSelectedIndex();
            // -1 means no tab is selected, so no page is switched in that case.
            if (newIdx != -1 && selectedIndex != newIdx) {
                getPage(selectedIndex).onDeselected();
                selectedIndex = newIdx;
                getPage(selectedIndex).onSelected();
            }
            // Because the old value is null, PropertyChangeSupport fires on every selection-model
            // change, including ones that leave the index unchanged.
            changeSupport.firePropertyChange("selectedIndexProperty", null, newIdx);
        });
    }

    /**
     * The four gridded loss methods that TabsBuilder splits into two pages, one with the spatial
     * flag false and one with it true.
     */
    static Set<ModelMethod> griddedMethods() {
        return Set.of(LossMethod.GRIDDED_DEFICIT_CONSTANT,
                LossMethod.GRIDDED_SCS_LOSS,
                LossMethod.GRIDDED_GREEN_AMPT,
                LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT);
    }

    public static TabsBuilder builder() {
        return new TabsBuilder();
    }

    /**
     * Reads the items of the page at selectedIndex.
     */
    public List<ElementView> currentItems() {
        return ((BasinTableModel3) pages.get(selectedIndex).getModel()).getItems();
    }

    public void applyAll() {
        pages.forEach(p -> ((BasinTableModel3) p.getModel()).setHydrologicSortMode());
    }

    public void refreshAll() {
        pages.forEach(p -> ((BasinTableModel3) p.getModel()).setAlphabeticSortMode());
    }

    public void reloadAll() {
        pages.forEach(p -> ((BasinTableModel3) p.getModel()).sortAlphabetically());
    }

    public void saveAll() {
        pages.forEach(p -> ((BasinTableModel3) p.getModel()).sortHydrologically());
    }

    public void applyFilter(ItemFilter itemFilter) {
        pages.forEach(p -> ((BasinTableModel3) p.getModel()).setItemSorter(itemFilter));
    }

    public void enableAll() {
        pages.forEach(p -> p.setTableEnabled(true));
    }

    public void reloadEnabled() {
        pages.forEach(p -> {
            p.setTableEnabled(true);
            ((BasinTableModel3) p.getModel()).updateItemRows();
        });
    }

    /**
     * With one page there is no tab strip; that page's scroll pane, the tabbed pane's first child,
     * is returned on its own.
     */
    public Component getView() {
        if (pages.size() == 1) {
            return tabbedPane.getComponent(0);
        } else {
            return tabbedPane;
        }
    }

    public void dispose() {
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
            changeSupport.removePropertyChangeListener(listener);
        }
        pages.forEach((p) -> ((BasinTableModel3) p.getModel()).dispose());
    }

    List<String> currentColumnNames() {
        return ((BasinTableModel3) pages.get(selectedIndex).getModel()).getColumnNames();
    }

    BaseTablePanel getPage(int page) {
        if (page >= pages.size()) {
            throw new IndexOutOfBoundsException();
        }
        return pages.get(page);
    }

    /**
     * Out-of-range indexes are ignored rather than thrown.
     */
    public void selectTab(int index) {
        if (index >= 0 && index < tabbedPane.getTabCount()) {
            tabbedPane.setSelectedIndex(index);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Same as addPropertyChangeListener.
     */
    public void addChangeListener2(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
    }
}
