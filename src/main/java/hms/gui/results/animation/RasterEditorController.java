/*
 * Builds and wires the raster symbology dialog used for results animation. The constructor loads
 * the variable's display properties, refreshes them from the spatial results file when the color
 * scale is linear, then creates the dialog and attaches a preset, a playback tab and the apply and
 * close handlers. Pressing Apply pushes the playback settings, saves the symbology as XML,
 * remembers the selected tab and notifies listeners registered through addPropertyChangeListener.
 */
package hms.gui.results.animation;

import hms.Messages;
import hms.gui.PreservedTabbedPane;
import hms.gui.raster.AnimationSettingsPanel;
import hms.gui.raster.RasterEditorDialog;
import hms.gui.raster.RasterStyle;
import hms.gui.raster.SymbologyMethod;
import hms.map.color.RasterDisplayProperties;
import hms.map.layer.raster.animation.AnimationSettings;
import hms.model.data.DataStore;
import hms.model.data.SpatialVariableType;
import hms.model.project.Project2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class RasterEditorController {
  PreservedTabbedPane tabbedPane;
  private AnimationSettingsPanel playbackPanel;
  private final RasterEditorDialog dialog;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private final Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * The order matters: addPlaybackTab sets playbackPanel and tabbedPane, which the apply handler
   * and the close handler both read.
   */
  RasterEditorController(AnimationSettings animationSettings) {
    var computeSpec =  DataStore.getComputeSpec().getOrCreateSpatialResults((Project2) null).getFilePath(true);
    RasterDisplayProperties properties = animationSettings.getOrLoadProperties();
    SpatialVariableType variableType = animationSettings.getVariableType();
    if (AnimationSettings.getColorScale(variableType).equals("Linear")) {
      properties.update(computeSpec, variableType);
    }
    dialog = new RasterEditorDialog(properties, animationSettings.getVariableType(), computeSpec);
    applyDisplayProperties(animationSettings);
    addPlaybackTab(animationSettings);
    addColorChangeHandler(animationSettings);
    addWindowCloseHandler();
  }

  /**
   * A stretch symbology adds no preset; any other type becomes a preset named after its method,
   * with every part editable but none enabled or resettable.
   */
  private void applyDisplayProperties(AnimationSettings animationSettings) {
    var displayProperties = animationSettings.createProperties();
    if (displayProperties.getType().equals(RasterDisplayProperties.SYMBOLOGY_STRETCH)) {
      return;
    }
    var presetName = displayProperties.getMethod();
    var symbologyMethod = SymbologyMethod.newBuilder().
            name(presetName).
            editable(true, true, true).
            enabled(false, false, false).
            resettable(false, false, false).build();
    RasterStyle style = new RasterStyle(displayProperties, symbologyMethod);
    dialog.addPreset(style);
  }

  /**
   * The tab is inserted at index 0, and the last selected tab, stored under this class's name, is
   * then restored.
   */
  private void addPlaybackTab(AnimationSettings animationSettings) {
    playbackPanel = new AnimationSettingsPanel(animationSettings);
    var title = Messages.getText("RasterEditor_Playback_Title");
    tabbedPane = dialog.getTabbedPane();
    tabbedPane.insertTab(title, null, playbackPanel, null, 0);
    // The dialog's Apply button follows the panel's apply state only while the playback tab is
    // selected.
    playbackPanel.addChangeListener(evt -> {
      if (evt.getPropertyName().equals(Messages.getText("RasterEditor_Playback_Action_Apply")) &&
              tabbedPane.getSelectedTitle().equals(title)) {
        if (evt.getNewValue() instanceof Boolean) {
          dialog.setApplyEnabled(Boolean.valueOf((boolean)evt.getNewValue()));
        }
      }
    });
    tabbedPane.setPreferenceKey(this.getClass().getName());
    tabbedPane.restoreSelectedTab();
  }

  private void addColorChangeHandler(AnimationSettings animationSettings) {
    // The event has null old and new values; PropertyChangeSupport still delivers it, because it
    // skips only equal non-null values.
    dialog.addApplyListener(evt -> {
      playbackPanel.applySettings();
      var url = AnimationSettings.getXmlPath(animationSettings.getVariableType().name());
      dialog.saveProperties(url);
      tabbedPane.saveSelectedTab(tabbedPane.getSelectedTitle());
      changeSupport.firePropertyChange(Messages.getText("RasterEditor_Action_ColorChanged"), null, null);
    });
  }

  private void addWindowCloseHandler() {
    dialog.addWindowListener(new WindowCloseAdapter(this));
  }

  public void setDialogVisible(boolean visible) {
    dialog.setVisible(visible);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

}
