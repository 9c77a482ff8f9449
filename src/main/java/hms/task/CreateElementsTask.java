package hms.task;

import hec.heclib.util.HecDouble;

import hms.ErrorProcessor;
import hms.Hms;
import hms.geo.BasinFileLocator;
import hms.geo.NamedProject;
import hms.split.GeometryMerger;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetWriter;
import hms.data.io.FeatureCollection;
import hms.data.io.StringAttribute;
import hms.basin.network.ReachEndpoints;
import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import hms.map.MapMouseTool;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementUtils;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.measure.MetricPrefix;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Merges the selected subbasins or the selected reaches of a basin into a single element.
 * The process will
 *      1. Check that all selected elements are of the same type
 *      2. Merge the geometries and write the new feature to the basin map
 *      3. Delete the merged elements from the tables and from the basin model
 *      4. Update the remaining element (connections, area and coordinates)
 */
public class CreateElementsTask implements Callable {
    private static final Logger LOG = Logger.getLogger(CreateElementsTask.class.getName());
    /**
     * Not final because a null basin is replaced with the registry's current basin record.
     */
    private BasinModel3 basin;
    private final BasinElement2[] elements;
    public CreateElementsTask(BasinModel3 basin, BasinElement2[] elements) {
        this.basin = basin;
        this.elements = elements;
    }

    /**
     * Returns -1 for a null basin or selection, an empty or mixed-type selection, or any
     * Throwable. Any other outcome returns 0. A single type that is neither subbasin nor reach
     * still passes through the edit bracket and returns 0 without changing anything.
     */
    public Integer process() throws Exception {
        try {
            if (basin == null)
                basin = ProjectDataRegistry.getBasinRecord();
            if (basin == null)
                return -1;
            if (elements == null)
                return -1;
            // The early returns above happen before this acquire. Everything after it, including
            // the mixed-type return, is released in the inner finally.
            BasinModel2 basinModel = basin.acquireModel();
            basinModel.getSpatialProperties().fireBeforeTerrainChange();
            basinModel.beginModelEdit();
            basinModel.getElementRegistry().suspendNotifications();
            try {
                // Arrays.asList is backed by the elements array, so the sorts below also reorder
                // the caller's array.
                List<BasinElement2> elementList = Arrays.asList(elements);
                Set<?> types = elementList.stream().map(BasinElement2::getElementType).collect(Collectors.toSet());
                // if there are different types of elements, ignore
                if (types.size() != 1)
                    return -1;
                ElementType elementType = (ElementType) types.iterator().next();
                // get the element names sequence in the registry order
                List<String> names = basinModel.getElementRegistry().getElements().stream().map(Identifiable::getName).collect(Collectors.toList());
                int length = elementList.size();

                // Merge the geometries of the selected elements
                List<Geometry> geometries = Arrays.stream(elements).map(BasinElement2::getGeometry).collect(Collectors.toList());
                // Geometries are merged before anything is deleted, while the originals can still
                // be read.
                Geometry mergedGeo = GeometryMerger.create().merge(geometries);
                String path = BasinFileLocator.getDataSourceFile(basinModel).toString();
                String projection = basinModel.getSpatialProperties().getCoordinateSystem();
                // If the selected sub-basins are Upstream and Downstream, then these are merged.
                // The result is that the downstream basin is changed to be the merged basin.
                // The upstream basin is removed and the downstream routes directly to the downstream of the downstream basin.
                if (elementType.equals(ElementType.SUBBASIN)) {
                    // define a final name for the merged basin
                    String finalName = basinModel.generateElementName(ElementType.SUBBASIN, "Subbasin-");
                    // sort the elements to the index order in registry
                    elementList.sort(Comparator.comparingInt(e -> names.indexOf(e.getName())));
                    // 1. First of all, the geometry and attributes will be overwritten with the name stored in last element
                    BasinElement2 lastElement = elementList.get(length - 1);
                    List<String> mergingNames = new ArrayList<>();
                    List<NamedProject> upstreamProjects = new ArrayList<>();
                    List<BasinElement2> junctionProjects = new ArrayList<>();
                    mergingNames.add(lastElement.getName());
                    for (int i = 0; i < length - 1; i++) {
                        BasinElement2 element = elementList.get(i);
                        String elementName = element.getName();
                        upstreamProjects.add(NamedProject.of(elementName, elementType));
                        mergingNames.add(elementName);
                        // collect the downstream elements of this element
                        BasinElement2 downstream = element.getDownstream();
                        // Assumes every selected subbasin except the last has a downstream
                        // element. A null here throws, and the whole task returns -1.
                        while (downstream.getType().equals(ElementType.JUNCTION)) {
                            // 2. There might be junctions between each subbasin, so collect them as well
                            junctionProjects.add(downstream);
                            downstream = downstream.getDownstream();
                        }
                        // The first non-junction downstream element is also a candidate. It is
                        // only removed later, if everything upstream of it is being merged.
                        junctionProjects.add(downstream);
                    }
                    // 3. Delete the elements from project tables by deleting the last element table (the rest will be merged to it)
                    BasinFileLocator.deleteElementsFromTables(basinModel, Collections.singletonList(NamedProject.of(lastElement.getName(), elementType)));

                    // 4. With features created by joining of last element is written to file
                    FeatureCollection collection = FeatureCollection.of(Collections.singletonList(AttributedFeature.builder().geometry(mergedGeo).attribute(StringAttribute.of("name", finalName)).build()), projection);
                    DatasetWriter writer = DatasetWriter.builder().path(path).layer("subbasin2d").build();
                    writer.write(collection);
                    // 5. Whenever the geometry is updated, the element needs to be added again for rebuilding the geometry
                    BasinElement2 basinSubbasinElement = basinModel.addElementCopy(lastElement);
                    // Rename it to a new name
                    basinSubbasinElement.setName(finalName);
                    // Move it to the downstream of the last element prior to any changes
                    basinSubbasinElement.setDownstream(lastElement.getDownstream(), true);

                    // 5. Remove the junctions that are merged by this subbasin
                    List<BasinElement2> recordedRegistries = junctionProjects.stream()
                            .distinct()
                            .sorted(Comparator.comparingInt(e -> names.indexOf(e.getName())))
                            .collect(Collectors.toList());
                    for (BasinElement2 registry1 : recordedRegistries) {
                        List<String> subList = ElementUtils.expandJunctions(registry1).stream()
                                .map(Identifiable::getName)
                                .collect(Collectors.toList());
                        // remove the junctions merged into the preserved subbasin
                        // otherwise, the junctions should be kept
                        if (mergingNames.containsAll(subList)) {
                            mergingNames.add(registry1.getName());
                            upstreamProjects.add(NamedProject.of(registry1.getName(), (ElementType) registry1.getElementType()));
                        }
                    }
                    BasinFileLocator.deleteElementsFromTables(basinModel, upstreamProjects);
                    basinModel.removeElements(basinModel.getNamedElements(mergingNames));

                    // 6. Update the area of the subbasin using layer projection
                    // The area unit of the geometry is the square of the projection's length unit
                    Unit<?> unit = Strings.getLinearUnit(projection);
                    // For example, with a metre-based projection, a merged area of 2,500,000 m² is
                    // stored as 2.5 km² in unit system 2, or about 0.965 sq mi in unit system 1.
                    // Any other unit system leaves the copied area unchanged.
                    Unit<Area> base = unit.multiply(unit).asType(Area.class);
                    // compute the area using subbasin polygon feature
                    if (basinModel.getUnitSystem() == 2) {
                        UnitConverter converter = base.getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
                        // new area is computed
                        basinSubbasinElement.setArea(new HecDouble(converter.convert(mergedGeo.getArea())));
                    } else if (basinModel.getUnitSystem() == 1) {
                        UnitConverter converter = base.getConverterTo(USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class));
                        basinSubbasinElement.setArea(new HecDouble(converter.convert(mergedGeo.getArea())));
                    }
                    // 7. update geometric coordinate
                    Point centroid = mergedGeo.getCentroid();
                    // reproject the centroid from layer to geographic coordinates
                    try (CoordinateTransform transform = CoordinateTransform.builder().source(projection).toGeographic().build()) {
                        Point centroid84 = transform.transform(centroid);
                        basinSubbasinElement.getLongitude().setValue(centroid84.getX());
                        basinSubbasinElement.getLatitude().setValue(centroid84.getY());
                    }
                    // 8. update coordinates
                    basinSubbasinElement.getLocation().setCanvasPosition(centroid.getX(), centroid.getY());
                } else if (elementType.equals(ElementType.REACH)) {
                    // generate a name for the merged reach
                    String finalName = basinModel.generateElementName(ElementType.REACH, "Reach-");
                    // sort the elements to the index order in registry
                    elementList.sort(Comparator.comparingInt(e -> names.indexOf(e.getName())));
                    // In registry order, the first reach is the one other elements route into, and
                    // the last reach survives under the new name.
                    BasinElement2 firstReach = elementList.get(0);
                    // the final downstream reach is going to override name of this reach
                    BasinElement2 finalReach = elementList.get(length - 1);
                    // all the selected reaches
                    ArrayList<NamedProject> projects = new ArrayList<>();
                    elementList.forEach(element -> projects.add(NamedProject.of(element.getName(),ElementType.REACH)));
                    // remove selected reaches
                    BasinFileLocator.deleteElementsFromTables(basinModel,projects);

                    // the merged new feature
                    FeatureCollection collection = FeatureCollection.of(Collections.singletonList(AttributedFeature.builder().geometry(mergedGeo).attribute(StringAttribute.of("name", finalName)).build()), projection);
                    DatasetWriter writer = DatasetWriter.builder().path(path).layer("reach2d").build();
                    writer.write(collection);
                    // remove the direct influence of the reaches that will be merged
                    List<BasinElement2> upstreamReaches = new ArrayList<>();
                    for(BasinElementType e:firstReach.getInflowLinks()){
                        // Collects the elements routing into the first reach so they can be
                        // reconnected to the merged reach after removal.
                        upstreamReaches.add(e.getUpstream().getElement());
                    }
                    for (BasinElement2 upstreamReach : upstreamReaches) {
                        upstreamReach.removeChild(firstReach);
                    }
                    // 1. We need to rename the downstream reach first
                    // A. Then preparing the list of merged reaches that are going to be removed
                    finalReach.setName(finalName);
                    List<String> mergingNames = new ArrayList<>();
                    for (int i = 0; i < length - 1; i++) {
                        BasinElement2 element = elementList.get(i);
                        mergingNames.add(element.getName());
                        // remove the downstream that will be merged to this element
                        BasinElement2 downstream = element.getDownstream();
                        // Include the junction in removing list
                        if (downstream.getType().equals(ElementType.JUNCTION)) {
                            mergingNames.add(downstream.getName());
                        }
                    }
                    // After the element model is manipulated, we need to refresh the elements
                    basinModel.removeElements(basinModel.getNamedElements(mergingNames));
                    // which is the same element but refreshed
                    BasinElement2 reach = basinModel.findElementByName(finalName);
                    BasinElement2 mergedReach = basinModel.findElementByName(finalName);
                    String terrainPath = basinModel.getMapProperties().getFlowAccumulationFilePath();
                    // The start point becomes the outlet and the end point the inlet. The map
                    // location takes the inlet and the end location takes the outlet.
                    ReachEndpoints endpoints = new ReachEndpoints(mergedGeo, terrainPath);
                    Coordinate outletCoordinate = endpoints.startPoint();
                    Coordinate inletCoordinate = endpoints.endPoint();
                    mergedReach.getLocation().setFromCanvas(inletCoordinate.getX(), inletCoordinate.getY());
                    mergedReach.getLocation().setCanvasPosition(outletCoordinate.getX(), outletCoordinate.getY());
                    // the elements above are re-linked once its ends are set: a reach above is drawn to end at its upstream end
                    for (BasinElement2 upstreamReach : upstreamReaches) {
                        upstreamReach.setDownstream(reach, false);
                    }
                }
            } finally {
                // Runs for every path after the acquire, including the mixed-type return, so the
                // model is always released and the map refreshed.
                basinModel.getElementRegistry().resumeNotifications();
                basinModel.getElementRegistry().sortHierarchically();
                basinModel.endModelEdit();
                basinModel.getSpatialProperties().fireAfterTerrainChange();
                basin.release();
                SwingUtilities.invokeLater(() -> {
                    Hms.hmsFrame().getMapPanel().setMouseTool(new MapMouseTool());
                    Hms.hmsFrame().refresh();
                });
            }
        } catch (Throwable ex) {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
        return 0;

    }

    @Override
    public Object call() throws Exception {
        return process();
    }
}
