/*
 * Edits the sediment-trap settings of a reservoir element whose trap is a BruneTrapSediment. The
 * settings are the annual inflow method, either a flow gage or an inflow volume with capacity
 * elevation and two constants, a dynamic-capacity choice, and one deposition shape per grain size.
 * initComponents adds six fixed components, then updateComponents rebuilds every later row from
 * the current method and capacity selections. The sync methods copy model values into the controls
 * and record them as each control's original value, the baseline behind the isModified flags that
 * needsSave combines. apply writes the controls back to the model and returns false when any of
 * its four checked setters returns nonzero. dispose releases both snapshot helpers and sets
 * disposed, which several queued tasks test before touching components.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.choice.BasinIndexComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.BruneTrapSediment;
import hms.model.basin.reservoir.DepositionShape;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainType;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A panel for editing the sediment trap data of a reservoir element.
 */
@SuppressWarnings({"OverriddenMethodCallDuringObjectConstruction", "OverriddenMethodCallDuringObjectConstruction", "OverriddenMethodCallDuringObjectConstruction", "OverriddenMethodCallDuringObjectConstruction"})
public class BasinEditPanel extends AbstractElementEditor implements ActionListener {
    
    // Shared class logger; loadGages writes a SEVERE record here when the gage lookup throws a
    // NullPointerException.
    static final Logger LOGGER = Logger.getLogger(BasinEditPanel.class.getName());

    // Trap being edited, taken from the reservoir in the constructor. Every sync method and apply
    // reads or writes it, and dispose sets it to null.
    private transient BruneTrapSediment basin;
    // Shows the element name in bold; setElementName replaces its text later on the event thread.
    private JLabel infoLabel;
    
    // Holds two entries, Average then Specified. The selection decides which rows updateComponents
    // adds and which branch apply writes to the model.
    protected ComboBox<String> inflowMethodBox;
    
    // Gage row components, added by updateComponents only while the Specified method is selected.
    protected FormLabel gageLabel;
    protected ComboBox<String> gageBox;
    protected JButton gageButton;
    
    // The capacity elevation, volume and constant rows below are added by updateComponents only
    // while the Average method is selected.
    private FormLabel capacityElevationLabel;
    private ValueField capacityElevationField;
    
    private FormLabel inflowVolumeLabel;
    private ValueField inflowVolumeField;
    
    private FormLabel constantALabel;
    private ValueField constantAField;
    
    private FormLabel constantBLabel;
    private ValueField constantBField;
    
    // Yes/No dynamic-capacity choice. Yes also shows the deposition shape rows, and apply writes
    // either the chosen shapes or NONE for every grain.
    protected ComboBox<String> reservoirCapacityBox;
    protected FormLabel reservoirCapacityLabel;
    
    private FormLabel clayShapeLabel;
    private FormLabel siltShapeLabel;
    private FormLabel sandShapeLabel;
    private FormLabel gravelShapeLabel;
    private FormLabel cobbleShapeLabel;
    private FormLabel boulderShapeLabel;
    
    private BasinIndexComboBox clayShapeBox;
    private BasinIndexComboBox siltShapeBox;
    private BasinIndexComboBox sandShapeBox;
    private BasinIndexComboBox gravelShapeBox;
    private BasinIndexComboBox cobbleShapeBox;
    private BasinIndexComboBox boulderShapeBox;
    
    // Maps each grain size to its shape box. initComponents fills it with six grains, and
    // syncDepositionShape and apply read boxes only through this map, so a grain missing here has
    // no box to sync or apply.
    private final Map<GrainType, BasinIndexComboBox> depositionShapes =
            new EnumMap<>(GrainType.class);
    
    // Both helpers are built with this panel and released in dispose. apply also disposes
    // flowSnapshot and builds a new one after its model writes.
    private GageSnapshot flowSnapshot;
    private GageStateTracker gageSnapshot;
    
    /**
     * Construct a new panel.
     * @param e the element being edited
     * @param m the owning model
     */
    public BasinEditPanel(Reservoir e, BasinModel2 m) {
        // Runs the superclass constructor before basin is assigned, so basin is still null until
        // the next line.
        super(e, m);
        // The cast throws ClassCastException for any other trap type, so this panel can only be
        // built for reservoirs whose trap is a BruneTrapSediment.
        basin = (BruneTrapSediment) e.getSedimentTrap();
        
        flowSnapshot = new GageSnapshot(this, basin);
        gageSnapshot = new GageStateTracker(this,
                ProjectDataRegistry.getGageData());
        // Components are built last because initComponents reads basin for every initial value.
        initComponents();
    }

    // For BASIN nodes, reports unsaved edits when any of the thirteen edit controls differs from
    // its baseline. This includes rows updateComponents has currently removed from the panel.
    @Override
    public boolean needsSave(NodeType type) {
        if (type.equals(NodeType.BASIN)) {
            return (inflowVolumeField.isModified() ||
                    gageBox.isModified() ||
                    inflowMethodBox.isModified() ||
                    capacityElevationField.isModified() ||
                    constantAField.isModified() ||
                    constantBField.isModified() ||
                    reservoirCapacityBox.isModified() ||
                    clayShapeBox.isModified() ||
                    siltShapeBox.isModified() ||
                    sandShapeBox.isModified() ||
                    gravelShapeBox.isModified() ||
                    cobbleShapeBox.isModified() ||
                    boulderShapeBox.isModified());
        } else {
            // Other node types never need a save from this panel.
            return false;
        }
    }
    
    @Override
    public void dispose() {
        // Superclass cleanup runs first. The snapshots are then disposed once and nulled, so a
        // repeated dispose skips them.
        super.dispose();
        if (flowSnapshot != null) {
            flowSnapshot.dispose();
            flowSnapshot = null;
        }
        if (gageSnapshot != null) {
            gageSnapshot.dispose();
            gageSnapshot = null;
        }
        basin = null;
        // Set last; queued tasks that test disposed then return without touching the components.
        disposed = true;
    }
    
    @Override
    public void initComponents() {
        super.initComponents();
        
        Font font = getFont();
        // Bold variant of the panel font, keeping its family and size, used for the name title and
        // the name itself.
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
        
        JLabel nameTitleLabel = new JLabel(Messages.getText("Element_Name_L"));
        nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitleLabel.setToolTipText(Messages.getText("Element_Name_TT"));
        nameTitleLabel.setFont(boldFont);
        // reservoir is the inherited element reference, so the label starts with the element's
        // current name.
        infoLabel = new JLabel(reservoir.getName());
        infoLabel.setHorizontalAlignment(SwingConstants.LEADING);
        infoLabel.setFont(boldFont);

        // annual inflow volume method
        FormLabel annualInflowVolumeMethodLabel = new FormLabel(
                Messages.getText("RSB_AnnualInflowVolumeMethod_L"), false);
        annualInflowVolumeMethodLabel.setToolTipText(Messages.getText("RSB_AnnualInflowVolumeMethod_TT"));
        inflowMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
        // Entry order matters only for display. Selection and apply compare the entries by their
        // message text, not by index.
        Vector<String> methodModel = new Vector<>(2);
        methodModel.add(Messages.getText("RSB_Method_Average"));
        methodModel.add(Messages.getText("RSB_Method_Specified"));
        inflowMethodBox.setModel(new DefaultComboBoxModel<>(methodModel));
        inflowMethodBox.setActionCommand("annual inflow volume_method");
        // The stored method is selected before the listener is attached, so this initial selection
        // cannot reach actionPerformed.
        syncInflowMethod(true);
        inflowMethodBox.addActionListener(this);
        // The method box starts disabled and nothing in this class enables it again.
        inflowMethodBox.setEnabled(false);

        // Annual Inflow Volume Gage Selection
        gageLabel = new FormLabel(
                Messages.getText("RSB_AnnualInflowVolumeGage_L"), true);
        gageLabel.setToolTipText(Messages.getText("RSB_AnnualInflowVolumeGage_TT"));
        gageBox = new ComboBox<>(DataFormats.DateFormat.create());
        gageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
        // Sizes the chooser button as a square whose side follows the gage box height for each of
        // the maximum, minimum and preferred hints.
        int maxGageButtonDim = (int)gageBox.getMaximumSize().getHeight();
        int minGageButtonDim = (int)gageBox.getMinimumSize().getHeight();
        int prefGageButtonDim = (int)gageBox.getPreferredSize().getHeight();
        gageButton.setMaximumSize(new Dimension(maxGageButtonDim,maxGageButtonDim));
        gageButton.setMinimumSize(new Dimension(minGageButtonDim, minGageButtonDim));        
        gageButton.setPreferredSize(new Dimension(prefGageButtonDim,prefGageButtonDim));
        int buttonDim = (int)gageBox.getSize().getHeight();
        gageButton.setSize(buttonDim, buttonDim);
        gageButton.setToolTipText(Messages.getText("RSB_AnnualInflowVolumeGage_Button_TT"));
        gageButton.setActionCommand("select_gage");
        gageButton.addActionListener(this);
        // The gage list is loaded before syncing the selection so the stored gage name can be
        // found in the model; a name the box cannot select falls back to None.
        loadGages();
        syncGageSelection(true);

        // annual inflow volume
        String inflowVolumeTitle =
                Messages.getText("RSB_AnnualInflowVolume_L").concat(
                " (" + basin.getAnnualInflowVolume().getUnits() + ")");
        inflowVolumeLabel = new FormLabel(inflowVolumeTitle, true);
        inflowVolumeLabel.setToolTipText(Messages.getText("RSB_AnnualInflowVolume_TT"));
        // A model value without data shows as an empty field rather than its string form.
        if (basin.getAnnualInflowVolume().hasValue()) {
            inflowVolumeField = new ValueField(basin.getAnnualInflowVolume().toString(),
                    DataFormats.DateTextFilter.create());
        } else {
            inflowVolumeField = new ValueField("", 
                    DataFormats.DateTextFilter.create());
        }
        
        
        // reservoir capacity
        String capacityTitle =
                Messages.getText("RSB_Capacity_Elevation_L").concat(
                " (" + basin.getElevationAtCapacity().getUnits() + ")");
        capacityElevationLabel = new FormLabel(capacityTitle, true);
        capacityElevationLabel.setToolTipText(Messages.getText("RSB_Capacity_Elevation_TT"));
        if (basin.getElevationAtCapacity().hasValue()) {
            capacityElevationField = new ValueField(basin.getElevationAtCapacity().toString(),
                    DataFormats.DateTextFilter.create());
        } else {
            capacityElevationField = new ValueField("", 
                    DataFormats.DateTextFilter.create());
        }
        
        
        
        // Constant A
        constantALabel =
                new FormLabel(Messages.getText("RSB_Constant_A_L"), true);
        constantALabel.setToolTipText(Messages.getText("RSB_Constant_A_TT"));
        if (basin.getConstantA().hasValue()) {
            constantAField = new ValueField(basin.getConstantA().toString(),
                    DataFormats.DateTextFilter.create());
        } else {
            constantAField = new ValueField("", 
                    DataFormats.DateTextFilter.create());
        }
        
        // Constant B
        constantBLabel =
                new FormLabel(Messages.getText("RSB_Constant_B_L"), true);
        constantBLabel.setToolTipText(Messages.getText("RSB_Constant_B_TT"));
        if (basin.getConstantB().hasValue()) {
            constantBField = new ValueField(basin.getConstantB().toString(),
                    DataFormats.DateTextFilter.create());
        } else {
            constantBField = new ValueField("", 
                    DataFormats.DateTextFilter.create());
        }
        
        // dynamic reservoir capacity method
        this.reservoirCapacityLabel =
                new FormLabel(Messages.getText("RSB_DynamicReservoirCapacityMethod_L"), false);
        this.reservoirCapacityLabel.setToolTipText(Messages.getText("RSB_DynamicReservoirCapacityMethod_TT"));
        List<String> allCapacityMethodLabels = new ArrayList<>(); 
        allCapacityMethodLabels.add(
                Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes"));
        allCapacityMethodLabels.add(
                Messages.getText("RSB_DynamicReservoirCapacityMethod_No"));
        reservoirCapacityBox = new ComboBox<>(DataFormats.DateFormat.create());
        reservoirCapacityBox.setModel(new DefaultComboBoxModel<>(new Vector<>(allCapacityMethodLabels)));
        // Initial selection and baseline follow the model's dynamic-capacity flag before
        // syncCapacityMethod sets them again below.
        if (basin.isDynamicCapacity()) {
            reservoirCapacityBox.setSelectedItem(
                    Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
            reservoirCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_Yes"));
        } else {
            reservoirCapacityBox.setSelectedItem(
                    Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
            reservoirCapacityBox.setOriginalValue(Messages.getText("RSV_DynamicReservoirCapacityMethod_No"));
        }
        reservoirCapacityBox.setActionCommand("update_reservoir_capacity");
        // As with the method box, the listener is attached after the sync so setting the stored
        // value does not call actionPerformed.
        this.syncCapacityMethod(true);
        reservoirCapacityBox.addActionListener(this);

        
        // Each shape box is put into depositionShapes before syncDepositionShape runs, because
        // that method looks the box up there and would fail on a missing grain.
        clayShapeLabel =  new FormLabel(Messages.getText("RSB_ClayDepositionShape_L"), false);
        clayShapeLabel.setToolTipText(Messages.getText("RSB_ClayDepositionShape_TT"));
        clayShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.CLAY, clayShapeBox);
        syncDepositionShape(GrainType.CLAY, true);
        
        siltShapeLabel =  new FormLabel(Messages.getText("RSB_SiltDepositionShape_L"), false);
        siltShapeLabel.setToolTipText(Messages.getText("RSB_SiltDepositionShape_TT"));
        siltShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.SILT, siltShapeBox);
        syncDepositionShape(GrainType.SILT, true);
        
        sandShapeLabel =  new FormLabel(Messages.getText("RSB_SandDepositionShape_L"), false);
        sandShapeLabel.setToolTipText(Messages.getText("RSB_SandDepositionShape_TT"));
        sandShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.SAND, sandShapeBox);
        syncDepositionShape(GrainType.SAND, true);
        
        gravelShapeLabel =  new FormLabel(Messages.getText("RSB_GravelDepositionShape_L"), false);
        gravelShapeLabel.setToolTipText(Messages.getText("RSB_GravelDepositionShape_TT"));
        gravelShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.GRAVEL, gravelShapeBox);
        syncDepositionShape(GrainType.GRAVEL, true);
        
        cobbleShapeLabel =  new FormLabel(Messages.getText("RSB_CobbleDepositionShape_L"), false);
        cobbleShapeLabel.setToolTipText(Messages.getText("RSB_CobbleDepositionShape_TT"));
        cobbleShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.COBBLE, cobbleShapeBox);
        syncDepositionShape(GrainType.COBBLE, true);
        
        boulderShapeLabel =  new FormLabel(Messages.getText("RSB_BoulderDepositionShape_L"), false);
        boulderShapeLabel.setToolTipText(Messages.getText("RSB_BoulderDepositionShape_TT"));
        boulderShapeBox = new BasinIndexComboBox();
        depositionShapes.put(GrainType.BOULDER, boulderShapeBox);
        syncDepositionShape(GrainType.BOULDER, true);
        
        
    

        // Fourteen rows by two columns. The add calls below pair a label in column 0 with its
        // control in column 1.
        TableLayout layout = new TableLayout(14, 2);
        layout.setRowSize(0, 0.75);
        layout.setRowSize(1, 0.5);
        layout.setColumnType(0, TableLayout.FILL);
        layout.setColumnType(1, TableLayout.EXPAND);
        layout.setRowType(0, TableLayout.PREFERRED);
        layout.setRowType(1, TableLayout.PREFERRED);
        layout.setRowType(2, TableLayout.PREFERRED);
        layout.setRowType(3, TableLayout.PREFERRED);
        layout.setRowType(4, TableLayout.PREFERRED);
        layout.setRowType(5, TableLayout.PREFERRED);
        layout.setRowType(6, TableLayout.PREFERRED);
        layout.setRowType(7, TableLayout.PREFERRED);
        layout.setRowType(8, TableLayout.PREFERRED);
        layout.setRowType(9, TableLayout.PREFERRED);
        layout.setRowType(10, TableLayout.PREFERRED);
        layout.setRowType(11, TableLayout.PREFERRED);
        layout.setRowType(12, TableLayout.PREFERRED);
        layout.setRowType(13, TableLayout.PREFERRED);
        layout.setPadding(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setCellFill(0,0,TableLayout.CENTER);
        layout.setCellFill(1,0,TableLayout.CENTER);
        layout.setCellFill(2,0,TableLayout.CENTER);
        layout.setCellFill(3,0,TableLayout.CENTER);
        layout.setCellFill(4,0,TableLayout.CENTER);
        layout.setCellFill(5,0,TableLayout.CENTER);
        layout.setCellFill(6,0,TableLayout.CENTER);
        layout.setCellFill(7,0,TableLayout.CENTER);
        layout.setCellFill(8,0,TableLayout.CENTER);
        layout.setCellFill(9,0,TableLayout.CENTER);
        layout.setCellFill(10,0,TableLayout.CENTER);
        layout.setCellFill(11,0,TableLayout.CENTER);
        layout.setCellFill(12,0,TableLayout.CENTER);
        layout.setCellFill(13,0,TableLayout.CENTER);

        layout.setCellAnchor(0,0, TableLayout.CENTER);
        // Column 0 gets no share of extra width and column 1 gets all of it, so the controls widen
        // with the panel.
        layout.setColumnSize(0, 0.0);
        layout.setColumnSize(1, 1.0);

        setLayout(layout);
        // These six components, the header pair, the name pair and the method pair, are the fixed
        // rows that updateComponents keeps at indices 0 to 5.
        add(headerLeft);                    add(headerRight);
        add(nameTitleLabel);                add(infoLabel);
        add(annualInflowVolumeMethodLabel); add(inflowMethodBox);
        // These four rows are removed at once by updateComponents and added back only if the
        // Average method is selected.
        add(inflowVolumeLabel);             add(inflowVolumeField);
        add(capacityElevationLabel);        add(capacityElevationField);
        add(constantALabel);                add(constantAField);
        add(constantBLabel);                add(constantBField);

        setLayout(layout);
        // This runs after the fixed rows are added, because it keeps the first 6 components and
        // rebuilds everything after them from the current selections.
        updateComponents(true);
        
        // Enabling is decided after loadGages has filled the gage model, since it depends on the
        // model size.
        updateGageEnabled(true);
        
    }
    
    // Queues the label update on the event thread, so it is safe to call from any thread; nothing
    // happens once the panel is disposed.
    @Override
    public void setElementName(final String text) {
        // Set info label
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            infoLabel.setText(text);
        });
    }
    
   
    // A true method flag in the model maps to Specified and false to Average. Both selection and
    // baseline are set, so the box reads as unmodified afterward. With immediate false, the flag
    // is read now on the caller's thread and applied later on the event thread.
    private void syncInflowMethod(boolean immediate){
         if (immediate) {    
            
            if(basin.getAnnualInflowVolumeMethod()){
                inflowMethodBox.setSelectedItem(Messages.getText("RSB_Method_Specified"));
                inflowMethodBox.setOriginalValue(Messages.getText("RSB_Method_Specified"));
            } else {
                inflowMethodBox.setSelectedItem(Messages.getText("RSB_Method_Average"));
                inflowMethodBox.setOriginalValue(Messages.getText("RSB_Method_Average"));
            }
        } else {
             
            final boolean method = basin.getAnnualInflowVolumeMethod();
            SwingUtilities.invokeLater(() -> {
                if(method){
                    inflowMethodBox.setSelectedItem(Messages.getText("RSB_Method_Specified"));
                    inflowMethodBox.setOriginalValue(Messages.getText("RSB_Method_Specified"));
                } else {
                    inflowMethodBox.setSelectedItem(Messages.getText("RSB_Method_Average"));
                    inflowMethodBox.setOriginalValue(Messages.getText("RSB_Method_Average"));
                }
            });
        }       
    }
    
    // Same pattern as syncInflowMethod. A true dynamic-capacity flag selects Yes and false selects
    // No, and the baseline is set to the same entry.
    final void syncCapacityMethod(boolean immediate){
        if (immediate){
            
            if(basin.isDynamicCapacity()){
                reservoirCapacityBox.setSelectedItem(Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes"));
                reservoirCapacityBox.setOriginalValue(Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes"));
            } else {
                reservoirCapacityBox.setSelectedItem(Messages.getText("RSB_DynamicReservoirCapacityMethod_No"));
                reservoirCapacityBox.setOriginalValue(Messages.getText("RSB_DynamicReservoirCapacityMethod_No"));
            }
            
        } else {
            final boolean method = basin.isDynamicCapacity();
            SwingUtilities.invokeLater(() -> {
                if(method){
                    reservoirCapacityBox.setSelectedItem(Messages.
                                        getText("RSB_DynamicReservoirCapacityMethod_Yes"));
                    reservoirCapacityBox.setOriginalValue(Messages.
                                        getText("RSB_DynamicReservoirCapacityMethod_Yes"));
                } else {
                    reservoirCapacityBox.setSelectedItem(Messages.
                                        getText("RSB_DynamicReservoirCapacityMethod_No"));
                    reservoirCapacityBox.setOriginalValue(Messages.
                                        getText("RSB_DynamicReservoirCapacityMethod_No"));
                }
            });
        }
    }
    
    // Selects the model's shape for the grain by its display name and records that name as the
    // baseline. The box must already be registered in depositionShapes. In the deferred branch the
    // shape is read now and only the component update is queued.
    final void syncDepositionShape(GrainType grain, boolean immediate) {
        BasinIndexComboBox shapeBox = depositionShapes.get(grain);
        if(immediate){
            DepositionShape shape = basin.getDepositionShape(grain);
             
            shapeBox.setSelectedItem(shape.getDisplayName());
            shapeBox.setOriginalValue(shape.getDisplayName());
             
        } else {
            final DepositionShape shape = basin.getDepositionShape(grain);
            SwingUtilities.invokeLater(() -> {
                shapeBox.setSelectedItem(shape.getDisplayName());
                shapeBox.setOriginalValue(shape.getDisplayName());
            });
        }
    }
    
    // Reads the elevation now, using an empty string when it has no value, and passes it to
    // setOriginalText on the event thread unless the panel is disposed by then.
    private void syncCapacityElevation() {
        final String s;
        if (basin.getElevationAtCapacity().hasValue()) {
            s = basin.getElevationAtCapacity().toString();
        } else {
            s = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            capacityElevationField.setOriginalText(s);
        });

        
    }

    // Same pattern as syncCapacityElevation, for the annual inflow volume field.
    private void syncInflowVolume() {
        final String s;
        
        
        if (basin.getAnnualInflowVolume().hasValue()) {
            s = basin.getAnnualInflowVolume().toString();
        } else {
            s = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            inflowVolumeField.setOriginalText(s);
        });

    }
    
    // Same pattern as syncCapacityElevation, for the constant A field.
    private void syncConstantA() {
        final String s;
        if (basin.getConstantA().hasValue()) {
            s = basin.getConstantA().toString();
        } else {
            s = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            constantAField.setOriginalText(s);
        });

    }
    
    // Same pattern as syncCapacityElevation, for the constant B field.
    private void syncConstantB() {
        final String s;
        if (basin.getConstantB().hasValue()) {
            s = basin.getConstantB().toString();
        } else {
            s = "";
        }
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            constantBField.setOriginalText(s);
        });

    }
    
     
    // Re-reads every setting from the model. Each sync reads the model now and queues its
    // component update, and invokeLater runs tasks in the order queued.
    @Override
    public void reload() {
        syncInflowMethod(false);
        syncGageSelection(false);
        
        syncInflowVolume();
        syncCapacityElevation();
        syncInflowVolume();
        syncConstantA();
        syncConstantB();
        
        syncCapacityMethod(false);
        syncDepositionShape(GrainType.CLAY, false);
        syncDepositionShape(GrainType.SILT, false);
        syncDepositionShape(GrainType.SAND, false);
        syncDepositionShape(GrainType.GRAVEL, false);
        syncDepositionShape(GrainType.COBBLE,  false);
        syncDepositionShape(GrainType.BOULDER,  false);
        
        // Queued after all the syncs, so the rebuild sees the freshly synced method and capacity
        // selections when it runs.
        updateComponents(false);
        
    }
     
     
    @Override
    public boolean apply() {
        // The old flow snapshot is released before any model write and a new one is built after
        // the value setters.
        if (flowSnapshot != null) {
            flowSnapshot.dispose();
            flowSnapshot = null;
        }
        
        
        // Stays true unless a checked setter returns nonzero. Every setter still runs, so valid
        // fields are stored even when another field fails.
        boolean truth = true;
        int capacityCheck = 0;
        // First annual inflow volume method
        String method = String.valueOf(inflowMethodBox.getSelectedItem());
        if(method.compareTo(Messages.getText("RSB_Method_Specified"))==0){
            basin.notifyCapacityChanged(true);
            // check gage box
            String gageName = String.valueOf(gageBox.getSelectedItem());
            // The None entry is stored as an empty gage name.
            if(gageName.compareTo(Messages.getText("RSB_AnnualInflowVolumeGage_None")) == 0) {
                capacityCheck = basin.setPercentGageName("");
            } else {
                capacityCheck = basin.setPercentGageName(gageName);
            }
            
        } else if (method.compareTo(Messages.getText("RSB_Method_Average")) == 0){
            basin.notifyCapacityChanged(false);
            // convert and check volume
            capacityCheck = basin.setAnnualInflowVolume(inflowVolumeField.getText());
            
        }
        
        // convert and check capacity
        int capElevationCheck = basin.setElevationAtCapacity(capacityElevationField.getText());
        // get and check constant A
        int constantACheck = basin.setConstantA(constantAField.getText());
        // get and check constant B
        int constantBCheck = basin.setConstantB(constantBField.getText());
        
        flowSnapshot = new GageSnapshot(this, basin);
        
        
        // Writes the dynamic-capacity choice. These writes return nothing, so they never affect
        // the result.
        String dynamicCapacity = String.valueOf(reservoirCapacityBox.getSelectedItem());
        if (dynamicCapacity.compareTo(Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes")) == 0){
           
            basin.setDynamicCapacity(true);
            // Writes the shape selected in every registered box, including cobble and boulder
            // while their rows are hidden for a grade scale other than AGU_20.
            for(Map.Entry<GrainType, BasinIndexComboBox> entry :  depositionShapes.entrySet()){
                GrainType grain = entry.getKey();
                BasinIndexComboBox box = entry.getValue();
                DepositionShape shape = box.selectedIndex();
                basin.setDepositionShape(grain, shape);
            }
                       
        } else if (dynamicCapacity.compareTo(Messages.getText("RSB_DynamicReservoirCapacityMethod_No")) == 0) {
            // With No selected, every registered grain except UNSPECIFIED is reset to the NONE
            // shape.
            basin.setDynamicCapacity(false);
            Set<GrainType> grains = new HashSet(depositionShapes.keySet());
            grains.remove(GrainType.UNSPECIFIED);
            for(GrainType grain : grains){
                basin.setDepositionShape(grain, DepositionShape.NONE);
            }
        }
        // One nonzero check code is enough to return false. For example, a constant A failure with
        // all others at 0 still returns false.
        if(capacityCheck != 0   ||
                capElevationCheck != 0  ||
                constantACheck != 0  ||
                constantBCheck != 0) {
            truth = false;
        }       
        return truth;
    }
    
    // Rebuilds the rows after the six fixed components from the current method and capacity
    // selections. Immediate mode runs now unless disposed; otherwise the same work is queued and
    // reads the selections when it runs, not when it is queued.
    protected void updateComponents(boolean immediate) {
        if (immediate) {
            if (disposed) {
                return;
            }
            int count = getComponentCount();
            // Components from index 6 on are the variable rows. Removing index 6 repeatedly
            // works because later components shift down: with 13 components, 7 removals leave 6.
            if (count > 6) {// keep only the first 6 components
                for (int i = count; i > 6; i--) {
                   remove(6);
               }
            }
            // Specified adds the gage label, box and chooser button. Average adds the volume,
            // capacity elevation and both constant rows.
            String method = String.valueOf(inflowMethodBox.getSelectedItem());
            if(method.compareTo(Messages.getText("RSB_Method_Specified"))==0){
                add(gageLabel);               
                add(gageBox);
                add(gageButton);                


            } else if (method.compareTo(Messages.getText("RSB_Method_Average")) == 0){
                add(inflowVolumeLabel);        add(inflowVolumeField);
                add(capacityElevationLabel);   add(capacityElevationField);
                add(constantALabel);           add(constantAField);
                add(constantBLabel);           add(constantBField);                

                
            }
            // Yes adds the capacity row and the four grain rows up to gravel; No adds only the
            // capacity row. For example, Average plus Yes on an AGU_20 scale gives 6 + 8 + 2 + 8 +
            // 4 = 28 components.
            String capacity = String.valueOf(reservoirCapacityBox.getSelectedItem());
            if (capacity.compareTo(
                    Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes")) == 0){
               
                add(reservoirCapacityLabel);           add(reservoirCapacityBox);
                add(clayShapeLabel);                   add(clayShapeBox);
                add(siltShapeLabel);                   add(siltShapeBox);
                add(sandShapeLabel);                   add(sandShapeBox);
                add(gravelShapeLabel);                 add(gravelShapeBox);
                // Cobble and boulder rows appear only when the trap's grade scale type is AGU_20.
                if(basin.getGradeScale().getType() == GradeScaleType.AGU_20){
                    add(cobbleShapeLabel);                 add(cobbleShapeBox);
                    add(boulderShapeLabel);                add(boulderShapeBox);
                }
            
            } else if (capacity.compareTo(
                    Messages.getText("RSB_DynamicReservoirCapacityMethod_No")) == 0) {
                add(reservoirCapacityLabel);           add(reservoirCapacityBox);
            }

            
            // Components were removed and added, so the layout is invalidated, recomputed and
            // repainted.
            invalidate();
            validate();
            repaint();
        } else {

            // The deferred rebuild repeats the immediate branch step for step. A change to one
            // branch needs the same change in the other.
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                int count = getComponentCount();
                if (count > 6) {// keep only the first 6 components
                    for (int i = count; i > 6; i--) {
                       remove(6);
                   }
                }
                String inflowMethod = String.valueOf(inflowMethodBox.getSelectedItem());
                if(inflowMethod.compareTo(Messages.getText("RSB_Method_Specified"))==0){
                    add(gageLabel);               
                    add(gageBox);
                    add(gageButton);                


                } else if (inflowMethod.compareTo(Messages.getText("RSB_Method_Average")) == 0){
                    add(inflowVolumeLabel);        add(inflowVolumeField);
                    add(capacityElevationLabel);   add(capacityElevationField);
                    add(constantALabel);           add(constantAField);
                    add(constantBLabel);           add(constantBField);                

                }
                String capacity1 = String.valueOf(reservoirCapacityBox.getSelectedItem());
                if (capacity1.compareTo(
                        Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes")) == 0){

                    add(reservoirCapacityLabel);           add(reservoirCapacityBox);
                    add(clayShapeLabel);                   add(clayShapeBox);
                    add(siltShapeLabel);                   add(siltShapeBox);
                    add(sandShapeLabel);                   add(sandShapeBox);
                    add(gravelShapeLabel);                 add(gravelShapeBox);
                    if(basin.getGradeScale().getType() == GradeScaleType.AGU_20){
                        add(cobbleShapeLabel);                 add(cobbleShapeBox);
                        add(boulderShapeLabel);                add(boulderShapeBox);
                    }
            
                } else if (capacity1.compareTo(
                        Messages.getText("RSB_DynamicReservoirCapacityMethod_No")) == 0) {
                    add(reservoirCapacityLabel);           add(reservoirCapacityBox);
                }


                invalidate();
                validate();
                repaint();
            });
        }        
    }
    
    
    // Enables the gage box and chooser button together, only when the model permits saving and the
    // gage list holds at least one real gage besides None.
    public void updateGageEnabled(boolean immediate) {
        // Save permission is read on the caller's thread, even when the enabling is queued for
        // later.
        final boolean permit = basinModel.savePermitted();
        if (immediate) {
            if (permit) {
                // Index 0 is always None, so a size of 1 means no flow gages exist and both
                // controls stay disabled.
                if(gageBox.getModel().getSize() < 2){
                    gageBox.setEnabled(false);
                    gageButton.setEnabled(false);
                } else {
                    gageBox.setEnabled(true);
                    gageButton.setEnabled(true);
                }
            } else {
                gageBox.setEnabled(false);
                gageButton.setEnabled(false);
            }
        } else {
            SwingUtilities.invokeLater(() -> {
                if (permit) {
                    if(gageBox.getModel().getSize() < 2){
                        gageBox.setEnabled(false);
                        gageButton.setEnabled(false);
                    } else {
                        gageBox.setEnabled(true);
                        gageButton.setEnabled(true);
                    }
                } else {
                    gageBox.setEnabled(false);
                    gageButton.setEnabled(false);
                }
            });
        }
    }
    
    // Fills the gage box with every flow gage name, sorted with the shared collator, after a
    // leading None entry. Replacing the model this way drops any previous selection.
    protected void loadGages() {
        try {
            List<DataEntry> flowGages =
                    ProjectDataRegistry.getGageData().listElements(GageType.FLOW_GAGE);

            Vector<String> names = new Vector<>();
            for (DataEntry flowGage : flowGages) {
                names.add(flowGage.getName());
            }
            names.sort(DataUtil.getCollator());
            // None is inserted after sorting so it stays at index 0, where actionPerformed and
            // updateGageEnabled expect it.
            names.add(0, Messages.getText("RSB_AnnualInflowVolumeGage_None"));
            
            gageBox.setModel(new DefaultComboBoxModel<>(names));
            updateGageEnabled(true);
        } catch (NullPointerException ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    // Rebuilds the gage list on the event thread while keeping the user's current selection and
    // baseline where possible.
    protected void reloadGages() {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            // Selection and baseline are captured before setModel replaces the model that holds
            // them.
            final String gname = (String) gageBox.getSelectedItem();
            final String oldMode = gageBox.getOriginalValue();

            List<DataEntry> flowGages =
                    ProjectDataRegistry.getGageData().listElements(GageType.FLOW_GAGE);

            Vector<String> names = new Vector<>();
            for (DataEntry flowGage : flowGages) {
                names.add(flowGage.getName());
            }
            names.sort(DataUtil.getCollator());
            names.add(0, Messages.getText("RSB_AnnualInflowVolumeGage_None"));
            
            gageBox.setModel(new DefaultComboBoxModel<>(names));
            
            // A previous name is selected again in the new list. If the selection ends up null,
            // None becomes both the selection and the baseline; with no previous name, None is
            // used directly.
            if(gname != null && gname.length() > 0){
                gageBox.setSelectedItem(gname);
                
                if(gageBox.getSelectedItem() == null){
                    gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                    gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                }
            } else {
               gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
               gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None")); 
            }
            // A non-empty previous baseline is restored, so an unsaved gage change still counts as
            // modified after the reload.
            if(oldMode != null && oldMode.length() > 0){
                gageBox.setOriginalValue(oldMode);
            }
            // The number of gages may have changed, so enabling is decided again.
            updateGageEnabled(true);
        });
    }
    
    protected void syncGageSelection(boolean immediate) {
        // Selects the basin's stored gage and makes it the baseline. A null or empty name shows
        // None, and so does a name that the box does not select. The name is read before
        // any queueing.
        final String bGage =  basin.getPercentGageName();

        if (immediate) {

            if (bGage != null && bGage.length() > 0) {
                gageBox.setSelectedItem(bGage);
                gageBox.setOriginalValue(bGage);
                if(!bGage.equals(gageBox.getSelectedItem())){
                    gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                    gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                }
            } else {
                gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
            }
        } else {

            // The deferred branch reads the gage name before queuing and does nothing if the panel
            // is disposed when the task runs.
            SwingUtilities.invokeLater(() -> {
                if (disposed) {
                    return;
                }
                if (bGage != null && bGage.length() > 0) {
                    gageBox.setSelectedItem(bGage);
                    gageBox.setOriginalValue(bGage);
                    if(!bGage.equals(gageBox.getSelectedItem())){
                        gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                        gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                    }
                } else {
                    gageBox.setSelectedItem(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                    gageBox.setOriginalValue(Messages.getText("RSB_AnnualInflowVolumeGage_None"));
                }
            });
        }
    }
    
    // Dispatches on the action command of the source control: the chooser button, the inflow
    // method box or the capacity box.
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        
        if (command.compareTo("select_gage") == 0) {
            // Find Gage
            TreeMap gages = new TreeMap<>(DataUtil.getCollator());
            for(int i = 1; i < gageBox.getModel().getSize(); i++){ // 0 is the None
                String gname = gageBox.getModel().getElementAt(i);
                DataEntry gage = ProjectDataRegistry.getGageData().getTypedElement(gname,GageType.FLOW_GAGE); 
                if(gage != null){
                    gages.put(gage.getName(), gage.getBPart());
                }
            }

            ChooserDialog chooser = null;

            // Walks four parents up to find the host. Inside an ExplorerPanel the application
            // frame owns the dialog; under a plain JPanel, three more parents up is cast to the
            // owning Frame.
            Component temp = getParent().getParent().
                    getParent().getParent();
            if (temp instanceof ExplorerPanel) {
                chooser = new ChooserDialog(Hms.hmsFrame(),
                        ChooserDialog.GAGE_TYPE, gageBox, gages); 

             } else if (temp instanceof JPanel) {
                 Frame frame = (Frame)temp.getParent().getParent().getParent();
                 chooser = new ChooserDialog(frame,
                        ChooserDialog.GAGE_TYPE, gageBox,gages);
             }
            // If the host matches neither case, no dialog is shown.
            if (chooser != null) {
                 chooser.show();
            }
    
            
         
        } else if (command.compareTo("annualInflowVolume_method") == 0  ) {
         
            // Rebuilds the variable rows for the newly selected inflow method.
            updateComponents(true);
            
        } else if (command.compareTo("update_reservoir_capacity") == 0) {
            
            String value = 
                    String.valueOf(reservoirCapacityBox.getSelectedItem());
                                   
            // Writes the flag to the model right away, before apply, matching Yes without regard
            // to case; any other value sets it false.
            basin.setDynamicCapacity(value.equalsIgnoreCase(Messages.getText("RSB_DynamicReservoirCapacityMethod_Yes")));
            // Re-selects from the model and resets the box baseline to the new choice, then
            // rebuilds the rows to show or hide the shape boxes.
            syncCapacityMethod(true);
            updateComponents(true);
            repaint();
            
        }
    }

    
}
