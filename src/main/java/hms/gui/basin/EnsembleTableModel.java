/*
 * Table model for the ensemble members editor. Its rows are EnsembleTrace objects built once from
 * the analysis's member list, plus a trailing blank row for entering a new member. Only column 0
 * is editable: setValueAt looks up the chosen name among the project's runs, forecasts or Monte
 * Carlo analyses, according to the analysis run type, and fills in that entry's basin and met. The
 * model listens to every row it creates and turns any row property change into a full table
 * refresh. Edits change only the row objects and are never written back to the analysis here.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.table.editor.CachedData;
import hms.model.Project;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.DataStore;
import hms.model.project.ComputeBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Data table for the ensemble members table. 
 */
public class EnsembleTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {
    /**
     * The ensemble object associated with this edit table.
     */
    private final EnsembleAnalysis element;

    
    /**
     * Taken from the analysis at construction and read once by loadRows; later row edits do not
     * touch this list.
     */
    private final List<ComputeBase> sourceItems;
    
    /**
     * Each row is an independent object to edit.
     */
    private final transient List<EnsembleTrace> rows;
    
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    
    private final PropertyChangeSupport changeSupport;

    EnsembleTableModel(EnsembleAnalysis element) {
        this.element = element;

        this.sourceItems = this.element.getMembers();  // Original names
        
        this.rows = new ArrayList<>();
        loadRows();
        
        changeSupport = new PropertyChangeSupport(this);

        columnNames = new String[] {Messages.getString("EnsembleTraces_Name_L"),
                                    Messages.getString("EnsembleTraces_Basin_L"),
                                    Messages.getString("EnsembleTraces_Met_L") };

        columnClasses = new Class<?>[]{String.class, String.class, String.class};
    }
    
    protected String[] getColumnNames() {
        return columnNames;
    }
    
    private void loadRows() {
        // Detaches this model from any existing rows and empties the list, so a reload neither
        // duplicates rows nor leaves old rows firing into the table.
        clearRowListeners();
        
        for (var it: this.sourceItems) {
            this.rows.add(new EnsembleTrace(it.getName(), it.getBasinName(), it.getMetName()));
        }

        /** 
         * Always add an empty row, since the last one is always checked to see
         * if it has gone from blank to something.
         */
        rows.add(new EnsembleTrace("", "", ""));
        // Registration happens after the blank row is added, so every row, including the blank
        // one, triggers a refresh when it changes.
        rows.forEach(r -> r.addPropertyChangeListener(this));
    }
    
    @Override
    public void reset() {
        // Drops every row, the blank one included, and fires no table event; ensureBlankRow adds a
        // blank row back when it next finds the list empty.
        clearRowListeners();
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // PropertyChangeSupport fires only when the old and new values differ, so a column-0 edit
        // causes one refresh for each of name, basin and met that actually changed, up to three in
        // all.
        this.fireTableDataChanged();
    }

    
    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }
    
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    public List<EnsembleTrace> getRows() {
        return rows;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        EnsembleTrace r = rows.get(row);
        
        if (0 == column)
            return r.getName();

        if (1 == column)
            return r.getBasin();

        if (2 == column)
            return r.getMet();
        
        return null;
    }

    /**
     * Find the basin and met name to go with the run/path name.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Picking the none entry leaves the row untouched here, because the name combo's own
        // listener deletes the edited row. A null aValue would throw NullPointerException on
        // toString.
        if (aValue.toString().equals(Messages.getString("EnsembleMembers_None"))) {
            return;
        }
        
        Project prj = DataStore.getProject();
        String type = element.getRunType();
        
        // Not only set name and basin to the basin or run obj, but also their met's.
        String newBasin = "", newMet = "";
        
        // If the run type matches none of the three types, newBasin and newMet stay empty strings
        // and the row gets blank basin and met.
        if (type.equals(Messages.getString("EnsembleAnalysis_RunType"))) {
            if (prj.getRunManager().getRun(aValue.toString()) != null) {
                newBasin = prj.getRunManager().getRun(aValue.toString()).getBasinName();
                newMet = prj.getRunManager().getRun(aValue.toString()).getMetName();
            }
        }
        else if (type.equals(Messages.getString("EnsembleAnalysis_ForecastType"))) {
            newBasin = prj.getForecastManager().getForecast(aValue.toString()).getBasinName();
            newMet = prj.getForecastManager().getForecast(aValue.toString()).getMetName();
        }
        else if (type.equals(Messages.getString("EnsembleAnalysis_UncertaintyType"))) {
            newBasin = prj.getMonteCarloManager().getAnalysis(aValue.toString()).getBasinName();
            newMet = prj.getMonteCarloManager().getAnalysis(aValue.toString()).getMetName();
        }

        // Throws IndexOutOfBoundsException when row is outside 0 to size minus 1.
        EnsembleTrace r = rows.get(row);

        /**
         * Changes to rows are not persisted here; only the row object is updated.
         */
        if (0 == column)
        {
            // isCellEditable allows only column 0, so this branch covers every user edit.
            r.setName(aValue.toString());
            r.setBasin(newBasin);
            r.setMet(newMet);
        }

        // When the user fills the former blank last row, a new blank row is appended. For example,
        // rows [A, blank] with row 1 set to B become [A, B, blank].
        ensureBlankRow();
    }

    /**
     * Make sure the last row is blank so that a new member can be entered.
     */
    protected void ensureBlankRow() {
        // An empty list gets one blank row. The check below then finds a blank last row and adds
        // nothing, so each call adds at most one row.
        if (rows.isEmpty()) {
            EnsembleTrace ensembleElement = new EnsembleTrace("", "", "");
            ensembleElement.addPropertyChangeListener(this);
            rows.add(ensembleElement);
        }

        if (!rows.get(rows.size() - 1).isBlank()) {
            EnsembleTrace ensembleElement = new EnsembleTrace("", "", "");
            ensembleElement.addPropertyChangeListener(this);
            rows.add(ensembleElement);
        }
    }

    /**
     * Shifts the rows at and after row down by one; row must lie in 0 to size, or add throws.
     */
    protected void insertRow(int row) {
        EnsembleTrace ensembleElement = new EnsembleTrace("", "", "");
        ensembleElement.addPropertyChangeListener(this);
        rows.add(row, ensembleElement);
        
        fireTableDataChanged();
    }
    
    protected void deleteRow(int row) {
        // Refuses to delete the only remaining row, so a delete never empties the table; with one
        // row the call does nothing. The remaining row need not be blank.
        if (getRowCount() > 1) {
            rows.remove(row);

            fireTableDataChanged();
        }
    }
    
    private void clearRowListeners() {
        this.rows.forEach(r -> r.removePropertyChangeListener(this));
        this.rows.clear();
    }
    
    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) { return false; }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 0);
    }
}
