/*
 * Presents an editable Swing form of a basin region's deposition settings. These are the per-grain
 * dispersion coefficients and travel times from its FischerSedimentRouter, the initial grade
 * curve, the erosion and deposition limits, the temperature method with its gage or average, bed
 * width and depth, and the active layer factor. The constructor registers listeners on the model
 * objects. buildLabels then seeds each control and lays the rows out in a three-column table,
 * whose tail updateVisibleComponents rebuilds from the grade scale and the combo selections.
 * Refresh and sync methods copy model values into the controls, either at once or through tasks
 * posted to the Swing event thread; applyChanges writes the controls back and reports setter
 * errors.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.sediment.FischerSedimentRouter;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The panel is its own ActionListener. The deposition limit combo, the temperature method combo
 * and the two chooser buttons all send their events to actionPerformed, which tells them apart by
 * the action command strings set in buildLabels.
 */
public class DepositionPanel
extends ComponentPanelBase
implements ActionListener {

	/**
	 * Deposition settings of the region shown, taken from basinRegion in the constructor. Every
	 * refresh and sync method reads it, and applyChanges writes to it and to its router. dispose
	 * sets it to null, so those methods expect to run before dispose.
	 */
	private hms.model.basin.sediment.DepositionContext sedimentData;

	/**
	 * Shows the region's name as read once in buildLabels. The field is private and nothing in
	 * this class sets its text again.
	 */
	private JLabel headerLabel;

    /**
     * The clay, silt, sand and gravel fields sit in the fixed part of the layout, which
     * updateVisibleComponents never removes. Their labels are therefore only locals in
     * buildLabels, because those rows are added once.
     */
    hms.gui.dsspath.ValueField clayDispersionField;

    hms.gui.dsspath.ValueField clayTravelField;

    hms.gui.dsspath.ValueField siltDispersionField;

    hms.gui.dsspath.ValueField siltTravelField;

    hms.gui.dsspath.ValueField sandDispersionField;

    hms.gui.dsspath.ValueField sandTravelField;

    hms.gui.dsspath.ValueField gravelDispersionField;

    hms.gui.dsspath.ValueField gravelTravelField;

    /**
     * Cobble and boulder labels are kept as fields, unlike those of the finer grains, because
     * updateVisibleComponents removes and re-adds these rows. The rows appear only under the
     * AGU_20 grade scale, but their fields are still enabled, checked and applied whatever the
     * scale.
     */
    hms.gui.dsspath.FormLabel cobbleDispersionLabel;

    hms.gui.dsspath.ValueField cobbleDispersionField;

    hms.gui.dsspath.FormLabel cobbleTravelLabel;

    hms.gui.dsspath.ValueField cobbleTravelField;

    hms.gui.dsspath.FormLabel boulderDispersionLabel;

    hms.gui.dsspath.ValueField boulderDispersionField;

    hms.gui.dsspath.FormLabel boulderTravelLabel;

    hms.gui.dsspath.ValueField boulderTravelField;

    hms.gui.dsspath.FormLabel erosionLimitLabel;

    /**
     * No action listener is attached to this combo, so changing the erosion limit does not alter
     * the layout. Only applyChanges and isModified read its selection.
     */
    hms.gui.dsspath.ComboBox<String> erosionLimitCombo;

    hms.gui.dsspath.FormLabel depositionLimitLabel;

    /**
     * In updateVisibleComponents its selection decides whether the temperature rows appear; only
     * the effective depth entry shows them. The selection is cast to String and compared there, so
     * the combo must hold a selection before that method runs.
     */
    hms.gui.dsspath.ComboBox<String> depositionLimitCombo;

    hms.gui.dsspath.FormLabel tempMethodLabel;

    /**
     * Its selection picks which row follows it in the layout, the average temperature row or the
     * gage row. In applyChanges it also picks which of those two values is written.
     */
    hms.gui.dsspath.ComboBox<String> tempMethodCombo;

    hms.gui.dsspath.FormLabel tempAverageLabel;

    hms.gui.dsspath.ValueField tempAverageField;

    hms.gui.dsspath.FormLabel tempGageLabel;

    hms.gui.dsspath.ComboBox<String> tempGageCombo;

    /**
     * Opens the gage chooser through the temperature_gage command. It is enabled only when the
     * gage combo holds more than the None entry and saving is permitted.
     */
    JButton tempGageButton;

    hms.gui.dsspath.FormLabel bedWidthLabel;

    hms.gui.dsspath.ValueField bedWidthField;

    hms.gui.dsspath.FormLabel bedDepthLabel;

    hms.gui.dsspath.ValueField bedDepthField;

    hms.gui.dsspath.FormLabel activeFactorLabel;

    hms.gui.dsspath.ValueField activeFactorField;

    hms.gui.dsspath.FormLabel initGradeCurveLabel;

    hms.gui.dsspath.ComboBox<String> initGradeCurveCombo;

    /**
     * Opens the paired data chooser through the init_grade_curve_browse command. It follows the
     * same more-than-one-entry rule as its combo.
     */
    JButton initGradeCurveButton;

    /**
     * This listener, sedimentListener and gradeCurveListener are the three that applyChanges tears
     * down before writing and rebuilds afterwards. This one is released with dispose(), while the
     * others use detach().
     */
    private BasinStateListener2 basinListener5;

    /**
     * The gage, diameter table and project listeners are created only in the constructor and
     * released only in dispose. They stay attached while applyChanges writes to the model.
     */
    private TemperatureGageListener gageListener;

    private DiameterTableListener5 diameterTableListener;

    private GradationListener sedimentListener;

    private ParameterListener gradeCurveListener;

    private ElementListener2 projectListener;

    /**
     * Relies on super to set the inherited basinRegion and basin fields, since both are read right
     * below. The region's router must be a FischerSedimentRouter, or the cast here and the same
     * cast throughout the class throw ClassCastException.
     */
    public DepositionPanel(hms.model.basin.BasinModel basinModel,
            hms.model.basin.BasinModel2 basinModel2) {
    	
        super(basinModel,basinModel2);
        this.sedimentData = basinRegion.getDepositionContext();
        
        // The project listener follows the basin's sediment configuration, the same object whose
        // grade scale updateVisibleComponents reads. The gage and diameter table listeners follow
        // project-wide containers from ProjectDataRegistry rather than this region.
        this.projectListener = new ElementListener2(this,this,this.basin.getSedimentConfig());
        this.basinListener5 = new BasinStateListener2(this,this,this.sedimentData);
        this.sedimentListener = new GradationListener(this,this,(hms.model.basin.sediment.FischerSedimentRouter)this.sedimentData.getRouter());
        this.gradeCurveListener = new ParameterListener(this,this,this.sedimentData.getGradeCurveSetting());
        this.gageListener = new TemperatureGageListener(this,this,ProjectDataRegistry.getGageData());
        this.diameterTableListener = new DiameterTableListener5(this,this,ProjectDataRegistry.getPairedDataContainer());
        // buildLabels runs last because it reads sedimentData and the router behind it, so both
        // must already be reachable.
        buildLabels();
    }

    /**
     * Reports a change only for NodeType.BASIN; any other node type yields false. All 21 editable
     * controls are checked, including the cobble, boulder and temperature controls whether or not
     * their rows are shown, so an edit left in a now hidden row still counts.
     */
    @Override
    public boolean isModified(NodeType nodeType) {
        if (nodeType.equals(NodeType.BASIN)) {
            // Short-circuit OR stops at the first control that reports a modification.
            if (this.activeFactorField.isModified()
                    || this.tempAverageField.isModified()
                    || this.bedDepthField.isModified()
                    || this.bedWidthField.isModified()
                    || this.boulderDispersionField.isModified()
                    || this.boulderTravelField.isModified()
                    || this.clayDispersionField.isModified()
                    || this.clayTravelField.isModified()
                    || this.cobbleDispersionField.isModified()
                    || this.cobbleTravelField.isModified()
                    || this.depositionLimitCombo.isModified()
                    || this.erosionLimitCombo.isModified()
                    || this.gravelDispersionField.isModified()
                    || this.gravelTravelField.isModified()
                    || this.initGradeCurveCombo.isModified()
                    || this.sandDispersionField.isModified()
                    || this.sandTravelField.isModified()
                    || this.tempGageCombo.isModified()
                    || this.tempMethodCombo.isModified()
                    || this.siltDispersionField.isModified()
                    || this.siltTravelField.isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls super first, then releases all six listeners. Each release is guarded by a null check
     * and followed by nulling the field, so a second dispose call releases nothing twice.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (this.basinListener5 != null) {
            this.basinListener5.dispose();
            this.basinListener5 = null;
        }
        if (this.sedimentListener != null) {
            this.sedimentListener.detach();
            this.sedimentListener = null;
        }
        if (this.gradeCurveListener != null) {
            this.gradeCurveListener.detach();
            this.gradeCurveListener = null;
        }
        if (this.gageListener != null) {
            this.gageListener.detach();
            this.gageListener = null;
        }
        if (this.diameterTableListener != null) {
            this.diameterTableListener.detach();
            this.diameterTableListener = null;
        }
        if (this.projectListener != null) {
            this.projectListener.detach();
            this.projectListener = null;
        }
        // With the model reference dropped and disposed set, any later immediate call to
        // updateVisibleComponents returns without touching the layout.
        this.sedimentData = null;
        this.disposed = true;
    }

    /**
     * Creates every control, seeds it from the model and adds the fixed rows in order; the 30
     * components added here are the prefix that updateVisibleComponents keeps. The order matters:
     * combos are filled and synced before their listeners are attached. updateVisibleComponents
     * and setFieldsEnabled run only once every control exists, since both touch controls that may
     * not yet be in the layout.
     */
    @Override
    public void buildLabels() {
    	
    	
        super.buildLabels();
        Font font = getFont();
        // Bold variant of the panel's own font, with the same name and size, used for the element
        // name caption and the header.
        Font bold = new Font(font.getName(),Font.BOLD,font.getSize());
        JLabel elementNameL = new JLabel(Messages.getText("Element_Name_L"));
        elementNameL.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameL.setToolTipText(Messages.getText("Element_Name_TT"));
        elementNameL.setFont(bold);
        
        headerLabel = new JLabel(basinRegion.getName());
        headerLabel.setHorizontalAlignment(SwingConstants.LEADING);
        headerLabel.setFont(bold);
        
        // One router reference serves every grain-size row below. Each value is fetched from it
        // again on each call rather than cached.
        hms.model.basin.sediment.FischerSedimentRouter sedimentRouter = 
            (hms.model.basin.sediment.FischerSedimentRouter)this.sedimentData.getRouter();
            // create clay dispersion coefficient label and text field
            String fieldTitle = Messages.getText("HFD_ClayDispersion_L");
            // Units come from the value object itself and are appended in parentheses, so title
            // text T with units U reads "T (U)". The same pattern builds every label below that
            // shows units.
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.CLAY).getUnits() + ")");
            hms.gui.dsspath.FormLabel clayDispersionLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle,true);
            clayDispersionLabel.setToolTipText(
                    Messages.getText("HFD_ClayDispersion_TT"));
            // A defined value is shown with its toString text, and an undefined one gives an empty
            // field. The refresh methods post the same empty string for undefined values, so the
            // initial text and later refreshes agree.
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.CLAY).isDefined()) {
                this.clayDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.CLAY).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.clayDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create clay travel time label and text field
            fieldTitle = Messages.getText("HFD_ClayTravel_L");
            hms.gui.dsspath.FormLabel clayTravelLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.CLAY).getUnits() + ")"),true);
            clayTravelLabel.setToolTipText(Messages.getText("HFD_ClayTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.CLAY).
                    isDefined()) {
                this.clayTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.CLAY).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.clayTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create silt dispersion coefficient label and text field
            fieldTitle = Messages.getText("HFD_SiltDispersion_L");
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.SILT).getUnits() + ")");
            hms.gui.dsspath.FormLabel siltDispersionLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle,true);
            siltDispersionLabel.setToolTipText(
                    Messages.getText("HFD_SiltDispersion_TT"));
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.SILT).isDefined()) {
                this.siltDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.SILT).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.siltDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create silt travel time label and text field
            fieldTitle = Messages.getText("HFD_SiltTravel_L");
            hms.gui.dsspath.FormLabel siltTravelLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.SILT).getUnits() + ")"),true);
            siltTravelLabel.setToolTipText(Messages.getText("HFD_SiltTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.SILT).
                    isDefined()) {
                this.siltTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.SILT).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.siltTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create sand dispersion coefficient label and text field
            fieldTitle = Messages.getText("HFD_SandDispersion_L");
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.SAND).getUnits() + ")");
            hms.gui.dsspath.FormLabel sandDispersionLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle,true);
            sandDispersionLabel.setToolTipText(
                    Messages.getText("HFD_SandDispersion_TT"));
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.SAND).isDefined()) {
                this.sandDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.SAND).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.sandDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create sand travel time label and text field
            fieldTitle = Messages.getText("HFD_SandTravel_L");
            hms.gui.dsspath.FormLabel sandTravelLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.SAND).getUnits() + ")"),true);
            sandTravelLabel.setToolTipText(Messages.getText("HFD_SandTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.SAND).
                    isDefined()) {
                this.sandTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.SAND).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.sandTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create gravel dispersion coefficient label and text field
            fieldTitle = Messages.getText("HFD_GravelDispersion_L");
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.GRAVEL).getUnits() + ")");
            hms.gui.dsspath.FormLabel gravelDispersionLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle,true);
            gravelDispersionLabel.setToolTipText(
                    Messages.getText("HFD_GravelDispersion_TT"));
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.GRAVEL).isDefined()) {
                this.gravelDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.GRAVEL).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.gravelDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create gravel travel time label and text field
            fieldTitle = Messages.getText("HFD_GravelTravel_L");
            hms.gui.dsspath.FormLabel gravelTravelLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.GRAVEL).getUnits() + ")"),true);
            gravelTravelLabel.setToolTipText(Messages.getText("HFD_GravelTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.GRAVEL).
                    isDefined()) {
                this.gravelTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.GRAVEL).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.gravelTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create cobble dispersion coefficient label and text field
            fieldTitle = Messages.getText("HFD_CobbleDispersion_L");
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.COBBLE).getUnits() + ")");
            // Assigned to a field rather than a local, so updateVisibleComponents can re-add it on
            // each rebuild.
            this.cobbleDispersionLabel = new hms.gui.dsspath.FormLabel(fieldTitle,true);
            this.cobbleDispersionLabel.setToolTipText(
                    Messages.getText("HFD_CobbleDispersion_TT"));
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.COBBLE).isDefined()) {
                this.cobbleDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.COBBLE).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.cobbleDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create cobble travel time label and text field
            fieldTitle = Messages.getText("HFD_CobbleTravel_L");
            this.cobbleTravelLabel = new hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.COBBLE).getUnits() + ")"),true);
            this.cobbleTravelLabel.setToolTipText(Messages.getText("HFD_CobbleTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.COBBLE).
                    isDefined()) {
                this.cobbleTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.COBBLE).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.cobbleTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create boulder dispersion coefficient label and text field
            fieldTitle = Messages.getText("HFD_BoulderDispersion_L");
            fieldTitle = fieldTitle.concat(" (" + sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.BOULDER).getUnits() + ")");
            this.boulderDispersionLabel = new hms.gui.dsspath.FormLabel(fieldTitle,true);
            this.boulderDispersionLabel.setToolTipText(
                    Messages.getText("HFD_BoulderDispersion_TT"));
            if (sedimentRouter.getDispersionCoefficient(
                    hms.model.basin.sediment.GrainType.BOULDER).isDefined()) {
                this.boulderDispersionField = new hms.gui.dsspath.ValueField(
                        sedimentRouter.getDispersionCoefficient(
                                hms.model.basin.sediment.GrainType.BOULDER).toString(),
                                DataFormats.minimalBlock.getSize());
            } else {
                this.boulderDispersionField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create boulder travel time label and text field
            fieldTitle = Messages.getText("HFD_BoulderTravel_L");
            this.boulderTravelLabel = new 
            hms.gui.dsspath.FormLabel(fieldTitle.concat(" (" + sedimentRouter.getTravelTime(
                    hms.model.basin.sediment.GrainType.BOULDER).getUnits() + ")"),true);
            this.boulderTravelLabel.setToolTipText(Messages.getText("HFD_BoulderTravel_TT"));
            if (sedimentRouter.getTravelTime(hms.model.basin.sediment.GrainType.BOULDER).
                    isDefined()) {
                this.boulderTravelField = new hms.gui.dsspath.ValueField(sedimentRouter.getTravelTime(
                        hms.model.basin.sediment.GrainType.BOULDER).toString(),
                        DataFormats.minimalBlock.getSize());
            } else {
                this.boulderTravelField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create initial grade curve label and combo box
            this.initGradeCurveLabel = new hms.gui.dsspath.FormLabel(
                    Messages.getText("HFD_InitGradeCurve_L"),true);
            this.initGradeCurveLabel.setToolTipText(
                    Messages.getText("HFD_InitGradeCurve_TT"));
            // Width comes from DataFormats.mediumBlock, the same as the other combos, while the
            // value fields use minimalBlock.
            this.initGradeCurveCombo = new hms.gui.dsspath.ComboBox<String>(
                    DataFormats.mediumBlock.getSize());
            this.initGradeCurveButton = new JButton(
                    hms.IconStore.getIcon("DIALOG_PairedDataChooser"));
            // set button size and tooltip
            int uniformSize = (int) this.initGradeCurveCombo.getMaximumSize().getHeight();
            this.initGradeCurveButton.setMaximumSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.initGradeCurveCombo.getMinimumSize().getHeight();
            this.initGradeCurveButton.setMinimumSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.initGradeCurveCombo.getPreferredSize().getHeight();
            this.initGradeCurveButton.setPreferredSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.initGradeCurveCombo.getSize().getHeight();
            this.initGradeCurveButton.setSize(uniformSize, uniformSize);
            this.initGradeCurveButton.setToolTipText(
                    Messages.getText("HFD_InitGradeCurve_Button_TT"));
            // populate the combo box with element names
            this.loadInitGradeCurves();
            // set value
            this.syncInitGradeCurve(true);
            // add action listener
            this.initGradeCurveButton.setActionCommand("init_grade_curve_browse");
            // Before this listener is wired, loadInitGradeCurves fills the combo, which needs both
            // the combo and the button created. The combo is then synced, which needs the list
            // filled. The combo itself gets no listener; only the button reaches actionPerformed.
            this.initGradeCurveButton.addActionListener(this);
            // create erosion limit label and combo box
            this.erosionLimitLabel = new hms.gui.dsspath.FormLabel(Messages.getText(
                    "HVR_ErosionLimit_L"),false);
            this.erosionLimitLabel.setToolTipText(Messages.getText("HVR_ErosionLimit_TT"));
            this.erosionLimitCombo = new hms.gui.dsspath.ComboBox<String>(
                    DataFormats.mediumBlock.getSize());
            // With one real option, the collator sort does not change the order. None is inserted
            // at index 0 after sorting, so it stays first whatever the localized texts are. The
            // new DefaultComboBoxModel selects that first entry until syncErosionLimit runs.
            Vector<String> erosionContents = new Vector<String>();
            erosionContents.add(Messages.getText("HVR_ErosionLimit_LDRatio"));
            Collections.sort(erosionContents,DataUtil.getCollator());
            erosionContents.add(0,Messages.getText("HVR_ErosionLimit_None"));
            this.erosionLimitCombo.setModel(new DefaultComboBoxModel<String>(
                    erosionContents));
            this.syncErosionLimit(true);
            // create deposition limit label and combo box
            this.depositionLimitLabel = new hms.gui.dsspath.FormLabel(Messages.getText(
                    "HVR_DepositionLimit_L"),false);
            this.depositionLimitLabel.setToolTipText(Messages.getText(
                    "HVR_DepositionLimit_TT"));
            this.depositionLimitCombo = new hms.gui.dsspath.ComboBox<String>(
                    DataFormats.mediumBlock.getSize());
            Vector<String> depositionContents = new Vector<String>();
            depositionContents.add(Messages.getText("HVR_DepositionLimit_EffDepth"));
            // Same pattern as the erosion combo: one real option, then None placed first so that
            // it is the default selection.
            Collections.sort(depositionContents,DataUtil.getCollator());
            depositionContents.add(0,Messages.getText("HVR_DepositionLimit_None"));
            this.depositionLimitCombo.setModel(new DefaultComboBoxModel<String>(
                    depositionContents));
            this.syncDepositionLimit(true);
            // add action command for deposition limit
            this.depositionLimitCombo.setActionCommand("deposition_limit");
            // The listener is attached only after syncDepositionLimit, because setting the
            // selection fires an action event. Receiving it here would run updateVisibleComponents
            // before the fixed rows and the later controls exist.
            this.depositionLimitCombo.addActionListener(this);
            // create temperature method label and combo box
            this.tempMethodLabel = new hms.gui.dsspath.FormLabel(Messages.getText(
                    "HVR_TempMethod_L"),false);
            this.tempMethodLabel.setToolTipText(Messages.getText("HVR_TempMethod_TT"));
            this.tempMethodCombo = new hms.gui.dsspath.ComboBox<String>(
                    DataFormats.mediumBlock.getSize());
            Vector<String> tempContents = new Vector<String>();
            tempContents.add(Messages.getText("HVR_TempMethod_Average"));
            tempContents.add(Messages.getText("HVR_TempMethod_Gage"));
            // Both options are collator-sorted and there is no None entry. Their order follows the
            // localized texts, and the first one stays selected until syncTemperatureMethod runs.
            Collections.sort(tempContents,DataUtil.getCollator());
            this.tempMethodCombo.setModel(new DefaultComboBoxModel<String>(
                    tempContents));
            this.syncTemperatureMethod(true);
            // add action command for temperature method
            this.tempMethodCombo.setActionCommand("temperature_method");
            // Attached after the sync, for the same reason as the deposition limit combo.
            this.tempMethodCombo.addActionListener(this);
            // create temperature gage label and combo box
            this.tempGageLabel = new hms.gui.dsspath.FormLabel(Messages.getText(
                    "HVR_TempGage_L"),false);
            this.tempGageLabel.setToolTipText(Messages.getText("HVR_TempGage_TT"));
            this.tempGageCombo = new hms.gui.dsspath.ComboBox<String>(
                    DataFormats.mediumBlock.getSize());
            // The list is loaded before syncing because the sync falls back to None when the
            // stored gage name is not among the loaded entries.
            this.loadTemperatureGages();
            this.syncTemperatureGage(true);
            // add gage dialog button
            this.tempGageButton = new JButton(hms.IconStore.getIcon("DIALOG_GageChooser"));
            // set button size and tooltip
            uniformSize = (int) this.tempGageCombo.getMaximumSize().getHeight();
            this.tempGageButton.setMaximumSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.tempGageCombo.getMinimumSize().getHeight();
            this.tempGageButton.setMinimumSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.tempGageCombo.getPreferredSize().getHeight();
            this.tempGageButton.setPreferredSize(new Dimension(uniformSize,uniformSize));
            uniformSize = (int) this.tempGageCombo.getSize().getHeight();
            this.tempGageButton.setSize(uniformSize, uniformSize);
            this.tempGageButton.setToolTipText(Messages.getText(
            "HVR_TempGage_Chooser_TT"));
            // This command makes actionPerformed build the gage name map and open the chooser
            // dialog.
            this.tempGageButton.setActionCommand("temperature_gage");
            this.tempGageButton.addActionListener(this);
            // create average temperature label and text field
            fieldTitle = Messages.getText("HVR_TempAvg_L");
            // Units for the average temperature, bed width and bed depth come from the deposition
            // context directly, not from the router.
            fieldTitle = fieldTitle.concat(" (" + this.sedimentData.getAverageTemperature().
                    getUnits() +")");
            this.tempAverageLabel = new hms.gui.dsspath.FormLabel(fieldTitle,true);
            this.tempAverageLabel.setToolTipText(Messages.getText("HVR_TempAvg_TT"));
            if (this.sedimentData.getAverageTemperature().isDefined()) {
                this.tempAverageField = new hms.gui.dsspath.ValueField(this.sedimentData.
                        getAverageTemperature().toString(),DataFormats.minimalBlock.
                        getSize());
            } else {
                this.tempAverageField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create bed width label and text field
            fieldTitle = Messages.getText("HVR_BedWidth_L");
            fieldTitle = fieldTitle.concat(" (" + this.sedimentData.getBedWidth().
                    getUnits() +")");
            this.bedWidthLabel = new hms.gui.dsspath.FormLabel(fieldTitle,true);
            this.bedWidthLabel.setToolTipText(Messages.getText("HVR_BedWidth_TT"));
            if (this.sedimentData.getBedWidth().isDefined()) {
                this.bedWidthField = new hms.gui.dsspath.ValueField(this.sedimentData.
                        getBedWidth().toString(),DataFormats.minimalBlock.
                        getSize());
            } else {
                this.bedWidthField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create bed depth label and text field
            fieldTitle = Messages.getText("HVR_BedDepth_L");
            fieldTitle = fieldTitle.concat(" (" + this.sedimentData.getBedDepth().
                    getUnits() +")");
            this.bedDepthLabel = new hms.gui.dsspath.FormLabel(fieldTitle,true);
            this.bedDepthLabel.setToolTipText(Messages.getText("HVR_BedDepth_TT"));
            if (this.sedimentData.getBedDepth().isDefined()) {
                this.bedDepthField = new hms.gui.dsspath.ValueField(this.sedimentData.
                        getBedDepth().toString(),DataFormats.minimalBlock.
                        getSize());
            } else {
                this.bedDepthField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // create active layer factor label and text field
            this.activeFactorLabel = new hms.gui.dsspath.FormLabel(Messages.getText(
                    "HVR_ActiveFactor_L"),true);
            this.activeFactorLabel.setToolTipText(Messages.getText("HVR_ActiveFactor_TT"));
            // The active layer factor label carries no units, unlike the other value rows.
            if (this.sedimentData.getActiveFactor().isDefined()) {
                this.activeFactorField = new hms.gui.dsspath.ValueField(this.sedimentData.
                        getActiveFactor().toString(),DataFormats.minimalBlock.
                        getSize());
            } else {
                this.activeFactorField = new hms.gui.dsspath.ValueField("",
                        DataFormats.minimalBlock.getSize());
            }
            // Create the table layout.
            hms.gui.dsspath.TableLayout layout = new hms.gui.dsspath.TableLayout(22,3);
            // Only the first three rows get sizes and types of their own; every row then gets the
            // same style.
            layout.setRowSize(0,0.75);
            layout.setRowSize(1,0.5);
            layout.setRowSize(2,1.0);
            layout.setRowType(0,hms.gui.dsspath.TableLayout.c);
            layout.setRowType(1,hms.gui.dsspath.TableLayout.d);
            layout.setRowType(2,hms.gui.dsspath.TableLayout.a);
            layout.setRowStyle(0,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(1,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(2,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(3,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(4,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(5,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(6,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(7,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(8,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(9,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(10,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(11,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(12,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(13,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(14,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(15,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(16,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(17,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(18,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(19,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(20,hms.gui.dsspath.TableLayout.b);
            layout.setRowStyle(21,hms.gui.dsspath.TableLayout.b);
            layout.setCellInsets(12,4,4,4);
            layout.setGap(2);
            layout.setMargin(4);
            // Column 0 of every one of the 22 rows gets the same cell style, and cell (0,0) also
            // gets an alignment.
            layout.setCellStyle(0,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(1,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(2,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(3,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(4,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(5,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(6,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(7,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(8,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(9,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(10,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(11,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(12,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(13,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(14,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(15,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(16,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(17,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(18,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(19,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(20,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellStyle(21,0,hms.gui.dsspath.TableLayout.g);
            layout.setCellAlignment(0,0,hms.gui.dsspath.TableLayout.g);
            // The middle column, which holds the fields and combos, is sized 1.0, and the label
            // and button columns 0.0.
            layout.setColumnSize(0,0.0);
            layout.setColumnSize(1,1.0);
            layout.setColumnSize(2,0.0);
            this.setLayout(layout);
            // titleLabel and nameLabel are inherited and form the first row together with a hidden
            // placeholder.
            this.add(titleLabel);
            this.add(nameLabel);
            JButton nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(elementNameL);
            this.add(headerLabel);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            // Eight grain rows follow, three components each. With the two header rows this makes
            // 30 components, the count updateVisibleComponents keeps as its fixed prefix.
            this.add(clayDispersionLabel);
            this.add(clayDispersionField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(clayTravelLabel);
            this.add(clayTravelField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(siltDispersionLabel);
            this.add(siltDispersionField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(siltTravelLabel);
            this.add(siltTravelField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(sandDispersionLabel);
            this.add(sandDispersionField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(sandTravelLabel);
            this.add(sandTravelField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(gravelDispersionLabel);
            this.add(gravelDispersionField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(gravelTravelLabel);
            this.add(gravelTravelField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            // Appends the variable rows for the current grade scale and selections. It needs the
            // synced combos above, because it reads their selections.
            this.updateVisibleComponents(true);
            // Runs after every control exists, because it enables or disables all of them,
            // including the hidden cobble, boulder and temperature controls.
            this.setFieldsEnabled(true);
            
    }

    /**
     * adjust visible components inside panel based on various
     * settings
     * @param immediate true if change is to occur immediately, false if change should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    final void updateVisibleComponents(boolean immediate) {
        // The immediate path edits the component list directly, so, as the javadoc says, it must
        // run on the Swing event thread.
        if (immediate) {
            // check that the panel has not been disposed
            if (this.disposed) {
                return;
            }
            // 30 is the fixed prefix from buildLabels: the title and element-name rows plus eight
            // grain rows, 10 rows of 3 components.
            int maxIndex = 30;
            int componentCount = this.getComponentCount();
            if (componentCount > maxIndex) {
                // Removing index 30 repeatedly strips everything past the prefix, since each
                // removal shifts the rest down. With 66 components the loop runs 36 times and
                // leaves 30.
                for (int index = componentCount;index > maxIndex;
                        index--) {
                    this.remove(maxIndex);
                }
            }
            // The four cobble and boulder rows, 12 components, appear only when the basin's
            // sediment configuration uses the AGU_20 grade scale.
            if (this.basin.getSedimentConfig().getGradeScale().getType().
                    equals(GradeScaleType.AGU_20)) {
                this.add(this.cobbleDispersionLabel);
                this.add(this.cobbleDispersionField);
                JButton nullButton = new JButton();
                nullButton.setVisible(false);
                this.add(nullButton);
                this.add(this.cobbleTravelLabel);
                this.add(this.cobbleTravelField);
                nullButton = new JButton();
                nullButton.setVisible(false);
                this.add(nullButton);
                this.add(this.boulderDispersionLabel);
                this.add(this.boulderDispersionField);
                nullButton = new JButton();
                nullButton.setVisible(false);
                this.add(nullButton);
                this.add(this.boulderTravelLabel);
                this.add(this.boulderTravelField);
                nullButton = new JButton();
                nullButton.setVisible(false);
                this.add(nullButton);
            }
            // The grade curve row uses its chooser button as the third cell, while the erosion and
            // deposition rows use hidden placeholders.
            this.add(this.initGradeCurveLabel);
            this.add(this.initGradeCurveCombo);
            this.add(this.initGradeCurveButton);
            this.add(this.erosionLimitLabel);
            this.add(this.erosionLimitCombo);
            JButton nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(this.depositionLimitLabel);
            this.add(this.depositionLimitCombo);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            // The temperature method row, and one value row under it, appear only when the
            // deposition limit selection equals the effective depth text. With None selected, both
            // are left out.
            if (((String) this.depositionLimitCombo.getSelectedItem()).compareTo(Messages.
                    getText("HVR_DepositionLimit_EffDepth")) == 0) {
                this.add(this.tempMethodLabel);
                this.add(this.tempMethodCombo);
                nullButton = new JButton();
                nullButton.setVisible(false);
                this.add(nullButton);
                // One row is added to match the method selection: the average row or the gage row.
                // A selection matching neither text adds nothing.
                String method = (String) this.tempMethodCombo.getSelectedItem();
                if (method.compareTo(Messages.getText("HVR_TempMethod_Average"))
                        == 0) {
                    this.add(this.tempAverageLabel);
                    this.add(this.tempAverageField);
                    nullButton = new JButton();
                    nullButton.setVisible(false);
                    this.add(nullButton);
                } else if (method.compareTo(Messages.getText("HVR_TempMethod_Gage"))
                        == 0) {
                    // The gage row uses its chooser button as the third cell instead of a
                    // placeholder.
                    this.add(this.tempGageLabel);
                    this.add(this.tempGageCombo);
                    this.add(this.tempGageButton);
                }
            }
            // Bed width, bed depth and active factor always close the layout. Totals range from 48
            // components, or 16 rows with no AGU_20 rows and deposition None, up to 66, or 22
            // rows.
            this.add(this.bedWidthLabel);
            this.add(this.bedWidthField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(this.bedDepthLabel);
            this.add(this.bedDepthField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            this.add(this.activeFactorLabel);
            this.add(this.activeFactorField);
            nullButton = new JButton();
            nullButton.setVisible(false);
            this.add(nullButton);
            // invalidate and validate recompute the layout after the adds and removals, and
            // repaint redraws it.
            this.invalidate();
            this.validate();
            this.repaint();
        } else {
            // The deferred path hands the work to RefreshLayoutTask on the event thread, so
            // callers on other threads can request a rebuild.
            Runnable task = new RefreshLayoutTask(this);
            SwingUtilities.invokeLater(task);
        }
    }

    /** True once the temperature gage list has been loaded into its combo. */
    boolean gagesLoaded = false;

    /**
     * Marks the temperature gage list as loaded (or not).
     */
    void setLoaded(boolean loaded) {
        this.gagesLoaded = loaded;
    }

    /**
     * schedule a refresh on the Swing event thread
     */
    final void refreshView() {
        // Posts MetTempGageUpdater and returns at once, without waiting for it to run.
        Runnable task = new MetTempGageUpdater(this);
        SwingUtilities.invokeLater(task);
    }

    /**
     * initialize temperature gage combo box
     */
    private void loadTemperatureGages() {
        // Guarded because the gage combo does not exist until buildLabels creates it; nothing in
        // this class sets it back to null.
        if (this.tempGageCombo != null) {
            Iterator<?> entries = 
                ProjectDataRegistry.getGageData().listElements(
                        hms.model.data.gage.GageType.TEMPERATURE_GAGE).iterator();
            Vector<String> gageNames = new Vector<String>();
            while (entries.hasNext()) {
                // Each element of the temperature gage list is cast to DataEntry and contributes
                // only its name.
                hms.model.data.gage.DataEntry nextEntry = (hms.model.data.gage.DataEntry) entries.next();
                gageNames.add(nextEntry.getName());
            }
            // Names are ordered by the shared collator, then None goes to index 0. For example,
            // gages B and A load as None, A, B, and the new model selects None until a sync
            // chooses another.
            Collections.sort(gageNames,DataUtil.getCollator());
            gageNames.add(0,Messages.getText(
            "HVR_TempGage_None"));
            this.tempGageCombo.setModel(new DefaultComboBoxModel<String>(
                    gageNames));
        }
    }

    /**
     * update selected temperature gage
     * @param immediate true if update is to occur immediately, false if update should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    final void syncTemperatureGage(boolean immediate) {
        // A null or empty stored name maps to the None entry. So does a stored name that leaves
        // the combo without a selection, through the check below.
        if (immediate) {
            String tempGage = this.sedimentData.getTemperatureGage();
            if (tempGage == null || tempGage.length() <= 0) {
                this.tempGageCombo.setSelectedItem(Messages.getText("HVR_TempGage_None"));
                this.tempGageCombo.setOriginalValue(Messages.getText("HVR_TempGage_None"));
            } else {
                this.tempGageCombo.setSelectedItem(tempGage);
                this.tempGageCombo.setOriginalValue(tempGage);
                // If setting the stored name leaves no selection, both the selection and the
                // original value fall back to None.
                if (this.tempGageCombo.getSelectedItem() == null) {
                    this.tempGageCombo.setSelectedItem(Messages.getText("HVR_TempGage_None"));
                    this.tempGageCombo.setOriginalValue(Messages.getText("HVR_TempGage_None"));
                }
            }
        } else {
            // The name is read from the model now and carried by SetTempGageTask, so the event
            // thread receives the value as it was at the time of the call.
            String element = this.sedimentData.getTemperatureGage();
            Runnable task = new SetTempGageTask(this,element);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * enable or disable the text fields for editing
     * @param immediate true if enabling or disabling should occur immediately, false if it should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    public void setFieldsEnabled(boolean immediate) {
        // Read once, before the branch, so the deferred task receives the permission as it stands
        // at the time of the call.
        boolean saveEnabled = this.basin.savePermitted();
        if (immediate) {
            if (saveEnabled) {
                this.clayDispersionField.setEnabled(true);
                this.clayTravelField.setEnabled(true);
                this.siltDispersionField.setEnabled(true);
                this.siltTravelField.setEnabled(true);
                this.sandDispersionField.setEnabled(true);
                this.sandTravelField.setEnabled(true);
                this.gravelDispersionField.setEnabled(true);
                this.gravelTravelField.setEnabled(true);
                this.cobbleDispersionField.setEnabled(true);
                this.cobbleTravelField.setEnabled(true);
                this.boulderDispersionField.setEnabled(true);
                this.boulderTravelField.setEnabled(true);
                // A model of size 1 holds only the None entry. With no diameter-percent tables,
                // the combo and its button therefore stay disabled even when saving is permitted;
                // two or more entries enable both.
                if (this.initGradeCurveCombo.getModel().getSize() > 1) {
                    this.initGradeCurveCombo.setEnabled(true);
                    this.initGradeCurveButton.setEnabled(true);
                } else {
                    this.initGradeCurveCombo.setEnabled(false);
                    this.initGradeCurveButton.setEnabled(false);
                }
                this.erosionLimitCombo.setEnabled(true);
                this.depositionLimitCombo.setEnabled(true);
                this.tempMethodCombo.setEnabled(true);
                if (this.tempGageCombo.getModel().getSize() > 1) {
                    this.tempGageCombo.setEnabled(true);
                    this.tempGageButton.setEnabled(true);
                } else {
                    this.tempGageCombo.setEnabled(false);
                    this.tempGageButton.setEnabled(false);
                }
                this.tempAverageField.setEnabled(true);
                this.bedWidthField.setEnabled(true);
                this.bedDepthField.setEnabled(true);
                this.activeFactorField.setEnabled(true);
            } else {
                // Without save permission every control is disabled, whatever the list sizes.
                this.clayDispersionField.setEnabled(false);
                this.clayTravelField.setEnabled(false);
                this.siltDispersionField.setEnabled(false);
                this.siltTravelField.setEnabled(false);
                this.sandDispersionField.setEnabled(false);
                this.sandTravelField.setEnabled(false);
                this.gravelDispersionField.setEnabled(false);
                this.gravelTravelField.setEnabled(false);
                this.cobbleDispersionField.setEnabled(false);
                this.cobbleTravelField.setEnabled(false);
                this.boulderDispersionField.setEnabled(false);
                this.boulderTravelField.setEnabled(false);
                this.initGradeCurveCombo.setEnabled(false);
                this.initGradeCurveButton.setEnabled(false);
                this.erosionLimitCombo.setEnabled(false);
                this.depositionLimitCombo.setEnabled(false);
                this.tempMethodCombo.setEnabled(false);
                this.tempGageCombo.setEnabled(false);
                this.tempGageButton.setEnabled(false);
                this.tempAverageField.setEnabled(false);
                this.bedWidthField.setEnabled(false);
                this.bedDepthField.setEnabled(false);
                this.activeFactorField.setEnabled(false);
            }
        } else {
            // SetControlsEnabledTask2 receives the permission value computed above rather than
            // asking the basin again.
            Runnable task = new SetControlsEnabledTask2(this,saveEnabled);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * update the selected temperature method
     * @param immediate true if update should occur immediately, false if update should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    final void syncTemperatureMethod(boolean immediate) {
        if (immediate) {
            // The stored boolean maps to the gage text when true and to the average text
            // otherwise. applyChanges maps the selection back the same way.
            if (this.sedimentData.usesTemperatureGage()) {
                this.tempMethodCombo.setSelectedItem(Messages.getText(
                "HVR_TempMethod_Gage"));
                this.tempMethodCombo.setOriginalValue(Messages.getText(
                "HVR_TempMethod_Gage"));
            } else {
                this.tempMethodCombo.setSelectedItem(Messages.getText(
                "HVR_TempMethod_Average"));
                this.tempMethodCombo.setOriginalValue(Messages.getText(
                "HVR_TempMethod_Average"));
            }
        } else {
            // The deferred form captures the boolean now and hands it to SetTempMethodTask.
            boolean useTempGage = this.sedimentData.usesTemperatureGage();
            Runnable task = new SetTempMethodTask(this,useTempGage);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * update the selected erosion limit
     * @param immediate true if update should occur immediately, false if update should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    final void syncErosionLimit(boolean immediate) {
        if (immediate) {
            hms.model.basin.sediment.ErosionLimit limit =
                    this.sedimentData.getErosionLimit();
            // CHARACTERISTIC_LENGTH maps to the LDRatio entry and NONE to the None entry. Any
            // other limit leaves the current selection and original value unchanged.
            if (limit.equals(hms.model.basin.sediment.ErosionLimit.
                    CHARACTERISTIC_LENGTH)) {
                this.erosionLimitCombo.setSelectedItem(Messages.getText(
                "HVR_ErosionLimit_LDRatio"));
                this.erosionLimitCombo.setOriginalValue(Messages.getText(
                "HVR_ErosionLimit_LDRatio"));
            } else if (limit.equals(hms.model.basin.sediment.ErosionLimit.
                    NONE)) {
                this.erosionLimitCombo.setSelectedItem(Messages.getText(
                "HVR_ErosionLimit_None"));
                this.erosionLimitCombo.setOriginalValue(Messages.getText(
                "HVR_ErosionLimit_None"));
            }
        } else {
            // The deferred form passes the limit read now to SetErosionLimitTask.
            hms.model.basin.sediment.ErosionLimit element =
                    this.sedimentData.getErosionLimit();
            Runnable task = new SetErosionLimitTask(this,element);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * update the selected deposition limit
     * @param immediate true if update should occur immediately, false if update should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    final void syncDepositionLimit(boolean immediate) {
        if (immediate) {
            hms.model.basin.sediment.DepositionLimit limit =
                    this.sedimentData.getDepositionLimit();
            // FALL_VELOCITY maps to the effective depth entry and NONE to None; other values leave
            // the combo as it is. Because this runs before updateVisibleComponents in buildLabels,
            // this mapping decides whether the temperature rows are shown first.
            if (limit.equals(hms.model.basin.sediment.DepositionLimit.
                    FALL_VELOCITY)) {
                this.depositionLimitCombo.setSelectedItem(Messages.getText(
                "HVR_DepositionLimit_EffDepth"));
                this.depositionLimitCombo.setOriginalValue(Messages.
                        getText("HVR_DepositionLimit_EffDepth"));
            } else if (limit.equals(hms.model.basin.sediment.DepositionLimit.
                    NONE)) {
                this.depositionLimitCombo.setSelectedItem(Messages.getText(
                "HVR_DepositionLimit_None"));
                this.depositionLimitCombo.setOriginalValue(Messages.
                        getText("HVR_DepositionLimit_None"));
            }
        } else {
            // The deferred form captures the current limit for SetDepositionLimitTask.
            hms.model.basin.sediment.DepositionLimit element =
                    this.sedimentData.getDepositionLimit();
            Runnable task = new SetDepositionLimitTask(this,element);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * update the average temperature
     */
    final void refreshTempAverage() {
        // Reads the average temperature now, as text or as an empty string when undefined. It then
        // posts RefreshErosionTask with that text, so the value object is not read on the event
        // thread.
        String temperature = "";
        if (this.sedimentData.getAverageTemperature().isDefined()) {
            temperature = this.sedimentData.getAverageTemperature().toString();
        }
        Runnable task = new RefreshErosionTask(this,temperature);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the bed width
     */
    final void refreshBedWidth() {
        // Bed width snapshot posted to SetLowerField1Task; an undefined width posts an empty
        // string.
        String width = "";
        if (this.sedimentData.getBedWidth().isDefined()) {
            width = this.sedimentData.getBedWidth().toString();
        }
        Runnable task = new SetLowerField1Task(this,width);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the bed depth
     */
    final void refreshBedDepth() {
        // Bed depth follows the same pattern with SetLowerField2Task.
        String depth = "";
        if (this.sedimentData.getBedDepth().isDefined()) {
            depth = this.sedimentData.getBedDepth().toString();
        }
        Runnable task = new SetLowerField2Task(this,depth);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the active layer factor
     */
    final void refreshActiveFactor() {
        // Active factor text goes to SetLowerField3Task, or an empty string when undefined.
        String factor = "";
        if (this.sedimentData.getActiveFactor().isDefined()) {
            factor = this.sedimentData.getActiveFactor().toString();
        }
        Runnable task = new SetLowerField3Task(this,factor);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for clay
     */
    final void refreshClayDispersion() {
        // Like every grain refresh here, it reads the router on the calling thread and turns an
        // undefined value into an empty string. It posts only the resulting text, so the task
        // never reads the model itself; for example, an undefined clay coefficient posts an empty
        // string.
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.CLAY).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.CLAY).toString();
        }
        Runnable task = new SetUpperField1Task(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for clay
     */
    final void refreshClayTravel() {
        // Clay travel time is read separately from the clay dispersion coefficient. The two go out
        // as independent tasks and may run in separate event-thread turns.
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.CLAY)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    CLAY).toString();
        }
        Runnable task = new SetUpperField2Task(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for silt
     */
    final void refreshSiltDispersion() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.SILT).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.SILT).toString();
        }
        Runnable task = new SetUpperField3Task(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for silt
     */
    final void refreshSiltTravel() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.SILT)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    SILT).toString();
        }
        Runnable task = new SetUpperField4Task(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for sand
     */
    final void refreshSandDispersion() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.SAND).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.SAND).toString();
        }
        Runnable task = new SetUpperField5Task(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for sand
     */
    final void refreshSandTravel() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.SAND)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    SAND).toString();
        }
        Runnable task = new SetUpperField6Task(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for gravel
     */
    final void refreshGravelDispersion() {
        // Gravel dispersion goes to SetUpperField7Task and gravel travel goes to TextSetter. Only
        // the text is passed, so the task class, not this method, decides which field receives it.
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.GRAVEL).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.GRAVEL).toString();
        }
        Runnable task = new SetUpperField7Task(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for gravel
     */
    final void refreshGravelTravel() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.GRAVEL)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    GRAVEL).toString();
        }
        Runnable task = new TextSetter(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for cobble
     */
    final void refreshCobbleDispersion() {
        // Cobble and boulder values are refreshed even when the grade scale hides their rows, so
        // the fields are current if the rows appear later.
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.COBBLE).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.COBBLE).toString();
        }
        Runnable task = new TextSetter2(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for cobble
     */
    final void refreshCobbleTravel() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.COBBLE)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    COBBLE).toString();
        }
        Runnable task = new TextSetter3(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the dispersion coefficient for boulder
     */
    final void refreshBoulderDispersion() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String coeff = "";
        if (router.getDispersionCoefficient(hms.model.basin.sediment.
                GrainType.BOULDER).isDefined()) {
            coeff = router.getDispersionCoefficient(hms.model.basin.sediment.
                    GrainType.BOULDER).toString();
        }
        Runnable task = new SetPrimaryFieldTask(this,coeff);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update the travel time for boulder
     */
    final void refreshBoulderTravel() {
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        String time = "";
        if (router.getTravelTime(hms.model.basin.sediment.GrainType.BOULDER)
                .isDefined()) {
            time = router.getTravelTime(hms.model.basin.sediment.GrainType.
                    BOULDER).toString();
        }
        Runnable task = new SetSecondaryFieldTask(this,time);
        SwingUtilities.invokeLater(task);
    }

    /**
     * refresh all components from the model
     */
    @Override
    public void refreshAll() {
        // Refreshes every value from the model by posting one task per control, so it can be
        // called from any thread; invokeLater runs the tasks in the order they were posted. The
        // visible rows are not rebuilt here.
        this.refreshClayDispersion();
        this.refreshClayTravel();
        this.refreshSiltDispersion();
        this.refreshSiltTravel();
        this.refreshSandDispersion();
        this.refreshSandTravel();
        this.refreshGravelDispersion();
        this.refreshGravelTravel();
        this.refreshCobbleDispersion();
        this.refreshCobbleTravel();
        this.refreshBoulderDispersion();
        this.refreshBoulderTravel();
        // The combo syncs pass false, so they are deferred too.
        this.syncInitGradeCurve(false);
        this.syncErosionLimit(false);
        this.syncDepositionLimit(false);
        this.syncTemperatureMethod(false);
        this.syncTemperatureGage(false);
        this.refreshTempAverage();
        this.refreshBedWidth();
        this.refreshBedDepth();
        this.refreshActiveFactor();
    }

    /**
     * populate initial grade curve combo box
     */
    protected void loadInitGradeCurves() {
        // Any NullPointerException while listing, casting or filling is caught and ignored. Steps
        // that already ran stay in effect, and the method returns normally.
        try {
            // Each listed diameter-percent table is treated as a DataObserver and shown by its
            // pattern name. The vector is sized to the list length before None is added.
            List<?> entries = ProjectDataRegistry.getPairedDataContainer().
            listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
            Vector<String> items = new Vector<String>(entries.size());
            for (int index = 0;index < entries.size();index++) {
                items.add(((DataObserver) entries.get(index)).getPatternName());
            }
            Collections.sort(items,DataUtil.getCollator());
            // None goes first after sorting. A project with 3 tables therefore yields 4 entries,
            // with None selected by the new model.
            items.add(0,Messages.getText("HFD_InitGradeCurve_None"));
            this.initGradeCurveCombo.setModel(new DefaultComboBoxModel<String>(items));
            // Fewer than two entries means only None is present, so the combo and button are
            // disabled. setFieldsEnabled applies the same rule and also disables both when saving
            // is not permitted.
            if (this.initGradeCurveCombo.getModel().getSize() < 2) {
                this.initGradeCurveCombo.setEnabled(false);
                this.initGradeCurveButton.setEnabled(false);
            } else {
                this.initGradeCurveCombo.setEnabled(true);
                this.initGradeCurveButton.setEnabled(true);
            }
        } catch (NullPointerException exception) {
        }
    }

    /**
     * refresh initial grade curve combo box
     */
    protected void refreshGradeCurves() {
        // Posts RefreshGradeCurveTask to the event thread and returns at once.
        Runnable task = new RefreshGradeCurveTask(this);
        SwingUtilities.invokeLater(task);
    }

    /**
     * update initial grade curve
     * @param immediate true if update is to occur immediately, false if update should occur at a later time
     * Assumes this method is being executed on the Swing event thread
     * if immediate is true.
     */
    protected void syncInitGradeCurve(boolean immediate) {
        if (immediate) {
            // The grade curve setting's name drives the selection: null or empty maps to None.
            // This is the inverse of applyChanges, which stores an empty name for None.
            String element = this.sedimentData.getGradeCurveSetting().getName();
            if (element == null || element.length() <= 0) {
                this.initGradeCurveCombo.setSelectedItem(Messages.
                        getText("HFD_InitGradeCurve_None"));
                this.initGradeCurveCombo.setOriginalValue(Messages.
                        getText("HFD_InitGradeCurve_None"));
            } else {
                this.initGradeCurveCombo.setSelectedItem(element);
                this.initGradeCurveCombo.setOriginalValue(element);
                // If a stored name leaves no selection, both the selection and the original value
                // fall back to None.
                if (this.initGradeCurveCombo.getSelectedItem() == null) {
                    this.initGradeCurveCombo.setSelectedItem(Messages.
                            getText("HFD_InitGradeCurve_None"));
                    this.initGradeCurveCombo.setOriginalValue(Messages.
                            getText("HFD_InitGradeCurve_None"));
                }
            }
        } else {
            // The deferred form reads the name now and hands it to SetGradeCurveTask.
            String element = this.sedimentData.getGradeCurveSetting().getName();
            Runnable task = new SetGradeCurveTask(this,element);
            SwingUtilities.invokeLater(task);
        }
    }

    /**
     * apply changes to the data object
     * @return true if all values were applied without error, false if not
     */
    @Override
    public boolean applyChanges() {
        // The three listeners on the deposition context, its router and the grade curve setting
        // are removed before any write and recreated on the same objects at the end. The writes
        // below therefore happen with those three detached.
        if (this.basinListener5 != null) {
            this.basinListener5.dispose();
            this.basinListener5 = null;
        }
        if (this.sedimentListener != null) {
            this.sedimentListener.detach();
            this.sedimentListener = null;
        }
        if (this.gradeCurveListener != null) {
            this.gradeCurveListener.detach();
            this.gradeCurveListener = null;
        }
        // Setter results are OR-ed together. Every setter runs even after an earlier one reports
        // an error, so one bad field does not stop later ones from being applied.
        int errorCode = 0;
        boolean noneModified = true;
        // The router is fetched once. All twelve grain setters below receive the raw field text,
        // including the cobble and boulder fields whether or not their rows are shown.
        FischerSedimentRouter router = (FischerSedimentRouter)
        this.sedimentData.getRouter();
        // apply clay dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.CLAY,this.clayDispersionField.getText());
        // apply clay travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.CLAY,
                this.clayTravelField.getText());
        // apply silt dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.SILT,this.siltDispersionField.getText());
        // apply silt travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.SILT,
                this.siltTravelField.getText());
        // apply sand dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.SAND,this.sandDispersionField.getText());
        // apply sand travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.SAND,
                this.sandTravelField.getText());
        // apply gravel dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.GRAVEL,this.gravelDispersionField.getText());
        // apply gravel travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.GRAVEL,
                this.gravelTravelField.getText());
        // apply cobble dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.COBBLE,this.cobbleDispersionField.getText());
        // apply cobble travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.COBBLE,
                this.cobbleTravelField.getText());
        // apply boulder dispersion coefficient value
        errorCode |= router.setDispersionCoefficient(
                hms.model.basin.sediment.GrainType.BOULDER,this.boulderDispersionField.getText());
        // apply boulder travel time value
        errorCode |= router.setTravelTime(hms.model.basin.sediment.GrainType.BOULDER,
                this.boulderTravelField.getText());
        // apply initial grade curve value
        String item = (String) this.initGradeCurveCombo.getSelectedItem();
        // None is stored as an empty name, which syncInitGradeCurve maps back to None.
        if (item.compareTo(Messages.getText("HFD_InitGradeCurve_None")) == 0) {
            this.sedimentData.getGradeCurveSetting().
            setName("");
        } else {
            this.sedimentData.getGradeCurveSetting().
            setName(item);
        }
        // apply erosion limit
        item = (String) this.erosionLimitCombo.getSelectedItem();
        // Each limit combo maps its text back to the enum. Text matching neither entry leaves the
        // stored limit unchanged.
        if (item.compareTo(Messages.getText("HVR_ErosionLimit_None")) == 0) {
            this.sedimentData.setErosionLimit(hms.model.basin.sediment.ErosionLimit.
                    NONE);
        } else if (item.compareTo(Messages.getText("HVR_ErosionLimit_LDRatio"))
                == 0) {
            this.sedimentData.setErosionLimit(hms.model.basin.sediment.ErosionLimit.
                    CHARACTERISTIC_LENGTH);
        }
        // apply deposition limit
        item = (String) this.depositionLimitCombo.getSelectedItem();
        // Deposition mirrors syncDepositionLimit: None gives NONE and the effective depth entry
        // gives FALL_VELOCITY.
        if (item.compareTo(Messages.getText("HVR_DepositionLimit_None")) == 0) {
            this.sedimentData.setDepositionLimit(hms.model.basin.sediment.DepositionLimit.
                    NONE);
        } else if (item.compareTo(Messages.getText("HVR_DepositionLimit_EffDepth"))
                == 0) {
            this.sedimentData.setDepositionLimit(hms.model.basin.sediment.DepositionLimit.
                    FALL_VELOCITY);
        }
        // apply bed depth
        errorCode |= this.sedimentData.setBedDepth(this.bedDepthField.getText());
        // apply bed width
        errorCode |= this.sedimentData.setBedWidth(this.bedWidthField.getText());
        // apply active layer factor
        errorCode |= this.sedimentData.setActiveFactor(this.
                activeFactorField.getText());
        // apply changes for method of determining temperature
        item = (String) this.tempMethodCombo.getSelectedItem();
        // Only the selected method's value is written. With Average, the stored gage name is left
        // as it is; with Gage, the average temperature field text is not applied.
        if (item.compareTo(Messages.getText("HVR_TempMethod_Average")) == 0) {
            this.sedimentData.setUsesTemperatureGage(false);
            // apply changes to temperature
            errorCode |= this.sedimentData.setAverageTemperature(
                    this.tempAverageField.getText());
        } else if (item.compareTo(Messages.getText("HVR_TempMethod_Gage")) == 0) {
            this.sedimentData.setUsesTemperatureGage(true);
            // apply changes to temperature gage name
            String gageName = (String) this.tempGageCombo.getSelectedItem();
            // The None entry stores an empty gage name, which syncTemperatureGage maps back to
            // None.
            if (gageName.compareTo(Messages.getText("HVR_TempGage_None")) == 0) {
                this.sedimentData.setTemperatureGage("");
            } else {
                this.sedimentData.setTemperatureGage(gageName);
            }
        }
        // register the listeners again
        this.basinListener5 = new BasinStateListener2(this,this,this.sedimentData);
        this.sedimentListener = new GradationListener(this,this,
                (FischerSedimentRouter)this.sedimentData.getRouter());
        this.gradeCurveListener = new ParameterListener(this,this,
                this.sedimentData.getGradeCurveSetting());
        // True only when every setter returned 0; for example, results 0, 2 and 0 OR to 2 and give
        // false. Combo-driven settings add nothing to the error code.
        noneModified = (errorCode == 0) ? true : false;
        return noneModified;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // deposition_limit and temperature_method use the immediate rebuild, because Swing
        // delivers action events on the event thread, as the immediate path requires.
        if (event.getActionCommand().compareTo("deposition_limit") == 0) {
            this.updateVisibleComponents(true);
        } else if (event.getActionCommand().compareTo("temperature_method") == 0) {
            this.updateVisibleComponents(true);
        } else if (event.getActionCommand().compareTo("temperature_gage") == 0) {
            // create a mapping from gage name to its B part
            TreeMap<String,String> gageMap = new TreeMap<String,String>(DataUtil.
                    getCollator());
            // skip the first index because that is the None entry
            for (int index = 1;index < this.tempGageCombo
                    .getModel().getSize();index++) {
                // Starts at index 1 to skip None. Each remaining name is looked up as a
                // temperature gage and mapped from its name to its B part, in collator order, for
                // the chooser.
                String name = this.tempGageCombo.
                getModel().getElementAt(index);
                hms.model.data.gage.DataEntry entry = 
                    ProjectDataRegistry.getGageData().
                    getGageEntry(name,hms.model.data.gage.GageType.TEMPERATURE_GAGE);
                gageMap.put(entry.getName(),entry.getBPart());
            }
            ChooserDialog dialog = null;
            // The dialog owner is found by climbing four parents. An ExplorerPanel there means the
            // application's main frame owns the dialog, and any other JPanel means the component
            // three levels further up is cast to Frame.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new ChooserDialog(hms.Hms.hmsFrame()
                        ,ChooserDialog.GAGE_TYPE,this.tempGageCombo,gageMap);
            } else if (parent instanceof JPanel) {
                // This cast expects the component three levels above that JPanel to be a Frame.
                Frame owner = (Frame) parent.getParent().getParent().getParent();
                dialog = new ChooserDialog(owner,ChooserDialog.
                        GAGE_TYPE,this.tempGageCombo,gageMap);
            }
            // An ancestor of neither kind leaves dialog null, and no chooser opens.
            if (dialog != null) {
                dialog.showDialog();
            }
        } else if (event.getActionCommand().compareTo("init_grade_curve_browse") == 0) {
            // create a mapping between value names and labels
            TreeMap<String,String> dataMap = new TreeMap<String,String>(DataUtil.
                    getCollator());
            // skip the first index because that is the None entry
            for (int index = 1;index < this.initGradeCurveCombo
                    .getModel().getSize();index++) {
                // Same skip of None as the gage loop. Each pattern name is resolved as a
                // diameter-percent table and mapped to its label for the paired data dialog.
                String name = this.initGradeCurveCombo.
                getModel().getElementAt(index);
                DataObserver data = ProjectDataRegistry.getTypedElement(
                        name,PairedDataType.DIAMETER_PERCENT_TABLE);
                dataMap.put(data.getPatternName(),data.getLabel());
            }
            PairedDataDialog2 dialog = null;
            // The owner lookup mirrors the gage chooser: the ancestor four parents up decides
            // between the main frame and a Frame three levels above a JPanel.
            Component parent = this.getParent().getParent().getParent().getParent();
            if (parent instanceof ExplorerPanel) {
                dialog = new PairedDataDialog2(hms.Hms.hmsFrame()
                        ,ChooserDialog.PD_TYPE,this.initGradeCurveCombo
                        ,dataMap,PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (parent instanceof JPanel) {
                Frame owner = (Frame) parent.getParent().getParent().getParent();
                dialog = new PairedDataDialog2(owner,ChooserDialog.PD_TYPE
                        ,this.initGradeCurveCombo,dataMap,PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            // No dialog opens when that ancestor is neither an ExplorerPanel nor a JPanel.
            if (dialog != null) {
                dialog.showDialog();
            }
        }
    }
}
