package hms.map;

import hec.map.LocalPt;
import hec.map.MapLabelItem;
import hec.map.WorldPt;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.ElementEditor;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.explorer.ProjectListTreeNode;
import hms.map.paint.PaintLayer;
import hms.map.paint.Theme;
import hms.model.basin.BasinElement2;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.transform.TwoDConnection;
import hms.util.EventBus;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class which handles mouse actions on the MapPanel.
 * Most operations are handled through selections, however sometimes you might want the mouse to do something more involved 
 * such as pan, in which case a tool should first be created and then attached to the MapPanel.
 * @see MapPanel
 * @see BaseMapMouseAdapter
 */
public class MapMouseTool extends BaseMapMouseAdapter
{
	private static Logger logger = Logger.getLogger(MapMouseTool.class.getName());
	private Cursor pointerCursor;
	private boolean dragged = false;
	private boolean panning = false;
	Point pressPoint = null;
	DragAction dragHandler = null;
	
	int flags = 0;
	
	private Point dragPoint, startPoint;

	// Bitmap images for panning map
	private BufferedImage dragImage = null;
	private BufferedImage blankImage = null;

	private boolean firstDrag = false;
	
	/**
	 * Constructor - cursor is one pointed to the upper left instead of the default in the middle.
	 */
	public MapMouseTool()
	{
		// Create cursor - pointed to the upper left instead of the default in the middle
		ImageIcon icon = IconStore.getIcon("MAP_Cursor_Pointer");

		// Hotspot in icon pixels: clicks register 11 pixels right and 5 down from the image's
		// top-left corner, not at its centre.
		final int xOffset = 11, yOffset = 5;
		pointerCursor = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(), new Point(xOffset, yOffset), 
			"Pointer Cursor");
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		// Every handler here casts the source to MapPanel, so events from any other component are
		// ignored.
		if(!(e.getSource() instanceof MapPanel))
			return;
		
		final MapPanel map = (MapPanel) e.getSource();

		// Must be set before chooseDragHandler, which looks up the element at pressPoint.
		pressPoint = new Point(e.getX(), e.getY());

		// Find drag handler if any
		this.chooseDragHandler(e, map);

		// initialize local point for popup menu
		LocalPt localPoint = new LocalPt(e.getX(), e.getY());

		// The popup check does not return, so a press that is both a popup trigger and button 1
		// still reaches the pan logic below.
		if(e.getButton() == MouseEvent.BUTTON3 || e.isPopupTrigger())
		{
			map.hitTest(localPoint, e.getModifiers(), e.getComponent());
		}

		// Pan if click wasn't on catchment or link
		if(e.getButton() == MouseEvent.BUTTON1)
		{
			// A pan starts unless the chosen handler's own hit test accepts the press point. The
			// handler is cleared so later drags and the release are not forwarded to it.
			if(dragHandler == null || !dragHandler.hitTest(e.getPoint(), map))
			{
				beginPan(map, e.getPoint());
				dragHandler = null;
			}
			// Reset on every button-1 press so a plain click never forwards a release to a drag
			// handler.
			dragged = false;
		}
	}
	
	/**
	 * A reach under the point takes precedence over an element. If neither is found, dragHandler
	 * is cleared.
	 */
	void chooseDragHandler(MouseEvent event, MapPanel map)
	{
		BasinInfo basinInfo = map.findReachAt(event.getPoint());
		if (basinInfo != null)
			dragHandler = new ElementDragAction(this, basinInfo);
		else if (map.findElementAt(pressPoint) != null)
			dragHandler = new ElementTargetDragAction(this, map.findElementAt(pressPoint));
		else
			dragHandler = null;
	}
	
	/**
	 * Copies the current layer cache into dragImage so panning can move a bitmap instead of
	 * re-rendering. Repaint stays disabled until the mouse is released, so Swing painting does not
	 * overwrite the moved image.
	 */
	private void beginPan(MapPanel map, Point point)
	{
		map.awaitBackground();
		map.setBackgroundEnabled(false);
		panning = true;
		dragHandler = null;
		map.setCursor(getCursor());
		startPoint = point;
		firstDrag = true;

		boolean backup = map.isDoubleBuffered();
		map.setDoubleBuffered(true);

		// Create blank image used for clearing grfx2d when panning
		blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		// A single background-coloured pixel, stretched over the whole panel in movePanImage to
		// clear the area the shifted image no longer covers.
		blankImage.setRGB(0, 0, Theme.defaultBackground.getRGB());

		map.setBackgroundEnabled(false);
		// The cache is refreshed and given the panel graphics before its image is copied and sized
		// below.
		PaintLayer memory = map.getLayerManager();
		memory.refresh();
		Graphics2D g = (Graphics2D) map.getGraphics();
		memory.needsRepaint(g, map);

		// Create BitMap to drag
		dragImage = g.getDeviceConfiguration().createCompatibleImage(
			memory.getImage().getWidth(), memory.getImage().getHeight(), Transparency.OPAQUE);
		g.dispose();

		g = (Graphics2D) dragImage.getGraphics();
		g.drawImage(memory.getImage(), 0, 0, null);
		g.dispose();
		map.setDoubleBuffered(backup);
	}
	
	private void handleFeatureClick(MapPanel map, int modifiers, BasinElement2 feature, boolean labelSearch)
	{	
		// Toggle select if user is pressing CTRL or SHIFT
		boolean clearSelections = false;
		if (labelSearch)
			map.selectWithModifiers(feature, modifiers);
		else
		{
			if (!map.isSelected(feature))
			{
				// Find features beneath mouse and replace selection with top if user isn't holding CTRL or SHIFT
				clearSelections = ((modifiers & InputEvent.CTRL_DOWN_MASK) != InputEvent.CTRL_DOWN_MASK) 
					&& ((modifiers & InputEvent.SHIFT_DOWN_MASK) != InputEvent.SHIFT_DOWN_MASK);
				map.selectWithModifiers(feature, modifiers);
			}
			else if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK)
				map.selectWithModifiers(feature, modifiers);
			else if ((modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK)
				map.selectWithModifiers(feature, modifiers);
			else
			{
				clearSelections = map.getSelectedItems().size() > 1;
				map.selectWithModifiers(feature, modifiers);
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(!(e.getSource() instanceof MapPanel))
			return;
		
		final MapPanel map = (MapPanel) e.getSource();

		// Finish panning if the flags are set
		if(this.isPanning())
		{
			// Panning takes precedence over a drag. A tool whose isPanning is always true never
			// forwards a release to a drag handler.
			this.endPan(map, e.getPoint());
		}
		else if(dragged)
		{
			forwardRelease(e, map);
		}

		panning = false;
		dragged = false;

		// Always re-enabled, undoing beginPan even when neither branch ran.
		map.setBackgroundEnabled(true);
	}
	
	private void forwardRelease(MouseEvent event, MapPanel map)
	{
		if(dragHandler != null)
			dragHandler.release(event.getPoint(), map);
	}

	/**
	 * Pans map if the user clicked then dragged the mouse on the map. 
	 * Draging requires a mouse click, drag, and mouse release.
	 * @param dragPoint Point the mouse was released at.
	 * @param map MapPanel which was panned.
	 */
	private void endPan(MapPanel map, Point dragPoint)
	{
		// dragImage is null when beginPan did not run for this press, and then nothing is scrolled
		// or reset here.
		if(map != null && dragImage != null)
		{
			dragImage = null;
			blankImage = null;

			// scroll the map
			this.dragPoint = dragPoint;
			// A release within 3 pixels of the press on both axes counts as a click. For example,
			// pressing at (100, 100) and releasing at (102, 103) leaves the view unchanged.
			if(Math.abs(startPoint.x - this.dragPoint.x) > 3 || Math.abs(startPoint.y - this.dragPoint.y) > 3)
			{
				WorldPt wpOffset = map.getMapView().getOrigin();
				WorldPt wpCurrent = map.toWorldPoint(this.dragPoint);
				WorldPt wpFirst = map.toWorldPoint(startPoint);
				// The origin moves opposite to the mouse's world displacement, so the content
				// follows the cursor. Dragging 50 world units east moves the origin 50 units west.
				wpOffset.e -= wpCurrent.e - wpFirst.e;
				wpOffset.n -= wpCurrent.n - wpFirst.n;
				map.getMapView().setOrigin(wpOffset, true);
				map.getLayerManager().markStale();
				map.setBackgroundEnabled(true);
				map.refreshMap();

			}
			// Handle click x,y was presumably the same point otherwise
			else
			{
				map.setBackgroundEnabled(true);
			}

			map.setCursor(getCursor());
		}
	}

	/**
	 * Moves an image created from the MapPanel if panning. 
	 * Also moves a drag target if the user has moused down on it.
	 * @param e MouseEvent of the drag on the MapPanel.
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(!(e.getSource() instanceof MapPanel))
			return;
		
		MapPanel map = (MapPanel) e.getSource();

		// While panning, the bitmap moves and no drag handler sees the event. The superclass is
		// called in either case.
		if(this.isPanning())
		{
			movePanImage(e.getPoint(), map);
		}
		else if(dragHandler != null)
		{
			continueDrag(e.getPoint(), map);
		}
		super.mouseDragged(e);
	}
	
	boolean isPanning()
	{
		return panning;
	}

	/**
	 * Forwards the drag to one of the independent drag actions.
	 * Also selects a 2D connection being dragged in the explorer tree.
	 * @param point Current mouse point the user is dragging over the MapPanel.
	 * @param map MapPanel which is being dragged.
	 */
	private void continueDrag(Point point, MapPanel map)
	{
		dragHandler.drag(point, map);
		// Only a 2D connection has a node of its own in the explorer tree; an element or reach
		// being moved is not looked up there.
		if(dragHandler.getTarget() instanceof TwoDConnection)
			this.showConnectionsInTree((TwoDConnection) dragHandler.getTarget());
		if(pressPoint == null)
			pressPoint = new Point();
		// pressPoint tracks the latest drag position from here on, not the original press.
		pressPoint.setLocation(point);
		dragged = true;
	}

	/**
	 * "Pans" the displayed MapPanel image in real time withou actually scrolling the MapPanel.
	 * This allows the MapPanel to be moved to a new WorldPt extent without rendering the MapPanel contents.
	 * @param dragPoint Current mouse point the user is dragging.
	 * @param map MapPanel which is being panned,
	 */
	private void movePanImage(Point dragPoint, MapPanel map)
	{
		// move the image around
		this.dragPoint = dragPoint;
		// Points outside the panel are ignored, so the image stays at its last offset.
		if(!map.contains(this.dragPoint))
		{
			return;
		}

		int xOffset = this.dragPoint.x - startPoint.x;
		int yOffset = this.dragPoint.y - startPoint.y;
		// The 5-pixel dead zone applies only before the first draw. Dragging to (+3, +2) first
		// draws nothing, but once the image has moved, small offsets near the start are drawn.
		if(Math.abs(xOffset) < 5 && Math.abs(yOffset) < 5
			&& firstDrag)
			return;

		firstDrag = false;
		Graphics2D g = (Graphics2D) map.getGraphics();
		// Drawn straight onto the panel's graphics. This persists only because repaint is disabled
		// for the duration of the pan.
		g.drawImage(blankImage, 0, 0, map.getWidth(), map.getHeight(), 0, 0, 1, 1, null);
		g.drawImage(dragImage, xOffset, yOffset, null);
		g.dispose();
	}
	
	
	/**
	 * On fewer than two processors the task must be a Runnable; otherwise it must be a Callable.
	 * Anything else fails the cast.
	 */
	private void runTask(Object task)
	{
		if(Runtime.getRuntime().availableProcessors() < 2)
			SwingUtilities.invokeLater((Runnable) task);
		else
			EventBus.submitSerial((Callable<?>) task);
	}
	
	/**
	 * Behavior on the user clicking a place on the map once with the mouse.
	 * When a 2D connection is clicked on, it is also selected in the explorer tree.
	 * @param event MouseEvent indicating a click on the MapPanel.
	 */
	@Override
	public void mouseClicked(MouseEvent event)
	{
		if(!(event.getSource() instanceof MapPanel))
			return;
		
		MapPanel map = (MapPanel) event.getSource();

		// Only clicks that are neither button 3 nor a popup trigger go on; popups are raised in
		// mousePressed.
		if(!(event.getButton() != MouseEvent.BUTTON3 && !event.isPopupTrigger()))
			return;

		if(event.getClickCount() == 1)
		{
			// First look for a 2D connection to select
			{
				// A 2D connection under the point wins over elements and labels.
				TwoDConnection connection = map.findSpatialAt(event.getPoint());
				if(connection != null)
				{
					this.showConnectionsInTree(connection);
					// Extended modifiers, matching the *_DOWN_MASK tests in handleFeatureClick.
					map.selectWithModifiers(connection, event.getModifiersEx());
					return;
				}
			}

			// Otherwise, find the best feature to select
			int modifiers = event.getModifiersEx();	
			boolean labelSearch = false;
			BasinElement2 feature = map.findElementAt(event.getPoint());
			// With no element under the point, a label's text is looked up as an element name. If
			// that also finds nothing, null is passed to selectWithModifiers.
			if(feature == null)
			{
				MapLabelItem label = map.findLabelAt(event.getPoint());
				if(label != null)
				{
					feature = map.getBasin().findElementByName(label.getText());
					labelSearch = true;
				}
			}

			// Select the first feature
			if (feature == null)
				map.selectWithModifiers(null, modifiers);
			else
				this.handleFeatureClick(map, modifiers, feature, labelSearch);
		}
		// Double-clicking an element opens its editor dialog
		else if(event.getClickCount() == 2)
		{
			BasinElement2 feature = map.findElementAt(event.getPoint());
			if(feature != null)
			{
				String etype = map.getBasin().name();
				String ename = feature.getName();
				Point loc = new Point(event.getXOnScreen(), event.getYOnScreen());
				ElementEditor elemEditor = Hms.hmsDialogManager().openElementEditor(etype, ename, loc);
				if(elemEditor != null)
				{
					// The focus request is deferred to a later event-thread pass. Component 0 of
					// the editor must be a JComponent.
					SwingUtilities.invokeLater(() -> ((JComponent) elemEditor.getComponent(0)).requestFocusInWindow());
				}
			}
		}
	}

	/**
	 * Selects the node of the given 2D connection in the explorer tree.
	 * @param connection TwoDConnection of the selected child element in the tree.
	 */
	private void showConnectionsInTree(TwoDConnection connection)
	{
		if(connection == null)
			return;
		String basinName = connection.getElement().getModel().getName();
		ExplorerPanel panel = Hms.hmsFrame().getExplorer();
		// The basin node is selected first because the walk below starts from the current
		// selection.
		panel.selectBasinNode(basinName);
		String basin = connection.getElement().getName();
		String regionName = DiscretizationType.UNSTRUCTURED.getDisplayName();
		String conn = Messages.getText("TDW_Element_TwoDConnections");
		String name = connection.getName();

		// Walk down from the selected node: basin, unstructured region, 2D connections, connection
		TreeSelectionModel selectionModel = panel.getTree(0).getSelectionModel();
		// If any child along the path is missing, the chain ends empty and the selection stays on
		// the basin node.
		Optional.of((ProjectListTreeNode) selectionModel.getSelectionPath().getLastPathComponent())
				.map(e -> e.findChild(basin))
				.map(e -> e.findChild(regionName))
				.map(e -> e.findChild(conn))
				.map(e -> e.findChild(name))
				.ifPresent(e -> selectionModel.setSelectionPath(new TreePath(e.getPath())));
	}
	
	/* (non-Javadoc)
	 * @see hms.map.BaseMapMouseAdapter#getCursor()
	 */
	@Override
	public Cursor getCursor()
	{
		return pointerCursor;
	}
}
