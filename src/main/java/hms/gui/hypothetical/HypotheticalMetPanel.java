package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.choice.StormTypeComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.g.meteorology.PrecipitationEditor;
import hms.model.data.PairedDataType;
import hms.model.met.gridded.AreaDependentMethod;
import hms.model.met.gridded.AreaPattern;
import hms.model.met.gridded.DepthDistribution;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.ListenerRegistration;
import hms.model.met.gridded.ModelListener;
import hms.model.met.gridded.PatternMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedPatternMethod;
import hms.model.met.gridded.StormType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

/**
 * The GUI panel used to define hypothetical (design) storm met parameters. Keeps track of the model
 * in a {@link HypotheticalStorm}.
 * <p>
 * Also listens for changes in the design storm model and updates the GUI accordingly.
 * </p>
 *
 * @see StormModelListener
 */
public class HypotheticalMetPanel extends PrecipitationEditor {

  /** The model wrapper (hypothetical storm) for this GUI view. */
  private final HypotheticalStorm storm;

  /**
   * The HypotheticalMetPanel listener. This listens for changes in the model and makes appropriate
   * changes to the GUI.
   *
   * @see StormModelListener
   */
  private final ModelListener _listener;

  /**
   * The pattern method listener. This listens for changes to the pattern method of the model
   * listened to in {@link #_listener}. May be null.
   */
  private ListenerRegistration _methodListener;

  /** User interface component. */
  private FormLabel _stormTypeL;

  /** User interface component. */
  private StormTypeComboBox _stormTypeC;

  /** Defines how precipitation grid or storm-wide depths are created. */
  DurationPanel _inputPanel;

  /** User interface component. */
  private FormLabel _patternTableL;

  /** User interface component. */
  private PercentTableEditor _patternTable;

  /** User interface component. */
  private PairedDataChooserButton _patternTableB;

  /** User interface component. */
  private AreaPatternTable _areaDependent;

  /** Defines spatial storm pattern types. */
  SpatialPatternPanel _spatialPatternPanel;

  /**
   * Creates a new HypotheticalMetPanel for the given model.
   *
   * @param storm The model wrapper (hypothetical storm) for the GUI panel. Can't be null.
   */
  public HypotheticalMetPanel(HypotheticalStorm storm) {
    // The storm is assigned first because both listener factories and every init method read it.
    this.storm = storm;
    _listener = createListener();
    _methodListener = createMethodListener();
    initComponents();
  }

  @Override
  public void dispose() {
    // Detaches from the model before touching child components, so no model callback runs against
    // components that are being torn down.
    if (_listener != null) {
      _listener.detach();
    }
    if (_methodListener != null) {
      _methodListener.unregister();
    }

    if (_inputPanel != null) {
      _inputPanel.refresh();
    }
    if (_patternTable != null) {
      _patternTable.refresh();
    }
    if (_areaDependent != null) {
      _areaDependent.refresh();
    }
    if (_spatialPatternPanel != null) {
      _spatialPatternPanel.refresh();
    }
  }

  /**
   * Creates an HypotheticalMetPanel listener for the model wrapper {@link #storm}. This listener
   * will handle changes to the model used in the GUI panel.
   *
   * @return The listener for this GUI panel. Won't be null.
   * @see StormModelListener
   */
  private ModelListener createListener() {
    return new StormModelListener(this, storm);
  }

  /**
   * Creates a pattern method listener for the model wrapper {@link #storm}. This listener will
   * handle changes to the pattern method of the model used by {@link #_listener}.
   *
   * @return The listener for the model's pattern method, or null if the pattern method is neither
   *         area dependent nor a specified pattern.
   */
  private ListenerRegistration createMethodListener() {
    PatternMethod method = storm.getPatternMethod();
    // Only these two pattern method types get a listener; any other type yields null, so every use
    // of _methodListener checks for null.
    if (method instanceof AreaDependentMethod adm) {
      return new AreaDependentMethodListener(this, adm);
    }
    if (method instanceof SpecifiedPatternMethod pm) {
      return new SpecifiedPatternListener(this, pm);
    }
    return null;
  }

  /**
   * Initializes all of the graphical user interface components. Should only be called once, after
   * which the user interface is ready to use.
   */
  private void initComponents() {
    // Must finish before refresh, getComponents, isModified or save, which dereference these
    // fields without null checks.
    initStormType();
    initDepthPanel();
    initPatterns();
    initSpatialPanel();
  }

  /** Create the storm type component. */
  private void initStormType() {
    _stormTypeL = new FormLabel(Messages.getText("Hypothetical_Method_L"), false);
    _stormTypeL.setToolTipText(Messages.getText("Hypothetical_Method_TT"));

    _stormTypeC = StormTypeComboBox.create();
    // Selected before the action listener is added, so showing the model's initial value can never
    // reach applyStormType.
    updateStormType();
    _stormTypeC.addActionListener(e -> {
      // A selection is written to the model at once, not on save. An UNKNOWN selection throws
      // IllegalStateException out of this listener.
      applyStormType();
      fireRefresh();
    });
  }

  /** Creates the precipitation depth components. */
  private void initDepthPanel() {
    // Non-null only on a repeat call; the old panel is refreshed before it is replaced.
    if (_inputPanel != null) {
      _inputPanel.refresh();
    }
    _inputPanel = DurationPanel.create(storm);
    _inputPanel.addListener(e -> fireRefresh());
  }

  /** Create the storm pattern component(s). */
  private void initPatterns() {
    initPatternTable();
    initAreaPatternTable();
  }

  /**
   * Creates the components for the storm pattern table. This table is only used for the
   * SpecifiedPatternMethod precipitation type.
   */
  private void initPatternTable() {
    _patternTableL = new FormLabel(Messages.getText("Hypothetical_Pattern_L") + ":", true);
    _patternTableL.setToolTipText(Messages.getText("Hypothetical_Pattern_TT"));

    _patternTable = new PercentTableEditor(PairedDataType.PERCENT_TABLE);

    _patternTableB = new PairedDataChooserButton(_patternTable);
    _patternTableB.setToolTipText(Messages.getText("Hypothetical_Pattern_Button_TT"));
    // Runs last because it writes into _patternTable, which must already exist.
    updatePatternTable();
  }

  /** Creates the table for area-dependent storm patterns. */
  private void initAreaPatternTable() {
    // Also called from updateAreaPatternTable, so each call replaces _areaDependent with a new
    // table built from the storm.
    _areaDependent = AreaPatternTable.create(storm);
  }

  /** Creates the components for the spatial panel. */
  private void initSpatialPanel() {
    if (_spatialPatternPanel != null) {
      _spatialPatternPanel.refresh();
    }
    _spatialPatternPanel = SpatialPatternPanel.create(storm);
    _spatialPatternPanel.addListener(e -> fireRefresh());
  }

  /** Refreshes the user interface components from the model. */
  @Override
  public void refresh() {
    updateStormType();
    // The spatial pattern panel is not refreshed here; it is updated through the model listener
    // callbacks.
    _inputPanel.refreshAll();
    updatePatternTable();
    updateAreaPatternTable();
  }

  /**
   * Called when the storm type was changed. Updates and restores all necessary GUI components and
   * listeners.
   */
  final void onStormTypeChanged() {
    updateStormType();
    // A storm type change can swap the model's pattern method, so the old registration would stay
    // bound to the previous method object.
    recreateMethodListener();

    if (_inputPanel != null) {
      // The duration is updated before the depth method chooser is refreshed.
      _inputPanel.updateDuration();
      _inputPanel.refreshDepthMethod();
    }

    if (_patternTable != null) {
      updatePatternTable();
    }
    if (_areaDependent != null) {
      updateAreaPatternTable();
    }
  }

  /**
   * Recreates the {@link ListenerRegistration} after the model's pattern method was changed,
   * unregistering the previous one.
   */
  private void recreateMethodListener() {
    if (_methodListener != null) {
      _methodListener.unregister();
    }
    _methodListener = createMethodListener();
  }

  /**
   * Updates the storm type components (chooser) based on the model currently tracked by this GUI
   * editor.
   */
  private void updateStormType() {
    StormType stormType = storm.getStormType();
    _stormTypeC.select(stormType);
  }

  /**
   * Updates the pattern table from the current {@link HypotheticalStorm} model.
   */
  final void updatePatternTable() {
    String evaluator;
    // Any other pattern method clears the table to an empty evaluator.
    if (storm.getPatternMethod() instanceof SpecifiedPatternMethod pm) {
      evaluator = pm.getEvaluator();
    } else {
      evaluator = "";
    }
    _patternTable.setValue(evaluator);
  }

  /**
   * Recreates the area-dependent pattern table from the model.
   */
  final void updateAreaPatternTable() {
    if (_areaDependent != null) {
      _areaDependent.refresh();
    }
    // This replaces the table object, so components and getTable must be fetched again after this
    // call.
    initAreaPatternTable();
  }

  @Override
  public Component[] getComponents() {
    List<Component> components = new ArrayList<>();
    // This order sets the layout order: storm type, pattern, depth, then spatial pattern.
    components.addAll(List.of(getStormTypeComponents()));
    components.addAll(List.of(getPatternComponents()));
    components.addAll(List.of(getDepthComponents()));
    components.addAll(List.of(getSpatialPatternComponents()));
    return components.toArray(Component[]::new);
  }

  @Override
  public JTable getTable() {
    // The area-dependent table is exposed here rather than in getComponents. Every other storm
    // type returns null.
    if (storm.getStormType() == StormType.AREA_DEPENDENT_PATTERN) {
      return _areaDependent;
    }
    return null;
  }

  /** Displays the user interface components for the storm type. */
  private Component[] getStormTypeComponents() {
    return new Component[] {_stormTypeL, _stormTypeC, TableLayout.filler()};
  }

  /** Displays the user interface components for the storm pattern. */
  private Component[] getPatternComponents() {
    if (storm.getStormType() == StormType.SPECIFIED_PATTERN) {
      return getSpecifiedPatternComponents();
    }
    return new Component[0];
  }

  /** Displays the user interface components for the precipitation depth. */
  private Component[] getDepthComponents() {
    return _inputPanel.getComponents();
  }

  /** Displays the user interface components for the specified pattern table. */
  private Component[] getSpecifiedPatternComponents() {
    return new Component[] {_patternTableL, _patternTable, _patternTableB};
  }

  /** Displays the user interface components for the spatial pattern (variable precip) type. */
  private Component[] getSpatialPatternComponents() {
    PrecipMethodType area = _inputPanel.getAreaType();
    DepthDistribution distribution = _inputPanel.getSpatialDistribution();

    // This reads the current UI selections, while SpatialPatternPanel saves from the model values
    // under the same two conditions.
    if (DepthDistribution.VARIABLE_DEPTH == distribution
        && area == PrecipMethodType.PRECIP_FREQ_GRID) {
      return _spatialPatternPanel.getComponents();
    } else {
      return new Component[0];
    }
  }

  @Override
  public boolean isModified() {
    return _stormTypeC.isModified()
        || _inputPanel.isModified()
        || _patternTable.isModified()
        || _areaDependent.isModified()
        || _spatialPatternPanel.isModified();
  }

  @Override
  public void save() {
    // Applied first, so saveMethod sees the pattern method that belongs to the chosen type. The
    // depth input is saved before the spatial panel, because the spatial panel decides what to
    // store from the model's precip method and depth mode.
    applyStormType();

    _inputPanel.applyToModel();
    saveMethod();

    _spatialPatternPanel.save();
  }

  /**
   * Applies the storm type from the user interface to the {@link #storm} model.
   *
   * @throws IllegalStateException If the storm type is invalid (UNKNOWN).
   */
  private void applyStormType() {
    StormType type = _stormTypeC.selectedStormType();
    // UNKNOWN is never written to the model.
    if (type == StormType.UNKNOWN) {
      throw new IllegalStateException("Invalid storm type: " + type);
    }
    storm.setStormType(type);
  }

  /** Saves the pattern user interface to the model's pattern method. */
  private void saveMethod() {
    PatternMethod method = storm.getPatternMethod();

    // Other pattern method types have nothing to save.
    if (method instanceof SpecifiedPatternMethod) {
      savePrecipMethod();
    } else if (method instanceof AreaDependentMethod adm) {
      saveAreaDependent(adm);
    }
  }

  /**
   * Saves the pattern table to the pattern method of {@link #storm}.
   */
  private void savePrecipMethod() {
    PatternMethod method = storm.getPatternMethod();
    String evaluator = _patternTable.getValue();
    // A null table value reaches the method as an empty string.
    method.handleMessage(Objects.requireNonNullElse(evaluator, ""));
  }

  /**
   * Saves the AreaDependentMethod to {@link #storm}.
   *
   * @param adm The AreaDependentMethod to save. Can't be null.
   */
  private void saveAreaDependent(AreaDependentMethod adm) {
    _areaDependent.stopEditing(true);
    // Copies are made so that sorting never reorders the table's list or the method's list.
    List<AreaPattern> items = new ArrayList<>(_areaDependent.getPatterns());
    List<AreaPattern> existingItems = new ArrayList<>(adm.getPatterns());

    // Both lists are sorted by pattern name, so row order alone does not count as a change. For
    // example, table [B, A] against model [A, B] compares equal and setItems is skipped. When a
    // change is written, it is written in name order.
    items.sort(Comparator.comparing(e -> e.getPatternName()));
    existingItems.sort(Comparator.comparing(e -> e.getPatternName()));

    if (!items.equals(existingItems)) {
      adm.setPatterns(items);
    }
  }

}
