/*
 * Builds and shows the parameter settings dialog's contents on the event thread. It sets a title
 * carrying the run name and makes the window 720 by 400, resizable and non-modal. The body holds
 * the method tabs from a ParameterSelector above trailing-aligned Apply and Close buttons.
 */
package hms.gui.forecast;

import hms.Messages;

import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class ParamSettingsDialogInitializer implements Runnable {
  final ParamSettingsDialog listener;
  final ParamSettingsDialog dialog;

  ParamSettingsDialogInitializer(ParamSettingsDialog dialog, ParamSettingsDialog listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public void run() {
    dialog.setTitle(Messages.getText("Forecast_ParamSettings_Title") + " [" + dialog.getModel().getRunName() + "]");
    dialog.setSize(720, 400);
    dialog.setResizable(true);
    dialog.setModal(false);

    // Center the window
    dialog.setLocationRelativeTo(dialog.getParent());
    // This replaces the placement from setLocationRelativeTo: the dialog ends up 200 pixels right
    // of and below the parent's top-left corner. For example, a parent at (100, 50) puts it at
    // (300, 250).
    Point parentLocation= dialog.getParent().getLocation();
    dialog.setLocation(new Point(parentLocation.x + 200, parentLocation.y + 200));

    // The selector is handed the dialog as its ForecastDialogHost.
    dialog.listPanel= new ParameterSelector(listener, dialog.getModel(), false);

    dialog.applyButton= new JButton(Messages.getText("ForeCombined_Apply_L"));
    dialog.applyButton.setToolTipText(Messages.getText("ForeCombined_Apply_TT"));
    // These action commands must match the strings tested in ParamSettingsDialog.actionPerformed.
    dialog.applyButton.setActionCommand("apply");
    dialog.applyButton.setEnabled(true);
    dialog.applyButton.addActionListener(listener);

    dialog.closeButton= new JButton(Messages.getText("ForeCombined_Close_L"));
    dialog.closeButton.setToolTipText(Messages.getText("ForeCombined_Close_TT"));
    dialog.closeButton.setActionCommand("close");
    dialog.closeButton.setEnabled(true);
    dialog.closeButton.addActionListener(listener);

    JPanel buttonPanel= new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 8));
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(dialog.applyButton);
    buttonPanel.add(dialog.closeButton);

    JPanel mainPanel= new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(dialog.listPanel.getTabbedPane());
    mainPanel.add(buttonPanel);
    dialog.getContentPane().add(mainPanel);

    // Shown only after every component is added and the dialog's fields are set.
    dialog.setVisible(true);
  }
}
