package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Base of the diverter editors of a diversion element. It holds the diversion and its basin model
 * and builds the basin name row that heads every diverter editor.
 */
public abstract class BasinEditorPanel extends BasePanel
{
  /** The diversion whose diverter is edited. */
  protected Diversion element;

  /** The basin model holding the diversion. */
  protected BasinModel2 basinModel;

  /** Basin name title, basin name and a hidden third cell. */
  protected JLabel headerLabel;
  protected JLabel headerValue;
  protected JButton headerButton;

  public BasinEditorPanel( Diversion element, BasinModel2 basinModel )
  {
    this.element = element;
    this.basinModel = basinModel;
  }

  /**
   * @return the name of the basin model holding the diversion; the explorer matches its
   * diversion tab by it.
   */
  public String getParentName()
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

    headerLabel = new JLabel( Messages.getText( "Element_BasinName_L" ) );
    headerLabel.setHorizontalTextPosition( SwingConstants.RIGHT );
    headerLabel.setToolTipText( Messages.getText( "Element_BasinName_TT" ) );
    headerLabel.setFont( boldFont );

    headerValue = new JLabel( basinModel.name() );
    headerValue.setHorizontalAlignment( SwingConstants.LEADING );
    headerValue.setFont( boldFont );

    headerButton = createHiddenButton();
  }

  /**
   * Shows the element's new name; the element listener calls it on a rename.
   */
  public void setNameLabel( String name )
  {
  }

  /**
   * Shows a status text from the diverter.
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
