/*
 * Builds the unselect parameters dialog's contents and shows it: a parameter selector's tabs sit
 * above a trailing row of select, unselect and close buttons, and all of them report to listener
 * by action command or tab change. The dialog is made modal before anything else, so the final
 * setVisible call blocks until the dialog closes and must stay last.
 */
package hms.gui.forecast;

import hms.Messages;

import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

class UnselectDialogInitializer2 implements Runnable {
  final UnselectParametersDialog2 listener;
  final UnselectParametersDialog2 dialog;

  UnselectDialogInitializer2(UnselectParametersDialog2 dialog, UnselectParametersDialog2 parent) {
    super();
    this.dialog= dialog;
    this.listener = parent;
  }

  @Override
  public void run() {
    dialog.setTitle(Messages.getText("Forecast_UnselectParameters_Title") + " [" + dialog.getModel().getRunName() + "]");
    dialog.setSize(450, 400);
    dialog.setResizable(true);
    dialog.setModal(true);

    // Center the window
    dialog.setLocationRelativeTo(dialog.getParent());
    // The position from setLocationRelativeTo is replaced here: the dialog's corner goes 200
    // pixels right of and below the parent's corner, so a parent at (100, 50) puts it at (300,
    // 250).
    Point parentLocation= dialog.getParent().getLocation();
    dialog.setLocation(new Point(parentLocation.x + 200, parentLocation.y + 200));

    dialog.paramListPanel= new ParameterSelector(listener, dialog.getModel(), false);
    dialog.selectButton= new JButton(Messages.getText("Forecast_UnselectParameters_SelectButton"));
    dialog.selectButton.setToolTipText(Messages.getText("Forecast_UnselectParameters_SelectButton_TT"));
    dialog.selectButton.setActionCommand("select");
    dialog.selectButton.setEnabled(true);
    dialog.selectButton.addActionListener(listener);

    dialog.unselectButton= new JButton(Messages.getText("Forecast_UnselectParameters_UnselectButton"));
    dialog.unselectButton.setToolTipText(Messages.getText("Forecast_UnselectParameters_UnselectButton_TT"));
    // Unselect starts disabled while select and close start enabled; all three share one listener,
    // which tells them apart by these command strings.
    dialog.unselectButton.setActionCommand("delete");
    dialog.unselectButton.setEnabled(false);
    dialog.unselectButton.addActionListener(listener);

    dialog.closeButton= new JButton(Messages.getText("Forecast_UnselectParameters_CloseButton"));
    dialog.closeButton.setToolTipText(Messages.getText("Forecast_UnselectParameters_CloseButton_TT"));
    dialog.closeButton.setActionCommand("close");
    dialog.closeButton.setEnabled(true);
    dialog.closeButton.addActionListener(listener);

    JPanel buttonPanel= new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 8));
    buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
    buttonPanel.add(dialog.selectButton);
    buttonPanel.add(dialog.unselectButton);
    buttonPanel.add(dialog.closeButton);

    JPanel mainPanel= new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    mainPanel.add(dialog.paramListPanel.getTabbedPane());
    mainPanel.add(buttonPanel);
    dialog.getContentPane().add(mainPanel);

    // The change listener only hears later tab switches, so the tab shown first gets
    // updateSelectButton called directly; a null from getSelectedTab skips that call.
    dialog.paramListPanel.getTabbedPane().addChangeListener(listener);
    UnselectParametersPanel currentTab= (UnselectParametersPanel) dialog.paramListPanel.getSelectedTab();
    if (currentTab != null) currentTab.updateSelectButton();

    dialog.setVisible(true);
  }
}
