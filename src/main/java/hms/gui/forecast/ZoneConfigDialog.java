package hms.gui.forecast;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.CopyComponentDialog;
import hms.gui.ItemDescriptionDialog;
import hms.gui.ItemPropertiesDialog;
import hms.gui.NewZoneDialog;
import hms.gui.actions2.MainFrame;
import hms.gui.base.ManagedWindow;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.ZoneNameComparator;
import hms.model.data.ProjectDataRegistry;
import hms.util.EventBus;
import hms.task.DeleteTask;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog listing the zone configurations of one basin model, with buttons to create, copy, rename,
 * delete, describe and open zone and element tables. It holds an acquired model until
 * releaseResources runs.
 */
public class ZoneConfigDialog extends ManagedWindow implements ListSelectionListener {

	JList<String> zoneList;
	JButton copyButton;
	JButton renameButton;
	JButton deleteButton;
	JButton descriptionButton;
	JButton zonesButton;
	JButton elementsButton;
	private BasinModel3 basin;
	BasinModel2 basinZones;
	private BasinZonesListener zonesListener;
	private ZoneConfigurationListener zoneSelectionListener;
	private BasinLifecycleListener basinListener;
	private ProjectListener2 projectListener;

	/**
	 * Constructor that specifies a Frame. The dialog is placed at an offset from
	 * the Frame.
	 *
	 * @param parentFrame
	 *            The parent frame.
	 * @param model
	 *            Editable content for the dialog.
	 */
	public ZoneConfigDialog(Frame parentFrame, BasinModel3 model) {
		super(parentFrame);
		basin = model;
		// Basin model lifecycle listener
		basinListener = new BasinLifecycleListener(this, this, basin);

		// SET MODEL CONTENT
		basinZones = basin.acquireModel();
		// Basin model listener for zones
		zonesListener = new BasinZonesListener(this, this, basinZones);
		projectListener = new ProjectListener2(this, this, Hms.hmsEngine());

		// SET TITLE
		setTitle(buildTitle());

		// SET LOCATION
		setLocationRelativeTo(getParent());
		// The second setLocation overrides the centring above, placing the dialog 225 pixels right
		// and 150 pixels down from the parent's top-left corner.
		Point parentLocation = getParent().getLocation();
		setLocation(new Point(parentLocation.x + 225, parentLocation.y + 150));

		// BUILD UI
		buildUi();
	}

	/**
	 * Constructor that specifies a Dialog. The dialog is placed at an offset from
	 * the parent dialog.
	 *
	 * @param parentDialog
	 *            The parent dialog that owns this dialog.
	 * @param model
	 *            Editable content for the dialog.
	 */
	public ZoneConfigDialog(Dialog parentDialog, BasinModel3 model) {
		super(parentDialog);
		basin = model;
		// Basin model lifecycle listener
		basinListener = new BasinLifecycleListener(this, this, basin);

		// SET MODEL CONTENT
		basinZones = basin.acquireModel();
		// Basin model listener for zones
		zonesListener = new BasinZonesListener(this, this, basinZones);
		projectListener = new ProjectListener2(this, this, Hms.hmsEngine());

		// SET TITLE
		setTitle(buildTitle());

		// SET LOCATION
		setLocationRelativeTo(getParent());
		Point parentLocation = getParent().getLocation();
		setLocation(new Point(parentLocation.x + 225, parentLocation.y + 150));

		// BUILD UI
		buildUi();
	}

	/**
	 * Constructor that does NOT specify a Frame.
	 *
	 * @param model
	 *            Editable content for this dialog.
	 */
	public ZoneConfigDialog(BasinModel3 model) {
		basin = model;
		// Basin model lifecycle listener
		basinListener = new BasinLifecycleListener(this, this, basin);

		// SET MODEL CONTENT
		basinZones = basin.acquireModel();
		// Basin model listener for zones
		zonesListener = new BasinZonesListener(this, this, basinZones);
		projectListener = new ProjectListener2(this, this, Hms.hmsEngine());

		// SET TITLE
		setTitle(buildTitle());

		// SET LOCATION
		MainFrame parentFrame = Hms.hmsFrame();
		// Without a main frame, the dialog is centred on the screen's centre point using its
		// current size, which is taken before buildUi runs.
		if (parentFrame == null) {
			setLocationRelativeTo(null); // Center on screen
			Point screenCenter = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			setLocation(
					new Point(screenCenter.x - (getSize().width / 2), screenCenter.y - (getSize().height / 2)));
		} else {
			setLocationRelativeTo(parentFrame);
			Point mainLocation = Hms.hmsFrame().getLocation();
			// Offset from the main frame by the same 225 by 150 pixels the other constructors use.
			setLocation(new Point(mainLocation.x + 225, mainLocation.y + 150));
		}

		// BUILD UI
		buildUi();
	}

	/**
	 * Notifies the dialog manager.
	 */
	@Override
	public void releaseDialogs() {
		// Only the dialog manager is notified here; the listeners and the model are released in
		// releaseResources.
		Hms.hmsDialogManager().clearZoneConfigDialog();
	}

	private String buildTitle() {
		// For example, a basin named "Upper" gives the localized title followed by " [Upper]".
		return Messages.getString("ZoneConfigMD_Title").concat(" [" + basin.getNameSync() + "]");
	}

	/**
	 * This method updates the title of the dialog on the GUI event queue.
	 */
	protected void updateTitle() {
		final String title = buildTitle();
		// The title is built on the caller's thread, while setTitle runs on the event queue.
		SwingUtilities.invokeLater(new SetTitleTask2(this, title));
	}

	/**
	 * This method adds a zone configuration name to the zone list on the GUI
	 * event queue.
	 *
	 * @param configName
	 *            The name of a zone configuration to add to the zoneList
	 */
	protected void addZoneToList(final String configName) {
		// Model listeners can fire off the event thread, so list changes are queued onto it.
		SwingUtilities.invokeLater(new AddZoneTask(this, configName));
	}

	/**
	 * This method removes a zone configuration name from the zone list on the GUI
	 * event queue.
	 *
	 * @param configName
	 *            The name of a zone configuration to remove from the zoneList
	 */
	protected void removeZoneFromList(final String configName) {
		SwingUtilities.invokeLater(new RemoveZoneTask(this, configName));
	}

	@Override
	public void releaseListeners() {
		// DETACH FROM SELECTED ZONE CONFIGURATION
		try {
			zoneSelectionListener.detach();
			zoneSelectionListener = null;
		} catch (NullPointerException e) {
			/* no issue */
		}
		// DETACH FROM BASIN MODEL
		try {
			zonesListener.detach();
			zonesListener = null;
		} catch (NullPointerException npe) {
			/* no issue */
		}
		// DETACH FROM BASIN
		try {
			basinListener.unregister();
			basinListener = null;
		} catch (NullPointerException npe) {
			/* no issue */
		}
		// DETACH FROM PROJECT
		try {
			projectListener.detach();
			projectListener = null;
		} catch (NullPointerException npe) {
			/* no issue */
		}
		// RELEASE ACQUIRED MODEL
		basinZones = null;
		basin.release();
		basin = null;
	} // end releaseResources

	/**
	 * Every button except New stays disabled until valueChanged sees a selection.
	 */
	protected void buildUi() {
		DefaultListModel<String> model = createZoneListModel();

		zoneList = new JList<>(model);
		// Single selection is required because every action reads only getSelectedValue.
		zoneList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		zoneList.setVisibleRowCount(12);
		zoneList.addListSelectionListener(this);

		// now we make sure that it has a scrollbar as necessary
		JScrollPane zoneScrollPane = new JScrollPane(zoneList);
		zoneScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		zoneScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// BUTTON PANEL
		JPanel buttonPanel = new JPanel();
		// New zone button
		JButton newButton = new JButton(Messages.getString("ZoneConfigMD_New"));
		newButton.setToolTipText(Messages.getString("ZoneConfigMD_New_TT"));
		newButton.addActionListener(new NewZoneAction(this));
		// Disable the button if the file cannot be written
		if (!ErrorProcessor.canProjectFilesBeSaved())
			newButton.setEnabled(false);
		// Copy zone button
		copyButton = new JButton(Messages.getString("ZoneConfigMD_Copy"));
		copyButton.setToolTipText(Messages.getString("ZoneConfigMD_Copy_TT"));
		copyButton.setEnabled(false);
		copyButton.addActionListener(new CopyZoneAction(this));
		// Rename zone button
		renameButton = new JButton(Messages.getString("ZoneConfigMD_Rename"));
		renameButton.setToolTipText(Messages.getString("ZoneConfigMD_Rename_TT"));
		renameButton.setEnabled(false);
		renameButton.addActionListener(new RenameZoneAction(this));
		// Delete zone button
		deleteButton = new JButton(Messages.getString("ZoneConfigMD_Delete"));
		deleteButton.setToolTipText(Messages.getString("ZoneConfigMD_Delete_TT"));
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new DeleteZoneAction(this));
		// Edit description button
		descriptionButton = new JButton(Messages.getString("ZoneConfigMD_Description"));
		descriptionButton.setToolTipText(Messages.getString("ZoneConfigMD_Description_TT"));
		descriptionButton.setEnabled(false);
		descriptionButton.addActionListener(new DescriptionAction(this));
		// Zones table button
		zonesButton = new JButton(Messages.getString("ZoneConfigMD_Zones_L"));
		zonesButton.setToolTipText(Messages.getString("ZoneConfigMD_Zones_TT"));
		zonesButton.setEnabled(false);
		zonesButton.addActionListener(new ZonesAction(this));
		// Elements table button
		elementsButton = new JButton(Messages.getString("ZoneConfigMD_Elements_L"));
		elementsButton.setToolTipText(Messages.getString("ZoneConfigMD_Elements_TT"));
		elementsButton.setEnabled(false);
		elementsButton.addActionListener(new ElementsAction(this));
		// Placement
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstraints lc = new GridBagConstraints();
		lc.anchor = GridBagConstraints.CENTER;
		lc.fill = GridBagConstraints.HORIZONTAL;
		lc.ipadx = 8;
		// Struts in column 0 and column 2 span 7 rows and frame a single button column. The
		// buttons sit on even rows 0 to 12, with 4-pixel vertical struts on the odd rows between
		// them.
		lc.gridheight = 7;
		buttonPanel.add(Box.createHorizontalStrut(8), lc);
		lc.gridheight = 1;
		lc.gridx = 1;
		buttonPanel.add(newButton, lc);
		lc.gridy = 1;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 2;
		buttonPanel.add(copyButton, lc);
		lc.gridy = 3;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 4;
		buttonPanel.add(renameButton, lc);
		lc.gridy = 5;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 6;
		buttonPanel.add(deleteButton, lc);
		lc.gridy = 7;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 8;
		buttonPanel.add(descriptionButton, lc);
		lc.gridy = 9;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 10;
		buttonPanel.add(zonesButton, lc);
		lc.gridy = 11;
		buttonPanel.add(Box.createVerticalStrut(4), lc);
		lc.gridy = 12;
		buttonPanel.add(elementsButton, lc);
		lc.gridheight = 7;
		lc.gridx = 2;
		lc.gridy = 0;
		buttonPanel.add(Box.createHorizontalStrut(8), lc);

		// PANEL FOR ZONE LIST AND BUTTONS
		JPanel zonePanel = new JPanel();
		zonePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createTitledBorder(Messages.getString("ZoneConfigMD_Current"))));
		zonePanel.setLayout(new GridBagLayout());
		// Zone list scroll pane
		GridBagConstraints leftConstraints = new GridBagConstraints();
		leftConstraints.gridx = 0;
		leftConstraints.gridy = 0;
		leftConstraints.gridwidth = 2;
		leftConstraints.gridheight = 2;
		leftConstraints.weightx = 2.0;
		leftConstraints.weighty = 2.0;
		leftConstraints.insets = new Insets(4, 4, 4, 0);
		leftConstraints.anchor = GridBagConstraints.NORTH;
		leftConstraints.fill = GridBagConstraints.BOTH;
		zonePanel.add(zoneScrollPane, leftConstraints);
		// Button panel
		GridBagConstraints rightConstraints = new GridBagConstraints();
		rightConstraints.gridx = 2;
		rightConstraints.gridy = 0;
		rightConstraints.gridwidth = 1;
		rightConstraints.gridheight = 1;
		rightConstraints.weightx = 0.0;
		rightConstraints.weighty = 0.0;
		rightConstraints.insets = new Insets(4, 0, 0, 0);
		rightConstraints.anchor = GridBagConstraints.NORTH;
		rightConstraints.fill = GridBagConstraints.NONE;
		zonePanel.add(buttonPanel, rightConstraints);

		// ADD CONTENT PANEL
		this.getContentPane().add(zonePanel);

	} // END buildUi

	private DefaultListModel<String> createZoneListModel() {
		// MAKE LIST MODEL
		DefaultListModel<String> model = new DefaultListModel<>();
		// ADD ALL ZONES
		List<ZoneConfiguration> list = basinZones.getZoneConfigurations();
		// The returned list is sorted in place with ZoneNameComparator. AddZoneTask later inserts
		// using the collator, so the two orderings should agree.
		Collections.sort(list, new ZoneNameComparator());
		Iterator<ZoneConfiguration> iter = list.iterator();
		while (iter.hasNext()) {
			ZoneConfiguration zone = iter.next();
			model.addElement(zone.getName());
		}
		return model;
	}

	protected void newZone() {
		NewZoneDialog dlg = new NewZoneDialog(this, basin);
		dlg.showDialog();
	}

	protected void copyZone() {
		String zoneString = zoneList.getSelectedValue();
		// When nothing is selected the name is null, and the lookup is expected to return null so
		// that no dialog opens.
		ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
		if (config != null) {
			// CREATE COPY ZONE CONFIGURATION DIALOG
			CopyComponentDialog dlg = new CopyComponentDialog(this, config, basin);
			dlg.setVisible(true);

		}
	}

	protected void renameZone() {
		String zoneString = zoneList.getSelectedValue();
		ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
		if (config != null) {
			ItemPropertiesDialog dlg = new ItemPropertiesDialog(this, config, basin);
			dlg.showDialog();
		}
	}

	protected void deleteZone() {
		// Get the zone configuration
		String configName = zoneList.getSelectedValue();
		// Ask user if she really wants to delete the object
		if (ProjectDataRegistry.getSettings().isConfirmDeleteEnabled()) {
			// Get the dialog message and title
			String message = Messages.getString("PE1_DeleteMessage_ZoneConfiguration");
			String title = basinZones.name();
			// Post the dialog and get the user's decision
			int decision = JOptionPane.showConfirmDialog(this, MessageFormat.format(message, configName),
					title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Delete the object if the user wants
			if (decision == JOptionPane.YES_OPTION) {
				DeleteTask task = new DeleteTask(NodeType.ZONE_CONFIGURATION, configName);
				task.setValue(basin);
				EventBus.post(task);
			}
		} else {
			// Send delete event without asking user
			DeleteTask task = new DeleteTask(NodeType.ZONE_CONFIGURATION, configName);
			task.setValue(basin);
			EventBus.post(task);
		}
	}

	protected void openZonesWindow() {
		String zoneString = zoneList.getSelectedValue();
		ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
		// GET EXISTING ZONES WINDOW AMONG OWNED WINDOWS
		Window[] windows = this.getOwnedWindows();
		// At most one zones window is reused. It is retargeted to the current configuration, which
		// may be null, rather than opening a second one.
		if (windows.length > 0) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isVisible() && windows[i] instanceof ZonesWindow && windows[i].isDisplayable()) {
					ZonesWindow zonesWindow = (ZonesWindow) windows[i];
					zonesWindow.setZoneConfiguration(config);
					zonesWindow.toFront();
					return;
				}
			}
		}
		// CREATE NEW ZONES WINDOW IF NECESSARY
		ZonesWindow newZonesWindow = new ZonesWindow(this, basin, config);
		newZonesWindow.open();
	}

	protected void openElementsWindow() {
		String zoneString = zoneList.getSelectedValue();
		ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
		// GET EXISTING ELEMENTS WINDOW AMONG OWNED WINDOWS
		Window[] windows = this.getOwnedWindows();
		if (windows.length > 0) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isVisible() && windows[i] instanceof ZoneConfigDialog2
						&& windows[i].isDisplayable()) {
					ZoneConfigDialog2 elementsWindow = (ZoneConfigDialog2) windows[i];
					elementsWindow.replaceZones(config);
					elementsWindow.toFront();
					return;
				}
			}
		}
		// CREATE NEW ELEMENTS WINDOW
		ZoneConfigDialog2 newElementsWindow = new ZoneConfigDialog2(this, basin, config);
		newElementsWindow.showDialog();
	}

	/**
	 * Returns the first visible, displayable elements window owned by this dialog, or null when
	 * there is none.
	 */
	final ZoneConfigDialog2 findElementsWindow() {
		// GET EXISTING ELEMENTS WINDOW AMONG OWNED WINDOWS
		ZoneConfigDialog2 elementsWindow = null;
		Window[] windows = this.getOwnedWindows();
		if (windows.length > 0) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isVisible() && windows[i] instanceof ZoneConfigDialog2
						&& windows[i].isDisplayable()) {
					elementsWindow = (ZoneConfigDialog2) windows[i];
					break;
				}
			}
		}
		return elementsWindow;
	}

	/**
	 * Returns the first visible, displayable zones window owned by this dialog, or null when there
	 * is none.
	 */
	final ZonesWindow findZonesWindow() {
		// GET EXISTING ZONES WINDOW AMONG OWNED WINDOWS
		ZonesWindow zonesWindow = null;
		Window[] windows = this.getOwnedWindows();
		if (windows.length > 0) {
			for (int i = 0; i < windows.length; i++) {
				if (windows[i].isVisible() && windows[i] instanceof ZonesWindow && windows[i].isDisplayable()) {
					zonesWindow = (ZonesWindow) windows[i];
					break;
				}
			}
		}
		return zonesWindow;
	}

	protected void editDescription() {
		String zoneString = zoneList.getSelectedValue();
		ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
		ItemDescriptionDialog dlg = null;
		if (config != null) {
			try {
				dlg = new ItemDescriptionDialog(this, config);
				dlg.showDialog();
			} catch (NullPointerException npe) {
				/* nothing to do */}
		}
	}

	/**
	 * This method updates the state of all buttons and of open zones and elements
	 * windows from the current selection in the zone configuration list.
	 *
	 * @param equal
	 *            True to update immediately, false to queue the update on the GUI
	 *            event queue.
	 */
	private void updateButtons(boolean equal) {
		if (equal) {
			// BUTTONS INITIALLY DISABLED
			copyButton.setEnabled(false);
			renameButton.setEnabled(false);
			deleteButton.setEnabled(false);
			descriptionButton.setEnabled(false);
			zonesButton.setEnabled(false);
			elementsButton.setEnabled(false);
			// BUTTONS ARE ENABLED WHEN A ZONE CONFIGURATION IS SELECTED
			if (zoneList.getSelectedIndex() >= 0) {
				String zoneString = zoneList.getSelectedValue();
				// The selected name is assumed to be present in the model; a null config would
				// fail at getElements below.
				ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
				// Disable the buttons if the project files are read only
				if (ErrorProcessor.canProjectFilesBeSaved()) {
					copyButton.setEnabled(true);
					renameButton.setEnabled(true);
					deleteButton.setEnabled(true);
					descriptionButton.setEnabled(true);
					zonesButton.setEnabled(true);
					// The elements button needs at least one element in the configuration.
					if (config.getElements().size() > 0)
						elementsButton.setEnabled(true);
				}
				// Update open zones and elements windows
				ZonesWindow zonesWindow = findZonesWindow();
				if (zonesWindow != null)
					zonesWindow.setZoneConfiguration(config);
				ZoneConfigDialog2 elementsWindow = findElementsWindow();
				if (elementsWindow != null)
					elementsWindow.replaceZones(config);
			}
		} else {
			// RUN THE SAME UPDATE LATER ON THE AWT EVENT QUEUE
			SwingUtilities.invokeLater(new ButtonStateTask(this));
		}

	}

	/**
	 * This method is called when the list selection is changed in order to update
	 * the state of the other components of the dialog.
	 *
	 * @param e
	 *            The list selection event.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Only handle selections that finish adjusting
		if (!e.getValueIsAdjusting()) {
			// Buttons are updated before the zone listener is swapped. The old zone listener is
			// detached so that at most one zone is watched at a time.
			updateButtons(true);
			// Stop listening to the previously selected zone
			if (zoneSelectionListener != null) {
				zoneSelectionListener.detach();
				zoneSelectionListener = null;
			}
			// Listen to the currently selected zone
			String zoneString = zoneList.getSelectedValue();
			ZoneConfiguration config = basinZones.getZoneConfiguration(zoneString);
			if (config != null)
				zoneSelectionListener = new ZoneConfigurationListener(this, this, config);
		}
	}
} // end ZoneConfigDialog class
