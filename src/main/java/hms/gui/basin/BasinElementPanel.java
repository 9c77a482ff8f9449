package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base panel for a basin element, showing the basin name and keeping it current through a basin
 * rename listener.
 */
public abstract class BasinElementPanel extends BasePanel {


   /** The basin model containing this element */
   protected BasinModel2 basin;
   /** The subbasin corresponding to this element */
   protected Subbasin subbasin;
   /** Element label. */
   protected JLabel nameLabel, valueLabel;
   /** Hidden button. */
   protected JButton hiddenButton;
   /** Reference listener */
   private BasinNameListener listener;

   // cosntructor
   public BasinElementPanel(Subbasin base, BasinModel2 tmodel) {
      subbasin = base;
      basin = tmodel;
      // The listener is registered at construction, so dispose must be called to detach it, or the
      // basin keeps a reference to this panel.
      listener = new BasinNameListener(this, this, basin);
   }

   /**
    * Called when a the main element's name changes.
    * @param newName New element's name.
    */
   public abstract void onNameChanged(String newName);

   /**
    * Sets the text of the name data field.
    * @param newName The new name text.
    */
   protected void setNameText(String newName) {
      // The label is updated on the event thread, as rename events may arrive on another thread.
      SwingUtilities.invokeLater(new SetBasinNameText(this, newName));
   }

   /** Creates component. */
   public void initComponents() {
      // name label and text
      Font treeFont = this.getFont();
      // The name label and value share a bold variant of the panel's own font face and size.
      Font font = new Font(treeFont.getName(), Font.BOLD, treeFont.getSize());
      nameLabel = new JLabel(Messages.get("Element_BasinName_L"));
      nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
      nameLabel.setToolTipText(Messages.get("Element_BasinName_TT"));
      nameLabel.setFont(font);
      // Requires basin to be set; calling this after dispose throws a NullPointerException.
      valueLabel = new JLabel(basin.name());
      valueLabel.setHorizontalAlignment(SwingConstants.LEADING);
      valueLabel.setFont(font);
      // The button is created invisible and is never shown here.
      hiddenButton = new JButton();
      hiddenButton.setVisible(false);
   }

   @Override
   public void dispose() {
      // Guarded so a second dispose does not detach twice.
      if (listener != null) {
         listener.detach();
         listener = null;
      }
      basin = null;
      subbasin = null;
   }
}
