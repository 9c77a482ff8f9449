/*
 * Holds the display settings of one basin model's schematic map: the maximum and last view
 * rectangles, an extent buffer and extent method, drawing flags, elevation raster and color ramp
 * options, two lock flags, and a list of background map objects. Most setters return early when
 * the value is unchanged. Otherwise they store the value and call a matching notify method, which
 * marks the model modified (all but the elevation raster notice do) and calls each registered
 * BasinListener from a snapshot of the listener list. loadFromEntries reads keyed lines, marks
 * each one it consumes as used, then settles the views, the extent method and the per-map settings
 * before calling validateState. writeProperties writes the same settings back as "Label: Value"
 * lines ending with "End:". computeExtent and getElementExtent derive bounds from element
 * locations and widen them by the buffer percent.
 */
package hms.model.basin;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.map.MapIdentifier;
import hec.map.MapObject;
import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.Strings;
import hms.map.view.GeoExtent;
import hms.map.color.RasterDisplayProperties;
import hms.model.ElementLocation;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;
import hms.util.FileAdapter;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BasinSchematicProperties {

    /**
     * Used to log reflection failures in addMapObject and a failed cast in equals.
     */
    private static Logger logger = Logger.getLogger(BasinSchematicProperties.class.getName());

    // Model to which this basin screen properties apply to. Need for events and dispose
    protected BasinModel2 model;

    // Properties
    protected String         coordinateSystem;
    /**
     * Full extent of the schematic; it starts with NaN bounds. computeExtent assigns a new
     * rectangle to this field, while setExtent and setMaximumView copy into the existing one, so a
     * rectangle a listener received earlier may no longer be the current one.
     */
    protected WorldRect      maximumView;
    /**
     * View last shown. getLastView hands out this object itself, unlike getMaximumView, which
     * returns a copy.
     */
    protected WorldRect      lastView;
    /**
     * Percent of the extent's width and height added around it, half on each side; only values
     * above 0 have an effect in computeExtent and getElementExtent.
     */
    protected int 	         buffer;
    /**
     * 0 manual, 1 elements, 2 maps, 3 elements and maps; setExtentMethod rejects values outside 0
     * to 3, and writeProperties writes a line only for these four.
     */
    protected int 	         extentMethod;
    protected boolean        drawIcons;
    protected boolean        drawMapObjects;
    protected boolean        drawFlowDirection;
    protected boolean        drawGridlines;

    /**
     * An empty string means no raster. It starts empty, and setElevationRasterFile dereferences
     * its argument before storing it, so it stays non-null through that setter; the setter's
     * case-insensitive compare needs that.
     */
    private String           elevationRasterFile;
    /**
     * Starts at 1. loadFromEntries passes band 0 along with the file name and sets the real band
     * from a separate line afterward.
     */
    private int              elevationRasterBand;
    private boolean          drawHillShadeLayer;
    private boolean          drawElevationLayer;
    private String           elevationLayerColorPalette;
    private boolean          ignoreElevationColorRampScale;
    private boolean          useInterpolatedColorRamp;
    /**
     * Opacity in percent of the elevation color ramp, 33 by default; it has no setter or notice
     * here and is changed only by loadFromEntries.
     */
    private double           colorRampOpacityLevel;

    /**
     * 0 for no labels, 1 for name labels; writeProperties writes no label line for any other
     * value.
     */
    protected int 	         drawIconLabels;

    protected boolean 	         fixElementLocations;
    /**
     * While true, the element manager's notifications are suspended; see setFixHydrologicOrder.
     */
    protected boolean 	         fixHydrologicOrder;

    // Map Objects
    protected ArrayList<MapObject> mapObjects;

    // Listeners
    protected List<BasinListener>  listeners;

    /**
     * Create an empty basin properties
     */
    public BasinSchematicProperties(BasinModel2 model) {
        // Every notify method calls model.setModified without a null check, so any setter that
        // changes a value needs a non-null model; only computeExtent guards against null.
        this.model 			= model;
        this.coordinateSystem = null;
        // NaN bounds leave both views undefined until they are loaded, computed or set.
        this.maximumView 	= new WorldRect(Double.NaN,Double.NaN,Double.NaN,Double.NaN);
        this.lastView 		= new WorldRect(Double.NaN,Double.NaN,Double.NaN,Double.NaN);
        // Extent method 1 fits the view to the elements.
        this.extentMethod 	= 1;
        this.buffer 		= 0;
        this.drawIcons 	    = true;
        this.drawIconLabels = 1;
        this.drawMapObjects = false;
        this.drawFlowDirection = false;
        this.drawGridlines = false;

        this.fixElementLocations = false;
        this.fixHydrologicOrder  = false;

        // The empty string stands for no raster file, and writeProperties skips the file and band
        // lines while it stays empty.
        this.elevationRasterFile = "";
        this.elevationRasterBand = 1;
        this.drawHillShadeLayer   = true;
        this.drawElevationLayer   = true;
        this.elevationLayerColorPalette = RasterDisplayProperties.getDefaultColorRamp();
        this.ignoreElevationColorRampScale = false;
        this.useInterpolatedColorRamp     = true;
        this.colorRampOpacityLevel = 33.0;


        // Both lists belong to this object. The listener list is guarded by synchronizing on the
        // list itself.
        this.mapObjects 		= new ArrayList<MapObject>();
        this.listeners 		= new ArrayList<BasinListener>();
    }

    /**
     * Create a clone of the specified basin properties
     * @param basinProperties properties to copy
     */
    public BasinSchematicProperties(BasinModel2 model, BasinSchematicProperties basinProperties) {

        // Only the values are copied: the clone starts with no listeners, and its map objects are
        // built new from their class names and paths.
        this.model = model;

        // Simple Properties
        this.coordinateSystem = null;
        if (basinProperties.hasCoordinateSystem()){
            this.coordinateSystem = basinProperties.getCoordinateSystem();
        }
        // If the source's views are null, for example after dispose, the clone keeps
        // default-constructed rectangles.
        this.maximumView = new WorldRect();
        if (basinProperties.maximumView != null){
            this.maximumView.copy(basinProperties.maximumView);
        }
        this.lastView = new WorldRect();
        if (basinProperties.lastView != null){
            this.lastView.copy(basinProperties.lastView);
        }
        this.extentMethod 		= basinProperties.extentMethod;
        this.buffer 			= basinProperties.buffer;
        this.drawIcons 		    = basinProperties.drawIcons;
        this.drawIconLabels 	= basinProperties.drawIconLabels;
        this.drawMapObjects 	= basinProperties.drawMapObjects;
        this.drawFlowDirection 	= basinProperties.drawFlowDirection;
        this.drawGridlines 	    = basinProperties.drawGridlines;
        this.fixElementLocations    = basinProperties.fixElementLocations;
        this.fixHydrologicOrder 	= basinProperties.fixHydrologicOrder;
        this.elevationRasterFile = basinProperties.elevationRasterFile;
        this.elevationRasterBand = basinProperties.elevationRasterBand;
        this.drawHillShadeLayer  = basinProperties.drawHillShadeLayer;
        this.drawElevationLayer  = basinProperties.drawElevationLayer;
        this.elevationLayerColorPalette = basinProperties.elevationLayerColorPalette;
        this.ignoreElevationColorRampScale = basinProperties.ignoreElevationColorRampScale;
        this.useInterpolatedColorRamp = basinProperties.useInterpolatedColorRamp;
        this.colorRampOpacityLevel = basinProperties.colorRampOpacityLevel;

        // Listeners
        this.listeners = new ArrayList<>();

        // Map Objects
        this.mapObjects = new ArrayList<MapObject>();
        // Each source map goes through addMapObject by class name and path, so the clone holds its
        // own MapObject instances rather than sharing them.
        if ((basinProperties.mapObjects != null) && (basinProperties.mapObjects.size() > 0)) {
            int count = basinProperties.mapObjects.size();
            for (int i = 0; i < count; i++) {

                // Add Map
                MapObject mapObjectSource = basinProperties.mapObjects.get(i);
                // addMapObject returns 0 on success and also when it skips a map; the negative
                // codes leave the map out of the clone.
                int status =
                        addMapObject(
                                mapObjectSource.getClass().getName(),
                                mapObjectSource.getMapIdentifier().getPath());

                // Copy Map Values
                if (status == 0) {
                    // addMapObject marks new maps as shown, so the source's shown flag and scale
                    // limits are copied onto the last entry of the list afterward.
                    MapIdentifier mapIdentifier = this.mapObjects.get(this.mapObjects.size()-1).getMapIdentifier();
                    mapIdentifier.setMinimumScale(mapObjectSource.getMapIdentifier().getMinimumScale());
                    mapIdentifier.setMaximumScale(mapObjectSource.getMapIdentifier().getMaximumScale());
                    mapIdentifier.setMapShown(mapObjectSource.getMapIdentifier().getMapShown());
                }
            }
        }
    }

    /**
     * Dispose resources:
     * <li>Listeners
     * <li>Map objects
     * <li>maximum view
     * <li>last view
     */
    public void dispose() {
        // After this, model, both views and mapObjects are null and most methods would throw, so
        // dispose must be the last call on this object.
        this.model = null;
        this.coordinateSystem = null;
        this.maximumView = null;
        this.lastView = null;

        // The list is cleared before the field is dropped, so anyone still holding the same list
        // sees it empty.
        mapObjects.clear();
        mapObjects = null;


        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                // Iterates a copy, so that a listener whose dispose calls removeListener does not
                // change the list being walked; the lock is reentrant for the same thread.
                List<BasinListener> temp = new ArrayList<>(listeners);
                for(BasinListener listen : temp) {
                    listen.dispose();
                }
                // Clears any listeners that were still registered after each one was disposed.
                listeners.clear();
            }
        }
    }

    /**
     * Has coordinate system.
     * @return true if a coordinate system is set
     */
    protected boolean hasCoordinateSystem(){
        // A null value means none is set; the copy constructor and writeProperties test this
        // before using it.
        return coordinateSystem != null;
    }

    /**
     * Set coordinate system string
     * @param coordinateSystem coordinate system
     */
    protected void setCoordinateSystem(String coordinateSystem){
        // Returns with no notice when the value is unchanged, so setting the same value again does
        // not mark the model modified.
        if (Strings.equal(this.coordinateSystem,coordinateSystem)){
            return;
        }
        this.coordinateSystem = coordinateSystem;
        notifyCoordinateSystemChanged(this.coordinateSystem);
    }

    /**
     * Get coordinate system string
     * @return coordinate system
     */
    @JsonIgnore
    protected String getCoordinateSystem(){
        // Jackson leaves this getter out of JSON serialization.
        return coordinateSystem;
    }

    /**
     * Reset last view to maximum view
     */
    /** Default run settings for old models: the maximum view fits the elements, and the last view is that maximum. */
    public void resetDefaults() {
        // computeExtent must run first so that resetLastView copies the freshly computed maximum
        // view rather than the old one.
        computeExtent();
        resetLastView();
    }

    /**
     * Copies the maximum view into the existing last-view object, and notifies only if the two
     * differ by equals.
     */
    public void resetLastView() {

        if (lastView.equals(maximumView)) {
            return;
        }

        lastView.copy(maximumView);
        notifyLastViewChanged();
    }

    /**
     * Fits the maximum view to element icon locations, without reach start points. It does nothing
     * when model is null or when the result is not valid. With width 100, height 50 and buffer 10,
     * deltaX is 0.5 × 0.10 × 100 = 5 per side and deltaY is 0.5 × 0.10 × 50 = 2.5 per side.
     */
    public void computeExtent() {
        // declare
        WorldRect result;
        result = new WorldRect();

        // get elements
        if (model != null){
            // UNSPECIFIED is passed to get the model's elements, and each one is cast to
            // BasinElement2; a different element class would throw ClassCastException.
            List                elements    = model.getElements(ElementType.UNSPECIFIED);
            int                 count       = elements.size();
            WorldPt             worldPoint  = new WorldPt();

            // define initial extent
            for (int i=0; i < count; i++) {

                // Obtain element icons
                BasinElement2 basinElement = (BasinElement2)elements.get(i);
                // The element's Y becomes north and its X becomes east, so the rectangle grows in
                // map coordinates.
                worldPoint.n = basinElement.getLocation().getY();
                worldPoint.e = basinElement.getLocation().getX();
                result.grow(worldPoint);
            }

            // handle case where there is one basic element to prevent view degenerating to a point
            if (count == 1){
                // If growing by one point leaves a rectangle at that point, an element at x=10,
                // y=20 gives w=-15, e=35, s=-5 and n=45: 25 units on each side.
                result.n += 25.0;
                result.s -= 25.0;
                result.w -= 25.0;
                result.e += 25.0;
            }

            // buffer initial extent
            if (buffer > 0) {
                // The buffer is applied after the single-element padding, so it scales the padded
                // 50 × 50 box in that case.
                double deltaX = 0.5 * ((double) buffer / 100.0) * (result.width());
                result.w -= deltaX;
                result.e += deltaX;
                double deltaY = 0.5 * ((double) buffer / 100.0) * (result.height());
                result.n += deltaY;
                result.s -= deltaY;
            }

            // set maximum view
            if (result.isValid()) {

                // Notifies and resets the method only when the computed extent differs, so an
                // unchanged result does not mark the model modified.
                if (!maximumView.equals(result)) {
                    maximumView = result;
                    notifyMaximumViewChanged();
                    // The maximum view notice goes out before the method switches to elements (1),
                    // so listeners see the new view before extentMethodChanged.
                    setExtentMethod(1);
                }
            }
        }
    }

    /**
     * Set Extent Buffer
     * @param buffer Percent of maximum view size.
     */
    public void setBuffer(int buffer)
    {
        // Only stores the value and notifies. This method does not recompute the extent; the
        // buffer is applied when computeExtent or getElementExtent next runs.
        if (this.buffer == buffer) {
            return;
        }

        this.buffer = buffer;
        notifyBufferChanged();
    }

    /**
     * Add a map and create map icon
     * @param mapType fully qualified map class name
     * @param filename coverage name
     * @return the status of the add process
     */
    public int addMapObject(String mapType, String filename)
    {
        // Returns 0 when a map is added or skipped; -1 class not found, -2 no public constructor
        // taking a MapIdentifier, -3 no constructor, -5 the constructor threw, -6 the constructor
        // is not accessible, -7 the class cannot be instantiated.
        Class<?> clazz;


        // special case of MapGeoMap
        if (mapType.equals("hms.map.MapGeoMap")){
            // This class name returns 0 without adding anything, so a 0 status alone does not
            // prove that a map was added.
            return 0;
        }

        try {
            // Loads the map class by its fully qualified name; a missing class is logged only at
            // INFO level.
            clazz = Class.forName(mapType);

        } catch (ClassNotFoundException ex) {
            logger.log(Level.INFO, ex.getMessage(), ex);
            return -1;
        }
        Class<?>[] args = new Class[] {MapIdentifier.class};
        Constructor<?> ctor;

        try {
            // getConstructor finds only a public constructor whose single parameter is a
            // MapIdentifier.
            ctor = clazz.getConstructor(args);

        } catch (NoSuchMethodException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            return -2;
        }

        if (ctor != null) {

            // The path is wrapped in a FileAdapter for the identifier, and new maps start shown;
            // callers override the flag and the scales afterward.
            FileAdapter	 reader        = new FileAdapter(filename);
            MapIdentifier mapIdentifier = new MapIdentifier(filename, reader);
            mapIdentifier.setMapShown(true);
            Object[]     args2         = new Object[] {mapIdentifier};
            MapObject    mapObject;

            try {
                // instantiate the new map object
                mapObject = (MapObject)ctor.newInstance(args2);

                // Ensure new map is not same as any existing map
                if (containsMapPath(mapObject)){
                    return 0;
                }

                // Each successful add notifies listeners once, with the live list.
                mapObjects.add(mapObject);
                notifyMapObjectsChanged();

            } catch (InvocationTargetException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                return -5;

            } catch (IllegalAccessException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                return -6;

            } catch (InstantiationException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                return -7;
            }
        } else {
            return -3;
        }

        // Successful addition of map
        return 0;
    }

    /**
     * Linear scan comparing path strings with exact, case-sensitive equality, so paths that differ
     * only in case or separators count as different maps.
     */
    private boolean containsMapPath(MapObject mapObjectToCheck){

        boolean contains = false;

        for (MapObject existingMap : mapObjects){
            if (existingMap.getMapIdentifier().getPath().equals(mapObjectToCheck.getMapIdentifier().getPath())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * With clear set, a non-empty name without the platform file separator, such as "dem.tif", is
     * resolved against the data location. A directory is ignored silently, and an empty string
     * clears the raster. The change test ignores case, so "DEM.TIF" replacing "dem.tif" on the
     * same band sends no notice.
     */
    public synchronized void setElevationRasterFile(String file, int band, boolean clear) {
        if (!file.isEmpty() && clear && file.indexOf(System.getProperty("file.separator")) < 0) {
            // file is not a full path name so add in the Datalocation path
            file = FileUtil.resolve(DataUtil.getDataLocation(), file);
        }


        if (!file.isEmpty() ) {
            File file1 = new File(file);
            if ( file1.isDirectory()) {
                return;
            }
        }


        // Either a different name, ignoring case, or a different band counts as a change, and both
        // are stored together.
        if (this.elevationRasterFile.compareToIgnoreCase(file) != 0 || this.elevationRasterBand != band) {
            this.elevationRasterFile = file;
            this.elevationRasterBand = band;
            // This notice does not call model.setModified, unlike the other setters.
            notifyElevationRasterChanged(this.elevationRasterFile, this.elevationRasterBand);
        }
    }

    public String getElevationRasterFile() {
        return this.elevationRasterFile;
    }

    /**
     * The band is always stored when it differs, but listeners hear of it only while a raster file
     * is set.
     */
    public void setElevationRasterBand(int band) {
        if (this.elevationRasterBand != band) {
            this.elevationRasterBand = band;
            if (elevationRasterFile != null && !elevationRasterFile.isEmpty()) {
                notifyElevationRasterChanged(this.elevationRasterFile, this.elevationRasterBand);
            }
        }
    }

    public int getElevationRasterBand() {
        return this.elevationRasterBand;
    }

    /**
     * Check for equality with another basin properties
     * @param obj other map properties
     * @return true if equal, otherwise false
     */
    @Override
    public boolean equals(Object obj)
    {
        // Compares the model and every display field except coordinateSystem and extentMethod; map
        // objects are compared in order by class name and name only.
        if (obj == null) {
            return false;
        }

        // compare
        try {
            // An argument of another type throws here, and the catch below logs it and falls back
            // to identity comparison.
            BasinSchematicProperties other = (BasinSchematicProperties)obj;

            // Project
            if (!(this.model.equals(other.model))){
                return false;
            }

            if (this.drawIcons != other.drawIcons) {
                return false;
            }

            if (this.drawIconLabels != other.drawIconLabels) {
                return false;
            }
            if (this.drawMapObjects != other.drawMapObjects) {
                return false;
            }
            if (this.drawFlowDirection != other.drawFlowDirection) {
                return false;
            }
            if (this.drawGridlines != other.drawGridlines) {
                return false;

            }              if (this.drawHillShadeLayer != other.drawHillShadeLayer) {
                return false;

            }              if (this.drawElevationLayer != other.drawElevationLayer) {
                return false;

            }
            // Dereferences this object's palette, while the raster file test below handles null on
            // both sides.
            if (!this.elevationLayerColorPalette.equals(other.elevationLayerColorPalette)) {
                return false;
            }
            if (this.ignoreElevationColorRampScale != other.ignoreElevationColorRampScale) {
                return false;
            }
            if (this.useInterpolatedColorRamp != other.useInterpolatedColorRamp) {
                return false;
            }
            // Opacity is compared exactly, as double values.
            if (this.colorRampOpacityLevel != other.colorRampOpacityLevel) {
                return false;
            }
            if (this.elevationRasterFile == null ? other.elevationRasterFile != null : !this.elevationRasterFile.equals(other.elevationRasterFile)) {
                return false;
            }
            if (this.elevationRasterBand != other.elevationRasterBand) {
                return false;
            }
            if (this.fixElementLocations != other.fixElementLocations) {
                return false;
            }
            if (this.fixHydrologicOrder != other.fixHydrologicOrder) {
                return false;
            }
            // Views are compared by their string forms, ignoring case, so equality follows
            // whatever WorldRect's toString prints.
            if (this.maximumView.toString().compareToIgnoreCase(other.maximumView.toString()) != 0){
                return false;
            }
            if (this.lastView.toString().compareToIgnoreCase(other.lastView.toString()) != 0){
                return false;
            }

            if (this.buffer != other.buffer) {
                return false;
            }
            // Map scale limits and shown flags are not part of equality.
            if (other.mapObjects.size() != this.mapObjects.size())
                return false;
            for (int m = 0; m < this.mapObjects.size(); m++) {
                MapObject mapObject1 = other.mapObjects.get(m);
                MapObject mapObject2 = this.mapObjects.get(m);
                if (mapObject1.getClass().getName().compareTo(mapObject2
                        .getClass().getName()) != 0)
                    return false;
                if (mapObject1.getName().compareTo(mapObject2.getName()) != 0)
                    return false;
            }
            return true;
        } catch (ClassCastException ex) {
            // Logs through a message supplier, so the message is built only if WARNING is enabled.
            logger.log(Level.WARNING,ex,ex::getMessage);
            return super.equals(obj);
        }
    }

    /**
     * Add a listener
     * @param listener listener to add
     */
    public void addListener(BasinListener listener) {
        // Notify methods copy the list under this same lock and call listeners outside it, so a
        // listener added or removed during a notice takes effect from the next notice.
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener
     * @param listener listener to remove
     */
    public void removeListener(BasinListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Set extent method
     * @param method 0 manual, 1 elements, 2 maps, 3 elements and maps
     */
    public void setExtentMethod(int method) {

        // The unchanged test comes before the range test; an out-of-range value such as 4 is
        // ignored silently and the old method is kept.
        if (this.extentMethod == method) {
            return;
        }

        // Only 0 to 3 are accepted, matching the four words that loadFromEntries and
        // writeProperties use.
        if ((method < 0) || (method > 3)) {
            return;
        }

        this.extentMethod = method;
        notifyExtentMethodChanged();
    }

    /** The extent method: 0 manual, 1 elements, 2 maps, 3 elements and maps. */
    public int getExtentMethod() {
        return this.extentMethod;
    }

    /** Sets the maximum view as given, undefined (NaN) bounds included; the reader clears the views so. */
    public void setExtent(WorldRect worldRect) {
        // Unlike setMaximumView, this skips the validity and change checks, notifies every time
        // and leaves the extent method unchanged.
        this.maximumView.copy(worldRect);
        notifyMaximumViewChanged();
    }

    /** Sets the last view as given, undefined (NaN) bounds included. */
    public void setDisplayExtent(WorldRect worldRect) {
        // Unlike setLastView, this skips the validity and change checks and notifies every time.
        this.lastView.copy(worldRect);
        notifyLastViewChanged();
    }

    /**
     * Set maximum view.
     * @param worldRect new maximum view
     */
    public void setMaximumView(WorldRect worldRect) {

        // An invalid rectangle is ignored with no notice.
        if (!worldRect.isValid()) {
            return;
        }

        // Validate that values have changed
        if(maximumView.isValid()) {
            // While the current view is valid, a rectangle whose four bounds each differ by less
            // than 1e-8, for example n off by 1e-9, counts as unchanged. A current view with
            // undefined bounds is always overwritten.
            if ((Math.abs(this.maximumView.n - worldRect.n) < 1.0e-08) &&
                    (Math.abs(this.maximumView.s - worldRect.s) < 1.0e-08) &&
                    (Math.abs(this.maximumView.w - worldRect.w) < 1.0e-08) &&
                    (Math.abs(this.maximumView.e - worldRect.e) < 1.0e-08)) {
                return;
            }
        }
        // set max view
        this.maximumView.copy(worldRect);
        // The view notice goes out first; after it, the method switches to manual (0), because an
        // explicit maximum view overrides fitting.
        notifyMaximumViewChanged();

        // set extent method
        setExtentMethod(0);
    }

    /**
     * Obtain the maximum view.
     * @return copy of the maximum view
     */
    public WorldRect getMaximumView()
    {
        // Returns a new rectangle, so callers can change it without affecting this object or
        // skipping notices.
        return new WorldRect(maximumView);
    }

    /**
     * Set last view.
     * @param worldRect new last view
     */
    public void setLastView(WorldRect worldRect)
    {
        // Same validity test and 1e-8 tolerance as setMaximumView, but the extent method is left
        // alone.
        if (!worldRect.isValid()) {
            return;
        }

        // Validate that values have changed
        if(lastView.isValid()) {
            if ((Math.abs(this.lastView.n - worldRect.n) < 1.0e-08) &&
                    (Math.abs(this.lastView.s - worldRect.s) < 1.0e-08) &&
                    (Math.abs(this.lastView.w - worldRect.w) < 1.0e-08) &&
                    (Math.abs(this.lastView.e - worldRect.e) < 1.0e-08)) {
                return;
            }
        }

        this.lastView.copy(worldRect);
        notifyLastViewChanged();
    }

    /**
     * Obtain last view.
     * @return last view
     */
    public WorldRect getLastView() {
        // Returns the live object, so changes made through it reach no listeners and do not mark
        // the model modified.
        return lastView;
    }

    /**
     * Compute extent of all elements with buffer
     * @return extent of all elements and buffer level
     */
    @JsonIgnore
    public GeoExtent getElementExtent() {
        // declare
        GeoExtent result;
        // Builds a fresh extent on each call, using icon locations plus the start points of
        // reaches. There is no single-element padding, and the maximum view is not changed.
        result = new GeoExtent();

        // get elements
        List                elements    = model.getElements(ElementType.UNSPECIFIED);
        BasinElement2       basinElement;
        int                 count;

        // A null or empty element list returns the untouched extent.
        if ((elements == null) || (elements.size() == 0)) {
            return result; // valid flag in result should be false
        }

        // get first element to set initial extent
        basinElement = (BasinElement2)elements.get(0);
        // Element 0 is handled here, which is why the loop below starts at index 1.
        ElementLocation basinLoc = basinElement.getLocation();
        result.extend(basinLoc.getX(), basinLoc.getY());
        // Reaches also add their end location
        if (basinElement.getElementType().equals(ElementType.REACH)) {
            result.extend(basinLoc.getStartX(), basinLoc.getStartY());
        }
        // get others and grow extent
        count = elements.size();
        for (int i=1; i < count; i++) {
            BasinElement2 basinEle = (BasinElement2)elements.get(i);
            ElementLocation basinEleLoc = basinEle.getLocation();

            // Obtain element icons
            result.extend(basinEleLoc.getX(), basinEleLoc.getY());
            // Reaches also add their end location
            if (basinEle.getElementType().equals(ElementType.REACH)) {
                result.extend(basinEleLoc.getStartX(), basinEleLoc.getStartY());
            }
        }

        // buffer extent
        if (buffer > 0) {
            // With X spanning 0 to 200, Y spanning 0 to 100 and buffer 20, deltaX is 0.5 × 0.20 ×
            // 200 = 20 and deltaY is 10. The result spans X -20 to 220 and Y -10 to 110; abs keeps
            // the width positive whatever the order of the bounds.
            double deltaX = 0.5 * ((double) buffer / 100.0) * Math.abs(result.getMaxX() - result.getMinX());
            double deltaY = 0.5 * ((double) buffer / 100.0) * Math.abs(result.getMaxY() - result.getMinY());
            // The new bounds are passed in the order maximum X, maximum Y, minimum X, minimum Y.
            result.set(result.getMaxX() + deltaX, result.getMaxY() + deltaY, result.getMinX() - deltaX, result.getMinY() - deltaY);
        }

        // return extent
        return result;
    }

    /**
     * Set flag for drawing icons in map.
     * @param draw true to draw icons
     */
    public void setDrawIcons(boolean draw) {
        // Turning off both icons and map objects is allowed here; validateState turns icons back
        // on when it runs.
        if (this.drawIcons == draw) {
            return;
        }

        this.drawIcons = draw;
        notifyDrawIconsChanged();
    }

    /**
     * Is model configured to draw icons in map?
     * @return true if icons are drawn
     */
    public boolean isDrawIcons(){
        return drawIcons;
    }

    /**
     *
     * @param mode 0 for no labels or 1 for name labels
     */
    public void setDrawIconLabels(int mode) {
        // The mode is not range-checked; loadFromEntries sets only 0 or 1.
        if (this.drawIconLabels == mode) {
            return;
        }

        this.drawIconLabels = mode;
        notifyDrawIconLabelsChanged();
    }

    public int getDrawIconLabels() {
        return this.drawIconLabels;
    }

    /**
     * Set flag for drawing map objects in map.
     * @param draw true to draw map objects
     */
    public void setDrawMapObjects(boolean draw){
        if (this.drawMapObjects == draw) {
            return;
        }

        this.drawMapObjects = draw;
        notifyDrawMapObjectsChanged();
    }

    /**
     * Is model configured to draw map objects in map?
     * @return true if map objects are drawn
     */
    public boolean isDrawMapObjects(){
        return drawMapObjects;
    }

    /**
     * Set flag for drawing gridlines in map.
     * @param draw true to draw gridlines
     */
    @Deprecated
    public void setDrawGridlines(boolean draw)
    {
        // Although deprecated, the flag is still stored, notified, compared in equals, loaded and
        // written.
        if (this.drawGridlines == draw) {
            return;
        }

        this.drawGridlines = draw;
        notifyDrawGridlinesChanged();
    }

    /**
     * Are we drawing the hill shade layer
     * @return true if the hill shade layer is drawn
     */
    public boolean isDrawHillShadeLayer() {
        return drawHillShadeLayer;
    }

    /**
     * Controls whether we are drawing or not drawing the hill shade layer
     * @param drawHillShadeLayer true to draw the hill shade layer
     */
    public void setDrawHillShadeLayer(boolean drawHillShadeLayer) {
        if (this.drawHillShadeLayer == drawHillShadeLayer) {
            return;
        }

        this.drawHillShadeLayer = drawHillShadeLayer;
        notifyDrawHillShadeChanged();
    }

    /**
     * Are we drawing the color ramp elevation layer
     * @return true if the elevation layer is drawn
     */
    public boolean isDrawElevationLayer() {
        return drawElevationLayer;
    }

    /**
     * Controls whether we are drawing or not drawing the elevation layer
     * @param drawElevationLayer true to draw the elevation layer
     */
    public void setDrawElevationLayer(boolean drawElevationLayer) {
        if (this.drawElevationLayer == drawElevationLayer) {
            return;
        }

        this.drawElevationLayer = drawElevationLayer;
        notifyDrawElevationChanged();
    }

    /**
     * Get the current elevation layer color palette
     * @return color palette name
     */
    public String getElevationLayerColorPalette() {
        return elevationLayerColorPalette;
    }

    /**
     * set the current elevation layer color palette
     * @param colorPalette color palette name
     */
    public void setElevationLayerColorPalette(String colorPalette) {
        // Null-safe comparison, so setting null over null, or the same name, sends no notice.
        if (this.elevationLayerColorPalette == null ? colorPalette == null : this.elevationLayerColorPalette.equals(colorPalette)) {
            return;
        }

        this.elevationLayerColorPalette = colorPalette;
        notifyPaletteChanged();
    }

    /**
     * Set whether the elevation color ramp scale is ignored
     * @param ignoreElevationColorRampScale true to ignore the scale
     */
    public void setIgnoreElevationColorRampScale(boolean ignoreElevationColorRampScale) {
        if (this.ignoreElevationColorRampScale == ignoreElevationColorRampScale) {
            return;
        }

        this.ignoreElevationColorRampScale = ignoreElevationColorRampScale;
        notifyIgnoreScaleChanged();
    }

    /**
     * Set value to use interpolation for the elevation layer
     * @param useInterpolated true to use an interpolated color ramp
     */
    public void setUseInterpolatedColorRamp(boolean useInterpolated) {
        // The unchanged test keeps repeated calls from marking the model modified.
        if (this.useInterpolatedColorRamp == useInterpolated) {
            return;
        }

        this.useInterpolatedColorRamp = useInterpolated;

        notifyInterpolatedChanged();
    }

    /**
     * Set the new value for fixing element locations.
     * @param fix Whether element locations should be fixed.
     */
    public void setFixElementLocations(boolean fix) {
        // The unchanged test keeps repeated calls from marking the model modified.
        if (this.fixElementLocations == fix) {
            return;
        }

        this.fixElementLocations = fix;
        notifyFixLocationsChanged();
    }

    /**
     * Is the model configured to fix element locations?
     * @return Whether element locations should be fixed.
     */
    public boolean isFixElementLocations() {
        return this.fixElementLocations;
    }

    /**
     * Set the new value for fixing hydrologic order.
     * @param fix Whether hydrologic order should be fixed.
     */
    public void setFixHydrologicOrder(boolean fix) {
        // This unchanged test keeps suspend and resume calls on the element manager paired one for
        // one, since each real change makes exactly one of them.
        if (this.fixHydrologicOrder == fix) {
            return;
        }

        this.fixHydrologicOrder = fix;

        if (this.fixHydrologicOrder) {
            // Suspends element-manager notifications while the order is fixed; clearing the flag
            // resumes them. This needs a non-null model.
            model.getElementManager().suspendNotifications();
        } else {
            model.getElementManager().resumeNotifications();
        }

        notifyFixOrderChanged();
    }

    /**
     * Alias of isFixHydrologicOrder, excluded from JSON so the flag is not serialized twice.
     */
    @JsonIgnore
    public boolean isHydrologicOrderLocked() {
        return isFixHydrologicOrder();
    }

    /**
     * Is the model configured to fix hydrologic order?
     * @return Whether hydrologic order should be fixed.
     */
    public boolean isFixHydrologicOrder() {
        return this.fixHydrologicOrder;
    }

    /**
     * Set flag for drawing flow direction arrows on links.
     * @param draw True if they should be drawn.
     */
    public void setDrawFlowDirection(boolean draw) {
        if (this.drawFlowDirection == draw) {
            return;
        }

        this.drawFlowDirection = draw;
        notifyFlowDirectionChanged();
    }

    /**
     * Is model configured to draw flow direction arrows on links?
     * @return True if flow direction arrows on links
     */
    public boolean isDrawFlowDirection() {
        return this.drawFlowDirection;
    }

    /**
     * Obtain map objects
     * @param onfilesystem whether or not should we only return map objects with data on the filesysem
     * @return new list of the map objects
     */
    public List<MapObject> getMapObjects(boolean onfilesystem) {
        // The returned list is new, but it holds the same MapObject instances, so changes to a
        // map's identifier affect this object.
        List<MapObject> result = new ArrayList<>();
        for (MapObject mapObject: mapObjects) {
            // check backing store
            if (onfilesystem) {
                // With onfilesystem set, a map is kept only if FileUtil.exists reports its path
                // present.
                if (FileUtil.exists(mapObject.getMapIdentifier().getPath())){
                    result.add(mapObject);
                }
                continue;
            }
            result.add(mapObject);
        }
        return result;
    }

    /**
     * Set basin to legal state
     * @return diagnostic status
     */
    protected int validateState()
    {
        // status is never changed, so this returns 0. It only corrects settings, each through its
        // setter, so each correction notifies listeners.
        int status = 0;

        // ensure that extent method has legal value
        if (     (this.extentMethod == 3)
                || (this.extentMethod == 2)) {

            // ensure legal value is present
            if (this.mapObjects.size() < 1) {
                // A method that needs maps (2 or 3) falls back to elements (1) when no map objects
                // are loaded.
                setExtentMethod(1);
            }
        }

        // ensure that elements or maps are being drawn
        if ( (!isDrawIcons())
                && (!isDrawMapObjects())) {
            // Guarantees that something is drawn, by turning icons on when neither icons nor map
            // objects are drawn.
            setDrawIcons(true);
        }

        // return validity
        return status;
    }

    /**
     * Notify buffer size change
     */
    private void notifyBufferChanged() {
        // Each notify method marks the model modified first, copies the listeners under the lock
        // and calls them outside it, so a slow or re-entrant listener does not hold the lock.
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.bufferChanged(buffer);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyMapObjectsChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            // Passes the live map list rather than a copy.
            listener.mapObjectsChanged(mapObjects);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyFlowDirectionChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawFlowDirectionChanged(drawFlowDirection);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyDrawIconsChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawIconsChanged(drawIcons);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyDrawIconLabelsChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawIconLabelsChanged(drawIconLabels);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyDrawMapObjectsChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawMapObjectsChanged(drawMapObjects);
        }
    }

    /**
     * Notify listeners
     */
    private void notifyDrawGridlinesChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawGridlinesChanged(drawGridlines);
        }
    }

    /**
     * notify listeners
     * @param coordinateSystem new coordinate system
     */
    private void notifyCoordinateSystemChanged(String coordinateSystem){
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.coordinateSystemChanged(coordinateSystem);
        }
    }

    /**
     * notify listeners
     * @param file elevation raster file
     * @param band raster band
     */
    private void notifyElevationRasterChanged(String file, int band) {
        // No model.setModified call here, and null entries in the list are skipped only in this
        // notice.
        List<BasinListener>	temp;
        synchronized(listeners) {
            temp	= new ArrayList<>(listeners);
        }

        for (BasinListener basinListener : temp) {
            if (basinListener != null) {
                basinListener.elevationRasterChanged(file, band);
            }
        }
    }

    /**
     * notify listeners
     */
    private void notifyDrawHillShadeChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawHillShadeLayerChanged(drawHillShadeLayer);
        }
    }

    /**
     * notify listeners
     */
    private void notifyDrawElevationChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.drawElevationLayerChanged(drawElevationLayer);
        }
    }

    /**
     * notify listeners
     */
    private void notifyPaletteChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.elevationLayerColorPaletteChanged(elevationLayerColorPalette);
        }
    }

    /**
     * notify listeners
     */
    private void notifyIgnoreScaleChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.ignoreElevationColorRampScaleChanged(ignoreElevationColorRampScale);
        }
    }

    /**
     * notify listeners
     */
    private void notifyInterpolatedChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.useInterpolatedColorRampChanged(useInterpolatedColorRamp);
        }
    }

    /**
     * notify listeners
     */
    private void notifyFixLocationsChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.fixElementLocationsChanged(fixElementLocations);
        }
    }

    /**
     * notify listeners
     */
    private void notifyFixOrderChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.fixHydrologicOrderChanged(fixHydrologicOrder);
        }
    }

    /**
     * notify listeners
     */
    private void notifyExtentMethodChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            listener.extentMethodChanged(extentMethod);
        }
    }

    /**
     * notify listeners
     */
    private void notifyLastViewChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            // Passes the live last-view object, which later setters copy into.
            listener.lastViewChanged(lastView);
        }
    }

    /**
     * notify listeners
     */
    private void notifyMaximumViewChanged() {
        model.setModified(true);
        List<BasinListener> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        for (BasinListener listener: temp) {
            // Passes the current maximum-view object; after computeExtent assigns a new one, the
            // rectangle passed earlier is no longer the field's value.
            listener.maximumViewChanged(maximumView);
        }
    }

    /**
     * Initialize properties
     * @param lines parsed line entries
     */
    public void loadFromEntries(List<ParsedLine> lines, String dataLocation, String projectFilename)
    {
        // declare locals
        List<Boolean> displayMaps = new ArrayList<>();
        // The shown flags and scales are gathered in file order and matched to the map objects by
        // index after all lines are read.
        List<Integer> minScales = new ArrayList<>();
        List<Integer> maxScales = new ArrayList<>();

        // initialize locals
        ParsedLine	line;
        // Bounds that are missing from the file stay 0, which gives a zero-area rectangle and
        // triggers the fallbacks after the loop.
        double 		lastViewN 			= 0.0;
        double 		lastViewS 			= 0.0;
        double 		lastViewW 			= 0.0;
        double 		lastViewE 			= 0.0;
        double		maxViewN 			= 0.0;
        double		maxViewS 			= 0.0;
        double		maxViewW 			= 0.0;
        double		maxViewE 			= 0.0;
        // The extent method is held back and applied after the views, because setMaximumView
        // switches to manual and computeExtent switches to elements; applying it last lets the
        // file's value win.
        int			extentMethod        = 1;
        String 		mapType 			= null;
        boolean		mapAdded 			= false;
        boolean		mapShown 			= false;
        int			minScale 			= 0;
        int			maxScale 			= 0;
        int			indexa 				= 0;
        int			indexb      		= 0;

        // iterate to extract data
        indexa = -1;
        indexb = lines.size();
        // Skips lines already consumed and marks each recognized key used; unrecognized lines stay
        // unused.
        while ((++indexa) < indexb) {
            line = lines.get(indexa);
            if (line.used) {
                continue;
            }

            // process based on key
            if (line.key.compareToIgnoreCase("basinschematicproperties") == 0) {
                // The section header line is only consumed.
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("coordinatesystem") == 0){
                // The coordinate system is stored even when empty or null, as given.
                setCoordinateSystem(line.value);
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("lastviewn") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    // A malformed number throws NumberFormatException out of this method, and no
                    // handler here catches it.
                    lastViewN = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("lastviews") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    lastViewS = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("lastvieww") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    lastViewW = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("lastviewe") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    lastViewE = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("maximumviewn") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    maxViewN = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("maximumviews") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    maxViewS = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("maximumvieww") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    maxViewW = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("maximumviewe") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    maxViewE = Double.parseDouble(line.value);
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("extentmethod") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    // Text matching none of the four words leaves the method at 1, elements.
                    if (line.value.compareToIgnoreCase("manual") == 0) {
                        extentMethod = 0;
                    }
                    else if (line.value.compareToIgnoreCase("elements") == 0) {
                        extentMethod = 1;
                    }
                    else if (line.value.compareToIgnoreCase("maps") == 0) {
                        extentMethod = 2;
                    }
                    else if (line.value.compareToIgnoreCase("elements maps") == 0) {
                        extentMethod = 3;
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("buffer") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    // Goes through setBuffer, so a loaded buffer different from the current one
                    // notifies listeners.
                    setBuffer(Integer.parseInt(line.value));
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("drawicons") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    // Any value other than "yes", in any case, means false, so "No" and "true"
                    // both turn icons off.
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawIcons(true);
                    }
                    else {
                        setDrawIcons(false);
                    }
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("elevationrasterfile") == 0) {
                // The path is expanded relative to the project file and then resolved against the
                // data location; band 0 is a placeholder until a band line follows.
                setElevationRasterFile(FileUtil.resolve(dataLocation, FileUtil.expandPath(line.value, projectFilename)), 0, true);
                line.used = true;
            } else if (line.key.compareToIgnoreCase("elevationrasterfilebandid") == 0) {
                // The band value is trimmed before parsing; a missing value throws.
                setElevationRasterBand(Integer.parseInt(line.value.trim()));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("drawhillshadelayer") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawHillShadeLayer(true);
                    } else {
                        setDrawHillShadeLayer(false);
                    }
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("elevationlayercolorpalette") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    setElevationLayerColorPalette(line.value);
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ignoreelevationcolorrampscale") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setIgnoreElevationColorRampScale(true);
                    } else {
                        setIgnoreElevationColorRampScale(false);
                    }
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("useinterpolatedcolorrampforelevationlayer") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setUseInterpolatedColorRamp(true);
                    } else {
                        setUseInterpolatedColorRamp(false);
                    }
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("colorrampopacitylevelforelevationlayer") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    // Stored directly, with no notice and no modified mark.
                    colorRampOpacityLevel = Double.parseDouble(line.value);
                }
                line.used = true;

            } else if (line.key.compareToIgnoreCase("drawelevationlayer") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawElevationLayer(true);
                    } else {
                        setDrawElevationLayer(false);
                    }
                }
                line.used = true;
            } else if (line.key.compareToIgnoreCase("drawiconlabels") == 0) {
                if (line.value != null && line.value.length() > 0) {
                    // "yes" and "Name" map to 1, and "no" and "None" map to 0; any other value
                    // leaves the mode unchanged.
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawIconLabels(1);
                    } else if (line.value.compareToIgnoreCase("no") == 0) {
                        setDrawIconLabels(0);
                    } else if (line.value.compareToIgnoreCase("None") == 0) {
                        setDrawIconLabels(0);
                    } else if (line.value.compareToIgnoreCase("Name") == 0) {
                        setDrawIconLabels(1);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("drawmapobjects") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawMapObjects(true);
                    }
                    else {
                        setDrawMapObjects(false);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("fixelementlocations") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setFixElementLocations(true);
                    }
                    else {
                        setFixElementLocations(false);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("fixhydrologicorder") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        // Goes through the setter, so loading "yes" also suspends element-manager
                        // notifications.
                        setFixHydrologicOrder(true);
                    }
                    else {
                        setFixHydrologicOrder(false);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("drawgridlines") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawGridlines(true);
                    }
                    else {
                        setDrawGridlines(false);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("drawflowdirection") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("yes") == 0) {
                        setDrawFlowDirection(true);
                    }
                    else {
                        setDrawFlowDirection(false);
                    }
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("map") == 0) {
                if ((line.value != null) && (line.value.length() > 0)) {
                    // A "Map" line starts a new map block and resets mapAdded. An empty type sets
                    // mapType to null, so the rest of that block adds no map.
                    mapType = line.value;
                }
                else {
                    mapType = null;
                }
                mapAdded = false;
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("mapfilename") == 0) {

                // Only add map if map is line is complete
                if ((mapType != null) && (line.value != null) && (line.value.length() > 0)) {
                    // create new map
                    int mapCount = mapObjects.size();
                    // The status code is ignored; whether a map was added is judged by list
                    // growth, because 0 is also returned for skipped maps.
                    addMapObject(mapType, FileUtil.resolve(dataLocation, FileUtil.expandPath(line.value, projectFilename)));
                    mapAdded = mapObjects.size() > mapCount;
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("mapshown") == 0) {
                // A shown flag is recorded only right after a map was actually added, which keeps
                // displayMaps aligned with the map list.
                if (mapAdded && (line.value != null) && (line.value.length() > 0)) {
                    if (line.value.compareToIgnoreCase("no") == 0) {
                        mapShown = false;
                    }
                    else {
                        mapShown = true;
                    }
                    displayMaps.add(new Boolean(mapShown));
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("minimumscale") == 0) {
                if ((mapType != null) && (line.value != null) && (line.value.length() > 0)) {
                    // Scales are recorded whenever a map type is set, even if no map was added;
                    // they are applied only when their count equals the map count.
                    minScale = Integer.valueOf(line.value).intValue();
                    minScales.add(new Integer(minScale));
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("maximumscale") == 0) {
                if ((mapType != null) && (line.value != null) && (line.value.length() > 0)) {
                    maxScale = Integer.valueOf(line.value).intValue();
                    maxScales.add(new Integer(maxScale));
                }
                line.used = true;
            }
            else if (line.key.compareToIgnoreCase("end") == 0) {
                line.used = true;
            }
        }

        // initialize view from loaded data
        WorldRect initMax = new WorldRect(maxViewW,maxViewN,maxViewE,maxViewS);
        // The rectangle takes west, north, east and south in that order. A positive area uses the
        // file's maximum view; otherwise the extent is computed from the elements.
        if (initMax.area() > 0) {
            setMaximumView(initMax);
        }
        else {
            computeExtent();
        }
        WorldRect initLast = new WorldRect(lastViewW, lastViewN, lastViewE, lastViewS);
        if (initLast.area() > 0) {
            // With no usable last view in the file, the last view becomes a copy of the maximum
            // view.
            setLastView(initLast);
        }
        else {
            setLastView(getMaximumView());
        }
        // Applied after both views, so the file's method replaces the one that setMaximumView or
        // computeExtent chose.
        setExtentMethod(extentMethod);

        // adjust map visibility, and set minimum and maximum scale values
        // only if displayed value found
        if (displayMaps.size() > 0) {
            // Per-map settings are applied only when at least one shown flag was recorded.
            List<MapObject> maps    = getMapObjects(false);
            MapObject       map;
            MapIdentifier 	mapIdentifier;
            int             index   = 0;
            int             limit   = maps.size();

            // process
            for (index=0; index < limit; index++) {
                map = maps.get(index);
                mapIdentifier = map.getMapIdentifier();
                // The i-th recorded flag goes to the i-th map in list order.
                mapIdentifier.setMapShown(displayMaps.get(index));
                // Scale lists are used only when their size matches the map count exactly; with 3
                // maps and 2 minimum scales, no minimum scale is set.
                if (minScales.size() == maps.size()) {
                    mapIdentifier.setMinimumScale(minScales.get(index));
                }
                if (maxScales.size() == maps.size()) {
                    mapIdentifier.setMaximumScale(maxScales.get(index));
                }
            }
        }

        // diagnostic status
        this.validateState();
    }

    /**
     * Write properties to file.
     *
     * @param writer print writer to write to.
     */
    public void writeProperties(PrintWriter writer)
    {
        // Apart from spaces and case, each label matches a key that loadFromEntries checks, for
        // example "Last View N" and "lastviewn".
        writer.println("Basin Schematic Properties:");
        if (hasCoordinateSystem()){
            writer.println("     Coordinate System: " + this.coordinateSystem);
        }
        // Undefined bounds are written as Double.toString prints NaN.
        writer.println("     Last View N: " + Double.toString(lastView.n));
        writer.println("     Last View S: " + Double.toString(lastView.s));
        writer.println("     Last View W: " + Double.toString(lastView.w));
        writer.println("     Last View E: " + Double.toString(lastView.e));
        writer.println("     Maximum View N: " + Double.toString(maximumView.n));
        writer.println("     Maximum View S: " + Double.toString(maximumView.s));
        writer.println("     Maximum View W: " + Double.toString(maximumView.w));
        writer.println("     Maximum View E: " + Double.toString(maximumView.e));
        // The numeric method is written as one of the four words that loadFromEntries maps back to
        // 0 to 3.
        if (this.extentMethod == 0) {
            writer.println("     Extent Method: Manual");
        }
        else if (this.extentMethod == 1) {
            writer.println("     Extent Method: Elements");
        }
        else if (this.extentMethod == 2) {
            writer.println("     Extent Method: Maps");
        }
        else if (this.extentMethod == 3) {
            writer.println("     Extent Method: Elements Maps");
        }
        writer.println("     Buffer: " + Integer.toString(buffer));
        if (this.drawIcons) {
            writer.println("     Draw Icons: Yes");
        }
        else {
            writer.println("     Draw Icons: No");
        }
        // A label mode other than 0 or 1 writes no line, and the loader then keeps its default of
        // 1.
        if (this.drawIconLabels == 0) {
            writer.println("     Draw Icon Labels: None");
        } else if (this.drawIconLabels == 1) {
            writer.println("     Draw Icon Labels: Name");
        }
        if (this.drawMapObjects) {
            writer.println("     Draw Map Objects: Yes");
        }
        else {
            writer.println("     Draw Map Objects: No");
        }
        if (this.drawGridlines) {
            writer.println("     Draw Gridlines: Yes");
        }
        else {
            writer.println("     Draw Gridlines: No");
        }
        if (this.drawFlowDirection) {
            writer.println("     Draw Flow Direction: Yes");
        }
        else {
            writer.println("     Draw Flow Direction: No");
        }
        // The file and band lines are written only while a raster file is set.
        if (elevationRasterFile != null && !elevationRasterFile.isEmpty()){
            writer.println("     Elevation Raster File: " + getElevationRasterFile());
            writer.println("     Elevation Raster File Band Id: " + getElevationRasterBand());
        }
        writer.println("     Draw HillShade Layer: " + (this.drawHillShadeLayer ? "Yes" : "No"));
        writer.println("     Draw Elevation Layer: " + (this.drawElevationLayer ? "Yes" : "No"));
        writer.println("     Elevation Layer Color Palette: " + elevationLayerColorPalette);
        writer.println("     Ignore Elevation Color Ramp Scale: " + (this.ignoreElevationColorRampScale ? "Yes" : "No"));
        writer.println("     Use Interpolated Color Ramp for Elevation Layer: " + (this.useInterpolatedColorRamp ? "Yes" : "No"));
        // Written as a double, matching the Double.parseDouble call in the loader.
        writer.println("     Color Ramp Opacity Level for Elevation Layer: " + colorRampOpacityLevel);

        if (this.fixElementLocations) {
            writer.println("     Fix Element Locations: Yes");
        }
        else {
            writer.println("     Fix Element Locations: No");
        }
        if (this.fixHydrologicOrder) {
            writer.println("     Fix Hydrologic Order: Yes");
        }
        else {
            writer.println("     Fix Hydrologic Order: No");
        }
        if ((mapObjects != null) && (mapObjects.size() > 0)) {
            for (int i = 0; i < mapObjects.size(); i++) {
                MapObject mapObject = mapObjects.get(i);
                // The fully qualified class name is written so that addMapObject can load the
                // class again by name.
                writer.println("     Map: " + mapObject.getClass().getName());
                String path = mapObject.getMapIdentifier().getPath();
                // The path is written relative to the data location, and the loader resolves it
                // against the data location it is given.
                writer.println("     Map File Name: " + FileUtil.relativize(DataUtil.getDataLocation(), path));
                writer.println("     Minimum Scale: " + mapObject.getMapIdentifier().getMinimumScale());
                writer.println("     Maximum Scale: " + mapObject.getMapIdentifier().getMaximumScale());
                // The shown flag follows the scales, so the loader records it in the same per-map
                // order.
                if (mapObject.getMapIdentifier().getMapShown()) {
                    writer.println("     Map Shown: Yes");
                }
                else {
                    writer.println("     Map Shown: No");
                }
            }
        }
        // Closes the section; loadFromEntries consumes this line as the "end" key.
        writer.println("End:");
    }

}
