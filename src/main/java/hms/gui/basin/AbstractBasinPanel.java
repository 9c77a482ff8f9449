/*
 * Shows a basin model's name in a pair of bold labels and keeps the name label current. The
 * constructor stores the diversion element and the basin model, then attaches a BasinNameListener5
 * to the model. Each name-change callback calls setNameText, which queues a SetNameTextTask on the
 * Swing event thread to write the new name into nameLabel. buildLabels creates nameLabel, so it
 * has to run before any queued task reaches the label. dispose detaches the listener and clears
 * both references.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class AbstractBasinPanel extends BasePanel
{
    // State of the basin panel
    protected BasinModel2 basin;
    protected Diversion basinElement;
        
    // Name Strings
    protected JLabel nameLabel;  // Basin Name Label
    protected JLabel titleLabel;   // Basin Name Title Label
    protected JButton hiddenButton;  // The Hidden Button used for Return/Enter
    
    // Basin name change listener
    private BasinNameListener5 basinListener;

    public AbstractBasinPanel(Diversion element, BasinModel2 basin)
    {
        this.basinElement = element;
        this.basin = basin;

        // The panel is passed as both the outer and the target panel, and the listener is
        // registered on the same model whose name the labels show.
        basinListener = new BasinNameListener5(this, this, this.basin);
    }

    public String getBasinName()
    {
        // Reads the live name from the model each time. After dispose, basin is null, so this
        // throws NullPointerException.
        return basin.name();
    }

    // Other name callers use for getBasinName.
    public String getContainerName()
    {
        return getBasinName();
    }  
    
    protected void setNameText(String name)
    {
        // The name event may fire on any thread, so the label write is deferred to the event
        // dispatch thread through invokeLater.
        SwingUtilities.invokeLater(new SetNameTextTask(this, name));
    }
    
    public BasinElement2 getBasin()
    {
        // Returns the diversion element given to the constructor, not the BasinModel2 held in
        // basin.
        return this.basinElement;
    }
    
    public abstract void onNameChanged(String eventName);
    
    public void buildLabels()
    {
        Font f = getFont();
        // Makes a bold copy of the panel font at the same size and family, which both labels
        // share.
        Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());

        // Basin Name Label
        titleLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        titleLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        titleLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        titleLabel.setFont(boldFont);

        // Basin Name Text Box
        nameLabel = new JLabel(basin.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);
        
        // Fake button for "enter key"
        hiddenButton = new JButton();
        hiddenButton.setVisible(false);
    }
    
    /**
     * @see BasePanel#dispose()
     */
    @Override
    public void dispose()
    {
        if(basinListener != null)
        {
            // Detaches before the listener reference is dropped, so the model no longer calls back
            // into this panel.
            basinListener.detach();
            basinListener = null;
        }
    
        basin = null;
        basinElement = null;
    }
}
