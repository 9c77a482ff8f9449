package hms.gui.basin;

import hms.Messages;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base panel for a basin region that shows the basin name and keeps it current through a listener.
 */
public abstract class BasinRegionPanelBase extends BasePanel
{
    // State of the basin panel
    protected BasinModel2 basin;
    protected BasinModel basinRegion;
        
    // Name Strings
    protected JLabel nameLabel;  // Basin Name Label
    protected JLabel titleLabel;   // Basin Name Title Label
    protected JButton hiddenButton;  // The Hidden Button used for Return/Enter
    
    // Basin name change listener
    private BasinNameChangeListener basinListener;

    public BasinRegionPanelBase(BasinModel basinRegion, BasinModel2 basin)
    {
        super();
        
        this.basinRegion = basinRegion;
        this.basin = basin;

        // Attached here, so dispose must run to detach it from the basin.
        this.basinListener = new BasinNameChangeListener(this, this, this.basin);
        disposed = false;
    }
    
    public String getBasinName()
    {
        return basin.name();
    }
 
    /**
     * The basin name; the explorer matches its sediment tab by it.
     */
    public String getOwnerName()
    {
        return getBasinName();
    }

    protected void setNameText(String name)
    {
        // Name events may come off the event thread, so the label update goes to the Swing queue.
        SwingUtilities.invokeLater(new SetNameLabelTextTask(this, name));
    }

    public BasinElement2 getBasinRegion()
    {
        return basinRegion;
    }
    
    public void buildLabels()
    {
        Font f = getFont();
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
        // Hidden; it only gives the Enter key a button target.
        hiddenButton.setVisible(false);
    }
    
    /**
     * @see BasePanel#dispose()
     */
    @Override
    public void dispose()
    {
        // The null check lets dispose run more than once.
        if(basinListener != null)
        {
            basinListener.detach();
            basinListener = null;
        }
    
        basin = null;
        basinRegion = null;
    }
    
    /**
     * Returns the title label, the name label and a layout object, in that order, for the subclass
     * to place.
     */
    protected Component[] buildComponents()
    {
        // Build the basin name labels
        buildLabels();
        
        // Copied into an ArrayList because List.of gives an unmodifiable list.
        List<Component> comps = new ArrayList<>(List.of(titleLabel, nameLabel, TableLayout.createSpacer()));
        
        return comps.toArray((i) -> new Component[i]);
    }
}
