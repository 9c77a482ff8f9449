/*
 * Builds and maintains the form for one dam top outlet of a reservoir's controlled outflow route,
 * which is either a level dam top or a nonlevel one. The constructor picks the outlet by index,
 * attaches the matching per-type editor and two listeners, and initComponents then creates only
 * that type's fields. The method combo's action handler swaps the model object, builds the other
 * type's fields, and rebuildComponents replaces the rows and clears the fields left behind. apply
 * writes field text into the model, while reload and the update methods push model values into the
 * fields through tasks queued with SwingUtilities.invokeLater. At most one of levelDamTop and
 * nonLevelDamTop is non-null at any time.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.DamTopElement;
import hms.model.basin.hydraulics.DamTopOutletBase;
import hms.model.basin.hydraulics.NonLevelDamTop;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;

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

public class DamTopEditor extends ElementEditorBase implements ActionListener {

	/**
	 * A reference to the user model corresponding to the hidden
	 * structural data.
	 */
	protected ControlledOutflowRoute hydraulicsModel;

	/**
	 * A user data model to store the user-specified level overflow
	 * data. This field is set to null when the current dam top is
	 * nonlevel.
	 */
	protected DamTopElement levelDamTop = null;

	/**
	 * A user data model to store the user-specified nonlevel overflow
	 * data. This field is set to null when the current dam top is
	 * level.
	 */
	protected NonLevelDamTop nonLevelDamTop = null;

	/** The internal data store index of the dam top. */
	protected int elementIndex;

	/**
	 * Shows the reservoir's name, read once when the components are built.
	 */
	protected javax.swing.JLabel elementNameLabel;

	/**
	 * Holds the level and nonlevel method names sorted by collator; a selection fires
	 * actionPerformed with the command damtop_method, which swaps the dam top type.
	 */
	protected ComboBox<String> methodCombo;

	/**
	 * The level widgets from here through coefField are created by createLevelFields, and
	 * rebuildComponents sets them all to null when the nonlevel type is shown.
	 */
	protected FormLabel levelDirectionLabel;

	protected ComboBox<String> levelDirectionCombo;

	protected FormLabel crestLabel;

	protected ValueField crestField;

	protected FormLabel lengthLabel;

	protected ValueField lengthField;

	protected FormLabel coefLabel;

	protected ValueField coefField;

	/**
	 * The nonlevel widgets below are created by createNonLevelFields; rebuildComponents sets all
	 * of them except xsectButton to null when the level type is shown.
	 */
	protected ComboBox<String> nonLevelDirectionCombo;

	/**
	 * After loadCrossSections, entry 0 is the localized none text and the rest are
	 * distance-elevation table names.
	 */
	protected ComboBox<String> xsectCombo;

	protected FormLabel nonLevelDirectionLabel;

	/**
	 * Opens the paired data chooser; the enable code turns it on only while xsectCombo lists at
	 * least one table besides the none entry.
	 */
	protected JButton xsectButton;

	protected ValueField nonLevelCoefField;

	protected FormLabel xsectLabel;

	protected FormLabel nonLevelCoefLabel;

	// Element listeners

	private ReleaseModelListener damTopListener;

	/**
	 * Unlike the other listener and the editors, this one is released only in dispose, not in
	 * apply.
	 */
	private DamTopTableListener basinListener;

	/**
	 * Bound to levelDamTop; re-created whenever the level model object is replaced and at the end
	 * of apply.
	 */
	private LevelDamTopEditor levelDamTopEditor;

	/**
	 * Bound to nonLevelDamTop; null while the level type is current.
	 */
	private NonLevelDamTopEditor nonLevelDamTopEditor;







	/**
	 * Constructs the dam top editor panel.
	 */

	public DamTopEditor(BasinModel2 basin, Reservoir reservoir, int index) {
		super(reservoir, basin);

		// The route element is cast to ControlledOutflowRoute; any other type fails here.
		this.hydraulicsModel = (ControlledOutflowRoute) reservoir.getRouteElement();
		this.elementIndex = index;

		// Only the editor matching the outlet's runtime type is created; if the outlet is neither
		// type, both models stay null and no method fields are built.
		DamTopOutletBase outlet = hydraulicsModel.getDamTop(this.elementIndex);

		if (outlet instanceof DamTopElement) {
			this.levelDamTop = (DamTopElement) outlet;
			this.levelDamTopEditor = new LevelDamTopEditor(this, this,
					this.levelDamTop);
		} else if (outlet instanceof NonLevelDamTop) {
			nonLevelDamTop = (NonLevelDamTop) outlet;
			this.nonLevelDamTopEditor = new NonLevelDamTopEditor(this, this,
					this.nonLevelDamTop);
		}

		this.damTopListener = new ReleaseModelListener(this, this,
				this.reservoir);
		// Watches the same paired data container that loadCrossSections reads the cross-section
		// tables from.
		this.basinListener = new DamTopTableListener(this, this, DataStore
				.getPairedDataContainer());

		// initComponents comes last because it decides which fields to create from the models set
		// above.
		initComponents();
	}







	@Override
	public boolean needsSave(NodeType nodeType) {
		// Changes count only for the basin node type. The null checks skip the fields of the
		// method not on screen; methodCombo is always built, so it needs no check.
		if (nodeType.equals(NodeType.BASIN)) {
			// Only the fields of the current dam top method exist; the others are null.
			if ((this.levelDirectionCombo != null && this.levelDirectionCombo.isModified())
					|| (this.coefField != null && this.coefField.isModified())
					|| (this.crestField != null && this.crestField.isModified())
					|| (this.lengthField != null && this.lengthField.isModified())
					|| this.methodCombo.isModified()
					|| (this.nonLevelDirectionCombo != null && this.nonLevelDirectionCombo.isModified())
					|| (this.nonLevelCoefField != null && this.nonLevelCoefField.isModified())
					|| (this.xsectCombo != null && this.xsectCombo.isModified())) {
				return true;			
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Performs local deallocation for this panel.
	 */

	@Override
	public void dispose() {
		super.dispose();

		// Each release has its own NullPointerException guard because only one of the two per-type
		// editors exists at a time, and a second dispose finds everything already null.
		try {
			this.damTopListener.release();
			this.damTopListener = null;
		} catch (NullPointerException enp) {
		}

		try {
			this.basinListener.release();
			this.basinListener = null;
		} catch (NullPointerException enp) {
		}

		try {
			this.levelDamTopEditor.release();
			this.levelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}
		try {
			this.nonLevelDamTopEditor.release();
			this.nonLevelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		// The model references are cleared only after the listeners and editors bound to them have
		// been released.
		this.hydraulicsModel = null;
		this.levelDamTop = null;
		this.nonLevelDamTop = null;
		this.disposed = true;
	}

	/**
	 * Enables or disables all panel fields based on the enabled status
	 * of the panel and the current setting for the save permitted flag.
	 * 
	 * @param enabled Set to true when the panel fields should be editable.
	 * Set to false when the panel fields should be read-only.
	 */

	public void setFieldsEnabled(final boolean enabled) {
		// Save permission overrides the enabled argument: with enabled true but saving not
		// permitted, every field, the method combo included, is disabled.
		final boolean savePermitted = this.basinModel.savePermitted();

		if (enabled) {

			if (savePermitted) {
				this.methodCombo.setEnabled(true);

				if (this.levelDamTop != null) {
					this.levelDirectionCombo.setEnabled(true);
					this.crestField.setEnabled(true);
					this.lengthField.setEnabled(true);
					this.coefField.setEnabled(true);
				}

				if (this.nonLevelDamTop != null) {
					this.nonLevelDirectionCombo.setEnabled(true);
					this.xsectCombo.setEnabled(true);
					this.nonLevelCoefField.setEnabled(true);

					// Size above 1 means at least one table besides the none entry at index 0; for
					// example two tables give size 3 and enable the chooser, while only the none
					// entry disables both combo and button, overriding the enable just above.
					if (this.xsectCombo.getModel().getSize() > 1) {
						this.xsectCombo.setEnabled(true);
						this.xsectButton.setEnabled(true);
					} else {
						this.xsectCombo.setEnabled(false);
						this.xsectButton.setEnabled(false);
					}
				}

			} else {

				this.methodCombo.setEnabled(false);

				if (this.levelDamTop != null) {
					this.levelDirectionCombo.setEnabled(false);
					this.crestField.setEnabled(false);
					this.lengthField.setEnabled(false);
					this.coefField.setEnabled(false);
				}

				if (this.nonLevelDamTop != null) {
					this.nonLevelDirectionCombo.setEnabled(false);
					this.xsectCombo.setEnabled(false);
					this.nonLevelCoefField.setEnabled(false);
					this.xsectCombo.setEnabled(false);
					this.xsectButton.setEnabled(false);
				}
			}
		} else {
			// Disabling is deferred to the event thread, and EnableStateTask2 receives
			// savePermitted rather than enabled as its flag, so that task enables or disables
			// according to the save permission.
			SwingUtilities.invokeLater(new EnableStateTask2(this, savePermitted));
		}
	}

	/**
	 * Instantiates the GUI components for this composite panel.
	 */

	@Override
	public void initComponents() {
		super.initComponents();
		Font font = getFont();
		// The bold font marks the element name label and the name itself.
		Font font1 = new Font(font.getName(), Font.BOLD, font.getSize());
		javax.swing.JLabel elementName_L;
		Vector<String> methodVector;
		javax.swing.JButton help_B;

		// Element name label

		elementName_L = new javax.swing.JLabel(Messages.getText("Element_Name_L"));
		elementName_L.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementName_L.setToolTipText(Messages.getText("Element_Name_TT"));
		elementName_L.setFont(font1);

		this.elementNameLabel = new javax.swing.JLabel(this.reservoir.getName());
		this.elementNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.elementNameLabel.setFont(font1);

		help_B = new javax.swing.JButton();
		help_B.setVisible(false);

		// Method combo box

		JLabel method_L = new JLabel(Messages.getText("ElementReservoir_DamTop_Method_L"));
		method_L.setHorizontalTextPosition(SwingConstants.RIGHT);
		method_L.setToolTipText(Messages.getText("ElementReservoir_DamTop_Method_TT"));

		methodVector = new Vector<>();
		methodVector.add(Messages.getText("RLO_Name"));
		methodVector.add(Messages.getText("RNO_Name"));
		// Sorting by collator makes the order of the two names follow their localized text.
		Collections.sort(methodVector, DataUtil.getCollator());

		this.methodCombo = new ComboBox<>(DataFormats.DateFormat.createFormatter());
		this.methodCombo.setModel(new DefaultComboBoxModel<>(methodVector));

		JButton methodHelp_B = new JButton();
		methodHelp_B.setVisible(false);

		// Handle the two possible dam top methods.

		if (this.levelDamTop != null) {
			// The combo starts at the current type, and that name is also recorded as its original
			// value.
			this.methodCombo.setSelectedItem(Messages.getText("RLO_Name"));
			this.methodCombo.setOriginalValue(Messages.getText("RLO_Name"));
			this.createLevelFields();

		} else if (this.nonLevelDamTop != null) {
			this.methodCombo.setSelectedItem(Messages.getText("RNO_Name"));
			this.methodCombo.setOriginalValue(Messages.getText("RNO_Name"));
			this.createNonLevelFields();
		}

		this.methodCombo.setActionCommand("damtop_method");
		// The listener is added after the initial selection, so setting the selection above does
		// not run actionPerformed.
		this.methodCombo.addActionListener(this);

		// Panel layout

		TableLayout layout = new TableLayout(7, 3);
		layout.setRowWeight(0, 0.75);
		layout.setRowWeight(1, 0.5);
		layout.setRowWeight(2, 1.00);
		layout.setRowAlignment(0, TableLayout.LEFT);
		layout.setRowAlignment(1, TableLayout.CENTER);
		layout.setRowAlignment(2, TableLayout.FILL);
		layout.setRowFill(0, TableLayout.HORIZONTAL);
		layout.setRowFill(1, TableLayout.HORIZONTAL);
		layout.setRowFill(2, TableLayout.HORIZONTAL);
		layout.setRowFill(3, TableLayout.HORIZONTAL);
		layout.setRowFill(4, TableLayout.HORIZONTAL);
		layout.setRowFill(5, TableLayout.HORIZONTAL);
		layout.setRowFill(6, TableLayout.HORIZONTAL);
		layout.setMargins(12, 4, 4, 4);
		layout.setRowGap(2);
		layout.setColumnGap(4);

		layout.setCellFill(0, 0, TableLayout.EAST);
		layout.setCellFill(1, 0, TableLayout.EAST);
		layout.setCellFill(2, 0, TableLayout.EAST);
		layout.setCellFill(3, 0, TableLayout.EAST);
		layout.setCellFill(4, 0, TableLayout.EAST);
		layout.setCellFill(5, 0, TableLayout.EAST);
		layout.setCellFill(6, 0, TableLayout.EAST);
		layout.setCellAlignment(0, 0, TableLayout.EAST);
		layout.setColumnWeight(0, 0.00);
		layout.setColumnWeight(1, 1.00);
		layout.setColumnWeight(2, 0.00);
		this.setLayout(layout);
		this.add(this.headerLeft);
		this.add(this.headerCenter);
		this.add(this.headerRight);

		this.add(elementName_L);
		this.add(this.elementNameLabel);
		this.add(help_B);
		this.add(method_L);
		this.add(this.methodCombo);
		this.add(methodHelp_B);
		// rebuildComponents keeps the nine components added above and removes everything from
		// index 9 on before it adds the method rows.
		this.rebuildComponents(true);
		this.setFieldsEnabled(true);
	}

	/**
	 * Builds the four level rows from levelDamTop, so it must run only while that field is set.
	 * Each label appends the model value's units in parentheses, and each value field starts empty
	 * when the model value is undefined.
	 */
	private void createLevelFields() {
		// Flow direction

		this.levelDirectionLabel = new FormLabel(Messages.getText("RLO_Direction_L"), false);
		this.levelDirectionLabel.setToolTipText(Messages.getText("RLO_Direction_TT"));

		this.levelDirectionCombo = new ComboBox<>(DataFormats.DateFormat.createFormatter());
		// The items are loaded before selectLevelDirection picks one by its text.
		this.populateLevelDirections();
		this.selectLevelDirection();

		// Crest elevation

		String crestLabelTxt = Messages.getText("RLO_Crest_L")
				.concat(" (" + this.levelDamTop.getTopElevation().getUnits()
						+ ")");
		this.crestLabel = new FormLabel(crestLabelTxt, true);
		this.crestLabel.setToolTipText(Messages.getText("RLO_Crest_TT"));

		if (this.levelDamTop.getTopElevation().isDefined()) {
			this.crestField = new ValueField(this.levelDamTop.getTopElevation()
					.toString(), DataFormats.DateTextFilter
					.createFilter());
		} else {
			this.crestField = new ValueField("", DataFormats.DateTextFilter.createFilter());
		}

		// Length

		String lengthLabelTxt = Messages.getText("RLO_Length_L")
				.concat(" (" + this.levelDamTop.getTopLength().getUnits()
						+ ")");
		this.lengthLabel = new FormLabel(lengthLabelTxt, true);
		this.lengthLabel.setToolTipText(Messages.getText("RLO_Length_TT"));

		if (this.levelDamTop.getTopLength().isDefined()) {
			this.lengthField = new ValueField(this.levelDamTop.getTopLength()
					.toString(), DataFormats.DateTextFilter
					.createFilter());
		} else {
			this.lengthField = new ValueField("", DataFormats.DateTextFilter
					.createFilter());
		}

		// Flow coefficient

		String coefLabelTxt = Messages.getText("RLO_Coef_L")
				.concat(" (" + this.levelDamTop.getOverflowCoefficient().getUnits()
						+ ")");
		this.coefLabel = new FormLabel(coefLabelTxt, true);
		this.coefLabel.setToolTipText(Messages.getText("RLO_Coef_TT"));

		if (this.levelDamTop.getOverflowCoefficient().isDefined()) {
			this.coefField = new ValueField(this.levelDamTop
					.getOverflowCoefficient().toString(),
					DataFormats.DateTextFilter.createFilter());
		} else {
			this.coefField = new ValueField("",
					DataFormats.DateTextFilter.createFilter());
		}
	}

	/**
	 * Builds the nonlevel rows from nonLevelDamTop; xsectCombo is filled before updateXsectName
	 * queues the selection of the model's cross section.
	 */
	private void createNonLevelFields() {
		// Flow direction

		this.nonLevelDirectionLabel = new FormLabel(Messages.getText("RNO_Direction_L"), false);
		this.nonLevelDirectionLabel.setToolTipText(Messages.getText("RNO_Direction_TT"));

		this.nonLevelDirectionCombo = new ComboBox<>(DataFormats.DateFormat.createFormatter());
		this.populateNonLevelDirections();
		this.selectNonLevelDirection();

		// Surface cross section
		this.xsectLabel = new FormLabel(Messages.getText("RNO_Xsect_L"), true);
		this.xsectLabel.setToolTipText(Messages.getText("RNO_Xsect_TT"));

		this.xsectCombo = new ComboBox<>(DataFormats.DateFormat.createFormatter());
		this.loadCrossSections();
		this.updateXsectName();

		// The chooser button is made square, with the combo's maximum, minimum and preferred
		// heights used for both sides, so it matches the combo in its row.
		this.xsectButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		int maxHeight = (int) this.xsectCombo.getMaximumSize().getHeight();
		int minHeight = (int) this.xsectCombo.getMinimumSize().getHeight();
		int prefHeight = (int) this.xsectCombo.getPreferredSize().getHeight();

		this.xsectButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
		this.xsectButton.setMinimumSize(new Dimension(minHeight, minHeight));
		this.xsectButton.setPreferredSize(new Dimension(prefHeight, prefHeight));

		int size = (int) this.xsectCombo.getSize().getHeight();
		this.xsectButton.setSize(size, size);
		this.xsectButton.setToolTipText(Messages.getText("RNO_Xsect_Button_TT"));
		this.xsectButton.setActionCommand("xsection_chooser");
		this.xsectButton.addActionListener(this);

		// Flow coefficient

		String nonLevelCoefLabelTxt = Messages.getText("RNO_Coef_L")
				.concat(" (" + this.nonLevelDamTop.getOverflowCoefficient()
						.getUnits() + ")");
		this.nonLevelCoefLabel = new FormLabel(nonLevelCoefLabelTxt, true);
		this.nonLevelCoefLabel.setToolTipText(Messages.getText("RNO_Coef_TT"));

		if (this.nonLevelDamTop.getOverflowCoefficient().isDefined()) {
			this.nonLevelCoefField = new ValueField(this.nonLevelDamTop
					.getOverflowCoefficient().toString(),
					DataFormats.DateTextFilter.createFilter());
		} else {
			this.nonLevelCoefField = new ValueField("", DataFormats
					.DateTextFilter.createFilter());
		}
	}

	protected void loadCrossSections() {
		// A NullPointerException anywhere in loading leaves the combo's current model in place.
		try {
			List listVector = DataStore
					.getPairedDataContainer()
					.listElements(PairedDataType.DISTANCE_ELEVATION_TABLE);
			String id;
			Vector<String> crossSections = new Vector<>();

			for (int i = 0, size = listVector.size(); i < size; i++) {
				// Each distance-elevation table is listed by its pattern name.
				id = ((DataObserver) listVector.get(i)).getPatternName();
				crossSections.add(id);
			}

			Collections.sort(crossSections, DataUtil.getCollator());
			// The none entry is inserted after sorting so that it stays at index 0 whatever the
			// table names are; tables B and A, for example, give none, A, B.
			crossSections.add(0, Messages.getText("RNO_Xsect_None"));

			this.xsectCombo.setModel(new DefaultComboBoxModel<>(crossSections));

		} catch (NullPointerException enp) {
		}
	}

	protected void updateXsectName() {
		String id = this.nonLevelDamTop.getTopCrossSection();
		// The model's cross-section id is selected later, on the event thread, by
		// SelectCrossSectionTask.
		SwingUtilities.invokeLater(new SelectCrossSectionTask(this, id));
	}

	protected void refreshView() {
		// Queues RefreshFormTask on the event thread.
		SwingUtilities.invokeLater(new RefreshFormTask(this));
	}

	/**
	 * The two direction texts are sorted by collator, so their order follows the localized text,
	 * and the selection code here matches items by text.
	 */
	private void populateLevelDirections() {
		// Does nothing while the level direction combo does not exist.
		if (this.levelDirectionCombo != null) {
			Vector<String> dirVector = new Vector<>();
			dirVector.add(Messages.getText("RLO_DirectionAuxillary"));
			dirVector.add(Messages.getText("RLO_DirectionMain"));

			Collections.sort(dirVector, DataUtil.getCollator());

			this.levelDirectionCombo.setModel(new DefaultComboBoxModel<>(dirVector));
		}
	}

	private void populateNonLevelDirections() {
		if (this.nonLevelDirectionCombo != null) {
			Vector<String> dirVector = new Vector<>();
			dirVector.add(Messages.getText("RNO_DirectionAuxillary"));
			dirVector.add(Messages.getText("RNO_DirectionMain"));

			Collections.sort(dirVector, DataUtil.getCollator());

			this.nonLevelDirectionCombo.setModel(new DefaultComboBoxModel<>(dirVector));
		}
	}

	private void selectLevelDirection() {
		// The model's direction flag picks the text; the selection and the original value get the
		// same text, giving the combo a fresh baseline.
		if (this.levelDamTop.isMainDirection()) {
			this.levelDirectionCombo
					.setSelectedItem(Messages.getText("RLO_DirectionMain"));
			this.levelDirectionCombo.setOriginalValue(
					Messages.getText("RLO_DirectionMain"));
		} else {
			this.levelDirectionCombo
					.setSelectedItem(Messages.getText("RLO_DirectionAuxillary"));
			this.levelDirectionCombo.setOriginalValue(
					Messages.getText("RLO_DirectionAuxillary"));
		}
	}

	private void selectNonLevelDirection() {
		// Same as selectLevelDirection, using the nonlevel model and message keys.
		if (this.nonLevelDamTop.isMainDirection()) {
			this.nonLevelDirectionCombo.setSelectedItem(
					Messages.getText("RNO_DirectionMain"));
			this.nonLevelDirectionCombo.setOriginalValue(
					Messages.getText("RNO_DirectionMain"));
		} else {
			this.nonLevelDirectionCombo.setSelectedItem(
					Messages.getText("RNO_DirectionAuxillary"));
			this.nonLevelDirectionCombo.setOriginalValue(Messages
					.getText("RNO_DirectionAuxillary"));
		}
	}

	final void updateLevelFlow() {
		// Reads the model's direction now and leaves the combo update to SyncLevelDirectionTask on
		// the event thread.
		boolean flow = this.levelDamTop.isMainDirection();

		SwingUtilities.invokeLater(new SyncLevelDirectionTask(this, flow));
	}

	final void updateNonLevelFlow() {
		boolean flow = this.nonLevelDamTop.isMainDirection();

		SwingUtilities.invokeLater(new SyncNonLevelDirectionTask(this, flow));
	}

	/**
	 * With prompt true the rows are rebuilt at once on the calling thread; with false the method
	 * only queues RebuildComponentsTask.
	 */
	void rebuildComponents(boolean prompt) {
		if (prompt) {
			int index = this.getComponentCount();

			// Keeps the first nine components and removes the rest by always removing index 9; a
			// level form has 21 components, for example, so 12 removals bring it back to 9.
			if (index > 9) {
				for (int i = index; i > 9; --i) {
					this.remove(9);
				}
			}

			JButton help_B;

			// Each level row is a label, an editor and an invisible placeholder button filling the
			// third cell.
			if (this.levelDamTop != null) {
				this.add(this.levelDirectionLabel);
				this.add(this.levelDirectionCombo);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				this.add(this.crestLabel);
				this.add(this.crestField);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				this.add(this.lengthLabel);
				this.add(this.lengthField);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				this.add(this.coefLabel);
				this.add(this.coefField);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				// The nonlevel widgets are dropped so that needsSave skips them.
				this.nonLevelDirectionLabel = null;
				this.nonLevelDirectionCombo = null;
				this.xsectLabel = null;
				this.xsectCombo = null;
				this.nonLevelCoefLabel = null;
				this.nonLevelCoefField = null;

			} else if (this.nonLevelDamTop != null) {
				this.add(this.nonLevelDirectionLabel);
				this.add(this.nonLevelDirectionCombo);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				this.add(this.xsectLabel);
				this.add(this.xsectCombo);
				// In the cross-section row the chooser button takes the third cell in place of a
				// placeholder.
				this.add(this.xsectButton);
				this.add(this.nonLevelCoefLabel);
				this.add(this.nonLevelCoefField);

				help_B = new javax.swing.JButton();
				help_B.setVisible(false);
				this.add(help_B);

				this.levelDirectionLabel = null;
				this.levelDirectionCombo = null;
				this.crestLabel = null;
				this.crestField = null;
				this.lengthLabel = null;
				this.lengthField = null;
				this.coefLabel = null;
				this.coefField = null;
			}

			this.invalidate();
			this.validate();
			this.repaint();
		} else {
			SwingUtilities.invokeLater(new RebuildComponentsTask(this));
		}
	}

	/**
	 * Releases whichever editor exists, then asks the route to install a level dam top at
	 * elementIndex and binds a new LevelDamTopEditor to the object it returns, which the cast
	 * requires to be a DamTopElement.
	 */
	private void switchToLevel() {
		try {
			this.nonLevelDamTopEditor.release();
			this.nonLevelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		this.nonLevelDamTop = null;

		try {
			this.levelDamTopEditor.release();
			this.levelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		this.levelDamTop = (DamTopElement) this.hydraulicsModel.setDamTop(
				StructureType.LEVEL_DAM_TOP, this.elementIndex);
		this.levelDamTopEditor = new LevelDamTopEditor(this, this,
				this.levelDamTop);
	}

	/**
	 * Mirrors switchToLevel for the nonlevel type; the object returned must be a NonLevelDamTop.
	 */
	private void switchToNonLevel() {
		try {
			this.levelDamTopEditor.release();
			this.levelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		this.levelDamTop = null;

		try {
			this.nonLevelDamTopEditor.release();
			this.nonLevelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		this.nonLevelDamTop = (NonLevelDamTop) this.hydraulicsModel.setDamTop(
				StructureType.NON_LEVEL_DAM_TOP, this.elementIndex);
		this.nonLevelDamTopEditor = new NonLevelDamTopEditor(this, this,
				this.nonLevelDamTop);
	}

	/**
	 * Stores the user specified settings to the user data model.
	 * 
	 * @return True only when all current field values are in
	 * acceptable ranges.
	 */

	@Override
	public boolean apply() {

		// The listener and the editors are released before the model is written and re-created
		// afterwards, so none of them is attached while this method sets values.
		try {
			this.damTopListener.release();
			this.damTopListener = null;
		} catch (NullPointerException enp) {
		}

		try {
			this.levelDamTopEditor.release();
			this.levelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		try {
			this.nonLevelDamTopEditor.release();
			this.nonLevelDamTopEditor = null;
		} catch (NullPointerException enp) {
		}

		boolean success = true;

		// Elevation Release Outlet Data

		if (this.levelDamTop != null) {
			String item;

			item = (String) this.levelDirectionCombo.getSelectedItem();

			// A selection matching neither direction text leaves the model's direction unchanged.
			if (item.compareTo(Messages.getText("RLO_DirectionMain")) == 0) {
				this.levelDamTop.setMainDirection(true);
			} else if (item.compareTo(Messages.getText("RLO_DirectionAuxillary")) == 0) {
				this.levelDamTop.setMainDirection(false);
			}

			// All three setters run before any result is checked, so a rejected crest value still
			// lets the length and coefficient be stored, while any non-zero return makes success
			// false.
			int result = this.levelDamTop.setTopElevationName(this.crestField
					.getText());
			int result2 = this.levelDamTop.setTopLengthName(this.lengthField
					.getText());
			int result3 = this.levelDamTop.setCoefficient(this.coefField
					.getText());

			if ((result != 0) | (result2 != 0) | (result3 != 0)) {
				success = false;
			}

			// Nonlevel Dam Top Outlet Data

		} else if (this.nonLevelDamTop != null) {
			String item;

			item = (String) this.nonLevelDirectionCombo.getSelectedItem();

			if (item.compareTo(Messages.getText("RNO_DirectionMain")) == 0) {
				this.nonLevelDamTop.setMainDirection(true);
			} else if (item.compareTo(Messages.getText("RNO_DirectionAuxillary")) == 0) {
				this.nonLevelDamTop.setMainDirection(false);
			}

			int result = 0;
			item = (String) this.xsectCombo.getSelectedItem();

			// The none entry is stored as an empty cross-section name.
			if (item.compareTo(Messages.getText("RNO_Xsect_None")) == 0) {
				this.nonLevelDamTop.setTopCrossSection("");
			} else {
				this.nonLevelDamTop.setTopCrossSection(item);
			}

			result = this.nonLevelDamTop.setCoefficient(this.nonLevelCoefField.getText());

			if (result != 0) {
				success = false;
			}
		}

		// basinListener was not released above, so only the other listener and the editor for the
		// current type are rebuilt.
		this.damTopListener = new ReleaseModelListener(this, this, this.reservoir);

		if (this.levelDamTop != null) {
			this.levelDamTopEditor = new LevelDamTopEditor(this, this, this.levelDamTop);
		}

		if (this.nonLevelDamTop != null) {
			this.nonLevelDamTopEditor = new NonLevelDamTopEditor(this, this, this.nonLevelDamTop);
		}

		return success;
	}

	/**
	 * Updates the change status label to display the provided
	 * status message.
	 * 
	 * @param status Identifier for the changed status label.
	 */

	@Override
	public void showStatus(String status) {
		SwingUtilities.invokeLater(new UpdateStatusTask(this, status));
	}

	/**
	 * Updates the original values for all fields in the form and resets
	 * their modified states to false.
	 */

	@Override
	public void reload() {
		// The method combo is synced to the model's structure type first; the field values and the
		// rebuild are then queued on the event thread. With neither model set, only the method
		// combo is touched.
		this.syncDirectionSelection();

		if (this.levelDamTop != null) {
			this.updateLevelValues();
			this.rebuildComponents(false);
		} else if (this.nonLevelDamTop != null) {
			this.updateNonLevelValues();
			this.rebuildComponents(false);
		}
	}

	/**
	 * Selects the method name of the model's type only when the combo shows the other one, and in
	 * both cases resets the original value to that name; a nonlevel model with the level name
	 * shown, for example, switches the combo to the nonlevel name.
	 */
	private void syncDirectionSelection() {
		DamTopOutletBase base = this.hydraulicsModel
				.getDamTop(this.elementIndex);
		int result;
		String item = (String) this.methodCombo.getSelectedItem();

		if (base.getStructureType().equals(StructureType.LEVEL_DAM_TOP)) {
			result = item.compareTo(Messages.getText("RLO_Name"));

			if (result != 0) {
				this.methodCombo.setSelectedItem(Messages.getText("RLO_Name"));
			}

			this.methodCombo.setOriginalValue(Messages.getText("RLO_Name"));

		} else if (base.getStructureType().equals(StructureType.NON_LEVEL_DAM_TOP)) {
			result = item.compareTo(Messages.getText("RNO_Name"));

			if (result != 0) {
				this.methodCombo.setSelectedItem(Messages.getText("RNO_Name"));
			}

			this.methodCombo.setOriginalValue(Messages.getText("RNO_Name"));
		}
	}

	private void updateLevelValues() {
		// Each call below queues its own task, so the fields are updated later on the event
		// thread.
		this.updateLevelFlow();
		this.updateCrestText();
		this.updateLengthText();
		this.updateCoefText();
	}

	/*
	 * Methods updateXX(), where XX corresponds to label or text
	 * identities associated with specific fields in the dam top model;
	 * these allow the remote model attribute change listener to set a
	 * field's text value.
	 */

	final void updateCrestText() {
		String crestText;

		// An undefined crest shows as empty text, as when createLevelFields builds the field.
		if (this.levelDamTop.getTopElevation().isDefined()) {
			crestText = this.levelDamTop.getTopElevation().toString();
		} else {
			crestText = "";
		}

		SwingUtilities.invokeLater(new SetCrestTextTask(this, crestText));
	}

	final void updateLengthText() {
		String lengthText;

		// An undefined length shows as empty text.
		if (this.levelDamTop.getTopLength().isDefined()) {
			lengthText = this.levelDamTop.getTopLength().toString();
		} else {
			lengthText = "";
		}

		SwingUtilities.invokeLater(new SetLengthTextTask(this, lengthText));
	}

	final void updateCoefText() {
		String coefText;

		// An undefined coefficient shows as empty text; the text is applied by SetNameTask.
		if (this.levelDamTop.getOverflowCoefficient().isDefined()) {
			coefText = this.levelDamTop.getOverflowCoefficient().toString();
		} else {
			coefText = "";
		}

		SwingUtilities.invokeLater(new SetNameTask(this, coefText));
	}

	private void updateNonLevelValues() {
		// Queues the direction, the cross-section selection and the coefficient text for the
		// nonlevel fields.
		this.updateNonLevelFlow();
		this.updateXsectName();
		this.updateNonLevelCoefText();
	}

	final void updateNonLevelCoefText() {
		String nonLevelCoefText;

		// An undefined coefficient shows as empty text; the text is applied by SetTitleTask.
		if (this.nonLevelDamTop.getOverflowCoefficient().isDefined()) {
			nonLevelCoefText = this.nonLevelDamTop
					.getOverflowCoefficient().toString();
		} else {
			nonLevelCoefText = "";
		}

		SwingUtilities.invokeLater(new SetTitleTask(this, nonLevelCoefText));
	}

	/**
	 * Capture all button-press action events for processing.
	 * 
	 * @param event The action event.
	 */

	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();

		// Runs on every damtop_method event, including one that picks the current method again;
		// each run replaces the model object through setDamTop, builds the new fields and rebuilds
		// the rows at once.
		if (command.compareTo("damtop_method") == 0) {
			String item = (String) this.methodCombo.getSelectedItem();

			if (item.compareTo(Messages.getText("RLO_Name")) == 0) {
				this.switchToLevel();
				this.createLevelFields();
				this.rebuildComponents(true);
			} else if (item.compareTo(Messages.getText("RNO_Name")) == 0) {
				this.switchToNonLevel();
				this.createNonLevelFields();
				this.rebuildComponents(true);
			}
		} else if (command.compareTo("xsection_chooser") == 0) {
			// Maps each table's pattern name to its label, sorted by collator; the loop starts at
			// 1 to skip the none entry.
			TreeMap list = new TreeMap<>(DataUtil.getCollator());
			DataObserver pdtr;
			String id;

			for (int i = 1; i < this.xsectCombo.getModel().getSize(); ++i) {
				pdtr = DataStore.getTypedElement(this.xsectCombo.getModel()
						.getElementAt(i), PairedDataType.DISTANCE_ELEVATION_TABLE);
				id = pdtr.getPatternName();
				list.put(id, pdtr.getLabel());
			}

			PairedDataDialog2 dlg = null;
			// The dialog's owner is found by walking four parents up: inside an ExplorerPanel the
			// main frame is used, inside a plain JPanel the frame three levels further up is used,
			// and otherwise no dialog opens.
			Component pnl = this.getParent().getParent().getParent().getParent();

			// Handle both viewer and explorer paired
			// data chooser dialog cases.

			if (pnl instanceof ExplorerPanel) {
				dlg = new PairedDataDialog2(Hms.hmsFrame(),
						ChooserDialog.PD_TYPE, this.xsectCombo, list,
						PairedDataType.DISTANCE_ELEVATION_TABLE);
			} else if (pnl instanceof JPanel) {
				// The viewer chooser case is nested within
				// a JPanel.
				Frame frm = (Frame) pnl.getParent().getParent().getParent();
				dlg = new PairedDataDialog2(frm, ChooserDialog.PD_TYPE,
						this.xsectCombo, list, PairedDataType.DISTANCE_ELEVATION_TABLE);
			}

			if (dlg != null) {
				dlg.showDialog();
			}
		}
	}
}
