/*
 * Zooms the main map to the selected basin elements. Each element is matched by name to a map
 * feature in the basin's layers, and the matched geometries are gathered. The view is then
 * centered on a lone point or fitted to a rectangle spanning all the geometries. Subclasses reuse
 * zoomToObjects with their own element arrays after setting mapView.
 */
package hms.gui.actions2;

import hec.map.WorldPt;
import hec.map.WorldRect;

import hms.Hms;
import hms.Messages;
import hms.map.MapPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinElement;
import hms.model.basin.layer.ElementCollection;
import hms.model.basin.layer.BasinLayers;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Puntal;

public class ZoomToSelectionAction extends AbstractAction {

    /**
     * Map panel used for the current zoom. actionPerformed, here and in subclasses, assigns it
     * before calling zoomToObjects, which uses it without a null check.
     */
    protected MapPanel mapView;

    public ZoomToSelectionAction() {
        this(Messages.getString("VM_ZoomToSelected_L"));
    }

    ZoomToSelectionAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        mapView = Hms.hmsFrame().getMapPanel();
        if (mapView == null)
            return;
        BasinElement2[] basinElements = ProjectDataRegistry.getBasinArray();
        zoomToObjects(basinElements);
    }

    /**
     * Holds the acquired basin model for the whole lookup and fit, and releases it in finally even
     * if a layer cast or lookup throws. An empty geometry list leaves the view unchanged.
     */
    protected void zoomToObjects(BasinElement2[] basinElements) {
        BasinModel3 mBm = ProjectDataRegistry.getBasinRecord();

        try {
            BasinModel2 bm2 = mBm.acquireModel();
            BasinLayers bmx = bm2.getMapLayers();

            // A missing layer comes back as null and becomes an empty list through elementsOf,
            // while a layer of another type fails the cast.
            ElementCollection subbasinElement1 = (ElementCollection) bmx.findIconsLayer();
            ElementCollection subbasinElement2 = (ElementCollection) bmx.findSubbasinLayer();
            ElementCollection reachElement1 = (ElementCollection) bmx.findReachLayer();
            ElementCollection reservoirElement1 = (ElementCollection) bmx.findReservoirLayer();

            // Argument order matters here: the icons layer is the fallback list for every element
            // type, and the subbasin layer is searched first for subbasins.
            List<Geometry> geometries = collectGeometries(elementsOf(subbasinElement1), elementsOf(subbasinElement2), elementsOf(reachElement1), elementsOf(reservoirElement1), basinElements);

            // Fit the geometries to the map panel
            if (geometries.size() == 1) {
                Geometry geo = geometries.get(0);
                if (geo instanceof Puntal) { // a point has no extent, so center on it
                    Coordinate pt1 = geo.getCoordinate();
                    WorldPt px = new WorldPt(pt1.x, pt1.y);
                    mapView.centerAndZoomOut(px);
                } else {
                    // A single geometry that is not a point is fitted by its envelope corners; for
                    // example, an envelope from (2, 3) to (8, 9) passes WorldPt(2, 3) and
                    // WorldPt(8, 9) to grow.
                    Envelope env = geo.getEnvelopeInternal();
                    WorldRect bounds = new WorldRect();
                    bounds.grow(new WorldPt(env.getMinX(), env.getMinY()));
                    bounds.grow(new WorldPt(env.getMaxX(), env.getMaxY()));
                    mapView.zoomToRect(bounds, true);
                }
            } else if (geometries.size() > 1) {
                // With several geometries, one rectangle takes the points and envelope corners
                // from all of them before a single zoomToRect call.
                WorldRect bounds = new WorldRect();
                for (Geometry geo : geometries) {
                    if (geo instanceof Puntal) {
                        Coordinate pt1 = geo.getCoordinate();
                        bounds.grow(new WorldPt(pt1.x, pt1.y));
                    } else {
                        Envelope env = geo.getEnvelopeInternal();
                        bounds.grow(new WorldPt(env.getMinX(), env.getMinY()));
                        bounds.grow(new WorldPt(env.getMaxX(), env.getMaxY()));
                    }
                }
                mapView.zoomToRect(bounds, true);
            }
        } finally {
            mBm.release();
        }
    }

    /**
     * Elements are matched in array order. Subbasins, reaches and reservoirs try their own layer
     * first and then the icons layer, while all other types use only the icons layer. Elements
     * found nowhere add no geometry.
     */
    private List<Geometry> collectGeometries(List<BasinElement> allSubbasins, List<BasinElement> gisSubbasins, List<BasinElement> reaches, List<BasinElement> reservoirs, BasinElement2[] basinElements) {
        List<Geometry> geometries = new ArrayList<>();

        for (int i = 0; i < basinElements.length; i++) {
            BasinElement2 mBe2 = basinElements[i];

            if (mBe2.getElementType().equals(ElementType.SUBBASIN)) {
                BasinElement element = findByName(gisSubbasins, mBe2.getName());

                if (element == null) {
                    element = findByName(allSubbasins, mBe2.getName());
                }

                // For subbasin, reach and reservoir, an element missing from both lists is
                // skipped.
                if (element != null)
                    geometries.add(element.getGeometry());

            } else if (mBe2.getElementType().equals(ElementType.REACH)) {

                BasinElement element = findByName(reaches, mBe2.getName());
                if (element == null) {
                    element = findByName(allSubbasins, mBe2.getName());
                }

                if (element != null)
                    geometries.add(element.getGeometry());
            } else if (mBe2.getElementType().equals(ElementType.RESERVOIR)) {

                BasinElement element = findByName(reservoirs, mBe2.getName());
                if (element == null) {
                    element = findByName(allSubbasins, mBe2.getName());
                }
                if (element != null)
                    geometries.add(element.getGeometry());
            } else {
                BasinElement element = findByName(allSubbasins, mBe2.getName());
                if (element != null)
                    geometries.add(element.getGeometry());
            }
        }
        return geometries;
    }

    /**
     * Linear scan that returns the first element whose name the collator judges equal, or null
     * when nothing matches or the list is empty.
     */
    private BasinElement findByName(List<BasinElement> elements, String name) {
        BasinElement result = null;
        for (BasinElement element : elements) {
            if (DataUtil.getCollator().equals(element.getName(), name)) {
                result = element;
                break;
            }
        }
        return result;
    }

    /**
     * Returning an empty list here lets findByName run on absent layers without a null check.
     */
    private List<BasinElement> elementsOf(ElementCollection ec) {
        if (ec == null) {
            return new ArrayList<>();
        }
        return ec.getElements();
    }
}
