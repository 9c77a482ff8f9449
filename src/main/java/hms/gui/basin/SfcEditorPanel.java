package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.SourceBasin;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** Abstract class used to define basic panel operations for panels editing an element of a basin.
 *  The panel shows the name of the basin and keeps it current.
 */
public abstract class SfcEditorPanel extends BaseElementPanel
{
  /** Basin whose name is shown in the panel.
  */
  protected BasinModel2 basin;

  /** Element edited by the panel.
   */
   protected SourceBasin basinModel;

  /** The basin name may be updated by changes in the model via other views.  Therefore, an internal panel
  *  listener is needed to update the panel if the name is changed.
  */
  protected JLabel nameLabel;
  /**
   * Caption shown beside nameLabel. It is created in initComponents with the same bold font.
   */
  protected JLabel nameCaption;

  protected JButton hiddenButton;

  private BasinNameListener6 basinListener;

  /**
   * Constructor.
   * @param basinModel <code>SourceBasin</code> edited by the panel.
   * @param basin <code>BasinModel2</code> used to identify the basin.
   */
  public SfcEditorPanel( SourceBasin basinModel, BasinModel2 basin )
  {
    this.basinModel = basinModel;
    this.basin = basin;
    // The panel passes itself as both owner and target. The listener stays registered until
    // dispose.
    this.basinListener = new BasinNameListener6( this, this, this.basin);
  }

  /** Returns the basin's name.
   *  @return name of the basin associated with the panel.
   */
  public String getBasinName() {return basin.name();}

  // Other name callers use for getBasinName.
  public String getOwnerName() {return getBasinName();}

  protected void setNameLabelAsync( String name )
  {
    // Queued with invokeLater so the label changes on the event thread, whichever thread reports
    // the name.
    javax.swing.SwingUtilities.invokeLater( new NameLabelUpdate( this, name ));
  }

  /** Element associated with the panel.
   *  @return element edited by the panel.
   */
  public BasinElement2 getBasinModel()
  {
    return basinModel;
  }

  /** Dispose of listeners and clear the internal data members.
   */
  @Override
  public void dispose()
  {
    // The null check lets dispose run again without disposing the listener twice.
    if( basinListener != null )
    {
      basinListener.detach();
      basinListener = null;
    }
    // Afterwards getBasinName cannot reach a basin, and getBasinModel returns null.
    basin = null;
    basinModel = null;
  }

  /**
  * Updates the panel with a value reported by the element.
  */
  public abstract void applyValue( String text );

  /** Creates the basin name labels and the hidden button.
   */
  public void initComponents()
  {
    Font stdFont = this.getFont();
    Font boldFont = new Font( stdFont.getName(), Font.BOLD, stdFont.getSize() );
    nameCaption = new JLabel( Messages.getText( "Element_BasinName_L" ));
    nameCaption.setHorizontalTextPosition( SwingConstants.RIGHT );
    nameCaption.setToolTipText( Messages.getText( "Element_BasinName_TT" ));
    nameCaption.setFont( boldFont );
    // Requires basin to be set, so this must run before dispose.
    nameLabel = new JLabel( basin.name() );
    nameLabel.setHorizontalAlignment( SwingConstants.LEADING );
    nameLabel.setFont( boldFont );
    hiddenButton = new JButton();
    hiddenButton.setVisible( false );
  }
}
