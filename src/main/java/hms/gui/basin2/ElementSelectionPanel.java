package hms.gui.basin2;

import hms.Messages;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;
import hms.gui.table.editor.CachedTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Selector panel for the subbasin methods, e.g. loss, canopy, surface,
 * transform, baseflow and erosion.
 */
public abstract class ElementSelectionPanel extends BaseTablePanel {

	/** Listeners of all the BasinElements shown in the table. */
	private List<ElementEventHandler> elementWrappers = new Vector<ElementEventHandler>();

	/**
	 * Created by initElements and disposed in release; null once released, which the
	 * NullPointerException guard in release tolerates.
	 */
	private CollectionListener collectionListener;

	/**
	 * Constructor required by BaseTablePanel
	 * 
	 * @param p
	 * @param basinModel
	 * @param initialSelection
	 */
	public ElementSelectionPanel(Project p, BasinModel3 basinModel,
			List<String> initialSelection) {
		// The superclass constructor runs before this line, so elementWrappers is already
		// initialized by its field initializer when initElements registers handlers.
		super(p, basinModel, initialSelection);
		initElements();
	}
	
	
	
	/**
	 * Abstract methods
	 */
	
	/** Returns the canopy method whose subbasins are shown. */
	public abstract CanopyMethod getCanopyMethod();
	
	/** Returns the surface method whose subbasins are shown. */
	public abstract SurfaceMethod getSurfaceMethod();
	
	/** Returns the loss method whose subbasins are shown. */
	public abstract LossMethod getLossMethod();
	
	/** Returns the transform method whose subbasins are shown. */
	public abstract TransformMethod getTransformMethod();
	
	/** Returns the baseflow method whose subbasins are shown. */
	public abstract BaseflowMethod getBaseflowMethod();
	
	/** Returns the erosion method whose subbasins are shown. */
	public abstract ErosionMethodType getErosionMethod();
	
	/** Shows the element with the given name as changed. */
	@Override
	protected abstract void setSelectedElement(String name);
	
	
	
	/**
	 * Release listeners.
	 */
	@Override
	protected void release() {
		// Handlers are dropped before the collection listener so no per-element event reaches the
		// panel during teardown.
		super.release();
		clearElements();
		try {
			collectionListener.detach();
			collectionListener = null;
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Initialize all the BasinElements to be shown in the table.
	 */
	protected void initElements() {
		// A new CollectionListener is created on every call, and the show methods call this after
		// each mode switch, so the previous one is detached first.
		if (collectionListener != null) {
			collectionListener.detach();
		}
		collectionListener = new CollectionListener(this, this, basinModel);

		// ZONE mode is handled together with ALL_ELEMENTS below.
		if (selectionMode
				.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			List<BasinElement2> e = getElements();
			int size = e.size();
			for (int i=0; i<size; i++) {
				// Every listed element is cast to Subbasin; element type 6 lists come from
				// getElements with ElementType.SUBBASIN, so the cast holds for the lists this
				// class builds.
				BasinElement2 element = e.get(i);
				ElementEventHandler wrapper = new ElementEventHandler(this,
						this, (Subbasin) element);
				elementWrappers.add(wrapper);
			}
		}

		else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)
				|| selectionMode.equals(ReachSelectionMode.ZONE)) {
			List<BasinElement2> e = getElements();
			int size = e.size();
			for (int i=0; i<size; i++) {
				BasinElement2 element = e.get(i);
				ElementEventHandler wrapper = new ElementEventHandler(this,
						this, (Subbasin) element);
				elementWrappers.add(wrapper);
			}
		}

		else if (selectionMode
				.equals(ReachSelectionMode.COMPUTATION_POINT)) {
			List<BasinElement2> e = getElements();
			int size = e.size();
			for (int i=0; i<size; i++) {
				BasinElement2 element = e.get(i);
				ElementEventHandler wrapper = new ElementEventHandler(this,
						this, (Subbasin) element);
				elementWrappers.add(wrapper);
			}
		}
	}

	/**
	 * Checks if the element exists in the elementWrappers list.
	 * 
	 * @param name
	 *            Name of the BasinElement.
	 * @return True if the element is in the list.
	 */
	public boolean isListed(String name) {
		boolean foundInList = false;
		Iterator it = elementWrappers.iterator();
		while (it.hasNext()) {
			ElementEventHandler wrapper = (ElementEventHandler) it.next();
			if (DataUtil.getNameComparator().equals(wrapper.getElement().getName(), name)) {
				foundInList = true;
				break;
			}
		}
		return foundInList;
	}

	/**
	 * Adds the element to elementWrappers list.
	 * 
	 * @param name
	 */
	@Override
	protected void addElement(String name) {
		// In INITIAL_SELECTION mode a handler is added only when the name is in initialSelection
		// and the model still holds an element with that name.
		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			int size = initialSelection.size();
			for (int i=0; i<size; i++) {
				String selectedName = initialSelection.get(i);
				if (DataUtil.getNameComparator().equals(selectedName, name)) {
					Subbasin _element = (Subbasin) basinModel.getElement(name);
					if (_element != null) {
						ElementEventHandler wrapper = new ElementEventHandler(this,
								this, _element);
						elementWrappers.add(wrapper);
					}
					break;
				}
			}
		}

		else if (selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
			Subbasin _element = (Subbasin) basinModel.getElement(name);
			if (_element != null) {
				ElementEventHandler wrapper = new ElementEventHandler(this,
						this, _element);
				elementWrappers.add(wrapper);
			}
		}

		else if (selectionMode.equals(ReachSelectionMode.COMPUTATION_POINT)) {
			// An empty or null computation point name adds nothing.
			if (computationPointName != null && computationPointName.length() > 0) {
				// First check if the element belongs to the computation point.
				Collection<BasinElement2> cE = basinModel.getNetwork().getUpstreamElements(
							basinModel.getElement(computationPointName));
				Iterator<BasinElement2> it = cE.iterator();
				while (it.hasNext()) {
					BasinElement2 b = it.next();
					if (DataUtil.getNameComparator().equals(b.getName(), name)) {
						// Element exists, now find and add to list.
						Subbasin _element = (Subbasin) basinModel.getElement(name);
						if (_element != null) {
							ElementEventHandler wrapper = new ElementEventHandler(
									this, this, _element);
							elementWrappers.add(wrapper);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes the name from elementWrappers list.
	 * 
	 * @param name
	 */
	@Override
	protected void removeElement(String name) {
		// Stops at the first name match, so a name held twice keeps its second handler.
		int size = elementWrappers.size();
		for (int i=0; i<size; i++) {
			ElementEventHandler wrapper = elementWrappers
					.get(i);
			Identifiable element = (Identifiable) wrapper.getElement();
			if (DataUtil.getNameComparator().compare(element.getName(), name) == 0) {
				// The handler is removed from the list before onUpdate clears its panel reference,
				// so it is no longer reachable from this panel when it detaches.
				elementWrappers.remove(wrapper);
				wrapper.onUpdate();
				wrapper = null;
				break;
			}
		}
	}

	/**
	 * Clear all the BasinElements from the elementWrappers list.
	 */
	protected void clearElements() {
		// Always takes index 0 because each removal shifts the remaining handlers down; size is
		// read once so the loop runs exactly that many times.
		if (elementWrappers.size() > 0) {
			int size = elementWrappers.size();
			for (int i=0; i<size; i++) {
				ElementEventHandler wrapper = elementWrappers
						.get(0);
				elementWrappers.remove(wrapper);
				wrapper.onUpdate();
				wrapper = null;
			}
		}

		// Clears anything left if the list changed while the loop ran.
		elementWrappers.clear();
	}

	/******************************************************************************
	 * showAll() shows a list of elements that are visible to the user for
	 * selection. It sets the selectionMode to ALL_ELEMENTS. It shows a list of
	 * elements where one can select an instance of the method and sets its
	 * parameters in the table.
	 */
	@Override
	protected void showAll() {
		// Get all the subbasins from the model.
		selectionMode = ReachSelectionMode.ALL_ELEMENTS;
		// Elements are fetched after selectionMode is set, so the list reflects the new mode.
		List<BasinElement2> subs = getElements();

		table.setEditing(true);
		int answer = 0;

		// Get the model in the table.
		CachedTableModel tableModel = (CachedTableModel) table.getModel();

		// A true result means some cells hold unapplied edits; the user is asked whether to apply
		// them before the table is rebuilt.
		if (tableModel.isModified()) {
			answer = JOptionPane.showConfirmDialog(this,
					Messages.getString("Global_SwitchWarning"),
					basinModel.name(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				applyChanges(false);
			}
		}

		// Old values and defaults are read before the rows are resized and rewritten, so they
		// still describe the rows as they were.
		Object oldValues[][] = tableModel.getCachedData();
		Object defaultValues[][] = tableModel.getValues();

		// The rows shown may exceed the number of rows in the table if
		// there are
		// any kinematic wave subbasins so the table is updated for that first.
		int rowsNeeded = countRowsNeeded(subs);

		// With element type 2, each kinematic wave subbasin takes two rows; for 3 subbasins with
		// one kinematic wave, 4 rows are needed.
		if (table.getRowCount() < rowsNeeded) {
			while (table.getRowCount() < rowsNeeded)
				table.addRows(1);
		} else if (table.getRowCount() > rowsNeeded) {
			while (table.getRowCount() > rowsNeeded)
				table.removeRows(1);
		}

		// Handlers are dropped before the rows are rewritten so no element event refreshes the
		// table while it is being filled.
		clearElements();

		// Rows are assumed to be in the table's order, with column 0 holding the element name.
		Object[][] newValues = getRowData();

		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			for (int colIndex=0; colIndex<newValues[rowIndex].length; colIndex++) {
				tableModel.setCachedValue(newValues[rowIndex][colIndex], rowIndex, colIndex);
				tableModel.setValueAt(newValues[rowIndex][colIndex], rowIndex, colIndex);
			}
		}

		// Handlers are registered again only after every row is written.
		initElements();

		// Rows whose names match an earlier row get back their earlier cached values, or the
		// defaults if the user chose to apply; column 0, the name, is skipped.
		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			String element = (String) newValues[rowIndex][0];
			for (int n=0; n<oldValues.length; n++) {
				String elm = (String) oldValues[n][0];
				if (DataUtil.getNameComparator().equals(element, elm)) {
					for (int colIndex=1; colIndex<oldValues[n].length; colIndex++) {
						if (answer == JOptionPane.YES_OPTION) {
							tableModel.setCachedValue(
									defaultValues[n][colIndex], rowIndex,
									colIndex);
						} else {
							tableModel.setCachedValue(oldValues[n][colIndex],
									rowIndex, colIndex);
						}
						// The shown value is always the default, whichever cached value was kept
						// above.
						tableModel.setValueAt(defaultValues[n][colIndex],
								rowIndex, colIndex);
					}
					break;
				}
			}
		}
		table.repaint();
	}

	/**
	 * It sets the selectionMode to INITIAL_SELECTION. It shows a list of
	 * elements where one can select an instance of the method and sets its
	 * parameters in the table.
	 */
	@Override
	protected void showInitial() {
		// Get all the subbasins from the model.
		selectionMode = ReachSelectionMode.INITIAL_SELECTION;
		// Elements are fetched after selectionMode is set, so the list reflects initialSelection.
		List<BasinElement2> subs = getElements();

		table.setEditing(true);

		int answer = 0;
		// Get the model in the table.
		CachedTableModel initModel = (CachedTableModel) table.getModel();

		// Same switch-warning flow as showAll: Yes applies pending edits before the table is
		// rebuilt.
		if (initModel.isModified()) {
			answer = JOptionPane.showConfirmDialog(this,
					Messages.getString("Global_SwitchWarning"),
					basinModel.name(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				applyChanges(false);
			}
		}

		Object oldValues[][] = initModel.getCachedData();
		Object defaultValues[][] = initModel.getValues();

		// The rows shown may exceed the number of rows in the table if
		// there are any kinematic wave subbasins so the table is updated for
		// that first.
		int rowsNeeded = countRowsNeeded(subs);

		// Rows are grown or shrunk one at a time until they match countRowsNeeded.
		if (table.getRowCount() < rowsNeeded) {
			while (table.getRowCount() < rowsNeeded)
				table.addRows(1);
		} else if (table.getRowCount() > rowsNeeded) {
			while (table.getRowCount() > rowsNeeded)
				table.removeRows(1);
		}

		// Handlers are dropped before the rows are rewritten.
		clearElements();

		Object[][] newValues = getRowData();

		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			for (int colIndex=0; colIndex<newValues[rowIndex].length; colIndex++) {
				initModel.setCachedValue(newValues[rowIndex][colIndex], rowIndex, colIndex);
				initModel.setValueAt(newValues[rowIndex][colIndex], rowIndex, colIndex);
			}
		}

		initElements();

		// Cached values are carried over by matching element name, as in showAll.
		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			String element = (String) newValues[rowIndex][0];
			for (int n=0; n<oldValues.length; n++) {
				String elm = (String) oldValues[n][0];
				if (DataUtil.getNameComparator().equals(element, elm)) {
					for (int colIndex=1; colIndex<oldValues[n].length; colIndex++) {
						if (answer == JOptionPane.YES_OPTION) {
							initModel.setCachedValue(
									defaultValues[n][colIndex], rowIndex,
									colIndex);
						} else {
							initModel.setCachedValue(oldValues[n][colIndex],
									rowIndex, colIndex);
						}
						initModel.setValueAt(defaultValues[n][colIndex],
								rowIndex, colIndex);
					}
					break;
				}
			}
		}
		table.repaint();
	}

	/**
	 * It sets the selectionMode to ZONE. It shows a list of elements where one
	 * can select an instance of the method and sets its parameters in the
	 * table.
	 */
	@Override
	protected void showZone(String zone) {
		// Get all the subbasins from the model.
		selectionMode = ReachSelectionMode.ZONE;
		// zoneName must be set before getElements, which reads it in ZONE mode.
		zoneName = zone;
		List<BasinElement2> subs = getElements();

		table.setEditing(true);

		int answer = 0;
		// Get the model in the table.
		CachedTableModel zoneTableModel = (CachedTableModel) table
				.getModel();

		if (zoneTableModel.isModified()) {
			answer = JOptionPane.showConfirmDialog(this,
					Messages.getString("Global_SwitchWarning"),
					basinModel.name(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				applyChanges(false);
			}
		}

		Object oldValues[][] = zoneTableModel.getCachedData();
		Object defaultValues[][] = zoneTableModel.getValues();

		// The rows shown may exceed the number of rows in the table if
		// there are any kinematic wave subbasins so the table is updated for
		// that first.
		int rowsNeeded = countRowsNeeded(subs);

		if (table.getRowCount() < rowsNeeded) {
			while (table.getRowCount() < rowsNeeded)
				table.addRows(1);
		} else if (table.getRowCount() > rowsNeeded) {
			while (table.getRowCount() > rowsNeeded)
				table.removeRows(1);
		}

		clearElements();

		Object[][] newValues = getRowData();

		// Unlike the other show methods, a null or empty row set is tolerated here, and the
		// elements are then not re-registered.
		if (newValues != null) {
			if (newValues.length > 0) {
				for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
					for (int colIndex=0; colIndex<newValues[rowIndex].length; colIndex++) {
						zoneTableModel.setCachedValue(newValues[rowIndex][colIndex],
								rowIndex, colIndex);
						zoneTableModel.setValueAt(newValues[rowIndex][colIndex], rowIndex,
								colIndex);
					}
				}

				initElements();

				for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
					String element = (String) newValues[rowIndex][0];
					for (int n=0; n<oldValues.length; n++) {
						String elm = (String) oldValues[n][0];
						if (DataUtil.getNameComparator().equals(element, elm)) {
							for (int colIndex=1; colIndex<oldValues[n].length; colIndex++) {
								if (answer == JOptionPane.YES_OPTION) {
									zoneTableModel.setCachedValue(
											defaultValues[n][colIndex], rowIndex,
											colIndex);
								} else {
									zoneTableModel.setCachedValue(
											oldValues[n][colIndex], rowIndex,
											colIndex);
								}
								zoneTableModel.setValueAt(defaultValues[n][colIndex],
										rowIndex, colIndex);
							}
							break;
						}
					}
				}
			}
		}

		table.repaint();
	}

	/**
	 * It sets the selectionMode to COMPUTATION_POINT. It shows a list of
	 * elements where one can select an instance of the method and sets its
	 * parameters in the table.
	 */
	@Override
	protected void showComputationPoint(String computationPoint) {
		// Get all the subbasins from the model.
		selectionMode = ReachSelectionMode.COMPUTATION_POINT;
		// computationPointName must be set before getElements, which reads it in COMPUTATION_POINT
		// mode.
		computationPointName = computationPoint;
		List<BasinElement2> subs = getElements();

		table.setEditing(true);

		int answer = 0;
		// Get the model in the table.
		CachedTableModel tableModel = (CachedTableModel) table.getModel();

		if (tableModel.isModified()) {
			answer = JOptionPane.showConfirmDialog(this,
					Messages.getString("Global_SwitchWarning"),
					basinModel.name(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (answer == JOptionPane.YES_OPTION) {
				applyChanges(false);
			}
		}

		Object oldValues[][] = tableModel.getCachedData();
		Object defaultValues[][] = tableModel.getValues();

		// The rows shown may exceed the number of rows in the table if
		// there are any kinematic wave subbasins so the table is updated for
		// that first.
		int rowsNeeded = countRowsNeeded(subs);

		if (table.getRowCount() < rowsNeeded) {
			while (table.getRowCount() < rowsNeeded)
				table.addRows(1);
		} else if (table.getRowCount() > rowsNeeded) {
			while (table.getRowCount() > rowsNeeded)
				table.removeRows(1);
		}

		clearElements();

		Object[][] newValues = getRowData();

		// Assumes getRowData returns a non-null array here, unlike showZone.
		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			for (int colIndex=0; colIndex<newValues[rowIndex].length; colIndex++) {
				tableModel.setCachedValue(newValues[rowIndex][colIndex], rowIndex,
						colIndex);
				tableModel.setValueAt(newValues[rowIndex][colIndex], rowIndex,
						colIndex);
			}
		}

		initElements();

		for (int rowIndex=0; rowIndex<newValues.length; rowIndex++) {
			String element = (String) newValues[rowIndex][0];
			for (int n=0; n<oldValues.length; n++) {
				String elm = (String) oldValues[n][0];
				if (DataUtil.getNameComparator().equals(element, elm)) {
					for (int colIndex=1; colIndex<oldValues[n].length; colIndex++) {
						if (answer == JOptionPane.YES_OPTION) {
							tableModel.setCachedValue(defaultValues[n][colIndex],
									rowIndex, colIndex);
						} else {
							tableModel.setCachedValue(oldValues[n][colIndex],
									rowIndex, colIndex);
						}
						tableModel.setValueAt(defaultValues[n][colIndex],
								rowIndex, colIndex);
					}
					break;
				}
			}
		}

		table.repaint();
	}

	/**
	 * Returns the number of table rows needed for the elements.
	 * 
	 * @param subs
	 *            List of BasinElement.
	 * @return Number of rows needed in the table.
	 */
	private int countRowsNeeded(List<BasinElement2> subs) {
		// One row per element to start with; extra rows are added only for element type 2.
		int rowsNeeded = subs.size();

		// Every element is cast to Subbasin, so the list must contain only subbasins.
		if (getElementType() == 2) {
			Iterator it = subs.iterator();
			while (it.hasNext()) {
				Subbasin subbasin = (Subbasin) it.next();
				// A subbasin with a null transform method throws NullPointerException here.
				if (subbasin.getTransformMethod()
						.equals(TransformMethod.KINEMATIC_WAVE)) {
					rowsNeeded++;
				}
			}
		}

		return rowsNeeded;
	}

	/**
	 * Returns the subbasins shown for the current selection mode. Element
	 * type codes: 2 loss, 9 canopy, 10 surface, 3 transform, 4 baseflow,
	 * 5 erosion, 6 all subbasins.
	 * 
	 * @return List of BasinElement, or null if none can be found.
	 */
	protected List<BasinElement2> getElements() {
		// Remains null when the mode or element type matches no branch, and callers like
		// countRowsNeeded would then throw.
		List<BasinElement2> list = null;

		if (selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
			
			if (getElementType() == 2) {
				list = basinModel.getSubbasins(initialSelection,
						getLossMethod());
			} else if (getElementType() == 9) {
				list = basinModel.getSubbasins(initialSelection, getCanopyMethod());
			} else if (getElementType() == 10) {
				list = basinModel.getSubbasins(initialSelection, getSurfaceMethod());
			} else if (getElementType() == 3) {
				list = basinModel.getSubbasins(initialSelection, getTransformMethod());
			} else if (getElementType() == 4) {
				list = basinModel.getSubbasins(initialSelection, getBaseflowMethod());
			} else if (getElementType() == 5) {
				list = basinModel.getSubbasins(initialSelection, getErosionMethod());
			} else if (getElementType() == 6) {
				list = basinModel.getNamedElementsOfType(initialSelection, ElementType.SUBBASIN);
			}
		}

		else if (selectionMode
				.equals(ReachSelectionMode.ALL_ELEMENTS)) {
			
			if (getElementType() == 2) {
				list = basinModel.getSubbasins(getLossMethod());
			} else if (getElementType() == 9) {
				list = basinModel.getSubbasins(getCanopyMethod());
			} else if (getElementType() == 10) {
				list = basinModel.getSubbasins(getSurfaceMethod());
			} else if (getElementType() == 3) {
				list = basinModel.getSubbasins(getTransformMethod());
			} else if (getElementType() == 4) {
				list = basinModel.getSubbasins(getBaseflowMethod());
			} else if (getElementType() == 5) {
				list = basinModel.getSubbasins(getErosionMethod());
			} else if (getElementType() == 6) {
				list = basinModel.getElements(ElementType.SUBBASIN);
			}

		}

		else if (selectionMode.equals(ReachSelectionMode.ZONE)) {
			// An empty zone name, a missing zone configuration, or an unknown zone leaves the list
			// null or throws, depending on the step that fails.
			if (zoneName != null && zoneName.length() > 0) {
				ZoneConfiguration z = basinModel
						.getZoneConfiguration();
				if (z != null) {
					List zoneNames = z.getZone(zoneName)
							.getElementNames();
					List subbasins = basinModel.getNetwork().getNamedElementsOfType(zoneNames,
							ElementType.SUBBASIN);

					// Items in the zone that are not subbasins are skipped through the
					// ClassCastException catch.
					list = new ArrayList<BasinElement2>(15);

					if (getElementType() == 2) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getLossMethod().equals(getLossMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 9) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getCanopyMethod().equals(getCanopyMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 10) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getSurfaceMethod().equals(getSurfaceMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 3) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getTransformMethod().equals(getTransformMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 4) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getBaseflowMethod().equals(getBaseflowMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 5) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getErosionMethod().equals(getErosionMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 6) {
						Iterator it = subbasins.iterator();
						while (it.hasNext()) {
							try {
								list.add((Subbasin) it.next());
							} catch (ClassCastException e) {
							}
						}
					}
				}
			}
		}

		else if (selectionMode
				.equals(ReachSelectionMode.COMPUTATION_POINT)) {
			if (computationPointName != null && computationPointName.length() > 0) {
				BasinElement2 b = basinModel
						.getElement(computationPointName);
				// Only an element flagged as a computation point yields a list; otherwise null is
				// returned.
				if (b != null && b.isComputationPoint()) {

					// The true flag is passed on to getUpstreamElements as-is; non-subbasin
					// elements in the result are skipped by the cast catch below.
					Collection collectionE = basinModel.getNetwork().getUpstreamElements(
							basinModel.getElement(computationPointName));

					list = new ArrayList<BasinElement2>(15);

					if (getElementType() == 2) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getLossMethod().equals(getLossMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 9) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getCanopyMethod().equals(getCanopyMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 10) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getSurfaceMethod().equals(getSurfaceMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 3) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getTransformMethod().equals(getTransformMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 4) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getBaseflowMethod().equals(getBaseflowMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 5) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								Subbasin sub = (Subbasin) it.next();
								if (sub.getErosionMethod().equals(getErosionMethod())) {
									list.add(sub);
								}
							} catch (ClassCastException e) {
							}
						}
					}

					else if (getElementType() == 6) {
						Iterator it = collectionE.iterator();
						while (it.hasNext()) {
							try {
								list.add((Subbasin) it.next());
							} catch (ClassCastException e) {
							}
						}
					}
				}
			}
		}

		return list;
	}

}
