/*
 * Shows basin elements in a table whose rows cannot be inserted, appended or deleted. The
 * constructor copies a MethodBuilder's choices into a BasinTableModel3, loads that model and
 * installs it. It then attaches four listeners, which keep the table in step with program
 * settings, the basin, paired data and grid data. Subclasses lay out columns in
 * onStructureChanged, which runs from initialize and again each time the basin listener rebuilds
 * the model. Tab selection re-sorts the rows, deselection commits any open edit, and refresh tears
 * down the model and the listeners.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.DisplayListener;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public abstract class BaseTablePanel extends ResultsTable {

    private static final Logger LOG = Logger.getLogger(BaseTablePanel.class.getName());

    /**
     * Basin taken from the builder; the basin listener is given this same object, so it hears
     * changes to this basin.
     */
    transient BasinModel2 basin;

    private final DisplayListener modelListener;

    private final BasinListenerAdapter3 basinListener;

    private final transient PairedDataListener dataSetListener;

    private final transient DataListener seriesListener;

    BaseTablePanel(MethodBuilder builder) {
        this.basin = builder.basinManager;
        BasinTableModel3 model = BasinTableModel3.builder()
                .setBasinManager(builder.basinManager)
                .setComputationMethod(builder.computationMethod)
                .setClarkMethodType(builder.clarkMethodType)
                .setSnyderMethodType(builder.snyderMethodType)
                .setSGraphLagMethod(builder.sGraphLagMethod)
                .setKWaveComponentType(builder.kWaveComponentType)
                .setInfiltrationLimitMethod(builder.infiltrationLimitMethod)
                .setSpatial(builder.spatial)
                .build();
        // The model is loaded before setModel, so the table's first layout already sees the rows.
        model.reload();
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        setModel(model);

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Rows mirror basin elements, so the table gives the user no way to add or remove them.
        setInsertRowEnabled(false);
        setAppendRowEnabled(false);
        setDeleteRowEnabled(false);

        applySortMode(0);

        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

        // Listeners are made last, once the model exists, because each one is given this panel
        // and, where it needs one, this same model instance.
        modelListener = new ModelListener(this, ProjectDataRegistry.getSettings(), model);
        basinListener = new BasinListener(this, basin, model);
        dataSetListener = new DataSetListener(this, ProjectDataRegistry.getPairedDataContainer());
        seriesListener = new SeriesListener(this, ProjectDataRegistry.getGridData());
    }

    public static MethodBuilder builder() {
        return new MethodBuilder();
    }


    /**
     * Called from initialize and by BasinListener after the model has been rebuilt; subclasses lay
     * out the columns for the current model here.
     */
    abstract void onStructureChanged();

    /**
     * Disposes the model first, then detaches the settings, basin and grid listeners; the
     * paired-data listener is given refresh() rather than detach().
     */
    @Override
    public void refresh() {
        ((BasinTableModel3) getModel()).dispose();
        modelListener.detach();
        basinListener.detach();
        dataSetListener.refresh();
        seriesListener.detach();
    }

    /**
     * The cast to BasinTableModel3 holds as long as the constructor's model is the only one ever
     * passed to setModel.
     */
    public List<ElementView> getElements() {
        return ((BasinTableModel3) getModel()).getItems();
    }

    // Other names callers use for getElements.
    public List<ElementView> getRows() {
        return getElements();
    }

    public List<ElementView> getItems() {
        return getElements();
    }

    /**
     * Lays out the columns for the model before the page is first shown.
     */
    void initialize() {
        onStructureChanged();
    }

    /**
     * The page's tab was selected: its rows are sorted again, since the basin may have changed
     * while another tab was shown.
     */
    void onSelected() {
        refreshRows();
    }

    /**
     * The page's tab lost the selection: an edit in progress is committed.
     */
    void onDeselected() {
        // stopCellEditing commits the editor's value; the null check covers a table that reports
        // editing but has no editor.
        if (isEditing() && getCellEditor() != null) {
            getCellEditor().stopCellEditing();
        }
    }

    void setTableEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    void refreshRows() {
        ((BasinTableModel3) getModel()).reapplySorter();
    }

    void refreshColumns() {
        ((BasinTableModel3) getModel()).updateItemRows();
    }
}
