package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.choice.SettlingVelocityList;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.HinderedSettlingMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the hindered settling velocity components.
 *
 * @see HinderedSettlingPanel2
 */
@SuppressWarnings({"ClassWithTooManyMethods", "ClassNamingConvention"})
public class HinderedSettlingPanel2
    implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  /**
   * The sediment basin.
   */
  private final SedimentBasin basin;
  /**
   * Basin listener.
   */
  private final SedimentListener basinListener;
  /**
   * Hindered settling name field.
   */
  private FormLabel nameField;
  /**
   * Hindered settling velocity input component.
   */
  private SettlingVelocityList velocityInput;
  /**
   * The setting panel.
   */
  private SettingPanel settlingPanel;

  /**
   * Constructs and initializes the panel.
   *
   * @param basin the basin
   */
  public HinderedSettlingPanel2(SedimentBasin basin) {
    // The basin must be set before the listener and components, which both read it.
    this.basin = basin;
    basinListener = createListener();
    initComponents();
  }

  /**
   * Creates the basin listener.
   *
   * @return the listener
   */
  private SedimentListener createListener() {
    return new HinderedSettlingListener2(this, basin);
  }

  /**
   * Dispose of the basin listener.
   */
  @Override
  public void refresh() {
    // The child settings panel is disposed as well, so its own listener is released together with
    // this one.
    basinListener.detach();
    settlingPanel.dispose();
  }

  /**
   * Initializes the components.
   */
  private void initComponents() {
    initVelocity();
    // Runs after initVelocity so the settings panel matches the method already selected in the
    // list.
    updateSettlingPanel();
  }

  /**
   * Hindered settling velocity.
   */
  private void initVelocity() {
    nameField = new FormLabel(Messages.getText("BasinSed_HinderedSettlingVelocity_L"));
    nameField.setToolTipText(Messages.getText("BasinSed_HinderedSettlingVelocity_TT"));
    velocityInput = new SettlingVelocityList();
    updateVelocityInput();
    // Order matters: the chosen method goes to the basin first, then a settings panel is built for
    // it, then listeners are told to rebuild the layout with the new components.
    velocityInput.addActionListener(event -> {
      applyVelocity();
      updateSettlingPanel();
      fireRefresh();
    });
  }

  /**
   * Updates the velocity input.
   */
  final void updateVelocityInput() {
    String name = basin.getHinderedSettlingMethod().getDisplayName();
    velocityInput.setSelectedName(name);
  }

  /**
   * Updates the settling panel.
   */
  private void updateSettlingPanel() {
    // Disposes the previous settings panel, releasing its listener, before replacing it.
    if (settlingPanel != null) {
      settlingPanel.dispose();
    }
    settlingPanel = SettingPanel.create(basin.getHinderedSettling());
  }

  /**
   * @return the components
   */
  @Override
  public Component[] getComponents() {
    List<Component> list = new ArrayList<>();

    list.addAll(List.of(velocityRow()));
    // Relies on settlingPanel being set, which initComponents always does.
    list.addAll(List.of(settlingPanel.getComponents()));

    return list.toArray(Component[]::new);
  }

  /**
   * Gets the velocity row.
   *
   * @return the components
   */
  private Component[] velocityRow() {
    return new Component[] {nameField, velocityInput, TableLayout.spacer()};
  }

  /**
   * Checks for modified data.
   *
   * @return true if modified
   */
  @Override
  public boolean isModified() {
    return velocityInput.isModified() || settlingPanel.isModified();
  }

  /**
   * Adds a change listener.
   *
   * @param listener the listener
   */
  public void addChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Fires a refresh event.
   */
  private void fireRefresh() {
    // Old and new values are both null; listeners react to the property name alone.
    changeSupport.firePropertyChange("Refresh", null, null);
  }

  /**
   * Applies the entered values.
   */
  @Override
  public void apply() {
    // Only the settings panel is applied here; the velocity method already reached the basin when
    // it was selected.
    settlingPanel.apply();
  }

  /**
   * Applies the velocity settings.
   */
  private void applyVelocity() {
    HinderedSettlingMethod method = HinderedSettlingMethod.fromDisplayName(
        velocityInput.getSelectedName());
    basin.setHinderedSettlingMethod(method);
  }
}
