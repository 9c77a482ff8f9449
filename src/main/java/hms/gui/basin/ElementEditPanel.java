package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Base of the editors of a reach element's routing. It holds the reach and the basin model
 * holding it, builds the basin name row that heads the form, and hands the panel operations on to
 * the editor's hasChanges, applyChanges and refreshAll.
 */
public abstract class ElementEditPanel extends BasinEditorPanel2
{
  /** The reach edited. */
  protected BasinModel reach;

  /** The basin model holding the reach; it tells whether edits may be saved. */
  protected BasinModel2 basinModel;

  /** Basin name title, basin name and a hidden third cell. */
  protected JLabel headerLeft;
  protected JLabel headerCenter;
  protected JButton headerRight;

  public ElementEditPanel( BasinModel reach, BasinModel2 basinModel )
  {
    super( reach, basinModel );
    this.reach = reach;
    this.basinModel = basinModel;
  }

  /** Returns true if the form holds edits not yet applied, for the node type shown. */
  public abstract boolean hasChanges( NodeType selectedNode );

  /** Writes the form's edits to the reach. */
  public abstract boolean applyChanges();

  /** Reads the reach into the form again. */
  public abstract void refreshAll();

  /** The data at pathname changed; editors that show it override this. */
  /**
   * This editor has no status row: a status text from the routing method is shown as the
   * tooltip of the basin name row.
   */
  @Override
  public void showStatus( String status )
  {
    if ( headerCenter != null )
    {
      headerCenter.setToolTipText( status );
    }
  }

  public void notifyChanged( String pathname )
  {
  }

  @Override
  public boolean needsSave( NodeType nodeType )
  {
    return hasChanges( nodeType );
  }

  @Override
  public boolean apply()
  {
    return applyChanges();
  }

  @Override
  public void reload()
  {
    refreshAll();
  }

  /**
   * Creates the basin name row. Subclasses add it first to their layout.
   */
  public void initComponents()
  {
    Font font = getFont();
    Font boldFont = new Font( font.getName(), Font.BOLD, font.getSize() );

    headerLeft = new JLabel( Messages.getText( "Element_BasinName_L" ) );
    headerLeft.setHorizontalTextPosition( SwingConstants.RIGHT );
    headerLeft.setToolTipText( Messages.getText( "Element_BasinName_TT" ) );
    headerLeft.setFont( boldFont );

    headerCenter = new JLabel( basinModel.name() );
    headerCenter.setHorizontalAlignment( SwingConstants.LEADING );
    headerCenter.setFont( boldFont );

    headerRight = createHiddenButton();
  }

  @Override
  public void dispose()
  {
    disposed = true;
  }
}
