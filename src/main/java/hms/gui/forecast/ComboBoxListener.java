package hms.gui.forecast;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

/**
 * Keeps the panel's point combo box in step with element changes. It reads through owner, which is
 * never cleared, while refreshTables goes through owner2, which is cleared on detach.
 */
class ComboBoxListener extends BasinListenerAdapter3 {

	final ZoneConfigPanel owner;
	private ZoneConfigPanel owner2;

	/**
	 * Constructor.
	 *
	 * @param owner2 Zone configuration panel
	 * @param basin  Watershed model which will be selected.
	 */
	public ComboBoxListener(ZoneConfigPanel owner, ZoneConfigPanel owner2, BasinModel2 basin) {
		super(basin);
		this.owner = owner;
		this.owner2 = owner2;
	}

	/**
	 * This method detaches this listener from the watershed model which had been
	 * selected.
	 */
	@Override
	public void detach() {
		super.detach();
		owner2 = null;
	}

	/**
	 * This method updates the combo box when an element is renamed.
	 *
	 * @param oldName Old element name.
	 * @param newName New element name.
	 */
	@Override
	public void onNamedEvent(String oldName, String newName) {
		updateSelection(oldName, newName);
	}

	/**
	 * This method updates the combo box when an element is added.
	 *
	 * @param element Element that was created.
	 */
	@Override
	public void onElementAdded(BasinElement2 element) {
		// An empty newName never matches a real element, so after an add the previous selection is
		// kept.
		updateSelection(element.getName(), "");
	}

	/**
	 * This method updates the combo box for the given element.
	 *
	 * @param element Element whose state changed.
	 */
	@Override
	public void onBasinRemoved(BasinElement2 element) {
		final String name = element.getName();
		// If the selected element is no longer selectable, the selection becomes the empty string,
		// which is not in the list.
		updateSelection(name, element.isSelectable() ? name : "");
	}

	/**
	 * This method refreshes the tables of the panel when the index changes.
	 *
	 * @param index
	 *            The new index.
	 */
	@Override
	public void onIndexChanged(int index) {
		try {
			owner2.scheduleRefresh();
		} catch (NullPointerException npe) {
		}
	}

	/**
	 * This method refills the combo box and restores the selection, replacing
	 * the old name by the new one if the old name was selected.
	 *
	 * @param oldName Old name.
	 * @param newName New name to select.
	 */
	private void updateSelection(String oldName, String newName) {
		// Preserve the current selected index by name
		String currentCPString = String.valueOf(owner.pointSelector.getSelectedItem());
		refillCombo();
		// Select most relevant element
		if (Objects.equals(currentCPString, oldName))
			owner.pointSelector.setSelectedItem(newName);
		else
			owner.pointSelector.setSelectedItem(currentCPString);
	}

	/**
	 * This method re-fill the combo box contents from the panel and closes the
	 * panel if it is empty.
	 */
	private void refillCombo() {
		ArrayList<String> list = new ArrayList<>(owner.refreshPointPanels());
		String[] points = list.toArray(new String[0]);
		owner.pointSelector.setModel(new DefaultComboBoxModel<>(points));
		// An empty point list closes the editor, since there is nothing left to configure.
		if (owner.pointSelector.getModel().getSize() < 1)
			owner.scheduleClose();
	}

} // end ComboBoxListener
