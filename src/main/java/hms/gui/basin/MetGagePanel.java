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
import hms.model.met.cloudcover.LayeredCloudCover;
import hms.model.met.radiation.longwave.AbstractLongwaveMethod;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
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
 * A panel containing GUI components to specify the cloud gages in use.
 */
@Deprecated
public class MetGagePanel extends BasePanel implements ActionListener {
	/** Station for this panel */
	protected MetModel metStation;

	private AbstractLongwaveMethod subbasin;
	
	private LayeredCloudCover metSettings;

	protected JLabel metNameLabel, subbasinNameLabel;
	
	/** Combo Box of high altitude gages */
	ComboBox<String> highAltGageBox;
	/** Used to start the gage chooser for high altitude */
	JButton highAltGageButton;
	
	/** Combo Box of mid altitude gages */
	ComboBox<String> midAltGageBox;
	/** Used to start the gage chooser for mid altitude */
	JButton midAltGageButton;
	
	/** Combo Box of low altitude gages */
	ComboBox<String> lowAltGageBox;
	/** Used to start the gage chooser for low altitude */
	JButton lowAltGageButton;
	
	/** Collection of high percent gages */
	ComboBox<String> highPercentGageBox;
	/** Used to start the gage chooser for high percent */
	JButton highPercentGageButton;
	
	/** Collection of mid percent gages */
	ComboBox<String> midPercentGageBox;
	/** Used to start the gage chooser for mid percent */
	JButton midPercentGageButton;
	
	/** Collection of low percent gages */
	ComboBox<String> lowPercentGageBox;
	/** Used to start the gage chooser for low percent */
	JButton lowPercentGageButton;

	/** Used to keep the GUI current whenever the gage data changes */
	private DataRefreshListener settingsUpdater;
	/** Listens to the cloud gage settings of this panel */
	private CloudGageListener settingsSaver;


	/**
	 * Create a new panel to input the gage information
	 * 
	 * @param metModel
	 *            Node to edit
	 * @param subbasinName
	 *            Name of subbasin to edit
	 */
	public MetGagePanel(MetModel metModel, String subbasinName) {
		/* Remember some things */
		metStation = metModel;
		// The subbasin's longwave and settings objects are cast to the cloud types this panel
		// edits; a subbasin name not known to the met model, or another method type, fails here.
		subbasin = metStation
				.getSubbasin(subbasinName).getLongwaveRadiation();
		metSettings = (LayeredCloudCover) metStation.getSubbasin(
				subbasinName).getCloudCover();

		/* Listen to the cloud gage settings. */
		settingsSaver = new CloudGageListener(this, this, metSettings);

		/* Listen if the gage data changes. */
		settingsUpdater = new DataRefreshListener(this, this, ProjectDataRegistry
				.getGageData());

		/* Build all the components. */
		buildComponents();
	}
	
	/**
	 * Indicate if text has been modified
	 * 
	 * @param nodeType
	 *            The nodeType that is being checked
	 * @return <code>true</code> if changed, otherwise <code>false</code>
	 */
	@Override
	public boolean needsSave(NodeType nodeType) {
		// Only the met node type is tracked by this panel; any other type always reports
		// unmodified.
		if (nodeType.equals(NodeType.MET)) {
			if (highAltGageBox.isModified() || midAltGageBox.isModified()
					|| lowAltGageBox.isModified()
					|| highPercentGageBox.isModified()
					|| midPercentGageBox.isModified()
					|| lowPercentGageBox.isModified())
				return true;
		}

		return false;
	}

	/**
	 * Release the listeners and the edited objects.
	 */
	@Override
	public void dispose() {
		// Release the data refresh listener
		if (settingsUpdater != null) {
			settingsUpdater.detach();
			settingsUpdater = null;
		}

		// Release the gage selection listener
		if (settingsSaver != null) {
			settingsSaver.detach();
			settingsSaver = null;
		}

		/* Release everything else */
		metStation = null;
		subbasin = null;

		// The flag is set after the listeners are released so that no callback from them arrives
		// once the panel reports itself disposed.
		disposed = true;
	}
	

	/**
	 * Create all of the needed components on this panel.
	 */
	public void buildComponents() {
		Font font = getFont();
		Font bFont = new Font(font.getName(), Font.BOLD, font.getSize());

		/**
		 * -- Met Name ----------------------------------------------------------------
		 */
		JLabel prompter = new JLabel(Messages.getString("Met_Name_L"));
		prompter.setHorizontalTextPosition(SwingConstants.RIGHT);
		prompter.setToolTipText(Messages.getString("Met_Name_TT"));
		prompter.setFont(bFont);

		metNameLabel = new JLabel(metStation.name());
		metNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		metNameLabel.setFont(bFont);

		// The hidden save and cancel buttons fill the third column of the first two rows, since
		// the table layout places components in add order, three per row.
		JButton saveButton = new JButton();
		saveButton.setVisible(false);

		/**
		 * -- Subbasin Name -----------------------------------------------------------
		 */
		JLabel subbasinNameL = new JLabel(Messages.getString("Met_Subbasin_Name_L"));
		subbasinNameL.setHorizontalTextPosition(SwingConstants.RIGHT);
		subbasinNameL.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
		subbasinNameL.setFont(bFont);

		subbasinNameLabel = new JLabel(subbasin.getName());
		subbasinNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		subbasinNameLabel.setFont(bFont);

		JButton cancelButton = new JButton();
		cancelButton.setVisible(false);

		/**
		 * -- High Altitude ---------------------------------------------------------------
		 */
		FormLabel highAltLabel = new FormLabel(
				Messages.getString("ThreeLayerCloud_HighAltGage_L"), true);
		highAltLabel.setToolTipText(Messages
				.getString("ThreeLayerCloud_HighAltGage_TT"));

		highAltGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		highAltGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		// The chooser button is sized as a square matching the combo box height for each of
		// maximum, minimum and preferred sizes, so it lines up with the box in the row.
		int maxDim = (int) highAltGageBox.getMaximumSize().getHeight();
		int minDim = (int) highAltGageBox.getMinimumSize().getHeight();
		int prefDim = (int) highAltGageBox.getPreferredSize().getHeight();
		highAltGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		highAltGageButton.setMinimumSize(new Dimension(minDim, minDim));
		highAltGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		// Before layout the box usually has zero size, so this square is normally 0 by 0 until the
		// layout sets real bounds.
		int altSize = (int) highAltGageBox.getSize().getHeight();
		highAltGageButton.setSize(altSize, altSize);
		highAltGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_HighAltGage_Button"));
		highAltGageButton.setActionCommand("select_high_altitude_gage"); // NON-NLS
		highAltGageButton.addActionListener(this);

		// The list is populated before the stored value is loaded, because loading selects by name
		// and a name absent from the model falls back to "None".
		populateHighAltGages();
		loadHighAltGage(true);

		/**
		 * -- High Percent ----------------------------------------------------------------
		 */
		FormLabel highPercentLabel = new FormLabel(Messages
				.getString("ThreeLayerCloud_HighPercentGage_L"), true);
		highPercentLabel.setToolTipText(Messages
				.getString("ThreeLayerCloud_HighPercentGage_TT"));

		highPercentGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		highPercentGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		maxDim = (int) highPercentGageBox.getMaximumSize().getHeight();
		minDim = (int) highPercentGageBox.getMinimumSize().getHeight();
		prefDim = (int) highPercentGageBox.getPreferredSize().getHeight();
		highPercentGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		highPercentGageButton.setMinimumSize(new Dimension(minDim, minDim));
		highPercentGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		altSize = (int) highPercentGageBox.getSize().getHeight();
		highPercentGageButton.setSize(altSize, altSize);
		highPercentGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_HighPercentGage_Button"));
		highPercentGageButton.setActionCommand("select_high_cover_gage"); // NON-NLS
		highPercentGageButton.addActionListener(this);

		populateHighPercentGages();
		loadHighPercentGage(true);

		/**
		 * -- Mid Altitude ---------------------------------------------------------------
		 */
		FormLabel midAltLabel = new FormLabel(Messages
				.getString("ThreeLayerCloud_MidAltGage_L"), true);
		midAltLabel.setToolTipText(Messages.getString("ThreeLayerCloud_MidAltGage_TT"));

		midAltGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		midAltGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		maxDim = (int) midAltGageBox.getMaximumSize().getHeight();
		minDim = (int) midAltGageBox.getMinimumSize().getHeight();
		prefDim = (int) midAltGageBox.getPreferredSize().getHeight();
		midAltGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		midAltGageButton.setMinimumSize(new Dimension(minDim, minDim));
		midAltGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		altSize = (int) midAltGageBox.getSize().getHeight();
		midAltGageButton.setSize(altSize, altSize);
		midAltGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_MidAltGage_Button"));
		midAltGageButton.setActionCommand("select_mid_altitude_gage"); // NON-NLS
		midAltGageButton.addActionListener(this);

		populateMidAltGages();
		loadMidAltGage(true);

		/**
		 * -- Mid Percent ----------------------------------------------------------------
		 */
		FormLabel midPercentLabel = new FormLabel(Messages
				.getString("ThreeLayerCloud_MidPercentGage_L"), true);
		midPercentLabel.setToolTipText(Messages
				.getString("ThreeLayerCloud_MidPercentGage_TT"));

		midPercentGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		midPercentGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		maxDim = (int) midPercentGageBox.getMaximumSize().getHeight();
		minDim = (int) midPercentGageBox.getMinimumSize().getHeight();
		prefDim = (int) midPercentGageBox.getPreferredSize().getHeight();
		midPercentGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		midPercentGageButton.setMinimumSize(new Dimension(minDim, minDim));
		midPercentGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		altSize = (int) midPercentGageBox.getSize().getHeight();
		midPercentGageButton.setSize(altSize, altSize);
		midPercentGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_MidPercentGage_Button"));
		midPercentGageButton.setActionCommand("select_mid_cover_gage"); // NON-NLS
		midPercentGageButton.addActionListener(this);

		populateMidPercentGages();
		loadMidPercentGage(true);

		/**
		 * -- Low Altitude ---------------------------------------------------------------
		 */
		FormLabel lowAltLabel = new FormLabel(Messages
				.getString("ThreeLayerCloud_LowAltGage_L"), true);
		lowAltLabel.setToolTipText(Messages.getString("ThreeLayerCloud_LowAltGage_TT"));

		lowAltGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		lowAltGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		maxDim = (int) lowAltGageBox.getMaximumSize().getHeight();
		minDim = (int) lowAltGageBox.getMinimumSize().getHeight();
		prefDim = (int) lowAltGageBox.getPreferredSize().getHeight();
		lowAltGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		lowAltGageButton.setMinimumSize(new Dimension(minDim, minDim));
		lowAltGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		altSize = (int) lowAltGageBox.getSize().getHeight();
		lowAltGageButton.setSize(altSize, altSize);
		lowAltGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_LowAltGage_Button"));
		lowAltGageButton.setActionCommand("select_low_altitude_gage"); // NON-NLS
		lowAltGageButton.addActionListener(this);

		populateLowAltGages();
		loadLowAltGage(true);

		/**
		 * -- Low Percent ----------------------------------------------------------
		 */
		FormLabel lowPercentLabel = new FormLabel(Messages
				.getString("ThreeLayerCloud_LowPercentGage_L"), true);
		lowPercentLabel.setToolTipText(Messages
				.getString("ThreeLayerCloud_LowPercentGage_TT"));

		lowPercentGageBox = new ComboBox<String>(DataFormats.DateFormat.value());

		lowPercentGageButton = new JButton(IconStore
				.getIcon("DIALOG_GageChooser")); // NON-NLS
		maxDim = (int) lowPercentGageBox.getMaximumSize().getHeight();
		minDim = (int) lowPercentGageBox.getMinimumSize().getHeight();
		prefDim = (int) lowPercentGageBox.getPreferredSize().getHeight();
		lowPercentGageButton.setMaximumSize(new Dimension(maxDim, maxDim));
		lowPercentGageButton.setMinimumSize(new Dimension(minDim, minDim));
		lowPercentGageButton.setPreferredSize(new Dimension(prefDim, prefDim));
		altSize = (int) lowPercentGageBox.getSize().getHeight();
		lowPercentGageButton.setSize(altSize, altSize);
		lowPercentGageButton.setToolTipText(Messages
				.getString("ThreeLayerCloud_LowPercentGage_Button"));
		lowPercentGageButton.setActionCommand("select_low_cover_gage"); // NON-NLS
		lowPercentGageButton.addActionListener(this);

		populateLowPercentGages();
		loadLowPercentGage(true);

		/**
		 * -- Panel Layout
		 * -------------------------------------------------------------------
		 */
		TableLayout tl = new TableLayout(9, 3);
		tl.setColumnFraction(0, 0.75);
		tl.setColumnFraction(1, 0.5);
		tl.setColumnFraction(2, 1.0);
		tl.setColumnAlignment(0, TableLayout.LEFT);
		tl.setColumnAlignment(1, TableLayout.FILL);
		tl.setColumnAlignment(2, TableLayout.CENTER);
		tl.setRowAlignment(0, TableLayout.MIDDLE);
		tl.setRowAlignment(1, TableLayout.MIDDLE);
		tl.setRowAlignment(2, TableLayout.MIDDLE);
		tl.setRowAlignment(3, TableLayout.MIDDLE);
		tl.setRowAlignment(4, TableLayout.MIDDLE);
		tl.setRowAlignment(5, TableLayout.MIDDLE);
		tl.setRowAlignment(6, TableLayout.MIDDLE);
		tl.setRowAlignment(7, TableLayout.MIDDLE);
		tl.setRowAlignment(8, TableLayout.MIDDLE);
		tl.setInsets(12, 4, 4, 4);
		tl.setHorizontalGap(2);
		tl.setVerticalGap(4);
		tl.setCellHorizontalAlignment(0, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(1, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(2, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(3, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(4, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(5, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(6, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(7, 0, TableLayout.RIGHT);
		tl.setCellHorizontalAlignment(8, 0, TableLayout.RIGHT);
		tl.setCellVerticalAlignment(0, 0, TableLayout.RIGHT);
		tl.setColumnWeight(0, 0.0);
		tl.setColumnWeight(1, 1.0);
		tl.setColumnWeight(2, 0.0);
		setLayout(tl);

		add(prompter);
		add(metNameLabel);
		add(saveButton);

		add(subbasinNameL);
		add(subbasinNameLabel);
		add(cancelButton);

		add(highAltLabel);
		add(highAltGageBox);
		add(highAltGageButton);

		add(highPercentLabel);
		add(highPercentGageBox);
		add(highPercentGageButton);

		add(midAltLabel);
		add(midAltGageBox);
		add(midAltGageButton);

		add(midPercentLabel);
		add(midPercentGageBox);
		add(midPercentGageButton);

		add(lowAltLabel);
		add(lowAltGageBox);
		add(lowAltGageButton);

		add(lowPercentLabel);
		add(lowPercentGageBox);
		add(lowPercentGageButton);

		// Called once more after all six boxes exist so that every box is enabled or disabled; the
		// earlier calls during building could skip boxes not yet created.
		setGagesEnabled(true);
	}


	/**
	 * Enable the gage boxes and buttons; <code>true</code> does it at once,
	 * <code>false</code> later on the event thread.
	 */
	public void setGagesEnabled(boolean immediate) {
		// True does the work at once on the calling thread, false queues a task on the Swing
		// event thread. Callers during construction pass true.
		if (immediate) {
			if (metStation.savePermitted()) {
				try {
					// A size below 2 means the model holds only the "None" entry, so there is
					// nothing to choose and both the box and its chooser button are disabled.
					if (highPercentGageBox.getModel().getSize() < 2) {
						highPercentGageBox.setEnabled(false);
						highPercentGageButton.setEnabled(false);
					} else {
						highPercentGageBox.setEnabled(true);
						highPercentGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
				try {
					if (midPercentGageBox.getModel().getSize() < 2) {
						midPercentGageBox.setEnabled(false);
						midPercentGageButton.setEnabled(false);
					} else {
						midPercentGageBox.setEnabled(true);
						midPercentGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
				try {
					if (lowPercentGageBox.getModel().getSize() < 2) {
						lowPercentGageBox.setEnabled(false);
						lowPercentGageButton.setEnabled(false);
					} else {
						lowPercentGageBox.setEnabled(true);
						lowPercentGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
				try {
					if (highAltGageBox.getModel().getSize() < 2) {
						highAltGageBox.setEnabled(false);
						highAltGageButton.setEnabled(false);
					} else {
						highAltGageBox.setEnabled(true);
						highAltGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
				try {
					if (midAltGageBox.getModel().getSize() < 2) {
						midAltGageBox.setEnabled(false);
						midAltGageButton.setEnabled(false);
					} else {
						midAltGageBox.setEnabled(true);
						midAltGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
				try {
					if (lowAltGageBox.getModel().getSize() < 2) {
						lowAltGageBox.setEnabled(false);
						lowAltGageButton.setEnabled(false);
					} else {
						lowAltGageBox.setEnabled(true);
						lowAltGageButton.setEnabled(true);
					}
				} catch (NullPointerException e) {
					// Ignore; the boxes may not all be built yet.
				}
			} else {
				// Without save permission every box and button is disabled regardless of how many
				// gages exist. This branch has no null guard, so it assumes all six boxes are
				// built.
				highAltGageBox.setEnabled(false);
				highAltGageButton.setEnabled(false);
				midAltGageBox.setEnabled(false);
				midAltGageButton.setEnabled(false);
				lowAltGageBox.setEnabled(false);
				lowAltGageButton.setEnabled(false);
				highPercentGageBox.setEnabled(false);
				highPercentGageButton.setEnabled(false);
				midPercentGageBox.setEnabled(false);
				midPercentGageButton.setEnabled(false);
				lowPercentGageBox.setEnabled(false);
				lowPercentGageButton.setEnabled(false);
			}
		} else {
			// The queued task is expected to call back with true on the event thread.
			SwingUtilities.invokeLater(new SetGagesEnabledTask(this));
		}
	}

	/**
	 * @see hms.gui.panels.BasePanel#refresh()
	 */
	@Override
	public void reload() {
		// Each load passes false, so the new values are applied later on the event thread rather
		// than during this call.
		loadHighAltGage(false);
		loadMidAltGage(false);
		loadLowAltGage(false);
		loadHighPercentGage(false);
		loadMidPercentGage(false);
		loadLowPercentGage(false);
	}

	/**
	 * Populate the high altitude combo box with the high altitude gages.
	 */
	protected void populateHighAltGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			// Only gages of the altitude type are listed; the three altitude boxes share this type
			// and the three percent boxes use the percent type.
			gages = ProjectDataRegistry.getGageData().getGages(GageType.ALTITUDE);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			// The "None" entry is inserted after sorting so it always stays first; the chooser
			// loop and the size-below-2 check both rely on it being at index 0.
			gageList.add(0, Messages.getString("ThreeLayerCloud_HighAltGage_None"));

			// Update the gage combo box
			highAltGageBox
					.setModel(new DefaultComboBoxModel<String>(gageList));
			// Re-evaluated after every model change because enabling depends on the number of
			// entries in the new model.
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the high altitude value.
	 */
	protected void loadHighAltGage(boolean immediate) {
		// When false, the stored name is read now but applied later on the event thread by a
		// separate task; refresh uses this path.
		if (immediate == true) {
			String gageName = metSettings.getHighAltitude();
			if (gageName != null && gageName.length() > 0) {
				highAltGageBox.setSelectedItem(gageName);
				// The original value is recorded alongside the selection so that isModified
				// compares later edits against what was loaded from the settings.
				highAltGageBox.setOriginalValue(gageName);

				// Selecting a name that is not in the model leaves no selection, which is how a
				// stored gage that no longer exists is detected; the box then falls back to "None"
				// and records it as the original value, so the box reads as unmodified.
				if (highAltGageBox.getSelectedItem() == null) {
					highAltGageBox
							.setSelectedItem(Messages
									.getString("ThreeLayerCloud_HighAltGage_None"));
					highAltGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_HighAltGage_None"));
				}
			} else {
				highAltGageBox.setSelectedItem(Messages
						.getString("ThreeLayerCloud_HighAltGage_None"));
				highAltGageBox.setOriginalValue(Messages
						.getString("ThreeLayerCloud_HighAltGage_None"));
			}
		} else {
			// The gage name is captured before queuing, so the task applies the value as it was at
			// this moment even if the settings change before it runs.
			String gageName = metSettings.getHighAltitude();
			SwingUtilities.invokeLater(new ApplyHighAltValue(this, gageName));
		}
	}

	/**
	 * Update the high altitude gage combo box list
	 */
	protected void refreshHighAltGage() {
		// The list rebuild is queued on the event thread because gage data changes may be reported
		// from other threads.
		SwingUtilities.invokeLater(new RefreshHighAltList(this));
	}

	/**
	 * Populate the mid altitude combo box with the mid altitude gages.
	 */
	protected void populateMidAltGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			gages = ProjectDataRegistry.getGageData().getGages(GageType.ALTITUDE);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			gageList.add(0, Messages.getString("ThreeLayerCloud_MidAltGage_None"));

			// Update the gage combo box
			midAltGageBox.setModel(new DefaultComboBoxModel<String>(gageList));
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the mid altitude value.
	 */
	protected void loadMidAltGage(boolean immediate) {
		if (immediate == true) {
			String gageName = metSettings.getMiddleAltitude();
			if (gageName != null && gageName.length() > 0) {
				midAltGageBox.setSelectedItem(gageName);
				midAltGageBox.setOriginalValue(gageName);

				if (midAltGageBox.getSelectedItem() == null) {
					midAltGageBox
							.setSelectedItem(Messages
									.getString("ThreeLayerCloud_MidAltGage_None"));
					midAltGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_MidAltGage_None"));
				}
			} else {
				midAltGageBox.setSelectedItem(Messages
						.getString("ThreeLayerCloud_MidAltGage_None"));
				midAltGageBox.setOriginalValue(Messages
						.getString("ThreeLayerCloud_MidAltGage_None"));
			}
		} else {
			String gageName = metSettings.getMiddleAltitude();
			SwingUtilities.invokeLater(new ApplyMidAltValue(this, gageName));
		}
	}

	/**
	 * Update the mid altitude gage combo box list
	 */
	protected void refreshMidAltGage() {
		SwingUtilities.invokeLater(new RefreshMidAltList(this));
	}

	/**
	 * Populate the low altitude combo box with the low altitude gages.
	 */
	protected void populateLowAltGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			gages = ProjectDataRegistry.getGageData().getGages(GageType.ALTITUDE);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			gageList.add(0, Messages.getString("ThreeLayerCloud_LowAltGage_None"));

			// Update the gage combo box
			lowAltGageBox.setModel(new DefaultComboBoxModel<String>(gageList));
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the low altitude value.
	 */
	protected void loadLowAltGage(boolean immediate) {
		if (immediate == true) {
			String gageName = metSettings.getLowAltitude();
			if (gageName != null && gageName.length() > 0) {
				lowAltGageBox.setSelectedItem(gageName);
				lowAltGageBox.setOriginalValue(gageName);

				if (lowAltGageBox.getSelectedItem() == null) {
					lowAltGageBox
							.setSelectedItem(Messages
									.getString("ThreeLayerCloud_LowAltGage_None"));
					lowAltGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_LowAltGage_None"));
				}
			} else {
				lowAltGageBox.setSelectedItem(Messages
						.getString("ThreeLayerCloud_LowAltGage_None"));
				lowAltGageBox.setOriginalValue(Messages
						.getString("ThreeLayerCloud_LowAltGage_None"));
			}
		} else {
			String gageName = metSettings.getLowAltitude();
			// The low altitude value and list are handled by tasks named for the upper layer; this
			// pairing must be kept when the tasks are changed.
			SwingUtilities
					.invokeLater(new ApplyUpperAltValue(this, gageName));
		}
	}

	/**
	 * Update the low altitude gage combo box list
	 */
	protected void refreshLowAltGage() {
		SwingUtilities.invokeLater(new RefreshUpperAltList(this));
	}

	/**
	 * Populate the high percent combo box with the high percent gages.
	 */
	protected void populateHighPercentGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			gages = ProjectDataRegistry.getGageData().getGages(GageType.PERCENT);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			gageList.add(0, Messages.getString("ThreeLayerCloud_HighPercentGage_None"));

			// Update the gage combo box
			highPercentGageBox.setModel(new DefaultComboBoxModel<String>(
					gageList));
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the high percent value.
	 */
	protected void loadHighPercentGage(boolean immediate) {
		if (immediate == true) {
			String gageName = metSettings.getHighCover();
			if (gageName != null && gageName.length() > 0) {
				highPercentGageBox.setSelectedItem(gageName);
				highPercentGageBox.setOriginalValue(gageName);

				if (highPercentGageBox.getSelectedItem() == null) {
					highPercentGageBox.setSelectedItem(Messages
							.getString("ThreeLayerCloud_HighPercentGage_None"));
					highPercentGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_HighPercentGage_None"));
				}
			} else {
				highPercentGageBox
						.setSelectedItem(Messages
								.getString("ThreeLayerCloud_HighPercentGage_None"));
				highPercentGageBox
						.setOriginalValue(Messages
								.getString("ThreeLayerCloud_HighPercentGage_None"));
			}
		} else {
			String gageName = metSettings.getHighCover();
			SwingUtilities.invokeLater(new ApplyHighPercentValue(this, gageName));
		}
	}

	/**
	 * Update the high percent gage combo box list
	 */
	protected void refreshHighPercentGage() {
		SwingUtilities.invokeLater(new RefreshHighPercentList(this));
	}

	/**
	 * Populate the mid percent combo box with the mid percent gages.
	 */
	protected void populateMidPercentGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			gages = ProjectDataRegistry.getGageData().getGages(GageType.PERCENT);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			gageList.add(0, Messages.getString("ThreeLayerCloud_MidPercentGage_None"));

			// Update the gage combo box
			midPercentGageBox
					.setModel(new DefaultComboBoxModel<String>(gageList));
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the mid percent value.
	 */
	protected void loadMidPercentGage(boolean immediate) {
		if (immediate == true) {
			String gageName = metSettings.getMiddleCover();
			if (gageName != null && gageName.length() > 0) {
				midPercentGageBox.setSelectedItem(gageName);
				midPercentGageBox.setOriginalValue(gageName);

				if (midPercentGageBox.getSelectedItem() == null) {
					midPercentGageBox
							.setSelectedItem(Messages
									.getString("ThreeLayerCloud_MidPercentGage_None"));
					midPercentGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_MidPercentGage_None"));
				}
			} else {
				midPercentGageBox
						.setSelectedItem(Messages
								.getString("ThreeLayerCloud_MidPercentGage_None"));
				midPercentGageBox
						.setOriginalValue(Messages
								.getString("ThreeLayerCloud_MidPercentGage_None"));
			}
		} else {
			String gageName = metSettings.getMiddleCover();
			SwingUtilities.invokeLater(new ApplyMidPercentValue(this, gageName));
		}
	}

	/**
	 * Update the mid percent gage combo box list
	 */
	protected void refreshMidPercentGage() {
		SwingUtilities.invokeLater(new RefreshMidPercentList(this));
	}

	/**
	 * Populate the low percent combo box with the low percent gages.
	 */
	protected void populateLowPercentGages() {
		try {
			/*
			 * Get the list of current gages from the gage data.
			 */
			List gages;
			gages = ProjectDataRegistry.getGageData().getGages(GageType.PERCENT);
			Iterator<DataEntry> gIter = gages.iterator();
			DataEntry gage;

			/*
			 * Place each gage in a sorted list.
			 */
			Vector<String> gageList = new Vector<String>();
			while (gIter.hasNext()) {
				gage = gIter.next();
				gageList.add(gage.getName());
			}
			Collections.sort(gageList, DataUtil.nameComparator());
			gageList.add(0, Messages.getString("ThreeLayerCloud_LowPercentGage_None"));

			// Update the gage combo box
			lowPercentGageBox
					.setModel(new DefaultComboBoxModel<String>(gageList));
			setGagesEnabled(true);
		} catch (NullPointerException npe) {
			// No gage list available; leave the box as it is.
		}
	}

	/**
	 * Load the low percent value.
	 */
	protected void loadLowPercentGage(boolean immediate) {
		if (immediate == true) {
			String gageName = metSettings.getLowCover();
			if (gageName != null && gageName.length() > 0) {
				lowPercentGageBox.setSelectedItem(gageName);
				lowPercentGageBox.setOriginalValue(gageName);

				if (lowPercentGageBox.getSelectedItem() == null) {
					lowPercentGageBox
							.setSelectedItem(Messages
									.getString("ThreeLayerCloud_LowPercentGage_None"));
					lowPercentGageBox
							.setOriginalValue(Messages
									.getString("ThreeLayerCloud_LowPercentGage_None"));
				}
			} else {
				lowPercentGageBox
						.setSelectedItem(Messages
								.getString("ThreeLayerCloud_LowPercentGage_None"));
				lowPercentGageBox
						.setOriginalValue(Messages
								.getString("ThreeLayerCloud_LowPercentGage_None"));
			}
		} else {
			String gageName = metSettings.getLowCover();
			SwingUtilities.invokeLater(new ApplyLowPercentValue(this, gageName));
		}
	}

	/**
	 * Update the low percent gage combo box list
	 */
	protected void refreshLowPercentGage() {
		SwingUtilities.invokeLater(new RefreshLowPercentList(this));
	}

	/**
	 * Perform the actual saving of all the UI inputs; the settings listener
	 * is released while saving and created again afterwards.
	 */
	@Override
	public boolean apply() {
		// The settings listener is released before writing so that the six setter calls below do
		// not feed back into this panel while it is saving, and it is created again once all
		// values are written.
		if (settingsSaver != null) {
			settingsSaver.detach();
			settingsSaver = null;
		}

		boolean saved = true;

		/* High Altitude Gage */
		String high_alt_gage = (String) highAltGageBox.getSelectedItem();
		// A selection equal to the localized "None" text is stored as an empty string, which is
		// the same value the load methods treat as no gage. The selected item must not be null
		// here or compareTo fails.
		if (high_alt_gage.compareTo(Messages
				.getString("ThreeLayerCloud_HighAltGage_None")) == 0)
			metSettings.setHighAltitude("");
		else
			metSettings.setHighAltitude(high_alt_gage);

		/* High Percent Gage */
		String high_percent_gage = (String) highPercentGageBox.getSelectedItem();
		if (high_percent_gage.compareTo(Messages
				.getString("ThreeLayerCloud_HighPercentGage_None")) == 0)
			metSettings.setHighCover("");
		else
			metSettings.setHighCover(high_percent_gage);

		/* Mid Altitude Gage */
		String mid_alt_gage = (String) midAltGageBox.getSelectedItem();
		if (mid_alt_gage.compareTo(Messages
				.getString("ThreeLayerCloud_MidAltGage_None")) == 0)
			metSettings.setMiddleAltitude("");
		else
			metSettings.setMiddleAltitude(mid_alt_gage);

		/* Mid Percent Gage */
		String mid_percent_gage = (String) midPercentGageBox.getSelectedItem();
		if (mid_percent_gage.compareTo(Messages
				.getString("ThreeLayerCloud_MidPercentGage_None")) == 0)
			metSettings.setMiddleCover("");
		else
			metSettings.setMiddleCover(mid_percent_gage);

		/* Low Altitude Gage */
		String low_alt_gage = (String) lowAltGageBox.getSelectedItem();
		if (low_alt_gage.compareTo(Messages
				.getString("ThreeLayerCloud_LowAltGage_None")) == 0)
			metSettings.setLowAltitude("");
		else
			metSettings.setLowAltitude(low_alt_gage);

		/* Low Percent Gage */
		String low_percent_gage = (String) lowPercentGageBox.getSelectedItem();
		if (low_percent_gage.compareTo(Messages
				.getString("ThreeLayerCloud_LowPercentGage_None")) == 0)
			metSettings.setLowCover("");
		else
			metSettings.setLowCover(low_percent_gage);

		settingsSaver = new CloudGageListener(this, this, metSettings);

		return saved;
	}

	/**
	 * Listen for actions on the widgets in this panel.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		TreeMap<String, String> gages = null;
		String actionCmd = event.getActionCommand();
		ChooserDialog chooser = null;

		/* Display modal gage chooser dialog */
		if (actionCmd.compareTo("select_high_cover_gage") == 0) {
			// The map is keyed by gage name with the same comparator used when the list was built,
			// so the chooser sees the gages in the combo box order and a repeated name collapses
			// to one entry.
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			// Index 0 of every gage model is the "None" entry, so the loop starts at 1 to hand the
			// chooser real gages only. A gage name missing from the gage data makes getGage's
			// result dereferenced at once, so the model must match the registry.
			for (int idx = 1; idx < highPercentGageBox.getModel().getSize(); ++idx) {
				Object obj = highPercentGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.PERCENT);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			// The chooser's owner frame depends on how deep this panel sits: four parents up is
			// either the explorer panel, whose dialogs are owned by the main frame, or a plain
			// panel whose third parent up is cast to a Frame. Any other container leaves chooser
			// null and no dialog is shown, so moving the panel in the hierarchy changes this
			// behaviour.
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, highPercentGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, highPercentGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		} else if (actionCmd.compareTo("select_mid_cover_gage") == 0) {
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			for (int idx = 1; idx < midPercentGageBox.getModel().getSize(); ++idx) {
				Object obj = midPercentGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.PERCENT);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, midPercentGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, midPercentGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		} else if (actionCmd.compareTo("select_low_cover_gage") == 0) {
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			for (int idx = 1; idx < lowPercentGageBox.getModel().getSize(); ++idx) {
				Object obj = lowPercentGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.PERCENT);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, lowPercentGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, lowPercentGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		} else if (actionCmd.compareTo("select_high_altitude_gage") == 0) {
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			for (int idx = 1; idx < highAltGageBox.getModel().getSize(); ++idx) {
				Object obj = highAltGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.ALTITUDE);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, highAltGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, highAltGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		} else if (actionCmd.compareTo("select_mid_altitude_gage") == 0) {
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			for (int idx = 1; idx < midAltGageBox.getModel().getSize(); ++idx) {
				Object obj = midAltGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.ALTITUDE);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, midAltGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, midAltGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		} else if (actionCmd.compareTo("select_low_altitude_gage") == 0) {
			gages = new TreeMap<String, String>(DataUtil.nameComparator());
			for (int idx = 1; idx < lowAltGageBox.getModel().getSize(); ++idx) {
				Object obj = lowAltGageBox.getModel().getElementAt(idx);
				String name = (String) obj;
				DataEntry eg = ProjectDataRegistry.getGageData().getGage(name,
						GageType.ALTITUDE);
				gages.put(eg.getName(), eg.getDescription());
			}
			
			Component c = getParent().getParent().getParent().getParent();
			
			if(c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE, lowAltGageBox, gages);

			} else if(c instanceof JPanel) {
				Frame f = (Frame) c.getParent().getParent().getParent();
				chooser = new ChooserDialog(f,
						ChooserDialog.GAGE, lowAltGageBox, gages);
			}
			if(chooser != null) {
				chooser.showDialog();
			}
		}
	}

}
