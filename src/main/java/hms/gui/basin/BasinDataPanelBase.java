package hms.gui.basin;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Place to collect common actions between hms.model.basin.BasinModel panel types.
 */
public abstract class BasinDataPanelBase extends BasePanel {

  /**
   * Underlying model.
   */
  protected hms.model.basin.BasinModel2 model;

  protected hms.model.basin.BasinModel element;

  /**
   * Label that displays the basin model name.
   */
  protected javax.swing.JLabel nameValue;

  /**
   * Title label for the basin name.
   */
  protected javax.swing.JLabel titleLabel;

  /**
   * Hidden button.
   */
  private javax.swing.JButton hiddenButton;

  /**
   * Hook to know when the model changes.
   */
  private ElementNameListener modelListener;

  /**
   * Constructor with current model.
   */
  public BasinDataPanelBase(hms.model.basin.BasinModel element, hms.model.basin.BasinModel2 model) {
    super();
    this.element = element;
    this.model = model;
    // Registers for model name changes; dispose must run to unhook it.
    this.modelListener = new ElementNameListener(this, this, this.model);
  }

  /**
   * @return Gets the basin name from the model.
   */
  public String getBasinName() {
    return this.model.name();
  }

  /**
   * @return the basin name; the explorer matches its channel loss tab by it.
   */
  public String getModelName() {
    return getBasinName();
  }

  /**
   * @param name String to display in the name Label, implemented with invokeLater.
   */
  protected void setNameLater(String name) {
    // Posts the label change to the event dispatch thread.
    SwingUtilities.invokeLater(new ElementNameTask(this, name));
  }

  /**
   * @return The element shown in this panel.
   */
  public hms.model.basin.BasinElement2 getBasin() {
    // Returns null after dispose, which clears the element.
    return this.element;
  }

  /**
   * @param name New text for the name.
   */
  public abstract void setElementName(String name);

  /**
   * Builds the GUI components.
   */
  public void initComponents() {
    Font font = getFont();
    Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());

    this.titleLabel = new JLabel(hms.Messages.get("Element_BasinName_L"));
    this.titleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    this.titleLabel.setToolTipText(hms.Messages.get("Element_BasinName_TT"));
    this.titleLabel.setFont(fontBold);

    // Reads the model name, so initComponents must run before dispose.
    this.nameValue = new JLabel(this.model.name());
    this.nameValue.setHorizontalAlignment(SwingConstants.LEADING);
    this.nameValue.setFont(fontBold);

    this.hiddenButton = new JButton();
    this.hiddenButton.setVisible(false);

  }

  /**
   * Tear down the connections and wait for GC.
   */
  @Override
  public void dispose() {
    // The null check makes a repeated dispose harmless.
    if (this.modelListener != null) {
      this.modelListener.detach();
      this.modelListener = null;
    }

    this.model = null;
    this.element = null;
  }

}
