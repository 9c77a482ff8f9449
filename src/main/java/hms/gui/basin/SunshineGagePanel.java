/*
 * Editor panel for choosing the sunshine-hours gage that one subbasin's sunshine shortwave method
 * reads within a meteorologic model. It shows the model name, the subbasin name, and a combo of
 * sunshine gages headed by a none entry, with a button that opens a gage chooser. Listeners on
 * gage data, the model and the method call back into the panel. Their updates run through Runnable
 * tasks on the event thread, and each task checks the disposed flag first. apply writes the
 * selection back to the method, and dispose detaches the three listeners and clears the model
 * references.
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
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.radiation.shortwave.SunshineShortwaveMethod;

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
import javax.swing.SwingUtilities;

public class SunshineGagePanel extends BasePanel implements Editor, ActionListener
{
	/**
	 * Set to null in dispose; queued tasks avoid it through the disposed flag.
	 */
	private MetModel station;
	private SunshineShortwaveMethod radiationModel;
	JLabel nameLabel;
	private JLabel subbasinLabel;
	private FormLabel sunshineLabel;
	/**
	 * Package-private so the event-thread tasks can read and change it. After a successful
	 * loadGageList, index 0 of its model holds the none entry.
	 */
	ComboBox<String> gageCombo;
	JButton gageButton;
	
	/**
	 * Detached and recreated on every apply, and detached for good in dispose.
	 */
	private RadiationSettingsListener radiationListener;
	private MetNameListener stationListener;
	private SunshineDataListener sunshineListener;
	
	public SunshineGagePanel(MetModel station, String basinName)
		{
		super();
		
		this.station = station;
		this.stationListener = new MetNameListener(this, this.station);
		// The cast requires this subbasin's shortwave method to be a SunshineShortwaveMethod, and
		// basinName must name a subbasin of the station.
		this.radiationModel  = (SunshineShortwaveMethod) this.station.getSubbasin(basinName).getShortwaveMethod();
		this.radiationListener = new RadiationSettingsListener(this, this, radiationModel);
		// Listens to the project-wide gage data, not just this model's gages.
		this.sunshineListener = new SunshineDataListener(this, this, ProjectDataRegistry.getGageData());
		
		// buildLayout has to run after the fields above are set, because it reads station and
		// radiationModel.
		buildLayout();
		}
	
	@Override
	public boolean needsSave(NodeType type)
		{
		// Only a MET node with a modified gage combo needs saving; every other node type returns
		// false.
		if (type.equals(NodeType.MET))
			{
			
			if (this.gageCombo.isModified())
				{
				return true;
				}
			
			return false;
			}
		
		return false;
		}

	@Override
	public boolean apply()
		{
		boolean result = true;

		// The radiation listener is detached before the gage name is written and a new one is
		// attached afterwards, so no listener is attached while setSunshineGageName runs.
		if (radiationListener != null)
			{
			radiationListener.detach();
			radiationListener = null;
			}
		
		String selectedGageName = (String) gageCombo.getSelectedItem();
		
		// The none entry is stored as an empty name, which restoreSelection maps back to none. The
		// combo must have a selected item here.
		if (selectedGageName.compareTo(Messages.getString("Fao56Short_Sunshine_None")) == 0)
			{
			radiationModel.setSunshineGageName("");
			}
		
		else
			{
			radiationModel.setSunshineGageName(selectedGageName);
			}
		
		radiationListener = new RadiationSettingsListener(this, this, radiationModel);

		return result;
		}

	@Override
	public void dispose()
		{
		if (radiationListener != null)
			{
			radiationListener.detach();
			radiationListener = null;
			}
		
		if (stationListener != null)
			{
			stationListener.detach();
			stationListener = null;
			}
		
		if(sunshineListener != null)
			{
			sunshineListener.detach();
			sunshineListener = null;
			}
		
		this.station = null;
		this.radiationModel = null;
		
		// Event-thread tasks already queued check this flag and return, since station and
		// radiationModel are now null.
		this.disposed = true;
		}

	public void buildLayout()
		{
		Font font = this.getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		// Met name label and value
		JLabel label = new JLabel(Messages.getString("Met_Name_L"));
		label.setHorizontalTextPosition(JLabel.RIGHT);
		label.setToolTipText(Messages.getString("Met_Name_TT"));
		label.setFont(boldFont);
		// The label shows the model's name at build time; setText replaces it later.
		this.nameLabel = new JLabel(this.station.name());
		this.nameLabel.setHorizontalAlignment(JLabel.LEADING);
		this.nameLabel.setFont(boldFont);

		// Subbasin label and value
		JLabel subbasinTitleLabel = new JLabel(Messages.getString("Met_Subbasin_Name_L"));
		subbasinTitleLabel.setHorizontalTextPosition(JLabel.RIGHT);
		subbasinTitleLabel.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
		subbasinTitleLabel.setFont(boldFont);
		this.subbasinLabel = new JLabel(this.radiationModel.getSubbasinName());
		this.subbasinLabel.setHorizontalAlignment(JLabel.LEADING);
		this.subbasinLabel.setFont(boldFont);
		
		// Sunshine label and input fields
		this.sunshineLabel = new FormLabel(Messages.getString("Fao56Short_Sunshine_L"), true);
		this.sunshineLabel.setToolTipText(Messages.getString("Fao56Short_Sunshine_TT"));
		this.gageCombo = new ComboBox<String>(DataFormats.GAGE_NAME.getFormat());
		this.gageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));		
		
		double height = this.gageCombo.getMaximumSize().getHeight();
		double minHeight = this.gageCombo.getMinimumSize().getHeight();
		double prefHeight = this.gageCombo.getPreferredSize().getHeight();
		
		// The chooser button is made square, with each side matching the combo's matching height.
		this.gageButton.setMaximumSize(new Dimension((int)height, (int)height));
		this.gageButton.setMinimumSize(new Dimension((int)minHeight, (int)minHeight));
		this.gageButton.setPreferredSize(new Dimension((int)prefHeight, (int)prefHeight));
		
		height = this.gageCombo.getSize().getHeight();
		this.gageButton.setSize((int)height, (int)height);
			
		this.gageButton.setToolTipText(Messages.getString("TempIndex_TempGage_Chooser_TT"));
		this.gageButton.setActionCommand("select_sunshine_gage");
		// The action command is what actionPerformed checks before opening the chooser.
		this.gageButton.addActionListener(this);
		
		// The list has to be loaded before restoreSelection, because the selection is looked up by
		// name within it.
		loadGageList();
		// Passing true selects directly on this thread instead of queuing a task.
		this.restoreSelection(true);
		
		// Layout the panel
		TableLayout panelLayout = new TableLayout(3, 3);
		panelLayout.setColumnFraction(0, 0.75);
		panelLayout.setColumnFraction(1, 0.50);
		panelLayout.setColumnFraction(2, 1.0);
		panelLayout.setColumnAlignment(0, TableLayout.LEFT);
		panelLayout.setColumnAlignment(1, TableLayout.FILL);
		panelLayout.setColumnAlignment(2, TableLayout.CENTER);
		panelLayout.setRowAlignment(0, TableLayout.MIDDLE);
		panelLayout.setRowAlignment(1, TableLayout.MIDDLE);
		panelLayout.setRowAlignment(2, TableLayout.MIDDLE);
		panelLayout.setInsets(12, 4, 4, 4);
		panelLayout.setHorizontalGap(2);
		panelLayout.setVerticalGap(4);
		panelLayout.setRowSizing(0, 0, TableLayout.PREFERRED);
		panelLayout.setRowSizing(1, 0, TableLayout.PREFERRED);
		panelLayout.setRowSizing(2, 0, TableLayout.PREFERRED);

		panelLayout.setColumnSizing(0, 0, TableLayout.PREFERRED);
		panelLayout.setColumnWeight(0, 0.0D);
		panelLayout.setColumnWeight(1, 1D);
		panelLayout.setColumnWeight(2, 0.0D);
		this.setLayout(panelLayout);

		this.add(label);
		this.add(this.nameLabel);
		JButton button = new JButton();
		button.setVisible(false);
		this.add(button);

		this.add(subbasinTitleLabel);
		this.add(this.subbasinLabel);
		JButton button1 = new JButton();
		button1.setVisible(false);
		this.add(button1);
		
		this.add(sunshineLabel);
		this.add(gageCombo);
		this.add(gageButton);		

		this.setControlsEnabled(true);
		}
	
	@Override
	public void reload()
		{
		// Queues a SelectGageTask with the gage name the method currently stores.
		this.restoreSelection(false);
		}
	
	@Override
	public void setText(String name)
		{
		// The label change is deferred to the event thread, and the task ignores a disposed panel.
		SwingUtilities.invokeLater(new SetLabelTextTask(this, name));
		}
	
	/**
	 * With refreshed true the state is set at once. With false, savePermitted is read now and
	 * EnableGageTask applies it later on the event thread. Both paths enable the combo and button
	 * only when saving is permitted and the model holds more than the none entry; for example, a
	 * model size of 1 disables both.
	 */
	public void setControlsEnabled(boolean refreshed)
		{		
		if(refreshed)
			{
			if (this.station.savePermitted())
				{
				if (this.gageCombo.getModel().getSize() > 1)
					{
					this.gageCombo.setEnabled(true);
					this.gageButton.setEnabled(true);
					}
				
				else
					{
					this.gageCombo.setEnabled(false);
					this.gageButton.setEnabled(false);
					}	 
				}
			
			else
				{
				this.gageCombo.setEnabled(false);
				this.gageButton.setEnabled(false);
				}
			}
		
		else
			{		
			boolean savePermitted = this.station.savePermitted(); 
			
			SwingUtilities.invokeLater(new EnableGageTask(this, savePermitted));
			}
		}
	
	/**
	 * Replaces the combo model with the sunshine gage names sorted by the name comparator. The
	 * none entry is inserted at index 0 after sorting, so it comes first whatever the names are.
	 * Callers reselect afterwards, since the model is new. Any NullPointerException while reading
	 * the gage data leaves the old model in place.
	 */
	final void loadGageList()
		{
		try
			{
			List<DataEntry> sunshineList = ProjectDataRegistry.getGageData().getEntries(GageType.SUNSHINE_HOURS);
			Vector<String> sList = new Vector<String>();
		
			for (int i = 0; i < sunshineList.size(); i++)
				{
				sList.add(sunshineList.get(i).getName());
				}
			
			Collections.sort(sList, DataUtil.getNameComparator());
			
			sList.add(0, Messages.getString("Fao56Short_Sunshine_None"));
			
			this.gageCombo.setModel(new DefaultComboBoxModel<String>(sList));
			}
		
		catch(NullPointerException exNull)
			{
			// do nothing
			}
		}
	
	/**
	 * Selects the method's stored gage name. A null or empty name, or one absent from the list,
	 * selects the none entry instead. With refreshed true this happens directly; with false, a
	 * SelectGageTask does the same on the event thread.
	 */
	private void restoreSelection(boolean refreshed)
		{
		if(refreshed)
			{
			String selection = radiationModel.getSunshineGageName();
			
			if (selection != null && selection.length() > 0)
				{
				this.gageCombo.setSelectedItem(selection);
				this.gageCombo.setOriginalValue(selection);
				
				if (this.gageCombo.getSelectedItem() == null)
					{
					this.gageCombo.setSelectedItem(Messages.getString("Fao56Short_Sunshine_None"));
					this.gageCombo.setOriginalValue(Messages.getString("Fao56Short_Sunshine_None"));
					}
				}
			
			else
				{
				this.gageCombo.setSelectedItem(Messages.getString("Fao56Short_Sunshine_None"));
				this.gageCombo.setOriginalValue(Messages.getString("Fao56Short_Sunshine_None"));
				}
			}
		
		else
			{
			String selection = radiationModel.getSunshineGageName();
			
			SwingUtilities.invokeLater(new SelectGageTask(this, selection));
			}
		}
	
	final void refreshGageList(String oldName, String newName)
		{
		// The work is queued with invokeLater so that it runs on the event thread, whichever
		// thread the data callback came from.
		SwingUtilities.invokeLater(new RefreshGageSelectionTask(this, oldName, newName));
		}
	
	final void reloadGages()
		{
		// Queued for the event thread in the same way as refreshGageList.
		SwingUtilities.invokeLater(new ReloadGagesTask(this));
		}

	@Override
	public void actionPerformed(ActionEvent event)
		{
		if (event.getActionCommand().equals("select_sunshine_gage"))
			{
			// Builds a name-sorted map from gage name to B part for the chooser. The loop starts
			// at index 1 so that the none entry at index 0 is skipped.
			TreeMap<String, String> bookmarks = new TreeMap<String, String>(DataUtil.getNameComparator());
			
			for (int i = 1; i < this.gageCombo.getModel().getSize(); i++)
				{
				String gageName = this.gageCombo.getModel().getElementAt(i);
				// Each listed name is looked up as a sunshine-hours gage, and it has to resolve to
				// an entry for getName to be called.
				DataEntry entry = ProjectDataRegistry.getGageData().getEntry(gageName, GageType.SUNSHINE_HOURS);
				bookmarks.put(entry.getName(), entry.getBPart());
				}
			
			ChooserDialog dialog = null;
			// The fourth ancestor decides the dialog's owner. Inside an ExplorerPanel the main
			// frame is used, and inside any other JPanel the third ancestor of that panel is cast
			// to a Frame. Any other ancestor opens no dialog.
			Component parent = this.getParent().getParent().getParent().getParent();
			
			if (parent instanceof ExplorerPanel)
				{
				dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.SUNSHINE_GAGES, this.gageCombo, bookmarks);	
				}
			
			else if(parent instanceof JPanel)
				{
				Frame hmsFrame = (Frame) parent.getParent().getParent().getParent();
				dialog = new ChooserDialog(hmsFrame, ChooserDialog.SUNSHINE_GAGES, this.gageCombo, bookmarks);
				}
						
			if (dialog != null)
				{
				dialog.showDialog();
				}	
			}		
		}
	}
