package hms.model.basin;

import hec.map.MapObject;
import hec.map.WorldRect;

import java.util.ArrayList;

/**
 * Told by {@link BasinSchematicProperties} when one of the basin's display settings changes; each
 * call carries the new value.
 */
public interface BasinListener {

    void bufferChanged(int buffer);

    void mapObjectsChanged(ArrayList<MapObject> mapObjects);

    void drawFlowDirectionChanged(boolean drawFlowDirection);

    void drawIconsChanged(boolean drawIcons);

    void drawIconLabelsChanged(int drawIconLabels);

    void drawMapObjectsChanged(boolean drawMapObjects);

    void drawGridlinesChanged(boolean drawGridlines);

    void coordinateSystemChanged(String coordinateSystem);

    void drawHillShadeLayerChanged(boolean drawHillShadeLayer);

    void drawElevationLayerChanged(boolean drawElevationLayer);

    void elevationLayerColorPaletteChanged(String elevationLayerColorPalette);

    void ignoreElevationColorRampScaleChanged(boolean ignoreElevationColorRampScale);

    void useInterpolatedColorRampChanged(boolean useInterpolatedColorRamp);

    void fixElementLocationsChanged(boolean fixElementLocations);

    void fixHydrologicOrderChanged(boolean fixHydrologicOrder);

    void extentMethodChanged(int extentMethod);

    void lastViewChanged(WorldRect lastView);

    void maximumViewChanged(WorldRect maximumView);

    void elevationRasterChanged(String file, int band);

    /**
     * Called when the properties are disposed; the listener lets go of them.
     */
    void dispose();
}
