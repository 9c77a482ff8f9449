/*
 * Keeps one spec listener for its whole life. The constructor leaves the tab selector and buttons
 * unset; they are filled once the initializer queued by showDialog runs. Button commands delete,
 * select and close go to actionPerformed and tab switches to stateChanged. Every way out,
 * including the window's close box, ends in closeDialog.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.gui.BusyDialog;
import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog listing the forecast elements that carry a zone or parameter override, one tab per
 * method, and removing the overrides the user selects. The UI is built later by showDialog;
 * closeDialog takes the dialog down.
 */
public class UnselectParametersDialog2 extends BusyDialog implements ForecastDialogHost, ActionListener, ChangeListener {
  Forecast model;
  ParameterSelector paramListPanel;
  JButton selectButton;
  JButton unselectButton;
  JButton closeButton;
  private UnselectSpecListener specListener;

  public UnselectParametersDialog2(Frame frame, Forecast forecast) {
    super(frame);
    model = forecast;

    // Closes this dialog through UnselectSpecCheck once the compute specification stops naming
    // this forecast run.
    specListener = new UnselectSpecListener(this, this);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  public void closeDialog() {
    setVisible(false);
    // A null specListener after an earlier close raises the caught exception, and teardown carries
    // on.
    try {
      specListener.unregister();
      specListener = null;
    }
    catch (NullPointerException ignored) {
      ;
    }

    // Releases every tab's simulation before the manager is told and the window is disposed.
    paramListPanel.clearSimulations();
    Hms.hmsDialogManager().unselectParametersClosed();
    dispose();
  }

  public void showDialog() {
    SwingUtilities.invokeLater(new UnselectDialogInitializer2(this, this));
  }

  @Override
  public ParameterPanelBase create(ModelMethod methodKey) {
    return new UnselectParametersPanel(this, getModel(), methodKey);
  }

  final Forecast getModel() {
    return model;
  }

  /**
   * Panels enable and disable this button to match their table selection.
   */
  protected JButton getUnselectButton() {
    return unselectButton;
  }

  @Override
  public void processWindowEvent(WindowEvent windowEvent) {
    // Raises this dialog and then each visible owned window, so child windows stay above it.
    if (windowEvent.getID() == WindowEvent.WINDOW_ACTIVATED) {
      toFront();
      Window[] ownedWindows= getOwnedWindows();
      if (ownedWindows.length > 0) {
        for (int i = 0; i < ownedWindows.length; i++) {
          if (ownedWindows[i].isVisible()) ownedWindows[i].toFront();
        }
      }
      super.processWindowEvent(windowEvent);
    }
    else if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
      closeDialog();
    }
    else {
      super.processWindowEvent(windowEvent);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("delete")) {
      // Only the selected tab's rows are unselected; nothing happens when no tab is selected.
      UnselectParametersPanel currentPanel= (UnselectParametersPanel) paramListPanel.getSelectedTab();
      if (currentPanel != null) currentPanel.unselectSelected();
    }
    else if (e.getActionCommand().equals("select")) {
      // Opens a new ForecastDialog on the same forecast, with this dialog as its parent.
      ForecastDialog dialog2= new ForecastDialog(this, model);
      dialog2.initialize();
    }
    else if (e.getActionCommand().equals("close")) {
      closeDialog();
    }
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // Re-evaluates the unselect button for the newly selected tab.
    ParameterPanelBase currentPanel= paramListPanel.getSelectedTab();
    if (currentPanel == null) return;
    ((UnselectParametersPanel) currentPanel).updateSelectButton();
  }
}
