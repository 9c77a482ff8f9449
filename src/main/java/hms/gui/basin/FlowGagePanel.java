/*
 * Editor panel for a diversion element with a specified diverter; it lets the user pick the flow
 * gage that diverter uses. The combo lists every flow gage name from the project gage data, sorted
 * by collator, behind a localized none entry at index 0. refreshSelection selects the diverter's
 * gage and records it as the combo's original value, and needsSave compares against that value.
 * Listeners on the element, the diverter and the gage data route updates through Runnables posted
 * to the event thread. apply writes the selection back to the diverter while its listener is
 * detached; dispose detaches all three listeners.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.SpecifiedDiverter;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class FlowGagePanel extends BasinEditorPanel implements ActionListener
{
	/**
	 * Field initializers run right after the superclass constructor, so element must already be
	 * set there. The cast throws ClassCastException for any other kind of diverter.
	 */
	protected SpecifiedDiverter specifiedDiverter = (SpecifiedDiverter) element.getDiverter();
	
	// ------------------
	
    //  User Interface ---------------------------------------
    
    protected JLabel elementNameLabel;
    
    /**
     * Index 0 always holds the none text and the remaining entries are flow gage names. The
     * original value set on it is the baseline that needsSave checks.
     */
    protected ComboBox<String> gageCombo;
    
    /**
     * Sized below to the combo's heights, so it sits as a square next to it.
     */
    protected JButton gageChooserButton;
    
    //  Listeners ---------------------------------------
    
    private BasinListener2 modelListener = new BasinListener2(this, this, element);
    
    /**
     * Calls refreshSelection(false) when the diverter changes. apply replaces it with a new
     * listener.
     */
    private BasinListener6 basinListener = new BasinListener6(this, specifiedDiverter);
    
    // Listens for changes in the gage data
    private DataListener3 dataListener;

    // ------------------
        
    // - - - - - - - - - - - - - - - - - - - - 
    // Constructors
    // - - - - - - - - - - - - - - - - - - - - 
    
    // Constructor ----------
    public FlowGagePanel(Diversion f, BasinModel2 bm)
	{
        super(f, bm);

		// Created after super(f, bm) because it needs this panel as owner. Any flow gage event
		// posts a list reload.
		dataListener = new DataListener3(this, this, ProjectDataRegistry.getGageData());
		// Builds the controls, fills the gage list and selects the diverter's current gage.
		initComponents();
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
        // Each listener is detached and then set to null, so a second dispose call skips it.
        if(modelListener != null)
        {
            modelListener.detach();
            modelListener = null;
        }
        
        if(basinListener != null)
        {
        	basinListener.detach();
        	basinListener = null;
        }
        
        if(dataListener != null)
        {
        	dataListener.detach();
        	dataListener = null;
        }
        
        specifiedDiverter = null;
        // Set last; the queued updaters check this flag and return without touching controls.
        disposed = true;
	}
	
    /**
     * Loads the flow gage names into the combo box.
     */
    protected void loadFlowGages()
    {
        // Any NullPointerException here is swallowed. The combo then keeps whatever model it had,
        // and controls are not re-enabled.
        try
        {
        	List l = ProjectDataRegistry.getGageData().listByType(GageType.FLOW_GAGE);
            Vector v = new Vector();
            int numEntries = l.size();
            for (int i = 0; i < numEntries; i++)
            {
                DataEntry data = (DataEntry)l.get(i);
                v.add(data.getName());
            }
            // The none entry is inserted after sorting so it always stays first. For example,
            // gages Gage2 and Gage1 give the list [none, Gage1, Gage2].
            Collections.sort(v, DataUtil.getCollator());
            v.add(0, Messages.getText("DSQ_FlowGage_None"));
            gageCombo.setModel(new DefaultComboBoxModel(v));
            
            // With only the none entry (size 1), this leaves the combo and chooser disabled.
            setControlsEnabled(true);
        }
        catch(NullPointerException npe)
        {
        }
    }

    /**
     * Selects the diverter's flow gage in the combo box, either directly
     * or later on the event thread.
     */
    protected void refreshSelection(boolean selfUpdating)
    {
        // true means the caller is on the event thread (initComponents), so the combo is updated
        // directly. false defers the update through SelectionUpdater.
        if(selfUpdating == true)
        {
            // The returned string is used as the diverter's gage name; null or empty means no
            // gage.
            String fGage = specifiedDiverter.notifyFlowListeners();
            if(fGage != null && fGage.length() > 0)
            {
                gageCombo.setSelectedItem(fGage);
                // Recording the original value means a freshly shown selection does not count as
                // unsaved.
                gageCombo.setOriginalValue(fGage);
                // If nothing ends up selected, the none entry becomes both the selection and the
                // original value.
                if(gageCombo.getSelectedItem() == null)
                {
                    gageCombo.setSelectedItem(Messages.getText("DSQ_FlowGage_None"));
                    gageCombo.setOriginalValue(Messages.getText("DSQ_FlowGage_None"));
                }
            }
            else
            {
                gageCombo.setSelectedItem(Messages.getText("DSQ_FlowGage_None"));
                gageCombo.setOriginalValue(Messages.getText("DSQ_FlowGage_None"));
            }
        }
        else
        {
            // The diverter is read on the calling thread; only the combo change is posted.
            final String fGage = specifiedDiverter.notifyFlowListeners();

            // Update the Swing controls on the event thread.
            SwingUtilities.invokeLater(new SelectionUpdater(this, fGage));
        }
    }

    /**
     * Reloads the flow gage list on the event thread.
     */
    protected void reloadGages()
    {
        // The reload keeps the current selection and original value where it can (see
        // GageListReloader).
        SwingUtilities.invokeLater(new GageListReloader(this));
    }

    /**
     * Creates and lays out the user interface controls.
     */
    @Override
    public void initComponents()
    {
    	// The superclass setup runs before this panel's controls are built and laid out.
    	super.initComponents();
    	
        Font f = getFont();
        // Bold version of the panel's own font at the same size, shared by both name labels.
        Font labelFont = new Font(f.getName(), Font.BOLD, f.getSize());

        JLabel nameLabel = new JLabel(Messages.getText("Element_Name_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
        nameLabel.setFont(labelFont);

        elementNameLabel = new JLabel(this.element.getName());
        elementNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        elementNameLabel.setFont(labelFont);

        // This invisible button fills the third cell of the name row, so each row holds three
        // components.
        JButton button = new JButton();
        button.setVisible(false);

        FormLabel gageLabel = new FormLabel(Messages.getText("DSQ_FlowGage_L"), true);
        gageLabel.setToolTipText(Messages.getText("DSQ_FlowGage_TT"));

        gageCombo = new ComboBox<String>(DataFormats.DateFormat.instance());
        gageChooserButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
        // The chooser button takes the combo's maximum, minimum and preferred heights as its
        // square sizes.
        int max = (int)gageCombo.getMaximumSize().getHeight();
        int min = (int)gageCombo.getMinimumSize().getHeight();
        int pref = (int)gageCombo.getPreferredSize().getHeight();
        gageChooserButton.setMaximumSize(new Dimension(max, max));
        gageChooserButton.setMinimumSize(new Dimension(min, min));
        gageChooserButton.setPreferredSize(new Dimension(pref, pref));
        int size = (int)gageCombo.getSize().getHeight();
        gageChooserButton.setSize(size, size);
        gageChooserButton.setToolTipText(Messages.getText("DSQ_FlowGage_Chooser_TT"));
        // actionPerformed checks this command before opening the chooser.
        gageChooserButton.setActionCommand("select_gage");
        gageChooserButton.addActionListener(this);


        // The names must be loaded before refreshSelection(true) can select one. Both calls need
        // gageCombo and gageChooserButton, which are created above.
        loadFlowGages();
        refreshSelection(true);
        // The nine components below fill the grid in the order added: header row, name row, gage
        // row.
        TableLayout tl = new TableLayout(3, 3);

        tl.setRowWeight(0, 0.75);
        tl.setRowWeight(1, 0.5);
        tl.setRowWeight(2, 1.0);

        tl.setColumnAlignment(0, TableLayout.ALIGN_LEADING);
        tl.setColumnAlignment(1, TableLayout.ALIGN_FILL);
        tl.setColumnAlignment(2, TableLayout.ALIGN_CENTER);

        tl.setRowAlignment(0, TableLayout.ALIGN_MIDDLE);
        tl.setRowAlignment(1, TableLayout.ALIGN_MIDDLE);
        tl.setRowAlignment(2, TableLayout.ALIGN_MIDDLE);

        tl.setInsets(12, 4, 4, 4);

        tl.setHorizontalGap(2);
        tl.setVerticalGap(4);

        tl.setCellHorizontalFill(0, 0, TableLayout.CELL_FILL);
        tl.setCellHorizontalFill(1, 0, TableLayout.CELL_FILL);
        tl.setCellHorizontalFill(2, 0, TableLayout.CELL_FILL);

        tl.setCellVerticalFill(0, 0, TableLayout.CELL_FILL);

        tl.setColumnWeight(0, 0.0);
        // Only the middle column has weight, so it absorbs extra width and the combo stretches.
        tl.setColumnWeight(1, 1.0);
        tl.setColumnWeight(2, 0.0);

        setLayout(tl);
        add(headerLabel);
        add(headerValue);
        add(headerButton);
        add(nameLabel);
        add(elementNameLabel);
        add(button);
        add(gageLabel);
        add(gageCombo);
        add(gageChooserButton);
        
        // Enabling again after layout applies the save permission and the gage count to the final
        // controls.
        setControlsEnabled(true);
    }

    @Override
    public void setNameLabel(String name)
    {
        // Posted so the model may rename the element from any thread.
        SwingUtilities.invokeLater(new ElementNameUpdater(this, name));
    }

    /**
     * @see hms.gui.basin.BasinEditorPanel#hasUnsavedChanges(NodeType)
     */
    @Override
    public boolean needsSave(NodeType t)
    {
    	// Only basin changes count. For them, the result is whether the combo differs from its
    	// original value.
    	if(t.equals(NodeType.BASIN))
    	{
    		if(!gageCombo.isModified())
    		{
    			return false;
    		}
    		return true;
    	}
    	return false;
    }
    
    /**
     * @see hms.gui.basin.BasinEditorPanel#refreshFromBasin()
     */
    @Override
    public void reload()
    {
    	// Rereads the diverter's gage and posts the selection update.
    	refreshSelection(false);
    }
    
    /**
     * @see hms.gui.basin.BasinEditorPanel#applySelection()
     */
    @Override
    public boolean apply()
    {
        // Unregister listener while the new value is applied.
        if(basinListener != null)
        {
        	// With the listener detached, any change notice from setFlowGageName does not trigger
        	// refreshSelection while the new value is applied.
        	basinListener.detach();
        	basinListener = null;
        }
        
        boolean success = true;
        int status = 0;
        String selected = (String)gageCombo.getSelectedItem();
        // The none entry maps to an empty gage name; any other entry is passed through as is.
        if(selected.compareTo(Messages.getText("DSQ_FlowGage_None")) == 0)
        {
        	status = specifiedDiverter.setFlowGageName("");
        }
        else
        {
        	status = specifiedDiverter.setFlowGageName(selected);
        }

       // Re-attach listener to listen for diverter changes from the model.
        basinListener = new BasinListener6(this, specifiedDiverter);
        // A nonzero status from setFlowGageName makes apply report failure.
        if(status != 0)
        {
            success = false;
        }
        
        return success;
    }

    public void setControlsEnabled(boolean enabled)
    {
        // Read on each call, so a change in save permission is seen at the next call.
        boolean canEdit = basinModel.savePermitted();

        // true decides on the current thread: enabled only when saving is permitted and the combo
        // has at least one gage besides none. false posts ControlsEnabler3 with canEdit as its
        // flag, which applies the same size test on the event thread.
        if(enabled == true)
        {
            if(canEdit == true)
            {
                if(gageCombo.getModel().getSize() > 1)
                {
                    gageCombo.setEnabled(true);
                    gageChooserButton.setEnabled(true);
                }
                else
                {
                    gageCombo.setEnabled(false);
                    gageChooserButton.setEnabled(false);
                }
            }
            else
            {
                 gageCombo.setEnabled(false);
                 gageChooserButton.setEnabled(false);

            }
        }
        else
        {
            SwingUtilities.invokeLater(new ControlsEnabler3(this, canEdit));
        }
    }

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Only the chooser button sets this command.
		if(ae.getActionCommand().compareTo("select_gage") == 0)
		{
			// The map keeps names in collator order and pairs each name with the B part of its
			// flow gage entry.
			TreeMap data = new TreeMap(DataUtil.getCollator());
			// Starts at 1 to skip the none entry.
			for(int k = 1; k < gageCombo.getModel().getSize(); k++)
			{
			    String name = gageCombo.getModel().getElementAt(k);
			    DataEntry de = ProjectDataRegistry.getGageData().getTypedElement(name, GageType.FLOW_GAGE);
			    data.put(de.getName(), de.getBPart());
			}

			ChooserDialog cd = null;
			// Four levels up is checked for the host. Inside an ExplorerPanel the dialog belongs
			// to the main frame; inside another JPanel, three more levels up is cast to Frame. Any
			// other host opens no dialog.
			Component c = getParent().getParent().getParent().getParent();
			if(c instanceof ExplorerPanel)
			{
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, gageCombo, data);
			}
			else if(c instanceof JPanel)
			{
				Frame w = (Frame)c.getParent().getParent().getParent();
				cd = new ChooserDialog(w, ChooserDialog.GAGE_TYPE, gageCombo, data);
			}
			if(cd != null)
			{
				// The dialog receives the combo and the name-to-B-part map.
				cd.open();
			}
		}
	}
	
}
