/*
 * Keeps graph styling between rebuilds. It holds line properties keyed by line name with the
 * expired suffix removed, per-viewport line names, viewport properties and marker points, plus the
 * title, the legend and the frame location. GraphPanelBase fills it in saveState and reads it back
 * after a new layout. The map getters return shallow copies, so callers can't change the cache's
 * own maps but do share the lists inside them.
 */
package hms.gui.results;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dMarkerPointProperties;
import hec.gfx2d.LegendPanelProp;
import hec.gfx2d.TitleDrawProp;
import hec.gfx2d.ViewportDrawProp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * store graph elements for later redrawing.
 */
public class GraphCache {
    private final Map<String, G2dLineProperties> lineProps = new HashMap<>();

    private TitleDrawProp titleProps;

    private final Map<String, ViewportDrawProp> viewportProps = new HashMap<>();
    private final Map<String, List<G2dMarkerPointProperties>> markerPoints = new HashMap<>();
    /**
     * Each line name appears in at most one viewport's list, and only once; addLineName keeps this
     * rule.
     */
    private final Map<String, List<String>> lineNames = new HashMap<>();
    private LegendPanelProp legendProps;
    private GraphPoint frameLocation;

    public Map<String, G2dLineProperties> getLineProps() {
        return new HashMap<>(lineProps);
    }

    public TitleDrawProp getTitleProps() {
        return titleProps;
    }

    public LegendPanelProp getLegendProps() {
        return legendProps;
    }

    public Map<String, ViewportDrawProp> getViewportProps() {
        return new HashMap<>(viewportProps);
    }

    public Map<String, List<G2dMarkerPointProperties>> getMarkerPoints() {
        return new HashMap<>(markerPoints);
    }

    public GraphPoint getFrameLocation() {
        return frameLocation;
    }

    public void setTitleProps(TitleDrawProp titleProps) {
        this.titleProps = titleProps;
    }

    public void putLineProps(String name, G2dLineProperties props) {
        this.lineProps.put(CurveFactory.removeExpiredSuffix(name), props);
    }

    public void addLineName(String vpName, String lineName) {
        lineName = CurveFactory.removeExpiredSuffix(lineName);

        List<String> lineNames = this.lineNames.get(vpName);

        if (lineNames == null) {
            lineNames = new ArrayList<>();
        }

        // The name is removed from every list first, including this viewport's own list when it
        // exists. A repeated name is therefore not duplicated, and a name held by another viewport
        // moves here. Example: Flow saved under vp1 and then added under vp2 ends up only in vp2.
        removeLineName(lineName);

        lineNames.add(lineName);

        this.lineNames.put(vpName, lineNames);
    }

    /**
     * remove instances of lineName in all viewports.
     */
    private void removeLineName(String lineName) {
        lineName = CurveFactory.removeExpiredSuffix(lineName);

        for (Map.Entry<String, List<String>> entry : this.lineNames.entrySet()) {
            List<String> lineNames = entry.getValue();

            lineNames.remove(lineName);
        }
    }

    public void setLegendProps(LegendPanelProp legendProps) {
        this.legendProps = legendProps;
    }

    public void putViewportProps(String vpName, ViewportDrawProp viewportProps) {
        this.viewportProps.put(vpName, viewportProps);
    }

    public void putMarkerPoints(String vpName, List<G2dMarkerPointProperties> markerPoints) {
        this.markerPoints.put(vpName, markerPoints);
    }

    public void setFrameLocation(int x, int y) {
        this.frameLocation = new GraphPoint(x,y);
    }

    /**
     * Only the line properties, title and frame location are cleared. Line names and the other
     * maps remain, so hasSavedState stays true afterwards.
     */
    public void clearCache() {
        this.lineProps.clear();
        this.titleProps = null;
        this.frameLocation = null;
    }

    public boolean hasSavedState() {
        return !lineNames.isEmpty();
    }

    /**
     * Compares the name exactly as given against the stored names, which had the suffix stripped.
     * Returns null when no viewport holds it.
     */
    public String findLineOwner(String lineName) {
        String name = null;

        for (Map.Entry<String, List<String>> entry : lineNames.entrySet()) {
            List<String> curveList = entry.getValue();

            if (curveList.contains(lineName)) {
                name = entry.getKey();
                break;
            }
        }

        return name;
    }
}
