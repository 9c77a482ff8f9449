package hms.gui.basin;

import hms.NodeType;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Abstract class used to define basic panel operations.  The panel contains controls that may be used
 *  to update various data elements associated with a panel.
 */
public abstract class BasePanel extends JPanel
{
  /** Top level frame to be used for dialogs originating from any panel; null until set.
   */
  protected static JFrame parentFrame = null;

  /** When set to true, the panel has been disposed.
   */
  protected boolean disposed = false;

  /** Stores the top level frame used as parent for nested dialogs.
   */
  public static void setParentFrame( JFrame value )
  {
    // The field is static, so the last frame set here is the dialog parent for every panel.
    parentFrame = value;
  }

  /** Returns true if there are changes to save anywhere within a panel.
   *  @param nodeType node type associated with the panel.
   */
  public abstract boolean needsSave( NodeType nodeType );

  /** Apply any changes in the data display back to the model object, when performing a "save".
   *  @return   true if the operation has been done; otherwise, false.
   */
  public abstract boolean apply();

  /** Reloads the panel from the model.
  */
  public abstract void reload();

  /** Releases listeners and references held by the panel.
  */
  public abstract void dispose();

  /**  Creates a hidden button.*/
  protected JButton createHiddenButton()
  {
    // Each call returns a new button that starts invisible.
    JButton hiddenButton = new JButton();
    hiddenButton.setVisible( false );
    return hiddenButton;
  }
}
