/*
 * Shows a basin model's map layers as a one-column table and turns button actions into calls on
 * the basin's layer set, which reorders, removes or re-notifies layers. Table changes come back
 * through Runnable tasks such as UpdateRowTask and RemoveRowTask, which run later on the Swing
 * event thread. Three handlers built in the constructor hold listeners on the engine, the basin
 * and its layers; release() detaches them and nulls basin and records, so methods that read either
 * expect release() not to have run. Selection changes set button states from row position and
 * layer kind, and publish the chosen layer to ProjectDataRegistry.
 */
package hms.map;

import hec.map.aishape.AiShapeGlyphDataRecord;
import hec.map.aishape.AiShapeMap;
import hec.map.aishape.ui.AiGlyphDataRecordPropertiesDialog;
import hec.map.aishape.ui.GlyphDataRecordLinePropertiesDialog;
import hec.map.aishape.ui.GlyphDataRecordPointPropertiesDialog;
import hec.map.aishape.ui.GlyphDataRecordPolygonPropertiesDialog;

import hms.Hms;
import hms.Messages;
import hms.basin.delineation.GeometryUtils;
import hms.Strings;
import hms.gui.ManagedDialog;
import hms.gui.PreservedTabbedPane;
import hms.gui.CoordSystemDialog;
import hms.gui.actions2.MainToolbar;
import hms.gui.raster.RasterEditorDialog;
import hms.gui.raster.RasterStyle;
import hms.gui.raster.SymbologyMethod;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.table.editor.FlaggedTableModel;
import hms.gui.table.editor.ResultsTable;
import hms.map.color.RasterDisplayProperties;
import hms.map.ogr.MapLayer;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.BaseLayer;
import hms.model.basin.layer.BasinLayers;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariableType;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Dialog listing the map layers of a basin model, letting the user reorder,
 *  import, remove, edit and configure them.
 */
public class BasinDataPanel extends ManagedDialog implements ListSelectionListener { 
    static Logger logger = Logger.getLogger(BasinDataPanel.class.getName());
    /**
     * Column 0 of each row holds its ElementGroup, and every action reads its layer from there by
     * selection index.
     */
    protected  ResultsTable table;
    protected  JButton moveUpButton;
    protected  JButton moveDownButton;
    protected  JButton importButton;
    protected  JButton removeButton;
    protected  JButton editButton;
    protected  JButton configureButton;
    protected  boolean locked=false;
    /**
     * Created in the constructor; release() detaches each one and nulls the field.
     */
    private EngineHandler engineHandler;
    private BasinHandler basinHandler;
    private RecordsHandler recordsHandler;
    /** The open basin */
    BasinModel2 basin;
    /** The open record set */
    BasinLayers records;
    /**
     * Construct a dialog
     *
     * @param owner The owner to whom this dialog is attached.
     * @param m The basin whose records are listed.
     */
    public BasinDataPanel(Frame owner, BasinModel2 m) {
        super(owner);
        basin = m;
        // Records are taken once from the basin, and every reorder, removal and notify goes to
        // this object, never straight to the table model.
        records = basin.getMapLayers();
        engineHandler = new EngineHandler(this, this, Hms.hmsEngine());
        basinHandler = new BasinHandler(this, this, basin);
        recordsHandler = new RecordsHandler(this, this, records);
        // Turns on window-event delivery so processWindowEvent below sees activation and closing
        // events even when no WindowListener is registered.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }
    /**
     * Builds the title to display for the form.
     * @return the form title
     */
    final String buildTitle() { return Messages.get("MLS_Title").concat(" [" + basin.name() + "]"); }
    /** Redraws the title bar of the form in response to external changes. */
    protected void updateTitle() { 
        String t = buildTitle();
        // The title is built on the calling thread but applied on the event thread through
        // PanelTitleTask.
        SwingUtilities.invokeLater(new PanelTitleTask(this, t));
    }
    /** Schedules a refresh of the data to occur "offline" from call */ 
    public void scheduleRefresh() {
        // The refresh work runs later on the Swing event thread inside ConfigurableTable, not on
        // the caller's thread.
        SwingUtilities.invokeLater(new ConfigurableTable(this, this));
    }
    /**
     * Moves the lead selection on the list upward by 1 row.
     */
    protected void moveUp() {
        // Commits any cell edit in progress so the edited value is stored before the layer order
        // changes.
        if(table.isEditing()) table.getCellEditor().stopCellEditing();
        int i = table.getSelectionModel().getLeadSelectionIndex();
        // The first row cannot move up; the table is not changed here, and UpdateRowTask later
        // moves the row to the layer's new index in records.
        if(i == 0) return;
        ElementGroup r = (ElementGroup)((FlaggedTableModel)table.getModel()).getValueAt(i,0);
        records.moveLayerUp(r);
    }
    /**
     * Moves the lead selection on the list down 1 row. The function terminates
     * silently should a request be made to move the last item down rather
     * than issuing an out of bounds exception.
     */
    protected void moveDown() {
        if(table.isEditing()) table.getCellEditor().stopCellEditing();
        int i = table.getSelectionModel().getLeadSelectionIndex();
        FlaggedTableModel model = (FlaggedTableModel)table.getModel();
        // In a 5-row table, lead index 4 returns here; any other index is handed to the layer set.
        if(i == model.getRowCount()-1) return;
        ElementGroup r = (ElementGroup)model.getValueAt(i,0);
        records.moveLayerDown(r);
    }
    /** 
     * Redraws the row of the table. 
     * @param row the row to redraw
     */
    protected void updateRowLater(ElementGroup row) { 
        SwingUtilities.invokeLater(new UpdateRowTask(this, row));
    }
    /**
     * Removes the lead record of the table.
     */
    protected void remove() {
        int lead = table.getSelectionModel().getLeadSelectionIndex();
        FlaggedTableModel model = (FlaggedTableModel)table.getModel();
        int rowCount = model.getRowCount();
        // Covers both no selection (-1) and an index past the end of the model.
        if(lead < 0 || lead >= rowCount) return;
        // Clearing first fires valueChanged, which disables the buttons and publishes a null
        // mapping before the layer goes.
        table.clearSelection();
        ElementGroup ret = (ElementGroup)model.getValueAt(lead, 0);
        records.removeLayer(ret);
    }
    /**
     * Removes the specified row
     * @param rem the row to delete
     */
    protected void removeRowLater(ElementGroup rem) {
        SwingUtilities.invokeLater(new RemoveRowTask(this, rem));
    }
    /**
     * Opens the AiShape or raster properties form for the selected spatial
     * record.
     */
    protected void edit() {
        // No open project ends the call, and a NullPointerException from the project check is
        // logged and also ends it.
        try {
            if(!MainToolbar.hasOpenProject()) return;
        } catch(NullPointerException np) {
            logger.log(Level.SEVERE, np, np::getMessage);
            return;
        }
    	int lead = table.getSelectionModel().getLeadSelectionIndex();
    	ElementGroup element = (ElementGroup)((FlaggedTableModel)table.getModel()).getValueAt(lead, 0);
        // Flow layers go to the shapefile glyph dialog and other legend layers to the raster
        // editor; a raster-only layer that is neither a flow layer nor has a legend does nothing.
        if(!(element.isRasterOnly() || element.hasLegend())) return;
        if(element.isFlowLayer()) {
            openAiShapeProperties(element);
        } else if( element.hasLegend()){
            openRasterProperties((BaseLayer)element);
        }
    }
    /**
     * Loads the layer's shapefile map and, if a label field is set, writes the glyph record to the
     * layer path with no label field before the dialog is given that path. The original index is
     * then restored in memory, so the dialog's second setData gets the record with its label.
     */
    private void openAiShapeProperties(ElementGroup element) {
    	MapLayer layer = new MapLayer(element.getPath());
        AiShapeMap aisMap = layer.getShapeMap();
        AiShapeGlyphDataRecord aisgdr = (AiShapeGlyphDataRecord)aisMap.getMapIdentifier().getGlyphDataRecord();
        int index = aisgdr.getLabelFieldIndex();
        // A label index of -1 means no label field, and in that case the file is not rewritten.
        if (index >= 0) {
            aisgdr.setLabelFieldIndex(-1);
            try (FileWriter fw = new FileWriter(element.getPath());
                 BufferedWriter bw = new BufferedWriter(fw)) {
                aisgdr.serialize(bw);
            } catch (IOException e) { e.printStackTrace();}
        }
        int type = element.getGeometryType();
        AiGlyphDataRecordPropertiesDialog dlg;
        // Polygon and line types get their own dialogs; every other geometry type falls through to
        // the point dialog.
        if(GeometryUtils.isPolygonType(type)) {
            dlg = new GlyphDataRecordPolygonPropertiesDialog(Hms.hmsFrame(), false);
        } else if(GeometryUtils.isLineType(type)) {
            dlg = new GlyphDataRecordLinePropertiesDialog(Hms.hmsFrame(), false);
        } else {
            dlg = new GlyphDataRecordPointPropertiesDialog(Hms.hmsFrame(), false);
        }
        dlg.setData(element.getPath());
        if (index >= 0) aisgdr.setLabelFieldIndex(index);
        dlg.setData(aisgdr,aisMap);
        dlg.setSize(390, 500);
        Point location = getLocation();
        dlg.setLocation(location.x + 32, location.y + 32);
        // Only OK and Apply tell the layer set that this layer's state changed.
        dlg.addButtonCmdPanelListener((ActionEvent e) -> {
            if((e.getActionCommand().equals("OK") || e.getActionCommand().equals("Apply"))) {
                records.notifyLayerStateChanged(element);
            }
        });
        dlg.setVisible(true);
    }
    /**
     * Stamps the stored display properties with the layer name and an undefined variable type, and
     * saves them back before the editor opens on them.
     */
    private void openRasterProperties(BaseLayer element) {
        String rasterFile = element.getPath();
        RasterDisplayProperties rdp = RasterDisplayProperties.load(rasterFile);
        // A properties file that cannot be loaded is logged and no editor is shown.
        if(rdp == null) {
            logger.log(Level.WARNING, "Unable to load: " + element.getPath());
            return;
        }
        String layerName = element.getDisplayName();
        rdp.update(layerName, SpatialVariableType.UNDEFINED);
        rdp.save(rasterFile);
        RasterEditorDialog red = new RasterEditorDialog(rdp, SpatialVariableType.UNDEFINED, layerName);
        applyRasterStyle(red, element);
        PreservedTabbedPane tabs = red.getTabbedPane();
        // The key is this class's name, so every raster editor opened from here shares one
        // remembered tab.
        tabs.setPreferenceKey(this.getClass().getName());
        tabs.restoreSelectedTab();
        // Apply saves the editor's properties to the layer path, records the current tab and calls
        // notifyOwnerRemoved on the layer.
        red.addApplyListener((ActionEvent e1) -> {
            red.saveProperties(element.getPath());
            tabs.saveSelectedTab(tabs.getSelectedTitle());
            element.notifyOwnerRemoved();
        });
        // Closing the editor window also records the selected tab, so the choice is kept even
        // without Apply.
        red.addWindowListener(new SaveOnCloseListener(this, tabs));
        red.setVisible(true);
    }
    /**
     * Reloads the properties from disk, after openRasterProperties saved them. Unless the
     * symbology type is stretch, it adds a preset built from the stored method with every edit
     * flag on and every enable and reset flag off.
     */
    private void applyRasterStyle(RasterEditorDialog red, BaseLayer element) {
        RasterDisplayProperties rdp = RasterDisplayProperties.load(element.getPath());
        if(rdp.getType().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) return;
        String m = rdp.getMethod();
        SymbologyMethod method = SymbologyMethod.newBuilder()
                .setMethod(m)
                .setEditable(true, true, true)
                .setEnabled(false, false, false)
                .setResettable(false, false, false)
                .build();
        red.addPreset(new RasterStyle(rdp, method));
    }
    /**
     * Calls up the data parameters dialog for the selected record. If the
     * selected record is not configurable it is ignored.
     */
    protected void configure() {
        try {
            if(!MainToolbar.hasOpenProject()) return;
        } catch(NullPointerException np) {
            logger.log(Level.SEVERE, np, np::getMessage);
            return;
        }
        int lead = table.getSelectionModel().getLeadSelectionIndex();
        ElementGroup last = (ElementGroup)((FlaggedTableModel)table.getModel()).getValueAt(lead,0);
        // Only raster-only layers go on, and only those that are BasinFeature instances open a
        // FeatureEditor on the main frame's map panel.
        if(!last.isRasterOnly()) return;
        MapPanel sp = Hms.hmsFrame().getMapPanel();
        if(last instanceof BasinFeature) {
            BasinFeature feature = (BasinFeature)last;                
            new FeatureEditor(this, sp, feature).show();
        } 
    }
    /** 
     * Allows the user to identify and import a specific shapefile into the
     * program.
     */
    protected void importShapefile(){
        // The chooser opens in the last directory kept in the settings; on approval, the chosen
        // file's parent directory is stored there for the next import.
        String startDirectory = ProjectDataRegistry.getSettings().getLastDirectory();
        JFileChooser shapefileChooser = new JFileChooser(startDirectory);
        ExtensionFileFilter shapefileFilter = new ExtensionFileFilter("shp");
        String description = Messages.get("MLS_Shp_Desc");
        String shp = " (*.shp)";
        shapefileFilter.setDescription(description + shp);
        shapefileChooser.addChoosableFileFilter(shapefileFilter);
        shapefileChooser.setFileFilter(shapefileFilter);
        shapefileChooser.setApproveButtonText(Messages.get("MLS_Open"));
        Dimension size = new Dimension(600, 400);
        shapefileChooser.setMinimumSize(size);
        shapefileChooser.setPreferredSize(size);
        shapefileChooser.setLocation(getLocation());
        int result = shapefileChooser.showDialog(this, Messages.get("MLS_Select"));
        if (result == JFileChooser.APPROVE_OPTION) {
        	File path = shapefileChooser.getSelectedFile();
            ProjectDataRegistry.getSettings().setLastDirectory(path.getParent());
            // Any exception while building the loader or resolving the coordinate system is logged
            // at SEVERE and ends the import.
            try {
                ShapefileLoader bld = new ShapefileLoader(this, path); 
                // The loader goes to resolveCoordSys wrapped in an Optional, along with the
                // basin's proxy and the file's WKT; if no WKT is found, the import stops after an
                // info log.
                Optional src = Optional.of(bld);
                String wkt = Strings.toWkt(path.toString());
                if (wkt != null) {
                    CoordSystemDialog.resolveCoordSys(ProjectDataRegistry.getProject().getBasinProxy(basin.name()), wkt, src);
                } else { logger.info(() -> "wkt is null");}
            } catch (Exception ex) { logger.log(Level.SEVERE, ex, ex::getMessage); }
        }
    }
    /**
     * Selects the given value in the list and ensures it is displayed in the
     * list.
     *
     * @param selection The lead selection to highlight
     */
    protected void selectRowLater(ElementGroup selection, int i) {
        SwingUtilities.invokeLater(new SelectRowTask(this, selection, i));
    }
    /** Wraps each element of the list in a single-column table row. */
    private Vector<Vector<?>> toTableRows(List<ElementGroup> list) {
        // Each element becomes a one-item Vector, so row r column 0 is list element r; an empty
        // list gives no rows.
        Vector<Vector<?>> rows = new Vector<>();
        for(ElementGroup e: list) {
            Vector<ElementGroup> row = new Vector<>();
            row.add(e);
            rows.add(row);
        }
        return rows;
    }
    /**
     * Enabling runs at once on the calling thread and recomputes button states; disabling is
     * deferred to DisableTableTask. RemoveRowTask and UpdateRowTask call this with true when they
     * finish.
     */
    public void setTableEnabled(boolean flag) {
        if(flag) { 
            table.setEditing(true);
            table.repaint(); 
            updateButtonStates();
        } else { 
            SwingUtilities.invokeLater(new DisableTableTask(this)); 
        }
    }
    /** 
     * Detaches the listeners and drops the references to the basin and its
     * records.
     */
    public void release() { 
        // Each handler is detached in its own try, so a NullPointerException from one, as on a
        // second release after the fields were nulled, is logged while the rest are still tried.
        try {
            engineHandler.detach();
            engineHandler = null;
        } catch(NullPointerException np) {
            logger.log(Level.SEVERE, np, np::getMessage);
        }
        try {
            basinHandler.detach();
            basinHandler = null;
        } catch(NullPointerException np) {
            logger.log(Level.SEVERE, np, np::getMessage);
        }
        try {
            recordsHandler.detach();
            recordsHandler = null;
        } catch(NullPointerException np) {
            logger.log(Level.SEVERE, np, np::getMessage);
        }
        records = null;
        basin = null;
    }
    /** Manages a close of the form. */
    public void closeLater() { 
        SwingUtilities.invokeLater(new CloseLaterTask(this));
    }
    /** Controls whether the input/output mechanisms are enabled */
    final void updateButtonStates() {
        // All five buttons start disabled and are switched on only for a selected row that passes
        // each test.
        moveUpButton.setEnabled(false);
        moveDownButton.setEnabled(false);
        removeButton.setEnabled(false);
        editButton.setEnabled(false);
        configureButton.setEnabled(false);
        // Uses the lowest selected index, where the actions use the lead index.
        int i = ((DefaultListSelectionModel)table.getSelectionModel()).getMinSelectionIndex();
        if(i == -1) return;
        // Rows below countDefaultLayers stay in place. With 3 default and 7 map layers, row 3 may
        // move down only, rows 4 to 6 both ways, row 7 up only, and rows 0 to 2 not at all.
        if(i > records.countDefaultLayers() && i <= records.countMapLayers()) moveUpButton.setEnabled(true);
        if(i >= records.countDefaultLayers() && i < records.countMapLayers()) moveDownButton.setEnabled(true);
        ElementGroup sel = (ElementGroup) ((FlaggedTableModel)table.getModel()).getValueAt(i,0); 
        // Only derived layers can be removed; edit also needs the layer to be editable, and
        // configure needs it to be raster-only.
        if(sel.isDerived()) removeButton.setEnabled(true);
        if ((sel.isRasterOnly() || sel.hasLegend()) && sel.isEditable()) {
            editButton.setEnabled(true); 
        }
        if (sel.isRasterOnly()) {
            configureButton.setEnabled(true);
        }
        
    }
    /** Publish the current selection to the basin data registry */
    final void publishSelection() {
        // No selection publishes a null mapping; otherwise the layer in the lowest selected row is
        // published, in both cases tagged with this class.
        int i = ((DefaultListSelectionModel)table.getSelectionModel()).getMinSelectionIndex();
        if(i == -1) {
            ProjectDataRegistry.setMapping((ElementGroup)null, this.getClass());
            return;
        } else {
            ElementGroup sel = (ElementGroup)((FlaggedTableModel)table.getModel()).getValueAt(i,0);
            ProjectDataRegistry.setMapping(sel, this.getClass());
        }
    }
    /** {@inheritDoc} */
    @Override public void valueChanged(ListSelectionEvent e) { 
        // Waits until the selection stops adjusting, so buttons and the registry see one final
        // selection per gesture.
        if(!e.getValueIsAdjusting()) {
            updateButtonStates();
            publishSelection();
        }
    }
    /**
     * Brings visible owned windows to the front on activation and defers the
     * close of the form on a closing request.
     */
    @Override public void processWindowEvent(WindowEvent e) {
        // On activation the panel and then each visible window it owns come to the front, owned
        // windows last so they stay above it.
        if(e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            this.toFront();
            Window[] _ownedWins = this.getOwnedWindows();
            if(_ownedWins.length > 0) {
                for(int i = 0; i < _ownedWins.length; i++) {
                    if(_ownedWins[i].isVisible()) {
                        _ownedWins[i].toFront();
                    }
                }
            }
            super.processWindowEvent(e);
        } else if(e.getID() == WindowEvent.WINDOW_CLOSING) {
            // A closing request is not passed to the superclass; the close runs later through
            // CloseLaterTask.
            closeLater();
        } else {
            super.processWindowEvent(e);
        }
    }
}
