package hms.gui.g.entry;

import hms.IconStore;
import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.FileBrowseButton;
import hms.gui.basin.Applicable;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.button.DataPathButton;
import hms.gui.choice.DataSourceList;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.grid.CropGrid;
import hms.model.met.CropGridListener;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Subpanel for a grid's data entry type, path to file or DSS location, and DSS path.
 * </p>
 * Modification tracking and notification:
 * <ul>
 * <li>{@link #isModified()} returns {@code true} if this panel is out of date with the grid.</li>
 * <li>{@link #apply()} applies changes made on this panel and notifies the grid.</li>
 * <li>{@link #addPropertyChangeListener(PropertyChangeListener)} registers a new listener to
 * receive notifications about changes to this panel.</li>
 * </ul>
 *
 * @see hms.gui.basin.grid.GridParameterPanel
 */
public final class EntryTab implements //@formatter:off
    ComponentProvider, //
    Applicable,        //
    Disposable,        //
    Disposable2 {      //@formatter:on

  /**
   * Fires only the "Refresh" event; the owning panel rebuilds its whole layout when it arrives.
   */
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private final CropGrid model;
  private final CropGridListener modelListener;

  private final FormLabel entryTypeLabel;
  /**
   * Package-visible so that EntryModelListener can push model changes into these fields.
   */
  final DataSourceList entryTypeCombo;

  private final FormLabel pathLabel;

  final FileField pathField;

  private final FileBrowseButton browseButton;

  private final FormLabel variableLabel;
  final ValueField valueField;
  private final DataPathButton variableChooser;

  /**
   * Creates a panel in which users can change or view the entry type, entry path, and
   * variable name of a grid.
   *
   */
  public EntryTab(final CropGrid model) {
    this.model = model;
    // Created before the components, so the listener already exists while they are being built.
    this.modelListener = this.createModelListener();

    this.entryTypeLabel = new FormLabel(Messages.get("Grid_EntryType_L"));
    this.entryTypeCombo = new DataSourceList(model.getDataType());
    this.pathLabel = new FormLabel(Messages.get("Grid_PathToFile_L"), true);
    this.pathField = new FileField(DataFormats.FILE_PATH.columns());
    this.browseButton = new FileBrowseButton(IconStore.getIcon("DIALOG_OpenFile"));
    // The label text depends on the grid's current entry type; other types get an empty label.
    this.variableLabel = new FormLabel(entryTypeLabelText(model.getDataSource().getEntryType()), true);
    this.valueField = new ValueField(DataFormats.VARIABLE.columns());
    this.variableChooser = new DataPathButton(this.valueField);

    this.initialize();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void dispose() {
    this.modelListener.dispose();
  }

  private CropGridListener createModelListener() {
    return new EntryModelListener(this, this.model);
  }

  private void initialize() {
    this.initEntryType();
    this.initPath();
    this.initVariable();
  }

  private void initEntryType() {
    this.entryTypeLabel.setToolTipText(Messages.get("Grid_EntryType_TT"));
    // Selecting before the action listener is added keeps this initial selection from firing a
    // refresh.
    this.entryTypeCombo.select(this.model.getDataSource().getEntryType());
    this.entryTypeCombo.addActionListener((event) -> {
      final EntryType type = this.entryTypeCombo.selectedDataSource();
      this.variableLabel.setLabelText(entryTypeLabelText(type));
      this.variableLabel.setToolTipText(entryTypeTooltipText(type));

      // Rebuilds a source from what is typed under the new type; if that source is not valid, both
      // fields are cleared rather than keeping text that does not fit the type.
      final DataSourceFactory source = DataSourceFactory.create(type, this.pathField.getEnteredPath(), this.valueField.getEnteredText());
      final boolean valid = DataSourceFactory.isValid(source);
      this.pathField.setText(valid ? source.getPath() : "");
      this.valueField.setText(valid ? source.getVariable() : "");
      // The browse filter and the variable chooser follow the new type, so browsing matches the
      // selected format.
      this.browseButton.setFileFilter(type.createFileFilter());
      this.variableChooser.setDataType(type);

      // The variable row is shown only for external sources, so the owner must rebuild its layout
      // after a type change.
      this.fireRefresh();
    });
  }

  private void initPath() {
    this.pathLabel.setToolTipText(Messages.get("Grid_PathToFile_TT"));
    // The initial path is the baseline that isPathModified compares against.
    this.pathField.setInitialPath(this.model.getDataSource().getPath());
    this.browseButton.setFileFilter(this.model.getDataSource().getEntryType().createFileFilter());
    this.browseButton.setTextTarget(this.pathField);
    this.browseButton.addActionListener((event) -> this.browseButton.browse());
  }

  private void initVariable() {
    this.variableLabel.setToolTipText(entryTypeTooltipText(this.model.getDataSource().getEntryType()));
    this.valueField.setInitialText(this.model.getDataSource().getVariable());
    this.variableChooser.setDataType(this.model.getDataSource().getEntryType());
    // The chooser looks at whatever path is currently typed, even if it has not been applied.
    this.variableChooser.addActionListener((event) -> this.variableChooser.chooseValue(this.pathField.getText()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Component[] getComponents() {
    final List<Component> list = new ArrayList<>();
    list.addAll(this.entryTypeComponents());
    list.addAll(this.pathComponents());
    // The variable row is added only for external sources; the layout has three columns, so each
    // row adds exactly three components.
    if (this.entryTypeCombo.selectedDataSource().isExternalSource())
      list.addAll(this.variableComponents());

    return list.toArray(Component[]::new);
  }

  private List<Component> entryTypeComponents() {
    return List.of(this.entryTypeLabel, this.entryTypeCombo, TableLayout.filler());
  }

  private List<Component> pathComponents() {
    return List.of(this.pathLabel, this.pathField, this.browseButton);
  }

  private List<Component> variableComponents() {
    return List.of(this.variableLabel, this.valueField, this.variableChooser);
  }

  /**
   * Determine whether the selected data entry type, or file path or DSS location and path,
   * has been modified.
   *
   * @return Whether this tab has been modified.
   */
  @Override
  public boolean isModified() {
    // Any one of the three fields being out of date marks the tab as modified.
    return this.entryTypeCombo.isModified()
        || this.pathField.isPathModified()
        || this.valueField.isModified();
  }

  /**
   * Persist this entry tab's data entry type, file path or DSS location, and
   * variable name or DSS path.
   */
  @Override
  public void apply() {
    // Uses the raw text of both fields, not the entered-path checks used when the type changes.
    final DataSourceFactory source = DataSourceFactory
        .create(this.entryTypeCombo.selectedDataSource(), this.pathField.getText(), this.valueField.getText());
    this.model.setDataSource(source);
  }

  /**
   * Returns the currently selected entry type.
   */
  public EntryType getEntryType() {
    return this.entryTypeCombo.selectedDataSource();
  }

  private static String entryTypeLabelText(final EntryType type) {
    String text = "";

    // Both DSS types share the DSS path label; any other type gets an empty string.
    switch (type) {
    case MODIFIABLE_DSS:
      // fall-through
    case EXTERNAL_DSS:
      text = Messages.get("Grid_DssPath_L");
      break;
    case NETCDF:
      text = Messages.get("Grid_NetcdfVariable_L");
      break;
    default:
    }

    return text;
  }

  /**
   * Mirrors entryTypeLabelText so the label and its tooltip always match the type.
   */
  private static String entryTypeTooltipText(final EntryType type) {
    String text = "";

    switch (type) {
    case MODIFIABLE_DSS:
      // fall-through
    case EXTERNAL_DSS:
      text = Messages.get("Grid_DssPath_TT");
      break;
    case NETCDF:
      text = Messages.get("Grid_NetcdfVariable_TT");
      break;
    default:
    }

    return text;
  }

  /** Notify listeners that the data layout needs to be refreshed. */
  private void fireRefresh() {
    this.changeSupport.firePropertyChange("Refresh", null, null);
  }

  /**
   * Register interest in receiving notifications about any changes to this entry panel.
   *
   * @param listener Listener that registers new interest.
   */
  public void addPropertyChangeListener(final PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

}
