/*
 * Draws the point-like elements of the icons layer in three passes over one collected list: an
 * outline for every element, then hidden elements, then shown ones, so shown elements end up on
 * top. Only reservoirs, junctions, diversions, sinks and sources are drawn, and only while
 * mapContext.isSubbasinLabelOn() is false. Each element is passed as its own style, so drawElement
 * culls it against the draw bounds. Every pass stops at its next element once the cancelled flag
 * is set.
 */
package hms.map.layer;

import hec.map.MapScale;

import hms.map.MapPanel;
import hms.map.color.ColorScheme;
import hms.geo.transform.CoordinateTransform;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel2;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.ElementGroup;
import hms.model.project.ElementType;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class ElementPointLayer extends BasinMapLayer {

    private static Logger logger3 = Logger.getLogger(ElementPointLayer.class.getName());

    public ElementPointLayer(String name, MapPanel parent, BasinModel2 basinModel, MapScale scale, CoordinateTransform transform, Set<Basin> basins, ColorScheme colorScheme) {
        super(name, parent, basinModel, scale, transform, basins, colorScheme);
    }

    @Override
    public void drawContents(Graphics2D g) {
        float pixelScale = getSymbolSize(getDrawBounds());
        ElementGroup allElements = basinModel.getMapLayers().findIconsLayer();
        // A null group ends the paint; a non-null group that is not an ElementCollection makes the
        // cast throw, and paint logs that.
        if(allElements == null) return;
        List<BasinElement> nodes = ((ElementCollection)allElements).collectElements(ElementType.UNSPECIFIED);
        drawNodeOutlines(g, nodes);
        drawDisabledNodes(g, pixelScale, nodes);
        drawEnabledNodes(g, pixelScale, nodes);
    }

    private void drawEnabledNodes(Graphics2D g, float pixelScale, List<BasinElement> nodes) {
        for (BasinElement BasinNode: nodes) {
            if (cancelled.get()) break;
            if (!BasinNode.isShown()) continue;
            drawNode(g, pixelScale,  BasinNode);
        }
    }

    private void drawDisabledNodes(Graphics2D g, float pixelScale, List<BasinElement> nodes) {
        for (BasinElement BasinNode: nodes) {
            if (cancelled.get()) break;
            if (BasinNode.isShown()) continue;
            drawNode(g, pixelScale, BasinNode);
        }
    }

    private void drawNodeOutlines(Graphics2D g, List<BasinElement> nodes) {
        for (BasinElement BasinNode: nodes) {
            if (cancelled.get()) break;
            drawElementOutline(BasinNode, g, getDrawBounds());
        }
    }

    private void drawNode(Graphics2D g, float pixelScale, BasinElement node) {
        switch (node.getType()) {
            case RESERVOIR:
            case JUNCTION:
            case DIVERSION:
            case SINK:
            case SOURCE:
                if (!mapContext.isSubbasinLabelOn()) {
                    // No point lists are passed, so a reservoir takes drawReservoir's
                    // centroid-marker branch.
                    drawElement(node, null, node, g, pixelScale);
                }
                break;
            default:
        }
    }
}
