package hms.gui.basin;

import hms.model.basin.canopy.CanopyMethod;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Place to collect common actions between multiple basin panel types.
 */
public abstract class BasinPanelBase extends BasePanel {

  /**
   * Underlying model.
   */
  protected hms.model.basin.BasinModel2 model;

  /**
   * Element of interest.
   */
  protected hms.model.basin.Subbasin basin;

  /**
   * Label that displays the basin model name.
   */
  protected javax.swing.JLabel nameLabel;

  /**
   * Title label for the basin name.
   */
  protected javax.swing.JLabel titleLabel;

  /**
   * Hidden button.
   */
  protected javax.swing.JButton hiddenButton;

  /**
   * Hook to know when the model changes.
   */
  private BasinNameListener2 modelListener;

  /**
   * Constructor with current model.
   */
  public BasinPanelBase(hms.model.basin.Subbasin basin, hms.model.basin.BasinModel2 model) {
    super();
    this.basin = basin;
    this.model = model;
    // Registers for model name changes; dispose must run to unhook this listener from the model.
    this.modelListener = new BasinNameListener2(this, this, this.model);
  }

  /**
   * Refreshes the panel for the given element.
   *
   * @param element Element to show.
   */
  protected abstract void onBasinReplaced(hms.model.basin.Subbasin element);

  /**
   * @param name New text for the name label.
   */
  public abstract void setNameText(String name);

  /**
   * @param name String to display in the name Label, implemented with invokeLater.
   */
  protected void showNameLater(String name) {
    // Defers the label change to the event dispatch thread, because model events may arrive on
    // other threads.
    SwingUtilities.invokeLater(new BasinNameTask(this, name));
  }

  /**
   * @return The canopy method type, unspecified by default.
   */
  public CanopyMethod getCanopyMethod() {
    return CanopyMethod.UNSPECIFIED;
  }

  /**
   * Builds the GUI components.
   */
  public void initComponents() {
    // Derives a bold font of the same face and size as the panel's font for both labels.
    Font font = getFont();
    Font fontBold = new Font(font.getName(), Font.BOLD, font.getSize());

    this.titleLabel = new JLabel(hms.Messages.get("Element_BasinName_L"));
    this.titleLabel.setHorizontalTextPosition(JLabel.RIGHT);
    this.titleLabel.setToolTipText(hms.Messages.get("Element_BasinName_TT"));
    this.titleLabel.setFont(fontBold);

    // Reads the model name, so this must run before dispose clears the model.
    this.nameLabel = new JLabel(this.model.name());
    this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.nameLabel.setFont(fontBold);

    // The button is created hidden and is never shown here.
    this.hiddenButton = new JButton();
    this.hiddenButton.setVisible(false);

  }

  /**
   * Break connections to the model and make way for garbage collection.
   */
  @Override
  public void dispose() {
    // The null check lets dispose run more than once without failing.
    if (this.modelListener != null) {
      this.modelListener.detach();
      this.modelListener = null;
    }

    // Dropping the references lets the model and element be collected while queued tasks still
    // hold this panel.
    this.model = null;
    this.basin = null;
  }

}
