/*
 * Lets the user edit forecast parameters per method in a non-modal, tabbed dialog and push those
 * edits into the forecast model. The constructors only store the model, register a
 * compute-specification listener and enable window events. initFields queues
 * ParamSettingsDialogInitializer, which sets listPanel and both buttons, so apply and close depend
 * on it having run. Every way out ends in close, which releases the listener and each tab's
 * simulation before disposing.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.gui.BusyDialog;
import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ParamSettingsDialog extends BusyDialog implements ForecastDialogHost, ActionListener {
  Forecast model;
  /**
   * Null until the initializer runs; apply, close and releaseListeners all read its tabs.
   */
  ParameterSelector listPanel;
  JButton applyButton; // ForeCombined_Apply_L - ForeCombined_Apply_TT
  JButton closeButton; // ForeCombined_Close_L - ForeCombined_Close_TT
  private ParamSettingsSpecListener specListener;

  public ParamSettingsDialog(Frame frame, Forecast forecast) {
    super(frame);
    this.model = forecast;

    // The dialog passes itself as both owner and target, and the listener's check closes it
    // without a prompt once the reported specification no longer names this forecast run.
    specListener = new ParamSettingsSpecListener(this, this);
    // Needed so processWindowEvent receives activation and closing events even though no
    // WindowListener is added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  public ParamSettingsDialog(Dialog dialog, Forecast forecast) {
    super(dialog);
    this.model = forecast;

    specListener = new ParamSettingsSpecListener(this, this);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  public void initFields() {
    SwingUtilities.invokeLater(new ParamSettingsDialogInitializer(this, this));
  }

  @Override
  public ParameterPanelBase create(ModelMethod methodKey) {
    return new ParamSettingsPanel(getModel(), methodKey);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().compareTo("apply") == 0) apply();
    else if (e.getActionCommand().compareTo("close") == 0) close(true);
  }

	@Override
  public void processWindowEvent(WindowEvent windowEvent) {
    // On activation this dialog is raised first and then each visible owned window, so child
    // windows stay above it.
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
      // Closing goes through close(true) rather than the superclass, so unsaved tab edits are
      // offered for saving before disposal.
      close(true);
    }
    else {
      super.processWindowEvent(windowEvent);
    }
  }

  public void apply() {
    List<?> params= listPanel.getTabs();
    for (int i= 0; i < params.size(); i++) {
      ((ParamSettingsPanel) params.get(i)).applyChanges();
    }
  }

  public void close(boolean cancelFlag) {
    if (cancelFlag) {
      List<?> params= listPanel.getTabs();
      if (params.size() > 0) {
        for (int i= 0; i < params.size(); i++) {
          // Only the first modified tab triggers the prompt. Yes applies every tab, No drops all
          // edits, and the break keeps it to a single question.
          if (((ParamSettingsPanel) params.get(i)).isModified()) {
            if (JOptionPane.showConfirmDialog(this, Messages.getText("ForeCombined_Close_Warning"),
                                              getDialogTitle(),
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
              apply();
            }
            break;
          }
        }
      }
    }

    // Hide first, then tell the dialog manager, release listeners and dispose. With cancelFlag
    // false, as from the spec check, no prompt is shown.
    setVisible(false);
    Hms.hmsDialogManager().paramSettingsClosed();
    releaseListeners();
    dispose();
  }

  private void releaseListeners() {
    // If specListener is already null from an earlier release, the caught exception skips straight
    // to clearing the tabs.
    try {
      specListener.unregister();
      specListener = null;
    }
    catch (NullPointerException ignored) {
      ;
    }

    List<?> paramTabs= listPanel.getTabs();
    if (paramTabs.size() > 0) {
      for (int i= 0; i < paramTabs.size(); i++) {
        ((ParamSettingsPanel) paramTabs.get(i)).clearSimulation();
      }
    }
  }

  final Forecast getModel() {
    return model;
  }

  private String getDialogTitle() {
    return getModel().getRunName();
  }
}
