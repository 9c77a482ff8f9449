package hms.gui.basin.editor;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.choice.SedimentMethodBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.TransportMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Potential components.
 *
 * @see HinderedSettlingPanel2
 */
@SuppressWarnings({"ClassWithTooManyMethods", "ClassNamingConvention"})
public class PotentialPanel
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
   * Potential name field.
   */
  private FormLabel nameField;
  /**
   * Potential input component.
   */
  private SedimentMethodBox potentialInput;
  /**
   * The transport panel.
   */
  private SedimentClassPanel settlingPanel;

  /**
   * Constructs and initializes the panel.
   *
   * @param basin the basin
   */
  public PotentialPanel(SedimentBasin basin) {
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
    return new PotentialListener(this, basin);
  }

  /**
   * Dispose of the basin listener.
   */
  @Override
  public void refresh() {
    // The current sub-panel is refreshed as well, so its ratio listener is released together with
    // this one.
    basinListener.detach();
    settlingPanel.refresh();
  }

  /**
   * Initializes the components.
   */
  private void initComponents() {
    initPotential();
    // The first call finds settlingPanel null and skips the refresh.
    updatePanel();
  }

  /**
   * Transport potential.
   */
  private void initPotential() {
    nameField = new FormLabel(Messages.getText("BasinSed_Potential_L"));
    nameField.setToolTipText(Messages.getText("BasinSed_Potential_TT"));
    potentialInput = new SedimentMethodBox();
    updatePotentialInput();
    // Order matters: the method goes to the basin first, then a sub-panel is built for the new
    // transport, then listeners are told to rebuild the layout.
    potentialInput.addActionListener(event -> {
      applyPotential();
      updatePanel();
      fireRefresh();
    });
  }

  /**
   * Updates the potential input.
   */
  final void updatePotentialInput() {
    // The box is matched by localized id, not by display name.
    String id = basin.getCohesiveTransportPotential().getMethod().getLocalizedId();
    potentialInput.setSelectedId(id);
  }

  /**
   * Updates the sediment classes panel.
   */
  private void updatePanel() {
    // The outgoing sub-panel is refreshed before it is replaced, so its listener stops updating
    // inputs that are no longer shown.
    if (settlingPanel != null) {
      settlingPanel.refresh();
    }
    settlingPanel = SedimentClassPanel.create(basin.getCohesiveTransportPotential());
  }

  /**
   * @return the components
   */
  @Override
  public Component[] getComponents() {
    List<Component> list = new ArrayList<>();

    list.addAll(List.of(potentialRow()));
    list.addAll(List.of(settlingPanel.getComponents()));

    return list.toArray(Component[]::new);
  }

  /**
   * Gets the potential row.
   *
   * @return the components
   */
  private Component[] potentialRow() {
    return new Component[] {nameField, potentialInput, TableLayout.spacer()};
  }

  /**
   * Checks for modified data.
   *
   * @return true if modified
   */
  @Override
  public boolean isModified() {
    // The sub-panel is whichever one was created for the most recent transport method.
    return potentialInput.isModified() || settlingPanel.isModified();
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
    changeSupport.firePropertyChange("Refresh", null, null);
  }

  /**
   * Applies the entered values.
   */
  @Override
  public void apply() {
    // Only the sub-panel is applied; the transport method was written when it was selected.
    settlingPanel.apply();
  }

  /**
   * Applies the potential settings.
   */
  private void applyPotential() {
    TransportMethod method = TransportMethod.fromDisplayId(potentialInput.getSelectedId());
    // Quality routing is switched on for every method except NONE, and is set before the method
    // itself.
    basin.setQualityRouting(!method.equals(TransportMethod.NONE));
    basin.setCohesiveTransportPotentialMethod(method);
  }
}
