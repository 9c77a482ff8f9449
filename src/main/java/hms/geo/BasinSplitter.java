/*
 * Splits one subbasin or reach of a basin model at a point, changing both the model's element
 * network and its subbasin2d and reach2d feature layers. The constructor reads flow directions
 * only for the window around the element. It masks that window to the element's shape and keeps
 * the resulting flow paths in splitResult. execute() hands that state to SubbasinSplitter or
 * ReachSplitter, creates copied elements for the parts, reconnects upstream and downstream links
 * (optionally through new junctions), rewrites the layer features and finally removes the replaced
 * elements. getSplitGeometries() computes the same split shapes without touching the model, and
 * every acquireModel() call is paired with basin.release() in a finally block.
 */
package hms.geo;

import hec.heclib.util.HecDouble;

import hms.basin.delineation.PathUtil;
import hms.grid.GridDefinition;
import hms.hydro.raster.flow.FlowPaths;
import app.raster.io.AbstractRaster;
import app.raster.mask.GeometryRasterizer;
import app.raster.mask.MaskRegion;
import hms.split.OutletPath;
import hms.split.ReachSplitter;
import hms.split.SubbasinSplitter;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.StringAttribute;
import hms.Strings;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinElement2;
import hms.model.project.ElementType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Splits a subbasin or reach element of a basin model at a given point.
 *
 */
public class BasinSplitter {
    private static final Logger logger = Logger.getLogger(BasinSplitter.class.getName());

    private final BasinModel3 basin;
    private final String elementName;
    private final ElementType elementType;
    private final Coordinate splitPoint;
    /**
     * NaN makes execute() use half a raster cell width as the search distance instead.
     */
    private final double tolerance;
    /**
     * Element shape captured at construction; the subbasin split in both execute() and
     * getSplitGeometries() works on this copy, not on a fresh lookup.
     */
    private Geometry geometry;
    /**
     * Flow paths over the clipped window, shared by every later split; it stays null when the
     * raster could not be read.
     */
    private FlowPaths splitResult;

    BasinSplitter(BasinSplitterBuilder builder) {
        basin = builder.basin;
        elementName = builder.elementName;
        elementType = builder.elementType;
        splitPoint = builder.splitPoint;
        tolerance = builder.tolerance;

        BasinModel2 basinModel = basin.acquireModel();
        // The terrain's D8 flow directions for the basin's coordinate system (flowdir.tif)
        String dataSourcePath = basinModel.getMapProperties().getFlowDirectionFilePath();

        // Try-with-resources closes the raster whether or not the read succeeds.
        try (AbstractRaster dem = AbstractRaster.open(dataSourcePath)) {
            geometry = basinModel.findElementByName(elementName).getGeometry();
            Envelope env = geometry.getEnvelopeInternal();
            // Despite its name this array holds the flow-direction cells, read only for the
            // element's envelope; the sub-grid built next describes the same window, so mask and
            // directions share cell indices.
            byte[] elevation = dem.readBytesIn(env);
            GridDefinition grid = dem.getGridDefinition().subGrid(env);
            GeometryRasterizer rasterizer = GeometryRasterizer.builder()
                    .setGeometry(geometry)
                    .setProjection(basinModel.getSpatialProperties().getCoordinateSystem())
                    .setGrid(grid)
                    .build();
            // The rasterized element marks which cells of the window lie inside it, so the flow
            // paths built below are confined to the element.
            byte[] mask = rasterizer.rasterize();
            MaskRegion maskRegion = MaskRegion.builder()
                    .setGrid(grid)
                    .setMask(mask)
                    .build();
            splitResult = FlowPaths.builder()
                    .setGrid(grid)
                    .setFlowDirection(elevation)
                    .setMask(maskRegion)
                    .build();
        } catch (IOException ioException) {
            // On failure splitResult stays null. execute() and getSplitGeometries() then throw
            // when they are called.
            logger.log(Level.SEVERE, ioException, ioException::getMessage);
        } finally {
            // Released in finally so the model acquired above is given back even when reading
            // fails.
            basin.release();
        }
    }

    /**
     * Create new BasinSplitterBuilder instance.
     *
     * @return a new BasinSplitterBuilder instance
     */
    public static BasinSplitterBuilder builder() {
        return new BasinSplitterBuilder();
    }

    /**
     * Splits the element into an upstream and a downstream part and updates
     * the basin model and its layers.
     */
    public void execute() {
        // Guards against a constructor that failed to read the raster.
        if (splitResult == null) {
            throw new IllegalStateException("Flow direction raster could not be read");
        }
        BasinModel2 basinModel = basin.acquireModel();
        String dataSource = BasinFileLocator.getDataSourceFile(basinModel).toString();
        String projection = basinModel.getSpatialProperties().getCoordinateSystem();
        double searchDistance;
        // Example: a window with 30-unit cells and a NaN tolerance gives a search distance of 15;
        // any other tolerance, including 0, is used as is.
        if (Double.isNaN(tolerance)) {
            searchDistance = splitResult.getGrid().getCellWidth() / 2.0d;
        } else {
            searchDistance = tolerance;
        }

        // The flag stays false when the model has no "junction_insert" property; when present it
        // must hold a Boolean or the cast fails.
        boolean insertJunctions = false;
        if (basinModel.getSpatialProperties().hasProperty("junction_insert")) {
            insertJunctions = (Boolean) basinModel.getSpatialProperties().getProperty("junction_insert");
        }

        try {
            // Looked up before any element is added or removed, so its outflow target and children
            // still describe the original network.
            BasinElement2 parent = basinModel.findElementByName(elementName);

            if (elementType.equals(ElementType.SUBBASIN)) {
                SubbasinSplitter splitSubbasin = SubbasinSplitter.builder()
                        .setSubbasin(geometry)
                        .setFlowPaths(splitResult)
                        .setSplitPoint(splitPoint)
                        .build();

                String subbasinLayer = "subbasin2d";

                List<AttributedFeature> subbasinFeatures = DatasetReader.builder()
                        .setPath(dataSource)
                        .setLayerName(subbasinLayer)
                        .build().getFeatures();
                // Holds at most one feature id, the first subbasin2d feature whose name matches,
                // and that feature is deleted before the two parts are written.
                Set<Long> fids = new HashSet<>(); // the one to split
                subbasinFeatures.stream().filter(feature -> feature.getAttributeValue("name").equals(this.elementName))
                        .findFirst()
                        .ifPresent(feature -> fids.add((Long) feature.getAttributeValue("fid")));

                DatasetWriter subbasinWriter = DatasetWriter.builder()
                        .setPath(dataSource)
                        .setLayerName(subbasinLayer)
                        .build();
                subbasinWriter.deleteFeatures(fids);

                List<AttributedFeature> subbasins = new ArrayList<>();

                Geometry upstreamPart = splitSubbasin.getUpstreamPart();
                // This local shadows the field, so the original name is reached through
                // this.elementName at the filter above and at the removal near the end.
                String elementName = basinModel.generateElementName(ElementType.SUBBASIN, "Subbasin-");
                // The copy takes the parent's settings; its name, area, position and links are
                // then replaced.
                BasinElement2 upstreamSubbasin = basinModel.addElementCopy(parent);
                upstreamSubbasin.setName(elementName);
                // The area unit is the projection's length unit squared; with metres, a part of
                // 25,000,000 m² becomes 25 km² below, and unit systems other than 1 or 2 keep the
                // parent's copied area.
                Unit unit = Strings.toUnit(projection);
                Unit<Area> areaUnit = unit.multiply(unit).asType(Area.class);

                // Unit system 2 is SI (km²), 1 is US customary (mi²)
                if (basinModel.getUnitSystem() == 2) {
                    UnitConverter converter = areaUnit.getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
                    double area = converter.convert(upstreamPart.getArea());
                    upstreamSubbasin.setArea(new HecDouble(area));
                } else if (basinModel.getUnitSystem() == 1) {
                    UnitConverter converter = areaUnit.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class));
                    double area = converter.convert(upstreamPart.getArea());
                    upstreamSubbasin.setArea(new HecDouble(area));
                }

                // Places the new element on the canvas at the part's centroid.
                Point centroid = upstreamPart.getCentroid();
                upstreamSubbasin.getRoutingSettings().setCanvasPosition(centroid.getX(), centroid.getY());

                subbasins.add(AttributedFeature.builder()
                        .setGeometry(upstreamPart)
                        .addAttribute(StringAttribute.of("name", elementName))
                        .build()
                );

                Geometry downstreamPart = splitSubbasin.getDownstreamPart();
                elementName = basinModel.generateElementName(ElementType.SUBBASIN, "Subbasin-");
                BasinElement2 downstreamSubbasin = basinModel.addElementCopy(parent);
                downstreamSubbasin.setName(elementName);

                if (basinModel.getUnitSystem() == 2) {
                    UnitConverter converter = areaUnit.getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
                    double area = converter.convert(downstreamPart.getArea());
                    downstreamSubbasin.setArea(new HecDouble(area));
                } else if (basinModel.getUnitSystem() == 1) {
                    UnitConverter converter = areaUnit.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class));
                    double area = converter.convert(downstreamPart.getArea());
                    downstreamSubbasin.setArea(new HecDouble(area));
                }
                // Only the downstream part inherits the parent's outflow; the upstream part's link
                // is made further down, depending on what the outlet path finds.
                downstreamSubbasin.connectTo(parent.getOutflowTarget(), true);
                centroid = downstreamPart.getCentroid();
                downstreamSubbasin.getRoutingSettings().setCanvasPosition(centroid.getX(), centroid.getY());

                subbasins.add(AttributedFeature.builder()
                        .setGeometry(downstreamPart)
                        .addAttribute(StringAttribute.of("name", elementName))
                        .build()
                );

                // Both parts are written together, after the original feature was deleted.
                FeatureCollection featureCollection = FeatureCollection.of(subbasins, projection);
                subbasinWriter.write(featureCollection);

                // REACH SPLIT
                String reachLayer = "reach2d";
                DatasetReader reachReader = DatasetReader.builder()
                        .setPath(dataSource)
                        .setLayerName(reachLayer)
                        .build();
                // Only reach features whose names match reach elements in the model take part in
                // the outlet search.
                List<String> reachNames = basinModel.getElementRegistry().getElementsByType(ElementType.REACH)
                        .stream()
                        .map(Identifiable::getName)
                        .collect(Collectors.toList());
                List<AttributedFeature> inReach = reachReader.getFeatures()
                        .stream()
                        .filter(feature -> reachNames.contains((String) feature.getAttributeValue("name")))
                        .collect(Collectors.toList());
                List<Geometry> inReaches = inReach.stream()
                        .map(AttributedFeature::getGeometry)
                        .collect(Collectors.toList());

                // The remainder left by the subbasin split is traced against the existing reaches;
                // its confluence point and connector line decide which branch below runs.
                OutletPath outletPath = OutletPath.builder()
                        .setFlowPaths(splitResult)
                        .setReaches(inReaches)
                        .setPathToOutlet(splitSubbasin.getRemainder())
                        .setSearchDistance(searchDistance)
                        .build();

                List<String> reachesToRemove = new ArrayList<>();
                List<AttributedFeature> reaches = new ArrayList<>();
                // Reused for the reach layer, so it is cleared first to keep the subbasin fid out
                // of the reach deletion.
                fids.clear();

                // Without a confluence point the whole remainder becomes a new reach in the else
                // branch.
                if (outletPath.getConfluencePoint() != null) {
                    // Find the reach at the outlet
                    List<AttributedFeature> candidates = inReach.stream()
                            .filter(feature -> feature.getGeometry().intersects(outletPath.getConfluencePoint().buffer(1.0)))
                            .collect(Collectors.toList());
                    AttributedFeature outletReachFeature = null;
                    int size = candidates.size();
                    if (size > 1) {
                        List<String> outletCandidateNames = candidates.stream()
                                .map(feature -> (String) feature.getAttributeValue("name"))
                                .collect(Collectors.toList());
                        List<String> modelNames = basinModel.getElementRegistry()
                                .getElements()
                                .stream()
                                .map(Identifiable::getName)
                                .collect(Collectors.toList());
                        // Names not found in the model get index -1 and sort first; with
                        // candidates B and A where A is element 3 and B element 7, the order is A,
                        // B and B is chosen.
                        outletCandidateNames.sort(Comparator.comparingInt(modelNames::indexOf));
                        // When several reaches touch the point, the last candidate in model order
                        // is taken.
                        String outletName = outletCandidateNames.get(size - 1);
                        // Returns the first feature carrying the chosen name, or null if none
                        // matches.
                        outletReachFeature = candidates.stream()
                                .filter(feature -> outletName.equals(feature.getAttributeValue("name")))
                                .findFirst()
                                .orElse(null);
                    } else if (size == 1) {
                        outletReachFeature = candidates.get(0);
                    }

                    if (outletReachFeature != null) {
                        // The outlet reach is cut where the remainder meets it, with the search
                        // distance as the shortest part allowed.
                        ReachSplitter reachSplitter = ReachSplitter.builder()
                                .setFlowPaths(splitResult)
                                .setReach(outletReachFeature.getGeometry())
                                .setSplitPoint(outletPath.getConfluencePoint().getCoordinate())
                                .setMinLength(searchDistance)
                                .build();
                        // The original feature id and name are recorded so its feature is deleted
                        // from reach2d and its element removed after the new parts are linked.
                        fids.add((Long) outletReachFeature.getAttributeValue("fid"));
                        String reachName = (String) outletReachFeature.getAttributeValue("name");
                        reachesToRemove.add(reachName);

                        BasinElement2 outletReach = basinModel.findElementByName(reachName);
                        // Slot 0 holds the upstream part, slot 1 the downstream part and slot 2
                        // the connector reach; the combination of filled slots selects the wiring
                        // below.
                        BasinElement2[] reachParts = new BasinElement2[3];

                        Geometry upstream = reachSplitter.getUpstreamPart();
                        if (upstream != null) {
                            reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                            BasinElement2 upstreamReach = basinModel.addElementCopy(outletReach);
                            reachParts[0] = upstreamReach;
                            upstreamReach.setName(reachName);
                            // Reversing makes coords[0] the line's last vertex and the final entry
                            // its first, so the canvas position goes at the line's end and the
                            // from-canvas point at its start.
                            Coordinate[] coords = upstream.reverse().getCoordinates();
                            upstreamReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                            upstreamReach.getRoutingSettings()
                                    .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());
                            // Reconnect the original reach's child elements to the upstream part
                            outletReach.getChildElementsAll()
                                    .forEach(child -> {
                                        // Each child drops its current upstream link before
                                        // linking to the new part, so no link is left pointing at
                                        // the reach removed at the end.
                                        child.removeUpstreamLink(child.getUpstreamLink());
                                        child.connectTo(upstreamReach, true);
                                    });
                            reaches.add(AttributedFeature.builder().setGeometry(upstream)
                                    .addAttribute(StringAttribute.of("name", reachName)).build());
                        }

                        Geometry downstreamReachPart = reachSplitter.getDownstreamPart();
                        if (downstreamReachPart != null) {
                            reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                            BasinElement2 downstreamReach = basinModel.addElementCopy(outletReach);
                            reachParts[1] = downstreamReach;
                            downstreamReach.setName(reachName);
                            Coordinate[] coords = downstreamReachPart.reverse().getCoordinates();
                            downstreamReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                            downstreamReach.getRoutingSettings()
                                    .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());
                            // The downstream part is connected to the original reach's outflow
                            // target.
                            downstreamReach.connectTo(outletReach.getOutflowTarget(), true);
                            reaches.add(AttributedFeature.builder().setGeometry(downstreamReachPart)
                                    .addAttribute(StringAttribute.of("name", reachName)).build());
                        }

                        // The connector line becomes a new reach made from the element type, not
                        // copied from the outlet reach, and the upstream subbasin drains into it.
                        if (outletPath.getConnectorLine() != null) {
                            Geometry reachUpstream = outletPath.getConnectorLine();
                            reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                            BasinElement2 upstreamReach = basinModel.addElementOfType(ElementType.REACH);
                            reachParts[2] = upstreamReach;
                            upstreamReach.setName(reachName);
                            Coordinate[] coords = reachUpstream.reverse().getCoordinates();
                            upstreamReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                            upstreamReach.getRoutingSettings()
                                    .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());

                            if (insertJunctions) {
                                // The junction sits at the connector reach's from-canvas point,
                                // between the upstream subbasin and that reach.
                                BasinElement2 junction = basinModel.addElement(PathUtil.junctionName(basinModel), ElementType.JUNCTION);
                                junction.getRoutingSettings().setCanvasPosition(
                                        upstreamReach.getRoutingSettings().getFromCanvasX(),
                                        upstreamReach.getRoutingSettings().getFromCanvasY()
                                );

                                // Connect sub-basin to junction
                                upstreamSubbasin.connectTo(junction, true);
                                // Connect junction to upstream reach
                                junction.connectTo(upstreamReach, true);
                            } else {
                                // Connect sub-basin to upstream reach
                                upstreamSubbasin.connectTo(upstreamReach, true);
                            }
                            reaches.add(AttributedFeature.builder().setGeometry(reachUpstream)
                                    .addAttribute(StringAttribute.of("name", reachName)).build());
                        }

                        // Re-orient Reach elements
                        if (reachParts[0] != null && reachParts[1] != null && reachParts[2] != null) {
                            // Connect upstream reach to downstream reach
                            if (insertJunctions) {
                                // Upstream part and connector meet at a junction placed at the
                                // upstream part's canvas position, which then feeds the downstream
                                // part.
                                BasinElement2 junction = basinModel.addElement(PathUtil.junctionName(basinModel), ElementType.JUNCTION);
                                junction.getRoutingSettings().setCanvasPosition(
                                        reachParts[0].getRoutingSettings().getCanvasX(),
                                        reachParts[0].getRoutingSettings().getCanvasY()
                                );
                                reachParts[0].connectTo(junction, true);
                                reachParts[2].connectTo(junction, true);
                                junction.connectTo(reachParts[1], true);
                            } else {
                                reachParts[0].connectTo(reachParts[1], true);
                                reachParts[2].connectTo(reachParts[1], true);
                            }
                        } else if (reachParts[0] != null && reachParts[1] != null) {
                            // Without a connector the upstream subbasin drains straight into the
                            // downstream part, or through the new junction.
                            if (insertJunctions) {
                                BasinElement2 junction = basinModel.addElement(PathUtil.junctionName(basinModel), ElementType.JUNCTION);
                                junction.getRoutingSettings().setCanvasPosition(
                                        reachParts[0].getRoutingSettings().getCanvasX(),
                                        reachParts[0].getRoutingSettings().getCanvasY()
                                );
                                reachParts[0].connectTo(junction, true);
                                junction.connectTo(reachParts[1], true);
                                upstreamSubbasin.connectTo(junction, true);
                            } else {
                                reachParts[0].connectTo(reachParts[1], true);
                                upstreamSubbasin.connectTo(reachParts[1], true);
                            }
                        } else if (reachParts[0] != null && reachParts[2] != null) {
                            // Without a downstream part both remaining reaches take over the
                            // outlet reach's outflow target; the upstream subbasin is already
                            // linked to the connector above.
                            reachParts[0].connectTo(outletReach.getOutflowTarget(), true);
                            reachParts[2].connectTo(outletReach.getOutflowTarget(), true);
                        } else if (reachParts[0] == null && reachParts[1] != null && reachParts[2] != null) {
                            List<BasinElement2> children = outletReach.getChildElementsAll();
                            // A single junction child of the outlet reach is kept: it is moved
                            // onto the downstream part and the connector is fed into it.
                            if (children.size() == 1 && children.get(0).getElementType().equals(ElementType.JUNCTION)) {
                                BasinElement2 junction = children.get(0);
                                junction.removeUpstreamLink(junction.getUpstreamLink());
                                junction.connectTo(reachParts[1], true);
                                reachParts[2].connectTo(junction, true);
                            } else {
                                // Reconnect the original reach's child elements to the downstream part
                                outletReach.getChildElementsAll()
                                        .forEach(child -> {
                                            child.removeUpstreamLink(child.getUpstreamLink());
                                            child.connectTo(reachParts[1], true);
                                        });
                                reachParts[2].connectTo(reachParts[1], true);
                            }
                        }
                    }
                } else {
                    // The remainder is the only new reach; it takes the parent's outflow target
                    // and receives the upstream subbasin.
                    Geometry finalSegment = splitSubbasin.getRemainder();
                    String reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                    BasinElement2 remainderReach = basinModel.addElementOfType(ElementType.REACH);
                    remainderReach.setName(reachName);
                    Coordinate[] coords = finalSegment.reverse().getCoordinates();
                    remainderReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                    remainderReach.getRoutingSettings()
                            .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());

                    // Reorient reach element connections
                    remainderReach.connectTo(parent.getOutflowTarget(), true);
                    if (insertJunctions) {
                        BasinElement2 junction = basinModel.addElement(PathUtil.junctionName(basinModel), ElementType.JUNCTION);
                        junction.getRoutingSettings().setCanvasPosition(
                                remainderReach.getRoutingSettings().getFromCanvasX(),
                                remainderReach.getRoutingSettings().getFromCanvasY()
                        );

                        // Connect upstream sub-basin to junction
                        upstreamSubbasin.connectTo(junction, true);
                        // Connect junction to final reach segment
                        junction.connectTo(remainderReach, true);
                    } else {
                        // Connect sub-basin to final reach segment
                        upstreamSubbasin.connectTo(remainderReach, true);
                    }

                    reaches.add(AttributedFeature.builder().setGeometry(finalSegment)
                            .addAttribute(StringAttribute.of("name", reachName)).build());
                }

                DatasetWriter reachWriter = DatasetWriter.builder()
                        .setPath(dataSource)
                        .setLayerName(reachLayer)
                        .build();
                // In the no-confluence branch the set is empty, so only the new reach features are
                // written.
                reachWriter.deleteFeatures(fids);
                reachWriter.write(FeatureCollection.of(reaches, projection));

                // The original subbasin is removed together with any replaced outlet reach, and
                // only after every new link has been made from them.
                reachesToRemove.add(this.elementName);
                basinModel.removeElements(reachesToRemove.stream().map(basinModel::findElementByName).collect(Collectors.toList()));
            } else if (elementType.equals(ElementType.REACH)) {
                // This local shadows the field and comes from the element at execute() time.
                Geometry geometry = parent.getGeometry();
                double distance = Double.MAX_VALUE;
                Coordinate closestVertex = null;
                // Only existing vertices are considered, and only those strictly closer than the
                // search distance; with a distance of 15 and vertices 4 and 12 away, the one at 4
                // wins.
                for (Coordinate vertex : geometry.getCoordinates()) {
                    double d = vertex.distance(splitPoint);
                    if (d < distance && d < searchDistance) {
                        distance = d;
                        closestVertex = vertex;
                    }
                }

                // No vertex lay within the search distance of the split point.
                if (closestVertex == null) {
                    throw new IllegalStateException("Split point is not on reach");
                }

                // The reach is cut at the snapped vertex, not at the raw split point.
                ReachSplitter reachSplitter = ReachSplitter.builder()
                        .setFlowPaths(splitResult)
                        .setReach(geometry)
                        .setSplitPoint(closestVertex)
                        .setMinLength(searchDistance)
                        .build();

                String reachLayer = "reach2d";
                DatasetReader reachReader = DatasetReader.builder()
                        .setPath(dataSource)
                        .setLayerName(reachLayer)
                        .build();
                List<AttributedFeature> reaches = new ArrayList<>();
                String reachName;

                // Slot 0 holds the upstream part and slot 1 the downstream part.
                BasinElement2[] reachParts = new BasinElement2[2];

                Geometry upstream = reachSplitter.getUpstreamPart();
                if (upstream != null) {
                    reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                    BasinElement2 upstreamReach = basinModel.addElementCopy(parent);
                    reachParts[0] = upstreamReach;
                    upstreamReach.setName(reachName);
                    Coordinate[] coords = upstream.reverse().getCoordinates();
                    upstreamReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                    upstreamReach.getRoutingSettings()
                            .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());
                    // Elements that drained into the original reach are re-linked to its upstream
                    // part once its ends are set: a reach above is drawn to end at the part's upstream end.
                    parent.getChildElementsAll()
                            .forEach(child -> {
                                child.removeUpstreamLink(child.getUpstreamLink());
                                child.connectTo(upstreamReach, true);
                            });
                    reaches.add(AttributedFeature.builder().setGeometry(upstream)
                            .addAttribute(StringAttribute.of("name", reachName)).build());
                }

                Geometry downstreamPart = reachSplitter.getDownstreamPart();
                if (downstreamPart != null) {
                    reachName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                    BasinElement2 downstreamReach = basinModel.addElementCopy(parent);
                    reachParts[1] = downstreamReach;
                    downstreamReach.setName(reachName);
                    // The downstream part is connected to the original reach's outflow target.
                    downstreamReach.connectTo(parent.getOutflowTarget(), true);
                    // Without an upstream part, elements that drained into the original reach
                    // are re-linked to the downstream part.
                    if (reachParts[0] == null) {
                        // Runs only when no upstream part was created.
                        parent.getChildElementsAll()
                                .forEach(child -> {
                                    child.removeUpstreamLink(child.getUpstreamLink());
                                    child.connectTo(downstreamReach, true);
                                });
                    }

                    Coordinate[] coords = downstreamPart.reverse().getCoordinates();
                    downstreamReach.getRoutingSettings().setCanvasPosition(coords[0].getX(), coords[0].getY());
                    downstreamReach.getRoutingSettings()
                            .setFromCanvas(coords[coords.length - 1].getX(), coords[coords.length - 1].getY());
                    reaches.add(AttributedFeature.builder().setGeometry(downstreamPart)
                            .addAttribute(StringAttribute.of("name", reachName)).build());
                }

                // With both parts present, the upstream part flows into the downstream part,
                // through a junction at its canvas position when junctions are inserted.
                if (reachParts[0] != null && reachParts[1] != null) {
                    if (insertJunctions) {
                        BasinElement2 junction = basinModel.addElement(PathUtil.junctionName(basinModel), ElementType.JUNCTION);
                        junction.getRoutingSettings().setCanvasPosition(
                                reachParts[0].getRoutingSettings().getCanvasX(),
                                reachParts[0].getRoutingSettings().getCanvasY()
                        );
                        reachParts[0].connectTo(junction, true);
                        junction.connectTo(reachParts[1], true);
                    } else {
                        reachParts[0].connectTo(reachParts[1], true);
                    }
                }

                // Any one feature carrying the original reach's name is deleted before the new
                // parts are written.
                Set<Long> fids = new HashSet<>();
                reachReader.getFeatures()
                        .stream()
                        .filter(feature -> parent.getName().equals(feature.getAttributeValue("name")))
                        .findAny()
                        .ifPresent(feature -> fids.add((Long) feature.getAttributeValue("fid")));
                DatasetWriter reachWriter = DatasetWriter.builder()
                        .setPath(dataSource)
                        .setLayerName(reachLayer)
                        .build();
                reachWriter.deleteFeatures(fids);

                reachWriter.write(FeatureCollection.of(reaches, projection));

                // The original reach is removed only after its outflow target and children have
                // been transferred.
                basinModel.removeElements(Collections.singletonList(parent));
            }
        } finally {
            basin.release();
        }
    }

    /**
     * Computes the split shapes without changing the model or layers: upstream, downstream and
     * remainder for a subbasin, upstream and downstream for a reach, and an empty list for other
     * types. The reach is cut at the raw split point, and entries may be null where execute()
     * tests for null.
     */
    public List<Geometry> getSplitGeometries() {
        if (splitResult == null) {
            throw new IllegalStateException("Flow direction raster could not be read");
        }
        List<Geometry> results = new ArrayList<>();
        if (elementType.equals(ElementType.SUBBASIN)) {
            SubbasinSplitter splitSubbasin = SubbasinSplitter.builder()
                    .setSubbasin(geometry)
                    .setFlowPaths(splitResult)
                    .setSplitPoint(splitPoint)
                    .build();
            results.add(splitSubbasin.getUpstreamPart());
            results.add(splitSubbasin.getDownstreamPart());
            results.add(splitSubbasin.getRemainder());
        } else if (elementType.equals(ElementType.REACH)) {
            ReachSplitter reachSplitter = ReachSplitter.builder()
                    .setReach(geometry)
                    .setFlowPaths(splitResult)
                    .setSplitPoint(splitPoint)
                    .build();
            results.add(reachSplitter.getUpstreamPart());
            results.add(reachSplitter.getDownstreamPart());
        }
        return results;
    }
}
