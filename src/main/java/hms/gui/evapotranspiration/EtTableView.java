/*
 * Serves as the base for evapotranspiration result tables. The constructor builds an
 * EvapTableModel from the builder's meteorology and method, installs it with row insert, append
 * and delete turned off, and wires three listeners back to this table. TableStructureListener
 * rebuilds the columns when the meteorology reports a count change and then calls the subclass's
 * configureColumns. The other two listeners are built on the registry's paired data container and
 * grid data. release tears this wiring down when the table is discarded.
 */
package hms.gui.evapotranspiration;

import hms.gui.TableUtils;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public abstract class EtTableView extends ResultsTable {

    EvapTableModel model;
    transient MetModel meteorology;

    private final MetEventHandler structureListener;
    private final transient PairedDataListener dataListener;
    private final transient DataListener rangeListener;

    EtTableView(EvapCalculatorBuilder builder) {

        meteorology = builder.meteorology;
        // A null method throws IllegalStateException, so the final listener fields are assigned
        // only when construction succeeds.
        if (builder.method != null) {
            model =
                EvapTableModel.builder()
                    .setMeteorology(builder.meteorology)
                    .setMethod(builder.method)
                    .build();
            model.initColumns();
            // Column widths are refitted after every model change, including the structure changes
            // fired by TableStructureListener.
            model.addTableModelListener(e -> TableUtils.fitColumnWidths(this));
            setModel(model);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
            // Disable editing in table
            setInsertRowEnabled(false);
            setAppendRowEnabled(false);
            setDeleteRowEnabled(false);
            applySortMode(0);
            getTableHeader().setDefaultRenderer(new MultiLineListRenderer());
            // The listeners are created after the model is installed, so each one receives a fully
            // configured table.
            structureListener = new TableStructureListener(this, meteorology);
            dataListener = new RefreshingDataListener(this, ProjectDataRegistry.getPairedDataContainer());
            rangeListener = new RefreshingDistributionListener(this, ProjectDataRegistry.getGridData());
        } else {
            throw new IllegalStateException("TableModel could not be initialized");
        }
    }

    public static EvapCalculatorBuilder newBuilder() {
        return new EvapCalculatorBuilder();
    }

    abstract void configureColumns();

    @Override
    public void release() {
        model.detach();
        structureListener.detach();
        dataListener.refresh();
        rangeListener.detach();
    }

}
