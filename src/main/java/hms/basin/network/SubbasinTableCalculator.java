/*
 * Builds one SubbasinCharacteristic row for each subbasin element of a basin model. Reach and
 * subbasin CSV tables are joined, and the result is attached to the reach features of a layer.
 * Those features are moved into the basin file's CRS and merged with the basin's "subbasin2d"
 * features. For each subbasin name, the width and slope attributes of the merged features with
 * that name are averaged by area and combined with the element area into a travel time. The length
 * and slope of the longest flow path come from stored statistics, and slopes in (200, 600] pass
 * through a polynomial to give the lag.
 */
package hms.basin.network;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.basin.morphometry.Subbasin;
import hms.geo.maricopa.SubbasinCharacteristic;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.geo.transform.CoordinateTransform;
import hms.split.AttributeJoiner;
import hms.split.PolygonMerger;
import hms.data.io.AttributeTable;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.TableReader;
import hms.model.Identifiable;
import hms.model.basin.BasinModel3;
import hms.model.basin.ElementRegistry;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import systems.uom.common.USCustomary;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Calculates properties for subbasins based on the river network.
 */
public class SubbasinTableCalculator {

    private static final Logger logger = Logger.getLogger(SubbasinTableCalculator.class.getName());

    private final String basinId;
    private final String reachLayer;
    private final String reachSource;
    private final String subbasinSource;
    private final String reachGroup;
    private final String subbasinGroup;
    private final String reachAttribute;
    private final String junctionAttribute;
    private final String widthAttribute;
    private final String slopeAttribute;
    private final PropertyChangeSupport changeSupport;

    SubbasinTableCalculator(SubbasinTableCalculatorBuilder builder) {
        this.basinId = builder.basinId;
        this.reachLayer = builder.reachLayer;
        this.reachSource = builder.reachSource;
        this.subbasinSource = builder.subbasinSource;
        this.reachGroup = builder.reachGroup;
        this.subbasinGroup = builder.subbasinGroup;
        this.reachAttribute = builder.reachAttribute;
        this.junctionAttribute = builder.junctionAttribute;
        this.widthAttribute = builder.widthAttribute;
        this.slopeAttribute = builder.slopeAttribute;

        changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinTableCalculatorBuilder builder() {
        return new SubbasinTableCalculatorBuilder();
    }

    public List<SubbasinCharacteristic> computeSubbasins() {

        // The reach and subbasin property tables
        List<AttributeTable> reachProperties = TableReader.builder()
            .withPath(reachSource)
            .withDelimiter(",")
            .build()
            .readRows();

        // Both tables are read in full with a comma delimiter before any join.
        List<AttributeTable> subbasinProperties = TableReader.builder()
            .withPath(subbasinSource)
            .withDelimiter(",")
            .build()
            .readRows();

        // The reach properties joined with the subbasin properties
        List<AttributeTable> subbasinAttributes = AttributeJoiner.builder()
            .setPrimary(reachProperties)
            .setJoinField(reachAttribute)
            .setSecondary(subbasinProperties)
            .setSecondaryJoinField(junctionAttribute)
            .build()
            .join()
            .stream()
            .map(a -> (AttributeTable) a)
            .collect(Collectors.toList());

        // The reaches from the river network
        DatasetReader reader = DatasetReader.builder().withPath(reachLayer).build();
        // The reach layer's projection, compared below with the basin file's projection.
        String crs1 = reader.getProjection();
        List<AttributedFeature> reaches = reader.getFeatures();

        // The reaches joined with the combined properties
        List<AttributedFeature> subbasins = AttributeJoiner.builder()
            .setPrimary(reaches)
            .setJoinField(subbasinGroup)
            .setSecondary(subbasinAttributes)
            .setSecondaryJoinField(reachGroup)
            .build()
            .join()
            .stream()
            .map(a -> (AttributedFeature) a)
            .collect(Collectors.toList());

        // The basin file found from this proxy supplies the "subbasin2d" features, the
        // longest-flow-path statistics and the output CRS.
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
        String path = BasinFileLocator.locate(basinProxy).toString();
        DatasetReader basinReader =
            DatasetReader.builder().withPath(path).withLayer("subbasin2d").build();
        String crs2 = basinReader.getProjection();
        List<AttributedFeature> relatedSubbasins = basinReader.getFeatures();

        List<AttributedFeature> modifiedSubbasins = new ArrayList<>();
        // Projections are compared as strings; only an exact textual match skips the transform.
        if (!crs1.equals(crs2)) {
            CoordinateTransform transform =
                CoordinateTransform.builder().from(crs1).to(crs2).build();
            for (AttributedFeature subbasin : subbasins) {
                // Each feature is rebuilt with its transformed geometry and its original
                // attributes.
                modifiedSubbasins.add(AttributedFeature.builder()
                    .withGeometry(transform.transform(subbasin.getGeometry()))
                    .withAttributes(subbasin.getAttributes())
                    .build()
                    .toFeature());
            }
        } else {
            // The joined list itself is used, without a copy.
            modifiedSubbasins = subbasins;
        }

        // Merge the subbasins
        List<AttributedFeature> merged = PolygonMerger.of(
            Stream.concat(relatedSubbasins.stream(), modifiedSubbasins.stream())
                .collect(Collectors.toList())).merge();

        // acquireModel is paired with release in finally, so the proxy is released even if reading
        // names or areas throws.
        var model = basinProxy.acquireModel();
        List<String> names;
        List<Double> areas;
        try {
            ElementRegistry registry = model.getElementRegistry();
            names = registry.getElementsByType(ElementType.SUBBASIN)
                .stream()
                .map(Identifiable::getName)
                .collect(Collectors.toList());
            // Names and areas come from two separate registry calls and are paired by index i
            // later, so both calls must return the subbasins in the same order. Each area is the
            // element's area value times 640.
            areas = registry.getElementsByType(ElementType.SUBBASIN)
                .stream()
                .map(x -> x.getArea().getMeasure().value() * 640)
                .collect(Collectors.toList());
        } finally {
            basinProxy.release();
        }

        // Statistics are keyed by subbasin name; for a repeated name the HashMap keeps the last
        // one read.
        List<Subbasin> reference = SubbasinStatisticsReader.builder()
            .setPath(path)
            .build()
            .read();
        var lookup = new HashMap<String, Subbasin>();
        reference.forEach(s -> lookup.put(s.getName(), s));

        var subbasinRows = new ArrayList<SubbasinCharacteristic>();

        // Produces one row per registry subbasin, in registry order, including names that no
        // merged feature matches.
        IntStream.range(0, names.size()).forEach(i -> {
            String subbasinName = names.get(i);
            // Features without a "name" attribute are filtered out first, so getValue is never
            // called on a missing attribute.
            List<AttributedFeature> features = merged.stream()
                .filter(f -> f.getAttribute("name") != null)
                .filter(f -> f.getAttribute("name").getValue().equals(subbasinName))
                .collect(Collectors.toList());
            List<Double> portionAreas = new ArrayList<>();
            List<Double> weightedWidths = new ArrayList<>();
            List<Double> weightedSlopes = new ArrayList<>();
            for (var f : features) {
                // A feature without the width or slope attribute throws NullPointerException,
                // which is logged, and the feature adds neither area nor weight. A value that does
                // not parse as a number throws NumberFormatException, which is not caught here and
                // ends the whole computation.
                try {
                    Double portionArea = f.getGeometry().getArea();
                    Double portionWidth =
                        Double.valueOf(f.getAttribute(widthAttribute).getValue().toString());
                    Double portionSlope =
                        Double.valueOf(f.getAttribute(slopeAttribute).getValue().toString());
                    portionAreas.add(portionArea);
                    weightedWidths.add(portionWidth * portionArea);
                    weightedSlopes.add(portionSlope * portionArea);
                } catch (NullPointerException e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                }
            }

            // Area-weighted mean, sum(value * area) / sum(area). Portions of area 2 and 6 with
            // widths 10 and 20 give (20 + 120) / 8 = 17.5. With no matching features every sum is
            // 0, and both averages come out NaN.
            double area = portionAreas.stream().mapToDouble(Double::doubleValue).sum();
            double averageWidth =
                weightedWidths.stream().mapToDouble(Double::doubleValue).sum() / area;
            double averageSlope =
                weightedSlopes.stream().mapToDouble(Double::doubleValue).sum() / area;
            // Uses the registry area times 640, not the summed portion areas. With width 17.5,
            // area 100 and slope 0.3 the result is 17.5 * 2 + 0.3 = 35.3.
            double travelTime = averageWidth * Math.log10(areas.get(i)) + averageSlope;

            // Length is converted to miles and slope to feet per mile. A name missing from the
            // statistics makes lookup.get return null, and the call on it throws.
            double length = lookup.get(subbasinName).getLongestFlowpathLength().convert2(USCustomary.MILE);
            double slope = lookup.get(subbasinName).getLongestFlowpathSlope()
                .convert2(USCustomary.FOOT.divide(USCustomary.MILE));
            // The lag starts as the slope and stays equal to it outside (200, 600].
            double lag = slope;

            // Slopes in (200, 600] are converted by a polynomial fit
            if (lag > 200 && lag <= 600) {
                // A seventh-degree polynomial in the slope. A slope of exactly 200 is kept as it
                // is, while 600 goes through the polynomial.
                lag = 672.5897827 + -16.34093666 * lag + 0.1739404649 * Math.pow(lag, 2)
                    + -0.0008902683621 * Math.pow(lag, 3) + 2.552852266e-6 * Math.pow(lag, 4)
                    + -4.203532411e-9 * Math.pow(lag, 5) + 3.721179614e-12 * Math.pow(lag, 6)
                    + -1.374400319e-15 * Math.pow(lag, 7);
            }

            // String.format without a locale uses the JVM default locale, so the decimal separator
            // in these five-decimal values follows that locale.
            subbasinRows.add(SubbasinCharacteristic.builder()
                .withName(subbasinName)
                .withLength(String.format("%.5f", length))
                .withLagTime(String.format("%.5f", lag))
                .withTravelTime(String.format("%.5f", travelTime))
                .withNote("")
                .withUnit("")
                .build());

            // Posts note 19800 to the display list once per subbasin, with the name, average
            // width, average slope, travel time, slope and lag in that order.
            ErrorProcessor.notifyError(19800,
                new Object[] {subbasinName, averageWidth, averageSlope, travelTime, slope, lag},
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        });

        return subbasinRows;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

}
