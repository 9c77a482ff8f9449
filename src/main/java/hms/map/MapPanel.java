package hms.map;

import hec.gfx2d.Margin;
import hec.gfx2d.PrintProperties;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapLabelItem;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.ElementEditor;
import hms.gui.results.animation.AnimationToolbar;
import hms.d.a.spatial.GridReader;
import hms.map.color.RasterDisplayProperties;
import hms.map.view.MapView2;
import hms.map.view.GeoExtent;
import hms.map.view.MapView;
import hms.map.feature.FeatureSource;
import hms.map.feature.FeatureStyler;
import hms.map.ogr.MapLayer;
import hms.map.layer.raster.animation.AnimationPlayer;
import hms.map.paint.Drawable;
import hms.map.paint.PaintItem;
import hms.map.paint.PaintLayer;
import hms.geo.transform.CoordinateTransform;
import hms.geo.transform.DefaultProjection;
import hms.geo.transform.ProjectionFromReference;
import hms.map.core.raster.cache.RasterBlockCache;
import hms.map.core.raster.source.RasterSource;
import hms.map.layer.BasinElementLayer;
import hms.map.layer.CentroidLayer;
import hms.map.layer.BasinMapLayer;
import hms.map.layer.BasinNetworkLayer;
import hms.map.layer.ElementPointLayer;
import hms.map.layer.MapLayerRenderer;
import hms.map.layer.PreviewLayer;
import hms.map.layer.RasterLayer;
import hms.map.layer.RasterUtils;
import hms.map.layer.declination.SpatialResultsLayer;
import hms.map.layer.tile.CellDataWriter;
import hms.map.layer.raster2.SubBasinValueLayer;
import hms.map.tooltip.TooltipProvider;
import hms.model.DisplayListener;
import hms.model.ElementLocation;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinZone;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.BasinExtent;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinInfo;
import hms.model.basin.layer.BasinStoreListener;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.layer.DiscretizationLayer;
import hms.model.basin.layer.LayerObserver;
import hms.model.basin.layer.BaseLayer;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.TwoDConnectionLayer;
import hms.model.basin.transform.TwoDConnection;
import hms.geometry.MeshModel;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.EventBus;
import hms.task.ClipboardCopyTask;
import hms.task.ClipboardPasteTask;
import hms.task.ElementBatchDeleteTask;
import hms.task.ElementPositionTask;
import hms.task.BasinElementTask;
import hms.task.ShowForecastDialogTask;
import hms.task.ShowRunDialogTask;
import hms.geo.GeometryConverter;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.gdal.osr.SpatialReference;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import rma.util.RMAConst;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;

/**
 * Serves as its own ActionListener for the map and popup menu commands, as the ImageObserver for
 * the icon drawn in the print header, and as a one-page Pageable whose only Printable is itself.
 */
@SuppressWarnings("serial")
public class MapPanel extends MapView2 implements ActionListener, ImageObserver, Pageable, Printable
{
    static final Logger LOG = Logger.getLogger(MapPanel.class.getName());
    /** The map layer name for raster images. */
    public static final String RASTER_LAYER_ID = RasterLayer.class.getName();
    /** The map layer name for hillshades. */
    public static final String SHAPE_LAYER_ID = RasterUtils.class.getName();
    /** The map layer name for shapefiles. */
    public static final String SUBBASIN_LAYER_ID = MapLayerRenderer.class.getName();
    /** The map layer name for shapes only. */
    public static final String SHAPES_ONLY_LAYER_ID = BasinMapLayer.class.getName() + ".shapesonly";
    /** The map layer name without shapes. */
    public static final String NO_SHAPES_LAYER_ID = BasinMapLayer.class.getName() + ".noshapes";
    /** The map layer name for labels. */
    public static final String LABEL_LAYER_ID = BasinNetworkLayer.class.getName();
    /** The map layer name for elevation data. */
    public static final String TERRAIN_LAYER_ID = SubBasinValueLayer.class.getName();

    /**
     * Meters in one degree, used by isZoomAllowed on geographic basins after scaling by the cosine
     * of the middle latitude of the zoom box.
     */
    private static double METERS_PER_DEGREE = 111319.49079327358;
    /** The set of terrain file names for which a warning that the file is
     * missing or invalid has already been issued.
     */
    private final Set<String> warnedTerrainFiles = new HashSet<>();

    /** Tracks the click location for the popup for paste support. */
    private LocalPt lastClickPoint;
    // model
    BasinModel2 basin;
    /**
     * Program settings fetched once in the constructor; getToolTipText reads the tooltip mode and
     * precision from this object on every call, so later changes to those values apply without
     * rebuilding the panel.
     */
    private ProgramSettings settings;
    // tool tip 
    TooltipProvider tooltipLayer;
    /**
     * Listener built in the constructor from this panel and the settings; the constructor calls
     * its onCountChanged once with the current tooltip mode, and dispose detaches it.
     */
    private DisplayListener tooltipStyleListener;
    
    /**
     * extents of individual elements.
     */
    final Map<String, Rectangle2D> elementExtents = new HashMap<>();
    
    // printer stuff
    private PageFormat pageFormat;
    /**
     * Supplies the page orientation and the margins, in inches, that getPageFormat applies each
     * time the printer job asks for the page format; dispose sets it to null.
     */
    private PrintProperties printProperties = new PrintProperties();
    /**
     * Set by printMap and cleared by the first print call of the job, which invalidates the layers
     * once so the page is drawn from freshly built layers; later calls for the same page skip the
     * invalidation.
     */
    private boolean printing = false;
    /**
     * True once loadShapeLayers has set a view extent; while true, loadShapeLayers(false), as
     * called from createLayers, returns at once without recomputing extents. setExtentValid(false)
     * and reset clear it.
     */
    private boolean rasterExtentValid = false;
    // coordinate transforms
    private CoordinateTransform coordinateTransform = null;
    // menu
    private MapPopupMenuFactory mapPopupMenu = null;
    /**
     * The menu factories are built lazily on a right click and reused until clearSelectionCache
     * drops them, which setSelection does on every selection change. basinPopupMenu also holds the
     * element it was built for, which the connection commands in actionPerformed act on.
     */
    private BasinPopupMenuFactory basinPopupMenu = null;
    private SpatialResultsMenu spatialResultsMenu = null;
    // selection support
    private final Set<Basin> selectedItems = new HashSet<>();
    /**
     * Element lookup by name, filled from basin.getElements by the first getElement call while it
     * is empty, and emptied by clearCaches.
     */
    private final Map<String, BasinElement2> elementsByName = new HashMap<>();
    private boolean dragging = false;
    private boolean drawing = false;
    /**
     * The player last passed to setAnimator; clearAnimator removes it as a paint listener and
     * forgets it.
     */
    private AnimationPlayer animator;
    private BasinModel editTarget;
    /**
     * Union of the extents of shown shapefiles, computed once by computeExtents and reused until
     * loadShapeLayers sets it back to null; while it is non-null, changes to shapefile visibility
     * do not change what computeExtents adds for shapefiles.
     */
    private Rectangle2D selectionExtent = null;
    /**
     * Union of the extents of shown rasters, built by updateRasterExtent only while it is null and
     * cleared by loadShapeLayers, resetRasterExtent and reset.
     */
    private Rectangle2D rasterExtent = null;
    /**
     * Raster and layer chosen by setActiveElement; tooltip mode 0 reads the cell value from
     * activeRaster and uses activeRasterElement to choose the number of decimal places.
     */
    RasterSource activeRaster = null;
    BaseLayer activeRasterElement = null;
    /**
     * Shared by the raster tooltips, which reset its minimum and maximum fraction digits on each
     * call before formatting.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###0.000");
    /**
     * Centroid overlay, replaced by rebuildBasinLayer on each createLayers and updateElements
     * call; setOverlayHost moves it to a new overlay host.
     */
    private CentroidLayer basinLayer;
    /**
     * Cache through which updateRasterExtent, loadRasterLayer and setActiveElement open raster
     * sources, and which cacheRaster fills; clearLayerCache empties it, and dispose and reset both
     * call that.
     */
    final RasterBlockCache layerCache = new RasterBlockCache();
    // menu support
    private MapMenuHandler mapMenuHandler;
    // layers
    private PreviewLayer overlayGeometryLayer;
    /**
     * World rectangle on view when showGeometries was called, which clearGeometries zooms back to
     * and then sets to null.
     */
    private WorldRect savedWorldRect;
    // models
    private LayerObserver streamsLayerListener;
    /**
     * These four listeners are built in the constructor against the basin given to it, and dispose
     * releases or detaches each one that exists.
     */
    private BasinListenerAdapter3 basinListener;
    private BasinStoreListener coordinateSystemListener;
    private MapEventListener layerListener;
    private BasinMapListener schematicListener;
    /**
     * Feature stylers shared across layer rebuilds: createLayers hands this same map to each new
     * MapLayerRenderer, so stylers built for a shapefile outlive invalidation of the layer.
     */
    final Map<String, FeatureStyler> shapeLayerCache;
    /**
     * Maps layer ids to instances serving layers.
     */
    private final Map<String, PaintItem> layersById = new HashMap<>();
    
    
    /**
     * Wires the panel to one basin. The basin field is set before any listener is made because
     * each create method reads basin (map layers, extent or schematic properties), and settings is
     * read before createTooltipStyleListener, which takes it.
     */
    public MapPanel(BasinModel2 basin)
    {
        super();
        // Without this call the component gets no key events unless a KeyListener is added, and
        // processKeyEvent would not run.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
        // keep reference to basin
        this.basin = basin;
        
        // Built before any layers, since createLayers calls updateActions on it and dispose
        // releases it.
        this.mapMenuHandler = new MapMenuHandler(this);
        // register tool tip
        ToolTipManager.sharedInstance().registerComponent(this);
        settings = ProjectDataRegistry.getSettings();
        createTooltipStyleListener();
        // Passes the current tooltip mode to the listener once, so its starting state matches the
        // settings.
        tooltipStyleListener.onCountChanged(settings.getMapDisplayTooltip());
        // create the listener that drops shape cache entries and restyles identified streams
        createStreamsLayerListener();
        // create feature styler cache
        shapeLayerCache = new HashMap<>();
        // create basin listener
        createBasinListener();
        // create coordinate system listener
        createCoordinateSystemListener();
        // create map refresh listeners
        createMapListeners();
        
        // The subbasin value layer is the one layer made only once: it is kept in layersById and
        // the same instance goes into every list createLayers builds, so
        // getLayer(TERRAIN_LAYER_ID) and getLayerTooltip reach the layer that is drawn.
        var terrainLayer = new SubBasinValueLayer(TERRAIN_LAYER_ID);
        layersById.put(terrainLayer.getName(), terrainLayer);

    }
    
    private void createBasinListener()
    {
        basinListener = new MapCleanupTask(this, basin);
    }
    
    private void createCoordinateSystemListener()
    {
        coordinateSystemListener = new CoordinateSystemListener(this, basin.getBasinExtent());
    }

    private void createMapListeners()
    {
        // One MapController is shared by the map layer listener and the schematic properties
        // listener, so both send their events to the same controller of this panel.
        MapController controller = new MapController(this);
        layerListener = new MapEventListener(controller, basin.getMapLayers());
        schematicListener = new BasinMapListener(controller, basin.getSchematicProperties());
    }

    private void createTooltipStyleListener()
    {
        tooltipStyleListener = new PaneLayerSelector(this, settings);
    }

    private void createStreamsLayerListener()
    {
        streamsLayerListener = new IdentifiedStreamsListener(this, basin.getMapLayers());
    }

    @Override
    protected void processKeyEvent(KeyEvent event)
    {
        // pan the map on arrow keys
        if (event.getID() == KeyEvent.KEY_PRESSED)
        {
            // Each arrow or paging key turns into a pixel offset handed to panByPixels, which
            // moves the selected elements, not the view. The step is a fiftieth of the panel
            // height or width, a fifth of that with Ctrl held, and never less than one pixel: on a
            // 600 pixel high panel Up gives -12, Ctrl+Up gives -12 / 5 = -2 by integer division,
            // and on a 40 pixel panel -40 / 50 = 0 is raised to -1.
            switch (event.getKeyCode())
            {
                case KeyEvent.VK_ESCAPE:
                {
                    // Escape hands control to the frame's tool reset; it is the only key here that
                    // neither moves nor deletes elements.
                    Hms.hmsFrame().resetTool();
                    break;
                }
                case KeyEvent.VK_UP:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = -1 * getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    // Keeps the step at least one pixel, so a small panel or the Ctrl division
                    // never gives a zero move.
                    if (panSpec.height > -1)
                    {
                        panSpec.height = -1;
                    }
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_DOWN:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    if (panSpec.height < 1)
                    {
                        panSpec.height = 1;
                    }
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_PAGE_UP:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = -1 * getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    if (panSpec.height > -1)
                    {
                        panSpec.height = -1;
                    }
                    // Page Up moves up and to the right on screen: the width is the positive of
                    // the negative height, so both axes get the same step size.
                    panSpec.width = -panSpec.height;
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_PAGE_DOWN:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    if (panSpec.height < 1)
                    {
                        panSpec.height = 1;
                    }
                    // Page Down moves down and to the right on screen, with equal steps on both
                    // axes.
                    panSpec.width = panSpec.height;
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_LEFT:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.width = -1 * getWidth() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.width /= 5;
                    }
                    if (panSpec.width > -1)
                    {
                        panSpec.width = -1;
                    }
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_RIGHT:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.width = getWidth() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.width /= 5;
                    }
                    if (panSpec.width < 1)
                    {
                        panSpec.width = 1;
                    }
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_HOME:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = -1 * getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    if (panSpec.height > -1)
                    {
                        panSpec.height = -1;
                    }
                    // Home moves up and to the left on screen, both components negative and equal.
                    panSpec.width = panSpec.height;
                    panByPixels(panSpec);
                    break;
                }
                case KeyEvent.VK_END:
                {
                    Dimension panSpec = new Dimension();
                    panSpec.height = getHeight() / 50;
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        panSpec.height /= 5;
                    }
                    if (panSpec.height < 1)
                    {
                        panSpec.height = 1;
                    }
                    // End moves down and to the left on screen: the height is positive and the
                    // width is its negative.
                    panSpec.width = -panSpec.height;
                    panByPixels(panSpec);
                    break;
                }

                // Delete acts on the names in the project registry's selection, not on this
                // panel's own selection set.
                case KeyEvent.VK_DELETE:
                    deleteSelectedElements();
                    break;
                default:
                    break;
            }
        }
        // Always passed on after any handling above, so the base class and any key listeners still
        // see every event, including those used here.
        super.processKeyEvent(event);
    }
    
    /**
     * Gets the tool tip text for the active layer.
     * @param event
     * @return The tip or null
     */
    @Override
    public synchronized String getToolTipText(MouseEvent event)
    {
        // The tip is chosen in order: a selected statistic gives the subbasin value from
        // getLayerTooltip; otherwise an active spatial results overlay gives the grid cell value
        // under the pointer. When that overlay path finds no subbasin, writer, start index or
        // selected result, control falls through to the settings-driven tips below.
        AnimationToolbar toolbar = Hms.hmsFrame().getAnimationToolbar();
        SpatialResultsLayer overlay = toolbar.getOverlayManager();
        // if we have an active layer, get the value from the layer tooltip
        if (toolbar.getSelectedStatistic() != null)
        {
            return getLayerTooltip(event);
        }
        else if (overlay != null)
        {
            Point p = event.getPoint();
            // Pixel position to world coordinates through the map view, then to a JTS point so
            // polygon containment can be tested.
            LocalPt point = new LocalPt((int) p.getX(), (int) p.getY());
            WorldPt ptW = getMapView().lp2wp(point);
            // get value 
            int offset = overlay.getCellIndex(ptW);
            CellDataWriter writer = toolbar.getTileSet();
            // determine subbasin
            List<ElementGroup> groups = Hms.hmsFrame().getMapPanel().getBasin().getMapLayers().getLayers();
            org.locationtech.jts.geom.Point pointM = new GeometryFactory().createPoint(new Coordinate(ptW.e, ptW.n));
            ElementCollection ec = null;
            String subbasin = null;
            for (ElementGroup group : groups)
            {
                if (group instanceof ElementCollection)
                {
                    ec = (ElementCollection) group;
                    if (subbasin == null)
                    {
                        List<BasinElement> elements = ec.getElements();
                        for (BasinElement element : elements)
                        {
                            Geometry shape = element.getGeometry();
                            if (shape.contains(pointM))
                            {
                                subbasin = element.getName();
                                break;
                            }
                        }
                    }
                }
            }
            // Both a containing element and a tile writer are needed; without either, the tips
            // below the overlay branch apply.
            if (subbasin != null && writer != null)
            {
                int index = writer.getStart(subbasin);
                // The overlay index counts cells across the whole grid and the writer's start is
                // where this subbasin's cells begin, so the difference is the cell's place within
                // the subbasin's values: offset 1250 with start 1200 gives cell 50. A negative
                // start skips to the later tips.
                if (index >= 0)
                {
                    // get the cell number
                    int cell = offset - index;
                    // get the spatial variable
                    SpatialVariable variable = toolbar.findSelectedResult();
                    if (variable != null)
                    {
                        // Works on a copy pointed at this subbasin, so the selected result held by
                        // the toolbar keeps its own source name.
                        SpatialVariable v = new SpatialVariable(variable);
                        v.setSourceName(subbasin);
                        // get the date from the toolbar
                        ZonedDateTime zdt = toolbar.getAnimator().getCurrentTime();
                        // create a reader
                        final String dssFileName = ProjectDataRegistry.getComputeSpecification()
                                .getOrCreateSpatialResults((Project2) null).getFilePath(true);
                        // The reader opens the spatial results file whose path comes from the
                        // current compute specification.
                        GridReader reader = new GridReader(dssFileName, false);
                        // Without an active selection the value is read at the animator's current
                        // time.
                        if (toolbar.isSelectionActive())
                        {
                            // findSelectedResult names the min or max series in the comment,
                            // which the copy does not carry
                            v.setComment(variable.getComment());
                            // max/min are read from the start date
                            zdt = toolbar.getAnimator().getStartTime();
                        }
                        // get the values (we are interested in exactly one)
                        float[] values = reader.aggregate(v, zdt, zdt);
                        // Stays empty when the reader returns null, so the tooltip then shows an
                        // empty string instead of falling through to other tips.
                        String tip = "";
                        // determine tip
                        if (values != null)
                        {
                            // need to check for no data value.... anything close to "-Inf"
                            final int precision = settings.getToolTipPrecision();
                            // Rejects a cell past the end of the array and any value within 0.01
                            // of the fixed no-data sentinel; both give the no valid value text.
                            if (cell < values.length && !(Math.abs(values[cell] - -3.4028234663852886E38) < 0.01))
                            {
                                // Precision comes from settings on each call: with 2, the value
                                // 3.14159 becomes 3.14, and with non-empty units such as in the
                                // tip reads 3.14 (in).
                                tip = String.format("%." + precision + "f", values[cell]);
                                if (!variable.getUnits().isEmpty())
                                {
                                    tip += " (" + variable.getUnits() + ")";
                                }
                            }
                            else
                            {
                                tip = "no valid value";
                            }
                        }
                        return tip;
                    }
                }
            }
        }
        // Tooltip mode 0 shows the active raster's value under the pointer, or the world
        // coordinates when there is no raster or its value is rejected; any other mode shows the
        // tooltip of the element under the pointer.
        if (settings.getMapDisplayTooltip() == 0)
        {
            Point p = event.getPoint();
            // determine if there is an active raster, and find the z of that cell we are pointing at
            RasterSource rasterTransform = getActiveRaster();
            if (rasterTransform != null)
            {
                Double z = getValueAt(rasterTransform, p);
                // Either a null from getValueAt or a value RMAConst rejects falls through to the
                // coordinate text.
                if (z != null && RMAConst.isValidValue(z))
                {
                    // Decimal places are set per call because terrain rasters use the elevation
                    // digits setting and other rasters use none: with 0 places, 12.6 shows as 13.
                    int decimalPlaces = getDecimalPlaces();
                    decimalFormat.setMinimumFractionDigits(decimalPlaces);
                    decimalFormat.setMaximumFractionDigits(decimalPlaces);
                    return decimalFormat.format(z);
                }
            }
            // convert p to world coord
            LocalPt point = new LocalPt((int) p.getX(), (int) p.getY());
            WorldPt ptW = getMapView().lp2wp(point);
            // The # pattern prints whole numbers, so easting 512345.7 and northing 4200001.2 show
            // as 512346, 4200001.
            DecimalFormat format = new DecimalFormat("#");
            double east = ptW.e;
            double north = ptW.n;
            return format.format(east) + ", " + format.format(north);
        }
        else
        {
            // Returns null when no element is under the pointer, and Swing then shows no tooltip.
            BasinElement2 element = findElementAt(event.getPoint());
            String toolTipText = null;
            if (element != null)
            {
                toolTipText = tooltipLayer.getTooltip(element);
            }
            return toolTipText;
        }
    }
    
    /**
     * Gets the tooltip for a layer for the given event.
     * @param event The event.
     * @return The tooltip.
     */
    private String getLayerTooltip(MouseEvent event)
    {
        // convert p to local coordinates
        Point p = event.getPoint();
        LocalPt point = new LocalPt((int) p.getX(), (int) p.getY());
        WorldPt ptW = getMapView().lp2wp(point);
        org.locationtech.jts.geom.Point pointM = new GeometryFactory().createPoint(new Coordinate(ptW.e, ptW.n));
        // Only the subbasins the value layer exposes are searched; a null or empty list gives no
        // tooltip.
        List<BasinElement> elements = SubBasinValueLayer.getSubBasins();
        if (elements != null && !elements.isEmpty())
        {
            // Takes the first subbasin whose polygon contains the point; if none does, subbasin
            // stays null and is still passed to getValueFor.
            String subbasin = elements.stream()
                    .filter(e -> e.getGeometry().contains(pointM))
                    .findFirst()
                    .map(BasinElement::getName)
                    .orElse(null);
            // The layer comes from layersById, which holds the instance made in the constructor,
            // and its value is turned into text with String.valueOf.
            return String.valueOf(((SubBasinValueLayer) getLayer(TERRAIN_LAYER_ID)).getValueFor(subbasin));
        }
        return null;
    }

    /**
     * Gets the decimal places.  0, unless the active raster is the terrain.
     * @return The decimal places.
     */
    private int getDecimalPlaces()
    {
        int decimalPlaces = 0;
        // see if the active raster is the terrain
        if (activeRasterElement != null && activeRasterElement.isTerrainLayer())
        {
            // Read from the registry's settings on each call, so a change to the elevation digits
            // setting applies to the next tooltip.
            decimalPlaces = ProjectDataRegistry.getSettings().getElevationDigits();
        }
        return decimalPlaces;
    }

    /**
     * Converts a pixel to world coordinates, undoes the inherited second transform with its
     * inverse, and asks the raster for its value at that point in the spatial reference of the
     * basin's map settings; a new SpatialReference is built on each call.
     */
    private Double getValueAt(RasterSource rasterTransform, Point p)
    {
        LocalPt point = new LocalPt((int) p.getX(), (int) p.getY());
        WorldPt ptW = getMapView().lp2wp(point);
        double east = ptW.e;
        double north = ptW.n;
        Point2D.Double pointM = new Point2D.Double(east, north);
        Point2D ptM = getCoordinateTransform2().inverse(pointM.getX(), pointM.getY());
        SpatialReference ref = new SpatialReference(getBasin().getMapSettings().getSpatialReference());
        return rasterTransform.getValue(ptM, ref);
    }
    
    /**
     * Gets the active raster.
     * @return The active raster, or null.
     */
    private RasterSource getActiveRaster()
    {
        return activeRaster;
    }

    /**
     * Moves the selected elements by the given number of pixels.
     */
    private void panByPixels(Dimension panSpec)
    {
        // get the size
        Point2D p1 = screenToModel(0, 0, null);
        // The offset is the difference of two converted points, so the shared origin cancels and
        // only the move in model units remains: if pixel (0, 0) maps to (1000, 5000) and pixel
        // (12, 0) to (1060, 5000), each element moves 60 units along x.
        Point2D p2 = screenToModel(panSpec.width, panSpec.height, null);
        p2.setLocation(p2.getX() - p1.getX(), p2.getY() - p1.getY());

        // Uses this panel's selection set; with nothing selected, nothing moves.
        Set<BasinElement2> elements = getSelectedElements();
        for (BasinElement2 element : elements)
        {
            ElementLocation loc = element.getRoutingSettings();
            // A reach has two ends: the canvas point moved by setPosition and the from point moved
            // by setSecondPosition, and each end moves only while it is free.
            if (element.getElementType().equals(ElementType.REACH))
            {
                // The start counts as held if any link's upstream element is a junction, diversion
                // or reservoir; any other upstream type leaves it free.
                boolean hasFreeStart = true;
                for (BasinElementType element2 : element.getLinks())
                {
                    BasinElement2 component = (BasinElement2) element2.getUpstream();
                    if (component.getElementType().equals(ElementType.JUNCTION) || component.getElementType().equals(ElementType.DIVERSION) || component.getElementType().equals(ElementType.RESERVOIR))
                    {
                        hasFreeStart = false;
                        break;
                    }
                }
                // The end counts as held whenever a downstream element is set.
                boolean hasFreeEnd = true;
                if (element.getDownstream() != null)
                {
                    hasFreeEnd = false;
                }

                // Both ends free moves the whole reach; only one free moves that end alone; a
                // reach with both ends held stays where it is.
                if (hasFreeStart && hasFreeEnd)
                {
                    ElementPositionTask taskA = new ElementPositionTask(element.getName());
                    taskA.setPosition(loc.getCanvasX() + p2.getX(), loc.getCanvasY() + p2.getY());
                    taskA.setSecondPosition(loc.getFromCanvasX() + p2.getX(), loc.getFromCanvasY() + p2.getY());
                    EventBus.submit((Callable) taskA);
                }
                else if (hasFreeStart)
                {
                    ElementPositionTask taskA = new ElementPositionTask(element.getName());
                    taskA.setSecondPosition(loc.getFromCanvasX() + p2.getX(), loc.getFromCanvasY() + p2.getY());
                    EventBus.submit((Callable) taskA);
                }
                else if (hasFreeEnd)
                {
                    ElementPositionTask taskA = new ElementPositionTask(element.getName());
                    taskA.setPosition(loc.getCanvasX() + p2.getX(), loc.getCanvasY() + p2.getY());
                    EventBus.submit((Callable) taskA);
                }
            }
            else
            {
                // Other elements have one position, which always moves. Every move is submitted as
                // its own ElementPositionTask on the EventBus instead of being set on the element
                // directly.
                ElementPositionTask taskA = new ElementPositionTask(element.getName());
                taskA.setPosition(loc.getCanvasX() + p2.getX(), loc.getCanvasY() + p2.getY());
                EventBus.submit((Callable) taskA);
            }
        }
    }

    @Override
    public void dispose()
    {
        // Runs the base cleanup first; the steps below then drop the basin, listeners, menus and
        // opened rasters this panel holds.
        super.dispose();
        // release model
        basin = null;
        pageFormat = null;
        printProperties = null;
        // Undoes the registration made in the constructor, so the shared ToolTipManager no longer
        // references this panel.
        ToolTipManager.sharedInstance().unregisterComponent(this);
        if (tooltipLayer != null)
        {
            tooltipLayer.dispose();
            tooltipLayer = null;
        }
        if (tooltipStyleListener != null)
        {
            tooltipStyleListener.detach();
            tooltipStyleListener = null;
        }
        selectedItems.clear();
        MapLayer.clearCaches();
        // Each listener is released only when non-null, through Optional.
        Optional.ofNullable(streamsLayerListener).ifPresent(LayerObserver::release);
        Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::dispose);
        Optional.ofNullable(coordinateSystemListener).ifPresent(BasinStoreListener::detach);
        Optional.ofNullable(layerListener).ifPresent(MapEventListener::release);
        Optional.ofNullable(schematicListener).ifPresent(BasinMapListener::detach);
        Optional.ofNullable(mapMenuHandler).ifPresent(MapMenuHandler::dispose);
        // close cached datasets
        clearLayerCache();

        coordinateTransform = null;

        mapPopupMenu = null;
        basinPopupMenu = null;
        spatialResultsMenu = null;
        lastClickPoint = null;

        editTarget = null;
    }

    /**
     * Empties the raster source cache; the next updateRasterExtent, loadRasterLayer or
     * setActiveElement opens rasters again.
     */
    public void clearLayerCache()
    {
        layerCache.clear();
    }

    /**
     * Gets the location for the tooltip.
     *
     * @param event The mouse event.
     * @return The point defining the tooltip location.
     */
    @Override
    public Point getToolTipLocation(MouseEvent event)
    {
        return super.getToolTipLocation(event);
    }

    /**
     * Returns an empty name, after logging, when basin is null, as it is after dispose.
     */
    public String getBasinName()
    {
        String name = "";
        try
        {
            name = basin.name();
        }
        catch (NullPointerException e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        return name;
    }

    public BasinModel2 getBasin()
    {
        return basin;
    }

    /**
     * Centers the view on the middle of the points.
     *
     * @param ptsW - array of world coordinate points.
     */
    public void zoomToPoints(WorldPt[] ptsW)
    {
        // A null or empty array does nothing.
        if (ptsW == null || ptsW.length < 1)
        {
            return;
        }

        // Tracks the bounding box of all points, starting from the first one.
        double right = ptsW[0].e, left = ptsW[0].e;
        double up = ptsW[0].n, down = ptsW[0].n;
        for (int i = 1; i < ptsW.length; i++)
        {
            if (ptsW[i].e > right)
            {
                right = ptsW[i].e;
            }

            if (ptsW[i].e < left)
            {
                left = ptsW[i].e;
            }

            if (ptsW[i].n > up)
            {
                up = ptsW[i].n;
            }

            if (ptsW[i].n < down)
            {
                down = ptsW[i].n;
            }
        }

        // Centers on the middle of the box without changing the zoom: points (0, 0) and (10, 4)
        // center the view on (5, 2).
        centerOn(new WorldPt(0.5 * (left + right), 0.5 * (down + up)));
    }

    public double getMapScaleFactor()
    {   // get the scaling value for stroke width
        // Uses the whole view rect: its bottom-left and top-right pixels are converted to model
        // coordinates.
        LocalRect localRect = getMapView().getViewRect();
        Point2D ptUL = screenToModel(localRect.l, localRect.b, null);
        Point2D ptBR = screenToModel(localRect.r, localRect.t, null);

        double xScale = ptBR.getX() - ptUL.getX();
        double yScale = ptBR.getY() - ptUL.getY();
        xScale /= (localRect.r - localRect.l);
        yScale /= (localRect.t - localRect.b);
        // Model units per pixel on each axis, taken as absolute values because screen y grows
        // downward, then averaged: 4000 units across 800 pixels and 3000 units across 600 pixels
        // give (5 + 5) / 2 = 5.
        double factor = Math.abs(xScale) + Math.abs(yScale);
        return factor / 2d;
    }

    /**
     * Centers the map on a world coordinate.
     *
     * @param ptW - world coordinate point to center view on.
     */
    public void centerOn(WorldPt ptW)
    {
        // Moves the view origin to the point, then invalidates and repaints every layer through
        // refreshMap.
        getMapView().setOrigin(ptW, true);
        refreshMap();
    }

    public void centerAndZoomOut(WorldPt ptW)
    {
        // Same steps as centerOn, but with setOrigin's flag false and the zoom set to 0.1 before
        // refreshing.
        getMapView().setOrigin(ptW, false);
        getMapView().setZoom(0.1);
        refreshMap();
    }

    /*
     * Sets the map zoom to the Rectangle rect.
     *
     * @param rect - The Rectangle to zoom to.
     * @param ignoreBoundaries - When true zoom in on user selected rectangle
     * without checking for boundaries.
     */
    public void zoomToRect(WorldRect rcW, boolean ignoreBoundaries)
    {
        // Converts the world rectangle to pixels and zooms with flags 0, so isZoomAllowed runs all
        // of its tests unless ignoreBoundaries is set.
        zoomTo(0, getMapView().wr2lr(rcW), ignoreBoundaries);
    }

    /*
     * Sets the map zoom to the Rectangle rect.
     *
     * @param flags - passed to the zoom check
     * @param rect - rectangle defining the new zoomed view area.
     */
    public void zoomTo(int flags, LocalRect rcL, boolean ignoreBoundaries)
    {
        // ignoreBoundaries skips isZoomAllowed entirely.
        boolean zoomIn = ignoreBoundaries;
        if (!zoomIn)
        {
            zoomIn = isZoomAllowed(flags, rcL);
        }
        if (zoomIn)
        {
            try
            {
                // awaitBackground runs before the view changes in both branches.
                awaitBackground();
                getMapView().zoomIn(rcL);
                invalidateLayers();
                repaint();
            }
            catch (NullPointerException ex)
            {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        }
        else
        {
            try
            {
                awaitBackground();
                // A refused zoom beeps but still invalidates and repaints, so the view is redrawn
                // as it was.
                getToolkit().beep();
                invalidateLayers();
                repaint();
            }
            catch (NullPointerException e)
            {
                LOG.log(Level.SEVERE, e, e::getMessage);
            }
        }
    }

    /**
     * Verify zoom box is not zooming too much or too little
     *
     * @param flags
     * @param rcL rect to check
     * @return true if ok to zoom
     */
    @Override
    public boolean isZoomAllowed(int flags, LocalRect rcL)
    {
        // flags chooses the tests: zero runs all of them, a negative value only those under flags
        // <= 0 and a positive value only those under flags >= 0. A NullPointerException anywhere,
        // such as from a null extent returned by computeExtents, refuses the zoom.
        try
        {
            CoordinateTransform projection = getCoordinateTransform2();
            WorldRect worldRect = getMapView().lr2wr(rcL);
            // Geographic basins are judged by the size of the box after the inverse of the second
            // transform, with the differences treated as degrees, so the limits follow ground size
            // rather than the basin's extent.
            if (getBasin().getBasinExtent().isGeographic())
            {
                // upper left
                Point2D ul = projection.inverse(worldRect.w, worldRect.s);
                // lower right
                Point2D lr = projection.inverse(worldRect.e, worldRect.n);
                // determine meters per degree at mid point
                double midy = lr.getY() + ul.getY();
                // Middle latitude of the two inverse-projected corners, used to convert 250 meters
                // into degrees.
                midy *= 0.5;
                // At a middle latitude of 60 degrees the cosine is 0.5, so one degree counts as
                // about 55660 meters; a NaN from bad corners falls back to the unscaled value.
                double mpd = METERS_PER_DEGREE * Math.abs(Math.cos(Math.toRadians(midy)));
                if (Double.isNaN(mpd))
                {
                    mpd = METERS_PER_DEGREE;
                }
                // use flags to decide
                if (flags <= 0)
                {
                    /*
                     * determine if zoom is too small
                     */
                    if (Math.abs(lr.getX() - ul.getX()) < 1.0E-6 || Math.abs(lr.getY() - ul.getY()) < 1.0E-6 || Double.isNaN(ul.getX()) || Double.isNaN(lr.getX()) || Double.isNaN(ul.getY()) || Double.isNaN(lr.getY())
                            || Math.abs(lr.getX() - ul.getX()) > 360 && Math.abs(lr.getY() - ul.getY()) > 180)
                    {
                        // Refused when either span is under 1.0E-6, any corner is NaN, or the box
                        // is both wider than 360 and taller than 180.
                        return false;
                    }
                }
                if (flags >= 0)
                {
                    /*
                     * determine if zoom is too large
                     */
                    if (!Double.isNaN(ul.getX()) && !Double.isNaN(lr.getX()) && !Double.isNaN(ul.getY()) && !Double.isNaN(lr.getY()) && Math.abs(lr.getX() - ul.getX()) > 1.0E-6 && Math.abs(lr.getY() - ul.getY()) > 1.0E-6
                            && ((Math.abs(lr.getX() - ul.getX()) < Math.abs(250d / mpd)) || (Math.abs(lr.getY() - ul.getY()) < Math.abs(250d / mpd))))
                    {
                        // Refused when all corners are valid and both spans exceed 1.0E-6 but
                        // either span is under 250 meters: at 55660 meters per degree that limit
                        // is about 0.0045 degrees.
                        return false;
                    }
                }
                // Geographic basins stop here; the extent ratio tests below apply only to
                // projected basins.
                return true;
            }
            if (flags <= 0)
            {
                // Compares against the full extent of elements, shown shapefiles and rasters: with
                // an extent 50000 units wide, a box wider than 500000 units is refused.
                Rectangle2D rect = computeExtents(true, true, true);
                // compare the width and height of the extent versus the zoom
                // see if we've zoomed too much
                if (worldRect.width() > rect.getWidth() * 10 || worldRect.height() > rect.getHeight() * 10)
                {
                    return false;
                }
            }
            // Negative flags skip the zoom-in test below.
            if (flags < 0)
            {
                return true;
            }
            // A box narrower or shorter than a ten-thousandth of the extent is refused: under 5
            // units for the 50000-unit extent.
            Rectangle2D rect = computeExtents(true, true, true);
            // compare the width and height of the extent versus the zoom
            // see if we've zoomed too little
            return !(worldRect.width() < rect.getWidth() / 10000) && !(worldRect.height() < rect.getHeight() / 10000);
        }
        catch (NullPointerException e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
            return false;
        }
    }

    /**
     * Sets the map view's region, origin and scale to fit the basin's data. With full false it
     * returns true at once when a valid extent was already set; otherwise the cached transform and
     * extents are cleared first so the computation reads current data. Returns whether an extent
     * was set.
     */
    public boolean loadShapeLayers(boolean full)
    {
        if (!full && rasterExtentValid)
        {
            return true;
        }
        // clear cache
        rasterExtentValid = false;
        coordinateTransform = null;
        selectionExtent = null;
        rasterExtent = null;
        Rectangle2D rect = null;

        // The basin projection is rebuilt, since coordinateTransform was just cleared, and handed
        // to the base class before any extent is computed.
        setProjection(getCoordinateTransform());
        // see if we have basin shape files first
        rect = computeExtents(true, basin.getElements().size() == 0, basin.getElements().size() == 0);
        // The computeExtents call above counts shapefiles only for a basin with no elements, while
        // shown rasters always count; this list of shown shapefiles, last map layer first, is used
        // below only when that call gave no rectangle.
        List<BasinFeature> shapes = getSubbasinNodes(true);
        // if we don't have elements, see if we have a shapefile
        if (rect == null && !shapes.isEmpty())
        {
            
            Rectangle2D r = null;
            boolean extentFound = false;
            // Takes the first shown shapefile whose extent can be read; extentFound stops the loop
            // after one success, so later shapefiles are not measured.
            for (BasinFeature feature : shapes)
            {
                if (extentFound)
                {
                    break;
                }
                if (!feature.isShown())
                {
                    continue;
                }
                try
                {
                    FeatureSource shapeFeatureSource = new MapLayer(feature.getPath());
                    // Geographic basins take the extent through the second transform; projected
                    // basins use the file's own extent.
                    if (basin.getBasinExtent().isGeographic())
                    {
                        r = shapeFeatureSource.getExtent(getCoordinateTransform2(), r);
                    }
                    else
                    {
                        r = shapeFeatureSource.getExtent(r);
                    }

                    if (rect == null)
                    {
                        rect = r;
                        r = null;
                    }
                    else
                    {
                        rect.add(r);
                    }
                    extentFound = true;
                }
                catch (Exception e)
                {
                    // something is wrong with the shapefile.  disable it.
                    feature.setShown(false);
                    // A shapefile that throws is hidden and the change is announced to the map
                    // layers, so it stays out of this and later redraws until shown again.
                    basin.getMapLayers().notifyLayerStateChanged(feature);
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error. Shape file " + feature.getPath() + " was removed from the map panel.", e);
                }
            }
        }
        // A new basin has no extent and a basin of one element only a point, which give no view: a map
        // without a view yet shows 1000 units about the point (else 0 to 1000 each way), where the element
        // tools place the elements; a map with a view keeps it and looks again at the next redraw
        if (rect == null || rect.getWidth() == 0 && rect.getHeight() == 0)
        {
            // Example: a single element at (2000, 3000) gives a zero-size rectangle there, which
            // becomes 1500 to 2500 on x and 2500 to 3500 on y.
            rect = getMapView().getRegionExtents().isValid() ? null
                    : new Rectangle2D.Double(rect == null ? 0 : rect.getX() - 500, rect == null ? 0 : rect.getY() - 500, 1000, 1000);
        }
        // A fresh MapView at zoom 1 holds the new extent and is applied through setScale, instead
        // of editing the current view in place.
        MapView view = new MapView();
        view.setZoom(1.0);
        WorldRect worldRect;
        if (rect != null)
        {
            worldRect = new WorldRect();
            // init takes left, top, right and bottom, so the top is y plus height, the rectangle's
            // largest y.
            worldRect.init(rect.getX(), rect.getY() + rect.getHeight(), rect.getX() + rect.getWidth(), rect.getY());
            view.setRegionExtents(worldRect);
            view.setOrigin(new WorldPt(rect.getCenterX(), rect.getCenterY()));
            // set the viewport
            Rectangle rpB = getBounds();
            // The viewport is the component's bounds, so a panel not yet laid out gives a
            // zero-size viewport.
            LocalRect viewRect = new LocalRect(rpB.x, rpB.y, rpB.width, rpB.height);
            view.setViewRect(viewRect);
            setScale(view);
            rasterExtentValid = true;
        }
        // False when no rectangle was found, including when a view already exists; the next
        // createLayers then tries again.
        return rasterExtentValid;
    }

    /**
     * Gets the extents of the requested basin elements.
     *
     * @param elements - if true, use rectangles of sub-basins and reaches
     * @param subbasins - if true, use extents of enabled shape nodes
     * @param raster - not used
     * @return the union of the extents, or null
     */
    public Rectangle2D computeExtents(boolean elements, boolean subbasins, boolean raster)
    {
        // Unions the requested extents; null means none of the sources gave a usable rectangle.
        Rectangle2D result = null;

        // elements
        if (elements && basin.getElements().size() > 0)
        {

            // shift basins
            GeoExtent ge = basin.getSchematicProperties().getElementExtent();

            // The schematic extent's four corners go back through the basin projection's inverse,
            // are boxed, then go forward through the second transform and are boxed again; using
            // all four corners keeps the whole area covered when a transform rotates or bends the
            // rectangle.
            Point2D ptUL = getCoordinateTransform().inverse(ge.getMinX(), ge.getMaxY(), null);
            Point2D ptUR = getCoordinateTransform().inverse(ge.getMaxX(), ge.getMaxY(), null);
            Point2D ptLR = getCoordinateTransform().inverse(ge.getMaxX(), ge.getMinY(), null);
            Point2D ptLL = getCoordinateTransform().inverse(ge.getMinX(), ge.getMinY(), null);

            double left = RectMath.min(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
            double right = RectMath.max(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
            // up holds the smallest y and down the largest, so the rectangle built below has a
            // positive height.
            double up = RectMath.min(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());
            double down = RectMath.max(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());

            getCoordinateTransform2().forward(left, up, ptUL);
            getCoordinateTransform2().forward(right, up, ptUR);
            getCoordinateTransform2().forward(right, down, ptLR);
            getCoordinateTransform2().forward(left, down, ptLL);

            left = RectMath.min(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
            right = RectMath.max(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
            up = RectMath.min(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());
            down = RectMath.max(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());

            result = unionRect(result, new Rectangle2D.Double(left, up, right - left, down - up));

            // element extents
            for (String elementName : basin.getElementStore().getElementNames())
            {
                // Adds each element's own bounds, skipping elements without geometry and any
                // rectangle holding NaN.
                Rectangle2D r = getElementBounds(elementName, null);
                if (r == null || !isFiniteRect(r))
                {
                    continue;
                }
                result = unionRect(result, r);
            }
        }

        // shape nodes
        List<BasinFeature> shapeNodes = getSubbasinNodes(true);
        // Shapefiles count only when requested and at least one is shown.
        if (subbasins && !shapeNodes.isEmpty())
        {
            // use cached extent if available
            Rectangle2D r = null;
            // The shapefile union is computed once and cached in selectionExtent; later calls
            // reuse it until loadShapeLayers clears it.
            if (selectionExtent == null)
            {
                r = null;
                for (BasinFeature feature : shapeNodes)
                {
                    if (!feature.isShown())
                    {
                        continue;
                    }
                    try
                    {
                        FeatureSource shapeFeatureSource = new MapLayer(feature.getPath());
                        // r is passed in as the starting extent for each next file; a result
                        // holding NaN is skipped instead of added.
                        r = computeShapeExtent(shapeFeatureSource,
                                true, true, getCoordinateTransform2(), r);
                        if (r != null && !isFiniteRect(r))
                        {
                            continue;
                        }
                        selectionExtent = unionRect(selectionExtent, r);
                    }
                    catch (Exception e)
                    {
                        // something is wrong with the shapefile.  disable it.
                        feature.setShown(false);
                        // A failing shapefile is hidden and the layer change announced, as in
                        // loadShapeLayers.
                        basin.getMapLayers().notifyLayerStateChanged(feature);
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error. Shape file " + feature.getPath() + " was removed from the map panel.", e);
                    }

                }
            }
            result = unionRect(result, selectionExtent);
        }

        // raster nodes
        List<BaseLayer> rasters = getRasterNodes();
        // Raster extents are refreshed only when a raster is shown, but rasterExtent is added
        // below in every case, so a value cached earlier still counts until it is reset.
        if (!rasters.isEmpty())
        {
            updateRasterExtent();
        }
        result = unionRect(result, rasterExtent);
        return result;
    }

    /**
     * Adds extent to result and returns the result. An extent with a positive infinite x or y, as
     * when everything in a layer is NaN, or with a NaN width or height is ignored. The first
     * accepted extent is copied with getBounds2D, so later add calls grow the copy, not the
     * caller's rectangle: the union of (0, 0, 10, 10) and (5, 5, 10, 10) is (0, 0, 15, 15).
     */
    private Rectangle2D unionRect(Rectangle2D result, Rectangle2D extent)
    {

        if (extent != null)
        {
            // extent may be infinity if everything in the layer is NaN
            if (extent.getX() == Double.POSITIVE_INFINITY || extent.getY() == Double.POSITIVE_INFINITY)
            {
                return result;
            }
            if (!Double.isNaN(extent.getWidth()) && !Double.isNaN(extent.getHeight()))
            {
                if (result == null)
                {
                    result = extent.getBounds2D();
                }
                else
                {
                    result.add(extent);
                }
            }
        }
        return result;
    }

    /**
     * Tries to get transform for the raster layer, then updates extent.
     */
    private void updateRasterExtent()
    {
        // Does work only while rasterExtent is null; once set, later calls keep the cached union.
        if (rasterExtent == null)
        {
            for (BaseLayer element : getRasterNodes())
            {
                // Shown rasters are visited last map layer first.
                Path dFile = Path.of(element.getRasterName());
                // stop at the first missing file
                if (!Files.isRegularFile(dFile) || Files.notExists(dFile))
                {
                    // Returns at the first raster whose path is not a regular file, leaving
                    // rasterExtent with the rasters already added, or null, in which case the next
                    // call tries all of them again.
                    return;
                }
                // Opened through layerCache, so repeated calls reuse the open source; an invalid
                // source adds nothing.
                RasterSource transform = layerCache.open(element, element.getRasterName(), true);
                if (transform.isValid())
                {
                    // update extent
                    Rectangle2D r = transform.getBounds();
                    // Geographic basins use the raster's own transform to take its bounds back,
                    // projected basins the basin projection; either way the corners then go
                    // forward through the second transform and are boxed, as in computeExtents.
                    CoordinateTransform ct;
                    if (basin.getBasinExtent().isGeographic())
                    {
                        ct = transform.getTransform();
                    }
                    else
                    {
                        ct = getCoordinateTransform();
                    }
                    Point2D ptUL = ct.inverse(r.getX(), r.getY());
                    Point2D ptUR = ct.inverse(r.getX() + r.getWidth(), r.getY());
                    Point2D ptLR = ct.inverse(r.getX() + r.getWidth(), r.getY() + r.getHeight());
                    Point2D ptLL = ct.inverse(r.getX(), r.getY() + r.getHeight());

                    double left = RectMath.min(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
                    double right = RectMath.max(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
                    double up = RectMath.min(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());
                    double down = RectMath.max(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());

                    getCoordinateTransform2().forward(left, up, ptUL);
                    getCoordinateTransform2().forward(right, up, ptUR);
                    getCoordinateTransform2().forward(right, down, ptLR);
                    getCoordinateTransform2().forward(left, down, ptLL);

                    left = RectMath.min(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
                    right = RectMath.max(ptUL.getX(), ptUR.getX(), ptLR.getX(), ptLL.getX());
                    up = RectMath.min(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());
                    down = RectMath.max(ptUL.getY(), ptUR.getY(), ptLR.getY(), ptLL.getY());

                    rasterExtent = unionRect(rasterExtent, new Rectangle2D.Double(left, up, right - left, down - up));
                }
            }
        }
    }

    /**
     * Computes the extent of a shape feature source.
     *
     * @param source
     * @param checkElements
     * @param checkPoints
     * @param transform This can be null
     * @param initialExtent
     * @return the extent
     */
    private Rectangle2D computeShapeExtent(FeatureSource source, boolean checkElements, boolean checkPoints, CoordinateTransform transform, Rectangle2D initialExtent)
    {
        // checkPoints needs checkElements, since vertices are read only inside the per-object
        // loop; with assertions disabled this is not enforced.
        assert (!(checkElements == false && checkPoints == true)) : "both have to be true is check points is true";
        Rectangle2D extent = initialExtent;
        if (extent == null)
        {
            // Starts from the given rectangle, or a new empty one, which the source fills in.
            extent = new Rectangle2D.Double();
        }

        try
        {
            if (basin.getBasinExtent().isGeographic())
            {
                extent = source.getExtent(transform, extent);
            }
            else
            {
                extent = source.getExtent(extent);
            }
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
            // A failing whole-source extent becomes all NaN, which sends control to the per-object
            // rebuild below.
            extent.setRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        }
        if (!isFiniteRect(extent))
        {
            // the extent of the source has NaNs, so build it from the individual elements
            Rectangle2D e = null;
            List<List<Point2D>> pts = null;
            try
            {
                // With checkElements false the rebuild does nothing and null is returned.
                if (checkElements)
                {
                    for (int i = 0; i < source.getLayerCount(); i++)
                    {
                        // Visits every object of every layer of the source by id.
                        long[] ids = source.getObjectIds(i);
                        for (int index = 0; index < ids.length; index++)
                        {
                            Object element = source.getObject(i, ids[index]);
                            if (basin.getBasinExtent().isGeographic())
                            {
                                extent = source.getProjectedExtent(transform, element, extent);
                            }
                            else
                            {
                                extent = source.getExtent(element, extent);
                            }
                            // Objects with finite extents are unioned into e, which stays null
                            // until the first one, so a source whose objects all fail gives null.
                            if (isFiniteRect(extent))
                            {
                                if (e == null)
                                {
                                    e = new Rectangle2D.Double();
                                    e.setRect(extent);
                                }
                                else
                                {
                                    e.add(extent);
                                }
                            }
                            else if (checkPoints)
                            {
                                // elements might not have bounds, but still have bad x, y pairs
                                if (basin.getBasinExtent().isGeographic())
                                {
                                    // Falls back to the object's vertices when its extent holds
                                    // NaN, reading them projected for geographic basins.
                                    pts = source.getProjectedPoints(transform, i, index, pts, false);
                                }
                                else
                                {
                                    pts = source.getPoints(i, index, pts, false);
                                }
                                for (List<Point2D> list : pts)
                                {
                                    for (Point2D point2D : list)
                                    {
                                        // Points whose x or y is NaN are skipped so that one bad
                                        // vertex cannot turn the whole union into NaN.
                                        if (Double.isNaN(point2D.getX()) || Double.isNaN(point2D.getY()))
                                        {
                                            continue;
                                        }
                                        if (e == null)
                                        {
                                            e = new Rectangle2D.Double();
                                            e.setRect(point2D.getX(), point2D.getY(), 0, 0);
                                        }
                                        else
                                        {
                                            e.add(point2D);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
                // A failure during the rebuild returns the NaN rectangle, which computeExtents
                // then skips.
                extent.setRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
                e = extent;
            }
            // Returns the rebuilt union, or null when no object or vertex was usable.
            extent = e;
        }
        return extent;
    }

    /*
     * Sets the map zoom to the Rectangle rect.
     *
     * @param rect - Rectangle representing zoomed view area.
     */
    protected void zoomToExtent(WorldRect rect)
    {
        // The model rectangle's south-west and north-east corners are converted to view
        // coordinates and written back into rect, so the caller's rectangle is changed.
        Point2D extentPt1 = modelToView(rect.w, rect.s, null);
        Point2D extentPt2 = modelToView(rect.e, rect.n, null);
        rect.init(extentPt1.getX(), extentPt2.getY(), extentPt2.getX(), extentPt1.getY());
        // Resets the zoom to 1 before setting the region, then centers the origin on the converted
        // rectangle.
        getMapView().setZoom(1.0);
        getMapView().setRegionExtents(rect);
        WorldPt origin = new WorldPt((extentPt1.getX() + extentPt2.getX()) / 2d, (extentPt1.getY() + extentPt2.getY()) / 2d);
        getMapView().setOrigin(origin);
        invalidateLayers();
        repaint();
    }

    @Override
    public Point2D screenToModel(int x, int y, Point2D p)
    {
        // Pixels go to world coordinates through the map view's x2e and y2n, then to model
        // coordinates through viewToModel.
        return viewToModel(getMapView().x2e(x), getMapView().y2n(y), p);
    }

    /**
     * Converts a point in view coordinates.
     *
     * @param e Easting
     * @param n Northing
     * @param p
     * @return the converted point
     */
    public Point2D viewToModel(double e, double n, Point2D p)
    {
        // Reverses modelToView: the inverse of the second transform, then the basin projection
        // forward, with p reused as the result holder.
        p = getCoordinateTransform2().inverse(e, n, p);
        return getCoordinateTransform().forward(p.getX(), p.getY(), p);
    }

    /**
     * Model coordinates to view, then to whole pixels through e2x and n2y; a given Point is filled
     * in and returned, otherwise a new one is made.
     */
    public Point modelToScreen(double e, double n, Point p)
    {
        Point2D pFromSource = modelToView(e, n, null);
        if (p == null)
        {
            p = new Point(getMapView().e2x(pFromSource.getX()), getMapView().n2y(pFromSource.getY()));
        }
        else
        {
            p.setLocation(getMapView().e2x(pFromSource.getX()), getMapView().n2y(pFromSource.getY()));
        }
        return p;
    }

    /**
     * Converts a point into view coordinates.
     *
     * @param e Easting
     * @param n Northing
     * @param p
     * @return the converted point
     */
    public Point2D modelToView(double e, double n, Point2D p)
    {
        // Inverse of the basin projection, then the second transform forward; screenToModel and
        // viewToModel run the same two steps in reverse.
        p = getCoordinateTransform().inverse(e, n, p);
        return getCoordinateTransform2().forward(p.getX(), p.getY(), p);
    }

    /**
     * Gets the transformation of the basin projection.
     *
     * @return The transformation.
     */
    public CoordinateTransform getCoordinateTransform()
    {
        // Built on first use and cached; loadShapeLayers, resetCoordinateTransform, reset and
        // dispose drop it, so the next call reads the basin's coordinate system again.
        if (coordinateTransform == null)
        {
            coordinateTransform = createCoordinateTransform(basin);
        }
        return coordinateTransform;
    }

    void resetCoordinateTransform()
    {
        this.coordinateTransform = null;
    }

    void resetRasterExtent()
    {
        this.rasterExtent = null;
    }


    /**
     * Creates a transformation for the basin projection.
     *
     * @param basin The basin that defines the model projection.
     * @return The transformation.
     */
    public static CoordinateTransform createCoordinateTransform(BasinModel2 basin)
    {
        // A null or empty coordinate system string gives DefaultProjection; otherwise the string
        // is parsed into a GDAL SpatialReference. Any exception, such as an unparsable string, is
        // logged and also yields DefaultProjection, so callers get a transform in every case.
        CoordinateTransform transform;
        try
        {
            String wkt = basin.getBasinExtent().getCoordinateSystem();
            if (wkt != null && !wkt.isEmpty())
            {
                SpatialReference spatialRef = new SpatialReference(wkt);
                transform = new ProjectionFromReference(spatialRef);
            }
            else
            {
                transform = new DefaultProjection();
            }
        }
        catch (Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
            transform = new DefaultProjection();
        }
        return transform;
    }

    /**
     * Gets the given measurement in map units scaled by the map scale factor.
     *
     * @param length The length to convert.
     * @return The converted length.
     */
    private static double toPixels(Quantity<Length> length)
    {
        // Uses the frame's map panel, not a given panel. The length is converted into the basin's
        // unit, or feet when the basin or its unit is missing, then multiplied by that panel's
        // scale factor: 10 feet in a meter basin is 3.048, and with a scale factor of 2 gives
        // 6.096.
        MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
        return length.to((Unit) Optional.of(mapPanel)
                .map(MapPanel::getBasin)
                .map(BasinModel2::getBasinExtent)
                .map(BasinExtent::getUnit)
                .orElse(USCustomary.FOOT)
        ).getValue().doubleValue() * mapPanel.getMapScaleFactor();
    }

    private void deleteSelectedElements()
    {
        // Names come from the project registry; null or an empty array deletes nothing.
        String[] names = ProjectDataRegistry.getSelectedNames();
        String title = Hms.hmsFrame().getActivePane().getTitle();
        if (names != null)
        {
            // More than one name uses the plural message; with confirmation off, or after OK,
            // every name goes into one ElementBatchDeleteTask.
            if (names.length > 1)           // Multiple elements
            {
                if (ProjectDataRegistry.getSettings().isConfirmDeletes())
                {
                    String msg = Messages.getString("PE1_DeleteMessage_Elements");
                    int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (result == JOptionPane.OK_OPTION)
                    {
                        ElementBatchDeleteTask taskA = new ElementBatchDeleteTask();
                        taskA.addNames(names);
                        EventBus.submit(taskA);
                    }
                }
                else
                {
                    ElementBatchDeleteTask task = new ElementBatchDeleteTask();
                    task.addNames(names);
                    EventBus.submit(task);
                }
            }
            else if (names.length == 1)  // single element
            {
                String name = names[0];
                if (ProjectDataRegistry.getSettings().isConfirmDeletes())
                {
                    String msg = Messages.getString("PE1_DeleteMessage_Element");
                    // The single-element message is a MessageFormat pattern that receives the
                    // element name as its first argument.
                    MessageFormat msgForm = new MessageFormat(msg);
                    String formatedMsg = msgForm.format(new Object[]
                    {
                        name
                    });
                    int result = JOptionPane.showConfirmDialog(this, formatedMsg, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (result == JOptionPane.OK_OPTION)
                    {
                        ElementBatchDeleteTask task = new ElementBatchDeleteTask();
                        task.addName(name);
                        EventBus.submit(task);

                    }
                }
                else
                {
                    ElementBatchDeleteTask taskA = new ElementBatchDeleteTask();
                    taskA.addName(name);
                    EventBus.submit(taskA);
                }
            }
        }
    }

    /**
     * Prints the current view.
     */
    public void printMap()
    {
        try
        {
            // Marks the next print call to rebuild the layers; the flag stays set if the dialog is
            // cancelled, so the next job still rebuilds.
            this.printing = true;
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPageable(this);

            // The dialog works on this Pageable; cancelling returns without printing.
            if (!job.printDialog())
            {
                return;
            }
            // Starts from the job's default page; getPageFormat then sets its orientation and
            // paper from printProperties when the job asks for it.
            pageFormat = job.defaultPage();
            job.print();
        }
        catch (PrinterException e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
    }

    /**
     * Implementation of the java.awt.Printable interface.
     *
     * @param g - java.awt.Graphics rendering context provided by the system.
     * @param pageFormat - java.awt.PageFormat current format of the page
     * being printed.
     * @param pageIndex - integer number of the page being printed.
     *
     * @return - int signalling the success or failure of the attempt to print
     * the page.
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        /*
         * Print header: first draw the icon area
         */
        LocalRect viewRect;
        // Lays out a header in the top ninth of the printable area and the map below it, all
        // relative to the imageable origin; each translation is undone before returning.
        MapScale currentScale = new MapScale(getMapView());
        viewRect = currentScale.getViewRect();

        // Start 0,0 at upper left inside margins
        double iX = pageFormat.getImageableX();
        double iY = pageFormat.getImageableY();
        Graphics2D g64 = (Graphics2D) g;
        // Moves 0,0 to the top-left corner of the printable area.
        g64.translate(iX, iY);

        // Draw the logo area
        Stroke oldStroke = g64.getStroke();
        Stroke newStroke = null;
        newStroke = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g64.setStroke(newStroke);
        // Header box: full printable width and one ninth of the printable height, drawn with a 2
        // point square-capped stroke.
        g64.drawRect(0, 0, (int) pageFormat.getImageableWidth(), (int) pageFormat.getImageableHeight() / 9);
        // Header contents are inset 8 points from the box.
        g64.translate(8, 8);
        g64.setStroke(oldStroke);

        // Draw the application icon
        ImageIcon icon = IconStore.getIcon("PROG_48");
        // The icon is centered in a 72 point wide cell: a 48 point icon gets (72 - 48) / 2 = 12
        // points of left offset, and wider icons get none.
        int imageOffset_Width = 0;
        if (icon.getIconWidth() < 72)
        {
            imageOffset_Width = (72 - icon.getIconWidth()) / 2;
        }

        int imageOffset_Height = 0;
        int totalHeight = icon.getIconHeight();
        Font font = g64.getFont();
        Rectangle2D rect = font.getStringBounds("HEC-HMS", g64.getFontRenderContext());
        // The icon height plus the title text height and a 12 point gap sets the vertical offset,
        // which centers the pair within 72 points when it fits.
        totalHeight += ((int) rect.getHeight()) + 12;

        if (totalHeight < 72)
        {
            imageOffset_Height = (72 - totalHeight) / 2;
        }
        g64.drawImage(icon.getImage(), imageOffset_Width, imageOffset_Height, this);

        // save the color
        Color color = g64.getColor();
        g64.setColor(Color.RED);

        // draw the app title
        int stringOffset = 0;
        // The application name is centered in the same 72 point cell and drawn in red below the
        // icon.
        int stringWidth = (int) rect.getWidth();
        if (stringWidth < 72)
        {
            stringOffset = (72 - stringWidth) / 2;
        }
        g64.drawString("HEC-HMS", stringOffset, imageOffset_Height + icon.getIconHeight() + 12);

        // restore the color
        g64.setColor(color);

        // Draw the map and file info
        // Project
        String fontName = font.getName();
        int fontStyle = font.getStyle();
        int fontSize = font.getSize();
        Font titleFont = new Font(fontName, Font.BOLD, fontSize + 4);
        String s = Messages.getString("BasinMap_PrintProject") + " : " + ProjectDataRegistry.getProject().name();
        rect = titleFont.getStringBounds(s, g64.getFontRenderContext());
        int x = 80;
        if (rect.getWidth() < (460d - 72d))
        {
            x += (int) ((460d - 72d - rect.getWidth()) / 2d);
        }
        // Each next baseline moves down by the height of the previous line's bounds.
        int y = 16;
        g64.setFont(titleFont);
        g64.drawString(s, x, y);
        y += (int) rect.getHeight();
        // Map file
        s = Messages.getString("BasinMap_PrintBasin") + " : " + basin.name();
        Font map_file_font = new Font(fontName, fontStyle, fontSize + 2);
        rect = map_file_font.getStringBounds(s, g64.getFontRenderContext());
        x = 80;
        if (rect.getWidth() < (460d - 72d))
        {
            x += (int) ((460d - 72d - rect.getWidth()) / 2d);
        }
        g64.setFont(map_file_font);
        g64.drawString(s, x, y);
        y += (int) rect.getHeight();

        // Date
        s = new Date().toString().substring(4);
        // The date text drops the first four characters of Date.toString, the weekday and its
        // space, and is drawn in the original font.
        rect = font.getStringBounds(s, g64.getFontRenderContext());
        x = 80;
        if (rect.getWidth() < (460d - 72d))
        {
            x += (int) ((460d - 72d - rect.getWidth()) / 2d);
        }
        g64.setFont(font);
        g64.drawString(s, x, y);

        // Undoes the header inset before the map is placed.
        g64.translate(-8, -8);

        /*
         * Print map
         */
        y = (int) pageFormat.getImageableHeight() / 9;
        // The map starts 8 points below the header box.
        y += 8;
        g64.translate(0, y);

        // scale the view to fit within the remaining printable region
        double totalWidth = pageFormat.getImageableWidth();
        double totalHeight2 = pageFormat.getImageableHeight();
        LocalRect rectNew = new LocalRect(viewRect);
        //
        // if the view is bigger than the paper
        //
        double w, width;

        // A view taller than the printable height is cut to that height; otherwise a view wider
        // than the printable width is cut to that width, so one axis at most is cut. The view is
        // cut, not scaled: a 900 pixel high view on 648 points gives 648 / 900 = 0.72 and 900 x
        // 0.72 = 648, so the bottom becomes top + 648.
        if (viewRect.height() > totalHeight2)
        {
            width = totalHeight2 / (double) viewRect.height();
            w = viewRect.height() * width;
            rectNew.b = rectNew.t + (int) w;
            currentScale.setViewRect(rectNew);
        }
        else if (viewRect.width() > totalWidth)
        {
            width = totalWidth / (double) viewRect.width();
            w = viewRect.width() * width;
            rectNew.r = rectNew.l + (int) w;
            currentScale.setViewRect(rectNew);
        }

        LocalRect saveViewRect = getMapView().getViewRect();
        try
        {
            // Only the first call of a job invalidates the layers; printing is then cleared so
            // later calls for the same page reuse them.
            if (printing)
            {
                printing = false;
                invalidateLayers();
            }
            // The view rect is swapped for the print rect while the base class paints, and the
            // finally block restores the screen's rect even if printing throws.
            LocalRect printRect = new LocalRect(rectNew);
            getMapView().setViewRect(printRect);
            super.print(g);
        }
        finally
        {
            getMapView().setViewRect(saveViewRect);
        }
        // draw box around map
        newStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
        g64.setStroke(newStroke);
        color = g64.getColor();
        g64.setColor(Color.BLACK);
        // Frames the printed map with a 2 point black line around the print rect.
        g.drawRect(rectNew.l, rectNew.t, rectNew.width(), rectNew.height());
        g64.setStroke(oldStroke);
        g64.setColor(color);
        // Undoes the map offset and then the imageable origin, leaving the Graphics as it was
        // handed in.
        g64.translate(0, -y);
        g64.translate(-iX, -iY);
        // Every page index is reported as existing; getNumberOfPages limits the job to one page.
        return Printable.PAGE_EXISTS;
    }

    /*
     * Pageable interface
     */
    /**
     * Returns the MapPanel as the Printable for the single page returned by
     * getNumberOfPages().
     *
     * @param pageNo int representing the page index.
     *
     * @return - Printable of the MapPanel.
     */
    @Override
    public Printable getPrintable(int pageNo) throws IndexOutOfBoundsException
    {
        return this;
    }

    /**
     * Returns the PageFormat for the requested page.
     *
     * @param pageIndex int representing the requested page index.
     *
     * @return - PageFormat of the requested page.
     */
    @Override
    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
    {
        // Reuses the format set by printMap when there is one, otherwise starts from a new default
        // PageFormat.
        if (pageFormat == null)
        {
            pageFormat = new PageFormat();
        }

        pageFormat.setOrientation(printProperties.getLayout());
        // get margins
        Margin margins = printProperties.getMargins();
        Paper paper = new Paper();
        // Margins are inches, turned into points by 72 on a default Paper: 1 inch on every side of
        // the 612 by 792 point sheet gives an imageable area at (72, 72), 468 by 648.
        paper.setImageableArea(margins.getLeftMargin() * 72d, margins.getTopMargin() * 72d, paper.getWidth() - (margins.getLeftMargin() + margins.getRightMargin()) * 72d, paper.getHeight() - (margins.getTopMargin() + margins.getBottomMargin()) * 72d);
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    /**
     * Returns the number of pages required to print the component. For
     * MapPanel, returns 1.
     *
     * @return the number of pages to print, = 1.
     */
    @Override
    public int getNumberOfPages()
    {
        return 1;
    }

    /**
     * Returns the shapefile layers of the basin's map layers, last layer first, optionally only
     * those shown; an empty list when basin is null, as after dispose.
     */
    List<BasinFeature> getSubbasinNodes(boolean checkEnabled)
    {
        List<BasinFeature> result = new ArrayList<>();
        if (basin == null)
        {
            return result;
        }
        List<ElementGroup> elements = basin.getMapLayers().getLayers();
        for (int index = elements.size() - 1; index >= 0; index--)
        {
            if (!(elements.get(index) instanceof BasinFeature))
            {
                continue;
            }
            if (checkEnabled && !((BasinFeature) elements.get(index)).isShown())
            {
                continue;
            }
            result.add(((BasinFeature) elements.get(index)));
        }
        return result;
    }

    /**
     * Returns the shown raster layers, last map layer first, leaving hidden ones out; an empty
     * list when the basin or its map layers are null.
     */
    private List<BaseLayer> getRasterNodes()
    {
        List<BaseLayer> result = new ArrayList<>();
        if (basin == null)
        {
            return result;
        }
        if (basin.getMapLayers() == null)
        {
            return result;
        }
        List<ElementGroup> elements = basin.getMapLayers().getLayers();
        for (int index = elements.size() - 1; index >= 0; index--)
        {
            if (!(elements.get(index) instanceof BaseLayer))
            {
                continue;
            }
            if (!((BaseLayer) elements.get(index)).isShown())
            {
                continue;
            }
            result.add(((BaseLayer) elements.get(index)));
        }
        return result;
    }

    CentroidLayer getBasinLayer()
    {
        return basinLayer;
    }

    /**
     * True when at least one raster layer is shown.
     */
    public boolean hasRasterNodes()
    {
        return (getRasterNodes().size() > 0);

    }

    /**
     * Invalidates the shapefile renderer and gives it the current list of shown shapefiles, so
     * visibility changes apply without a full rebuild; when the paint layer has no renderer under
     * that id, only the repaint happens.
     */
    void refreshLabelLayer()
    {
        MapLayerRenderer renderer = (MapLayerRenderer) getPaintLayer().getLayer(SUBBASIN_LAYER_ID);
        if (renderer != null)
        {
            getPaintLayer().invalidateLayer(SUBBASIN_LAYER_ID);
            renderer.setBasins(getSubbasinNodes(true));
        }
        invalidate();
        repaint();
    }

    /**
     * Invalidates the network, shape, point and subbasin value layers so they redraw; the layers
     * themselves stay in the paint layer.
     */
    void removeBasinLayers()
    {
        getPaintLayer().invalidateLayer(LABEL_LAYER_ID);
        getPaintLayer().invalidateLayer(SHAPES_ONLY_LAYER_ID);
        getPaintLayer().invalidateLayer(NO_SHAPES_LAYER_ID);
        getPaintLayer().invalidateLayer(TERRAIN_LAYER_ID);
        invalidate();
        repaint();
    }


    /**
     * Waits with awaitBackground, invalidates every layer and repaints.
     */
    public void refreshMap()
    {
        awaitBackground();
        invalidateLayers();
        repaint();
    }

    public WorldRect getRegionExtents()
    {
        return getMapView().getRegionExtents();
    }

    /**
     * The list goes back to the base class in this order: shown rasters, each followed by its
     * hillshade when the theme asks for one, then shapefiles, subbasin values, subbasin shapes,
     * element points, network labels, the centroid overlay and, when present, the preview geometry
     * layer.
     */
    @Override
    protected List<PaintItem> createLayers() throws Exception
    {
        // Runs first so the projection and view extent the layers use are in place; with a valid
        // extent it returns at once.
        loadShapeLayers(false);
        List<PaintItem> layers = new ArrayList<>();
        // load raster layers
        for (BaseLayer element : getRasterNodes())
        {
            // getRasterNodes already keeps only shown layers, so this check passes for each of
            // them.
            if (element.isShown())
            {
                loadRasterLayer(layers, element);
            }
        }
        MapPanel mapPanel = this;
        Set<Basin> selectedElements = getSelectedItems();
        // Scale factor, view and second transform are read once and shared by all layers built
        // here.
        double scaleFactor = getMapScaleFactor();
        BasinModel2 basinModel = getBasin();
        MapView view = getMapView();
        CoordinateTransform transform = getCoordinateTransform2();
        // shapefiles
        MapLayerRenderer renderer = new MapLayerRenderer(SUBBASIN_LAYER_ID, view, scaleFactor, false, getSubbasinNodes(true), transform, !basinModel.getBasinExtent().isGeographic(), shapeLayerCache);
        // The renderer gets shapeLayerCache, so stylers built for a shapefile are reused across
        // rebuilds; its boolean argument is true for projected basins.
        layers.add(renderer);
        // terrain
        layers.add(layersById.get(TERRAIN_LAYER_ID));
        // subbasin shapes
        BasinElementLayer areaLayer = new BasinElementLayer(SHAPES_ONLY_LAYER_ID, mapPanel, basinModel, view, transform, selectedElements, null);
        // The shape, point and network layers each receive the selection copy taken above, at
        // build time.
        layers.add(areaLayer);
        // points
        layers.add(new ElementPointLayer(NO_SHAPES_LAYER_ID, mapPanel, basinModel, view, transform, selectedElements, null));
        BasinNetworkLayer networkLayer = new BasinNetworkLayer(LABEL_LAYER_ID, mapPanel, basinModel, view, transform, selectedElements, null, null);
        layers.add(networkLayer);
        // overlay
        rebuildBasinLayer();
        // rebuildBasinLayer has just replaced basinLayer, so the list gets the new overlay, which
        // was also handed to the overlay host if there is one.
        layers.add(basinLayer);
        if (overlayGeometryLayer != null)
        {
            layers.add(overlayGeometryLayer);
        }
        // Menu actions are updated after every rebuild, with the new layers in place.
        mapMenuHandler.updateActions();
        return layers;
    }

    private void rebuildBasinLayer()
    {
        // The old overlay is taken off the host before it is replaced, so the host does not keep
        // the stale one.
        if (basinLayer != null)
        {
            removeOverlay(basinLayer);
        }
        Set<Basin> selectedElements = getSelectedItems();
        basinLayer = new CentroidLayer(this, getBasin(), getMapView(), getCoordinateTransform2(), selectedElements, null);
        addOverlay(basinLayer);
    }

    /**
     * Caches a raster.
     */
    void cacheRaster(BaseLayer element)
    {
        layerCache.cache(element);
    }
    
    /**
     * Adds a raster layer for display. Does nothing if there is no raster or it is not valid.
     */
    private void loadRasterLayer(List<PaintItem> layers, BaseLayer element)
    {
        // Needs both a raster file name and a kind, which names the display theme.
        if (element.getRasterName() != null && element.getKind() != null)
        {
            Path dFile = Path.of(element.getRasterName());
            // nothing to show if the file is missing
            if (!Files.isRegularFile(dFile) || Files.notExists(dFile))
            {
                return;
            }
            // Opens through the shared cache; an invalid source adds no layer.
            RasterSource transform = layerCache.open(element, element.getRasterName(), true);
            if (transform.isValid())
            {
                String styler = element.getKind();
                RasterDisplayProperties theme = RasterDisplayProperties.load(styler);
                if (theme != null)
                {
                    // The theme is pointed at this raster and saved under the same kind before
                    // use, so the stored theme follows the raster loaded last.
                    theme.update(element.getRasterName(), SpatialVariableType.UNDEFINED);
                    theme.save(styler);
                    // The layer id is the element's getName6 value.
                    layers.add(new RasterLayer(element.getName6(), getMapView(), transform, 0, theme, 1, getCoordinateTransform2()));
                    if (theme.isHillshaded())
                    {
                        // Hillshade opacity is one minus the theme's transparency: 0.25
                        // transparency draws the hillshade at 0.75.
                        layers.add(new RasterUtils(SHAPE_LAYER_ID + "-" + element.getName6(), getMapView(), transform, new SpatialReference(getBasin().getMapSettings().getSpatialReference()), 1, 1.0F - theme.getTransparency().floatValue(), getCoordinateTransform2()));
                    }
                }
                else
                {
                    // warn only once per terrain file
                    if (!warnedTerrainFiles.contains(getBasin().getMapSettings().getTerrain()))
                    {
                        // The warned set is keyed by the terrain file in the map settings, not by
                        // this raster's name, so the warning is logged once per terrain file for
                        // the life of the panel.
                        warnedTerrainFiles.add(getBasin().getMapSettings().getTerrain());
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, "The terrain file " + getBasin().getMapSettings().getTerrain() + " is either missing or invalid");
                    }
                }
            }
        }
    }

    /**
     * Clears the cached selection menu. Should be called when selection is
     * changed.
     */
    private void clearSelectionCache()
    {
        // The basin menu factory is bound to the element it was made for, so dropping all three
        // menus makes the next right click build them for the new selection.
        mapPopupMenu = null;
        basinPopupMenu = null;
        spatialResultsMenu = null;
    }

    /**
     * Called when the user presses a mouse button. A popup menu is shown for
     * the element at the location or for the empty area.
     *
     * @param pos - LocalPt point where the mouse was clicked.
     * @param buttonNo - the modifiers of the mouse event.
     */
    @Override
    protected boolean hitTest(LocalPt pos, int buttonNo, Component component)
    {
        // Stored before anything else, so paste_elements can paste at the last click even when the
        // base class takes the click.
        lastClickPoint = pos;
        // check base class
        if (super.hitTest(pos, buttonNo, component))
        {
            return true;
        }

        JPopupMenu popup;

        // The click decides the menu: no element gives the map menu, an element gives either the
        // spatial results menu or the element menu.
        BasinElement2 element = findElementAt(new Point(pos.x, pos.y));
        if (element == null)
        {
            // default (individual) select the given element
            selectWithModifiers(element, buttonNo);
            // selectWithModifiers with null clears the selection unless Ctrl or Shift is held, and
            // it clears the cached menus, so the map menu here is built fresh.
            if (mapPopupMenu == null)
            {
                mapPopupMenu = new MapPopupMenuFactory(this);
            }
            lastClickPoint = pos;
            popup = mapPopupMenu.createPopupMenu();
            popup.show(component, pos.x, pos.y);

        }
        else
        {
            // The spatial results branch leaves the selection as it is.
            AnimationToolbar toolbar = Hms.hmsFrame().getAnimationToolbar();
            SpatialResultsLayer overlay = toolbar.getOverlayManager();
            SpatialVariable v = toolbar.findSelectedResult();
            // if there is a compute, a grid layer is active, and a spatial variable other than
            // the undefined one is selected, offer to set the cell value here
            if (ProjectDataRegistry.getComputeSpecification() != null && overlay != null && v != null
                    && !Objects.equals(v.getType(), SpatialVariableType.UNDEFINED))
            {
                // The spatial results menu is built for the world point of the click.
                WorldPt pt = getMapView().lp2wp(pos);
                if (spatialResultsMenu == null)
                {
                    spatialResultsMenu = new SpatialResultsMenu(this, basin);
                }
                popup = spatialResultsMenu.createPopupMenu(pt);
            }
            else
            {
                // Selecting first clears the cached menus, so the factory below is built for the
                // element just clicked.
                selectWithModifiers(element, buttonNo);
                if (basinPopupMenu == null)
                {
                    basinPopupMenu = new BasinPopupMenuFactory(this, basin, element);
                }
                // With more than one element selected, the menu is built in its multiple-selection
                // form.
                if (selectedItems.size() > 1)
                {
                    popup = basinPopupMenu.createPopupMenu(true);
                }
                else
                {
                    popup = basinPopupMenu.createPopupMenu(false);
                }
            }
            if (popup != null)
            {
                popup.show(component, pos.x, pos.y);
            }
        }
        return true;
    }

    public BasinInfo findReachAt(Point actualPt)
    {
        BasinInfo reachInfo = null;
        // Searches the list from copyBreakPoints and returns the first point within reach in list
        // order, not the closest.
        List<BasinInfo> reaches = getBasin().getBasinExtent().copyBreakPoints();
        int width = 10;
        // The 10 pixel radius is scaled and then squared so it can be compared with squared
        // distances without a square root: at radius 10, a point 6 and 8 pixels away is a hit, as
        // 36 + 64 = 100.
        width = BasinLayer.scaledSize(width);
        width *= width;
        for (BasinInfo node : reaches)
        {
            Point rPt = modelToScreen(node.getX(), node.getY(), null);
            double dist = squaredDistance(actualPt, rPt);
            if (width >= dist)
            {
                reachInfo = node;
                break;
            }
        }
        return reachInfo;
    }

    /**
     * Squared pixel distance; callers compare it with squared radii.
     */
    double squaredDistance(Point p1, Point p2)
    {
        double dist = p2.getX() - p1.getX();
        double dist2 = p2.getY() - p1.getY();
        dist = dist * dist + dist2 * dist2;
        return dist;
    }

    /**
     * Find the 2d connection that is under the mouse pointer.
     *
     * @param actualPt The pointer location in screen coordinates.
     * @return The found connection.
     */
    public TwoDConnection findSpatialAt(Point actualPt)
    {
        // Returns null at once when no 2D connection layer is shown.
        if (!hasSpatialLayer())
        {
            return null;
        }
        // screen space to model space
        Point2D screenPt = screenToModel(actualPt.x, actualPt.y, null);
        Coordinate coordinate = new Coordinate(screenPt.getX(), screenPt.getY());
        org.locationtech.jts.geom.Point desiredPoint = new GeometryFactory().createPoint(coordinate);
        // The search radius is 10 feet through toPixels, so it depends on the basin unit and the
        // current scale.
        double buffer = toPixels(Quantities.getQuantity(10, USCustomary.FOOT));
        // Casts every subbasin to Subbasin and checks each mesh's connections in stream order,
        // returning the first whose buffered geometry contains the point.
        return basin.getSubbasins().stream()
                .map(Subbasin.class::cast)
                .map(Subbasin::getMeshes)
                .map(Map::values)
                .flatMap(Collection::stream)
                .map(MeshModel::getConnections)
                .flatMap(Collection::stream)
                .filter(conn -> conn.getGeometry().buffer(buffer).contains(desiredPoint))
                .findFirst()
                .orElse(null);
    }

    /**
     * Find the element nearest clicked point.
     *
     * @param actualPt the point clicked on by the user
     * @return the element that the user clicked on (can be null)
     */
    public BasinElement2 findElementAt(Point actualPt)
    {
        // No model, no element
        if (basin == null || actualPt == null)
        {
            return null;
        }
        // mouse point in model coordinates
        Point2D screenPt = screenToModel(actualPt.x, actualPt.y, null);
        // unitScale is the model distance of one pixel along x and turns pixel radii into model
        // distances: at 2.5 units per pixel the 12 pixel box reaches 30 units each way.
        double unitScale = Math.abs(screenToModel(actualPt.x + 1, actualPt.y, null).getX() - screenPt.getX());
        // find by label
        if (getDrawIconLabels() != 0
                && !isSubbasinLabelOn()
                && !isReachLabelOn()
                && !isJunctionLabelOn()
                && !isOutletLabelOn())
        {
            // The label lookup runs only when labels are drawn and all four layer checks (icons,
            // reservoirs, reaches, subbasins) return false; a hit returns the element named by the
            // label text.
            MapLabelItem label = findLabelAt(actualPt);
            if (label != null)
            {
                String elementName = label.getText();
                return basin.getElement(elementName);
            }
        }
        // assign preference to centroid, reach location, reservoir location, or reach
        BasinElement2 centroidPref = null;
        // minDistance is shared by the two position searches below; the first returns as soon as
        // it finds anything, so the second starts from the maximum.
        double minDistance = Double.MAX_VALUE;
        List<BasinElement2> elements = basin.getElementsOfType(ElementType.UNSPECIFIED);
        // When the icons layer is shown, point elements are tried type by type inside a 12 pixel
        // box, and the first type with any element in the box wins even over a closer element of a
        // later type: a gage 10 pixels away is returned before a junction 2 pixels away.
        if (isSubbasinLabelOn())
        {
            List<ElementType> ordering = new ArrayList<>();
            // pick certain types before subbasin
            ordering.add(ElementType.GAGE);
            ordering.add(ElementType.JUNCTION);
            ordering.add(ElementType.SINK);
            ordering.add(ElementType.RESERVOIR);
            ordering.add(ElementType.DIVERSION);
            ordering.add(ElementType.SOURCE);
            // prefer subbasin over reach
            ordering.add(ElementType.SUBBASIN);
            double width = 12d * unitScale;
            Rectangle2D areaRect = new Rectangle2D.Double(screenPt.getX() - width, screenPt.getY() - width, 2 * width, 2 * width);
            for (ElementType tOrder : ordering)
            {
                for (BasinElement2 element : elements)
                {
                    if(element.getElementType().equals(tOrder))
                    {
                        ElementLocation loc = element.getRoutingSettings();
                        if (areaRect.contains(loc.getCanvasX(), loc.getCanvasY()))
                        {
                            // Squared model distance from the click to the element's canvas
                            // position; the nearest element of the current type is kept.
                            double distance = ((loc.getCanvasX() - screenPt.getX()) * (loc.getCanvasX() - screenPt.getX()) + (loc.getCanvasY() - screenPt.getY()) * (loc.getCanvasY() - screenPt.getY()));
                            if (minDistance > distance)
                            {
                                centroidPref = element;
                                minDistance = distance;
                            }
                        }
                    }
                }
                if(centroidPref!=null)
                {
                    return centroidPref;
                }
            }
        }
        // centroid/outlet logic
        if (!isSubbasinLabelOn() && !isOutletLabelOn())
        {
            List<ElementType> ordering = new ArrayList<>();
            // prefer subbasin over reach
            ordering.add(ElementType.SUBBASIN);
            // With both the icons and subbasins layers hidden, subbasin positions inside the 12
            // pixel box are searched.
            double width = 12d * unitScale;
            Rectangle2D areaRect = new Rectangle2D.Double(screenPt.getX() - width, screenPt.getY() - width, 2 * width, 2 * width);
            for (ElementType tOrder : ordering)
            {
                for (BasinElement2 element : elements)
                {
                    if(element.getElementType().equals(tOrder))
                    {
                        ElementLocation loc = element.getRoutingSettings();
                        if (areaRect.contains(loc.getCanvasX(), loc.getCanvasY()))
                        {
                            double distance = ((loc.getCanvasX() - screenPt.getX()) * (loc.getCanvasX() - screenPt.getX()) + (loc.getCanvasY() - screenPt.getY()) * (loc.getCanvasY() - screenPt.getY()));
                            if (minDistance > distance)
                            {
                                centroidPref = element;
                                minDistance = distance;
                            }
                        }
                    }
                }
                if(centroidPref!=null)
                {
                    return centroidPref;
                }
            }
        }
        // check reaches near the point
        BasinElement2 reach = null;
        // Reaches use a tighter 8 pixel radius, keeping the nearest.
        double minSegmentDistance = Double.MAX_VALUE;
        double width = 8d * unitScale;
        Rectangle2D areaRect = new Rectangle2D.Double(screenPt.getX() - width, screenPt.getY() - width, 2 * width, 2 * width);
        for (BasinElement2 element : elements)
        {
            if(element.getElementType().equals(ElementType.REACH))
            {
                try
                {
                    // check to see if any reaches are in area.  
                    Rectangle2D extent = getElementExtent(element.getName(), null);
                    // With the reaches layer shown and the click inside the reach's extent, the
                    // reach's own vertices are tested; with the layer shown and the click outside
                    // a known extent the reach is skipped; with the layer hidden or no extent, the
                    // segment from the first coordinate of the icons layer geometry to its outlet
                    // is tested.
                    if (!isJunctionLabelOn() || extent == null || !extent.contains(screenPt))
                    {
                        if (isJunctionLabelOn() && extent != null)
                        {
                            // don't use points that we can't see
                            continue;
                        }

                        BasinElement e = findBasinElement(element.getName());
                        if (e != null)
                        {
                            Coordinate[] coords = e.getGeometry().getCoordinates();
                            Line2D.Double line = new Line2D.Double(coords[0].x, coords[0].y, e.getOutletX(), e.getOutletY());
                            // ptSegDistSq gives the squared distance to the segment, compared with
                            // the squared 8 pixel radius.
                            double distSq = line.ptSegDistSq(screenPt);
                            if (distSq < width * width && minSegmentDistance > distSq)
                            {
                                reach = element;
                                minSegmentDistance = distSq;
                            }
                        }
                    }
                    else
                    {
                        // check to see if part of reach in area
                        List<List<Point2D>> pointSets = getElementShapes(element.getName(), false, false, true, null);
                        // Only vertices inside the square box count, not the lines between them,
                        // so a click midway along a long straight stretch can miss the reach.
                        if (pointSets == null || pointSets.isEmpty())
                        {
                            continue;
                        }
                        for (List<Point2D> points : pointSets)
                        {
                            for (Point2D pt : points)
                            {
                                if (areaRect.contains(pt))
                                {
                                    double distance = ((pt.getX() - screenPt.getX()) * (pt.getX() - screenPt.getX()) + (pt.getY() - screenPt.getY()) * (pt.getY() - screenPt.getY()));
                                    if (minSegmentDistance > distance)
                                    {
                                        reach = element;
                                        minSegmentDistance = distance;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    LOG.log(Level.SEVERE, e, e::getMessage);
                }
            }

        }
        // A reach hit returns before reservoirs and subbasin outlines are looked at.
        if (reach != null)
        {
            return reach;
        }
        // check reservoirs in the area
        if (isReachLabelOn())
        {
            // check for shape hit in reservoir
            for (BasinElement2 element : elements)
            {
                // Reservoirs are searched when the reservoirs layer is shown or absent; a click
                // must fall inside the extent and then inside one of the polygons, and the first
                // reservoir holding it wins.
                if (!element.getElementType().equals(ElementType.RESERVOIR))
                {
                    continue;
                }
                try
                {
                    Rectangle2D extent = getElementExtent(element.getName(), null);
                    // see if click in extent
                    if (extent != null && extent.contains(screenPt))
                    {
                        // see if click in reservoir
                        List<List<Point2D>> pointSets = getElementShapes(element.getName(), false, true, false, null);
                        if (pointSets == null || pointSets.isEmpty())
                        {
                            continue;
                        }
                        for (List<Point2D> points : pointSets)
                        {
                            boolean inPolygon = RectMath.contains(points, screenPt);
                            if (inPolygon)
                            {
                                return element;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    LOG.log(Level.SEVERE, e, e::getMessage);
                }
            }
        }
        // check outline of subbasin
        if (isOutletLabelOn())
        {
            // Subbasin outlines are searched only when the subbasins layer is shown, with the same
            // extent-then-polygon test.
            for (BasinElement2 element : elements)
            {
                if (!element.getElementType().equals(ElementType.SUBBASIN))
                {
                    continue;
                }
                try
                {
                    Rectangle2D extent = getElementExtent(element.getName(), null);
                    // see if click in extent
                    if (extent != null && extent.contains(screenPt))
                    {
                        // see if click in subbasin outline
                        List<List<Point2D>> pointSets = getElementShapes(element.getName(), true, false, false, null);
                        if (pointSets == null || pointSets.isEmpty())
                        {
                            continue;
                        }
                        for (List<Point2D> points : pointSets)
                        {
                            boolean inPolygon = RectMath.contains(points, screenPt);
                            if (inPolygon)
                            {
                                return element;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    LOG.log(Level.SEVERE, e, e::getMessage);
                }
            }
        }

        // Null when nothing was hit.
        return null;

    }

    /**
     * Returns the first label, in label order, whose bounds grown on every side hold the point.
     */
    public MapLabelItem findLabelAt(Point point)
    {
        // No model, no label
        if (basin != null && point != null)
        {
            // labels are not searched if icon labels are off
            if (getDrawIconLabels() == 0)
            {
                return null;
            }
            // Get the map graphics
            Graphics g;
            // Labels are laid out with this component's Graphics, so their sizes match what is
            // drawn; it is disposed in the finally block.
            g = this.getGraphics();
            try
            {
                // elements
                ElementCollection elementCollection = (ElementCollection) basin.getMapLayers().findIconsLayer();
                if (elementCollection != null)
                {
                    // Labels are rebuilt on each call from every element of the icons layer by the
                    // network layer under LABEL_LAYER_ID; without that layer no label is found.
                    List<BasinElement> elements = elementCollection.collectElements(ElementType.UNSPECIFIED);
                    BasinNetworkLayer networkLayer = (BasinNetworkLayer) getPaintLayer().getLayer(LABEL_LAYER_ID);
                    if (networkLayer != null)
                    {
                        List<MapLabelItem> labels = networkLayer.createLabels(elements, g);

                        // check proximity to label
                        for (MapLabelItem item : labels)
                        {
                            LocalRect rect = new LocalRect(item.getLocalRect());
                            /*
                             * Grow the rectangle by 1/4th the height
                             * in all four directions.
                             */
                            int delta = rect.height() / 4;
                            // A 16 pixel high label grows by 4 on each side, 8 in total on each
                            // axis.
                            rect.t -= delta;
                            rect.b += delta;
                            rect.l -= delta;
                            rect.r += delta;
                            // justify is called after the edges move.
                            rect.justify();

                            // check point against grown rectangle
                            if (rect.contains(point.x, point.y))
                            {
                                return item;
                            }

                        }
                    }
                }
            }
            finally
            {
                // dispose graphics
                g.dispose();
            }
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Dispatches on the action command, compared ignoring case; an unknown command does
        // nothing.
        String command = event.getActionCommand();
        BasinElement2 element = null;

        if (command.equalsIgnoreCase("edit"))
        {
            // Editors open for each element of the registry's basin array, not for this panel's
            // selection.
            BasinElement2[] elements = ProjectDataRegistry.getBasinArray();

            if (elements != null && elements.length > 0)
            {
                String basinName = basin.name();

                for (BasinElement2 el : elements)
                {
                    LocalPt pt;
                    // A reach's editor opens at the pixel midpoint of its two ends, other elements
                    // at their position: ends at (100, 40) and (200, 80) give (150, 60).
                    if (el.getElementType().equals(ElementType.REACH))
                    {
                        Point p1 = modelToScreen(el.getRoutingSettings().getCanvasX(), el.getRoutingSettings().getCanvasY(), null);
                        Point p2 = modelToScreen(el.getRoutingSettings().getFromCanvasX(), el.getRoutingSettings().getFromCanvasY(), null);
                        pt = new LocalPt((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
                    }
                    else
                    {
                        Point p1 = modelToScreen(el.getRoutingSettings().getCanvasX(), el.getRoutingSettings().getCanvasY(), null);
                        pt = new LocalPt(p1.x, p1.y);
                    }
                    int x = pt.x;
                    int y = pt.y;
                    // Converted from the frame's map panel to frame coordinates, then shifted by
                    // the frame's own position so the point is in screen terms.
                    Point p = SwingUtilities.convertPoint(Hms.hmsFrame().getMapPanel(), x, y, Hms.hmsFrame());
                    p.x += Hms.hmsFrame().getX();
                    p.y += Hms.hmsFrame().getY();
                    ElementEditor method = Hms.hmsDialogManager().openElementEditor(basinName, el.getName(), p);
                    if (method != null)
                    {
                        // Focus is requested later on the event thread, after the editor is shown.
                        SwingUtilities.invokeLater(new FocusRequester(this, method));
                    }
                }
            }
        }
        else if (command.equalsIgnoreCase("compute_to_point"))
        {
            try
            {
                // prepareCompute runs before the dialog task is built.
                Hms.hmsDialogManager().prepareCompute(true);
                // decide whether to clear cumulative results before running
                boolean clearResults = true;
                // Results are overwritten only when Ctrl is held with the command.
                int modifier = event.getModifiers();
                if ((modifier & ActionEvent.CTRL_MASK) == 0)
                {
                    clearResults = false;
                }
                // get currently selected element
                Set<BasinElement2> e = getSelectedElements();
                // Uses one element from the selection set; with several selected, which one
                // depends on the set's iteration order.
                element = e.iterator().next();
                ComputeSpecification spec = ProjectDataRegistry.getComputeSpecification();
                // A RUN compute opens the run dialog and a FORECAST compute the forecast dialog
                // with the registry's basin name; both go on the compute queue, and other types do
                // nothing.
                if (spec.getType().equals(ComputeType.RUN))
                {
                    ShowRunDialogTask taskA = new ShowRunDialogTask(spec.getName(), element.getName());
                    taskA.setOverwrite(clearResults);
                    EventBus.submitCompute(taskA);
                }
                else if (spec.getType().equals(ComputeType.FORECAST))
                {
                    String name = ProjectDataRegistry.getBasinName();
                    ShowForecastDialogTask taskA = new ShowForecastDialogTask(spec.getName(), name, element.getName());
                    taskA.setOverwrite(clearResults);
                    EventBus.submitCompute(taskA);
                }
            }
            catch (NullPointerException your_exc)
            {
                LOG.log(Level.SEVERE, your_exc, your_exc::getMessage);
            }
            catch (ArrayIndexOutOfBoundsException your_exc)
            {
                LOG.log(Level.SEVERE, your_exc.getMessage(), your_exc);
            }
            catch (ClassCastException your_exc)
            {
                LOG.log(Level.SEVERE, your_exc, your_exc::getMessage);
            }
        }
        /*
         * Assigns the selected element to the chosen zone and removes it
         * from all other zones.
         */
        else if (command.equalsIgnoreCase("assign_to_zone"))
        {
            JMenuItem item = (JMenuItem) event.getSource();
            String zoneName = item.getText();
            // Acts on the first name of the registry selection; the menu item's text is the zone
            // name.
            String elementName = ProjectDataRegistry.getSelectedNames()[0];
            ZoneConfiguration config = basin.getZoneConfiguration();
            if (config == null)
            {
                return;
            }
            List<BasinZone> zone = config.getZones();
            for (BasinZone temporary : zone)
            {
                // Names are compared with the data collator. The element is added to every zone
                // that matches and removed from all others, which leaves it in one zone when zone
                // names are distinct.
                if (DataUtil.getCollator().equals(zoneName, temporary.getName()))
                {
                    temporary.addElement(elementName);
                }
                else
                {
                    temporary.removeElement(elementName);
                }
            }
        }
        else if (command.equalsIgnoreCase("select_all"))
        {
            // Every element of the basin becomes the selection; setSelection updates this panel,
            // the registry and the view.
            List<BasinElement2> elements = basin.getElementsOfType(ElementType.UNSPECIFIED);
            ArrayList<Object> objs = new ArrayList<>(elements);
            // notify registry and people notified by the registry
            Set<Basin> selectedElements = elements.stream()
                    .map(Basin.class::cast)
                    .collect(Collectors.toSet());
            setSelection(selectedElements);
            ProjectDataRegistry.setSelectedItems(selectedElements, this.getClass());
        }
        else if (command.equalsIgnoreCase("clear_selection"))
        {
            // Only the registry is told; this panel's selectedItems is not changed here.
            ProjectDataRegistry.setSelectedItems((Collection<? extends Basin>) null, this.getClass());
        }
        else if (command.equalsIgnoreCase("cut_elements"))
        {

            // Cut is a copy task followed by a batch delete, both on the EventBus in that order;
            // with confirmation on, the user must answer Yes first.
            if (selectedItems.size() > 0)
            {
                if (ProjectDataRegistry.getSettings().isConfirmDeletes())
                { // query the user if they really want to do this
                    String msg = Messages.getString("PE1_CutMessage_Element");
                    if (JOptionPane.showConfirmDialog(this, msg, basin.name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        // get selected elements
                        List<BasinElement2> objects = new ArrayList<>();
                        Set<BasinElement2> selection = getSelectedElements();
                        if (!selection.isEmpty())
                        {
                            objects.addAll(selection);
                            // clipboard
                            Project project = ProjectDataRegistry.getProject();
                            ClipboardCopyTask copyTask = new ClipboardCopyTask(basin, objects);
                            copyTask.setProject(project);
                            EventBus.submit(copyTask);
                        }
                        // delete batch
                        ElementBatchDeleteTask deleteTask = new ElementBatchDeleteTask();
                        for (int index = 0; index < objects.size(); index++)
                        {
                            deleteTask.addName(objects.get(index).getName());
                        }
                        EventBus.submit(deleteTask);
                    }
                }
                else
                {
                    // get selected elements
                    List<BasinElement2> objects = new ArrayList<>();
                    Set<BasinElement2> selection = getSelectedElements();
                    if (!selection.isEmpty())
                    {
                        objects.addAll(selection);
                        // clipboard
                        Project project = ProjectDataRegistry.getProject();
                        ClipboardCopyTask copyTask = new ClipboardCopyTask(basin, objects);
                        copyTask.setProject(project);
                        EventBus.submit(copyTask);
                    }
                    // delete batch
                    ElementBatchDeleteTask deleteTask = new ElementBatchDeleteTask();
                    for (int index = 0; index < objects.size(); index++)
                    {
                        deleteTask.addName(objects.get(index).getName());
                    }
                    EventBus.submit(deleteTask);
                }
            }
        }
        else if (command.equalsIgnoreCase("copy_elements"))
        {
            // copy the selected elements on the map to the clipboard
            Set<BasinElement2> selected = getSelectedElements();
            // Copies to the project's element clipboard; an empty selection does nothing.
            if (!selected.isEmpty())
            {
                List<BasinElement2> elements = new ArrayList<>(selected);
                // clipboard
                Project project = ProjectDataRegistry.getProject();
                ClipboardCopyTask copyTask = new ClipboardCopyTask(basin, elements);
                copyTask.setProject(project);
                EventBus.submit(copyTask);
            }
        }
        else if (command.equalsIgnoreCase("paste_elements"))
        {
            Project project = ProjectDataRegistry.getProject();
            if (project.countElementClipboard() > 0)
            {
                // Pastes at the last click recorded by hitTest, converted from pixels to model
                // coordinates.
                Point2D ptW = screenToModel(lastClickPoint.x, lastClickPoint.y, null);
                ClipboardPasteTask task = new ClipboardPasteTask(basin, ptW.getX(), ptW.getY());
                task.setProject(project);
                // future.get blocks this thread until the paste task ends; the returned table's
                // values are then looked up as element names, and those found become the
                // selection.
                Future<?> future = EventBus.submit(task);
                try
                {
                    Hashtable<?, ?> renamed = (Hashtable<?, ?>) future.get();
                    if (renamed != null)
                    {
                        List<Object> elements = new ArrayList<>();
                        Enumeration<?> elementNames = renamed.elements();
                        while (elementNames.hasMoreElements())
                        {
                            String elementName = (String) elementNames.nextElement();
                            BasinElement2 el = basin.getElement(elementName);
                            if (el != null)
                            {
                                elements.add(el);
                            }
                        }
                        // notify registry and people notified by the registry
                        Set<Basin> selectedElements = elements.stream()
                                .map(Basin.class::cast)
                                .collect(Collectors.toSet());
                        setSelection(selectedElements);
                        ProjectDataRegistry.setSelectedItems(selectedElements, this.getClass());
                    }
                }
                catch (InterruptedException e)
                {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                }
                catch (ExecutionException e)
                {
                    LOG.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        else if (command.equalsIgnoreCase("delete_elements"))
        {
            // Deletes this panel's selection after a singular or plural confirmation when
            // confirmation is on.
            Set<BasinElement2> selection = getSelectedElements();
            if (!selection.isEmpty())
            {
                List<Object> objects = new ArrayList<>(selection);
                if (ProjectDataRegistry.getSettings().isConfirmDeletes())
                {
                    String msg = "";
                    if (objects.size() > 1)
                    {
                        msg = Messages.getString("PE1_DeleteMessage_MultipleElementSelection");
                    }
                    else
                    {
                        msg = Messages.getString("PE1_DeleteMessage_SingleElementSelection");
                    }
                    int choice = JOptionPane.showConfirmDialog(this, msg, basin.name(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (choice == JOptionPane.YES_OPTION)
                    {
                        ElementBatchDeleteTask taskA = new ElementBatchDeleteTask();
                        for (int index = 0; index < objects.size(); index++)
                        {
                            taskA.addName(((BasinElement2) objects.get(index)).getName());
                        }
                        EventBus.submit(taskA);
                    }
                }
                else
                {
                    ElementBatchDeleteTask taskA = new ElementBatchDeleteTask();
                    for (int index = 0; index < objects.size(); index++)
                    {
                        taskA.addName(((BasinElement2) objects.get(index)).getName());
                    }
                    EventBus.submit(taskA);
                }
            }
        }
        /*
         * View the graphs of the selected elements.
         */
        else if (command.equalsIgnoreCase("view_graph"))
        {
            // The four view commands share one pattern: they need a compute and a non-empty
            // registry selection, pass the registry's basin name only for FORECAST and the run
            // name only for DEPTH_AREA, with empty strings otherwise, and differ only in the
            // dialog opened.
            ComputeSpecification spec = ProjectDataRegistry.getComputeSpecification();
            if (spec == null)
            {
                return;
            }
            String[] elements = ProjectDataRegistry.getSelectedNames();
            if (elements == null || elements.length < 1)
            {
                return;
            }
            List<String> elementsA = Arrays.asList(elements);
            String forecast = "";
            if (spec.getType().equals(ComputeType.FORECAST))
            {
                String name = ProjectDataRegistry.getBasinName();
                if (name != null)
                {
                    forecast = name;
                }
            }
            String run = "";
            if (spec.getType().equals(ComputeType.DEPTH_AREA))
            {
                String name = ProjectDataRegistry.getRunName();
                if (name != null)
                {
                    run = name;
                }
            }

            Hms.hmsDialogManager().showGraphs(spec.getType(), spec.getName(), forecast, run, elementsA);
        }
        /*
         * View the snow graphs of the selected elements.
         */
        else if (command.equalsIgnoreCase("view_snow_graph"))
        {
            ComputeSpecification spec = ProjectDataRegistry.getComputeSpecification();
            if (spec == null)
            {
                return;
            }
            String[] elements = ProjectDataRegistry.getSelectedNames();
            if (elements == null || elements.length < 1)
            {
                return;
            }
            List<String> elementsA = Arrays.asList(elements);
            String forecast = "";
            if (spec.getType().equals(ComputeType.FORECAST))
            {
                String name = ProjectDataRegistry.getBasinName();
                if (name != null)
                {
                    forecast = name;
                }
            }
            String run = "";
            if (spec.getType().equals(ComputeType.DEPTH_AREA))
            {
                String name = ProjectDataRegistry.getRunName();
                if (name != null)
                {
                    run = name;
                }
            }

            Hms.hmsDialogManager().showSnowGraphs(spec.getType(), spec.getName(), forecast, run, elementsA);
        }
        /*
         * Display the summary table of results.
         */
        else if (command.equalsIgnoreCase("view_summary"))
        {
            ComputeSpecification spec = ProjectDataRegistry.getComputeSpecification();
            if (spec == null)
            {
                return;
            }
            String[] elements = ProjectDataRegistry.getSelectedNames();
            if (elements == null || elements.length < 1)
            {
                return;
            }
            List<String> elementsA = Arrays.asList(elements);
            String forecast = "";
            if (spec.getType().equals(ComputeType.FORECAST))
            {
                String name = ProjectDataRegistry.getBasinName();
                if (name != null)
                {
                    forecast = name;
                }
            }
            String run = "";
            if (spec.getType().equals(ComputeType.DEPTH_AREA))
            {
                String name = ProjectDataRegistry.getRunName();
                if (name != null)
                {
                    run = name;
                }
            }

            Hms.hmsDialogManager().showSummaries(spec.getType(), spec.getName(), forecast, run, elementsA);
        }
        /*
         * Display the timeseries table of results.
         */
        else if (command.equalsIgnoreCase("view_timeseries"))
        {
            ComputeSpecification spec = ProjectDataRegistry.getComputeSpecification();
            if (spec == null)
            {
                return;
            }
            String[] elements = ProjectDataRegistry.getSelectedNames();
            if (elements == null || elements.length < 1)
            {
                return;
            }
            List<String> elementsA = Arrays.asList(elements);
            String forecast = "";
            if (spec.getType().equals(ComputeType.FORECAST))
            {
                String name = ProjectDataRegistry.getBasinName();
                if (name != null)
                {
                    forecast = name;
                }
            }
            String run = "";
            if (spec.getType().equals(ComputeType.DEPTH_AREA))
            {
                String name = ProjectDataRegistry.getRunName();
                if (name != null)
                {
                    run = name;
                }
            }

            Hms.hmsDialogManager().showTimeSeries(spec.getType(), spec.getName(), forecast, run, elementsA);
        }
        else if (command.equalsIgnoreCase("connect_downstream"))
        {
            // The connection commands act on the element the element menu was built for, and do
            // nothing when no element menu exists.
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                // The mouse adapter becomes the overlay host; setOverlayHost also moves the
                // centroid overlay to it.
                DownstreamConnectionMouseAdapter c = new DownstreamConnectionMouseAdapter();
                setOverlayHost(c);
                c.setElement(element);
            }
        }
        else if (command.equalsIgnoreCase("delete_connection"))
        {
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                // Clearing the upstream link goes through a task, then the basin layers are
                // invalidated.
                BasinElementTask task = new BasinElementTask(element.getName());
                task.markClearUpstream();
                EventBus.submit(task);
                // refresh the basin layers
                removeBasinLayers();
            }
        }
        else if (command.equalsIgnoreCase("remove_diverted"))
        {
            if (basinPopupMenu != null)
            {
                // The menu element is cast to Diversion for this command.
                Diversion div = (Diversion) basinPopupMenu.getElement();
                BasinElementTask t = new BasinElementTask(div.getName());
                t.markClearAuxiliary();
                EventBus.submit(t);
                // refresh the basin layers
                removeBasinLayers();
            }
        }
        else if (command.equalsIgnoreCase("diverted_to"))
        {
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                DiversionConnectionMouseAdapter d = new DiversionConnectionMouseAdapter();
                setOverlayHost(d);
                d.setElement((Diversion) element);
            }
        }
        else if (command.equalsIgnoreCase("remove_auxillary"))
        {
            if (basinPopupMenu != null)
            {
                Reservoir ress = (Reservoir) basinPopupMenu.getElement();
                BasinElementTask t = new BasinElementTask(ress.getName());
                t.markClearAuxiliary();
                EventBus.submit(t);
                // refresh the basin layers
                removeBasinLayers();
            }
        }
        else if (command.equalsIgnoreCase("auxillary_to"))
        {
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                AuxillaryConnectionMouseAdapter adapter = new AuxillaryConnectionMouseAdapter();
                setOverlayHost(adapter);
                adapter.setElement((Reservoir) element);
            }
        }
        else if (command.equalsIgnoreCase("unselect_comp_pt"))
        {
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                // The computation point flag is set directly on the element, not through a task.
                element.setComputationPoint(false);
            }
        }
        else if (command.equalsIgnoreCase("select_comp_pt"))
        {
            if (basinPopupMenu != null)
            {
                element = basinPopupMenu.getElement();
                element.setComputationPoint(true);
            }
        }
        else if (command.equalsIgnoreCase("view_extents"))
        {
            // nothing to do
        }
        else if (command.equalsIgnoreCase("map_layers"))
        {
            Hms.hmsDialogManager().showMapLayers();
        }
        else if (command.equalsIgnoreCase("reset_icons"))
        {
            // The wait cursor is set on the frame's glass pane on the event thread, then
            // MapLoadWorker is started with execute.
            SwingUtilities.invokeLater(()->{
                Hms.hmsFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Hms.hmsFrame().getGlassPane().setVisible(true);
            });
            new MapLoadWorker(this).execute();
        }
    }

    /**
     *
     * @return true if labels are on, otherwise false
     */
    public boolean isSubbasinLabelOn()
    {
        // Reports whether the first element collection marked as the icons layer is shown; false
        // with no basin, no map layers or no such layer.
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof ElementCollection)
            {
                if (((ElementCollection) layer).isIconsLayer())
                {
                    return layer.isShown();
                }
            }
        }
        return false;
    }

    /**
     * Checks the reservoirs layer; unlike the other checks it returns true when the map layers
     * exist but contain no such layer.
     */
    public boolean isReachLabelOn()
    {
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof ElementCollection)
            {
                if (((ElementCollection) layer).isReservoirsLayer())
                {
                    return layer.isShown();
                }
            }
        }
        return true;
    }

    /**
     * Checks the reaches layer; false when absent.
     */
    public boolean isJunctionLabelOn()
    {
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof ElementCollection)
            {
                if (((ElementCollection) layer).isReachesLayer())
                {
                    return layer.isShown();
                }
            }
        }
        return false;
    }

    /**
     * Checks the subbasins layer; false when absent.
     */
    public boolean isOutletLabelOn()
    {
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof ElementCollection)
            {
                if (((ElementCollection) layer).isSubbasinsLayer())
                {
                    return layer.isShown();
                }
            }
        }
        return false;
    }

    /**
     * Shown state of the first discretization layer, or false when there is none.
     */
    public boolean isGridOn()
    {
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof DiscretizationLayer)
            {
                return layer.isShown();
            }
        }
        return false;
    }

    /**
     * @return true if spatial layer is on, otherwise false.
     */
    public boolean hasSpatialLayer()
    {
        // Shown state of the first 2D connection layer, or false; findSpatialAt depends on it.
        if (basin == null || basin.getMapLayers() == null)
        {
            return false;
        }
        List<ElementGroup> list = basin.getMapLayers().getLayers();
        for (ElementGroup layer : list)
        {
            if (layer instanceof TwoDConnectionLayer)
            {
                return layer.isShown();
            }
        }
        return false;
    }

    /**
     * Returns the icon label drawing mode of the schematic properties; 0 draws no labels.
     *
     * @return the icon label drawing mode
     */
    public int getDrawIconLabels()
    {
        return basin.getSchematicProperties().getDrawIconLabels();
    }

    /**
     * Returns whether flow direction arrows are drawn on reaches.
     *
     * @return boolean value - TRUE if they are drawn; FALSE otherwise.
     */
    public boolean isDrawFlowDirection()
    {
        return basin.getSchematicProperties().isDrawFlowDirection();
    }

    /**
     * Returns whether labels are visible.
     *
     * @return true if labels are visible.
     */
    boolean isLabelVisible()
    {
        return basin.getSchematicProperties().getDrawIconLabels() != 0;
    }

    /**
     * Returns the label for the real world coordinates.
     *
     * @return the label for the real world coordinates.
     */
    String getUnitLabel()
    {
        // Text form of the map settings unit through String.valueOf, so a null unit gives the text
        // null.
        return String.valueOf(basin.getMapSettings().getUnit());
    }

    /**
     * Returns the auto-scale state.
     *
     * @return boolean value - TRUE if in auto-scale; FALSE otherwise.
     */
    boolean isAutoScaleOn()
    {
        // False when the AutoScale property is missing or is anything but Boolean TRUE.
        return Boolean.TRUE.equals(basin.getMapSettings().getProperty("AutoScale"));
    }

    public boolean isDragging()
    {
        return dragging;
    }

    /**
     * Clears the drag and draw flags, so the next mouse gesture starts afresh.
     */
    public void resetDragState()
    {
        dragging = false;
        drawing = false;
    }

    /**
     * Draws the item over the map after each paint.
     */
    public void addDrawable(Drawable drawable)
    {
        addPaintListener(drawable);
    }

    /**
     * Remembers the animation player drawn over the map, so clearAnimator can remove it.
     */
    public void setAnimator(AnimationPlayer player)
    {
        animator = player;
    }

    /**
     * Stops drawing the animation player over the map and forgets it.
     */
    public void clearAnimator()
    {
        // Repaints even when no animator was set.
        if (animator != null)
        {
            removePaintListener(animator);
            animator = null;
        }
        repaint();
    }

    /**
     * Removes the preview geometries overlaid on the map.
     */
    public void clearOverlay()
    {
        clearGeometries();
    }

    /**
     * Rebuilds the map layers from the basin.
     */
    public void updateLayers()
    {
        refreshMap();
    }

    /**
     * Drops the cached element extents and redraws the basin elements.
     */
    public void updateElements()
    {
        // Does not invalidate the painted layers; only the extent and name caches and the centroid
        // overlay are renewed.
        clearCaches();
        rebuildBasinLayer();
        repaint();
    }

    /**
     * Forgets the cached rasters, element extents, raster extent and coordinate transform, then
     * rebuilds the map, as after a change of terrain.
     */
    public void reset()
    {
        // Cached rasters, element caches, the valid flag, the raster extent and the transform are
        // all dropped before the refresh, so the next build recomputes them from the basin.
        clearLayerCache();
        clearCaches();
        setExtentValid(false);
        resetRasterExtent();
        resetCoordinateTransform();
        refreshMap();
    }

    public boolean isDrawing()
    {
        return drawing;
    }

    public BasinModel getEditTarget()
    {
        return editTarget;
    }

    public Rectangle2D getElementExtent(String elementName, AtomicBoolean bailout)
    {
        // An empty map is refilled from the subbasin, reservoir and reach layers, so after
        // clearCaches the first lookup pays for all elements; if bailout is set the fill yields
        // nothing and the next call tries again.
        if (elementExtents.isEmpty())
        {
            elementExtents.putAll(getElementExtents(basin.getMapLayers(), true, true, true, bailout));
        }
        // Returns null both for unknown names and for elements without geometry, which are stored
        // with a null extent. With one name in several layers, the reach extent replaces the
        // reservoir one, which replaces the subbasin one.
        return elementExtents.get(elementName);
    }

    public Rectangle2D getElementBounds(String elementName, AtomicBoolean bailout)
    {
        Rectangle2D result = getElementExtent(elementName, bailout);
        if (result != null)
        {
            // convert the corners to view space
            Point2D pt = new Point2D.Double();
            // All four model corners are converted to view space and boxed, so a rotating
            // transform still gives a box around the whole element; pt is reused for each corner.
            modelToView(result.getMinX(), result.getMinY(), pt);
            Rectangle2D r = new Rectangle2D.Double(pt.getX(), pt.getY(), 0, 0);
            modelToView(result.getMaxX(), result.getMinY(), pt);
            r.add(pt);
            modelToView(result.getMaxX(), result.getMaxY(), pt);
            r.add(pt);
            modelToView(result.getMinX(), result.getMaxY(), pt);
            r.add(pt);
            result = r;
        }
        return result;
    }

    public BasinElement2 getElement(String name)
    {
        BasinElement2 element = null;
        // Built from a HashSet of the basin's elements; with duplicate names, the element kept
        // depends on set order.
        if (elementsByName.isEmpty())
        {
            Set<BasinElement2> elements = new HashSet<>(basin.getElements());
            for (BasinElement2 e : elements)
            {
                elementsByName.put(e.getName(), e);
            }
        }
        // Returns null for unknown names; the map is not refreshed after elements change until
        // clearCaches runs.
        element = elementsByName.get(name);
        return element;
    }
    
    public PaintItem getLayer(String name)
    {
        // layersById holds only the layer the constructor added, so any other name returns null.
        return layersById.getOrDefault(name, null);
    }

    /**
     * Returns true if the rectangle does not contain NaNs.
     *
     * @param r The rectangle to check
     * @return true if the rectangle does not contain NaNs
     */
    public static boolean isFiniteRect(Rectangle2D r)
    {
        // Only NaN is rejected and infinite values pass: (0, NaN, 5, 5) fails, while (0, 0,
        // infinity, 5) passes.
        return !(Double.isNaN(r.getX())
                || Double.isNaN(r.getY())
                || Double.isNaN(r.getWidth())
                || Double.isNaN(r.getHeight()));
    }

    /**
     * Gets the extents for the basin elements.
     *
     * @param bailout If the caller needs the option of canceling the operation,
     * this must be used and set to true when the call should stop.
     * @return The map containing element names and their extents. The extents
     * are in model coordinates.
     */
    public static Map<String, Rectangle2D> getElementExtents(BasinLayers store, boolean subbasins, boolean reservoirs, boolean reaches, AtomicBoolean bailout)
    {
        Map<String, Rectangle2D> extentsByName = new HashMap<>();
        // A null bailout becomes one that is never set.
        if (bailout == null)
        {
            bailout = new AtomicBoolean(false);
        }
        
        try
        {
            // bailout is checked before each group; a group already under way stops through
            // getGroupExtents.
            if (!bailout.get() && subbasins)
            {
                extentsByName.putAll(getGroupExtents(store.findSubbasinLayer(), ElementType.SUBBASIN, bailout));
            }
            if (!bailout.get() && reservoirs)
            {
                extentsByName.putAll(getGroupExtents(store.findReservoirLayer(), ElementType.RESERVOIR, bailout));
            }
            if (!bailout.get() && reaches)
            {
                extentsByName.putAll(getGroupExtents(store.findReachLayer(), ElementType.REACH, bailout));
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        // caller has given up
        if (bailout.get())
        {
            // A cancelled call returns an empty map even if some groups finished, so callers get
            // no partial set from a cancelled run.
            extentsByName.clear();
        }
        return extentsByName;
    }

    private static Map<String, Rectangle2D> getGroupExtents(ElementGroup c, ElementType type, AtomicBoolean bailout)
    {
        Map<String, Rectangle2D> extentsByName = new HashMap<>();
        if (bailout == null)
        {
            bailout = new AtomicBoolean(false);
        }
        try
        {
            // Only element collections are read; any other group, or null, gives an empty map.
            if (c instanceof ElementCollection)
            {
                for (BasinElement element : ((ElementCollection) c).collectElements(type))
                {
                    if (bailout.get())
                    {
                        // Throwing leaves the loop at once; the catch logs it and the map is
                        // cleared below.
                        throw new Exception();
                    }
                    Rectangle2D extent = null;
                    Geometry geom = element.getGeometry();
                    if(geom != null)
                    {
                        Envelope envelope = geom.getEnvelopeInternal();
                        // The JTS envelope becomes a rectangle from its minimum corner: an
                        // envelope from (10, 20) to (40, 60) gives x 10, y 20, width 30 and height
                        // 40.
                        extent = new Rectangle2D.Double(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX() - envelope.getMinX(), envelope.getMaxY() - envelope.getMinY());
                    }
                    // Elements without geometry are still entered, with a null extent.
                    extentsByName.put(element.getName(), extent);
                }
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        // caller has given up
        if (bailout.get())
        {
            extentsByName.clear();
        }
        return extentsByName;
    }

    /**
     * Gets the shape (a set of points) that represents a basin element
     *
     * @param name Name of the feature
     * @param bailout If the caller needs the option of bailing out of the
     * operation, this must be used and set to true if the feature should not be returned
     * @return The points in model coordinates.
     */
    public List<List<Point2D>> getElementShapes(String name, boolean subbasins, boolean reservoirs, boolean reaches, AtomicBoolean bailout)
    {

        if (bailout == null)
        {
            bailout = new AtomicBoolean(false);
        }
        try
        {
            List<List<Point2D>> shapes;
            // Tries the subbasin, reservoir and reach layers in that order, among those requested,
            // and returns the first non-empty shape.
            if (subbasins)
            {
                shapes = getGroupShapes(name, basin.getMapLayers().findSubbasinLayer(), ElementType.SUBBASIN, bailout);
                if (shapes != null && !shapes.isEmpty())
                {
                    return shapes;
                }
            }

            if (reservoirs)
            {
                shapes = getGroupShapes(name, basin.getMapLayers().findReservoirLayer(), ElementType.RESERVOIR, bailout);
                if (shapes != null && !shapes.isEmpty())
                {
                    return shapes;
                }
            }

            // An empty reach result becomes null, like a miss in the other layers.
            if (reaches)
            {
                shapes = getGroupShapes(name, basin.getMapLayers().findReachLayer(), ElementType.REACH, bailout);
                if (shapes == null || shapes.isEmpty())
                {
                    return null;
                }
                return shapes;
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        return null;
    }

    private static List<List<Point2D>> getGroupShapes(String name, ElementGroup c, ElementType type, AtomicBoolean bailout)
    {
        if (bailout == null)
        {
            bailout = new AtomicBoolean(false);
        }
        double[] coords = new double[4];
        try
        {
            // A missing layer or one that is not an element collection gives null.
            if (c == null || !(c instanceof ElementCollection))
            {
                return null;
            }

            for (BasinElement element : ((ElementCollection) c).collectElements(type))
            {
                if (bailout.get())
                {
                    throw new Exception();
                }
                // Stops at the first element with the name, returning its geometry as point lists,
                // or null when it has none.
                if (!element.getName().equals(name))
                {
                    continue;
                }

                Geometry geometry = element.getGeometry();
                if(geometry != null)
                {
                    return GeometryConverter.toPointLists(geometry);
                }
                return null;
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        return null;
    }

    /**
     * Finds an element given its name by checking the name of every element.
     *
     * @param name of the element to find.
     * @return The element or null
     */
    public BasinElement findBasinElement(String name)
    {
        try
        {
            // Searches only the icons layer, element by element; null when that layer is missing
            // or is not an element collection.
            if (!(basin.getMapLayers().findIconsLayer() instanceof ElementCollection))
            {
                return null;
            }

            ElementCollection c = (ElementCollection) basin.getMapLayers().findIconsLayer();
            for (BasinElement element : c.collectElements(ElementType.UNSPECIFIED))
            {
                if (!element.getName().equals(name))
                {
                    continue;
                }
                return element;
            }
        }
        catch(Exception e)
        {
            LOG.log(Level.SEVERE, e, e::getMessage);
        }
        return null;
    }


    /**
     * Sets the state of the valid flag for the raster extent in the basin.
     *
     * @param newValid - boolean indicating whether or not the current extent is
     * characterized as valid.
     */
    void setExtentValid(boolean newValid)
    {
        // Clearing it makes the next loadShapeLayers recompute extents even with full false.
        this.rasterExtentValid = newValid;
    }

    @Override
    public void setOverlayHost(OverlayHost host)
    {
        // The centroid overlay is taken off the old host and added to the new one.
        if (basinLayer != null)
        {
            removeOverlay(basinLayer);
        }
        super.setOverlayHost(host);
        addOverlay(basinLayer);
    }

    void addOverlay(MapOverlay overlay)
    {
        // Without a connection tool there is no host: the overlay is drawn as a layer only.
        OverlayHost host = getOverlayHost();
        // Does nothing for a null overlay or without a host.
        if (overlay != null && host != null)
        {
            host.addOverlay(overlay);
        }
    }

    private void removeOverlay(MapOverlay overlay)
    {
        OverlayHost host = getOverlayHost();
        if (host != null)
        {
            host.removeOverlay(overlay);
        }
    }

    /**
     * Clears the caches. Call when the model is no longer valid or the elements
     * have changed.
     */
    protected void clearCaches()
    {
        // Raster caches, extents and the transform are kept; only element extents and the name
        // lookup are dropped.
        elementExtents.clear();
        elementsByName.clear();
    }

    void setActiveElement(ElementGroup c, Class<?> clazz)
    {
        if (c instanceof BaseLayer)
        {
            // Any base layer becomes the active raster, opened through the shared cache; any other
            // group clears it, which sends mode 0 tooltips back to coordinates.
            activeRaster = layerCache.open((BaseLayer) c, ((BaseLayer) c).getRasterName(), true);
            activeRasterElement = (BaseLayer) c;
        }
        else
        {
            activeRaster = null;
            activeRasterElement = null;
        }
    }

    /**
     * Overlays geometries on the map panel and zooms to them.
     *
     * @param geometries List of geometries to display.
     */
    public void showGeometries(List<Geometry> geometries)
    {
        // get current world rect
        savedWorldRect = getMapView().getWorldRect();
        // creating the layer does not actually draw it
        overlayGeometryLayer = new PreviewLayer(geometries, this);
        // convert geometries to rect in world space
        WorldRect r = geometriesBounds(geometries);
        // update
        zoomToRect(r, true);
    }

    /**
     * Gets the world rectangle that bounds the geometries.
     *
     * @param geometries The geometries to compute bounds for.
     * @return The world rectangle.
     */
    private WorldRect geometriesBounds(List<Geometry> geometries)
    {
        // Grows a new world rectangle by the envelope corners of each geometry; an empty list
        // leaves it as constructed.
        WorldRect r = new WorldRect();
        for (Geometry geometry : geometries)
        {
            Envelope envelope = geometry.getEnvelopeInternal();
            r.grow(new WorldPt(envelope.getMinX(), envelope.getMinY()));
            r.grow(new WorldPt(envelope.getMaxX(), envelope.getMaxY()));
        }
        return r;
    }

    /**
     * Clears any geometries overlaid on the map panel.
     */
    public void clearGeometries()
    {
        // reset layer
        overlayGeometryLayer = null;
        // clear all layer cache
        invalidateLayers();
        // zoom back to saved extent
        zoomToRect(savedWorldRect, true);
        // repaint
        repaint();
        // clear reference to original extent
        savedWorldRect = null;
    }

    /**
     * Gets the set of selected element on the map.  If an item is removed
     * from model, it may still show selected on screen depending on this set.
     *
     * @return the set of selected elements on the map
     */
    public Set<BasinElement2> getSelectedElements()
    {
        // Each selected item is cast to BasinElement2, so every item in the selection must be one.
        return getSelectedItems().stream()
            .map(BasinElement2.class::cast)
            .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Gets the set of selected item on the model.
     *
     * @return an unmodifiable copy of the set of selected items on the model.
     */
    public Set<Basin> getSelectedItems()
    {
        // A copy, so callers can change the selection only through setSelection.
        return Set.copyOf(selectedItems);
    }

    /**
     * Selects the given element possible in conjunction with modifier keys.
     *
     * @param element The element
     * @param modifiers The modifiers on mouse click.
     */
    protected void selectWithModifiers(Basin element, int modifiers)
    {
        // Ctrl or Shift keeps the current selection and adds the element, otherwise the element
        // stands alone: with A selected, Ctrl-clicking B gives {A, B}, a plain click on B gives
        // {B}, and a plain click on empty map gives {}. Ctrl-clicking a selected element keeps it
        // selected rather than toggling it.
        Set<Basin> newSelection = new HashSet<>();
        // control or shift adds to the current selection
        boolean multi = ((modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK)
                || ((modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK);
        if (multi)
        {
            newSelection.addAll(getSelectedItems());
        }
        if (element != null)
        {
            newSelection.add(element);
        }
        setSelection(newSelection);
    }

    /**
     * Updates the set of selected item.  Other models may react to this notification.
     *
     * @param selected The new set of selected items.
     */
    public void setSelection(Set<Basin> selected)
    {
        // The cached menus go first since they are bound to the old selection; the set is then
        // replaced and the change announced.
        clearSelectionCache();
        selectedItems.clear();
        selectedItems.addAll(selected);
        notifySelectionChanged();
    }

    /**
     * Actions to take when the selection is changed.
     */
    private void notifySelectionChanged()
    {
        // The registry gets a copy of the selection tagged with this class as its source.
        ProjectDataRegistry.setSelectedItems(getSelectedItems(), MapPanel.class);
        // updates selection that is already drawn
        PaintLayer paintLayer = getPaintLayer();
        // The three selection-dependent layers are invalidated by id, then every layer, before the
        // repaint.
        paintLayer.invalidateLayer(MapPanel.LABEL_LAYER_ID);
        paintLayer.invalidateLayer(MapPanel.NO_SHAPES_LAYER_ID);
        paintLayer.invalidateLayer(MapPanel.SHAPES_ONLY_LAYER_ID);
        invalidateLayers();
        repaint();
        // Recentering runs last, after the repaint request.
        zoomToSelection();
    }
    
    /**
     * Centers the map on the new selection.  Does nothing if all selected items are in the current extents.
     */
    private void zoomToSelection()
    {
        // Does nothing without a view or with an empty selection.
        final MapScale scale = getMapView();
        final Set<Basin> selection = getSelectedItems();
        if (scale == null || selection.isEmpty())
        {
            return;
        }
        WorldRect currentExtents = scale.getWorldRect();
        List<WorldPt> coords = new ArrayList<>();
        Point2D chkRect = null;
        boolean zoomRequired = false;
        for (Basin basinElement : selection)
        {
            ElementLocation loc = basinElement.getRoutingSettings();
            // Each element's canvas position goes to view coordinates, with chkRect reused as the
            // output point.
            chkRect = modelToView(loc.getCanvasX(), loc.getCanvasY(), chkRect);
            WorldPt p = new WorldPt(chkRect.getX(), chkRect.getY());
            coords.add(p);
            // One position outside the current world rectangle is enough to recenter on all of
            // them.
            if(!currentExtents.contains(p))
            {
                zoomRequired = true;
            }
        }
        if(zoomRequired)
        {
            WorldPt[] ptsW = coords.toArray(WorldPt[]::new);
            // zoomToPoints is queued on the event thread and recenters without zooming: with one
            // element in view at (0, 0) and another outside at (100, 0), the view centers on (50,
            // 0).
            SwingUtilities.invokeLater(()->{
                zoomToPoints(ptsW);
            });
        }
    }
    
    /**
     * Checks for presence of an individual item in the set of selected items to determine if it is selected.  This does not
     * determine if an item is selected on screen. If an item is removed from model, it may still show selected on screen
     * but return false here.
     * @param item The item to check
     * @return true if the item is in the set of selected items on the model
     */
    public boolean isSelected(Basin item)
    {
        // Null is never reported as selected.
        return item != null && selectedItems.contains(item);
    }
}
