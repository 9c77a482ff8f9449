/*
 * Shows a labelled SimulationComboBox and turns each combo action into a property change event
 * sent to registered listeners. The event carries the selected compute key as its old value and
 * the selected simulation name as its new value. Its property name comes from the
 * SimulationCombo_Property_Selected message.
 */
package hms.gui.report.dialog;

import hms.Messages;
import hms.gui.choice.SimulationComboBox;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SimulationSelectionPanel extends JPanel {

    private final SimulationComboBox simulationCombo;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    SimulationSelectionPanel() {
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel label = new JLabel(Messages.getMessage("SimulationPanel_Standard_Compute_L"));
        label.setToolTipText(Messages.getMessage("SimulationPanel_Standard_Compute_TT"));

        simulationCombo = new SimulationComboBox();
        simulationCombo.addActionListener(e -> fireSelectionChanged(simulationCombo.selectedComputeKey(), simulationCombo.selectedSimulationName()));

        add(label);
        add(simulationCombo);
    }

    private void fireSelectionChanged(Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(Messages.getMessage("SimulationCombo_Property_Selected"), oldValue, newValue);
    }

    /**
     * Lets an owner that registers after construction receive the selection present at the start.
     * PropertyChangeSupport drops the event when both values are equal and non-null.
     */
    public void fireCurrentSelection() {
        fireSelectionChanged(simulationCombo.selectedComputeKey(), simulationCombo.selectedSimulationName());
    }

    public void addSelectionListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

}
