/*
 * Builds the right-click popup menus for the project explorer tree, choosing a builder from the
 * tree node's NodeData type and from a menu-type code the caller passes in. Most items carry an
 * action command that ExplorerPanel handles as their ActionListener, and nearly every item that
 * changes the project is disabled when ErrorProcessor reports that project files cannot be saved.
 * Basin and basin-element menus acquire a BasinModel2 through the project's BasinModel3 proxy to
 * read element counts and run settings, and they release it in a finally block. The
 * forecast-alternative menu reads the current compute specification from ProjectDataRegistry to
 * decide which editors to enable. Menus for computables follow a compute, copy, rename, delete
 * pattern, and the menus for parameters and ordinates add add and remove entries.
 */
package hms.gui.explorer;

import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.actions.ExportMetPrecipAccumAction;
import hms.gui.actions.ForecastParameterAction;
import hms.gui.actions.SlopeAspectAction;
import hms.gui.actions.SolarShadingAction;
import hms.gui.actions2.ZoomToElementAction;
import hms.gui.dsspath.ObjectCheckBoxMenuItem;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Builds the context menus for the nodes of the project explorer tree.
 */
class TreePopupMenus
{
	/**
	 * Private logger, used only when the basin rename-elements check hits a ClassCastException;
	 * the other basin checks catch the same exception without logging.
	 */
	private static Logger logger = Logger.getLogger(TreePopupMenus.class.getName());
	/**
	 * Panel that owns the tree; it is the ActionListener for every item built with an action
	 * command here, and it supplies projectTree for selection queries and getProject() for basin
	 * proxies.
	 */
	private ExplorerPanel explorerPanel;

	/**
	 * Keeps only the panel reference; each call builds a new menu, and no menu is cached between
	 * calls.
	 */
	TreePopupMenus(ExplorerPanel panel)
	{
		explorerPanel = panel;
	}
	
	/**
	 * Entry point: 0 selects the data and basin-element menus, 1 selects the computable menus and
	 * 2 gives no menu. Any other code also returns null, so callers must treat null as no popup to
	 * show.
	 */
	public JPopupMenu buildMenuForType(DefaultMutableTreeNode node, int menuType)
	{   
		// Stays null when menuType matches no branch, for example menuType 3 returns null without
		// touching the node.
		JPopupMenu popup = null;
		if (menuType == 0)
			popup = buildNodeMenu(node);
		else if (menuType == 1)
			popup = buildComputableMenu(node);
		else if (menuType == 2)	
			popup = buildEmptyMenu(node);	
		
		return popup;
	}
	
	/**
	 * Picks the builder from the NodeData type stored on the node. Element builders also get
	 * whether more than one tree path is selected, which they use to disable rename.
	 */
	private JPopupMenu buildNodeMenu(DefaultMutableTreeNode node)
	{   
		// Get the node type
		
		JPopupMenu popup = null;
		// The node's user object must be a NodeData; a different user object throws
		// ClassCastException here, before any menu is built.
		NodeType thisNodeType = ((NodeData)(node.getUserObject())).getType();
		boolean multipleSelected = false;
		
		// Counts selection paths rather than checking the node itself, so right-clicking one
		// element while two are selected still counts as a multiple selection. The tree must have
		// a selection when this runs, because getSelectionPaths returns null when nothing is
		// selected.
		if (explorerPanel.projectTree.getSelectionPaths().length > 1)
			multipleSelected = true;
		
		// Build the menu for the node type.
		if (thisNodeType.equals(NodeType.BASIN))
			popup = buildBasinMenu(node);
		
		else if (thisNodeType.equals(NodeType.DIVERSION))
			popup = buildDiversionMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.JUNCTION))
			popup = buildJunctionMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.RESERVOIR))
			popup = buildReservoirMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.SINK))
			popup = buildSinkMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.SOURCE))
			popup = buildSourceMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.REACH))
			popup = buildReachMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.SUBBASIN))
			popup = buildSubbasinMenu(node, multipleSelected);
		
		else if (thisNodeType.equals(NodeType.MET))
			popup = buildMetMenu(node);
		
		else if (thisNodeType.equals(NodeType.PRECIPITATION))
			popup = buildPrecipitationMenu((ProjectListTreeNode)node);
		
		else if (thisNodeType.equals(NodeType.CONTROL))
			popup = buildControlMenu();
		
		else if (thisNodeType.equals(NodeType.GAGE))
			popup = buildGageMenu((ProjectListTreeNode)node);
		
		else if (thisNodeType.equals(NodeType.TIME_WINDOW))
			popup = buildTimeWindowMenu((ProjectListTreeNode)node);
		
		else if (thisNodeType.equals(NodeType.PAIRED_DATA_TABLE))
			popup = buildPairedDataMenu();
		else if (thisNodeType.equals(NodeType.GRID))
			popup = buildGridMenu();
		else if (thisNodeType.equals(NodeType.TERRAIN))
			popup = buildTerrainMenu();
		else if (thisNodeType.equals(NodeType.SNOW))
			popup = buildSnowMenu((ProjectListTreeNode)node);
		
		// Null when the type has no branch above, so node types without a case show no popup.
		return popup;
	}
	
	/**
	 * Same dispatch as buildNodeMenu but for computable node types; none of these builders uses
	 * the node or the selection, only the type.
	 */
	private JPopupMenu buildComputableMenu(DefaultMutableTreeNode node)
	{   
		// Get the node type
		JPopupMenu popup = null;
		NodeType thisNodeType = ((NodeData)(node.getUserObject())).getType();
		
		// Build the menu for the node type.
		if (thisNodeType.equals(NodeType.RUN))
			popup = buildRunMenu();
		
		else if (thisNodeType.equals(NodeType.OPTIMIZATION_TRIAL))
			popup = buildOptimizationMenu();
		
		else if (thisNodeType.equals(NodeType.TRIAL_PARAMETER))
			popup = buildTrialParameterMenu();
		
		else if (thisNodeType.equals(NodeType.DEPTH_AREA_ANALYSIS))
			popup = buildDepthAreaMenu();
		
		else if (thisNodeType.equals(NodeType.FORECAST_ALTERNATIVE))
			popup = buildForecastAltMenu();
		
		else if (thisNodeType.equals(NodeType.UNCERTAINTY_ANALYSIS))
			popup = buildUncertaintyMenu();
		
		else if (thisNodeType.equals(NodeType.UNCERTAINTY_PARAMETER))
			popup = buildUncertaintyParamMenu();
		
		else if (thisNodeType.equals(NodeType.FREQUENCY_ANALYSIS))
			popup = buildFrequencyMenu();
		
		else if (thisNodeType.equals(NodeType.FREQUENCY_ORDINATE))
			popup = buildFrequencyOrdinateMenu();
		
		else if (thisNodeType.equals(NodeType.ENSEMBLE_ANALYSIS))
			popup = buildEnsembleMenu();
		
		// Null for any computable type not listed, and the caller then shows nothing.
		return popup;
	}
	
	/**
	 * Ignores the node and always returns null, so menuType 2 never produces a popup.
	 */
	private JPopupMenu buildEmptyMenu(DefaultMutableTreeNode node)
	{
		return null; 
	}
	
	/**
	 * Basin menu: copy, rename, rename elements and delete, then two lock check boxes and sort.
	 * The last four items start disabled and are enabled only when files can be saved and the
	 * basin holds more than one element of ElementType.UNSPECIFIED; each check acquires the model
	 * separately and releases it before the next.
	 */
	private JPopupMenu buildBasinMenu(DefaultMutableTreeNode node)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create options
		JMenuItem menuItem = new JMenuItem(Messages.getText("PE1_Popup_Basin_CreateCopy"));
		// The command string is the only link to behavior: ExplorerPanel's handler must recognize
		// "basin_copy", and a changed string leaves the item inert.
		menuItem.setActionCommand("basin_copy");
		menuItem.addActionListener(explorerPanel);
		// Read-only gate used across this class: when the project cannot be saved the item is
		// still shown but greyed out.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItem.setEnabled(false);
		popup.add(menuItem);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Basin_Rename"));
		menuRename.setActionCommand("basin_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		// Starts disabled and is enabled only inside the try block, so any early exit, including
		// the caught ClassCastException, leaves it disabled.
		JMenuItem menuRenameBasinElements = new JMenuItem(Messages.getText("PE1_Popup_Basin_Rename_Basin_Elements"));
		menuRenameBasinElements.setEnabled(false);
		try
		{
			if (ErrorProcessor.canProjectFilesBeSaved())
			{
				// The basin node's own element name is the key for the proxy lookup; element menus
				// below read the same name from the parent node instead.
				String basinName = ((NodeData)(node.getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				// acquireModel is paired with release in the finally block, so the proxy is
				// released even when the count check throws.
				BasinModel2 p = proxy.acquireModel();
				try
				{
					// Requires at least two elements: a basin with exactly one element gives size
					// 1, and 1 > 1 is false, so the item stays disabled.
					if (p.getElementsOfType(ElementType.UNSPECIFIED).size() > 1)
					{
						menuRenameBasinElements.setEnabled(true);
					}
				}
				finally
				{
					proxy.release();
				}
			}
		}
		catch (ClassCastException ex)
		{
			// Logged at SEVERE with the stack trace, and the item keeps its disabled state from
			// above.
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		// Unlike the other basin items, this one uses an inline listener that opens the rename
		// dialog through the dialog manager, not a command sent to ExplorerPanel.
		menuRenameBasinElements.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				// The dialog is opened with no basin argument, so it does not receive the clicked
				// node from this menu.
				Hms.hmsDialogManager().showRenameBasinElementsDialog();
			}
		});
		popup.add(menuRenameBasinElements);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Basin_Delete"));
		menuDelete.setActionCommand("basin_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		// Check-box item that also carries an object; it starts disabled and unchecked unless the
		// checks below pass.
		ObjectCheckBoxMenuItem menuLockElements = new ObjectCheckBoxMenuItem(Messages
			.getText("PE1_Popup_Basin_LockElements"));
		menuLockElements.setEnabled(false);
		try
		{
			if (ErrorProcessor.canProjectFilesBeSaved())
			{
 				String basinName = ((NodeData)(node.getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				// The proxy is attached before the model is acquired, so the item carries the
				// proxy whenever files can be saved, even when the element count keeps it
				// disabled.
				menuLockElements.setData(proxy);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getElementsOfType(ElementType.UNSPECIFIED).size() > 1)
					{
						// The check mark mirrors the basin run setting isFixElementLocations at
						// the moment the menu is built; it is not refreshed while the popup stays
						// open.
						menuLockElements.setSelected(p.getRunSettings().isFixElementLocations());
						menuLockElements.setEnabled(true);
					}
				}
				finally
				{
					proxy.release();
				}
			}
		}
		catch (ClassCastException ex)
		{
		}
		// The listener is built with this menu builder; its handling of the click is defined in
		// ToggleEnabledListener.
		menuLockElements.addActionListener(new ToggleEnabledListener(this));
		popup.add(menuLockElements);

		// Same pattern as the element lock, but the check mark shows whether the hydrologic order
		// is locked.
		ObjectCheckBoxMenuItem menuLockOrder = new ObjectCheckBoxMenuItem(Messages
			.getText("PE1_Popup_Basin_LockHydroOrder"));
		menuLockOrder.setEnabled(false);
		try
		{
			if (ErrorProcessor.canProjectFilesBeSaved())
			{
				String basinName = ((NodeData)(node.getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				// Proxy attached for the listener, as with the lock-elements item.
				menuLockOrder.setData(proxy);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getElementsOfType(ElementType.UNSPECIFIED).size() > 1)
					{
						// Selected state is read from isHydrologicOrderLocked at build time.
						menuLockOrder.setSelected(p.getRunSettings().isHydrologicOrderLocked());
						menuLockOrder.setEnabled(true);
					}
				}
				finally
				{
					proxy.release();
				}
			}
		}
		catch (ClassCastException ex)
		{
		}
		// Listener built with this builder; its behavior is defined in ToggleVisibleListener.
		menuLockOrder.addActionListener(new ToggleVisibleListener(this));
		popup.add(menuLockOrder);

		// Sort is enabled only when files can be saved, the basin has at least two elements and
		// the hydrologic order is not locked, so a basin with a locked order shows sort greyed
		// out.
		JMenuItem menuSortElements = new JMenuItem(Messages.getText("PE1_Popup_Basin_SortElements"));
		menuSortElements.setEnabled(false);
		try
		{
			if (ErrorProcessor.canProjectFilesBeSaved())
			{
				String basinName = ((NodeData)(node.getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getElementsOfType(ElementType.UNSPECIFIED).size() > 1)
					{
						// Nested after the count check, so the run settings are read only for
						// basins with at least two elements.
						if(!p.getRunSettings().isHydrologicOrderLocked())
						{
							menuSortElements.setEnabled(true);
						}
					}
				}
				finally
				{
					proxy.release();
				}
			}
		}
		catch (ClassCastException ex)
		{
		}
		// Listener built with this builder; its behavior is defined in HelpActionListener.
		menuSortElements.addActionListener(new HelpActionListener(this));
		popup.add(menuSortElements);

		// Return the completed menu
		return popup;
	}
	
	/**
	 * Subbasin menu: cut, copy, a paste item, rename, delete, move up, move down and zoom. The
	 * reach, reservoir, sink, source, junction and diversion builders below repeat this structure
	 * and commands and differ only in their rename, delete and move labels.
	 */
	private JPopupMenu buildSubbasinMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		// Cut and copy send shared "basin_element_*" commands, so ExplorerPanel handles every
		// element type with the same commands.
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		// Paste is created disabled with no command or listener, so it never does anything from
		// this menu.
		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename is disabled when the project cannot be saved, or, when it can, when more than one
		// tree path is selected.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Checks run in order: save state, then position, then the basin lock. The model is
		// acquired only when the first two checks leave the item movable.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				// The element's parent tree node must be the basin node holding a NodeData, and
				// its element name is used to fetch the basin proxy.
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					// A locked hydrologic order disables move up even when the element has a
					// previous sibling.
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDown = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_MoveDn"));
		menuMoveDown.setActionCommand("basin_element_move_dn");
		menuMoveDown.addActionListener(explorerPanel);
		// Mirror of move up: disabled when unsaveable, when isAtBottom finds the node or any
		// selected node last, or when the basin order is locked.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDown.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDown.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDown.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDown);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// The zoom action receives the node's display string, not the NodeData, so the tree text
		// must match the element's name for the zoom to find it.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Reach menu with the same items, commands and enable rules as the subbasin menu; only the
	 * rename, delete and move labels use reach keys.
	 */
	private JPopupMenu buildReachMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		// Paste again has no command or listener and is always disabled.
		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Reach_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename disabled when unsaveable, or when saveable but several paths are selected.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Reach_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Reach_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Same three-step move-up rule: save state, top position, then basin order lock.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				// Basin name comes from the parent tree node, the same lookup as in the subbasin
				// menu.
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDown = new JMenuItem(Messages.getText("PE1_Popup_Reach_MoveDn"));
		menuMoveDown.setActionCommand("basin_element_move_dn");
		menuMoveDown.addActionListener(explorerPanel);
		// Move down uses isAtBottom in place of isAtTop; otherwise identical to move up.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDown.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDown.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDown.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDown);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom action built from the node text, as for subbasins.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Reservoir menu, identical in structure and commands to the subbasin menu apart from its
	 * reservoir labels.
	 */
	private JPopupMenu buildReservoirMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Reservoir_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename is blocked for read-only projects and for multiple selections.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Reservoir_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Reservoir_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Move up follows the save, top-position and order-lock checks in that order.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDn = new JMenuItem(Messages.getText("PE1_Popup_Reservoir_MoveDn"));
		menuMoveDn.setActionCommand("basin_element_move_dn");
		menuMoveDn.addActionListener(explorerPanel);
		// Move down follows the save, bottom-position and order-lock checks in that order.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDn.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDn.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDn.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDn);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom entry keyed by the node's display string.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Sink menu with the subbasin menu's items and enable rules under sink labels.
	 */
	private JPopupMenu buildSinkMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Sink_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename greyed out for read-only projects or when more than one path is selected.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Sink_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Sink_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Move up disabled for a read-only project, a top position or a locked basin order.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDown = new JMenuItem(Messages.getText("PE1_Popup_Sink_MoveDn"));
		menuMoveDown.setActionCommand("basin_element_move_dn");
		menuMoveDown.addActionListener(explorerPanel);
		// Move down disabled for a read-only project, a bottom position or a locked basin order.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDown.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDown.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDown.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDown);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom entry keyed by the node's display string.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Source menu with the subbasin menu's items and enable rules under source labels.
	 */
	private JPopupMenu buildSourceMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Source_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename greyed out for read-only projects or multiple selections.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Source_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Source_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Move up uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDn = new JMenuItem(Messages.getText("PE1_Popup_Source_MoveDn"));
		menuMoveDn.setActionCommand("basin_element_move_dn");
		menuMoveDn.addActionListener(explorerPanel);
		// Move down uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDn.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDn.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDn.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDn);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom entry keyed by the node's display string.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Junction menu with the subbasin menu's items and enable rules under junction labels.
	 */
	private JPopupMenu buildJunctionMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Junction_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename greyed out for read-only projects or multiple selections.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Junction_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Junction_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Move up uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDn = new JMenuItem(Messages.getText("PE1_Popup_Junction_MoveDn"));
		menuMoveDn.setActionCommand("basin_element_move_dn");
		menuMoveDn.addActionListener(explorerPanel);
		// Move down uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDn.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDn.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDn.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDn);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom entry keyed by the node's display string.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Diversion menu with the subbasin menu's items and enable rules under diversion labels.
	 */
	private JPopupMenu buildDiversionMenu(DefaultMutableTreeNode node, boolean multipleSelected)
	{
		// Create the popup
		JPopupMenu popup = new JPopupMenu();

		// Create the cut, copy, paste entries
		JMenuItem menuCut = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Cut"));
		menuCut.setActionCommand("basin_element_cut");
		menuCut.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCut.setEnabled(false);
		popup.add(menuCut);

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Copy"));
		menuCopy.setActionCommand("basin_element_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuPaste = new JMenuItem(Messages.getText("PE1_Popup_Subbasin_Paste"));
		menuPaste.setEnabled(false);
		popup.add(menuPaste);

		popup.addSeparator();

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Diversion_Rename"));
		menuRename.setActionCommand("basin_element_rename");
		menuRename.addActionListener(explorerPanel);
		// Rename greyed out for read-only projects or multiple selections.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		else if(multipleSelected)
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Diversion_Delete"));
		menuDelete.setActionCommand("basin_element_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuMoveUp = new JMenuItem(Messages.getText("PE1_Popup_Diversion_MoveUp"));
		menuMoveUp.setActionCommand("basin_element_move_up");
		menuMoveUp.addActionListener(explorerPanel);
		// Move up uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveUp.setEnabled(false);
		else if (isAtTop(node))
			menuMoveUp.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveUp.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveUp);

		JMenuItem menuMoveDn = new JMenuItem(Messages.getText("PE1_Popup_Diversion_MoveDn"));
		menuMoveDn.setActionCommand("basin_element_move_dn");
		menuMoveDn.addActionListener(explorerPanel);
		// Move down uses the same save, position and lock checks.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuMoveDn.setEnabled(false);
		else if (isAtBottom(node))
			menuMoveDn.setEnabled(false);
		else
		{
			try
			{
				String basinName = ((NodeData)(((DefaultMutableTreeNode)node.getParent()).getUserObject())).getElement().getName();
				BasinModel3 proxy = explorerPanel.getProject().getBasinProxy(basinName);
				BasinModel2 p = proxy.acquireModel();
				try
				{
					if (p.getRunSettings().isHydrologicOrderLocked())
						menuMoveDn.setEnabled(false);
				}
				finally
				{
					proxy.release();
				}
			}
			catch (ClassCastException ex)
			{
			}
		}
		popup.add(menuMoveDn);

		popup.addSeparator();

		// Zoom to the element
		String menuString = node.toString();
		// Zoom entry keyed by the node's display string.
		popup.add(new JMenuItem(new ZoomToElementAction(menuString)));
		
		return popup;
	}
	
	/**
	 * Meteorologic model menu with copy, rename and delete commands, each disabled for a read-only
	 * project; the node is not read.
	 */
	private JPopupMenu buildMetMenu(DefaultMutableTreeNode node)
	{
		JPopupMenu popup = new JPopupMenu();

		// Create the copy, rename, delete entries
		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Met_CreateCopy"));
		menuCopy.setActionCommand("met_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Met_Rename"));
		menuRename.setActionCommand("met_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Met_Delete"));
		menuDelete.setActionCommand("met_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		// Return the completed menu
		return popup;
	}
	
	/**
	 * Precipitation node menu: only the gridded method's node gets an export submenu, and every
	 * other precipitation node gets an empty popup, not null.
	 */
	private JPopupMenu buildPrecipitationMenu(ProjectListTreeNode node)
	{
		String nodeDesc = node.getName();
		JPopupMenu popup = new JPopupMenu();

		// Matches the tree node's name against the display name of GRIDDED_PRECIP, so renaming
		// that display text changes which node gets the submenu.
		if (nodeDesc.equals(PrecipMethodType.GRIDDED_PRECIP.getDisplayName()))
		{
			JMenu exportMenu = new JMenu(Messages.getText("PE1_Popup_MetPrecip_Export"));
			JMenuItem menuAccum = new JMenuItem(Messages.getText("PE1_Popup_MetPrecip_ExportAccum"));
			// The export item uses an action listener directly, with no command string and no
			// save-state check, so it stays enabled for read-only projects.
			menuAccum.addActionListener(new ExportMetPrecipAccumAction());
			exportMenu.add(menuAccum);
			popup.add(exportMenu);
		}
		return popup;
	}
	
	/**
	 * Snow node menu: the node's parent is the subbasin node and its grandparent the basin node.
	 * Band items appear only for the temperature-index and energy-budget snow methods.
	 */
	private JPopupMenu buildSnowMenu(ProjectListTreeNode node)
	{
		JPopupMenu popup = new JPopupMenu();

		// Both casts need the ancestors to be ProjectListTreeNode instances.
		ProjectListTreeNode subbasinNode = (ProjectListTreeNode)node.getParent();
		String basin = ((ProjectListTreeNode)subbasinNode.getParent()).getName();
		// Looks the basin up through ProjectDataRegistry's project, not through
		// explorerPanel.getProject() as the basin menus do.
		BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basin);
		// An unknown basin name yields an empty popup before any model is acquired, so no release
		// is needed on this path.
		if (proxy == null)
			return popup;

		BasinModel2 p = proxy.acquireModel();
		try
		{
			// The subbasin node's name must name a Subbasin in the basin, since the result is cast
			// to Subbasin and its snow settings are read at once.
			Subbasin subbasin = (Subbasin)p.findElementByName(subbasinNode.getName());
			// Any other snow method leaves the popup empty; the model is still released in
			// finally.
			if (subbasin.getSnowSettings().getMethod().equals(SnowMethod.TEMPERATURE_INDEX)
				|| subbasin.getSnowSettings().getMethod().equals(SnowMethod.ENERGY_BUDGET))
			{
				JMenuItem menuAddElevationBand = new JMenuItem(Messages
					.getText("PE1_Popup_MetSnow_AddBand"));
				menuAddElevationBand.setActionCommand("snow_band_add");
				menuAddElevationBand.addActionListener(explorerPanel);
				if (!ErrorProcessor.canProjectFilesBeSaved())
					menuAddElevationBand.setEnabled(false);
				popup.add(menuAddElevationBand);

				JMenuItem menuRemoveElevationBand = new JMenuItem(Messages
					.getText("PE1_Popup_MetBand_RemoveBand"));
				menuRemoveElevationBand.setActionCommand("snow_band_delete");
				menuRemoveElevationBand.addActionListener(explorerPanel);
				// The snow node's children are its bands; with zero children, remove is disabled,
				// so a subbasin with no bands can only add one.
				if (node.getChildCount() == 0
					|| !ErrorProcessor.canProjectFilesBeSaved())
					menuRemoveElevationBand.setEnabled(false);
				popup.add(menuRemoveElevationBand);
			}
		}
		finally
		{
			// Releases the model on every path after acquisition, including when the cast or the
			// method checks throw.
			proxy.release();
		}
		// Return the completed menu
		return popup;
	}
	
	/**
	 * Gage menu built from Action objects, which supply each item's label and behavior; only the
	 * save state is checked here.
	 */
	private JPopupMenu buildGageMenu(ProjectListTreeNode node)
	{
		JPopupMenu gagePopupMenu = new JPopupMenu();
		//Copy
		JMenuItem menuItemCopy = new JMenuItem(new CopyGageAction());

		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemCopy.setEnabled(false);
		gagePopupMenu.add(menuItemCopy);

		JMenuItem menuItemRename = new JMenuItem(new RenameGageAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemRename.setEnabled(false);
		gagePopupMenu.add(menuItemRename);

		JMenuItem menuItemDelete = new JMenuItem(new DeleteGageAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemDelete.setEnabled(false);
		gagePopupMenu.add(menuItemDelete);

		gagePopupMenu.addSeparator();

		// The same GageWindowAction also heads the time-window menu, so a gage and its time
		// windows share this entry.
		JMenuItem menuItemFixTimeWindow = new JMenuItem(new GageWindowAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemFixTimeWindow.setEnabled(false);
		gagePopupMenu.add(menuItemFixTimeWindow);
		
		return gagePopupMenu;
	}
	
	/**
	 * Time-window menu: the node's parent is the gage node and its grandparent is the gage
	 * category node. Delete needs the gage's DataEntry so it can count time windows.
	 */
	private JPopupMenu buildTimeWindowMenu(ProjectListTreeNode node)
	{
		JPopupMenu windowPopupMenu = new JPopupMenu();

		JMenuItem menuItemFixTimeWindow = new JMenuItem(new GageWindowAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemFixTimeWindow.setEnabled(false);
		windowPopupMenu.add(menuItemFixTimeWindow);

		JMenuItem menuItemDeleteWindow = new JMenuItem(new DeleteTimeWindowAction());
		DataEntry item = null;
		String name = "";
		// The parent's NodeData element name is the gage name used for the registry lookup.
		ProjectListTreeNode parent = (ProjectListTreeNode)node.getParent();
		name = ((NodeData)(parent.getUserObject())).getElement().getName();
		// The category name is read one level above the gage node in the next statement, so this
		// null check only guards the gage node.
		ProjectListTreeNode gageNode = parent;
		if (gageNode != null)
		{
			// The category node's element name is compared with localized labels, so the tree
			// labels and the PE1_* message texts must agree for a type to be found.
			String type = ((NodeData)(((ProjectListTreeNode)gageNode.getParent())
				.getUserObject())).getElement().getName();

			// Stays null when no label matches, and getEntry is then called with a null type.
			GageType gType = null;
			if (type.compareTo(Messages.getText("PE1_Precip")) == 0)
				gType = GageType.PRECIP_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Discharge")) == 0)
				gType = GageType.FLOW_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Temp")) == 0)
				gType = GageType.TEMPERATURE_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Radiation")) == 0)
				gType = GageType.RADIATION;
			else if (type.compareTo(Messages.getText("PE1_Wind")) == 0)
				gType = GageType.WINDSPEED;
			else if (type.compareTo(Messages.getText("PE1_Crop")) == 0)
				gType = GageType.CROP_COEFFICIENT;
			else if (type.compareTo(Messages.getText("PE1_Stage")) == 0)
				gType = GageType.STAGE_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Swe")) == 0)
				gType = GageType.SWE_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Sediment")) == 0)
				gType = GageType.SEDIMENT_LOAD;
			else if (type.compareTo(Messages.getText("PE1_Concentration")) == 0)
				gType = GageType.CONCENTRATION;
			else if (type.compareTo(Messages.getText("PE1_AirPressure")) == 0)
				gType = GageType.AIR_PRESSURE;
			else if (type.compareTo(Messages.getText("PE1_Humidity")) == 0)
				gType = GageType.HUMIDITY;
			else if (type.compareTo(Messages.getText("PE1_Altitude")) == 0)
				gType = GageType.ALTITUDE;
			else if (type.compareTo(Messages.getText("PE1_Percent")) == 0)
				gType = GageType.PERCENT;
			else if (type.compareTo(Messages.getText("PE1_Evapotrans")) == 0)
				gType = GageType.ET_GAGE;
			else if (type.compareTo(Messages.getText("PE1_Sunshine")) == 0)
				gType = GageType.SUNSHINE_HOURS;
			// Looked up by gage name and type; the result can be null, which the Optional chain
			// below turns into a count of 0.
			item = ProjectDataRegistry.getGageData().getEntry(name, gType);
		}
		// Both checks only disable. Example: an entry with one time window gives size 1, and 1 < 2
		// disables delete; a null entry counts as 0 and also disables it.
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemDeleteWindow.setEnabled(false);
		// A time window can only be deleted when at least two exist
		if (((Integer)Optional.ofNullable(item).map(DataEntry::getTimeWindows).map(List::size).orElse(0)).intValue() < 2)
			menuItemDeleteWindow.setEnabled(false);
		windowPopupMenu.add(menuItemDeleteWindow);

		return windowPopupMenu;
	}
	
	/**
	 * Paired-data table menu with copy, rename and delete actions, each greyed out for a read-only
	 * project.
	 */
	private JPopupMenu buildPairedDataMenu()
	{

		JPopupMenu pairedPopupMenu = new JPopupMenu();
		//Copy
		JMenuItem menuItemCopy = new JMenuItem(new PairedTableCopyAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemCopy.setEnabled(false);
		pairedPopupMenu.add(menuItemCopy);

		JMenuItem menuItemRename = new JMenuItem(new RenamePairedDataAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemRename.setEnabled(false);
		pairedPopupMenu.add(menuItemRename);

		JMenuItem menuItemDelete = new JMenuItem(new PairedDataDeleteAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuItemDelete.setEnabled(false);
		pairedPopupMenu.add(menuItemDelete);
		
		return pairedPopupMenu;
	}
	
	/**
	 * Grid menu with copy, rename, delete and validate actions; validate is also disabled when the
	 * project cannot be saved.
	 */
	private JPopupMenu buildGridMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCopy = new JMenuItem(new GridCopyAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(new RenameGridAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(new GridDeleteAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		JMenuItem menuValidate = new JMenuItem(new ValidateGridAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuValidate.setEnabled(false);
		popup.add(menuValidate);
		
		return popup;
	}

	/**
	 * Terrain menu: copy, rename and delete go to ExplorerPanel as commands, while slope-aspect
	 * and solar-shading come from Action objects after a separator.
	 */
	private JPopupMenu buildTerrainMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Terrain_Copy"));
		menuCopy.setActionCommand("terrain_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Terrain_Rename"));
		menuRename.setActionCommand("terrain_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(
			Messages.getText("PE1_Popup_Terrain_Delete"));
		menuDelete.setActionCommand("terrain_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		// Both terrain actions are disabled for a read-only project, like the edit commands above.
		JMenuItem menuSlopeAspect = new JMenuItem(new SlopeAspectAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuSlopeAspect.setEnabled(false);
		popup.add(menuSlopeAspect);

		JMenuItem menuSolar = new JMenuItem(new SolarShadingAction());
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuSolar.setEnabled(false);
		popup.add(menuSolar);		
		
		return popup;
	}
	
	/**
	 * Control specification menu with copy, rename and delete commands; no node or model data is
	 * read.
	 */
	private JPopupMenu buildControlMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		// Create the copy, rename, delete entries
		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE1_Popup_Control_Copy"));
		menuCopy.setActionCommand("control_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE1_Popup_Control_Rename"));
		menuRename.setActionCommand("control_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE1_Popup_Control_Delete"));
		menuDelete.setActionCommand("control_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		// Return the completed menu
		return popup;
	}
	
	/**
	 * Run menu: compute, then copy, rename and delete, each disabled when the project cannot be
	 * saved.
	 */
	private JPopupMenu buildRunMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_Run_Compute"));
		// Compute is gated by the save state like the edit items.
		menuCompute.setActionCommand("compute_run");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_Run_Copy"));
		menuCopy.setActionCommand("run_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);
		
		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_Run_Rename"));
		// Rename sends the shared "computable_rename" command, which the forecast, uncertainty,
		// frequency, ensemble, optimization and depth-area menus also use, while copy and delete
		// use commands specific to each kind.
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_Run_Delete"));
		menuDelete.setActionCommand("run_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		return popup;
	}
	
	/**
	 * Forecast-alternative menu: the usual compute, copy, rename and delete, then six editor
	 * entries that are first disabled and then enabled one by one from the current Forecast
	 * compute specification.
	 */
	private JPopupMenu buildForecastAltMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Compute"));
		menuCompute.setActionCommand("compute_forecast_alt");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Copy"));
		menuCopy.setActionCommand("forecast_alt_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Delete"));
		menuDelete.setActionCommand("forecast_alt_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		// The editor entries have no save-state check when created; their enable state is decided
		// only by the block at the end of this method.
		JMenuItem menuBaseflow = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Baseflow"));
		menuBaseflow.setActionCommand("forecast_alt_baseflow");
		menuBaseflow.addActionListener(explorerPanel);
		popup.add(menuBaseflow);
		
		JMenuItem menuReaches = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Reaches"));
		menuReaches.setActionCommand("forecast_alt_reaches");
		menuReaches.addActionListener(explorerPanel);
		popup.add(menuReaches);
		
		JMenu menuEditors = new JMenu(Messages.getText("PE2_Popup_ForecastAlt_Editors"));
		// Fills the editors submenu before the disable block runs, so whatever enabled state
		// addForecastParameterItems sets is overwritten below.
		addForecastParameterItems(menuEditors);
		popup.add(menuEditors);
		
		JMenuItem menuConfigure = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_ConfigureParameters"));
		menuConfigure.setActionCommand("forecast_alt_configure_parameters");
		menuConfigure.addActionListener(explorerPanel);
		popup.add(menuConfigure);
		
		JMenuItem menuConfigureSettings = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_ParameterSettings"));
		menuConfigureSettings.setActionCommand("forecast_alt_parameter_settings");
		menuConfigureSettings.addActionListener(explorerPanel);
		popup.add(menuConfigureSettings);
		
		JMenuItem menuReservoirs = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Reservoirs"));
		menuReservoirs.setActionCommand("forecast_alt_reservoirs");
		menuReservoirs.addActionListener(explorerPanel);
		popup.add(menuReservoirs);
		
		JMenuItem menuBlends = new JMenuItem(Messages.getText("PE2_Popup_ForecastAlt_Blending"));
		menuBlends.setActionCommand("forecast_alt_blending");
		menuBlends.addActionListener(explorerPanel);
		popup.add(menuBlends);
		
		// Baseflow menu item
		menuBaseflow.setEnabled(false);
		
		// Reaches menu item
		menuReaches.setEnabled(false);
		
		// Editors menu
		menuEditors.setEnabled(false);
		
		// Configure menu items
		menuConfigure.setEnabled(false);
		// The disable block runs after all items exist, so each editor entry ends disabled unless
		// the forecast checks below turn it back on.
		menuConfigureSettings.setEnabled(false);
		
		// Reservoirs menu item
		menuReservoirs.setEnabled(false);
		
		// The compute specification comes from ProjectDataRegistry, not from the clicked node, so
		// the menu reflects the registry's current compute.
		ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();
		if (ErrorProcessor.canProjectFilesBeSaved() 
			&& ComputeType.FORECAST.equals(cs.getComputeType()))
		{
			// The cast holds because the condition above requires the FORECAST compute type.
			Forecast fc = (Forecast) cs;
			// Baseflow and route strings are null-checked below, while loss, transform and snow
			// are used directly in the configure test.
			String baseflowMethod = fc.getBaseflowMethod();
			String routeMethod = fc.getRouteMethod();
			String lossMethod = fc.getLossMethod();
			String transformMethod = fc.getTransformMethod();
			String snowMethod = fc.getSnowMethod();

			// Baseflow menu item
			if (baseflowMethod != null && !baseflowMethod.isEmpty() && !fc.getBaseflowElements().isEmpty())
				menuBaseflow.setEnabled(true);
			
			// Route menu item
			if (routeMethod != null && !routeMethod.isEmpty() && !fc.getReaches().isEmpty())
				menuReaches.setEnabled(true);

			// Editors menu
			if (menuEditors.getItemCount() > 0)
				menuEditors.setEnabled(true);

			// Configure menu items
			if (!lossMethod.isEmpty() || !transformMethod.isEmpty()
				|| (baseflowMethod != null && !baseflowMethod.isEmpty())
				|| (routeMethod != null && !routeMethod.isEmpty())
				|| !snowMethod.isEmpty())
			{
				// Enabled when any method string is non-empty. Example: loss "", transform "",
				// baseflow null, route non-empty gives false, false, false, true, so both
				// configure items are enabled.
				menuConfigure.setEnabled(true);
				menuConfigureSettings.setEnabled(true);
			}

			// Reservoir menu item
			if (!fc.getReservoirs().isEmpty())
				menuReservoirs.setEnabled(true);
		}

		// Returned with each editor entry either left disabled or re-enabled by the forecast
		// checks.
		return popup;
	}
	
	/**
	 * Adds one editor item per loss, transform, baseflow and route method used by the forecast
	 * basin's elements, leaving out methods removed by the exclusions below. It does nothing
	 * unless a FORECAST compute specification is present.
	 */
	private void addForecastParameterItems(JMenu menuEditors)
	{
		ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();
		// Null-safe on the specification, unlike buildForecastAltMenu, so this method can run with
		// no compute loaded.
		if (cs != null && cs.getComputeType().equals(ComputeType.FORECAST))
		{
			
			Forecast fc = (Forecast) cs;
			
			// Starts empty, so a category whose method string is null or empty adds no items.
			List<LossMethod> lossList = new ArrayList<>();
			String lossMethod = fc.getLossMethod();
			if (lossMethod != null && lossMethod.length() > 0)
			{
				// Replaced by the list collected from the basin elements; the removals below then
				// change that list.
				lossList = ElementUtils.collectLossRates(fc.getBasin().getElements());
				// remove(Object) drops only the first matching entry, so LOSS_RATE_NONE and
				// GRIDDED_GREEN_AMPT each lose one occurrence.
				lossList.remove(LossMethod.LOSS_RATE_NONE);
				lossList.remove(LossMethod.GRIDDED_GREEN_AMPT);
			}
			
			List<TransformMethod> transformList = new ArrayList<>();
			String transformMethod = fc.getTransformMethod();
			if (transformMethod != null && transformMethod.length() > 0)
			{
				transformList = ElementUtils.collectTransforms(fc.getBasin().getElements());
				// TRANSFORM_NONE and TABULAR_TRANSFORM are left out of the transform editors.
				transformList.remove(TransformMethod.TRANSFORM_NONE);
				transformList.remove(TransformMethod.TABULAR_TRANSFORM);
			}
			
			List<BaseflowMethod> baseflowList = new ArrayList<>();
			String baseflowMethod = fc.getBaseflowMethod();
			if (baseflowMethod != null && baseflowMethod.length() > 0)
			{
				baseflowList = ElementUtils.collectBaseflows(fc.getBasin().getElements());
				// BASEFLOW_NONE and MONTHLY_CONSTANT are left out of the baseflow editors.
				baseflowList.remove(BaseflowMethod.BASEFLOW_NONE);
				baseflowList.remove(BaseflowMethod.MONTHLY_CONSTANT);
			}
			
			List<RouteMethod> routeList = new ArrayList<>();
			String routeMethod = fc.getRouteMethod();
			if (routeMethod != null && routeMethod.length() > 0)
			{
				routeList = ElementUtils.collectRoutes(fc.getBasin().getElements());
				// Only ROUTE_NONE is left out for routing.
				routeList.remove(RouteMethod.ROUTE_NONE);
			}
			
			// With every list empty the submenu is disabled and gets no items, which the caller's
			// item-count test then also treats as disabled.
			if (lossList.size() <= 0 && transformList.size() <= 0
				&& baseflowList.size() <= 0 && routeList.size() <= 0)
				menuEditors.setEnabled(false);
			else
			{
				// Loss methods
				List<LossMethod> sortLossList = LossMethod.sortByOrder(lossList);
				// Loss items follow LossMethod.sortByOrder, not the order in which the basin
				// elements were collected.
				for (int i = 0; i < sortLossList.size(); ++i)
				{
					// Label is the category text, a space and the method's display name; the same
					// string is passed to ForecastParameterAction.
					String editorItem = Messages.getText(
						"CO_ForecastParameter_Loss").concat(" "
						+ ((LossMethod) sortLossList.get(i)).getDisplayName());
					JMenuItem itemEditor = new JMenuItem(editorItem);
					// setAction replaces the item's action configuration, and the enable state is
					// then set explicitly below.
					itemEditor.setAction(new ForecastParameterAction(editorItem));
					// The check uses the forecast as a whole, so all loss items share one enable
					// state.
					if (fc.hasLossParameters(false))
						itemEditor.setEnabled(true);
					else
						itemEditor.setEnabled(false);
					menuEditors.add(itemEditor);
				}

				// Transform methods
				List<TransformMethod> sortTransformList = TransformMethod.sortByOrder(transformList);
				// Transform items follow TransformMethod.sortByOrder and share
				// hasTransformParameters(false) for their enable state.
				for (int i = 0; i < sortTransformList.size(); ++i)
				{
					String editorItem = Messages.getText(
						"CO_ForecastParameter_Transform").concat(" "
						+ ((TransformMethod) sortTransformList.get(i)).getDisplayName());
					JMenuItem itemEditor = new JMenuItem(editorItem);
					itemEditor.setAction(new ForecastParameterAction(editorItem));
					if (fc.hasTransformParameters(false))
						itemEditor.setEnabled(true);
					else
						itemEditor.setEnabled(false);
					menuEditors.add(itemEditor);
				}

				// Baseflow methods
				List<BaseflowMethod> sortBaseflowList = BaseflowMethod.sortByOrder(baseflowList);
				// Baseflow items follow BaseflowMethod.sortByOrder and share
				// hasBaseflowParameters(false).
				for (int i = 0; i < sortBaseflowList.size(); ++i)
				{
					String editorItem = Messages.getText(
						"CO_ForecastParameter_Baseflow").concat(" "
						+ ((BaseflowMethod) sortBaseflowList.get(i)).getDisplayName());
					JMenuItem itemEditor = new JMenuItem(editorItem);
					itemEditor.setAction(new ForecastParameterAction(editorItem));
					if (fc.hasBaseflowParameters(false))
						itemEditor.setEnabled(true);
					else
						itemEditor.setEnabled(false);
					menuEditors.add(itemEditor);
				}

				// Route methods
				Collections.sort(routeList);
				// Routes are sorted with Collections.sort, that is by RouteMethod's natural
				// ordering, in contrast to the sortByOrder helpers above.
				for (int i = 0; i < routeList.size(); ++i)
				{
					String editorItem = Messages.getText(
						"CO_ForecastParameter_Route").concat(" "
						+ ((RouteMethod) routeList.get(i)).getDisplayName());
					JMenuItem itemEditor = new JMenuItem(editorItem);
					itemEditor.setAction(new ForecastParameterAction(editorItem));
					// All route items share hasRouteParameters(false) for their enable state.
					if (fc.hasRouteParameters(false))
						itemEditor.setEnabled(true);
					else
						itemEditor.setEnabled(false);
					menuEditors.add(itemEditor);
				}

				// Marks the submenu enabled after filling it, though buildForecastAltMenu
				// overrides this state afterwards.
				menuEditors.setEnabled(true);
			}
		}
	}
	
	/**
	 * Uncertainty-analysis menu: compute, copy, rename and delete, then an add-parameter command,
	 * each disabled for a read-only project.
	 */
	private JPopupMenu buildUncertaintyMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_Compute"));
		menuCompute.setActionCommand("compute_uncertainty_analysis");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_Copy"));
		menuCopy.setActionCommand("uncertainty_analysis_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_Delete"));
		menuDelete.setActionCommand("uncertainty_analysis_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_AddParam"));
		// Same "uncertainty_add_parameter" command as on a parameter node, so adding works from
		// the analysis or from one of its parameters.
		menuAddParam.setActionCommand("uncertainty_add_parameter");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);
		
		return popup;
	}
	
	/**
	 * Uncertainty-parameter menu: add another parameter or remove a parameter, both gated by the
	 * save state.
	 */
	private JPopupMenu buildUncertaintyParamMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_AddParam"));
		menuAddParam.setActionCommand("uncertainty_add_parameter");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);

		JMenuItem menuDeleteParam = new JMenuItem(Messages.getText("PE2_Popup_UncertaintyAnalysis_DeleteParam"));
		menuDeleteParam.setActionCommand("uncertainty_remove_parameter");
		menuDeleteParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDeleteParam.setEnabled(false);
		popup.add(menuDeleteParam);		
		
		return popup;
	}
	
	/**
	 * Frequency-analysis menu with compute, copy, rename, delete and add-ordinate items.
	 */
	private JPopupMenu buildFrequencyMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_Compute"));
		menuCompute.setActionCommand("compute_frequency_analysis");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_Copy"));
		menuCopy.setActionCommand("frequency_analysis_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_Delete"));
		menuDelete.setActionCommand("frequency_analysis_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_AddOrd"));
		// The add-ordinate command is shared with the ordinate node menu.
		menuAddParam.setActionCommand("frequency_add_ordinate");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);
		
		return popup;
	}
	
	/**
	 * Frequency-ordinate menu with add, copy and remove ordinate commands, each disabled when the
	 * project cannot be saved.
	 */
	private JPopupMenu buildFrequencyOrdinateMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_AddOrd"));
		menuAddParam.setActionCommand("frequency_add_ordinate");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);

		JMenuItem menuCopyParam = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_CopyOrd"));
		menuCopyParam.setActionCommand("frequency_copy_ordinate");
		menuCopyParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopyParam.setEnabled(false);
		popup.add(menuCopyParam);
		
		JMenuItem menuDeleteParam = new JMenuItem(Messages.getText("PE2_Popup_FrequencyAnalysis_DeleteOrd"));
		menuDeleteParam.setActionCommand("frequency_remove_ordinate");
		menuDeleteParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDeleteParam.setEnabled(false);
		popup.add(menuDeleteParam);

		return popup;
	}
	
	/**
	 * Ensemble-analysis menu with compute, copy, rename and delete only, no add-child entry.
	 */
	private JPopupMenu buildEnsembleMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_EnsembleAnalysis_Compute"));
		menuCompute.setActionCommand("compute_ensemble_analysis");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_EnsembleAnalysis_Copy"));
		menuCopy.setActionCommand("ensemble_analysis_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_EnsembleAnalysis_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_EnsembleAnalysis_Delete"));
		menuDelete.setActionCommand("ensemble_analysis_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		return popup;
	}
	
	/**
	 * Optimization-trial menu with compute, copy, rename, delete and add parameter.
	 */
	private JPopupMenu buildOptimizationMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuCompute = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_Compute"));
		menuCompute.setActionCommand("compute_optimization");
		menuCompute.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCompute.setEnabled(false);
		popup.add(menuCompute);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_Copy"));
		menuCopy.setActionCommand("optimization_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_Delete"));
		menuDelete.setActionCommand("optimization_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		popup.addSeparator();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_AddParam"));
		// Add-parameter command shared with the trial-parameter menu below.
		menuAddParam.setActionCommand("optimization_add_parameter");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);
		
		return popup;
	}
	
	/**
	 * Trial-parameter menu: add or remove an optimization parameter, each disabled for a read-only
	 * project.
	 */
	private JPopupMenu buildTrialParameterMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuAddParam = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_AddParam"));
		menuAddParam.setActionCommand("optimization_add_parameter");
		menuAddParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAddParam.setEnabled(false);
		popup.add(menuAddParam);

		JMenuItem menuDeleteParam = new JMenuItem(Messages.getText("PE2_Popup_OptTrial_DeleteParam"));
		menuDeleteParam.setActionCommand("optimization_remove_parameter");
		menuDeleteParam.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDeleteParam.setEnabled(false);
		popup.add(menuDeleteParam);

		return popup;
	}
	
	/**
	 * Depth-area analysis menu: compute, copy, rename and delete, using the shared rename command.
	 */
	private JPopupMenu buildDepthAreaMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		JMenuItem menuAreaReduction = new JMenuItem(Messages.getText("PE2_Popup_AnalysisDepthArea_Compute"));
		menuAreaReduction.setActionCommand("compute_depth_area");
		menuAreaReduction.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuAreaReduction.setEnabled(false);
		popup.add(menuAreaReduction);

		popup.addSeparator();

		JMenuItem menuCopy = new JMenuItem(Messages.getText("PE2_Popup_AnalysisDepthArea_Copy"));
		menuCopy.setActionCommand("depth_area_copy");
		menuCopy.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuCopy.setEnabled(false);
		popup.add(menuCopy);

		JMenuItem menuRename = new JMenuItem(Messages.getText("PE2_Popup_AnalysisDepthArea_Rename"));
		menuRename.setActionCommand("computable_rename");
		menuRename.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuRename.setEnabled(false);
		popup.add(menuRename);

		JMenuItem menuDelete = new JMenuItem(Messages.getText("PE2_Popup_AnalysisDepthArea_Delete"));
		menuDelete.setActionCommand("depth_area_delete");
		menuDelete.addActionListener(explorerPanel);
		if (!ErrorProcessor.canProjectFilesBeSaved())
			menuDelete.setEnabled(false);
		popup.add(menuDelete);

		// Return the completed menu
		return popup;
	}
	

	

	/**
	 * Determines if the node, or any selected node, is the top node in its container.
	 * 
	 * @param node
	 *            the node to check
	 * @return boolean
	 */
	private boolean isAtTop(DefaultMutableTreeNode node)
	{
		// True when the clicked node has no previous sibling, or else when any selected node has
		// none. Example: selecting the second and first elements of a basin gives true, so move up
		// is disabled for the pair.
		boolean atTop = false;

		// Check first if the previous node is null.
		if (node.getPreviousSibling() == null)
			atTop = true;
		else
		{
			//Otherwise check through all selected nodes.
			TreePath[] selectedNodes = explorerPanel.projectTree.getSelectionPaths();
			// Reached only when the clicked node is not first; the scan stops at the first
			// selected node without a previous sibling.
			for (int i = 0; i < selectedNodes.length; i++)
			{
				// Every selected path must end in a ProjectListTreeNode, since each last component
				// is cast before its sibling is read.
				if (((ProjectListTreeNode)selectedNodes[i].getLastPathComponent()).getPreviousSibling() == null)
				{
					atTop = true;
					break;
				}
			}
		}
		return atTop;
	}

	/**
	 * Determines if the node, or any selected node, is the bottom node in its container.
	 * 
	 * @param node
	 *            the node to check
	 * @return boolean
	 */
	private boolean isAtBottom(DefaultMutableTreeNode node)
	{
		// Same rule as isAtTop for the last position: the clicked node, or any selected node,
		// without a next sibling makes the result true.
		boolean atBottom = false;

		// Check first if the next node is null.
		if (node.getNextSibling() == null)
			atBottom = true;
		else
		{
			// Otherwise check through all selected nodes.
			TreePath[] selectedNodes = explorerPanel.projectTree.getSelectionPaths();

			// Scans every selected path and stops at the first node with no next sibling; as in
			// isAtTop, each last component is cast to ProjectListTreeNode.
			for (int i = 0; i < selectedNodes.length; i++)
			{
				if (((ProjectListTreeNode)selectedNodes[i].getLastPathComponent()).getNextSibling() == null)
				{
					atBottom = true;
					break;
				}
			}
		}
		return atBottom;
	}
}
