/*
 * Floatable toolbar with three 26-pixel toggle buttons for two-dimensional mesh work, all created
 * disabled. updateForFrame decides from the selected internal frame and from whether project files
 * can be saved if the mesh button is usable, and setButtonsEnabled applies that on the event
 * thread. The private accessors find the buttons by position, so the order of the add calls is
 * part of the contract.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.IconStore;
import hms.Messages;
import hms.map.MapFrame;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class TwoDToolBar extends JToolBar {

  public TwoDToolBar() {
    super(Messages.getText("TwoDToolbarTitle"));
    setFloatable(true);

    // Order matters: generateMeshButton, connectButton and moveNodeButton read components 0, 1 and
    // 2 and cast them.
    add(createGenerateMeshButton());
    add(createConnectButton());
    add(createMoveNodeButton());
  }

  public void updateForFrame(JInternalFrame currentFrame) {
    boolean showing = false;

    // instanceof is false for null, so having no selected frame disables the buttons.
    if (currentFrame instanceof MapFrame)
      showing = true;

    // Being unable to save project files overrides an open map frame.
    if (!ErrorProcessor.canProjectFilesBeSaved())
      showing = false;

    setButtonsEnabled(showing);
  }

  /**
   * Button state changes are queued on the EDT, so this may be called from any thread. The
   * connection and mesh node tools stand nowhere yet: their buttons stay disabled.
   */
  private void setButtonsEnabled(final boolean isEnabled) {
    final boolean enabled = false;
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Runs later on the event thread, so several quick calls apply in order and the last one
        // wins.
        generateMeshButton().setEnabled(isEnabled);
        connectButton().setEnabled(enabled);
        moveNodeButton().setEnabled(enabled);
      }
    });
  }

  static AbstractButton createGenerateMeshButton() {
    JToggleButton button = new JToggleButton();
    // Icons set after setAction take precedence over any icon the action supplies.
    Action action = new ShowBasinDialogAction();
    button.setAction(action);

    // set icon
    button.setIcon(IconStore.getIcon("TOOLBAR_GenerateMesh_Default"));
    button.setRolloverIcon(IconStore
        .getIcon("TOOLBAR_GenerateMesh_MouseOver"));
    button.setPressedIcon(IconStore.getIcon("TOOLBAR_GenerateMesh_Selected"));
    button.setSelectedIcon(IconStore.getIcon("TOOLBAR_GenerateMesh_Selected"));

    // kill the border
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);

    // set sizes
    button.setMinimumSize(new Dimension(26, 26));
    // Equal minimum, maximum and preferred sizes keep the button at 26 by 26 whatever the toolbar
    // layout does.
    button.setMaximumSize(new Dimension(26, 26));
    button.setPreferredSize(new Dimension(26, 26));

    // set tooltip
    button.setToolTipText(Messages.getText("MainFrame_GenerateMesh_TT"));

    // Starts disabled; within this class only setButtonsEnabled changes that.
    button.setEnabled(false);

    return button;
  }

  static AbstractButton createConnectButton() {
    // No action is attached, so this button only toggles its own selected state.
    JToggleButton button = new JToggleButton();

    // set icon
    button.setIcon(IconStore.getIcon("TOOLBAR_CreateTwoDConnection_Default"));
    button.setRolloverIcon(IconStore
        .getIcon("TOOLBAR_CreateTwoDConnection_MouseOver"));
    button.setPressedIcon(IconStore
        .getIcon("TOOLBAR_CreateTwoDConnection_Selected"));
    button.setSelectedIcon(IconStore
        .getIcon("TOOLBAR_CreateTwoDConnection_Selected"));

    // kill the border
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);

    // set sizes
    button.setMinimumSize(new Dimension(26, 26));
    button.setMaximumSize(new Dimension(26, 26));
    button.setPreferredSize(new Dimension(26, 26));

    // set tooltip
    button.setToolTipText(Messages.getText("MainFrame_CreateTwoDConnection_TT"));

    button.setEnabled(false);

    return button;
  }

  static AbstractButton createMoveNodeButton() {
    // Like the connect button, it has no action and stays disabled because setButtonsEnabled
    // always passes false for it.
    JToggleButton button = new JToggleButton();

    // set icon
    button.setIcon(IconStore.getIcon("TOOLBAR_MoveMeshNode_Default"));
    button.setRolloverIcon(IconStore.getIcon("TOOLBAR_MoveMeshNode_MouseOver"));
    button.setPressedIcon(IconStore.getIcon("TOOLBAR_MoveMeshNode_Selected"));
    button.setSelectedIcon(IconStore.getIcon("TOOLBAR_MoveMeshNode_Selected"));

    // kill the border
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);

    // set sizes
    button.setMinimumSize(new Dimension(26, 26));
    button.setMaximumSize(new Dimension(26, 26));
    button.setPreferredSize(new Dimension(26, 26));

    // set tooltip
    button.setToolTipText(Messages.getText("MainFrame_MoveMeshNode_TT"));

    button.setEnabled(false);

    return button;
  }

  private AbstractButton generateMeshButton() {
    // Throws ClassCastException if anything other than a button is added at this position.
    return (AbstractButton) getComponent(0);
  }

  private AbstractButton connectButton() {
    return (AbstractButton) getComponent(1);
  }

  private AbstractButton moveNodeButton() {
    return (AbstractButton) getComponent(2);
  }

}
