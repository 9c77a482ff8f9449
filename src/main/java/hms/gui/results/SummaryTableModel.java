/*
 * Backs a table of calibration statistics, one row per basin element that has an observed
 * hydrograph and a stored result for the project. Rows are loaded from the run or forecast result
 * stores, each row reports changes back through propertyChange, and each loaded element gets a
 * removal observer that drops its rows. rebuild and applyFilter reload everything, detaching old
 * listeners and observers first; dispose does the same teardown and also disposes the basin
 * controller.
 */
package hms.gui.results;

import hms.Messages;
import hms.cache.SimulationResult;
import hms.gui.Disposable2;
import hms.gui.SortOrder;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeBase;
import hms.model.project.RunProject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

public class SummaryTableModel extends AbstractTableModel implements Disposable2, PropertyChangeListener {

    private final ComputeBase project;
    transient BasinModel2 basin;
    transient List<ElementView> items;
    /** the key to sorting...*/
    private SortOrder sortOrder;

    String[] columnNames;
    Class<?>[] columnClasses;
    /**
     * Holds one removal observer per loaded row element; loadItems adds to it but does not clear
     * it, so callers clear it before reloading.
     */
    final List<ComponentEventAdapter> observers;
    transient BasinListenerAdapter3 controller;
    
    SummaryTableModel(BasinModel2 basin, ComputeBase project) {
        this.basin = basin;
        this.project = project;
        this.sortOrder = SortOrder.HYDROLOGIC;
        this.items = new ArrayList<>();
        this.observers = new ArrayList<>();
        
        this.columnNames = new String[] {
                Messages.getString("CalibSum_Elem"),
                Messages.getString("CalibSum_Rmse"),
                Messages.getString("CalibSum_NashSut"),
                Messages.getString("CalibSum_PBias"),
                Messages.getString("CalibSum_R2"),
                Messages.getString("CalibSum_MKGE")
            };
        this.columnClasses = new Class<?>[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Rows and observers exist before the controller is made, which receives this model.
        loadItems();

        // notice changes evt
        controller = new ExplorerTreeModel(this, basin, project);
    }
    
    private void loadItems() {
        // Only the rows are cleared here; rebuild handles the observers.
        items.clear();

        // Only elements with an observed flow gage and a result in the run become rows; the others
        // get no row and no removal observer.
        List<BasinElement2> subElements = basin.getElements().stream().filter(BasinElement2::isObservedHydrographDefined).collect(Collectors.toList());
        for (BasinElement2 subElement : subElements) {
            SimulationResult rs;
            // Run projects read the run results keyed by run and element; other projects read the
            // forecast store, which also needs the basin name.
            if (project instanceof RunProject) {
                rs = ProjectDataRegistry.getRunResults().getResult(project.getName(), subElement.getName(), true);
            } else {
                rs = ProjectDataRegistry.getForecastResults().getSimulationResult(project.getName(), ProjectDataRegistry.getBasinName(), subElement.getName(), true);
            }
            if (rs == null) continue;
            
            items.add(ElementView.createResultsView(rs));
            addObserver(subElement);
        }
        // Listening starts after all rows exist, and every listener is removed by dispose or
        // rebuild.
        items.forEach(e -> e.addPropertyChangeListener(this));
    }

    private void addObserver(BasinElement2 element) {
        BasinRemovalObserver el = new BasinRemovalObserver(this, element, element);
        observers.add(el);
    }
    
    @Override
    public void dispose() {
        items.forEach(e -> e.removePropertyChangeListener(this));
        observers.forEach(ComponentEventAdapter::onUpdate);
        controller.dispose();
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Any row property change refreshes the whole table rather than one row.
        fireTableDataChanged();
    }
    
    @Override
    public int getRowCount() {
        return items.size();
    }
    
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }
    
    @Override
    public Class<?> getColumnClass(int col) {
        return columnClasses[col];
    }

    public void sortAlphabetically() {
        // Order comes from DataUtil's name comparator; sortOrder is recorded so applyFilter can
        // restore it.
        items.sort((d1, d2) -> DataUtil.nameComparator().compare(d1.getName(), d2.getName()));

        fireTableDataChanged();
        sortOrder = SortOrder.ALPHABETIC;
    }

    public void sortHydrologically() {
        List<String> ids = basin.getElements().stream().map(Identifiable::getName).collect(Collectors.toList());
        // Rows follow the basin's element order: with elements A, B, C, rows C, A become A, C. A
        // row whose name is not in the basin gets index -1 and sorts first.
        items.sort(Comparator.comparingInt(e -> ids.indexOf(e.getName())));
        
        fireTableDataChanged();
        sortOrder = SortOrder.HYDROLOGIC;
    }

    public void applyFilter(ItemFilter filter) {
        // A null filter leaves rows and sort order unchanged.
        if (filter == null) return;
        // Rebuilding first means each filter starts from the full row set, already in basin order,
        // so only the alphabetic order needs reapplying.
        rebuild();
        filter.filter(items);

        if (sortOrder.equals(SortOrder.ALPHABETIC)) {
            sortAlphabetically();
        }
        fireTableDataChanged();
    }

    /**
     * Reset all transient data.
     */
    public void rebuild() {
        // Listeners come off before the rows are dropped, and observers are notified and cleared
        // before loadItems adds fresh ones, so none are kept twice.
        items.forEach(e -> e.removePropertyChangeListener(this));
        items.clear();

        observers.forEach(ComponentEventAdapter::onUpdate);
        observers.clear();
        loadItems();
        fireTableDataChanged();
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        // Rows are assumed to be CalibrationSummaryItem instances; columns 0 to 5 map to name,
        // RMSE, Nash-Sutcliffe, percent bias, R squared and Kling-Gupta, and any other column
        // gives null.
        CalibrationSummaryItem verificationItem = (CalibrationSummaryItem) items.get(row);
        if (0 == col) {
            return verificationItem.getName();
        }
        if (1 == col) {
            return verificationItem.getRmse();
        }
        if (2 == col) {
            return verificationItem.getNashSutcliffe();
        }
        if (3 == col) {
            return verificationItem.getPercentBias();
        }
        if (4 == col) {
            return verificationItem.getR2();
        }
        if (5 == col) {
            return verificationItem.getKlingGupta();
        }
        return null;
    }
}
