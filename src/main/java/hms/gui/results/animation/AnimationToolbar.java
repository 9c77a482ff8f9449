/*
 * Drives the spatial results animation from a Swing toolbar. It fills a combo box with the spatial
 * variables from the current compute's results file, followed by the calibration statistic names.
 * A new selection goes through refreshState to prepareAnimation and loadAnimationData, which read
 * the variable's time steps, size the slider and animator, and attach map layers through the
 * overlay manager. The min and max buttons set the shared mode field, which restartAnimation uses
 * to write per-cell aggregates into the results file and render them. As the animator's listener,
 * the toolbar keeps the slider, button icons and mode in step with playback, and it can record
 * frames into a temporary video file.
 */
package hms.gui.results.animation;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.util.FileUtil;
import hms.gui.AnimationExportDialog;
import hms.gui.SpatialResultExportDialog;
import hms.map.color.RasterDisplayProperties;
import hms.model.data.SpatialVariableType;
import hms.model.data.SpatialVariable;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.Project2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.cache.PerformanceStatistic;
import hms.cache.CalibrationStatistics;
import hms.d.a.spatial.GridReader;
import hms.hdf.DataLoader;
import hms.hdf.GroupHandle;
import hms.hdf.ResultsReader;
import hms.map.layer.raster.ColorBuffer;
import hms.map.layer.raster.ColorCacheFactory;
import hms.map.layer.raster.ReaderAnimationBuffer;
import hms.map.layer.tile.CellDataWriter;
import hms.map.layer.tile.BasinTileIndex;
import hms.map.layer.tile.AnimationTileGenerator;
import hms.map.layer.declination.SpatialResultsLayer;
import hms.map.layer.raster.animation.AnimationSettings;
import hms.map.layer.raster.animation.AnimationSettingsFactory;
import hms.map.layer.raster.animation.AnimationPlayer;
import hms.map.layer.raster.animation.AnimationListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NavigableSet;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

/**
 * JToolbar for controlling Spatial Results Animation.
 */
public class AnimationToolbar extends JToolBar implements AnimationListener {

    //Recording output
    private SequenceEncoder encoder;
    /**
     * Both this channel and encoder stay null until the record button is first pressed; the second
     * press finishes the encoder and closes this channel.
     */
    private SeekableByteChannel channel;

    //Icons for controls
    private final Icon skipFirstIcon = IconStore.getIcon("TOOLBAR_SkipToFirst");
    private final Icon stepBackIcon = IconStore.getIcon("TOOLBAR_StepBackEnabled");
    private final Icon stepBackDisabledIcon = IconStore.getIcon("TOOLBAR_StepBackDisabled");
    private final Icon playIcon = IconStore.getIcon("TOOLBAR_PlayEnabled");
    private final Icon playDisabledIcon = IconStore.getIcon("TOOLBAR_PlayDisabled");
    private final Icon pauseIcon = IconStore.getIcon("TOOLBAR_PauseEnabled");
    private final Icon pauseDisabledIcon = IconStore.getIcon("TOOLBAR_PauseDisabled");
    private final Icon stopIcon = IconStore.getIcon("TOOLBAR_StopEnabled");
    private final Icon stopDisabledIcon = IconStore.getIcon("TOOLBAR_StopDisabled");
    private final Icon stepForwardIcon = IconStore.getIcon("TOOLBAR_StepForwardEnabled");
    private final Icon stepForwardDisabledIcon = IconStore.getIcon("TOOLBAR_StepForwardDisabled");
    private final Icon skipLastIcon = IconStore.getIcon("TOOLBAR_SkipToLast");
    private final Icon animationSettingsIcon = IconStore.getIcon("TOOLBAR_AnimationSettings");
    private final Icon recordIcon = IconStore.getIcon("TOOLBAR_AnimationRecord");
    private final Icon exportIcon = IconStore.getIcon("TOOLBAR_Export");
    final Icon minUnselectedIcon = IconStore.getIcon("TOOLBAR_MinUnselected");
    final Icon maxUnselectedIcon = IconStore.getIcon("TOOLBAR_MaxUnselected");
    final Icon minSelectedIcon = IconStore.getIcon("TOOLBAR_MinSelected");
    final Icon maxSelectedIcon = IconStore.getIcon("TOOLBAR_MaxSelected");

    //UI components
    final JComboBox<String> variableComboBox = new JComboBox<>();
    private final JButton skipFirstButton = new JButton(skipFirstIcon);
    private final JButton stepBackButton = new JButton(stepBackIcon);
    private final JButton playButton = new JButton(playIcon);
    private final JButton pauseButton = new JButton(pauseDisabledIcon);
    private final JButton stopButton = new JButton(stopDisabledIcon);
    private final JButton stepForwardButton = new JButton(stepForwardIcon);
    private final JButton skipLastButton = new JButton(skipLastIcon);
    final JToggleButton minButton;
    final JToggleButton maxButton;
    private final JButton settingsButton = new JButton(animationSettingsIcon);
    private final JButton recordButton = new JButton(recordIcon);
    private final JButton exportButton = new JButton(exportIcon);
    TimeSlider timeSlider;

    /**
     * The single player shared by the slider, the buttons, the key handler and the map panel. The
     * constructor registers the overlay manager on it, and addListeners registers the toolbar
     * itself.
     */
    final AnimationPlayer animator = new AnimationPlayer();

    /**
     * Records start/end time, time step, frame rate and display properties of the animation.
     */
    AnimationSettings animationModel = new AnimationSettingsFactory().build();

    /**
     * Editor opened from the settings button when a calibration statistic is selected;
     * refreshState also has it apply that statistic layer on every state refresh.
     */
    private final hms.map.layer.raster2.RasterEditorController layerController = new hms.map.layer.raster2.RasterEditorController();

    /**
     * Manages the animation layers on the map panel.
     */
    private final SpatialResultsLayer overlayManager = new SpatialResultsLayer();

    /**
     * Model of the currently selected basin.
     */
    BasinModel2 basin;

    /**
     * Source of the current basin model.
     */
    private final BasinModel3 basinManager;

    /**
     * Wraps the current basin model.
     */
    BasinSource basinSource;

    /**
     * Variable type currently loaded in the animation.
     */
    private SpatialVariableType selectedVariable = null;

    SelectionItemListener selectionHandler;

    /**
     * Handler attached to the project's run manager.
     */
    private RunHandler runHandler;

    /**
     * Handler attached to the project's forecast manager.
     */
    private ForecastHandler forecastHandler;

    /**
     * Handler attached to the project's forecast manager for ensembles.
     */
    private EnsembleHandler ensembleHandler;

    /**
     * Handler attached to the project's optimization manager.
     */
    private OptimizationHandler optimizationHandler;

    /**
     * Handler attached to the project's monte carlo manager.
     */
    private MonteCarloHandler monteCarloHandler;

    /**
     * Handler attached to the project's frequency analysis manager.
     */
    private FrequencyHandler frequencyHandler;

    /**
     * Assigned in the constructor only after reloadBasin has run, so it is still null during that
     * first reload; dispose relies on it being set.
     */
    private final DataHandler dataHandler;

    /**
     * Same timing as dataHandler: it is created after the first reloadBasin call and released in
     * dispose.
     */
    private final TimeHandler timeHandler;

    /**
     * Key listener shared by the frame, its panels and the time slider.
     */
    private final KeyHandler keyHandler = new KeyHandler(this);

    /**
     * Toolbar logger.
     */
    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * ItemListener for the variable combo box.
     */
    private final ItemListener comboListener = new SelectionItemListener(this);

    /**
     * Whether the animation is playing.
     */
    private boolean playing = false;

    /**
     * Tile set built from the current basin.
     */
    private CellDataWriter tileSet;

    /**
     * Rebuilt whenever layers are shown in min/max mode, on a new variable load, and on a mode
     * switch; each build passes mode.label as its last argument.
     */
    private ReaderAnimationBuffer<ColorBuffer> tileLayer;

    /**
     * Min/max mode of the animation.
     */
    AnimationMode mode = AnimationMode.NONE;

    /**
     * Units of the loaded variable as read from the results file; null while nothing is loaded,
     * because resetAnimation clears it.
     */
    private String selectedResultUnits = null;

    /**
     * Creates a toolbar. Initializes components, controls, and set initial state.
     */
    public AnimationToolbar() {
        // The min and max buttons must exist before layoutToolbar styles and adds them. The time
        // slider is created inside layoutToolbar, so addListeners and reloadBasin, which both use
        // the slider, have to run after it.
        super(Messages.getString("AnimationToolbarTitle"));
        minButton = new SelectableIconButton(this, minUnselectedIcon);
        maxButton = new AlternateIconButton(this, maxUnselectedIcon);

        setFloatable(true);

        //Initialize components
        layoutToolbar();
        addListeners();

        basinManager = ProjectDataRegistry.getBasinRecord();
        // The model acquired here is held for the toolbar's whole life and released only in
        // dispose.
        if (basinManager != null) basin = basinManager.acquireModel();

        //Sets state, enables controls, loads initial UI values from model
        reloadBasin();

        dataHandler = new DataHandler(this);
        timeHandler = new TimeHandler(this);

        if (basin != null) {
            this.basinSource = new BasinSource(this.basin);
        }

        // The overlay manager is added as an animator listener here, apart from the toolbar's own
        // registration in addListeners.
        animator.addListener(overlayManager);
    }

    //Getters and Setters

    /**
     * Provides access to the set of plotting and display properties defined by the
     * active animation settings.
     *
     * @return animation model settings
     */
    public AnimationSettings getAnimationModel() {
        return animationModel;
    }

    public hms.map.layer.raster2.RasterEditorController getLayerController() {
        return layerController;
    }

    /**
     * Creates a listener for changes to the basin model.
     */
    public TimeWindowSource createBasinListener() {
        return new TimeWindowAdapter(this);
    }

    public AnimationPlayer getAnimator() {
        return animator;
    }

    public CellDataWriter getTileSet() {
        return tileSet;
    }

    public SpatialResultsLayer getOverlayManager() {
        return overlayManager;
    }

    /**
     * Disposes the existing manager handlers and attaches new ones to the current project.
     */
    final void reloadManagers() {
        // Each old handler is disposed before it is replaced, so no manager keeps a handler
        // pointing at this toolbar after a project change.
        if (runHandler != null) runHandler.dispose();
        if (forecastHandler != null) forecastHandler.dispose();
        if (ensembleHandler != null) ensembleHandler.dispose();
        if (optimizationHandler != null) optimizationHandler.dispose();
        if (monteCarloHandler != null) monteCarloHandler.dispose();
        if (frequencyHandler != null) frequencyHandler.dispose();

        // With a project, one handler is attached per manager kind; both the forecast and ensemble
        // handlers share the forecast manager.
        if (ProjectDataRegistry.getProject() != null) {
            runHandler = new RunHandler(this, ProjectDataRegistry.getProject().getRunManager());
            forecastHandler = new ForecastHandler(this, ProjectDataRegistry.getProject().getForecastManager());
            ensembleHandler = new EnsembleHandler(this, ProjectDataRegistry.getProject().getForecastManager());
            optimizationHandler = new OptimizationHandler(this, ProjectDataRegistry.getProject().getOptimizationManager());
            monteCarloHandler = new MonteCarloHandler(this, ProjectDataRegistry.getProject().getMonteCarloManager());
            frequencyHandler = new FrequencyHandler(this, ProjectDataRegistry.getProject().getFrequencyAnalysisManager());
        } else {
            // Without a project, every handler reference is cleared, so the next reload skips
            // disposal.
            runHandler = null;
            forecastHandler = null;
            ensembleHandler = null;
            optimizationHandler = null;
            monteCarloHandler = null;
            frequencyHandler = null;
        }
    }

    /**
     * Cleans up listeners and managed resources.
     */
    public void dispose() {
        // Releases the model acquired in the constructor, then detaches the time and data
        // handlers.
        if (basinManager != null) basinManager.release();
        timeHandler.dispose();
        dataHandler.dispose();
    }

    /**
     * Reloads the current basin model and updates the toolbar state.
     */
    final void reloadBasin() {
        BasinModel3 basinRecord = ProjectDataRegistry.getBasinRecord();
        if (basinRecord != null) {
            // The model is acquired and released right away, so this is only a snapshot. When the
            // registry has no record, basin keeps its previous value.
            basin = basinRecord.acquireModel();
            basinRecord.release();
        }

        // Controls are enabled only when both a basin and the main frame exist; otherwise every
        // control is turned off and any loaded animation is cleared.
        if (basin != null && Hms.hmsFrame() != null) {
            //Attach listeners
            loadAnimationSettings();
            // Removing the key handler before adding it keeps exactly one registration, since AWT
            // would otherwise deliver each key event once per duplicate add.
            Hms.hmsFrame().removeKeyListener(keyHandler);
            Hms.hmsFrame().addKeyListener(keyHandler);

            if (Hms.hmsFrame().getContentPanel() != null) {
                Hms.hmsFrame().getContentPanel().removeKeyListener(keyHandler);
                Hms.hmsFrame().getContentPanel().addKeyListener(keyHandler);
            }

            if (Hms.hmsFrame().getMapPanel() != null) {
                Hms.hmsFrame().getMapPanel().removeKeyListener(keyHandler);
                Hms.hmsFrame().getMapPanel().addKeyListener(keyHandler);
            }

            //Refresh components
            refreshVariableList();
            // Settings and record depend only on a compute specification being present; the
            // playback buttons are decided later by refreshState.
            settingsButton.setEnabled(ProjectDataRegistry.getComputeSpec() != null);
            recordButton.setEnabled(ProjectDataRegistry.getComputeSpec() != null);
            variableComboBox.setEnabled(true);
            this.setEnabled(true);

            //Update the active selectedVariable association
            refreshState();
        } else {
            //Disable controls
            this.setEnabled(false);
            // The list is still rebuilt while disabled, so it drops back to just the None entry
            // when no compute or basin is available.
            refreshVariableList();
            recordButton.setEnabled(false);
            settingsButton.setEnabled(false);
            variableComboBox.setEnabled(false);
            setControlsEnabled(false);
            resetAnimation();
        }
    }

    /**
     * Loads the animation settings file, or saves default settings when it does not exist.
     */
    private void loadAnimationSettings() {
        String file = AnimationSettings.getAnimationPath();
        // When a settings file exists it is loaded into the current model. Otherwise the model is
        // replaced with defaults, and those defaults are written out so the next load finds a
        // file.
        if (file != null && Paths.get(file).toFile().exists()) {
            animationModel.loadSettings(file);
        } else {
            animationModel = new AnimationSettingsFactory().build();
            if (file != null) {
                animationModel.saveSettings(file);
            }
        }
        // Runs on both branches, so color properties always follow the variable type of whichever
        // model ends up active.
        applyDisplayProperties();
    }

    /**
     * Loads and assigns color settings from saved xml file.
     */
    private void applyDisplayProperties() {
        // Colors are stored in one XML file per variable type. A missing file is first written
        // from the model's current properties and then read back, so the model always ends up
        // holding what is on disk.
        String colorFile = AnimationSettings.getXmlPath(animationModel.getVariableType().name());
        if (colorFile != null && !colorFile.isEmpty()) {
            if (!Files.exists(Paths.get(colorFile))) {
                animationModel.saveProperties(colorFile);
            }
            RasterDisplayProperties layers = RasterDisplayProperties.load(colorFile);
            animationModel.setProperties(layers);
        }
    }

    /**
     * Enables or disables the animation for the current selection.
     */
    final void refreshState() {
        // Index 0 is always the None entry added by refreshVariableList. Any other item needs a
        // compute specification. A statistic then leaves the controls off with only settings
        // enabled, while a spatial variable goes on to prepareAnimation.
        PerformanceStatistic statistic = getSelectedStatistic();
        layerController.applyToCalibrationLayer();

        if (ProjectDataRegistry.getComputeSpec() != null && variableComboBox.getSelectedIndex() != 0) {
            if (statistic != null) {
                resetAnimation();
                setControlsEnabled(false);
                settingsButton.setEnabled(true);
            } else {
                prepareAnimation();
            }
        } else {
            //No selection applied
            resetAnimation();
            setControlsEnabled(false);
        }
    }

    /**
     * Updates the variable list from the spatial results of the current compute and the
     * registered statistics.
     */
    final void refreshVariableList() {
        // The listener is detached while the model is swapped, so replacing the items does not
        // fire refreshState partway through the rebuild.
        variableComboBox.removeItemListener(comboListener);

        Object active = variableComboBox.getSelectedItem();
        List<String> items = new ArrayList<>();

        //Add none option
        items.add(Messages.getString("MainFrame_CurrentCompute_None"));

        ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
        // Variable names are offered only when the compute saves spatial results and the basin's
        // tile mapper is not empty. Otherwise the list holds just None.
        if (computeSpec != null && basin != null && computeSpec.isSaveSpatialResults()) {
            BasinTileIndex tileIndex = new BasinTileIndex(basin);

            //Verify cell count information exists before enabling animation
            boolean animationReady = !tileIndex.getMapper().isEmpty();
            if (animationReady) {
                GridReader gridReader = new GridReader(computeSpec.getOrCreateSpatialResults((Project2) null).getFilePath(true), false);
                Collection<SpatialVariable> variables = gridReader.getRecords();
                if (variables != null) {
                    for (SpatialVariable variable : variables) {
                        // Several records can share one variable type, for example one per source;
                        // each display name is listed once.
                        if (!items.contains(variable.getType().getDisplayName())) {
                            items.add(variable.getType().getDisplayName());
                        }
                    }
                }

                //Add local stat values
                items.addAll(CalibrationStatistics.getStatisticNames());
            }
        }
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(items.toArray(new String[0]));
        variableComboBox.setModel(model);

        // The earlier selection is kept only if the new list still contains it. Otherwise the new
        // model's default selection stands, and no event fires because the listener is still
        // detached.
        if (items.contains(active)) {
            variableComboBox.setSelectedItem(active);
        }

        variableComboBox.addItemListener(comboListener);
    }

    /**
     * Toggles availability of animation controls.
     */
    private void setControlsEnabled(boolean value) {
        // Every control follows the value except record, which is always disabled here; only
        // updatePlayState turns it on, once playback starts.
        skipFirstButton.setEnabled(value);
        stepBackButton.setEnabled(value);
        playButton.setEnabled(value);
        pauseButton.setEnabled(value);
        stopButton.setEnabled(value);
        stepForwardButton.setEnabled(value);
        skipLastButton.setEnabled(value);
        timeSlider.setEnabled(value);
        settingsButton.setEnabled(value);
        recordButton.setEnabled(false);
        exportButton.setEnabled(value);
        maxButton.setEnabled(value);
        minButton.setEnabled(value);
    }

    /**
     * Validates the basin tiles and then loads the animation data for the selected variable.
     *
     * @see GridReader
     * @see AnimationPlayer
     */
    private void prepareAnimation() {
        // The tile check reports back through a callback, so the UI work is moved onto the event
        // dispatch thread. The compute and selection are checked again there, because either may
        // have changed while tiles were being prepared.
        AnimationTileGenerator.ensureTiles(ready -> SwingUtilities.invokeLater(() -> {
            if (ready && ProjectDataRegistry.getComputeSpec() != null && getSelectedVariableType() != null) {
                setControlsEnabled(true);
                try {
                    loadAnimationData();
                } catch (IllegalArgumentException ex) {
                    // An IllegalArgumentException from loading is shown to the user, and the
                    // partly loaded animation is cleared.
                    JOptionPane.showMessageDialog(Hms.hmsFrame(), ex.getMessage(), "Error Prepping Spatial Results Animation", JOptionPane.ERROR_MESSAGE);
                    resetAnimation();
                }
            } else {
                // When tiles are not ready but a variable is still selected, the geometry error is
                // shown. If the selection or compute disappeared in the meantime, nothing is
                // shown.
                if (ProjectDataRegistry.getComputeSpec() != null && getSelectedVariableType() != null) {
                    JOptionPane.showMessageDialog(Hms.hmsFrame(), "Unable to process basin geometry. Check that valid geometry exists.", "Error Processing Tiles", JOptionPane.ERROR_MESSAGE);
                }
            }
        }));
    }

    /**
     * Refreshes raster data layer and applies current value time range to plotting values.
     */
    private void showAnimationLayers() {

        // Colors are reloaded first so that both renderer paths below use the current properties
        // file.
        applyDisplayProperties();
        GridReader reader = new GridReader(ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true), true);
        tileSet = new BasinTileIndex(basin).getMapper();

        // In min or max mode, a buffer keyed by mode.label is rendered. In normal mode, a plain
        // renderer reads the time series directly.
        if (isSelectionActive()) {
            String filePath = ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
            ColorCacheFactory cacheFactory = new ColorCacheFactory(animationModel.getOrLoadProperties());
            tileLayer = new ReaderAnimationBuffer<>(cacheFactory, reader, new DataLoader(filePath, false), animationModel.getVariableType(), tileSet, mode.label);

            overlayManager.startRendering(Hms.hmsFrame().getMapPanel(), animationModel, tileLayer);
        } else {
            //Attach Layer
            overlayManager.setupRenderer(Hms.hmsFrame().getMapPanel(), reader, animationModel, tileSet);
        }

        // Rendering restarts at the configured start time in both branches, whatever frame was
        // shown before.
        overlayManager.render(animationModel.getStartTime(), null);

        //Prepare animation
        setControlsEnabled(true);
        // The animator is re-registered as the map panel's drawable and animator each time the
        // layers are rebuilt.
        Hms.hmsFrame().getMapPanel().addDrawable(animator);
        Hms.hmsFrame().getMapPanel().setAnimator(animator);
    }

    /**
     * Sets animation time range and display properties for a new selectedVariable and adds a
     * raster data layer for the animation selectedVariable type.
     */
    private void loadAnimationData() {

        //Check if selectedVariable object is being changed
        if (selectedVariable == null || !selectedVariable.equals(getSelectedVariableType())) {

            //Update selectedVariable
            selectedVariable = getSelectedVariableType();

            if (selectedVariable != null) {
                String filePath = ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
                GridReader reader = new GridReader(filePath, true);

                //Validate time range before adding layer
                SpatialVariable spatialVariable = findSelectedResult();

                // When the type is not in the results file, selectedVariable is reset to null so
                // that the next refresh tries again instead of treating the type as loaded.
                if (spatialVariable == null) {
                    Logger.getLogger(AnimationToolbar.class.getName()).log(Level.WARNING, "Unable to find selected variable in results file. Please recompute.");
                    selectedVariable = null;
                    return;
                }

                selectedResultUnits = spatialVariable.getUnits();

                NavigableSet<ZonedDateTime> timeSet = reader.getTimes(spatialVariable);

                // At least two time entries are needed, because the step is derived from the gap
                // between the first two.
                if (timeSet.size() < 2) {
                    Logger.getLogger(AnimationToolbar.class.getName()).log(Level.WARNING, "Insufficient data in the spatial results file to animate. Please review results.");
                    selectedVariable = null;
                    return;
                }

                //Time step from the first two entries
                int minutes = (int) ChronoUnit.MINUTES.between(timeSet.first(), timeSet.higher(timeSet.first()));
                animationModel.setTimeRange(timeSet.first(), timeSet.last(), minutes);
                animationModel.setVariableType(getSelectedVariableType());

                applyDisplayProperties();

                //Apply settings
                timeSlider.setTimeRange(animationModel.getStartTime(), animationModel.getEndTime(), animationModel.getTimeStep());
                animator.setTimeRange(animationModel.getStartTime(), animationModel.getEndTime(), animationModel.getTimeStep(), animationModel.getFrameRate(), animationModel.isLoopPlay());

                //Attach Layer
                tileSet = new BasinTileIndex(basin).getMapper();

                // A renderer is set up and a min/max buffer is built for the current mode here,
                // but the buffer is only drawn once restartAnimation or showAnimationLayers passes
                // it to startRendering.
                overlayManager.setupRenderer(Hms.hmsFrame().getMapPanel(), reader, animationModel, tileSet);

                ColorCacheFactory cacheFactory = new ColorCacheFactory(animationModel.getOrLoadProperties());
                tileLayer = new ReaderAnimationBuffer<>(cacheFactory, reader, new DataLoader(filePath, false), animationModel.getVariableType(), tileSet, mode.label);

                overlayManager.render(animationModel.getStartTime(), null);

                //Prepare animation
                setControlsEnabled(true);
                Hms.hmsFrame().getMapPanel().addDrawable(animator);
                Hms.hmsFrame().getMapPanel().setAnimator(animator);
            }
        }
    }

    /**
     * Parse computing results file for referenced variable. Returns the first
     * data item with the selected type. If min or max mode is active, the
     * comment of the spatial variable is set to the mode label.
     *
     * @return match to selected variable from spatial results file
     */
    public SpatialVariable findSelectedResult() {
        // Returns null for a None or statistic selection, or when there is no compute.
        if (getSelectedVariableType() == null) {
            return null;
        }

        if (ProjectDataRegistry.getComputeSpec() == null) {
            return null;
        }

        GridReader reader = new GridReader(ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true), false);
        Collection<SpatialVariable> variableCollection = reader.getRecords();
        SpatialVariable variable = null;
        // Only the first record of the selected type is returned, even when several sources share
        // that type.
        for (SpatialVariable test : variableCollection) {
            if (getSelectedVariableType().equals(test.getType())) {
                variable = test;
                break;
            }
        }

        // The mode label is written into the returned record's comment; any active selection that
        // is not min is treated as max.
        if (variable != null && isSelectionActive()) {
            if (isMinSelected()) {
                variable.setComment(AnimationMode.MIN.label);
            } else {
                variable.setComment(AnimationMode.MAX.label);
            }
        }
        return variable;
    }

    /** Drops the loaded animation data; see resetAnimation. */
    public void clear() {
        resetAnimation();
    }

    /**
     * Clears the animation layers and the loaded variable and disables the controls.
     */
    public void resetAnimation() {
        // Read before detach is called, so the map panel's animator is cleared only if the overlay
        // had a panel when the reset began.
        boolean hasLayer = overlayManager.getMapPanel() != null;

        selectedVariable = null;
        selectedResultUnits = null;
        overlayManager.detach();
        // Besides clearing the layers, the reset drops the loaded variable and units, so the next
        // load runs in full instead of being skipped by loadAnimationData's same-type check.
        if (animator != null)
            animator.reset();

        if (Hms.hmsFrame() != null && Hms.hmsFrame().getMapPanel() != null && hasLayer) {
            Hms.hmsFrame().getMapPanel().clearAnimator();
        }

        setControlsEnabled(false);
    }

    /**
     * Finds the selected variable type. Returns null if the selection
     * is not a spatial variable type.
     */
    private SpatialVariableType getSelectedVariableType() {

        try {
            // Items that fromDisplayName rejects with IllegalArgumentException give null; callers
            // use that null to tell non-variable entries apart.
            return SpatialVariableType.fromDisplayName(variableComboBox.getSelectedItem().toString());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    //Layout and style

    /**
     * Styles toolbar container and contents.
     */
    private void layoutToolbar() {
        setAlignmentY(0.5f);

        // selectedVariable combo box
        variableComboBox.setMinimumSize(new Dimension(160, 20));
        variableComboBox.setMaximumSize(new Dimension(160, 20));
        variableComboBox.setPreferredSize(new Dimension(160, 20));
        add(variableComboBox);

        // Separator
        JPanel splitter = new JPanel();
        splitter.setMinimumSize(new Dimension(5, 20));
        splitter.setMaximumSize(new Dimension(5, 20));
        splitter.setPreferredSize(new Dimension(5, 20));
        add(splitter);

        //Time slider
        timeSlider = new TimeSlider(this);
        add(timeSlider);

        styleButton(skipFirstButton);
        styleButton(stepBackButton);
        styleButton(playButton);
        styleButton(pauseButton);
        styleButton(stopButton);
        styleButton(stepForwardButton);
        styleButton(skipLastButton);
        styleButton(settingsButton);
        styleButton(recordButton);
        recordButton.setToolTipText(Messages.getString("AnimationToolbar_RecordButton_TT"));
        styleButton(exportButton);
        exportButton.setToolTipText(Messages.getString("AnimationToolbar_SnapshotButton_TT"));

        styleToggleButton(minButton);
        styleToggleButton(maxButton);

        exportButton.setContentAreaFilled(false);
        styleButton(exportButton);

        // Buttons
        add(skipFirstButton);
        add(stepBackButton);
        add(playButton);
        add(pauseButton);
        add(stopButton);
        add(stepForwardButton);
        add(skipLastButton);

        //Controls
        add(maxButton);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(minButton);

        add(settingsButton);
        add(recordButton);
        add(exportButton);

        // Settings starts disabled until reloadBasin finds a compute specification.
        settingsButton.setEnabled(false);
    }

    /**
     * Styles a toggle button.
     */
    private void styleToggleButton(JToggleButton button) {
        // The toggle buttons take their height from the play icon, or 20 pixels if the icon failed
        // to load, so they line up with the icon buttons.
        button.setBorder(new ToggleBorder());
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setMinimumSize(new Dimension(45, (playIcon != null ? playIcon.getIconHeight() : 20)));
        button.setMaximumSize(new Dimension(45, (playIcon != null ? playIcon.getIconHeight() : 20)));
        button.setPreferredSize(new Dimension(45, (playIcon != null ? playIcon.getIconHeight() : 20)));
    }

    /**
     * Styles a toolbar button.
     */
    private void styleButton(JButton button) {
        // Every button is fixed at 26 by 26 pixels with no border, fill or focus ring; the border
        // is left free for the record button to show its recording state.
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setMinimumSize(new Dimension(26, 26));
        button.setMaximumSize(new Dimension(26, 26));
        button.setPreferredSize(new Dimension(26, 26));
    }

    /**
     * Creates button action listeners and wait for user events. Buttons are controls for selecting
     * the selectedVariable being compared, playing samples of the data, and recording samples of the data.
     */
    private void addListeners() {

        //Toolbar controls
        variableComboBox.addItemListener(comboListener);
        // Each toolbar button gets its own listener object that holds this toolbar, and those
        // objects reach the player and controls through package-private fields.
        variableComboBox.addMouseListener(new ComboMouseListener(this));
        skipFirstButton.addActionListener(new ResetListener(this));
        stepBackButton.addActionListener(new RefreshListener(this));
        playButton.addActionListener(new NextListener(this));
        pauseButton.addActionListener(new PreviousListener(this));
        // Stop acts only while playing and resets the animator; when playback is paused it does
        // nothing.
        stopButton.addActionListener(evt -> {
            if (isPlaying()) {
                animator.reset();
            }
        });
        stepForwardButton.addActionListener(new ZoomListener(this));
        skipLastButton.addActionListener(new PlaybackActionListener(this));
        timeSlider.addChangeListener(new SliderChangeListener(this));
        exportButton.addActionListener(evt -> {
            ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
            // The export dialog gets whatever findSelectedResult returns, which is null for a None
            // or statistic selection.
            JDialog dialog = new SpatialResultExportDialog(computeSpec, findSelectedResult());
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            dialog.setVisible(true);
        });

        recordButton.addActionListener(evt -> {

            //Create the output file if needed
            String saveDir = FileUtil.getTempDirectory() + File.separator;
            // Every recording reuses the same fixed file in the temporary directory, so each new
            // recording writes over the last one.
            File file = new File(saveDir + "temp_animation_file.mp4");

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch ( IOException ex ) {
                    Logger.getLogger(AnimationToolbar.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            // Whether the border is painted is the record state. A press with no border starts
            // recording; a press with the red border showing stops it.
            if (!recordButton.isBorderPainted()) {

                recordButton.setBorder(BorderFactory.createLineBorder(Color.RED));
                recordButton.setBorderPainted(true);

                try {
                    channel = NIOUtils.writableFileChannel(file.getAbsolutePath());
                    // The encoder runs at the model's frame rate per second. Once handed to the
                    // overlay manager, frames are encoded as they render.
                    encoder = new SequenceEncoder( channel, Rational.R( animationModel.getFrameRate(), 1 ), Format.MOV, Codec.H264, null );
                    overlayManager.setEncoder(encoder);

                } catch ( IOException ex ) {
                    Logger.getLogger(AnimationToolbar.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // The encoder is detached from the overlay before finish is called, so no
                    // frame is added after the stream is finalized.
                    overlayManager.setEncoder((SequenceEncoder) null);

                    recordButton.setBorder(null);
                    recordButton.setBorderPainted(false);

                    if (encoder != null) {
                        encoder.finish();
                        NIOUtils.closeQuietly(channel);
                    }

                    // Playback is stopped before the export dialog opens, so the recorded file no
                    // longer grows while it is being exported.
                    animator.stop();

                    JDialog dialog = new AnimationExportDialog(file);
                    dialog.setLocationRelativeTo(Hms.hmsFrame());
                    dialog.setVisible(true);

                } catch ( IOException ex ) {
                    Logger.getLogger(AnimationToolbar.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        timeSlider.addKeyListener(keyHandler);
        animator.addListener(this);
        // Min and max take their effect from these action listeners; the toggle buttons' own
        // selection state is then set explicitly by the handlers.
        minButton.addActionListener(evt -> onMinSelected());
        maxButton.addActionListener(evt -> onMaxSelected());

        // The same button either opens the statistic editor or reloads and shows the animation
        // settings, depending on the selection; see onRunAction.
        settingsButton.addActionListener(evt -> onRunAction());
    }

    /**
     * Switches the animation to min selection mode.
     */
    private void onMinSelected() {
        // Playback is stopped first so the mode change does not race the running timer. The time
        // range is then given to the animator again and the slider is moved back to 0.
        if (playing) {
            animator.stop();
        }

        //Update to min selection mode
        animator.setTimeRange(animationModel.getStartTime(), animationModel.getEndTime(), animationModel.getTimeStep(), animationModel.getFrameRate(), animationModel.isLoopPlay());
        timeSlider.setValue(0);
        mode = AnimationMode.MIN;
        // The two buttons are set by hand so that exactly one of them is selected after the
        // switch.
        minButton.setSelected(true);
        maxButton.setSelected(false);
        restartAnimation();
    }

    /**
     * Switches the animation to max selection mode.
     */
    private void onMaxSelected() {
        // Mirrors onMinSelected with MAX; the two differ only in which mode and button are set.
        if (playing) {
            animator.stop();
        }

        //Update to max selection mode
        animator.setTimeRange(animationModel.getStartTime(), animationModel.getEndTime(), animationModel.getTimeStep(), animationModel.getFrameRate(), animationModel.isLoopPlay());
        timeSlider.setValue(0);
        mode = AnimationMode.MAX;
        maxButton.setSelected(true);
        minButton.setSelected(false);
        restartAnimation();
    }

    /**
     * Removes active spatial time series data layer and replaces using min or max
     * selection mode.
     */
    private void restartAnimation() {
        // The buffer and the aggregates both use the tile set from the last load; if no variable
        // has been loaded yet, tileSet can still be null.
        String filePath = ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
        GridReader reader = new GridReader(filePath, false);

        tileLayer = new ReaderAnimationBuffer<>(new ColorCacheFactory(animationModel.getOrLoadProperties()), reader, new DataLoader(filePath, false), animationModel.getVariableType(), tileSet, mode.label);

        //Creates range min-max tiles for selectedVariable
        prepareSpatialTiles(reader, animationModel.getVariableType(), tileSet, mode.label, mode.function);
        overlayManager.startRendering(Hms.hmsFrame().getMapPanel(), animationModel, tileLayer);
        overlayManager.render(animationModel.getStartTime(), null);

        Hms.hmsFrame().getMapPanel().addDrawable(animator);
        Hms.hmsFrame().getMapPanel().setAnimator(animator);
    }

    /**
     * Calculates min/max values at each point location over the time range
     * of tiles in basin. Writes values out to results file for use in animation.
     */
    private void prepareSpatialTiles(GridReader reader, SpatialVariableType type, CellDataWriter tileData, String key, BiFunction<Float, Float, Float> min) {
        String filePath = ProjectDataRegistry.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
        // With no results path there is nothing to write to, so nothing is computed.
        if (filePath == null) {
            return;
        }

        // A missing parent folder is only logged at fine level; the method carries on and lets the
        // data loader deal with the path.
        if (!Paths.get(filePath).getParent().toFile().exists()) {
            logger.fine("Parent directory of file does not exist: " + Paths.get(filePath).toAbsolutePath());
        }

        //Calculate min/max and store in the results file
        DataLoader dataLoader = new DataLoader(filePath, false);
        for (SpatialVariable variable : reader.getRecords()) {
            if (!variable.getType().equals(type)) {
                continue;
            }

            String resultName = GridReader.resultPath(variable.getSourceName(), variable.getType(), key);
            // Each record is handled under the loader's lock, and a dataset already stored under
            // resultName is left as it is. This way each source, type and mode is computed only
            // once per results file.
            dataLoader.withLock(() -> {

                if (dataLoader.getDataset(resultName) == null) {

                    float[] data = reader.aggregate(variable, animationModel.getStartTime(), animationModel.getEndTime());
                    int cellCount = tileData.getCount(variable.getSourceName());

                    // The buffer is the first cellCount values, padded with zeros when the data is
                    // shorter. Each value n is folded into cell n % cellCount. For example, with 3
                    // cells, data [1,5,2,4,3,6] and max, the buffer goes from [1,5,2] to [4,5,6].
                    float[] buffer = Arrays.copyOf(data, cellCount);
                    for (int n = 0; n < data.length; n++) {
                        // A cell count of zero with non-empty data makes this modulo throw
                        // ArithmeticException.
                        int tileIndex = n % cellCount;
                        buffer[tileIndex] = min.apply(buffer[tileIndex], data[n]);
                    }

                    // The result goes under results/<source name> in the file as a single-row
                    // dataset whose length is the cell count.
                    GroupHandle resultsGroup = dataLoader.getOrCreateGroup("results", null);
                    GroupHandle variableGroup = dataLoader.getOrCreateGroup(variable.getSourceName(), resultsGroup);
                    float[][] bufferArray = new float[1][0];
                    bufferArray[0] = buffer;
                    ResultsReader newRecord = dataLoader.createDataset(resultName, 1L, bufferArray[0].length, variableGroup, 1);
                    newRecord.writeFloats(0L, 0L, newRecord.getName(), bufferArray);
                }
                return true;
            });
        }
    }

    /**
     * Applies the selected statistic, or reloads the basin and opens the animation settings.
     */
    private void onRunAction() {
        // A statistic selection opens the statistic editor. Otherwise playback stops, the basin
        // and settings are reloaded, and the settings dialog is shown.
        if (getSelectedStatistic() != null) {
            layerController.openEditor();
        } else {
            animator.stop();
            reloadBasin();
            RasterEditorController animationLoader = new RasterEditorController(animationModel);

            // Any property change from the dialog rebuilds the layers through showAnimationLayers.
            animationLoader.addPropertyChangeListener(evt -> showAnimationLayers());
            animationLoader.setDialogVisible(true);

            // The frame rate and loop flag are copied into the animator after the dialog call; the
            // time range is not reapplied here.
            animator.setFrameRate(animationModel.getFrameRate());
            animator.setLoopPlay(animationModel.isLoopPlay());
        }
    }

    /**
     * Steps the animation back when it is not playing.
     */
    final void suspendPlayback() {

        // Stepping is ignored during playback; otherwise this moves one frame back.
        if (!playing) {
            animator.stepBack();
        }
    }

    /**
     * Steps the animation forward when it is not playing.
     */
    final void resumePlayback() {

        // Stepping is ignored during playback; otherwise this moves one frame forward.
        if (!playing) {
            animator.stepForward();
        }
    }

    /**
     * Returns the registered statistic matching the selected item.
     */
    public PerformanceStatistic getSelectedStatistic() {

        // String.valueOf turns a null selection into "null", and that string is passed on as a
        // statistic name.
        return CalibrationStatistics.statisticByName(String.valueOf(variableComboBox.getSelectedItem()));
    }

    /**
     * The toolbar draws nothing itself; drawing is done by the overlay manager, which is also
     * registered with the animator.
     */
    @Override
    public void paint(ZonedDateTime activeTime, Graphics rendered) {

    }

    /**
     * Leaves min/max mode and moves the time slider to the given time.
     */
    @Override
    public void onTimeChanged(ZonedDateTime selectedTime) {

        // Any time change leaves min/max mode and rebuilds the normal layers, because an aggregate
        // map has no single time.
        if (isSelectionActive() ) {
            minButton.setSelected(false);
            maxButton.setSelected(false);
            mode = AnimationMode.NONE;
            showAnimationLayers();
        }

        // The slider is not moved while the user is dragging it. Its value is whole minutes from
        // start divided by the step; for example, start 00:00, time 02:30 and step 15 give 150 /
        // 15 = 10.
        if (!timeSlider.getValueIsAdjusting() && animationModel.getStartTime() != null) {
            timeSlider.setValue((int) ChronoUnit.MINUTES.between(animationModel.getStartTime(), selectedTime) / animationModel.getTimeStep());
        }
    }

    /**
     * Updates the control state when playback starts or stops.
     */
    @Override
    public void onLoopChanged(boolean loop) {
        // The flag passed in is used as the playing state.
        updatePlayState(loop);
    }

    boolean isPlaying() {
        return playing;
    }

    /**
     * Only the toolbar and its direct children are checked; getComponents does not descend into
     * nested children.
     */
    boolean hasFocusWithin() {
        boolean hasParentFocus = hasFocus();
        if (!hasParentFocus) {
            for (Component child : this.getComponents()) {
                //Latch focus
                if (child.hasFocus()) {
                    hasParentFocus = true;
                    break;
                }
            }
        }
        return hasParentFocus;
    }

    /**
     * Updates the presentation state of the control buttons
     */
    private void updatePlayState(boolean active) {
        // This is the only place playing is set, so it tracks the animator's start and stop
        // callbacks.
        playing = active;

        if (active) {
            // Starting playback in min or max mode first returns to normal mode and rebuilds the
            // layers, so frames show time-step values.
            if (isSelectionActive()) {
                minButton.setSelected(false);
                maxButton.setSelected(false);
                mode = AnimationMode.NONE;
                showAnimationLayers();
            }
            // During playback, step back, step forward and play show disabled icons while pause
            // and stop show enabled ones. The buttons' enabled flags are not changed, only their
            // icons.
            stepBackButton.setIcon(stepBackDisabledIcon);
            stepForwardButton.setIcon(stepForwardDisabledIcon);
            playButton.setIcon(playDisabledIcon);
            pauseButton.setIcon(pauseIcon);
            stopButton.setIcon(stopIcon);
            // Recording is possible only while playing, and the button is disabled again when
            // playback stops.
            recordButton.setEnabled(true);
        } else {
            stepBackButton.setIcon(stepBackIcon);
            stepForwardButton.setIcon(stepForwardIcon);
            playButton.setIcon(playIcon);
            pauseButton.setIcon(pauseDisabledIcon);
            stopButton.setIcon(stopDisabledIcon);
            recordButton.setEnabled(false);
        }
    }

    /**
     * Only the true case acts, by stopping playback; false is ignored.
     */
    public void onActiveChanged(boolean active) {
        if (active) {
            animator.stop();
        }
    }

    /**
     * Returns true if min or max mode is active.
     */
    public boolean isSelectionActive() {
        // MIN and MAX are the two aggregate modes; NONE means plain time-step playback.
        return isMaxSelected() || isMinSelected();
    }

    /**
     * Returns true if max is active
     */
    public boolean isMaxSelected() {
        return AnimationMode.MAX.equals(mode);
    }

    /**
     * Returns true if min is active
     */
    public boolean isMinSelected() {
        return AnimationMode.MIN.equals(mode);
    }

    /**
     * Clears the animation layers when there is no compute specification or it equals the given one.
     */
    void onSpecificationChanged(ComputeSpecification newSpecification) {
        // The layers are detached when no compute is set or when the current compute equals the
        // one given; any other compute leaves them in place.
        if (ProjectDataRegistry.getComputeSpec() == null ||
                ProjectDataRegistry.getComputeSpec().equals(newSpecification)) {
            overlayManager.detach();
        }
    }

    /**
     * Reloads the basin on the event dispatch thread.
     */
    final void refreshLater() {
        // The reload is queued on the event dispatch thread, so this can be called from any
        // thread.
        SwingUtilities.invokeLater(this::reloadBasin);
    }

    /**
     * Null until loadAnimationData finds the variable in the results file, and null again after
     * resetAnimation.
     */
    public String getSelectedResultUnits() {
        return selectedResultUnits;
    }
}
