package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.TableLayout;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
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

  /** An empty cell for the third column of a form row. */
  protected JButton createFiller()
  {
    return createHiddenButton();
  }

  /**
   * The layout of an element editor form: one row per field, in three columns (label, field and a
   * button or hidden filler); the field column takes the extra width.
   */
  protected TableLayout createFormLayout( int rows )
  {
    TableLayout layout = new TableLayout( rows, 3 );
    layout.setColumnAlignment( 0, TableLayout.RIGHT );
    layout.setColumnAlignment( 1, TableLayout.FILL );
    layout.setColumnAlignment( 2, TableLayout.LEFT );
    layout.setMargins( 12, 4, 4, 4 );
    layout.setHorizontalGap( 2 );
    layout.setVerticalGap( 4 );
    layout.setColumnWeight( 0, 0.0 );
    layout.setColumnWeight( 1, 1.0 );
    layout.setColumnWeight( 2, 0.0 );
    return layout;
  }

  /**
   * A bold label in the panel's font, as the name rows of the editor forms show.
   */
  protected JLabel createBoldLabel( String text )
  {
    Font font = getFont();
    JLabel label = new JLabel( text );
    label.setFont( new Font( font.getName(), Font.BOLD, font.getSize() ) );
    return label;
  }

  /**
   * The bold "Name" title of an element editor form.
   */
  protected JLabel createNameTitle()
  {
    JLabel title = createBoldLabel( Messages.getText( "Element_Name_L" ) );
    title.setHorizontalTextPosition( JLabel.RIGHT );
    title.setToolTipText( Messages.getText( "Element_Name_TT" ) );
    return title;
  }

  /**
   * Called on the panel of the tab being left: stops the cell editing of every table in the
   * panel, so a value typed into a cell is kept when the selection moves on.
   */
  public void d()
  {
    for ( java.awt.Component c : descendants( this ) )
    {
      if ( c instanceof javax.swing.JTable && ( (javax.swing.JTable) c ).isEditing() )
      {
        ( (javax.swing.JTable) c ).getCellEditor().stopCellEditing();
      }
    }
  }

  /**
   * Called on the panel of the tab being left, after d(): brings the modified state of every
   * value field in the panel up to date with its text.
   */
  public void e()
  {
    for ( java.awt.Component c : descendants( this ) )
    {
      if ( c instanceof hms.gui.dsspath.ValueField )
      {
        ( (hms.gui.dsspath.ValueField) c ).refreshModified();
      }
    }
  }

  private static java.util.List<java.awt.Component> descendants( java.awt.Container parent )
  {
    java.util.List<java.awt.Component> all = new java.util.ArrayList<>();
    for ( java.awt.Component c : parent.getComponents() )
    {
      all.add( c );
      if ( c instanceof java.awt.Container )
      {
        all.addAll( descendants( (java.awt.Container) c ) );
      }
    }
    return all;
  }
}
