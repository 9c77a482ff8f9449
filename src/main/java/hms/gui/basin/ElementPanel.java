package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <code>ElementPanel</code> is an abstract base class for panels that display
 * properties of a basin element.
 */
public abstract class ElementPanel extends BasePanel {
  
  /**
   * Creates a new <code>ElementPanel</code>.
   * @param model The Subbasin model for an element.
   * @param base Basin model.
   */
  public ElementPanel(Subbasin model, BasinModel2 base) {
    // Both references stay set until dispose; buildComponents reads basin, and the listener
    // reaches this panel through it.
    basinModel = model;
    basin = base;
    // The listener registers with the basin here, so every panel built must be disposed later to
    // detach it. This panel is passed as both owner and target.
    basinListener = new BasinListener4(this, this, basin);
  }
  
  /**
   * Displays the properties of the element model.
   * Called by the element observer.
   * @param model The element model.
   */
  protected abstract void loadBasin(Subbasin model);
  
  /**
   * Sets the text of the element name field.
   * Called by the element observer.
   * @param str String.
   */
  public abstract void setNameText(String str);
  
  /**
   * Defers setting the value of the name field using
   * <code>SwingUtilities.invokeLater</code>.
   * @param name  Basin name.
   */
  protected void updateNameLater(String name) {
    // Name events can arrive on any thread, so the label update is queued onto the event dispatch
    // thread with the name captured now.
    SwingUtilities.invokeLater(new NameLabelTask(this, name));
  }

  /**
   * Gets the type of loss rate for a basin.
   * This method returns UNSPECIFIED_LOSS_RATE by default.
   * @return Loss rate type.
   */
  public LossMethod getLossRateType() {
    
    return LossMethod.UNSPECIFIED_LOSS_RATE;
  }
  
  /**
   * Builds UI components.
   */
  public void buildComponents() {
    
    Font defaultFont = getFont();
    // Same family and size as the panel's font, only bold.
    Font boldFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());

    nameTitleLabel = new JLabel(Messages.getText("Element_BasinName_L"));
    nameTitleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    nameTitleLabel.setToolTipText(Messages.getText("Element_BasinName_TT"));
    nameTitleLabel.setFont(boldFont);

    // Reads basin, so call this after construction and before dispose.
    nameValueLabel = new JLabel(basin.name());
    nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
    nameValueLabel.setFont(boldFont);
    
    hiddenButton = new JButton ();
    hiddenButton.setVisible(false);
  }
  
  /** Hidden button, created invisible. */
  protected JButton hiddenButton;
    
  /** Name title label */
  protected JLabel nameTitleLabel;
  
  /** Name value label */
  protected JLabel nameValueLabel;
  
  /** Element model */
  protected Subbasin basinModel;
  
  /** Basin model */
  protected BasinModel2 basin;
  
  /** Listener */
  private BasinListener4 basinListener;
  
  /**
   * Frees resources.
   */
  @Override
  public void dispose() {
	  // Detach first so no name event reaches the panel once its models are nulled. The null check
	  // lets dispose run more than once.
	  if (basinListener != null) {
		  basinListener.detach();
		  basinListener = null;
	  }
  basin = null;
  basinModel = null;
  }
  
}
