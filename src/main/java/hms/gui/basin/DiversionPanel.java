/*
 * Edits a diversion element with three-cell rows: the name, description and downstream rows it
 * inherits, then rows for the connect-to target, volume cap, flow cap, divert method and, when the
 * basin has sediment enabled, sediment method. Watchers on the diversion, its diverter and the
 * basin call back into the panel. Most refreshes are queued as small Runnables that read the
 * panel's fields on the Swing event thread and do nothing once the disposed flag is set. apply
 * writes the controls back to the Diversion model with the watchers detached and then reattaches
 * them. Many sync methods take a synch flag: true updates controls now, false queues the same work
 * for the event thread.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.DiversionLink;
import hms.model.basin.Subbasin;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.DiversionFlowEvent;
import hms.model.basin.diverter.SedimentHandler;
import hms.model.basin.diverter.SedimentMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Handles the editing view of a diversion element and the management of
 * model changes.
 */
@SuppressWarnings("serial")
public
class DiversionPanel
extends ElementEditorPanel
{
/**
 * These controls are protected and so visible within the package; the helper Runnables read them
 * later on the event thread.
 */
protected ComboBox<String> divertMethodBox;
protected JLabel           sedimentMethodLabel;
protected ComboBox<String> sedimentMethodBox;
protected JButton          hiddenButton;
protected ComboBox<String> secondaryBox;
protected ValueField       maxVolumeField;
protected ValueField       maxFlowField;
protected ComboBox<String> connectBox;

/**
 * Watcher on the diversion element; recreated after changes are applied.
 */
private BasinListener3 basinWatcher = new BasinListener3(this, this,
        (Diversion) this.element);

/**
 * Watcher on the data store.
 */
private SavePermissionListener saveWatcher = new SavePermissionListener(this,
        this, this.basin);

/**
 * Watcher on the diverter; recreated after changes are applied.
 */
private ElementListener elementWatcher = new ElementListener(this, this,
        ((Diversion) this.element).getDiverter());

/**
 * The field initializers that create the watchers run after super(element, basin) returns and
 * before initComponents builds any control.
 */
public
DiversionPanel(final BasinElement2 element, final BasinModel2 basin)
{
	super(element, basin);
	initComponents();
}

@Override
public
boolean needsSave(final NodeType type)
{
	// Only a BASIN save can be pending from this panel; for any other node type it reports false
	// even when controls were edited.
	if (type.equals(NodeType.BASIN))
	{
		// One edited control, or a pending save reported by super.needsSave, is enough.
		if (connectBox.isModified() ||
				maxFlowField.isModified() || maxVolumeField.isModified() ||
				divertMethodBox.isModified() ||
				sedimentMethodBox.isModified() || super.needsSave(type))
		{
			return true;
		}
	}

	return false;
}

/**
 * Unregister all listeners and mark the panel as disposed.
 */
@Override
public
void dispose()
{
	// super.dispose runs first. Each watcher is then detached and set to null, so a second dispose
	// call skips it.
	super.dispose();

	if (this.basinWatcher != null)
	{
		this.basinWatcher.dispose();
		this.basinWatcher = null;
	}

	if (this.saveWatcher != null)
	{
		this.saveWatcher.detach();
		this.saveWatcher = null;
	}

	if (this.elementWatcher != null)
	{
		this.elementWatcher.detach();
		this.elementWatcher = null;
	}

	// Queued Runnables check this flag and return without touching any control, so work posted
	// before disposal does nothing afterwards.
	this.disposed = true;
}

/**
 * Recreate the watcher on the diverter.
 */
final
void refreshElementWatcher()
{
	// The old watcher is detached before the new one is built, so this panel never keeps two
	// watchers. The new one is bound to whatever getDiverter returns now.
	if (this.elementWatcher != null)
	{
		this.elementWatcher.detach();
		this.elementWatcher = null;
	}
	this.elementWatcher = new ElementListener(this, this,
			((Diversion) this.element).getDiverter());
}

public
void initComponents()
{
	super.buildComponents(false);

	JLabel jlabel = new JLabel(Messages.get("ElementDiversion_Connect_L"));
	jlabel.setHorizontalTextPosition(JLabel.RIGHT);
	jlabel.setToolTipText(Messages.get("ElementDiversion_Connect_TT"));
	connectBox = new ComboBox<>(DataFormats.DateFormat.create());
	// The list must be filled before syncConnectFlow picks the current target from it.
	populateConnectBox();
	syncConnectFlow(true);

	// Each invisible button fills the third cell of its row, so the next add starts a new row in
	// the three-column layout.
	JButton button = new JButton();
	button.setVisible(false);

	Diversion diversion = (Diversion) this.element;
	// The cap units are appended to the label: label text L and units U give "L (U)".
	JLabel jlabel1 = new JLabel(Messages.get("ElementDiversion_MaxV_L").concat(
			" (" + diversion.getDiverter().getVolumeCap().getUnits() + ")"));
	jlabel1.setHorizontalTextPosition(JLabel.RIGHT);
	jlabel1.setToolTipText(Messages.get("ElementDiversion_MaxV_TT"));

	// An unspecified cap shows as an empty field rather than a value; the flow field below follows
	// the same rule.
	if (diversion.getDiverter().getVolumeCap().isSpecified())
	{
		this.maxVolumeField = new ValueField(
				diversion.getDiverter().getVolumeCap().toString(),
				DataFormats.DateTextFilter.create());
	}
	else
	{
		this.maxVolumeField = new ValueField("", DataFormats.DateTextFilter.create());
	}

	JButton button1 = new JButton();
	button1.setVisible(false);

	JLabel jlabel2 = new JLabel(Messages.get("ElementDiversion_MaxQ_L").concat(
			" (" + diversion.getDiverter().getFlowCap().getUnits() + ")"));
	jlabel2.setHorizontalTextPosition(JLabel.RIGHT);
	jlabel2.setToolTipText(Messages.get("ElementDiversion_MaxQ_TT"));

	if (diversion.getDiverter().getFlowCap().isSpecified())
	{
		this.maxFlowField = new ValueField(
				diversion.getDiverter().getFlowCap().toString(),
				DataFormats.DateTextFilter.create());
	}
	else
	{
		this.maxFlowField = new ValueField("", DataFormats.DateTextFilter.create());
	}

	JButton button2 = new JButton();
	button2.setVisible(false);

	JLabel jlabel3 = new JLabel(Messages.get("ElementDiversion_Method_L"));
	jlabel3.setHorizontalTextPosition(JLabel.RIGHT);
	jlabel3.setToolTipText(Messages.get("ElementDiversion_Method_TT"));
	this.divertMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
	// getDivertMethod and syncDivertMethod match the box text against the DIF, DCO, DLW, DPU, DSQ
	// and DNN message strings.
	final Vector divertVec = DiversionCapEvent.names();
	this.divertMethodBox.setModel(new DefaultComboBoxModel<>(divertVec));
	// The box is synced before the listener is added, so setting the initial selection does not
	// fire the divert action.
	syncDivertMethod(true);
	this.divertMethodBox.setActionCommand("divert");
	this.divertMethodBox.addActionListener(this);

	JButton button3 = new JButton();
	button3.setVisible(false);

	this.sedimentMethodLabel = new JLabel(
			Messages.get("ElementDiversion_SedMethod_L"));
	this.sedimentMethodLabel.setHorizontalTextPosition(JLabel.RIGHT);
	this.sedimentMethodLabel
			.setToolTipText(Messages.get("ElementDiversion_SedMethod_TT"));
	this.sedimentMethodBox = new ComboBox<>(DataFormats.DateFormat.create());
	Vector sedimentVec = new Vector();
	sedimentVec.add(Messages.get("DSD_Name"));
	sedimentVec.add(Messages.get("DPE_Name"));
	// The two method names are sorted, then the none entry is inserted at index 0 so it stays
	// first whatever the sort order.
	Collections.sort(sedimentVec, DataUtil.comparator());
	sedimentVec.add(0, Messages.get("DSN_Name"));
	this.sedimentMethodBox
			.setModel(new DefaultComboBoxModel<>(sedimentVec));
	// As with the divert box, the box is synced before the listener is attached.
	syncSedimentMethod(true);
	this.sedimentMethodBox.setActionCommand("sediment");
	this.sedimentMethodBox.addActionListener(this);

	this.hiddenButton = new JButton();
	this.hiddenButton.setVisible(false);

	// Nine rows of three cells: eight fixed rows plus the sediment row that updateComponents adds
	// when needed.
	final TableLayout table = new TableLayout(9, 3);
	table.setRowWeight(0, 0.75);
	table.setRowWeight(1, 0.5);
	table.setRowWeight(2, 1.00);

	table.setColumnAlignment(0, TableLayout.LEFT);
	table.setColumnAlignment(1, TableLayout.RIGHT);
	table.setColumnAlignment(2, TableLayout.FILL);

	table.setRowAlignment(0, TableLayout.CENTER);
	table.setRowAlignment(1, TableLayout.CENTER);
	table.setRowAlignment(2, TableLayout.CENTER);
	table.setRowAlignment(3, TableLayout.CENTER);
	table.setRowAlignment(4, TableLayout.CENTER);
	table.setRowAlignment(5, TableLayout.CENTER);
	table.setRowAlignment(6, TableLayout.CENTER);
	table.setRowAlignment(7, TableLayout.CENTER);
	table.setRowAlignment(8, TableLayout.CENTER);

	table.setPadding(12, 4, 4, 4);
	table.addRowGap(2);
	table.addColumnGap(4);

	table.setCellAlignment(0, 0, TableLayout.STRETCH);
	table.setCellAlignment(1, 0, TableLayout.STRETCH);
	table.setCellAlignment(2, 0, TableLayout.STRETCH);
	table.setCellAlignment(3, 0, TableLayout.STRETCH);
	table.setCellAlignment(4, 0, TableLayout.STRETCH);
	table.setCellAlignment(5, 0, TableLayout.STRETCH);
	table.setCellAlignment(6, 0, TableLayout.STRETCH);
	table.setCellAlignment(7, 0, TableLayout.STRETCH);
	table.setCellAlignment(8, 0, TableLayout.STRETCH);

	table.setCellFill(0, 0, TableLayout.STRETCH);
	table.setColumnWeight(0, 0.0);
	table.setColumnWeight(1, 1.0);
	table.setColumnWeight(2, 0.0);

	setLayout(table);
	// The order of these 24 adds fixes the cell positions. updateComponents and ComponentRefresher
	// rely on exactly 24 components coming before the sediment row.
	add(this.basinNameLabel);
	add(this.basinNameValue);
	add(this.basinNameButton);
	add(this.elementNameLabel);
	add(this.elementNameValue);
	add(this.elementNameButton);
	add(this.descriptionLabel);
	add(this.descriptionField);
	add(this.descriptionButton);
	add(this.downstreamLabel);
	add(this.downstreamCombo);
	add(this.downstreamButton);
	add(jlabel);
	add(this.connectBox);
	add(button);
	add(jlabel1);
	add(this.maxVolumeField);
	add(button1);
	add(jlabel2);
	add(this.maxFlowField);
	add(button2);
	add(jlabel3);
	add(this.divertMethodBox);
	add(button3);
	// Both calls run synchronously, so the sediment row and enabled states are set before the
	// constructor returns.
	updateComponents(true);
	updateEnabled(true);
}

@Override
public
boolean apply()
{
	// detach the watchers while the changes are applied
	if (this.basinWatcher != null)
	{
		this.basinWatcher.dispose();
		this.basinWatcher = null;
	}
	if (this.elementWatcher != null)
	{
		this.elementWatcher.detach();
		this.elementWatcher = null;
	}

	// Get current settings from data fields
	int connectProblems = 0, vProblems = 0, qProblems = 0;
	boolean valid = true;
	// The inherited fields are saved first. Their result is only folded into the return value at
	// the end, so the diversion fields are still applied when that save fails.
	boolean ok = super.saveChanges(false);

	Diversion diversion = (Diversion) this.element;

	// This may show a confirmation dialog and replace the diverter type, so it runs before the
	// caps below are read through getDiverter. A null result means the panel was disposed.
	Object divertMethod = getDivertMethod();
	BasinElement2 originalConnect = diversion.getDivertToPlan();

	// get new information from connect box
	BasinElement2 newConnect = this.basin.findElementByName((String) connectBox.getSelectedItem());

	// If the original is null but there is a new connect value.
	// IF the original is NOT null, but the new value is null
	// if the original is not null and the new value is not null
	// and the two values are different
	// unhook the original and hook up the new one

	if (originalConnect == null)
	{
		if (newConnect != null)
		{
			// setDivertTo returns a problem count; any nonzero count makes apply return false.
			connectProblems = diversion.setDivertTo(newConnect, true);
		}
	}
	else if (newConnect == null)
	{
		diversion.removeDivertTo();
	}
	else
	{
		// compare the two strings, and the difference is not 0 then
		if (DataUtil.comparator().compare(originalConnect.getName(),
				newConnect.getName()) != 0)
		{
			// A different target, such as original A and selection B, is handled as
			// remove-then-set. Names that the comparator treats as equal leave the link untouched.
			diversion.removeDivertTo();
			connectProblems = diversion.setDivertTo(newConnect, true);
		}
	}

	DiversionFlowEvent diverter = diversion.getDiverter();

	// Caps are written only for a diverter type other than NONE, on the diverter as it stands
	// after getDivertMethod; with NONE the field text is ignored.
	if (!diverter.getType().equals(DiversionCapEvent.NONE))
	{
		vProblems = diverter.applyVolume(this.maxVolumeField.getText());
		qProblems = diverter.applyFlow(this.maxFlowField.getText());
	}

	Object sedimentHandler;
	if (this.basin.isSedimentEnabled())
	{
		// This may also prompt and replace the handler. When sediment is disabled the handler is
		// neither read nor checked.
		sedimentHandler = getSedimentMethod();
	}
	else
	{
		sedimentHandler = null;
	}
	// reattach the watchers
	this.basinWatcher = new BasinListener3(this, this,
			(Diversion) this.element);
	// The diverter watcher is rebuilt against getDiverter now, which picks up any diverter set
	// during this apply.
	this.elementWatcher = new ElementListener(this, this,
			((Diversion) this.element).getDiverter());

	// Failure is judged only after the watchers are reattached, so apply never returns with them
	// detached.
	if (!ok || divertMethod == null || connectProblems != 0 ||
			vProblems != 0 || qProblems != 0)
	{
		valid = false;
	}

	if (this.basin.isSedimentEnabled())
	{
		if (sedimentHandler == null)
		{
			valid = false;
		}
	}

	return valid;
}

final
void updateComponents(boolean synch)
{
	if (synch)
	{
		if (this.disposed)
		{
			return;
		}

		// drop everything after the fixed components
		int nCom = getComponentCount();
		// Components 0 to 23 are the fixed rows. Removing index 24 repeatedly drops everything
		// after them: with 27 components the loop runs for 27, 26 and 25, leaving 24.
		if (nCom > 24)
		{
			for (int index = nCom; index > 24; index--)
			{
				remove(24);
			}
		}

		// Re-adding the sediment row each time keeps it at positions 24 to 26, and leaves it out
		// when sediment is off.
		if (this.basin.isSedimentEnabled())
		{
			add(this.sedimentMethodLabel);
			add(this.sedimentMethodBox);
			add(this.hiddenButton);
		}

		invalidate();
		repaint();
	}

	else
	{ // not synch
		// Queue an update in the event dispatch thread.
		SwingUtilities.invokeLater(new ComponentRefresher(this));
	}
}

@Override
public
void reload()
{
	// Each sync uses the queued form, so the controls change on the event thread after reload
	// returns.
	super.reload();
	syncConnectFlow(false);
	updateMaxVolumeField();
	updateMaxFlowField();
	syncDivertMethod(false);
	syncSedimentMethod(false);
}

/**
 * Update the displayed maximum volume.
 */
final
void updateMaxVolumeField()
{
	DiversionFlowEvent diverter = ((Diversion) this.element).getDiverter();
	String str;

	// The field is empty when no cap applies (type NONE) or the cap is unspecified; the same rule
	// holds for flow below.
	if (diverter.getType().equals(DiversionCapEvent.NONE) ||
			!diverter.getVolumeCap().isSpecified())
	{
		str = "";
	}
	else
	{
		str = diverter.getVolumeCap().toString();
	}

	// MaxFlowUpdater writes this text into maxVolumeField; the flow text goes through
	// MaxLoadUpdater.
	SwingUtilities.invokeLater(new MaxFlowUpdater(this, str));
}

/**
 * Update the displayed maximum flow.
 */
final
void updateMaxFlowField()
{
	DiversionFlowEvent diverter = ((Diversion) this.element).getDiverter();
	String str;

	if (diverter.getType().equals(DiversionCapEvent.NONE) ||
			!diverter.getFlowCap().isSpecified())
	{
		str = "";
	}
	else
	{
		str = diverter.getFlowCap().toString();
	}

	SwingUtilities.invokeLater(new MaxLoadUpdater(this, str));
}

@Override
public
void updateEnabled(boolean synch)
{
	super.updateEnabled(synch);
	// savePermitted decides for every control. The cap fields also need a diverter type other than
	// NONE.
	boolean canEnable = this.basin.savePermitted();
	if (synch)
	{
		if (canEnable)
		{
			this.connectBox.setEnabled(true);
			this.divertMethodBox.setEnabled(true);
			this.sedimentMethodBox.setEnabled(true);

			if (((Diversion) this.element).getDiverterType()
					.equals(DiversionCapEvent.NONE))
			{
				this.maxFlowField.setEnabled(false);
				this.maxVolumeField.setEnabled(false);
			}
			else
			{
				this.maxFlowField.setEnabled(true);
				this.maxVolumeField.setEnabled(true);
			}
		}
		else
		{
			this.connectBox.setEnabled(false);
			this.divertMethodBox.setEnabled(false);
			this.sedimentMethodBox.setEnabled(false);
			this.maxVolumeField.setEnabled(false);
			this.maxFlowField.setEnabled(false);
		}
	}
	else
	{
		// ControlsEnabler repeats the branch above on the event thread, using canEnable as read
		// here.
		SwingUtilities.invokeLater(new ControlsEnabler(this, canEnable));
	}
}

final
Object getDivertMethod()
{
	if (this.disposed)
	{
		return null;
	}

	String str = (String) this.divertMethodBox.getSelectedItem();
	// A label that matches none of the messages leaves the selection as NONE.
	DiversionCapEvent selectedMethod = DiversionCapEvent.NONE;
	DiversionCapEvent currentMethod = ((Diversion) this.element)
			.getDiverterType();

	if (str.compareTo(Messages.get("DIF_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.INFLOW_DIVERSION;
	}
	else if (str.compareTo(Messages.get("DCO_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.CONSTANT;
	}
	else if (str.compareTo(Messages.get("DLW_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.LATERAL_WEIR;
	}
	else if (str.compareTo(Messages.get("DPU_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.PUMP;
	}
	else if (str.compareTo(Messages.get("DSQ_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.SPECIFIED;
	}
	else if (str.compareTo(Messages.get("DNN_Name")) == 0)
	{
		selectedMethod = DiversionCapEvent.NONE;
	}

	DiversionFlowEvent divertEvent = null;

	// The model is touched only when the type actually changes. With confirmation on, answering No
	// queues a resync of the box to the current type and returns the unchanged diverter.
	if (!selectedMethod.equals(currentMethod))
	{
		if (DataStore.getSettings().isConfirmChanges())
		{
			// confirm change
			int response = JOptionPane.showConfirmDialog(this,
					Messages.get("ElementDiversion_ChangeDivertMethods"),
					this.element.getName(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (response == JOptionPane.YES_OPTION)
			{
				divertEvent = ((Diversion) this.element)
						.setDiverterType(selectedMethod);
			}
			else
			{
				// restore basin controls
				syncDivertMethod(false);

				divertEvent = ((Diversion) this.element).getDiverter();
			}
		}
		else
		{
			divertEvent = ((Diversion) this.element)
					.setDiverterType(selectedMethod);
		}
	}
	else
	{
		divertEvent = ((Diversion) this.element).getDiverter();
	}

	return divertEvent;
}

final
Object getSedimentMethod()
{
	if (this.disposed)
	{
		return null;
	}

	String determined = (String) this.sedimentMethodBox.getSelectedItem();
	SedimentMethod sedimentMethod = SedimentMethod.ZERO;
	SedimentHandler handler = ((Diversion) this.element).getSediment();
	SedimentMethod currentMethod = SedimentMethod.ZERO;

	// A missing handler counts as ZERO. With the none entry selected, the unchanged branch below
	// then creates a handler through setSedimentMethod.
	if (handler != null)
	{
		currentMethod = handler.getMethod();
	}

	// Labels are compared by exact text; an unmatched label stays ZERO.
	if (determined.compareTo(Messages.get("DSN_Name")) == 0)
	{
		sedimentMethod = SedimentMethod.ZERO;
	}
	else if (determined.compareTo(Messages.get("DSD_Name")) == 0)
	{
		sedimentMethod = SedimentMethod.SPECIFIED_LOAD;
	}
	else if (determined.compareTo(Messages.get("DPE_Name")) == 0)
	{
		sedimentMethod = SedimentMethod.EFFICIENCY;
	}

	SedimentHandler combo = null;

	// As with the divert method, a change is only made after a Yes answer when confirmation is on;
	// a No queues a resync and returns the current handler.
	if (!sedimentMethod.equals(currentMethod))
	{
		if (DataStore.getSettings().isConfirmChanges())
		{
			// confirm change
			int response = JOptionPane.showConfirmDialog(this,
					Messages.get("ElementDiversion_ChangeSedimentMethods"),
					this.element.getName(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (response == JOptionPane.YES_OPTION)
			{
				combo = ((Diversion) this.element)
						.setSedimentMethod(sedimentMethod);
			}
			else
			{
				// restore basin controls
				syncSedimentMethod(false);
				combo = ((Diversion) this.element).getSediment();
			}
		}
		else
		{
			combo = ((Diversion) this.element)
					.setSedimentMethod(sedimentMethod);
		}
	}
	else
	{
		// An unchanged method returns the existing handler and creates one only when none exists
		// yet.
		combo = handler != null ? handler
				: ((Diversion) this.element).setSedimentMethod(sedimentMethod);
	}

	return combo;
}

final
void syncDivertMethod(boolean synch)
{
	if (synch)
	{
		DiversionCapEvent currentMethod = ((Diversion) this.element)
				.getDiverterType();
		String str = (String) this.divertMethodBox.getSelectedItem();
		// Each branch changes the selection only when it differs from the current text, and
		// records the matching label as the original value either way.
		if (currentMethod.equals(DiversionCapEvent.NONE))
		{
			if (!str.equals(Messages.get("DNN_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DNN_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DNN_Name"));
		}
		else if (currentMethod.equals(DiversionCapEvent.CONSTANT))
		{
			if (!str.equals(Messages.get("DCO_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DCO_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DCO_Name"));
		}
		else if (currentMethod.equals(DiversionCapEvent.INFLOW_DIVERSION))
		{
			if (!str.equals(Messages.get("DIF_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DIF_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DIF_Name"));
		}
		else if (currentMethod.equals(DiversionCapEvent.LATERAL_WEIR))
		{
			if (!str.equals(Messages.get("DLW_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DLW_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DLW_Name"));
		}
		else if (currentMethod.equals(DiversionCapEvent.PUMP))
		{
			if (!str.equals(Messages.get("DPU_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DPU_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DPU_Name"));
		}
		else if (currentMethod.equals(DiversionCapEvent.SPECIFIED))
		{
			if (!str.equals(Messages.get("DSQ_Name")))
			{
				this.divertMethodBox.setSelectedItem(Messages.get("DSQ_Name"));
			}
			this.divertMethodBox.setOriginalValue(Messages.get("DSQ_Name"));
		}
	}
	else
	{
		// The type is read now, and DivertMethodSetter applies the label later on the event
		// thread.
		DiversionCapEvent method = ((Diversion) this.element).getDiverterType();
		SwingUtilities.invokeLater(new DivertMethodSetter(this, method));
	}
}

final
void syncSedimentMethod(boolean synch)
{
	if (synch)
	{
		SedimentHandler handler = ((Diversion) this.element).getSediment();
		// Without a sediment handler the box is left as it is, in both the immediate and the
		// queued path.
		if (handler == null)
		{
			return;
		}
		SedimentMethod currentMethod = handler.getMethod();
		String str = (String) this.sedimentMethodBox.getSelectedItem();
		if (currentMethod.equals(SedimentMethod.ZERO))
		{
			if (!str.equals(Messages.get("DSN_Name")))
			{
				this.sedimentMethodBox
						.setSelectedItem(Messages.get("DSN_Name"));
			}
			this.sedimentMethodBox.setOriginalValue(Messages.get("DSN_Name"));
		}
		else if (currentMethod.equals(SedimentMethod.SPECIFIED_LOAD))
		{
			if (!str.equals(Messages.get("DSD_Name")))
			{
				this.sedimentMethodBox
						.setSelectedItem(Messages.get("DSD_Name"));
			}
			this.sedimentMethodBox.setOriginalValue(Messages.get("DSD_Name"));
		}
		else if (currentMethod.equals(SedimentMethod.EFFICIENCY))
		{
			if (!str.equals(Messages.get("DPE_Name")))
			{
				this.sedimentMethodBox
						.setSelectedItem(Messages.get("DPE_Name"));
			}
			this.sedimentMethodBox.setOriginalValue(Messages.get("DPE_Name"));
		}
	}
	else
	{
		SedimentHandler handler = ((Diversion) this.element).getSediment();
		if (handler == null)
		{
			return;
		}
		SedimentMethod currentMethod = handler.getMethod();
		SwingUtilities
				.invokeLater(new SedimentMethodSetter(this, currentMethod));
	}
}

private
void populateConnectBox()
{
	if (this.connectBox != null)
	{
		// The element itself and the elements upstream of it, sources and subbasins not routed by
		// kinematic wave are left out of the list.
		List list = this.basin.getElementsOfType(ElementType.UNSPECIFIED);
		Vector<String> vector = new Vector<>();

		for (BasinElement2 e : (List<BasinElement2>) list)
		{
			// skip sources and subbasins not routed by kinematic wave
			if (this.element.matchesName(e.getName()) ||
					e.getElementType().equals(ElementType.SOURCE) ||
					(e.getElementType().equals(ElementType.SUBBASIN) &&
							!(((Subbasin) e).getTransformMethod().equals(
									TransformMethod.KINEMATIC_WAVE))))
			{
				continue;
			}
			vector.add(e.getName());
		}

		// Sorting happens before the no-connected-flow entry is inserted, so that entry is always
		// first.
		Collections.sort(vector, DataUtil.comparator());
		vector.add(0, Messages.get("ElementDiversion_No_Connected_Flow"));
		this.connectBox.setModel(new DefaultComboBoxModel<>(vector));
	}
}

final
void syncConnectFlow(boolean synch)
{
	DiversionLink link = ((Diversion) this.element).getDivertToLink();
	// With no link this stays empty, and the no-connected-flow entry is selected.
	String sourceLink = "";

	if (link != null)
	{
		sourceLink = link.getTargetName();
	}

	if (synch)
	{
		if (sourceLink.length() > 0)
		{
			this.connectBox.setSelectedItem(sourceLink);
			this.connectBox.setOriginalValue(sourceLink);
			// If no item ends up selected, both the selection and the original value fall back to
			// the no-connected-flow entry, replacing the name recorded just above.
			if (this.connectBox.getSelectedItem() == null)
			{
				this.connectBox
						.setSelectedItem(Messages.get("ElementDiversion_No_Connected_Flow"));
				this.connectBox
						.setOriginalValue(Messages.get("ElementDiversion_No_Connected_Flow"));
			}
		}
		else
		{
			this.connectBox
					.setSelectedItem(Messages.get("ElementDiversion_No_Connected_Flow"));
			this.connectBox
					.setOriginalValue(Messages.get("ElementDiversion_No_Connected_Flow"));
		}
	}
	else
	{
		// ConnectFlowSetter receives the target name read now, which may be empty.
		SwingUtilities.invokeLater(new ConnectFlowSetter(this, sourceLink));
	}
}

/**
 * Ask for a re-validation on the event dispatching thread.
 */
final
void revalidateLater()
{
	SwingUtilities.invokeLater(new LayoutRevalidator(this));
}

@Override
public
void actionPerformed(final ActionEvent event)
{
	// The superclass handles its own commands first. The divert and sediment commands set in
	// initComponents are then deferred to the event queue, so any confirmation dialog opens after
	// the combo box has finished dispatching its event.
	super.actionPerformed(event);

	if (event.getActionCommand().compareTo("divert") == 0)
	{
		SwingUtilities.invokeLater(new DivertActionHandler(this));
	}

	else if (event.getActionCommand().compareTo("sediment") == 0)
	{
		SwingUtilities.invokeLater(new SedimentMethodUpdater(this));
	}
}
}
