/*
 * Builds the Swing form that edits one basin element's sediment settings: attenuation and travel
 * time per grain type, the initial gradation curve, erosion and deposition limit methods, the
 * temperature source and bed parameters. The constructor takes the deposition context, its grain
 * router and its gradation curve from the basin model. It then creates listener objects bound to
 * them, and creates each widget and fills it through a matching load method. getComponents returns
 * the widgets as a flat list of three-component rows, dropping rows that the grade scale or the
 * current deposition and temperature choices make irrelevant; the two method combos fire a
 * "Refresh" property change so a host can ask for the rows again. applyChanges writes the widgets
 * back through save methods whose order matters, isModified checks each editable widget, and
 * refresh gives each listener object its release call.
 */
package hms.gui.basin;

import hms.Hms;
import hms.gui.ChooserDialog;
import hms.gui.ComponentLinker;
import hms.gui.Disposable2;
import hms.gui.PairedDataDialog2;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.BasinKindComboBox;
import hms.gui.choice.BasinTypeList;
import hms.gui.choice.GageComboBox;
import hms.gui.choice.PercentTableEditor;
import hms.gui.choice.SdrReachList;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.BasinListener;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod2;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainRouterListener;
import hms.model.basin.sediment.GrainSedimentRouter;
import hms.model.basin.sediment.GrainType;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import hms.gui.editor.ComponentProvider;

/**
 * Dialog editor for basin element sediment routing data.
 * 
 */

public class EmuModel implements ComponentProvider, Applicable, Disposable2, hms.gui.basin.Disposable {
	/** Change listeners. */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /** Basin model. */
    private final BasinModel basin;
    /** Basin data. */
    private final SedimentBasin basinConfig;
    /** Sediment model. */
    private final hms.model.basin.sediment.DepositionContext sedimentModel;
    /** Soil fraction model. */
    private final hms.model.basin.sediment.GrainSedimentRouter fractionModel;
    /** Gradation model. */
    private final GradationCurve gradationModel;
    /** Element data model. */
    private final PairedDataContainer2 dataSource;
    /** Basin listener. */
    private final SedimentListener basinListener;
    /** Sediment listener. */
    private final BasinListener sedimentListener;
    /** Fraction listener. */
    private final GrainRouterListener fractionListener;
    /** Gradation listener. */
    private final GradationCurveObserver gradationListener;
    /** Data listener. */
    private final hms.model.data.PairedDataListener dataListener;
    /** Composition listeners. */
    private hms.model.basin.sediment.DepositionObserver compositionHandler;
    /** Element name label. */
    private JLabel elementNameLabel;
    /** Element name value. */
    private JLabel elementNameValue;
    /** Clay attenuation label. */
    private FormLabel clayAttenuationLabel;
    /** Clay attenuation field. */
    private ValueField clayAttenuationField;
    /** Clay travel label. */
    private FormLabel clayTravelLabel;
    /** Clay travel field. */
    private ValueField clayTravelField;
    /** Silt attenuation label. */
    private FormLabel siltAttenuationLabel;
    /** Silt attenuation field. */
    private ValueField siltAttenuationField;
    /** Silt travel label. */
    private FormLabel siltTravelLabel;
    /** Silt travel field. */
    private ValueField siltTravelField;
    /** Sand attenuation label. */
    private FormLabel sandAttenuationLabel;
    /** Sand attenuation field. */
    private ValueField sandAttenuationField;
    /** Sand travel label. */
    private FormLabel sandTravelLabel;
    /** Sand travel field. */
    private ValueField sandTravelField;
    /** Gravel attenuation label. */
    private FormLabel gravelAttenuationLabel;
    /** Gravel attenuation field. */
    private ValueField gravelAttenuationField;
    /** Gravel travel label. */
    private FormLabel gravelTravelLabel;
    /** Gravel travel field. */
    private ValueField gravelTravelField;
    /** Cobble attenuation label. */
    private FormLabel cobbleAttenuationLabel;
    /** Cobble attenuation field. */
    private ValueField cobbleAttenuationField;
    /** Cobble travel label. */
    private FormLabel cobbleTravelLabel;
    /** Cobble travel field. */
    private ValueField cobbleTravelField;
    /** Boulder attenuation label. */
    private FormLabel boulderAttenuationLabel;
    /** Boulder attenuation field. */
    private ValueField boulderAttenuationField;
    /** Boulder travel label. */
    private FormLabel boulderTravelLabel;
    /** Boulder travel field. */
    private ValueField boulderTravelField;
    
    /** Initial gradation label. */
    private FormLabel initGradeCurveLabel;
    /** Gradation table. */
    private PercentTableEditor gradationTable;
    /** Gradation button. */
    private PairedDataChooserButton gradationButton;
    
    /** Erosion limit label. */
    private FormLabel erosionLimitLabel;
    /** Erosion limit combo. */
    private BasinTypeList erosionLimitCombo;
    /** Deposition limit label. */
    private FormLabel depositionLimitLabel;
    /** Deposition limit combo. */
    private BasinKindComboBox depositionLimitCombo;
    
    /** Temperature method label. */
    private FormLabel tempMethodLabel;
    /** Temperature method combo. */
    private SdrReachList tempMethodCombo;
    /** Deposition percent label. */
    private FormLabel depositionPercentLabel;
    /** Deposition percent field. */
    private ValueField depositionPercentField;
    
    /** Temperature average label. */
    private FormLabel tempAvgLabel;
    /** Temperature average field. */
    private ValueField tempAvgField;
    /** Temperature gage label. */
    private FormLabel tempGageLabel;
    /** Temperature gage combo. */
    private GageComboBox tempGageCombo;
    /** Temperature gage button. */
    private JButton tempGageButton;
    
    /** Bed width label. */
    private FormLabel bedWidthLabel;
    /** Bed width field. */
    private ValueField bedWidthField;
    /** Bed depth label. */
    private FormLabel bedDepthLabel;
    /** Bed depth field. */
    private ValueField bedDepthField;
    /** Active factor label. */
    private FormLabel activeFactorLabel;
    /** Active factor field. */
    private ValueField activeFactorField;
    
    /** No erosion limit text. */
    public static final String ErosionLimitNone = hms.Messages.getText("HMR_ErosionLimit_None");
    /** Length ratio text. */
    public static final String ErosionLimitLdRatio = hms.Messages.getText("HMR_ErosionLimit_LDRatio");
    /** Depth text. */
    public static final String DepositionLimitEffDepth = hms.Messages.getText("HMR_DepositionLimit_EffDepth");
    /** None text. */
    public static final String DepositionLimitNone = hms.Messages.getText("HMR_DepositionLimit_None");
    /** User-specified text. */
    public static final String DepositionLimitUserSpecified = hms.Messages.getText("HMR_DepositionLimit_UserSpecified");
    /** No temperature gage text. */
    public static final String TempGageNone = hms.Messages.getText("HMR_TempGage_None");
    /** Average method text. */
    public static final String TempMethodAverage = hms.Messages.getText("HMR_TempMethod_Average");
    /** Gage method text. */
    public static final String TempMethodGage = hms.Messages.getText("HMR_TempMethod_Gage");
    
    /**
     * Constructor.
     * @param basinData basin data
     * @param basinModel basin model
     */
    
    public EmuModel(BasinModel basinModel, BasinModel2 basinData) {
        // The basin model supplies the element name for the header row and the grade scale that
        // getComponents checks before showing the cobble and boulder rows.
        this.basin = basinModel;
        
        // Sediment routing data from the second basin object; only the basin listener uses it, to
        // watch for grade scale changes.
        this.basinConfig = basinData.getSedimentRouting();
		// Every setting that is not per grain (gradation, limits, temperature, bed) is read from
		// and written to this deposition context, so it must be assigned before any build or load
		// method runs.
		sedimentModel = basinModel.getDepositionContext();
		// The cast requires the context's grain router to be a GrainSedimentRouter; any other
		// router type makes the constructor throw ClassCastException. This router holds the
		// attenuation and travel time for each grain type.
		fractionModel = (GrainSedimentRouter)sedimentModel.getGrainRouter();
		// Kept for the gradation listener; loadGradation and saveGradation fetch the curve from
		// sedimentModel again instead of using this field.
		gradationModel = sedimentModel.getGradationCurve();
        // Project-wide paired-data container, watched by the data listener created below.
        dataSource = ProjectDataRegistry.getPairedDataContainer();
        
        // Listeners are created only after all model fields are assigned, because each adapter
        // receives the model it observes together with this editor.
        basinListener = createBasinListener();
        sedimentListener = createSedimentListener();
		fractionListener = createFractionListener();
		gradationListener = createGradationListener();
        dataListener = createDataListener();
        
        // Runs before buildAll so the composition handler matches the deposition method that the
        // widgets are about to show.
        rebuildCompositionHandler();
        
        // Creates and loads every widget; until this returns, getComponents and isModified would
        // dereference null fields.
        buildAll();
    }
    
    /**
     * Creates a basin listener.
     * @return a basin listener
     */
    
	private SedimentListener createBasinListener() {
        // The returned listener reacts to a grade scale change by calling loadDepositionPercent on
        // this editor.
        return new PercentCompositionListener(this, basinConfig);
    }
    
    /**
     * Creates a sediment listener.
     * @return a sediment listener
     */
    
    private BasinListener createSedimentListener() {
        // Bound to the deposition context; refresh releases this one through dispose, not detach.
        return new ErosionBasinAdapter(this, sedimentModel);
    }
    
    /**
     * Creates a fraction listener.
     * @return a fraction listener
     */
    
	private GrainRouterListener createFractionListener() {
        // Bound to the grain router, the same object the attenuation and travel time fields read
        // from and write to.
        return new SoilFractionAdapter(this, fractionModel);
    }
    
    /**
     * Creates a gradation listener.
     * @return a gradation listener
     */
    
	private GradationCurveObserver createGradationListener() {
		// Bound to the gradation curve captured in the constructor.
		return new NameAdapter(this, gradationModel);
	}
    
    /**
     * Creates a data listener.
     * @return a data listener
     */
    
    private hms.model.data.PairedDataListener createDataListener() {
        // Bound to the project paired-data container; refresh calls its refresh method as the
        // release step.
        return new DataListener2(this, dataSource);
    }
    
    /**
     * Rebuilds composition handler.
     */
    
    final void rebuildCompositionHandler() {
        // The previous handler is detached first, so a rebuild never leaves two trackers attached
        // for this editor.
        if (compositionHandler != null) {
            compositionHandler.detach();
        }
		// Only the percent method gets a tracker; every other method leaves the handler null,
		// which refresh checks before detaching.
		DepositionLimitMethod depositionLimitMethod = sedimentModel.getDepositionLimitMethod();
        DepositionLimit depositionLimit = depositionLimitMethod.getMethodType();
        if (depositionLimit.equals(DepositionLimit.PERCENT)) {
			// A percent method must be a DepositionLimitMethod2; any other class makes this cast
			// throw ClassCastException.
			DepositionLimitMethod2 rtl = (DepositionLimitMethod2)depositionLimitMethod;
            compositionHandler = new SoilClassTracker(this, rtl);
        } else {
            compositionHandler = null;
        }
    }
    
    /**
     * Detaches the model listeners.
     */
    
    @Override
    public void refresh() {
        // Each listener object made in the constructor gets its release call here: detach for
        // three of them, dispose for the sediment adapter and refresh for the data listener.
        basinListener.detach();
        sedimentListener.dispose();
        fractionListener.detach();
        gradationListener.detach();
        dataListener.refresh();
        
        // The handler is null unless the deposition method was percent at the last rebuild.
        if (compositionHandler != null) {
            compositionHandler.detach();
        }
    }
    
    /**
     * Builds all components.
     */
    
    private void buildAll() {
        // This order only decides when fields are created; the display order comes from
        // getComponents, which assembles rows on its own.
        buildElementName();
        // Each grain build creates its label and field and then loads the field, so the field
        // holds model text as soon as it exists.
        buildClayAttenuation();
        buildClayTravel();
        buildSiltAttenuation();
        buildSiltTravel();
        buildSandAttenuation();
        buildSandTravel();
        buildGravelAttenuation();
        buildGravelTravel();
        buildCobbleAttenuation();
        buildCobbleTravel();
        buildBoulderAttenuation();
        buildBoulderTravel();
        
        // The gradation build also wires its chooser button to showGradationDialog.
        buildGradation();
        
        buildErosionLimit();
        
        // Temperature method is built before deposition limit; both register their refresh trigger
        // only after loading the initial value.
        buildTempMethod();
        buildDepositionLimit();
        buildTempGage();
        buildTempAvg();
        buildDepositionPercent();
        
        buildBedWidth();
        buildBedDepth();
        // Bed width, bed depth and active factor have no conditions on them and always appear at
        // the end of the row list.
        buildActiveFactor();
    }
    
    /**
     * Builds element name.
     */
    
    private void buildElementName() {
		// A 12-point plain Dialog font is the base; its name and size are reused to make the bold
		// font shared by both header labels.
		Font base = new Font("Dialog", Font.PLAIN, 12);
        Font font = new Font(base.getName(), Font.BOLD, base.getSize());
        
        // The header pair is plain JLabel text; no load, save or modified check touches it.
        elementNameLabel = new JLabel(hms.Messages.getText("Element_Name_L"));
        elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        elementNameLabel.setToolTipText(hms.Messages.getText("Element_Name_TT"));
		elementNameLabel.setFont(font);
        
        // The element name is read once from basin.getName() at build time.
        elementNameValue = new JLabel(basin.getName());
        elementNameValue.setHorizontalAlignment(SwingConstants.LEADING);
 		elementNameValue.setFont(font);
	}
    
    /**
     * Builds clay attenuation.
     */
    
    private void buildClayAttenuation() {
        // Each grain row follows one pattern: label with tooltip, a ValueField with its own
        // filter, then the matching load method fills the field from the grain router.
        clayAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_ClayAttenuation_L"));
        clayAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_ClayAttenuation_TT"));
        // create() is called once per field, so no two fields share a filter instance.
        clayAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		// After this call the field holds the router's current clay attenuation text.
		loadClayAttenuation();
    }
    
    /**
     * Builds clay travel time.
     */
    
    private void buildClayTravel() {
        clayTravelLabel = new FormLabel(hms.Messages.getText("HMR_ClayTravel_L"));
        clayTravelLabel.setToolTipText(hms.Messages.getText("HMR_ClayTravel_TT"));
        clayTravelField = new ValueField(DataFormats.DateTextFilter.create());
		// Fills the field from the router's clay travel time, the partner of the attenuation row
		// above.
		loadClayTravel();
    }
    
    /**
     * Builds silt attenuation.
     */
    
    private void buildSiltAttenuation() {
        siltAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_SiltAttenuation_L"));
        siltAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_SiltAttenuation_TT"));
        siltAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		// Same pattern with GrainType.SILT through loadSiltAttenuation.
		loadSiltAttenuation();
    }
    
    /**
     * Builds silt travel time.
     */
    
    private void buildSiltTravel() {
        siltTravelLabel = new FormLabel(hms.Messages.getText("HMR_SiltTravel_L"));
        siltTravelLabel.setToolTipText(hms.Messages.getText("HMR_SiltTravel_TT"));
        siltTravelField = new ValueField(DataFormats.DateTextFilter.create());
		loadSiltTravel();
    }
    
    /**
     * Builds sand attenuation.
     */
    
    private void buildSandAttenuation() {
        sandAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_SandAttenuation_L"));
        sandAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_SandAttenuation_TT"));
        sandAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		loadSandAttenuation();
    }
    
    /**
     * Builds sand travel time.
     */
    
    private void buildSandTravel() {
        sandTravelLabel = new FormLabel(hms.Messages.getText("HMR_SandTravel_L"));
        sandTravelLabel.setToolTipText(hms.Messages.getText("HMR_SandTravel_TT"));
        sandTravelField = new ValueField(DataFormats.DateTextFilter.create());
		// Same pattern for sand travel time.
		loadSandTravel();
    }
    
    /**
     * Builds gravel attenuation.
     */
    
    private void buildGravelAttenuation() {
        gravelAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_GravelAttenuation_L"));
        gravelAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_GravelAttenuation_TT"));
        gravelAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		loadGravelAttenuation();
    }
    
    /**
     * Builds gravel travel time.
     */
    
    private void buildGravelTravel() {
        gravelTravelLabel = new FormLabel(hms.Messages.getText("HMR_GravelTravel_L"));
        gravelTravelLabel.setToolTipText(hms.Messages.getText("HMR_GravelTravel_TT"));
        gravelTravelField = new ValueField(DataFormats.DateTextFilter.create());
		// Same pattern for gravel travel time, the last grain row shown for every grade scale.
		loadGravelTravel();
    }
    
    /**
     * Builds cobble attenuation.
     */
    
    private void buildCobbleAttenuation() {
        cobbleAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_CobbleAttenuation_L"));
        cobbleAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_CobbleAttenuation_TT"));
        cobbleAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		// Cobble and boulder fields are built and loaded for every grade scale, even though
		// getComponents shows them only for AGU_20, so applyChanges can always read their text.
		loadCobbleAttenuation();
    }
    
    /**
     * Builds cobble travel time.
     */
    
    private void buildCobbleTravel() {
        cobbleTravelLabel = new FormLabel(hms.Messages.getText("HMR_CobbleTravel_L"));
        cobbleTravelLabel.setToolTipText(hms.Messages.getText("HMR_CobbleTravel_TT"));
        cobbleTravelField = new ValueField(DataFormats.DateTextFilter.create());
		loadCobbleTravel();
    }
    
    /**
     * Builds boulder attenuation.
     */
    
    private void buildBoulderAttenuation() {
        boulderAttenuationLabel = new FormLabel(hms.Messages.getText("HMR_BoulderAttenuation_L"));
        boulderAttenuationLabel.setToolTipText(hms.Messages.getText("HMR_BoulderAttenuation_TT"));
        boulderAttenuationField = new ValueField(DataFormats.DateTextFilter.create());
		// Built and loaded whatever the grade scale, like the cobble fields.
		loadBoulderAttenuation();
    }
    
    /**
     * Builds boulder travel time.
     */
    
    private void buildBoulderTravel() {
        boulderTravelLabel = new FormLabel(hms.Messages.getText("HMR_BoulderTravel_L"));
        boulderTravelLabel.setToolTipText(hms.Messages.getText("HMR_BoulderTravel_TT"));
        boulderTravelField = new ValueField(DataFormats.DateTextFilter.create());
		loadBoulderTravel();
    }
    
    /**
     * Builds gradation table.
     */
    
    private void buildGradation() {
        initGradeCurveLabel = new FormLabel(hms.Messages.getText("HMR_InitGradeCurve_L"), true);
        initGradeCurveLabel.setToolTipText(hms.Messages.getText("HMR_InitGradeCurve_TT"));
        // The editor offers diameter-percent paired-data tables; showGradationDialog looks choices
        // up with the same type.
        gradationTable = new hms.gui.choice.PercentTableEditor(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
        gradationButton = new PairedDataChooserButton(gradationTable);
        gradationButton.setToolTipText(hms.Messages.getText("HMR_InitGradeCurve_Button_TT"));
        // Clicking the button opens the chooser dialog that showGradationDialog builds from the
        // table editor's choices.
        gradationButton.addActionListener(event -> showGradationDialog());
        // loadGradation selects by curve name in the table editor, so it must run after the editor
        // is created.
        loadGradation();
    }
    
    /**
     * Builds erosion limit method.
     */
    
    private void buildErosionLimit() {
        erosionLimitLabel = new FormLabel(hms.Messages.getText("HMR_ErosionLimit_L"), false);
        erosionLimitLabel.setToolTipText(hms.Messages.getText("HMR_ErosionLimit_TT"));
        // The erosion combo gets no action listener, since the erosion choice never changes which
        // rows getComponents returns.
        erosionLimitCombo = new BasinTypeList();
		loadErosionLimit();
    }
    
    /**
     * Builds deposition limit method.
     */
    
    private void buildDepositionLimit() {
        depositionLimitLabel = new FormLabel(hms.Messages.getText("HMR_DepositionLimit_L"), false);
        depositionLimitLabel.setToolTipText(hms.Messages.getText("HMR_DepositionLimit_TT"));
        depositionLimitCombo = new BasinKindComboBox();
		// The initial selection is set before the action listener below is added, so no listener
		// is attached yet when the load runs.
		loadDepositionLimit();
		// Any change of deposition method fires a refresh, because getComponents shows temperature
		// rows only for effective depth and the percent row only for user-specified.
		depositionLimitCombo.addActionListener(event -> fireRefresh());
    }
    
    /**
     * Builds temperature method.
     */
    
    private void buildTempMethod() {
        tempMethodLabel = new FormLabel(hms.Messages.getText("HMR_TempMethod_L"), false);
        tempMethodLabel.setToolTipText(hms.Messages.getText("HMR_TempMethod_TT"));
        tempMethodCombo = new SdrReachList();
		loadTempMethod();
		// The temperature method chooses between the gage row and the average row, so a change
		// also fires a refresh.
		tempMethodCombo.addActionListener(event -> fireRefresh());
	}
    
    /**
     * Builds temperature gage.
     */
    
    private void buildTempGage() {
        tempGageLabel = new FormLabel(hms.Messages.getText("HMR_TempGage_L"), false);
        tempGageLabel.setToolTipText(hms.Messages.getText("HMR_TempGage_TT"));
		// The combo is limited to temperature gages; showTempGageDialog looks gages up with the
		// same type.
		tempGageCombo = new GageComboBox(GageType.TEMPERATURE_GAGE);
        tempGageButton = new JButton(hms.IconStore.getIcon("DIALOG_GageChooser"));
		tempGageButton.setToolTipText(hms.Messages.getText("HMR_TempGage_Chooser_TT"));
        ComponentLinker.sizeButtonLike(tempGageButton, tempGageCombo);
		// Clicking the button opens the gage chooser that showTempGageDialog builds from the
		// combo's choices.
		tempGageButton.addActionListener(event -> showTempGageDialog());
		// The gage selection depends on the model's gage flag, read inside loadTempGage.
		loadTempGage();
    }
    
    /**
     * Builds temperature average.
     */
    
    private void buildTempAvg() {
        tempAvgLabel = new FormLabel(hms.Messages.getText("HMR_TempAvg_L"), true);
        // The unit text is taken from the model's average temperature value once, at build time.
        tempAvgLabel.setUnits(sedimentModel.getAverageTemperature().getUnits());
        tempAvgLabel.setToolTipText(hms.Messages.getText("HMR_TempAvg_TT"));
        tempAvgField = new ValueField(DataFormats.DateTextFilter.create());
		loadTempAvg();
    }
    
    /**
     * Builds deposition percent.
     */
    
    private void buildDepositionPercent() {
        depositionPercentLabel = new FormLabel(hms.Messages.getText("HMR_DepositionLimit_Percent_L"), true);
        depositionPercentLabel.setToolTipText(hms.Messages.getText("HMR_DepositionLimit_Percent_TT"));
        depositionPercentField = new ValueField(DataFormats.DateTextFilter.create());
		// loadDepositionPercent clears the field unless the current deposition method is percent.
		loadDepositionPercent();
    }
    
    /**
     * Builds bed width.
     */
    
    private void buildBedWidth() {
        bedWidthLabel = new FormLabel(hms.Messages.getText("HMR_BedWidth_L"), true);
        // As with temperature, the unit is set from the model's bed width value once at build
        // time.
        bedWidthLabel.setUnits(sedimentModel.getBedWidth().getUnits());
        bedWidthLabel.setToolTipText(hms.Messages.getText("HMR_BedWidth_TT"));
        bedWidthField = new ValueField(DataFormats.DateTextFilter.create());
		loadBedWidth();
    }
    
    /**
     * Builds bed depth.
     */
    
    private void buildBedDepth() {
        bedDepthLabel = new FormLabel(hms.Messages.getText("HMR_BedDepth_L"), true);
        // Bed depth units come from the model's bed depth value.
        bedDepthLabel.setUnits(sedimentModel.getBedDepth().getUnits());
        bedDepthLabel.setToolTipText(hms.Messages.getText("HMR_BedDepth_TT"));
        bedDepthField = new ValueField("", DataFormats.DateTextFilter.create());
		loadBedDepth();
    }
    
    /**
     * Builds active factor.
     */
    
    private void buildActiveFactor() {
        activeFactorLabel = new FormLabel(hms.Messages.getText("HMR_ActiveFactor_L"), true);
        activeFactorLabel.setToolTipText(hms.Messages.getText("HMR_ActiveFactor_TT"));
        activeFactorField = new ValueField("", DataFormats.DateTextFilter.create());
		loadActiveFactor();
    }
    
    /**
     * Loads clay attenuation.
     */
    
    final void loadClayAttenuation() {
		// Reads the clay attenuation from the grain router and shows its toString text;
		// saveClayAttenuation sends the field text back through setAttenuation.
		String value = fractionModel.getAttenuation(GrainType.CLAY).toString();
        clayAttenuationField.setValueText(value);
    }
    
    /**
     * Loads clay travel time.
     */
    
    final void loadClayTravel() {
		// Uses getTravelTime for the same grain; saveClayTravel is its counterpart.
		String value = fractionModel.getTravelTime(GrainType.CLAY).toString();
        clayTravelField.setValueText(value);
    }
    
    /**
     * Loads silt attenuation.
     */
    
    final void loadSiltAttenuation() {
		// Each load method pairs one GrainType with one getter and one field; mixing them up would
		// show one grain's value under another's label.
		String value = fractionModel.getAttenuation(GrainType.SILT).toString();
        siltAttenuationField.setValueText(value);
    }
    
    /**
     * Loads silt travel time.
     */
    
    final void loadSiltTravel() {
		// Silt travel time, mirrored by saveSiltTravel.
		String value = fractionModel.getTravelTime(GrainType.SILT).toString();
        siltTravelField.setValueText(value);
    }
    
    /**
     * Loads sand attenuation.
     */
    
    final void loadSandAttenuation() {
		String value = fractionModel.getAttenuation(GrainType.SAND).toString();
        sandAttenuationField.setValueText(value);
    }
    
    /**
     * Loads sand travel time.
     */
    
    final void loadSandTravel() {
		String value = fractionModel.getTravelTime(GrainType.SAND).toString();
        sandTravelField.setValueText(value);
    }
    
    /**
     * Loads gravel attenuation.
     */
    
    final void loadGravelAttenuation() {
		String value = fractionModel.getAttenuation(GrainType.GRAVEL).toString();
        gravelAttenuationField.setValueText(value);
    }
    
    /**
     * Loads gravel travel time.
     */
    
    final void loadGravelTravel() {
		String value = fractionModel.getTravelTime(GrainType.GRAVEL).toString();
        gravelTravelField.setValueText(value);
    }
    
    /**
     * Loads cobble attenuation.
     */
    
    final void loadCobbleAttenuation() {
		// Runs for every grade scale, including scales where the cobble row is hidden.
		String value = fractionModel.getAttenuation(GrainType.COBBLE).toString();
        cobbleAttenuationField.setValueText(value);
    }
    
    /**
     * Loads cobble travel time.
     */
    
    final void loadCobbleTravel() {
		String value = fractionModel.getTravelTime(GrainType.COBBLE).toString();
        cobbleTravelField.setValueText(value);
    }
    
    /**
     * Loads boulder attenuation.
     */
    
    final void loadBoulderAttenuation() {
		String value = fractionModel.getAttenuation(GrainType.BOULDER).toString();
        boulderAttenuationField.setValueText(value);
    }
    
    /**
     * Loads boulder travel time.
     */
    
    final void loadBoulderTravel() {
		// Boulder travel time, the last of the twelve grain loads.
		String value = fractionModel.getTravelTime(GrainType.BOULDER).toString();
        boulderTravelField.setValueText(value);
    }
    
    /**
     * Loads gradation curve.
     */
    
    final void loadGradation() {
		// The curve is fetched from the context on each call, so it follows whatever curve the
		// context holds now rather than the one kept in gradationModel.
		String value = sedimentModel.getGradationCurve().getCurveName();
        gradationTable.setSelection(value);
    }
    
    /**
     * Loads erosion limit method.
     */
    
    final void loadErosionLimit() {
		// Only characteristic length and none are mapped; any other limit type leaves the combo's
		// selection as it was.
		ErosionLimit rtl = sedimentModel.getErosionLimitMethod().getLimitType();
        // Characteristic length is shown as the length ratio text, which saveErosionLimit maps
        // back to CHARACTERISTIC_LENGTH.
        if (rtl.equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
            erosionLimitCombo.setSelection(ErosionLimitLdRatio);
        } else if (rtl.equals(ErosionLimit.NONE)) {
            erosionLimitCombo.setSelection(ErosionLimitNone);
        }
    }
    
    /**
     * Loads deposition limit method.
     */
    
    final void loadDepositionLimit() {
        // Fall velocity is shown as effective depth text and percent as user-specified text; a
        // method type outside the three handled here leaves the selection unchanged.
        // saveDepositionLimit turns the selected text back into a type through
        // DepositionLimit.fromDisplayName.
        DepositionLimit depositionLimit = sedimentModel.getDepositionLimitMethod().getMethodType();
        if (depositionLimit.equals(DepositionLimit.FALL_VELOCITY)) {
            depositionLimitCombo.setSelection(DepositionLimitEffDepth);
        } else if (depositionLimit.equals(DepositionLimit.PERCENT)) {
            depositionLimitCombo.setSelection(DepositionLimitUserSpecified);
        } else if (depositionLimit.equals(DepositionLimit.NONE)) {
            depositionLimitCombo.setSelection(DepositionLimitNone);
        }
    }
    
    /**
     * Loads temperature method.
     */
    
    final void loadTempMethod() {
		String value;
        // The model's gage flag alone decides this choice: true selects the gage text, false the
        // average text.
        if (sedimentModel.usesTemperatureGage()) {
            value = TempMethodGage;
        } else {
            value = TempMethodAverage;
        }
        tempMethodCombo.setSelection(value);
    }
    
    /**
     * Loads temperature gage.
     */
    
    final void loadTempGage() {
        // With the gage flag off, the combo shows ComboBox.NONE_LABEL and the stored gage name is
        // not read.
        if (!sedimentModel.usesTemperatureGage()) {
            tempGageCombo.setSelection(ComboBox.NONE_LABEL);
            return;
        }
		String value = sedimentModel.getTemperatureGage();
        // When the flag is on but the stored gage name is empty, TempGageNone is selected in its
        // place.
        if (value.isEmpty()) {
            value = TempGageNone;
        }
        tempGageCombo.setSelection(value);
    }
    
    /**
     * Loads temperature average.
     */
    
    final void loadTempAvg() {
        // Loaded whatever the temperature method, so the field keeps the stored average even while
        // the gage row is shown instead.
        String value = sedimentModel.getAverageTemperature().toString();
        tempAvgField.setValueText(value);
    }
    
    /**
     * Loads deposition percent.
     */
    
    final void loadDepositionPercent() {
		DepositionLimitMethod depositionLimitMethod = sedimentModel.getDepositionLimitMethod();
        DepositionLimit depositionLimit = depositionLimitMethod.getMethodType();
        // Only the clay value is shown, while applyPercentComposition writes the one field text to
        // every grain type. For example, entering 25 and applying gives each grain type the text
        // 25, and the next load shows clay's value.
        if (depositionLimit.equals(DepositionLimit.PERCENT)) {
			DepositionLimitMethod2 rtl = (DepositionLimitMethod2)depositionLimitMethod;
			String value = rtl.getDeposition(GrainType.CLAY).toString();
            depositionPercentField.setValueText(value);
        } else {
            // For any other method the field is cleared.
            depositionPercentField.setValueText("");
        }
    }
    
    /**
     * Loads bed width.
     */
    
    final void loadBedWidth() {
        // Bed width text comes straight from the model value's toString.
        String value = sedimentModel.getBedWidth().toString();
        bedWidthField.setValueText(value);
    }
    
    /**
     * Loads bed depth.
     */
    
    final void loadBedDepth() {
        String value = sedimentModel.getBedDepth().toString();
        bedDepthField.setValueText(value);
    }
    
    /**
     * Loads active factor.
     */
    
    final void loadActiveFactor() {
        // Active factor is loaded the same way as the bed values.
        String value = sedimentModel.getActiveFactor().toString();
        activeFactorField.setValueText(value);
    }
    
    /** 
     * Returns editor components.
     * @return the components
     */
    
    @Override
    public Component[] getComponents() {
        // Each row method returns exactly three components (label, editor, then a spacer or
        // chooser button), so the array length is three times the row count. Example: a scale
        // other than AGU_20 with deposition none gives 15 rows and 45 components; AGU_20 with
        // effective depth and the gage method gives 21 rows and 63 components.
        List<Component> components = new ArrayList<Component>();
        components.addAll(List.of(elementNameRow()));
        components.addAll(List.of(clayAttenuationRow()));
        components.addAll(List.of(clayTravelRow()));
        components.addAll(List.of(siltAttenuationRow()));
        components.addAll(List.of(siltTravelRow()));
        components.addAll(List.of(sandAttenuationRow()));
        components.addAll(List.of(sandTravelRow()));
        components.addAll(List.of(gravelAttenuationRow()));
        components.addAll(List.of(gravelTravelRow()));
        // Cobble and boulder rows appear only when the grade scale type is AGU_20; Objects.equals
        // treats a null type as not matching and hides them.
        if (Objects.equals(basin.getSedimentConfig().getGradeScale().getType(), GradeScaleType.AGU_20)) {
            components.addAll(List.of(cobbleAttenuationRow()));
            components.addAll(List.of(cobbleTravelRow()));
            components.addAll(List.of(boulderAttenuationRow()));
            components.addAll(List.of(boulderTravelRow()));
        }
        components.addAll(List.of(gradationRow()));
        components.addAll(List.of(erosionLimitRow()));
        components.addAll(List.of(depositionLimitRow()));
        // Rows follow the combos' current selections, not the model, so calling this again after
        // fireRefresh reflects edits that are not yet applied.
        String depositionLimit = depositionLimitCombo.getSelection();
        if (Objects.equals(depositionLimit, DepositionLimitEffDepth)) {
            components.addAll(List.of(tempMethodRow()));
            String tempLimit = tempMethodCombo.getSelection();
            // A temperature method matching neither text adds no temperature value row.
            if (Objects.equals(tempLimit, TempMethodGage)) {
                components.addAll(List.of(tempGageRow()));
            } else if (Objects.equals(tempLimit, TempMethodAverage)) {
                components.addAll(List.of(tempAvgRow()));
			}
        } else if (Objects.equals(depositionLimit, DepositionLimitUserSpecified)) {
            // User-specified adds a single percent row; deposition none adds no extra row.
            components.addAll(List.of(depositionPercentRow()));
        }
        components.addAll(List.of(bedWidthRow()));
        components.addAll(List.of(bedDepthRow()));
        components.addAll(List.of(activeFactorRow()));
        // Component[]::new sizes the result array to the list.
        return components.toArray(Component[]::new);
    }
    
    /**
     * Returns element name row.
     * @return the components
     */
    
    private Component[] elementNameRow() {
        // The trailing spacer fills the third slot, where the gradation and gage rows put their
        // chooser buttons.
        Component[] components = {
            elementNameLabel,
            elementNameValue,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns clay attenuation row.
     * @return the components
     */
    
    private Component[] clayAttenuationRow() {
        // Same label, field, spacer layout as every plain value row.
        Component[] components = {
            clayAttenuationLabel,
            clayAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns clay travel row.
     * @return the components
     */
    
    private Component[] clayTravelRow() {
        Component[] components = {
            clayTravelLabel,
            clayTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns silt attenuation row.
     * @return the components
     */
    
    private Component[] siltAttenuationRow() {
        Component[] components = {
            siltAttenuationLabel,
            siltAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns silt travel row.
     * @return the components
     */
    
    private Component[] siltTravelRow() {
        Component[] components = {
            siltTravelLabel,
            siltTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns sand attenuation row.
     * @return the components
     */
    
    private Component[] sandAttenuationRow() {
        Component[] components = {
            sandAttenuationLabel,
            sandAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns sand travel row.
     * @return the components
     */
    
    private Component[] sandTravelRow() {
        Component[] components = {
            sandTravelLabel,
            sandTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns gravel attenuation row.
     * @return the components
     */
    
    private Component[] gravelAttenuationRow() {
        Component[] components = {
            gravelAttenuationLabel,
            gravelAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns gravel travel row.
     * @return the components
     */
    
    private Component[] gravelTravelRow() {
        Component[] components = {
            gravelTravelLabel,
            gravelTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns cobble attenuation row.
     * @return the components
     */
    
    private Component[] cobbleAttenuationRow() {
        // Requested only for the AGU_20 grade scale.
        Component[] components = {
            cobbleAttenuationLabel,
            cobbleAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns cobble travel row.
     * @return the components
     */
    
    private Component[] cobbleTravelRow() {
        Component[] components = {
            cobbleTravelLabel,
            cobbleTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns boulder attenuation row.
     * @return the components
     */
    
    private Component[] boulderAttenuationRow() {
        Component[] components = {
            boulderAttenuationLabel,
            boulderAttenuationField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns boulder travel row.
     * @return the components
     */
    
    private Component[] boulderTravelRow() {
        Component[] components = {
            boulderTravelLabel,
            boulderTravelField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns gradation table row.
     * @return the components
     */
    
    private Component[] gradationRow() {
        // This row and the temperature gage row put a chooser button in the third slot instead of
        // a spacer.
        Component[] components = {
            initGradeCurveLabel,
            gradationTable,
            gradationButton
        };
        return components;
    }
    
    /**
     * Returns erosion limit row.
     * @return the components
     */
    
    private Component[] erosionLimitRow() {
        Component[] components = {
            erosionLimitLabel,
            erosionLimitCombo,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns deposition limit row.
     * @return the components
     */
    
    private Component[] depositionLimitRow() {
        Component[] components = {
            depositionLimitLabel,
            depositionLimitCombo,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns temperature method row.
     * @return the components
     */
    
    private Component[] tempMethodRow() {
        Component[] components = {
            tempMethodLabel,
            tempMethodCombo,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns temperature gage row.
     * @return the components
     */
    
    private Component[] tempGageRow() {
        // The gage chooser button sits in the third slot, as in the gradation row.
        Component[] components = {
            tempGageLabel,
            tempGageCombo,
            tempGageButton
        };
        return components;
    }
    
    /**
     * Returns temperature average row.
     * @return the components
     */
    
    private Component[] tempAvgRow() {
        // Shown only when the deposition method is effective depth and the temperature method is
        // average.
        Component[] components = {
            tempAvgLabel,
            tempAvgField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns deposition percent row.
     * @return the components
     */
    
    private Component[] depositionPercentRow() {
        // Shown only when the deposition method is user-specified.
        Component[] components = {
            depositionPercentLabel,
            depositionPercentField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns bed width row.
     * @return the components
     */
    
    private Component[] bedWidthRow() {
        Component[] components = {
            bedWidthLabel,
            bedWidthField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns bed depth row.
     * @return the components
     */
    
    private Component[] bedDepthRow() {
        Component[] components = {
            bedDepthLabel,
            bedDepthField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }
    
    /**
     * Returns active factor row.
     * @return the components
     */
    
    private Component[] activeFactorRow() {
        // Always the last row in the list.
        Component[] components = {
            activeFactorLabel,
            activeFactorField,
            hms.gui.dsspath.TableLayout.createSpacer()
        };
        return components;
    }

    /**
     * Applies changes.
     */
    
    @Override
    public void applyChanges() {
        // Every grain save runs, including cobble and boulder saves whose rows getComponents may
        // have hidden, so their field text still reaches the router.
        saveClayAttenuation();
        saveClayTravel();
        saveSiltAttenuation();
        saveSiltTravel();
        saveSandAttenuation();
        saveSandTravel();
        saveGravelAttenuation();
        saveGravelTravel();
        saveCobbleAttenuation();
        saveCobbleTravel();
        saveBoulderAttenuation();
        saveBoulderTravel();
        // Gradation and erosion limit do not depend on any other save step.
        saveGradation();
        saveErosionLimit();
        // Order matters here. saveTempMethod sets the gage flag from tempMethodCombo first, and
        // saveDepositionLimit runs next and switches the temperature gage off for any deposition
        // method other than fall velocity.
        saveTempMethod();
        saveDepositionLimit();
        // Bed values and active factor are saved whatever deposition method was chosen.
        saveBedWidth();
        saveBedDepth();
        saveActiveFactor();
    }
    
    /**
     * Applies clay attenuation.
     */
    
    private void saveClayAttenuation() {
        // The raw field text goes to the router; this method does no parsing of its own.
        fractionModel.setAttenuation(GrainType.CLAY, clayAttenuationField.getText());
    }
    
    /**
     * Applies clay travel time.
     */
    
    private void saveClayTravel() {
        fractionModel.setTravelTime(GrainType.CLAY, clayTravelField.getText());
    }
    
    /**
     * Applies silt attenuation.
     */
    
    private void saveSiltAttenuation() {
        // Each save pairs the same GrainType and field as its load method.
        fractionModel.setAttenuation(GrainType.SILT, siltAttenuationField.getText());
    }
    
    /**
     * Applies silt travel time.
     */
    
    private void saveSiltTravel() {
        fractionModel.setTravelTime(GrainType.SILT, siltTravelField.getText());
    }
    
    /**
     * Applies sand attenuation.
     */
    
    private void saveSandAttenuation() {
        fractionModel.setAttenuation(GrainType.SAND, sandAttenuationField.getText());
    }
    
    /**
     * Applies sand travel time.
     */
    
    private void saveSandTravel() {
        fractionModel.setTravelTime(GrainType.SAND, sandTravelField.getText());
    }
    
    /**
     * Applies gravel attenuation.
     */
    
    private void saveGravelAttenuation() {
        fractionModel.setAttenuation(GrainType.GRAVEL, gravelAttenuationField.getText());
    }
    
    /**
     * Applies gravel travel time.
     */
    
    private void saveGravelTravel() {
        fractionModel.setTravelTime(GrainType.GRAVEL, gravelTravelField.getText());
    }
    
    /**
     * Applies cobble attenuation.
     */
    
    private void saveCobbleAttenuation() {
        // Written even when the cobble row is hidden.
        fractionModel.setAttenuation(GrainType.COBBLE, cobbleAttenuationField.getText());
    }
    
    /**
     * Applies cobble travel time.
     */
    
    private void saveCobbleTravel() {
        fractionModel.setTravelTime(GrainType.COBBLE, cobbleTravelField.getText());
    }
    
    /**
     * Applies boulder attenuation.
     */
    
    private void saveBoulderAttenuation() {
        fractionModel.setAttenuation(GrainType.BOULDER, boulderAttenuationField.getText());
    }
    
    /**
     * Applies boulder travel time.
     */
    
    private void saveBoulderTravel() {
        fractionModel.setTravelTime(GrainType.BOULDER, boulderTravelField.getText());
    }
    
    /**
     * Applies gradation curve.
     */
    
    private void saveGradation() {
		// A null selection is stored as an empty curve name instead of null.
		String value = gradationTable.getSelection();
		String rtl = (value == null) ? "" : value;
		sedimentModel.getGradationCurve().setCurveName(rtl);
    }
    
    /**
     * Applies erosion limit method.
     */
    
    private void saveErosionLimit() {
        // Any selection other than the length ratio text, null included, saves NONE.
        if (Objects.equals(erosionLimitCombo.getSelection(), ErosionLimitLdRatio)) {
            sedimentModel.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
        } else {
            sedimentModel.setErosionLimit(ErosionLimit.NONE);
        }
    }
    
    /**
     * Applies deposition limit method.
     */
    
    private void saveDepositionLimit() {
		// The selected text is mapped back to a DepositionLimit by display name, the inverse of
		// loadDepositionLimit.
		DepositionLimit depositionLimit = DepositionLimit.fromDisplayName(depositionLimitCombo.getSelection());
        if (depositionLimit.equals(DepositionLimit.FALL_VELOCITY)) {
            // Fall velocity leaves the gage flag as saveTempMethod has already set it.
            sedimentModel.setDepositionLimit(depositionLimit);
        } else if (depositionLimit.equals(DepositionLimit.PERCENT)) {
			// applyPercentComposition must run after setDepositionLimit, since it casts the
			// context's current method to DepositionLimitMethod2.
			String value = depositionPercentField.getText();
            sedimentModel.setDepositionLimit(depositionLimit);
            applyPercentComposition(value);
            sedimentModel.setUsesTemperatureGage(false);
        } else {
            // Covers deposition none and any other type fromDisplayName returns.
            sedimentModel.setDepositionLimit(depositionLimit);
            sedimentModel.setUsesTemperatureGage(false);
        }
    }
    
    /**
     * Applies percent composition.
     * @param value the value
     */
    
    private void applyPercentComposition(String value) {
		// Fetches the method that saveDepositionLimit has just set; a null method makes this call
		// do nothing.
		DepositionLimitMethod2 rtl = (DepositionLimitMethod2)sedimentModel.getDepositionLimitMethod();
        if (rtl == null) {
			return;
		}
        // The same text goes to each grain type, so one field sets them all.
        rtl.setDepositionValue(GrainType.CLAY, value);
        rtl.setDepositionValue(GrainType.SILT, value);
        rtl.setDepositionValue(GrainType.SAND, value);
        rtl.setDepositionValue(GrainType.GRAVEL, value);
        rtl.setDepositionValue(GrainType.COBBLE, value);
        rtl.setDepositionValue(GrainType.BOULDER, value);
        rtl.setDepositionValue(GrainType.BOULDER, value);
    }
    
    /**
     * Applies temperature method.
     */
    
    private void saveTempMethod() {
		// A null selection saves nothing, leaving the stored gage flag in place;
		// saveDepositionLimit may still clear it afterwards.
		String value = tempMethodCombo.getSelection();
		if (value == null) {
			return;
		}
        // Average saves the flag off and the average text; the stored gage name is left as it was.
        if (value.equals(TempMethodAverage)) {
            sedimentModel.setUsesTemperatureGage(false);
            sedimentModel.setAverageTemperature(tempAvgField.getText());
        } else if (value.equals(TempMethodGage)) {
            // Gage saves the flag on and the gage name, with null saved as empty; the stored
            // average temperature is left as it was.
            sedimentModel.setUsesTemperatureGage(true);
			value = tempGageCombo.getSelection();
			String rtl = (value == null) ? "" : value;
			sedimentModel.setTemperatureGage(rtl);
		}
    }
    
    /**
     * Applies bed width.
     */
    
    private void saveBedWidth() {
        // Bed width is passed as raw field text for the context to handle.
        sedimentModel.setBedWidth(bedWidthField.getText());
    }
    
    /**
     * Applies bed depth.
     */
    
    private void saveBedDepth() {
        // Bed depth is saved the same way.
        sedimentModel.setBedDepth(bedDepthField.getText());
    }
    
    /**
     * Applies active factor.
     */
    
    private void saveActiveFactor() {
        sedimentModel.setActiveFactor(activeFactorField.getText());
    }
    
    /**
     * Adds a change listener.
     * @param listener the listener
     */
    
    public void addChangeListener(PropertyChangeListener listener) {
        // Listeners added here receive the Refresh events that the two method combos fire.
        changeSupport.addPropertyChangeListener(listener);
    }
    
    /**
     * Removes a change listener.
     * @param listener the listener
     */
    
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
    
    /**
     * Fires a refresh event.
     */
    
    void fireRefresh() {
        // PropertyChangeSupport suppresses an event only when old and new are equal and non-null,
        // so passing null for both makes every call deliver an event.
        changeSupport.firePropertyChange("Refresh", null, null);
    }
    
    /**
     * Shows gradation dialog.
     */
    
    private void showGradationDialog() {
        // A TreeMap with the project collator keeps dialog entries sorted by name in collator
        // order.
        TreeMap<String, String> contents = new TreeMap<>(DataUtil.getCollator());
        for (String pathname : gradationTable.getChoices()) {
			// Each choice is looked up as a diameter-percent table in the project container;
			// choices with no matching data are skipped.
			PairedData pattern = ProjectDataRegistry.getPairedDataContainer().findData(pathname, hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
            if (pattern == null) {
                continue;
            }
            // Entries map pattern name to label; two tables with the same pattern name keep only
            // the last one put.
            contents.put(pattern.getPatternName(), pattern.getLabel());
        }
        // The dialog gets the table editor itself and is parented on the main frame.
        new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, gradationTable, contents, hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE).open();
    }
    
    /**
     * Shows temperature gage dialog.
     */
    
    private void showTempGageDialog() {
        TreeMap<String, String> contents = new TreeMap<>(DataUtil.getCollator());
        for (String pathname : tempGageCombo.getChoices()) {
			// Each choice is looked up as a temperature gage; choices with no gage entry are
			// skipped.
			DataEntry gage = ProjectDataRegistry.getGageData().findGage(pathname, GageType.TEMPERATURE_GAGE);
            if (gage == null) {
                continue;
            }
            // Maps gage name to its B part; duplicate names keep only the last entry.
            contents.put(gage.getName(), gage.getBPart());
        }
        new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, tempGageCombo, contents).open();
    }

    /**
     * Returns the modified flag.
     * @return the flag
     */
    
    @Override
    public boolean isModified() {
        // Short-circuit OR over each editable widget, stopping at the first modified one; the
        // header labels and chooser buttons are not checked.
        return clayAttenuationField.isModified() ||
            clayTravelField.isModified() ||
            siltAttenuationField.isModified() ||
            siltTravelField.isModified() ||
            sandAttenuationField.isModified() ||
            sandTravelField.isModified() ||
            gravelAttenuationField.isModified() ||
            gravelTravelField.isModified() ||
            cobbleAttenuationField.isModified() ||
            cobbleTravelField.isModified() ||
            boulderAttenuationField.isModified() ||
            boulderTravelField.isModified() ||
            gradationTable.isModified() ||
            erosionLimitCombo.isModified() ||
            depositionLimitCombo.isModified() ||
            tempMethodCombo.isModified() ||
            tempGageCombo.isModified() ||
            tempAvgField.isModified() ||
            depositionPercentField.isModified() ||
            bedWidthField.isModified() ||
            bedDepthField.isModified() ||
            activeFactorField.isModified();
    }
}
