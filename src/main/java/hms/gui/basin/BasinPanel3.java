package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class BasinPanel3 extends BasePanel {
    /**
     * The model we are updating from.
     */
    protected BasinModel2 element;
    /**
     * The basin element we are displaying.
     */
    protected Subbasin basin;
    
    protected JLabel nameValueLabel;
    protected JLabel nameLabel;
    /**
     * A hidden button.
     */
    protected JButton nameButton;

    private BasinNameListener4 listener;

    
    public BasinPanel3(Subbasin basin, BasinModel2 element) {
        this.basin = basin;
        this.element = element;
        // The listener keeps a reference to this panel and the model until dispose releases it.
        listener = new BasinNameListener4(this, this, this.element);
    }

    public abstract void updateName(String aName);

    public String getElementName() {
        // A new String copy is returned rather than the model's own instance.
        return new String(element.name());        
    }

    // Other name callers use for getElementName: the name of the basin model the panel edits.
    public String getOwnerName() {
        return getElementName();
    }

    protected void setNameLater(String name)
    {
        // The label change is queued to the event thread; the updater ignores it if the panel is
        // disposed by then.
        SwingUtilities.invokeLater(new BasinNameUpdater2(this, name));
    }
    
    /**
     * Subclasses may have a more specific basin type, so they override this.
     */
    public BasinElement2 getBasinObject() { return basin; }

    public void buildUi() {
        Font font = this.getFont();
        // Bold version of the panel's current font, keeping its face and size.
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        nameLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        nameLabel.setFont(boldFont);
        
        // Update the label to match the model.
        nameValueLabel = new JLabel(element.name());
        nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameValueLabel.setFont(boldFont);

        nameButton = new JButton();
        nameButton.setVisible(false);
    }

    @Override
    public void dispose() {
        // The null check lets dispose be called more than once.
        if (listener != null)
        {
            listener.detach();
            listener = null;
        }
        element = null;
        basin = null;
    }
}
