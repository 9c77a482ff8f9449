package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Base of the editors of a reservoir element. It holds the reservoir and its basin model and
 * builds the basin name row that heads every reservoir editor.
 */
public abstract class ElementEditorBase extends BasePanel
{
  /** The reservoir edited. */
  protected Reservoir reservoir;

  /** The basin model holding the reservoir; it tells whether edits may be saved. */
  protected BasinModel2 basinModel;

  /** Basin name title, basin name and a hidden third cell. */
  protected JLabel headerLeft;
  protected JLabel headerCenter;
  protected JButton headerRight;

  public ElementEditorBase( Reservoir reservoir, BasinModel2 basinModel )
  {
    this.reservoir = reservoir;
    this.basinModel = basinModel;
  }

  /**
   * The name of the basin model holding the reservoir.
   */
  public String getBasinModelName()
  {
    return basinModel.name();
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

  /**
   * Shows the element's new name; the element listeners call it on a rename.
   */
  public void setElementName( String name )
  {
  }

  /**
   * Shows a status text from the reservoir.
   */
  public void showStatus( String status )
  {
  }

  @Override
  public void dispose()
  {
    disposed = true;
  }
}
