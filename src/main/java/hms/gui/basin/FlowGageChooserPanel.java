/*
 * Lets the user pick which flow gage a source basin element's flow gage method uses, through a
 * combo box of the project's flow gages (sorted, with a None entry first) and a chooser button
 * that opens a dialog over the same list. Three listeners feed the panel: an SfcBasinListener on
 * the basin model, a FlowGageListener on gage data that schedules a GageChooserRefresher, and a
 * FlowGageModelListener on the method that schedules a GageSelectionUpdater. Label, selection,
 * list and enable updates are queued on the Swing event thread, and the label, selection and list
 * updaters do nothing once disposed is set. apply writes the selection back to the method, storing
 * an empty name for None, and dispose detaches every listener.
 */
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
import hms.model.basin.BasinModel2;
import hms.model.basin.SourceBasin;
import hms.model.basin.flowmethod.FlowGageMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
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

/**
 * needsSave, apply, reload and dispose override superclass hooks; gageCombo, chooserButton and
 * nameLabel5 are protected so the Runnable helpers in this package can update them.
 */
public class FlowGageChooserPanel extends SfcEditorPanel implements ActionListener {

	/**
	 * The data model.
	 */
	private FlowGageMethod flowMethod = (FlowGageMethod)basinModel.getFlowMethod();	// Released in dispose

	/**
	 * Label with the element name.
	 */
	protected JLabel nameLabel5;

	/**
	 * Flow gage combo box.
	 */
	protected ComboBox<String> gageCombo;  								// Released in dispose
	/**
	 * Flow gage chooser button.
	 */
	protected JButton chooserButton;									// Released in dispose
	
	/**
	 * Listens for changes to the basin element.
	 */
	private SfcBasinListener dataPanel;									// Detached in dispose && Released in dispose

	/** 
	 * Listens for changes to the flow gage method.
	 */
	private FlowGageModelListener basinListener6 = new FlowGageModelListener(this, this, flowMethod); 	// Detached in dispose

	/**  
	 * Listens for changes to the gage data.
	 */
	private FlowGageListener gageDataListener;							// Detached in dispose
	

	/**
	 * FlowGageChooserPanel constructor
	 */
	public FlowGageChooserPanel(SourceBasin _basin, BasinModel2 _basinModel) {
		// The superclass must set basinModel here, because the flowMethod and basinListener6 field
		// initializers run right after this call returns and read it.
		super(_basin, _basinModel);

		// This panel is passed as both handler arguments; the listener is detached and nulled in
		// dispose.
		dataPanel = new SfcBasinListener(this, this, basinModel);

		// Listen for gage data changes.
		DataSource2 gageData = ProjectDataRegistry.getGageData();
		// Any add, remove or rename of a flow gage in the project data then schedules a rebuild of
		// the combo list.
		gageDataListener = new FlowGageListener(this, this, gageData);

		// Built last, after every listener exists; initComponents loads the gage list and selects
		// the method's current gage.
		initComponents();
	}

	
	@Override
	public boolean needsSave(NodeType type) {
		
		// Only a BASIN save depends on this panel, and it needs saving exactly when the gage combo
		// reports itself modified.
		if (type.equals(NodeType.BASIN)) {
			if (gageCombo.isModified()) {
				return true;
			}

			return false;
		}

		return false;
	}

	
	@Override
	public void dispose() {
		// Superclass teardown runs first, then each listener is detached and nulled, so a second
		// dispose call skips them.
		super.dispose();
		
		if (dataPanel != null) {
			dataPanel.detach();
			dataPanel = null;
		}

		if (gageDataListener != null) {
			gageDataListener.detach();
			gageDataListener = null;
		}

		if (basinListener6 != null) {
			basinListener6.detach();
			basinListener6 = null;
		}

		flowMethod = null;
		
		// Queued label, selection and list updaters check this flag and return without touching
		// the combo if they run after disposal.
		disposed = true;
	}

	
	/**
	 * Creates and lays out the panel GUI.
	 */
	@Override
	public void initComponents() {
		super.initComponents();
		Font boldLabelFont = getFont();
		// Same face and size as the panel font, only bold.
		boldLabelFont = new Font(boldLabelFont.getName(), Font.BOLD, boldLabelFont.getSize());

		JLabel nameLabel2 = new JLabel(Messages.getText("Element_Name_L"));
		nameLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel2.setToolTipText(Messages.getText("Element_Name_TT"));
		nameLabel2.setFont(boldLabelFont);

		this.nameLabel5 = new JLabel(basinModel.getName());
		this.nameLabel5.setHorizontalAlignment(SwingConstants.LEADING);
		this.nameLabel5.setFont(boldLabelFont);

		JButton nameButton2 = new JButton();		// invisible filler for the third column
		nameButton2.setVisible(false);
		
		FormLabel gageLabel2 = new FormLabel(Messages.getText("SFG_FlowGage_L"), true);
		gageLabel2.setToolTipText(Messages.getText("SFG_FlowGage_TT"));

		gageCombo = new ComboBox<>(DataFormats.DEFAULT.get());

		chooserButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));

		// The chooser button is made square, with its maximum, minimum and preferred sides equal
		// to the combo's matching heights so both line up in the same row.
		int height = (int)gageCombo.getMaximumSize().getHeight();
		int minHeight = (int)gageCombo.getMinimumSize().getHeight();
		int prefHeight = (int)gageCombo.getPreferredSize().getHeight();

		chooserButton.setMaximumSize(new Dimension(height, height));
		chooserButton.setMinimumSize(new Dimension(minHeight, minHeight));
		chooserButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

		// The combo's current size; before any layout pass this is 0 by 0, which gives a 0 by 0
		// button until layout sizes it.
		height = (int)gageCombo.getSize().getHeight();
		chooserButton.setSize(height, height);

		chooserButton.setToolTipText(Messages.getText("SFG_FlowGage_Chooser_TT"));
		// Must match the command tested in actionPerformed, or clicks are ignored.
		chooserButton.setActionCommand("select_gage");
		chooserButton.addActionListener(this);

		// The list must be loaded before syncing, otherwise the stored gage name is not in the
		// combo and the selection falls back to None.
		loadGages();
		syncSelection(true);

		// Three columns: labels left, the middle column filling with weight 1.0, buttons right;
		// the row weights 0.75, 0.5 and 1.0 share any spare height.
		TableLayout tableLayout = new TableLayout(3, 3);
		tableLayout.setRowWeight(0, 0.75);
		tableLayout.setRowWeight(1, 0.5);
		tableLayout.setRowWeight(2, 1.0);

		tableLayout.setColumnAlignment(0, TableLayout.ALIGN_LEFT);
		tableLayout.setColumnAlignment(1, TableLayout.ALIGN_FILL);
		tableLayout.setColumnAlignment(2, TableLayout.ALIGN_RIGHT);

		tableLayout.setRowAlignment(0, TableLayout.ALIGN_CENTER);
		tableLayout.setRowAlignment(1, TableLayout.ALIGN_CENTER);
		tableLayout.setRowAlignment(2, TableLayout.ALIGN_CENTER);

		tableLayout.setMargins(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAlignment(0, 0, TableLayout.CELL_DEFAULT);
		tableLayout.setCellAlignment(1, 0, TableLayout.CELL_DEFAULT);
		tableLayout.setCellAlignment(2, 0, TableLayout.CELL_DEFAULT);

		tableLayout.setCellFill(0, 0, TableLayout.CELL_DEFAULT);

		tableLayout.setColumnWeight(0, 0.0);
		tableLayout.setColumnWeight(1, 1.0);
		tableLayout.setColumnWeight(2, 0.0);

		setLayout(tableLayout);

		// Add the components row by row
		this.add(this.nameCaption);
		// Components fill the grid in add order, three per row: the superclass caption, name and
		// hidden button; the element name label with its invisible filler; then the gage label,
		// combo and chooser button.
		this.add(this.nameLabel);
		this.add(this.hiddenButton);
		this.add(nameLabel2);
		this.add(this.nameLabel5);
		this.add(nameButton2);
		this.add(gageLabel2);
		this.add(this.gageCombo);
		this.add(this.chooserButton);

		// Passing true applies the enabled state at once instead of queuing it.
		updateEnabled(true);
	}

	
	/**
	 * With forceWriteable true the state is set at once, otherwise the same decision is queued as
	 * a GageChooserEnabler. Both controls are enabled only when the basin permits saving and the
	 * list holds more than the None entry; for example a list of size 1 (None only) disables both
	 * even when writeable.
	 */
	public void updateEnabled(boolean forceWriteable) {

		// Read now even in the deferred case, so the queued runnable uses the permission as it was
		// at this call.
		boolean writeable = basin.savePermitted();

		if (forceWriteable == true) {
			if (writeable) {

				if (gageCombo.getModel().getSize() > 1) {
					gageCombo.setEnabled(true);
					chooserButton.setEnabled(true);
				}
				else {
					gageCombo.setEnabled(false);
					chooserButton.setEnabled(false);
				}
			}
			else {
				gageCombo.setEnabled(false);
				chooserButton.setEnabled(false);
			}
		}
		else SwingUtilities.invokeLater(new GageChooserEnabler(this, writeable));
	}

	
	/**
	 * Update the panel from the flow gage method.
	 */
	@Override
	public void reload() {
		// Rereads the method's gage name and applies it later on the event thread.
		syncSelection(false);
	}

	
	/**
	* Update the panel label.
	*
	* @param	_s	New name of the element.
	*/
	@Override
	public void applyValue(String _s)
	{
		// The label text changes later on the event thread, and not at all if the panel is
		// disposed by then.
		SwingUtilities.invokeLater(new GageLabelUpdater(this, _s));
	}

	
	/**
	 * Get all flow gages and load their names into gageCombo.
	 */
	protected void loadGages() {

		try {
			// For example, flow gages "B" and "A" give the model [None text, "A", "B"], size 3,
			// which enables the controls; no flow gages leave size 1 and disable them.
			List<DataEntry> gages = ProjectDataRegistry.getGageData().getSeriesFor(GageType.FLOW_GAGE);
			Vector<String> gageNames = new Vector<>();

			int cnt = gages.size();
			for (int i = 0; i < cnt; i++) {
				gageNames.add(gages.get(i).getName());
			}

			Collections.sort(gageNames, DataUtil.getCollator());
			// None is inserted after sorting so it always sits at index 0 and real gages start at
			// index 1, which actionPerformed relies on.
			gageNames.add(0, Messages.getText("SFG_FlowGage_None"));

			gageCombo.setModel(new DefaultComboBoxModel<>(gageNames));
			updateEnabled(true);
		}
		catch (NullPointerException e) {
		}
	}

	
	/**
	 * Set the gage combo box text and original value.
	 *
	 * @param	_isInit		True if this method is called in initComponents,
	 *						otherwise false.
	 */
	protected void syncSelection(boolean _isInit) {

		// During construction the selection is applied immediately; afterwards it is queued as a
		// GageSelectionUpdater.
		if (_isInit == true) {
			String gageName = flowMethod.getGageName();

			if (gageName != null && gageName.length() > 0) {
				gageCombo.setSelectedItem(gageName);
				gageCombo.setOriginalValue(gageName);

				// The stored name is not in the list, so None becomes both the selection and the
				// original value.
				if (gageCombo.getSelectedItem() == null) {
					gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
					gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
				}
			}
			else {
				gageCombo.setSelectedItem(Messages.getText("SFG_FlowGage_None"));
				gageCombo.setOriginalValue(Messages.getText("SFG_FlowGage_None"));
			}
		}
		else {
			String gageName = flowMethod.getGageName();
			// The name is read now; the runnable applies this value even if the method changes
			// again before it runs.
			SwingUtilities.invokeLater(new GageSelectionUpdater(this, gageName));
		}
	}

	
	/**
	 * Reload the gage list.
	 * Handles when a gage is added, removed or renamed.
	 */
	protected void scheduleReload() {
		// Runs a GageChooserRefresher on the event thread, which keeps the current selection and
		// original value where it can.
		SwingUtilities.invokeLater(new GageChooserRefresher(this));
	}

	
	/**
	 * Apply changes to basin GUI.
	 *
	 * @return		False if an error has occurred, otherwise true.
	 */
	@Override
	public boolean apply() {

		// Stop listening while the change is applied
		if (basinListener6 != null) {
			// Without this, the panel's own setGageName call would come back through onGageChanged
			// and queue a GageSelectionUpdater; a new listener is attached once the write is done.
			basinListener6.detach();
			basinListener6 = null;
		}

		int error;

		String gageName = (String)this.gageCombo.getSelectedItem();

		if (gageName.compareTo(Messages.getText("SFG_FlowGage_None")) == 0) {
			// The None entry is stored in the method as an empty name.
			error = flowMethod.setGageName("");
		}
		else error = flowMethod.setGageName(gageName);

		// Resume listening
		basinListener6 = new FlowGageModelListener(this, this, flowMethod);

		// true only when setGageName returned 0.
		return (error != 0 ? false : true);
	}

	
	/**
	 * Open the gage chooser dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().compareTo("select_gage") == 0) {
			ChooserDialog chooser = null;

			// Maps each listed gage name to its B part, ordered by the same collator as the combo;
			// the loop starts at 1 to skip the None entry.
			TreeMap<String, String> oldCodes = new TreeMap<>(DataUtil.getCollator());
			for (int i = 1; i < gageCombo.getModel().getSize(); i++) {
				String gageName = gageCombo.getModel().getElementAt(i);
				DataEntry gage = ProjectDataRegistry.getGageData().getSeries(gageName, GageType.FLOW_GAGE);
				oldCodes.put(gage.getName(), gage.getBPart());
			}

			// Four levels up from this panel is either the explorer, whose dialog owner is the
			// main frame, or a JPanel three levels below a Frame; in any other case no dialog
			// opens.
			Component c = this.getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				chooser = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, gageCombo, oldCodes);
			}
			else if (c instanceof JPanel) {
				Frame frm = (Frame)c.getParent().getParent().getParent();
				chooser = new ChooserDialog(frm, ChooserDialog.GAGE_TYPE, gageCombo, oldCodes);
			}

			if (chooser != null) chooser.open();
		}
	}
	
}
