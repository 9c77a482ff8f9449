package hms.model.basin;

import hec.map.MapObject;
import hec.map.WorldRect;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base listener for view changes; subclasses override the hooks they need.
 */
public class BasinListenerHolder implements BasinListener {

    /** The view being adapted.**/
    protected BasinSchematicProperties listener;

    /**
     * Constructor for establishing a listener hook to a view element.
     *
     * @param view The view has to adapt.
     */
    public BasinListenerHolder(BasinSchematicProperties view) {
        // The view must be non-null, because it is dereferenced at once to register this holder.
        // Every hook below is an empty default that subclasses override as needed.
        this.listener = view;
        // Registration happens before any subclass constructor body runs, so a callback made
        // during addListener would see uninitialized subclass fields.
        this.listener.addListener(this);
    }

    /**
     * Detaches the adapter from its view,
     * allowing garbage collection to dispose of the view if necessary.
     */
    public void detach() {
        // Null-safe, so detach can be called more than once; after the first call the view
        // reference is null and later calls do nothing.
        Optional.ofNullable(this.listener).ifPresent(l -> l.removeListener(this));
        // Clearing the field drops this holder's reference to the view; subclasses that read
        // listener after detach get null.
        this.listener = null;
    }

    /**
     * Notifies the view of a reverse order display.
     *
     * @param reverse A true value indicates the view should be reversed.
     */
    public void reverseOrderChanged(boolean reverse) {}

    /**
     * Notifies the view of a change in the item count.
     *
     * @param numItems The new item count
     */
    public void itemCountChanged(int numItems) {}

    /**
     * Notifies the view of a change in the sort order of the view.
     *
     * @param value True, if ordered.
     */
    public void sortOrderChanged(boolean value) {}

    /**
     * Notifies the view of a change in data rendering of the view.
     *
     * @param value True, if visible.
     */
    public void dataVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in time rendering of the view.
     *
     * @param value True, if visible.
     */
    public void timeVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in value rendering of the view.
     *
     * @param value True, if visible.
     */
    public void valueVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in units display of the view.
     *
     * @param value True, if visible.
     */
    public void unitsVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in the connectivity display mode.
     *
     * @param mode The mode of display connections
     */
    public void connectionModeChanged(int mode) {}

    /**
     * Notifies the view of a change in the value display mode.
     *
     * @param mode The mode of display values
     */
    public void valueModeChanged(int mode) {}

    /**
     * Notifies the view of a change in the view extents.
     *
     * @param range The new view extents.
     */
    public void extentsChanged(WorldRect range) {}

    /**
     * Notifies the view of a change in the full view extents.
     *
     * @param range The new full view extents.
     */
    public void fullExtentsChanged(WorldRect range) {}

    /**
     * Notifies the view of a change in the current date.
     *
     * @param date The new current date
     */
    public void currentDateChanged(String date) {}

    /**
     * Notifies the view of date information.
     *
     * @param newDate The new date string.
     * @param dateSize The length of the date string.
     */
    public void dateChanged(String newDate, int dateSize) {}

    /**
     * Notifies the view of a change in the gridlines visibility.
     *
     * @param value True, if visible.
     */
    public void gridlinesVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in the frame drawing visibility.
     *
     * @param value True, if visible.
     */
    public void frameVisibilityChanged(boolean value) {}

    /**
     * Notifies the view of a change in view status.
     *
     * @param value The status message
     */
    public void statusChanged(String value) {}

    /**
     * Notifies the view of a change in a display setting.
     *
     * @param value The new setting.
     */
    public void timeRenderingChanged(boolean value) {}

    /**
     * Notifies the view of a change in a display setting.
     *
     * @param value The new setting.
     */
    public void timeFormatChanged(boolean value) {}

    /**
     * Notifies the view of a change in the topology.
     *
     * @param list The new of new MapObject
     */
    public void topologyChanged(List<MapObject> list) {}

    // The basin display settings the properties announce: those with a view hook above pass on
    // to it, the others are empty defaults for subclasses to override.

    @Override
    public void bufferChanged(int buffer) {}

    @Override
    public void mapObjectsChanged(ArrayList<MapObject> mapObjects) {
        topologyChanged(mapObjects);
    }

    @Override
    public void drawFlowDirectionChanged(boolean drawFlowDirection) {}

    @Override
    public void drawIconsChanged(boolean drawIcons) {}

    @Override
    public void drawIconLabelsChanged(int drawIconLabels) {}

    @Override
    public void drawMapObjectsChanged(boolean drawMapObjects) {}

    @Override
    public void drawGridlinesChanged(boolean drawGridlines) {
        gridlinesVisibilityChanged(drawGridlines);
    }

    @Override
    public void coordinateSystemChanged(String coordinateSystem) {}

    @Override
    public void drawHillShadeLayerChanged(boolean drawHillShadeLayer) {}

    @Override
    public void drawElevationLayerChanged(boolean drawElevationLayer) {}

    @Override
    public void elevationLayerColorPaletteChanged(String elevationLayerColorPalette) {}

    @Override
    public void ignoreElevationColorRampScaleChanged(boolean ignoreElevationColorRampScale) {}

    @Override
    public void useInterpolatedColorRampChanged(boolean useInterpolatedColorRamp) {}

    @Override
    public void fixElementLocationsChanged(boolean fixElementLocations) {}

    @Override
    public void fixHydrologicOrderChanged(boolean fixHydrologicOrder) {}

    @Override
    public void extentMethodChanged(int extentMethod) {
        onCountChanged(extentMethod);
    }

    @Override
    public void lastViewChanged(WorldRect lastView) {
        extentsChanged(lastView);
    }

    @Override
    public void maximumViewChanged(WorldRect maximumView) {
        fullExtentsChanged(maximumView);
    }

    @Override
    public void elevationRasterChanged(String file, int band) {}

    /** The properties are disposed: the holder lets go of them. */
    @Override
    public void dispose() {
        detach();
    }

    // Hooks of the holder's subclasses, empty by default.

    public void onCountChanged(int value) {}

    public void onFlagChanged(boolean value) {}

    public void setLayerActive(boolean active) {}

    public void setLevel(int level) {}

    public void setEnabledFlag(boolean enabled) {}

    public void onTimeSeries(String event, int top) {}

    public void onSelection(String name) {}

    public void setStreamLayerActive(boolean active) {}

    public void setReachLayerActive(boolean active) {}

    public void setLayerStyle(String style) {}

    public void onLayerRefresh(boolean enabled) {}

    public void onLayerUpdate(boolean updated) {}
}
