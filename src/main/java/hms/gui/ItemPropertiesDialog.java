/*
 * Renames one project component and edits its description in a non-modal Swing dialog. A
 * constructor binds the component, records its kind as an integer code in componentKind and
 * captures its current name. Later steps branch on that code: building the title, suggesting a
 * default name, checking typed names, and choosing which task to submit. scheduleInit (or one of
 * its aliases) must run so the UI exists before any listener or button method is used. OK submits
 * the task through EventBus.submitSerial and closes the dialog; Cancel and the window close box
 * only close it, and closing drops every bound reference.
 */
package hms.gui;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.NodeType;
import hms.geo.MathUtil;
import hms.gui.dsspath.NameField;
import hms.gui.dsspath.ValueField;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.layer.BasinInfo;
import hms.model.blend.Forecast;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.Control;
import hms.model.project.RunProject;
import hms.task.EnsembleValueTask;
import hms.task.DepthAreaUpdateTask;
import hms.task.ForecastUpdateTask2;
import hms.task.FrequencyUpdateTask;
import hms.task.RenameTask;
import hms.task.RunRenameTask;
import hms.task.SetMonteCarloDescriptionTask;
import hms.task.SetOptimizationDescriptionTask;
import hms.util.EventBus;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * @purpose ItemPropertiesDialog is a dialog used to rename any hms
 *          state component. It permits the user to enter a new name, but
 *          suggests a default if none was entered.
 **/
public class ItemPropertiesDialog extends JDialog implements DocumentListener {

    // Object class ID's
    private int componentKind = 0;
    /**
     * One reference per component kind; the bind methods set only the one that matches. basin is
     * also set for kinds 9 and 14, where it holds the owning basin model rather than the renamed
     * object.
     */
    private BasinModel3 basin = null;
    private MetProxy met = null;
    private Control control = null;
    private DataEntry gage = null;
    private PairedData pairedTable = null;
    private CropGrid gridded = null;
    private MathUtil terrain = null;
    private RunProject run = null;
    private TrialProject trial = null;
    private DepthAreaAnalysis depthAreaAnalysis = null;
    private ZoneConfiguration zoneConfiguration = null;
    private BasinInfo breakPoint = null;
    private Forecast forecast = null;
    private MonteCarloAnalysis uncertaintyAnalysis = null;
    private FrequencyAnalysis frequencyAnalysis = null;
    private EnsembleAnalysis ensembleAnalysis;

    // Helper fields
    private String originalName;

    /**
     * Not assigned in the code shown here. It must hold a live button before a document event
     * arrives, because updateOkEnabled calls setEnabled on it unconditionally.
     */
    JButton okButton;
    JButton helpButton;

    /**
     * nameField holds the new name and descriptionField the description text. Both must exist
     * before applyRename or showDescriptionEditor runs, since those methods read them without null
     * checks.
     */
    protected NameField nameField;
    protected ValueField descriptionField;
    protected JButton cancelButton;

    /**
     * Creates a non-modal dialog for renaming the given component.
     */
    public ItemPropertiesDialog( Dialog parent, Object component) {
        // Passing false makes the dialog non-modal, so the caller's thread keeps going once the
        // dialog is shown.
        super(parent, false);
        // Binding must come before the UI is built, because getDialogTitle and getDefaultName both
        // read componentKind and originalName.
        bindComponent(component);
        // Turns on window-event delivery so processWindowEvent receives WINDOW_CLOSING even when
        // no WindowListener is registered; that is how the close box reaches close().
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Creates a non-modal dialog for renaming a component that belongs
     * to an owning basin model.
     * @param parent owning dialog
     * @param object a zone configuration or break point object
     * @param owningObject the basin model the object belongs to
     */
    public ItemPropertiesDialog( Dialog parent, Object object, Object owningObject ){
        // Same setup as the one-argument constructor. The owning object is cast to BasinModel3
        // without a check, so any other type throws ClassCastException here.
        super(parent, false );
        // Only a ZoneConfiguration or a BasinInfo is recognised. Any other object leaves
        // componentKind at 0 with originalName null.
        bindOwnerAndComponent(object, owningObject );
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Free all the owned component references. Called in cancel
     * and apply methods.
     */
    protected void clearReferences(){
        // Nulling every reference releases the model objects even if the dialog instance is still
        // reachable. Tasks that were already submitted keep the values they were given, such as
        // the basin passed to setTarget.
        basin = null;
        met = null;
        control = null;
        gage = null;
        pairedTable = null;
        gridded = null;
        terrain = null;
        run = null;
        trial =  null;
        depthAreaAnalysis = null;
        uncertaintyAnalysis = null;
        zoneConfiguration = null;
        breakPoint = null;
        forecast = null;
        frequencyAnalysis = null;
        ensembleAnalysis = null;
    }

    /**
     * Closes this Dialog.
     */
    public void close(){
        // The dialog is hidden first, so the user never sees a half-disposed window. References
        // are cleared before dispose, and close() may run more than once because each step only
        // clears or hides.
        setVisible(false);
        clearReferences();
        dispose();
    }

    /**
     * Initialize this dialog later on the Swing event thread.
     */
    public void scheduleInit() {
        // The builder is posted to the Swing event thread with invokeLater, so this method returns
        // before any UI exists. Code that needs nameField or okButton right after this call cannot
        // rely on them yet.
        SwingUtilities.invokeLater( new RenameCompBuilder( this, this ));
    }

    // Other names callers use for scheduleInit.
    public void display() { scheduleInit(); }

    /**
     * Same effect as display(): each alias only forwards to scheduleInit, so calling more than one
     * posts more than one builder.
     */
    public void showDialog() { scheduleInit(); }

    public void buildUi() { scheduleInit(); }

    /**
     * Opens a secondary editor tied to this dialog's descriptionField. It takes the name currently
     * typed in nameField, not originalName, so the editor reflects unsaved edits.
     */
    protected void showDescriptionEditor(java.awt.event.ActionEvent e) {
        Object container = null;
        // The description field itself is passed to the editor, so the editor can write the edited
        // text back into it and applyRename will pick it up.
        DescriptionDialog descriptionDialog =
            new DescriptionDialog(
                (JDialog)this,
                this.descriptionField,
                nameField.getText(),
                Messages.getText("RenameComp_CompDesc") );
        // open() runs before showDialog(true). If either call throws NullPointerException, the
        // exception is swallowed and the rename dialog stays usable.
        try {
            descriptionDialog.open();
            descriptionDialog.showDialog(true);
        }
        catch( NullPointerException x ){
            // fail silently if open fails
        }
    }

    protected void applyRename(java.awt.event.ActionEvent event ) {
        // Leading and trailing spaces are trimmed, so a name made only of spaces counts as empty
        // and is rejected below. The description is used exactly as typed.
        String newName = this.nameField.getText().trim();
        String description = this.descriptionField.getText();
        // Example: a name of "  " trims to length 0, so no task is submitted, a warning goes to
        // the display list, and the dialog stays open for correction.
        if ( newName.length() > 0 ) {
            // Each kind builds its own task with originalName as the lookup key. Most tasks also
            // get the new name and the description; the exact task class and setter depend on the
            // kind.
            if( componentKind == 0 ){ // Basin Model
                EventBus.submitSerial(new RenameTask(NodeType.BASIN,
                                                          originalName, newName, Optional.of(description)));
            }
            else if( componentKind == 9 ){ // ZoneConfiguration
                // Zone configurations and break points live inside a basin model, so the task is
                // given the owning basin through setTarget before submission.
                RenameTask task = new RenameTask(NodeType.ZONE_CONFIGURATION,
                                                     originalName, newName,Optional.of(description));
                task.setTarget( basin );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 14 ){ // BreakPoint
                RenameTask task = new RenameTask(NodeType.BREAK_POINT,
                                                     originalName, newName, Optional.of(description));
                task.setTarget( basin );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 1 ){ // Met Model
                EventBus.submitSerial(new RenameTask(NodeType.MET,
                                                          originalName, newName, Optional.of(description)));
            }
            else if( componentKind == 2 ){ // Control
                EventBus.submitSerial(new RenameTask(NodeType.CONTROL,
                                                          originalName, newName, Optional.of(description)));
            }
            else if( componentKind == 3 ){ // Gage Manager elements
                // The gage's own type is converted to the node type RenameTask expects. The
                // paired-data and grid branches below do the same with their own converters.
                EventBus.submitSerial((new RenameTask(
                     GageType.toLegacy(gage.getGageType()), originalName, newName, Optional.of(description))));
            }
            else if( componentKind == 4 ){ // Paired Data tables
                EventBus.submitSerial((new RenameTask(
                    PairedDataType.toParameterType( pairedTable.getType()),
                    originalName, newName, Optional.of(description))));
            }
            else if( componentKind == 5 ){ // CropGrid
                EventBus.submitSerial((new RenameTask(
                    DataType.toPlugin(gridded.getType()),
                    originalName, newName, Optional.of(description))));
            }
            else if( componentKind == 6 ){ // run
                // Runs use a separate task class, and the description goes in as notes through
                // setNotes instead of the RenameTask constructor.
                RunRenameTask task = new RunRenameTask( originalName, newName );
                task.setNotes( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 7 ){ // trial
                // Kinds 7, 8, 10, 11 and 15 share one pattern: a task built from old and new
                // names, with the description set through setValue before submission.
                SetOptimizationDescriptionTask task =
                    new SetOptimizationDescriptionTask(
                            originalName, newName
                         );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 8 ){ // depth analysis
                DepthAreaUpdateTask task =
                    new DepthAreaUpdateTask(
                            originalName, newName
                         );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 10 ){ // forecast analysis
                ForecastUpdateTask2 task =
                    new ForecastUpdateTask2(
                            originalName, newName
                         );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 11 ){ // Uncertainty analysis (MonteCarlo)
                SetMonteCarloDescriptionTask task =
                    new SetMonteCarloDescriptionTask(
                            originalName, newName
                         );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 15 ){ // Frequency analysis
                FrequencyUpdateTask task =
                    new FrequencyUpdateTask(
                            originalName, newName
                         );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 16 ){ // Ensemble analysis
                // The ensemble task takes only the old name in its constructor; the new name goes
                // through setName.
                EnsembleValueTask task = new EnsembleValueTask( originalName );
                task.setName( newName );
                task.setValue( description );
                EventBus.submitSerial( task );
            }
            else if( componentKind == 12 ){ // Terrain
                EventBus.submitSerial((new RenameTask(
                   NodeType.TERRAIN, originalName, newName, Optional.of(description))));
            }
            // Closing happens only after the task is queued, since close() clears the references
            // the branches above read. A name that is not empty closes the dialog even if no
            // branch matched componentKind and nothing was submitted.
            this.close();
        } else {
            // The warning goes through the shared error processor at WARNING level to the display
            // list. Nothing in the dialog's state changes.
            ErrorProcessor.notifyError(
                Messages.getText("RenameComp_Message"),
                ErrorLevel.WARNING,
                ErrorDestination.DISPLAYLIST );
        }
    }

    /**
     * Cancel submits nothing; it only hides the dialog, clears references and disposes it.
     */
    protected void onCancel( ActionEvent e){
        close();
    }

    /**
     * Handles components that belong to a basin model. The code stored matches the one applyRename
     * and getDefaultName test when they use basin as the owner.
     */
    private void bindOwnerAndComponent( Object obj, Object owningObj ){
        // The name is read from the object itself, while basin keeps the owner so later steps can
        // target and lock the right model.
        if( obj instanceof ZoneConfiguration ){
            componentKind = 9;
            zoneConfiguration = (ZoneConfiguration)obj;
            originalName = this.zoneConfiguration.getName();
            basin = (BasinModel3)owningObj;
        }
        else
        if( obj instanceof BasinInfo ){
            componentKind = 14;
            breakPoint = (BasinInfo)obj;
            originalName = this.breakPoint.getName();
            basin = (BasinModel3)owningObj;
        }
    }

    /**
     * Type checked binding to the model object this dialog is renaming
     * with variables for each object class.
     * @param obj object to bind
     */
    private void bindComponent( Object obj ){
        // An instanceof chain in which the first match wins, so the order of the checks matters if
        // one of these types extends another. Each branch sets componentKind, the matching field
        // and originalName.
        if( obj instanceof  BasinModel3 ){
            componentKind = 0;
            basin = (BasinModel3)obj;
            // For basin models the name comes from getNameSync, while the other kinds use getName,
            // name() or getPatternName.
            originalName = this.basin.getNameSync();
        }
        else if( obj instanceof  MetProxy ){
            componentKind = 1;
            met = (MetProxy)obj;
            originalName = this.met.getName();
        }
        else if( obj instanceof  Control ){
            componentKind = 2;
            control = (Control) obj;
            originalName = this.control.name();
        }
        else if( obj instanceof  DataEntry ){
            componentKind = 3;
            gage = (DataEntry) obj;
            originalName = this.gage.getName();
        }
        else if( obj instanceof  PairedData ){
            componentKind = 4;
            pairedTable = (PairedData) obj;
            // Paired tables take their original name from getPatternName, not getName.
            originalName = pairedTable.getPatternName();
        }
        else if( obj instanceof  CropGrid ){
            componentKind = 5;
            gridded = (CropGrid)obj;
            originalName = gridded.getName();
        }
        else if( obj instanceof RunProject ){
            componentKind = 6;
            run = (RunProject )obj;
            originalName = run.getName();
        }
        else if( obj instanceof TrialProject ){
            componentKind = 7;
            trial = (TrialProject)obj;
            originalName = trial.getName();
        }
        else if( obj instanceof DepthAreaAnalysis ){
            componentKind = 8;
            depthAreaAnalysis = (DepthAreaAnalysis)obj;
            originalName = depthAreaAnalysis.getName();
        }
        else if( obj instanceof Forecast ){
            componentKind = 10;
            forecast = (Forecast)obj;
            originalName = forecast.getName();
        }
        else if( obj instanceof MonteCarloAnalysis ){
            componentKind = 11;
            uncertaintyAnalysis = (MonteCarloAnalysis)obj;
            originalName = uncertaintyAnalysis.getName();
        }
        else if( obj instanceof FrequencyAnalysis ){
            componentKind = 15;
            frequencyAnalysis = (FrequencyAnalysis)obj;
            originalName = frequencyAnalysis.getName();
        }
        else if( obj instanceof EnsembleAnalysis) {
            componentKind = 16;
            ensembleAnalysis = (EnsembleAnalysis)obj;
            originalName = ensembleAnalysis.getName();
        }
        else if( obj instanceof MathUtil ){
            componentKind = 12;
            terrain = (MathUtil)obj;
            originalName = terrain.getName();
        }
    }

    /**
     * Returns the dialog title for the bound component kind, followed
     * by the quoted original name.
     */
    final String getDialogTitle(){
        // Starts empty, so a kind or sub-type with no matching branch, such as a gage type not
        // listed below, yields an empty title with no name appended.
        String ret = "";
        if( componentKind == 0 ){
            ret = Messages.getText("RenameComp_Title_Basin");
        }
        else if( componentKind == 9 ){
            ret = Messages.getText("RenameComp_Title_ZoneConfiguration");
        }
        else if( componentKind == 14 ){
            ret = Messages.getText("RenameComp_Title_BreakPoint");
        }
        else if( componentKind == 1 ){
            ret = Messages.getText("RenameComp_Title_Met");
        }
        else if( componentKind == 2 ){
            ret = Messages.getText("RenameComp_Title_Control");
        }
        else if( componentKind == 3 ){
            // Gage titles depend on the gage type compared with equals. gage is not null-checked,
            // which holds because code 3 is only set together with gage.
            if( gage.getGageType().equals(GageType.PRECIP_GAGE )){
                ret = Messages.getText("RenameComp_Title_PrecipGage");
            }
            else if( gage.getGageType().equals(GageType.CROP_COEFFICIENT)){
                ret = Messages.getText("RenameComp_Title_CropGage");
            }
            else if( gage.getGageType().equals(GageType.FLOW_GAGE )){
                ret = Messages.getText("RenameComp_Title_DischargeGage");
            }
            else if( gage.getGageType().equals(GageType.RADIATION) ){
                ret = Messages.getText("RenameComp_Title_RadiationGage");
            }
            else if( gage.getGageType().equals(GageType.TEMPERATURE_GAGE)) {
                ret = Messages.getText("RenameComp_Title_TempGage");
            }
            else if( gage.getGageType().equals(GageType.SWE_GAGE) ){
                ret = Messages.getText("RenameComp_Title_SweGage");
            }
            else if( gage.getGageType().equals(GageType.AIR_PRESSURE) ){
                ret = Messages.getText("RenameComp_Title_AirPressureGage");
            }
            else if( gage.getGageType().equals(GageType.ALTITUDE) ) {
                ret = Messages.getText("RenameComp_Title_AltitudeGage");
            }
            else if( gage.getGageType().equals(GageType.CONCENTRATION) ){
                ret = Messages.getText("RenameComp_Title_ConcentrationGage");
            }
            else if( gage.getGageType().equals(GageType.ET_GAGE) ){
                ret = Messages.getText("RenameComp_Title_EtGage");
            }
            else if( gage.getGageType().equals(GageType.HUMIDITY) ){
                ret = Messages.getText("RenameComp_Title_HumidityGage");
            }
            else if( gage.getGageType().equals(GageType.PERCENT) ){
                ret = Messages.getText("RenameComp_Title_PercentGage");
            }
            else if( gage.getGageType().equals(GageType.SEDIMENT_LOAD) ){
                ret = Messages.getText("RenameComp_Title_SedimentGage");
            }
            else if( gage.getGageType().equals(GageType.STAGE_GAGE) ) {
                ret = Messages.getText("RenameComp_Title_StageGage");
            }
            else if( gage.getGageType().equals(GageType.WINDSPEED) ){
                ret = Messages.getText("RenameComp_Title_WindspeedGage");
            }
            else if( gage.getGageType().equals(GageType.SUNSHINE_HOURS) ){
                ret = Messages.getText("RenameComp_Title_SunshineGage");
            }
        }
        else if( componentKind == 4 ){
            // Paired-table titles are chosen by table type. STAGE_FLOW_TABLE gets the
            // elevation-discharge message key.
            if( pairedTable.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE) ) {
                ret = Messages.getText("RenameComp_Title_StorDisPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE) ) {
                ret = Messages.getText("RenameComp_Title_ElevStorPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.ELEVATION_AREA_TABLE) ){
                ret = Messages.getText("RenameComp_Title_ElevAreaPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                ret = Messages.getText("RenameComp_Title_DiameterPercentPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.STAGE_FLOW_TABLE) ) {
                ret = Messages.getText("RenameComp_Title_ElevDisPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.INFLOW_DIVERSION_TABLE) ){
                ret = Messages.getText("RenameComp_Title_InDivPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
                ret = Messages.getText("RenameComp_Title_XSectPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.UHG_TABLE)) {
                ret = Messages.getText("RenameComp_Title_UHPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.PERCENT_TABLE)) {
                ret = Messages.getText("RenameComp_Title_SgraphPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.AREA_REDUCTION_FACTOR) ){
                ret = Messages.getText("RenameComp_Title_AreaReduce");
            }
            else if( pairedTable.getType().equals(PairedDataType.DURATION_PRECIP) ){
                ret = Messages.getText("RenameComp_Title_DurPrecip");
            }
            else if( pairedTable.getType().equals(PairedDataType.ATI_MELTRATE) ){
                ret = Messages.getText("RenameComp_Title_AtiMeltPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.ATI_COLDRATE) ){
                ret = Messages.getText("RenameComp_Title_AtiColdPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.PERCENT_PATTERN) ){
                ret = Messages.getText("RenameComp_Title_PercentPattern");
            }
            else if( pairedTable.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN) ){
                ret = Messages.getText("RenameComp_Title_ParameterPattern");
            }
            else if( pairedTable.getType().equals(PairedDataType.STORAGE_PATTERN) ){
                ret = Messages.getText("RenameComp_Title_StoragePattern");
            }
            else if( pairedTable.getType().equals(PairedDataType.ELEVATION_PATTERN) ){
                ret = Messages.getText("RenameComp_Title_ElevationPattern");
            }
            else if( pairedTable.getType().equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
                ret = Messages.getText("RenameComp_Title_DailyElevPattern");
            }
            else if( pairedTable.getType().equals(PairedDataType.PROBABILITY_DISTRIBUTION) ){
                ret = Messages.getText("RenameComp_Title_Probability");
            }
            else if( pairedTable.getType().equals(PairedDataType.PARAMETER_VALUE) ){
                ret = Messages.getText("RenameComp_Title_ParameterValue");
            }
            else if( pairedTable.getType().equals(PairedDataType.INFLOW_LAG_TABLE)){
                ret = Messages.getText("RenameComp_Title_InflowLag");
            }
            else if( pairedTable.getType().equals(PairedDataType.OUTFLOW_K_TABLE) ){
                ret = Messages.getText("RenameComp_Title_OutflowK");
            }
            else if( pairedTable.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)){
                ret = Messages.getText("RenameComp_Title_ElevWidthPaired");
            }
            else if( pairedTable.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)){
                ret = Messages.getText("RenameComp_Title_ElevPerimeterPaired");
            }
        }
        else if( componentKind == 5 ) {
            // Grid titles are chosen by grid data type, one message key per type.
            if( gridded.getType().equals(DataType.PRECIPITATION) ){
                ret = Messages.getText("RenameComp_Title_PrecipGrid");
            }
            else if( gridded.getType().equals(DataType.TEMPERATURE)){
                ret = Messages.getText("RenameComp_Title_TempGrid");
            }
            else if( gridded.getType().equals(DataType.RADIATION) ) {
                ret = Messages.getText("RenameComp_Title_RadiationGrid");
            }
            else if( gridded.getType().equals(DataType.CROP_COEFFICIENT)) {
                ret = Messages.getText("RenameComp_Title_CropGrid");
            }
            else if( gridded.getType().equals(DataType.STORAGE_CAPACITY) ){
                ret = Messages.getText("RenameComp_Title_StorCapGrid");
            }
            else if( gridded.getType().equals(DataType.PERCOLATION_RATE)) {
                ret = Messages.getText("RenameComp_Title_PerRateGrid");
            }
            else if( gridded.getType().equals(DataType.STORAGE_COEFFICIENT) ){
                ret = Messages.getText("RenameComp_Title_StorCoefGrid");
            }
            else if( gridded.getType().equals(DataType.MOISTURE_DEFICIT) ){
                ret = Messages.getText("RenameComp_Title_MoistDefGrid");
            }
            else if( gridded.getType().equals(DataType.IMPERVIOUS_AREA)){
                ret = Messages.getText("RenameComp_Title_ImpAreaGrid");
            }
            else if( gridded.getType().equals(DataType.SCS_CURVE_NUMBER)){
                ret = Messages.getText("RenameComp_Title_SCSGrid");
            } else if( gridded.getType().equals( DataType.ELEVATION )) {
                ret = Messages.getText("RenameComp_Title_ElevGrid");
            } else if( gridded.getType().equals( DataType.ASPECT )){
                ret = Messages.getText("RenameComp_Title_Aspect");
            }
            else if( gridded.getType().equals( DataType.COLD_CONTENT )){
                ret = Messages.getText("RenameComp_Title_ColdContGrid");
            }
            else if( gridded.getType().equals( DataType.COLD_CONTENT_ATI )){
                ret = Messages.getText("RenameComp_Title_ColdAtiGrid");
            }
            else if( gridded.getType().equals( DataType.MELT_RATE_ATI )){
                ret = Messages.getText("RenameComp_Title_MeltAtiGrid");
            }
            else if( gridded.getType().equals( DataType.LIQUID_WATER_CONTENT )){
                ret = Messages.getText("RenameComp_Title_LiqWaterGrid");
            }
            else if( gridded.getType().equals( DataType.SNOW_WATER_EQUIVALENT )){
                ret = Messages.getText("RenameComp_Title_SnowWaterGrid");
            }
            else if( gridded.getType().equals( DataType.WATER_CONTENT )){
                ret = Messages.getText("RenameComp_Title_WaterContent");
            }
            else if( gridded.getType().equals( DataType.WATER_POTENTIAL )){
                ret = Messages.getText("RenameComp_Title_WaterPotential");
            }
            else if( gridded.getType().equals( DataType.AIR_PRESSURE )){
                ret = Messages.getText("RenameComp_Title_AirPressure");
            }
            else if( gridded.getType().equals( DataType.HUMIDITY )){
                ret = Messages.getText("RenameComp_Title_Humidity");
            }
            else if( gridded.getType().equals( DataType.WIND_SPEED )){
                ret = Messages.getText("RenameComp_Title_Windspeed");
            }
            else if( gridded.getType().equals( DataType.ENERGY )){
                 ret = Messages.getText("RenameComp_Title_Energy");
            }
            else if( gridded.getType().equals( DataType.ALBEDO )){
                 ret = Messages.getText("RenameComp_Title_Albedo");
            }
            else if( gridded.getType().equals( DataType.SNOW_DEPTH )){
                 ret = Messages.getText("RenameComp_Title_SnowDepth");
            }
            else if( gridded.getType().equals( DataType.FLOW_LENGTH )){
                 ret = Messages.getText("RenameComp_Title_FlowLength");
            }
            else if( gridded.getType().equals( DataType.SLOPE )){
                 ret = Messages.getText("RenameComp_Title_Slope");
            }
            else if( gridded.getType().equals( DataType.PRECIPITATION_FREQUENCY )){
                 ret = Messages.getText("RenameComp_Title_PrecipitationFrequency");
            }
            else if( gridded.getType().equals( DataType.PRECIPITATION_NORMAL )){
                 ret = Messages.getText("RenameComp_Title_PrecipitationNormal");
            }
            else if( gridded.getType().equals( DataType.PRECIPITATION_STORM_DURATION )){
                 ret = Messages.getText("RenameComp_Title_PrecipitationDuration");
            }
            else if( gridded.getType().equals( DataType.PRECIPITATION_STORM_TIME_TO_PEAK )){
                 ret = Messages.getText("RenameComp_Title_PrecipitationTimeToPeak");
            }
            else if( gridded.getType().equals( DataType.ROUGHNESS )){
                 ret = Messages.getText("RenameComp_Title_Roughness");
            }
        }
        else if( componentKind == 6 ) {
            ret = Messages.getText("RenameComp_Title_Run");
        }
        else if( componentKind == 7 ) {
            ret = Messages.getText("RenameComp_Title_Trial");
        }
        else if( componentKind == 8 ) {
            ret = Messages.getText("RenameComp_Title_DepthAreaAnalysis");
        }
        else if( componentKind == 10 ) {
            ret = Messages.getText("RenameComp_Title_ForecastAlt");
        }
        else if( componentKind == 11 ) {
            ret = Messages.getText("RenameComp_Title_UncertaintyAnalysis");
        }
        else if( componentKind == 15 ) {
            ret = Messages.getText("RenameComp_Title_FreqAnalysis");
        }
        else if( componentKind == 16 ) {
            ret = Messages.getText("RenameComp_Title_EnsembleAnalysis");
        }
        else if( componentKind == 12 ) {
            ret = Messages.getText("RenameComp_Title_Terrain");
        }
        // The quoted name is added only when a title was found. Example: for a run named Base, the
        // run title text is followed by a space and "Base" in double quotes.
        if( ret.length() > 0 ){
            ret = ret.concat(" \"" + originalName + "\"");
        }
        return ret;
    }

    /**
     * Suggests a name that each kind's own container or manager produces; every call passes an
     * empty string as its argument. Kinds with no branch get an empty suggestion.
     */
    final String getDefaultName(){
        String ret = "";
        if( componentKind == 0 ){
            ret = ProjectDataRegistry.getProject().defaultBasinName("");
        }
        else if( componentKind == 9 ){
            // For kinds 9 and 14, acquireModel and release are called as a pair around the lookup
            // in the owning basin. release comes right after the name is read and is not guarded
            // by try/finally.
            ret = basin.acquireModel().defaultZoneConfigurationName("");
            basin.release();
        }
        else if( componentKind == 14 ){
            // Break-point names come from the basin model's extent, not from the model itself.
            ret = basin.acquireModel().getExtent().uniqueBreakPointName("");
            basin.release();
        }
        else if( componentKind == 1 ){
            ret = ProjectDataRegistry.getProject().defaultMetName("");
        }
        else if( componentKind == 2 ){
            ret = ProjectDataRegistry.getProject().defaultControlName("");
        }
        else if( componentKind == 3 ){
            // Gages, paired tables and grids get suggestions scoped to their own type, so the same
            // name can be proposed for different types.
            ret = ProjectDataRegistry.getGageData().defaultGageName(gage.getGageType(),"");
        }
        else if( componentKind == 4 ){
            ret = ProjectDataRegistry.getPairedDataContainer().defaultPairedDataName(pairedTable.getType(),"");
        }
        else if( componentKind == 5 ){
            ret = ProjectDataRegistry.getGridData().defaultGridName(gridded.getType(),"");
        }
        else if( componentKind == 6 ){
            ret = ProjectDataRegistry.getProject().getRunManager().makeUniqueName("");
        }
        else if( componentKind == 7 ){
            ret = ProjectDataRegistry.getProject().getOptimizationManager().uniqueName("");
        }
        else if( componentKind == 8 ){
            ret = ProjectDataRegistry.getProject().getDepthAreaAnalysisManager().uniqueName("");
        }
        else if( componentKind == 10 ){
            ret = ProjectDataRegistry.getProject().getForecastManager().makeUniqueName("");
        }
        else if( componentKind == 11 ){ // Uncertainty analysis (Monte Carlo)
            ret = ProjectDataRegistry.getProject().getMonteCarloManager().uniqueName("");
        }
        else if( componentKind == 15 ){ // Frequency analysis
            ret = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().uniqueName("");
        }
        else if( componentKind == 16 ){ // Ensemble analysis
            ret = ProjectDataRegistry.getProject().getEnsembleAnalysisManager().uniqueName("");
        }
        else if( componentKind == 12 ){
            // Terrain suggestions come from the task manager, which isNameValid also uses to check
            // terrain names.
            ret = ProjectDataRegistry.getTaskManager().generateUniqueName("");
        }
        return ret;
    }



    /**
     * Handle java.awt.Window events; closing the window closes the dialog.
     */
    @Override
    public void processWindowEvent( WindowEvent e ){
        // Closing the window takes the same route as Cancel. WINDOW_CLOSING is not passed to the
        // superclass, so the default close operation is never run for it; every other window event
        // is.
        switch( e.getID() ){
        case WindowEvent.WINDOW_CLOSING : {
                close();
            } break;
        default:
            super.processWindowEvent(e);
        }
    }

    /**
     * DocumentListener implementation
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * DocumentListener implementation
     */
    public void insertUpdate(DocumentEvent e) {
        // Each inserted character re-checks the whole name and sets the OK button to match.
        updateOkEnabled();
    }

    /**
     * DocumentListener implementation
     */
    public void removeUpdate(DocumentEvent e) {
        // Deletions re-check the name the same way as insertions, so OK tracks the current text
        // both ways.
        updateOkEnabled();
    }

    /**
     * The button state depends only on the text at the moment of the event; the check ignores
     * originalName, so re-entering the current name goes through the same check.
     */
    private void updateOkEnabled() {
        boolean enabled = isNameValid(nameField.getText());
        okButton.setEnabled(enabled);
    }

    /**
     * Only gages, paired tables, grids and terrain are checked; every other kind accepts any text
     * here, and an empty name is only refused later by applyRename. Validity is checked per type
     * for the first three, and terrain asks the task manager whether the name is free.
     */
    private boolean isNameValid(String name){
        boolean ret = true;
        switch (componentKind){
        case 3:
            ret = ProjectDataRegistry.getGageData().isValidName(gage.getGageType(),name);
            break;
        case 4:
            ret = ProjectDataRegistry.getPairedDataContainer().isValidName(pairedTable.getType(), name);
            break;
        case 5:
            // For grids the result of isGridMissing is used directly as validity, so OK is enabled
            // only when that call returns true for the grid type and typed name.
            ret = ProjectDataRegistry.getGridData().isGridMissing(gridded.getType(), name);
            break;
        case 12:
            ret = ProjectDataRegistry.getTaskManager().isNameAvailable(name);
            break;
        }
        // Defaults to true, so kinds not listed in the switch never disable OK.
        return ret;
    }


}
