/*
 * Shows a label and a simulation combo box, and turns each combo action into a property change
 * event that listeners register for through addSelectionListener. The event carries the selected
 * compute key as its old value and the simulation name as its new value. fireCurrentSelection lets
 * the owner receive the initial selection after it has registered.
 */
package hms.gui.statisticsreport;

import hms.Messages;
import hms.gui.choice.SimulationComboBox;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimulationRunPanel extends JPanel {
  private final SimulationComboBox simulationCombo;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  SimulationRunPanel() {
    setLayout(new FlowLayout(FlowLayout.LEFT));

    JLabel simulationLabel = new JLabel(Messages.getText("SimulationPanel_Stats_SimulationRun_L"));
    simulationLabel.setToolTipText(Messages.getText("SimulationPanel_Stats_SimulationRun_TT"));

    simulationCombo = new SimulationComboBox();
    // PropertyChangeSupport drops an event when both values are equal and not null, so a compute
    // key equal to the name would not be reported.
    simulationCombo.addActionListener(e -> fireSelectionChanged(simulationCombo.selectedComputeKey(), simulationCombo.selectedSimulationName()));

    add(simulationLabel);
    add(simulationCombo);
  }

  private void fireSelectionChanged(Object oldValue, Object newValue) {
    // The property name comes from the message text, and listeners must compare against the same
    // key to recognise the event.
    changeSupport.firePropertyChange(Messages.getText("SimulationCombo_Property_Selected"), oldValue, newValue);
  }

  /**
   * Listeners added after the combo was filled miss its earlier actions, so this resends the
   * current state and must be called after registration.
   */
  void fireCurrentSelection() {
    fireSelectionChanged(simulationCombo.selectedComputeKey(), simulationCombo.selectedSimulationName());
  }

  public void addSelectionListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

}
