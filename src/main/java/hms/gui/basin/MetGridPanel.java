package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.explorer.ExplorerPanel;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.GriddedBristowCampbell;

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

/**
 * Panel for choosing the temperature grid of a met model's gridded
 * Bristow Campbell shortwave method.
 */
public class MetGridPanel
    extends BasePanel
    implements Editable, ActionListener
{
    /** This node's Met model */
    protected MetModel met;

    /** Bristow Campbell radiation parameters */
    protected GriddedBristowCampbell radiationParams;

    // Panel components
    JLabel nameLabel;

    ComboBox<String> gridCombo;
    JButton chooserButton;

    /** Listens for project grid data changes. */
    private TemperatureListener dataListener;
    /** Listens for grid name changes. */
    private RadiationListener gridNameListener;

    /**
     * Creates a grid panel for a particular met model.
     *
     * @param met The met model to create the panel for.
     */
    public MetGridPanel(MetModel met)
    {
        this.met = met;
        // The cast requires the met model's shortwave method to be a GriddedBristowCampbell. Any
        // other method throws ClassCastException here.
        this.radiationParams= (GriddedBristowCampbell) this.met.getShortwaveMethod();
        // Both listeners are attached before initComponents builds the controls they update.
        gridNameListener= new RadiationListener(this, this, radiationParams);
        dataListener= new TemperatureListener(
            this, this, ProjectDataRegistry.getGridData());
        initComponents();
    }  // end MetGridPanel()

    // ------------------------------------------------------------------------
    /**
     * Reports if the panel's given NodeType needs saving.
     * The panel needs saving when the temperature grid selection has changed.
     *
     * @param p the NodeType.
     * @return Boolean value.
     */
    @Override
    public boolean needsSave(NodeType p)
    {
        if(p.equals(NodeType.MET))
        {
            if(gridCombo.isModified())
            {
                return true;
            }
            return false;  // nothing Changed in this panel
        }
        return false;  // not a met NodeType
    }

    // ------------------------------------------------------------------------
    /**
     * Cleans up any resources this panel uses. Detaches the listeners.
     */
    @Override
    public void dispose()
    {
        if(dataListener != null)
        {
            dataListener.detach();
            dataListener = null;
        }
        if(gridNameListener != null)
        {
            gridNameListener.detach();
            gridNameListener = null;
        }
        met = null;
        disposed= true;
    }  // end dispose()

    // ------------------------------------------------------------------------
    /**
     * Builds the contents of this panel.
     */
    public void initComponents()
    {
        Font labelFont = this.getFont();
        Font bold18 = new Font(
            labelFont.getName(), Font.BOLD, labelFont.getSize());
        JLabel lbl_nodeNameTitle = new JLabel(Messages.getText("Met_Name_L"));
        lbl_nodeNameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        lbl_nodeNameTitle.setToolTipText(Messages.getText("Met_Name_TT"));
        lbl_nodeNameTitle.setFont(bold18);
        this.nameLabel =
            new JLabel(this.met.name());
        this.nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        this.nameLabel.setFont(bold18);

        // Hidden button used as a layout placeholder.
        JButton hidden_btn = new JButton();
        hidden_btn.setVisible(false);

        FormLabel gridNameLabel =
            new FormLabel(Messages.getText("GridBrisCamp_TempGrid_L"), true);
        gridNameLabel.setToolTipText(Messages.getText("GridBrisCamp_TempGrid_TT"));
        gridCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());

        chooserButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));

        int maximumHeight = (int) gridCombo.getMaximumSize().getHeight();
        int minimumHeight = (int) gridCombo.getMinimumSize().getHeight();
        int preferredHeight = (int) gridCombo.getPreferredSize().getHeight();

        // The chooser button is made square, with each side equal to the combo's matching height.
        chooserButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
        chooserButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
        chooserButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
        int heightOfGageCombo = (int) gridCombo.getSize().getHeight();
        chooserButton.setSize(heightOfGageCombo, heightOfGageCombo);
        chooserButton.setToolTipText(Messages.getText("BrisCamp_TempGage_Button"));
        chooserButton.setActionCommand("select_grid");
        chooserButton.addActionListener(this);

        // The combo is filled before syncGridSelection, so the stored grid name can be found among
        // its items.
        populateGridList();
        syncGridSelection(true);

        TableLayout layout = new TableLayout(2, 3);
        layout.setRowWeight( 0, 0.75 );
        layout.setRowWeight( 1, 0.50 );
        layout.setRowWeight( 2, 1 );

        layout.setRowAlignment( 0, TableLayout.BOTTOM );
        layout.setRowAlignment( 1, TableLayout.CENTER );
        layout.setRowAlignment( 2, TableLayout.TOP );

        layout.setRowFill(0, TableLayout.HORIZONTAL );
        layout.setRowFill(1, TableLayout.HORIZONTAL );

        layout.setPadding(12, 4, 4, 4);
        layout.setGap(2);
        layout.setVGap(4);

        layout.setCellFill(0, 0, TableLayout.NONE );
        layout.setCellFill(1, 0, TableLayout.NONE );
        layout.setCellAlign(0, 0, TableLayout.NONE );

        layout.setRowStretch(0, 0);
        layout.setRowStretch(1, 1);
        layout.setRowStretch(2, 0);


        setLayout(layout);
        add(lbl_nodeNameTitle);
        add(nameLabel);
        add(hidden_btn);
        add(gridNameLabel);
        add(gridCombo);
        add(chooserButton);
        setControlsEnabled(true);
    }  // end initComponents()

    // ------------------------------------------------------------------------
    /**
     * Controls enabling of the grid combo and chooser button.
     */
    public void setControlsEnabled(boolean enabled)
    {
        if(enabled)
        {
            if(met.savePermitted())
            {
                // Fewer than two entries means the combo holds only the leading none entry and
                // there are no temperature grids, so the controls stay disabled.
                if(gridCombo.getModel().getSize() < 2)
                {
                    gridCombo.setEnabled(false);
                    chooserButton.setEnabled(false);
                }
                else
                {
                    gridCombo.setEnabled(true);
                    chooserButton.setEnabled(true);
                }
            }
            else
            {
                gridCombo.setEnabled(false);
                chooserButton.setEnabled(false);
            }
        }
        else
        {
            // Passing false does not disable the controls here. The update is instead handed to
            // SaveButtonsUpdater on the event dispatch thread.
            SwingUtilities.invokeLater(new SaveButtonsUpdater(this));
        }
    }

    // ------------------------------------------------------------------------
    /**
     * Reloads the grid selection from the radiation parameters.
     */
    @Override
    public void reload()
    {
        syncGridSelection(false);
    }  // end reload()

    // ------------------------------------------------------------------------
    /**
     * Updates the page with a new set of text.
     *
     * @param newText The new set of text.
     */
    @Override
    public void setText(String newText)
    {
        SwingUtilities.invokeLater(new GageTextUpdater(this, newText));
    }

    // ------------------------------------------------------------------------
    /**
     * Populates the grid combo with the project's temperature grids.
     */
    protected void populateGridList()
    {
        // A NullPointerException while listing grids leaves the combo's current model in place.
        try
        {
            List<?> grids=
                ProjectDataRegistry.getGridData().listElements(DataType.TEMPERATURE);
            int size = grids.size();
            Vector<String> v = new Vector<String>();
            for(int i = 0; i < size; i++)
            {
                CropGrid grid = (CropGrid) grids.get(i);
                v.add(new String(grid.getName()));
            }  // end for
            Collections.sort(v, DataUtil.getCollator());
            // The none entry is inserted after sorting, so it is always at index 0.
            // actionPerformed skips index 0 for this reason.
            v.add(0, Messages.getText("GridBrisCamp_TempGrid_None"));
            gridCombo.setModel(new DefaultComboBoxModel<String>(v));
        }
        catch(NullPointerException e)
        {
        }
    }  // end populateGridList()

    // ------------------------------------------------------------------------
    /**
     * Assigns the grid combo to mirror the radiation parameters' grid name.
     * If the name is null or "", or cannot be selected in the combo, the
     * first (none) entry is selected.
     *
     * @param needRepopulate update the combo now if true, else schedule the
     *        update on the event dispatch thread
     */
    protected void syncGridSelection(boolean needRepopulate)
    {
        if(needRepopulate)
        {
            String name= radiationParams.getGridName();
            try
            {
                // If a name exists and is not blank, set it into the combo.
                if(name != null && name.length() > 0)
                {
                    gridCombo.setSelectedItem(name);
                    gridCombo.setOriginalValue(name);
                    // Ensure that we found the grid, otherwise name was invalid.
                    if(!name.equals(gridCombo.getSelectedItem()))
                    {
                        gridCombo.setSelectedItem(Messages.getText("GridBrisCamp_TempGrid_None"));
                        gridCombo.setOriginalValue(
                            Messages.getText("GridBrisCamp_TempGrid_None"));
                    }
                }
                else
                {
                    gridCombo.setSelectedItem(Messages.getText("GridBrisCamp_TempGrid_None"));
                    gridCombo.setOriginalValue(
                        Messages.getText("GridBrisCamp_TempGrid_None"));
                }
            }
            catch(NullPointerException e)
            {/* This method can be invoked before gridCombo is initialized. */}
        }
        else
        {
            // Select the current grid name later on the event thread
            String gridName= radiationParams.getGridName();
            // The grid name is read now, on the calling thread. Only the combo update waits for
            // the event dispatch thread.
            SwingUtilities.invokeLater(new GridSelectionUpdater(this, gridName));
        }
    }  // end syncGridSelection()

    // ------------------------------------------------------------------------
    /**
     * Refreshes the list of grids in the grid combo on the event dispatch
     * thread.
     */
    protected void refreshGridList()
    {
        SwingUtilities.invokeLater(new GridListRefresher(this));
    }  // end refreshGridList()

    // ------------------------------------------------------------------------
    /**
     * Applies the selected grid name to the radiation parameters.
     */
    @Override
    public boolean apply()
    {
    	// Detach the listener while we're doing this so we don't create loop.
      if(gridNameListener!=null)
      {
          gridNameListener.detach();
          gridNameListener= null;
      }

      boolean success= true;

      // The none entry is stored as an empty name, which is the value syncGridSelection maps back
      // to none.
      String gageName= (String)gridCombo.getSelectedItem();

      // If the grid name is "None", then we should be blank. Otherwise,
      // store the selected name.
      if(gageName.compareTo(Messages.getText("GridBrisCamp_TempGrid_None")) == 0)
          radiationParams.setGridName("");
      else
          radiationParams.setGridName(gageName);

      // Reattach the listener
      gridNameListener= new RadiationListener(this, this, radiationParams);

      // apply always reports success.
      return success;
    }  // end apply()

    // ------------------------------------------------------------------------
    /**
     * Invoked when a button is pressed.
     *
     * @param e the event.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if(cmd.compareTo("select_grid") == 0)
        {
            TreeMap<String,String> nameTable= new TreeMap<String,String>(DataUtil.getCollator());
            // The loop starts at 1 to skip the none entry. Each grid's description is looked up by
            // its name, and the collator orders the dialog's names the same way the combo is
            // sorted.
            for(int i = 1; i < gridCombo.getModel().getSize(); i++)
            {
                String gageName = gridCombo.getModel().getElementAt(i);
                CropGrid grid= ProjectDataRegistry.getGridData().findGrid(gageName, DataType.TEMPERATURE);
                nameTable.put(grid.getName(),grid.getDescription());
            }

            ChooserDialog cd= null;
            // The dialog's owner depends on where the panel sits. If the fourth parent up is an
            // ExplorerPanel, the main frame is used. If it is a JPanel, that panel's third parent
            // must be a Frame. For anything else no dialog opens.
            Component contentParent= this.getParent().getParent().getParent().getParent();
            if(contentParent instanceof ExplorerPanel)
                cd= new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GRID_TYPE, gridCombo, nameTable);
            else if(contentParent instanceof JPanel)
            {
                final Frame panelMaster= (Frame)contentParent.getParent().getParent().getParent();
                cd = new ChooserDialog(panelMaster, ChooserDialog.GRID_TYPE, gridCombo, nameTable);
            }
            if(cd!=null)
                cd.showDialog();
        }
    }  // end actionPerformed
}  // end class MetGridPanel
