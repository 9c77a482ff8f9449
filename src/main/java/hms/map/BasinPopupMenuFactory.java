/*
 * Builds the right-click popup menu for a basin map element, or for a multiple selection. The
 * constructor stores the map panel, basin model and element. createPopupMenu reads the current
 * compute specification and result stores from DataStore to decide which entries are enabled and
 * how the View Results label reads. It calls addViewItems to fill that submenu only once the
 * submenu ends up enabled. Most items carry an action command string and use the map panel as
 * their listener, so the panel carries out the chosen command; the calibration entry runs its own
 * CalibrationTableAction instead.
 */
package hms.map;

import hms.Messages;
import hms.gui.actions.CalibrationTableAction;
import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinZone;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneComparator;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.reservoir.RouteMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.RunProject;

import java.awt.Font;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Creates and returns the basin map popup menu.
 */
public class BasinPopupMenuFactory {
	private static Logger logger = Logger
			.getLogger(BasinPopupMenuFactory.class.getName());

	/** The basin map panel */
	protected MapPanel mapPanel;

	/** The basin model */
	protected BasinModel2 basin;

	/** The element the popup menu is created for. */
	protected BasinElement2 element;

	/**
	 * Constructor.
	 * @param mapPanel The basin map panel
	 * @param basin The basin model
	 * @param element The element the popup menu is created for
	 */
	public BasinPopupMenuFactory(MapPanel mapPanel, BasinModel2 basin,
			BasinElement2 element) {
		// The element drives the per-element checks: its type, its name and its computation-point
		// flag. The map panel receives the action commands and supplies the basin used for the
		// name match and the zone configuration. The basin field is used only to find a trial's
		// target element.
		this.mapPanel = mapPanel;
		this.basin = basin;
		this.element = element;
	}

	public BasinElement2 getElement() {
		return element;
	}

	/**
	 * Creates popup menu using variable labels based on whether a single element
	 * is selected or some other number of elements. Disables the menu entries if
	 * the popup element is not valid.
	 * @param multiple If true, multiple elements are selected.
	 */
	public JPopupMenu createPopupMenu(boolean multiple) {
		// Entries are added in a fixed order: Edit, Compute, Calibration and View Results. A
		// single selection then gets the connection, diversion, auxiliary, zone and
		// computation-point entries. Cut, Copy, Paste and Delete come last, with separators
		// between the groups.
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem renameMI;
		JMenuItem computeMI;
		JMenuItem isDownstreamMI;
		JMenuItem isDivertedToMI;
		JMenuItem hasAuxillaryMI;
		JMenuItem unselectMI;
		JMenuItem cutMI;
		JMenuItem copyMI;
		JMenuItem pasteMI;
		JMenuItem deleteMI;

		// Edit
		renameMI = new JMenuItem(Messages.getText("BasinMap_PopupElement_Edit"));
		// The Edit entry uses a bold font with the popup font's own face and size, which sets it
		// apart from the other entries.
		Font f = popupMenu.getFont();
		Font newFont = new Font(f.getName(), Font.BOLD, f.getSize());
		renameMI.setFont(newFont);
		renameMI.setActionCommand("edit");
		renameMI.addActionListener(mapPanel);
		popupMenu.add(renameMI);

		// Compute
		ComputeSpecification comp = DataStore.getComputeSpec();
		computeMI = new JMenuItem(Messages
				.getText("BasinMap_PopupElement_Compute"));
		// Compute is enabled only for a single selection of a computation point while the current
		// compute is of type RUN or FORECAST. Having no current compute, or any other compute
		// type, leaves it disabled.
		if (comp == null) {
			// No Compute
			computeMI.setEnabled(false);
		} else if (comp.getType().equals(ComputeType.RUN) && (!multiple)
				&& (element.isComputationPoint())) {
			// Compute
			computeMI.setEnabled(true);
		} else if (comp.getType().equals(ComputeType.FORECAST) && (!multiple)
					&& (element.isComputationPoint())) {
			// Forecast
			computeMI.setEnabled(true);
			} 
		else {
			// Other compute types
			computeMI.setEnabled(false);
		}
		computeMI.setActionCommand("compute_to_point");
		computeMI.addActionListener(mapPanel);
		popupMenu.add(computeMI);

		// CALIBRATION
		JMenuItem calibrationMI = new JMenuItem(new CalibrationTableAction(Messages.getText("BasinMap_PopupElement_Calibration")));
		// Calibration follows the same rule as Compute but for RUN computes only.
		if((comp != null) && (comp.getType().equals(ComputeType.RUN)) && (!multiple) 
				&& (element.isComputationPoint())) {
			calibrationMI.setEnabled(true);
		} else {
			calibrationMI.setEnabled(false);
		}
		popupMenu.add(calibrationMI);

		// View Results
		JMenu viewResultsMenu = new JMenu(Messages
				.getText("BasinMap_PopupElement_ViewResults"));

		// get record(s)
		if ((comp == null) || (!(DataUtil.getCollator().equals(mapPanel
				.getBasin().name(), comp.getBasinName())))) {
			// No compute or different basin
			viewResultsMenu.setEnabled(false);

		} else {
			// Reaching here requires that the compute's basin name matches the map panel's basin
			// under the DataUtil collator. Each compute type below is cast to its concrete class
			// and needs a stored record for this element's name before the submenu is enabled and
			// labelled with the compute name in brackets, e.g. " [Run 1]". Any other type leaves
			// the submenu enabled, as a new JMenu is, with its plain label.
			if (comp.getType().equals(ComputeType.RUN)) {
				RunProject runComp = (RunProject)comp;
				// Run results are found by run name and element name; a null return means nothing
				// is stored for that pair.
				Object recs = DataStore.getRunResults().findRun(
						runComp.getName(), element.getName(), true);
				if (recs == null) {
					// No results for compute  & element
					viewResultsMenu.setEnabled(false);
				} else {
					viewResultsMenu.setText(Messages.getText(
							"BasinMap_PopupElement_ViewResults").concat(
									" [" + runComp.getName() + "]"));
					viewResultsMenu.setEnabled(true);
				}
			} else if (comp.getType().equals(ComputeType.TRIAL)) {
				TrialProject optComp = (TrialProject)comp;
				// For a trial, the element must be contained in the trial's target element, which
				// is looked up by name in this factory's basin. Elements outside it keep the
				// submenu disabled.
				boolean active = basin.findElementByName(optComp
						.getTargetElementName()).containsName(element.getName());
				if (!active) {
					// Inactive Trial
					viewResultsMenu.setEnabled(false);
				} else {
					Object recs = DataStore.getOptimizationResults().findRecord(
							optComp.getName(), element.getName(), false);
					if (recs == null) {
						// No results for compute  & element
						viewResultsMenu.setEnabled(false);
					} else {
						viewResultsMenu.setText(Messages.getText(
								"BasinMap_PopupElement_ViewResults").concat(
										" [" + optComp.getName() + "]"));
						viewResultsMenu.setEnabled(true);
					}
				}
			} else if (comp.getType().equals(ComputeType.FORECAST)) {
				Forecast fc = (Forecast) comp;
				// Forecast records are keyed by forecast name, the name from
				// DataStore.getBasinName() and element name, and a null name disables the submenu.
				// The label then depends on how many computes the forecast lists and on whether
				// that name is empty.
				String boundNameText = DataStore.getBasinName();
				
				if (boundNameText == null) {
					viewResultsMenu.setEnabled(false);
				} else {
					Object recs = DataStore.getForecastResults().findRecord(fc.getName(),
							boundNameText, element.getName(), true);
					if (recs == null) {
						// No results for compute  & element
						viewResultsMenu.setEnabled(false);
					} else {
						String menuLabel = Messages.getText("BasinMap_PopupElement_ViewResults");
						
						// Worked example for forecast "F1" and name "V2". With two computes the
						// suffix is " [F1 (V2)]". With two computes and an empty name it is " [F1
						// (" plus the default-variant text and ")]". With one compute and an empty
						// name, or with no computes at all, it is just " [F1]".
						List setList = fc.getComputes();
						if (setList.size() == 0) {
							menuLabel = menuLabel.concat(" [" + fc.getName() + "]");
						} else if (setList.size() == 1) {
							// Only one variant. 
							if (boundNameText.length() == 0) {
								// Don't show the default variant brackets
								menuLabel = menuLabel.concat(" [" + fc.getName() + "]");
							} else {
								// Tell the user the variant that's currently selected. 
								menuLabel = menuLabel.concat(" [" + fc.getName() + " (" + boundNameText + ")]");
							}
						} else if (setList.size() > 1) {
							if (boundNameText.length() == 0) {
								// Show that this is the default variant
								menuLabel = menuLabel.concat(" [" + fc.getName() + " (" 
										+ Messages.getText("BasinMap_PopupElement_ViewResults_DefaultVariant") + ")]");
							} else {
								// Tell the user which variant is currently selected.
								menuLabel = menuLabel.concat(" [" + fc.getName() + " (" 
								+ boundNameText + ")]");
							}
						}
						viewResultsMenu.setText(menuLabel);
						viewResultsMenu.setEnabled(true);
					}
				}
			} else if (comp.getType().equals(ComputeType.DEPTH_AREA)) {
				DepthAreaAnalysis analysis = (DepthAreaAnalysis)comp;
				// Depth-area results need three things: a non-empty run name from DataStore, an
				// analysis point for that run whose element contains this element, and a stored
				// record for analysis, run and element. Failing any step disables the submenu.
				String runName = DataStore.getRunName();
				if (runName == null || runName.length() < 1) {
					// No run
					viewResultsMenu.setEnabled(false);
				} else {
					AnalysisPoint ap = analysis.findAnalysisPoint(runName);
					if (ap == null || !ap.getElement().containsName(element.getName())) {
						// Not available for this element
						viewResultsMenu.setEnabled(false);
					} else {
						Object recs = DataStore.getDepthAreaResults().findDepthArea(analysis.getName(),
								runName, element.getName(), true);
						if (recs == null) {
							// No results for compute & element
							viewResultsMenu.setEnabled(false);
						} else {
							viewResultsMenu.setText(Messages.getText(
									"BasinMap_PopupElement_ViewResults").concat(
											" [" + analysis.getName() + "]"));
							viewResultsMenu.setEnabled(true);
						}
					}
				}
			}
		}
		// Entries are added only to an enabled submenu, so a disabled View Results menu stays
		// empty.
		if (viewResultsMenu.isEnabled()) {
			addViewItems(viewResultsMenu, comp);
		}
		popupMenu.add(viewResultsMenu);

		// The connection, diversion, auxiliary, zone and computation-point entries apply only to a
		// single element, so a multiple selection goes straight to the edit group.
		if (!multiple) {
			// Separator
			popupMenu.addSeparator();

			// Downstream Element: the element's link to its downstream element is its upstream
			// link (getDownstreamLink is a diversion's divert link)
			if (element.getUpstreamLink() == null) {
				isDownstreamMI = new JMenuItem(Messages
						.getText("BasinMap_PopupElement_ConnectDown"));
				isDownstreamMI.setActionCommand("connect_downstream");
				isDownstreamMI.setEnabled(true);
				isDownstreamMI.addActionListener(mapPanel);
				popupMenu.add(isDownstreamMI);
			} else {
				isDownstreamMI = new JMenuItem(Messages
						.getText("BasinMap_PopupElement_DeleteConnect"));
				isDownstreamMI.setActionCommand("delete_connection");
				isDownstreamMI.setEnabled(true);
				isDownstreamMI.addActionListener(mapPanel);
				popupMenu.add(isDownstreamMI);
			}

			// Diversion
			if (element.getElementType().equals(ElementType.DIVERSION)) {
				Diversion div = (Diversion)element;
				if (div.getDivertToPlan() == null) {
					isDivertedToMI = new JMenuItem(Messages
							.getText("BasinMap_PopupElement_ConnectDivert"));
					isDivertedToMI.setActionCommand("diverted_to");
					isDivertedToMI.setEnabled(true);
					isDivertedToMI.addActionListener(mapPanel);
					popupMenu.add(isDivertedToMI);
				} else {
					isDivertedToMI = new JMenuItem(Messages
							.getText("BasinMap_PopupElement_DeleteDivert"));
					isDivertedToMI.setActionCommand("remove_diverted");
					isDivertedToMI.setEnabled(true);
					isDivertedToMI.addActionListener(mapPanel);
					popupMenu.add(isDivertedToMI);
				}
			}

			// Auxillary
			if (element.getElementType().equals(ElementType.RESERVOIR)) {
				if (((Reservoir)element).getRouteMethod().equals(RouteMethod.CONTROLLED_OUTFLOW)) {
					Reservoir res = (Reservoir)element;
					if (res.getAuxiliaryBasin() == null) {
						hasAuxillaryMI = new JMenuItem(Messages
								.getText("BasinMap_PopupElement_ConnectAux"));
						hasAuxillaryMI.setActionCommand("auxillary_to");
						hasAuxillaryMI.setEnabled(true);
						hasAuxillaryMI.addActionListener(mapPanel);
						popupMenu.add(hasAuxillaryMI);
					} else {
						hasAuxillaryMI = new JMenuItem(Messages
								.getText("BasinMap_PopupElement_DeleteAux"));
						hasAuxillaryMI.setActionCommand("remove_auxillary");
						hasAuxillaryMI.setEnabled(true);
						hasAuxillaryMI.addActionListener(mapPanel);
						popupMenu.add(hasAuxillaryMI);
					}
				}
			}

			// Zone
			ZoneConfiguration zc = mapPanel.getBasin().getZoneConfiguration();
			if ((zc != null) && (zc.getElements().size() > 0)) {
				// zone configuration has elements
				if (zc.getElementType().equals(element.getElementType())) {
					// zone configuration has same element type
					JMenu assignZoneMenu = new JMenu(Messages.getText(
							"BasinMap_PopupElement_AssignZone"));
					List zones = zc.getElements();

					// The list from getElements() is sorted in place with ZoneComparator, so the
					// items appear in that order. All items share the "assign_to_zone" command and
					// differ only in their text, the zone name.
					Collections.sort(zones, new ZoneComparator());
					for (Iterator iZ = zones.iterator(); iZ.hasNext();) {
						BasinZone z = (BasinZone) iZ.next();
						JMenuItem zoneItem = new JMenuItem(z.getName());
						zoneItem.setActionCommand("assign_to_zone");
						zoneItem.setEnabled(true);
						zoneItem.addActionListener(mapPanel);
						assignZoneMenu.add(zoneItem);
					}
					assignZoneMenu.setEnabled(true);
					popupMenu.add(assignZoneMenu);
				} else {
					// zone configuration does not have the same element type selected
					JMenu assignZoneMenu = new JMenu(Messages.getText(
							"BasinMap_PopupElement_AssignZone"));
					assignZoneMenu.setEnabled(false);
					popupMenu.add(assignZoneMenu);
				}
			} else {
				// no zone configuration
				JMenu assignZoneMenu = new JMenu(Messages.getText(
						"BasinMap_PopupElement_AssignZone"));
				assignZoneMenu.setEnabled(false);
				popupMenu.add(assignZoneMenu);
			}

			// Computation Flag
			if (element.isComputationPoint()) {
				unselectMI = new JMenuItem(Messages.getText(
						"BasinMap_PopupElement_UnselectCompPt"));
				unselectMI.setActionCommand("unselect_comp_pt");
				unselectMI.setEnabled(true);
				unselectMI.addActionListener(mapPanel);
				popupMenu.add(unselectMI);
			} else {
				unselectMI = new JMenuItem(Messages.getText(
						"BasinMap_PopupElement_SelectCompPt"));
				unselectMI.setActionCommand("select_comp_pt");
				unselectMI.setEnabled(true);
				unselectMI.addActionListener(mapPanel);
				popupMenu.add(unselectMI);
			}
		}

		popupMenu.addSeparator();

		// Cut
		if (multiple) {
			cutMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_CutMultiple"));
		} else {
			cutMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_CutSingle"));
		}
		cutMI.setActionCommand("cut_elements");
		cutMI.addActionListener(mapPanel);
		popupMenu.add(cutMI);

		// Copy
		if (multiple) {
			copyMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_CopyMultiple"));
		} else {
			copyMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_CopySingle"));
		}
		copyMI.setActionCommand("copy_elements");
		copyMI.addActionListener(mapPanel);
		popupMenu.add(copyMI);

		// Paste
		if (multiple) {
			pasteMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_PasteMultiple"));
		} else {
			pasteMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_PasteSingle"));
		}
		pasteMI.setActionCommand("paste_elements");
		pasteMI.setEnabled(false);
		pasteMI.addActionListener(mapPanel);
		popupMenu.add(pasteMI);

		// Separator
		popupMenu.addSeparator();

		// Delete
		if (multiple) {
			deleteMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_DeleteMultiple"));
		} else {
			deleteMI = new JMenuItem(Messages
					.getText("BasinMap_PopupElement_DeleteSingle"));
		}
		deleteMI.setActionCommand("delete_elements");
		deleteMI.addActionListener(mapPanel);
		popupMenu.add(deleteMI);

		return popupMenu;
	}

	/**
	 * Adds items to the view results menu
	 * @param menu The view results menu
	 * @param comp The current compute specification
	 */
	private void addViewItems(JMenu menu, ComputeSpecification comp) {
		// A null compute adds nothing. createPopupMenu calls this only for an enabled submenu, and
		// enabling it already requires a non-null compute.
		if (comp == null) {
			return;
		}
		
		// Graph 
		String text = Messages
				.getText("BasinMap_PopupElement_Graph");
		JMenuItem graphMI = new JMenuItem(text);
		graphMI.setActionCommand("view_graph");
		graphMI.addActionListener(mapPanel);
		menu.add(graphMI);

		// Snow Graph
		if ((element.getElementType().equals(ElementType.SUBBASIN)) && 
				(!(((Subbasin)element).getSnowMethod().equals(SnowMethod.NONE)))) {
			text = Messages.getText("BasinMap_PopupElement_SnowmeltGraph");
			JMenuItem snowGraphMI = new JMenuItem(text);
			snowGraphMI.setActionCommand("view_snow_graph");
			snowGraphMI.addActionListener(mapPanel);
			menu.add(snowGraphMI);
		}
		
		
		// Summary Table
		text = Messages.getText("BasinMap_PopupElement_Summary");
		JMenuItem summaryMI = new JMenuItem(text);
		summaryMI.setActionCommand("view_summary");
		summaryMI.addActionListener(mapPanel);
		menu.add(summaryMI);

		// Time Series Table
		text = Messages.getText("BasinMap_PopupElement_TS");
		JMenuItem timeseriesMI = new JMenuItem(text);
		timeseriesMI.setActionCommand("view_timeseries");
		timeseriesMI.addActionListener(mapPanel);
		menu.add(timeseriesMI);
	}
}
