/*
 * Computes, for each subbasin of a project basin model, area-weighted soil values and an
 * interpolated moisture deficit and factor, and returns them as formatted rows. buildRows joins
 * two polygon datasets to comma-delimited attribute tables, moves both into the CRS of the basin
 * file's subbasin2d layer when the projection strings differ, and merges each with the basin
 * polygons. For each network subbasin it area-weights sand, clay, silt and texture from the first
 * merged set and porosity, lambda and air entry from the second. It then brackets the resulting
 * xksat between two lookup-table rows and interpolates linearly. Every setting comes from a
 * MoistureDeficitReportBuilder, which the constructor copies field by field.
 */
package hms.basin.network;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.split.AttributeJoiner;
import hms.split.PolygonMerger;
import hms.data.io.AttributeTable;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.DoubleAttribute;
import hms.data.io.IntAttribute;
import hms.data.io.TableReader;
import hms.geo.transform.CoordinateTransform;
import hms.model.Identifiable;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import lombok.extern.java.Log;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * Calculates area-weighted moisture deficit and adjusted saturated hydraulic conductivity (xksat)
 * for all subbasins using soil, transmissivity, and initial-condition table inputs.
 */
@Log
public class MoistureDeficitReport {

    /**
     * Logger for the SEVERE messages about unusable features, unrecognized textures, subbasins
     * with no area and missing lookup brackets.
     */
    private static final Logger log = Logger.getLogger(MoistureDeficitReport.class.getName());


    /**
     * Identifier handed to the project registry; the same basin proxy supplies the file whose
     * subbasin2d layer is read and the network whose subbasin names drive the row loop.
     */
    private final String basinId;
    /**
     * reachTable and subbasinTable are dataset paths opened with DatasetReader, while reachNames,
     * subbasinNames and lookupRowNames are paths of comma-delimited tables read with TableReader.
     */
    private final String reachTable;
    private final String reachNames;
    private final String subbasinTable;
    private final String subbasinNames;
    private final String lookupRowNames;
    /**
     * Join field pairs: each ValueColumn names the field on the dataset features and the matching
     * TargetColumn names the field on the table rows it is joined to.
     */
    private final String reachValueColumn;
    private final String reachTargetColumn;
    private final String subbasinValueColumn;
    private final String subbasinTargetColumn;
    /**
     * sand, clay, silt and texture are read from the joined reach-side features, porosity, lambda
     * and air entry from the joined subbasin-side features, and xksat through factor from the
     * lookup table rows.
     */
    private final String sandColumn;
    private final String clayColumn;
    private final String siltColumn;
    private final String textureColumn;
    private final String porosityColumn;
    private final String lambdaColumn;
    private final String airEntryColumn;
    private final String xksatColumn;
    private final String saturatedThetaColumn;
    private final String residualThetaColumn;
    private final String ratioColumn;
    private final String factorColumn;
    /**
     * Created with this report as the event source; listeners are added through addChangeListener.
     */
    private final PropertyChangeSupport changeSupport;

    /**
     * Constructs a moisture deficit report using the configured project input fields.
     *
     * @param builder report input descriptor
     */
    MoistureDeficitReport(MoistureDeficitReportBuilder builder) {
        // Copies every builder setting, so setters called on the builder afterwards do not reach
        // this report.
        basinId = builder.basinId;
        reachTable = builder.reachTable;
        reachNames = builder.reachNames;
        subbasinTable = builder.subbasinTable;
        subbasinNames = builder.subbasinNames;
        lookupRowNames = builder.lookupRowNames;
        reachValueColumn = builder.reachValueColumn;
        reachTargetColumn = builder.reachTargetColumn;
        subbasinValueColumn = builder.subbasinValueColumn;
        subbasinTargetColumn = builder.subbasinTargetColumn;
        sandColumn = builder.sandColumn;
        clayColumn = builder.clayColumn;
        siltColumn = builder.siltColumn;
        textureColumn = builder.textureColumn;
        porosityColumn = builder.porosityColumn;
        lambdaColumn = builder.lambdaColumn;
        airEntryColumn = builder.airEntryColumn;
        xksatColumn = builder.xksatColumn;
        saturatedThetaColumn = builder.saturatedThetaColumn;
        residualThetaColumn = builder.residualThetaColumn;
        ratioColumn = builder.ratioColumn;
        factorColumn = builder.factorColumn;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Creates a builder for moisture deficit reports.
     *
     * @return report builder
     */
    public static MoistureDeficitReportBuilder builder() {
        return new MoistureDeficitReportBuilder();
    }

    /**
     * Builds moisture deficit rows for every subbasin in the project basin model.
     *
     * @return ordered list of moisture deficit rows
     */
    public List<MoistureDeficitRow> buildRows() {
        // Steps run in a fixed order: join each polygon set to its table, bring both into the
        // basin layer's CRS, merge each with the basin polygons, then compute rows per subbasin;
        // merging and the area weights below rely on all geometries sharing one CRS.
        final TableReader transmissivityReader = TableReader.builder().setPath(reachNames).setDelimiter(",").build();
        final List<AttributeTable> transmissivityRows = transmissivityReader.readRows();
        final DatasetReader geopackageTransmissivities = DatasetReader.builder()
                                                                     .setPath(reachTable)
                                                                     .build();
        // Projection strings are compared with plain String.equals against the basin layer's, so
        // any textual difference triggers a transform.
        final String transReachValCrs = geopackageTransmissivities.getProjection();
        final List<AttributedFeature> transmissivities = geopackageTransmissivities.getFeatures();
        // The joined features, cast back to AttributedFeature, are where sandColumn through
        // textureColumn are later looked up.
        final List<AttributedFeature> transmissivityFeatures = AttributeJoiner.builder()
                                                                              .setPrimary(transmissivities)
                                                                              .setJoinField(reachValueColumn)
                                                                              .setSecondary(transmissivityRows)
                                                                              .setSecondaryJoinField(reachTargetColumn)
                                                                              .build()
                                                                              .join()
                                                                              .stream()
                                                                              .map(attributedFeature -> (AttributedFeature) attributedFeature)
                                                                              .collect(Collectors.toList());

        final TableReader initialConditionsReader = TableReader.builder().setPath(subbasinNames).setDelimiter(",").build();
        final List<AttributeTable> initialConditionRows = initialConditionsReader.readRows();
        final DatasetReader geopackageSubbasins = DatasetReader
                .builder()
                .setPath(subbasinTable)
                .build();
        final String initSubbasinValCrs = geopackageSubbasins.getProjection();
        final List<AttributedFeature> initialConditions = geopackageSubbasins.getFeatures();
        final List<AttributedFeature> subbasinFeatures = AttributeJoiner.builder()
                                                                        .setPrimary(initialConditions)
                                                                        .setJoinField(subbasinValueColumn)
                                                                        .setSecondary(initialConditionRows)
                                                                        .setSecondaryJoinField(subbasinTargetColumn)
                                                                        .build()
                                                                        .join()
                                                                        .stream()
                                                                        .map(feature -> (AttributedFeature) feature)
                                                                        .collect(Collectors.toList());
        // The proxy is used twice: here to locate the basin file, and after the merges to read the
        // network's subbasin names before release.
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
        final DatasetReader basinReader = DatasetReader.builder()
                                                       .setPath(BasinFileLocator.locate(basinProxy).toString())
                                                       .setLayer("subbasin2d")
                                                       .build();
        final String basinCrs = basinReader.getProjection();
        final List<AttributedFeature> basinFeatures = basinReader.getFeatures();

        // When a CRS differs, each feature is rebuilt with a transformed geometry and its original
        // attributes; when it matches, the joined list is reused as is.
        List<AttributedFeature> subbasinFeaturesPostReprojection = new ArrayList<>();
        List<AttributedFeature> transmissivityFeaturesPostReprojection = new ArrayList<>();
        if (!transReachValCrs.equals(basinCrs)) {
            final CoordinateTransform tFeatToSubbasinCrs = CoordinateTransform.builder()
                                                                              .setSourceCrs(transReachValCrs)
                                                                              .setTargetCrs(basinCrs)
                                                                              .build();
            for (AttributedFeature reachFeature : transmissivityFeatures) {
                transmissivityFeaturesPostReprojection.add(AttributedFeature.builder()
                        .setGeometry(tFeatToSubbasinCrs.transform(reachFeature.getGeometry()))
                        .setAttributes(reachFeature.getAttributes()).build());
            }
        } else {
            transmissivityFeaturesPostReprojection = transmissivityFeatures;
        }

        if (!initSubbasinValCrs.equals(basinCrs)) {
            final CoordinateTransform initConFeatToSubbasinCrs = CoordinateTransform.builder()
                                                                                    .setSourceCrs(initSubbasinValCrs)
                                                                                    .setTargetCrs(basinCrs)
                                                                                    .build();
            for (AttributedFeature subbasinFeature : subbasinFeatures) {
                subbasinFeaturesPostReprojection.add(AttributedFeature.builder()
                        .setGeometry(initConFeatToSubbasinCrs.transform(subbasinFeature.getGeometry()))
                        .setAttributes(subbasinFeature.getAttributes()).build());
            }
        } else {
            subbasinFeaturesPostReprojection = subbasinFeatures;
        }

        // Basin polygons are concatenated ahead of the reach-side features and merged; the
        // per-subbasin filters below keep only merged features whose name attribute equals the
        // subbasin, so features without a name attribute never contribute.
        final List<AttributedFeature> mergedTransFeatures = PolygonMerger.of(
                Stream.concat(basinFeatures.stream(), transmissivityFeaturesPostReprojection.stream())
                      .collect(Collectors.toList())
        ).merge();
        final List<AttributedFeature> mergedInitConFeatures = PolygonMerger.of(
                Stream.concat(basinFeatures.stream(), subbasinFeaturesPostReprojection.stream())
                      .collect(Collectors.toList())
        ).merge();

        // Names are collected in network element order, which becomes the row order of the report.
        List<String> subbasinList = basinProxy.acquireModel().getNetwork().getElements(ElementType.SUBBASIN)
                                              .stream().map(Identifiable::getName).collect(Collectors.toList());
        // Pairs with acquireModel above, after the names have been copied into a new list.
        basinProxy.release();

        List<MoistureDeficitRow> report = new ArrayList<>();

        // Produces at most one report row per subbasin, in network element order.
        IntStream.range(0, subbasinList.size()).forEach(count -> {
            final String subbasin = subbasinList.get(count);

            // mapped transmissivity features per subbasin
            final List<AttributedFeature> mappedTransFeatures = mergedTransFeatures
                    .stream()
                    .filter(feature -> feature.getAttribute("name") != null)
                    .filter(feature -> feature.getAttribute("name").getValue().equals(subbasin))
                    .collect(Collectors.toList());

            // data containers for the Dtheta calculation
            final List<Double> areas = new ArrayList<>();
            // One entry per usable feature: its area and sand, clay and silt each multiplied by
            // that area; the area also goes to the texture list matching the feature.
            final List<Double> sandProducts = new ArrayList<>();
            final List<Double> clayProducts = new ArrayList<>();
            final List<Double> siltProducts = new ArrayList<>();
            final List<Double> normalAreas = new ArrayList<>();
            final List<Double> wetAreas = new ArrayList<>();
            final List<Double> dryAreas = new ArrayList<>();

            // Only NullPointerException is caught per feature, which is logged and the feature
            // skipped; a value that does not parse as a number propagates out of buildRows.
            for (final AttributedFeature feature : mappedTransFeatures) {
                try {
                    final Double area = feature.getGeometry().getArea();
                    final Double sand = Double.valueOf(
                            feature.getAttribute(sandColumn).getValue().toString());
                    final Double clay = Double.valueOf(
                            feature.getAttribute(clayColumn).getValue().toString());

                    final Double silt = Double.valueOf(
                            feature.getAttribute(siltColumn).getValue().toString());

                    // Area and products are added before the texture is read, so a feature that
                    // fails at the texture step still counts in totalArea and the sand, clay and
                    // silt weights but in no texture list.
                    areas.add(area);
                    sandProducts.add(sand * area);
                    clayProducts.add(clay * area);
                    siltProducts.add(silt * area);

                    // Texture is matched case-insensitively to NORMAL, WET or DRY; an unrecognized
                    // value is logged but its area stays in totalArea, so normalWeight, wetWeight
                    // and dryWeight then sum to less than 1.
                    final String textureType = (String) feature.getAttribute(textureColumn).getValue();
                    if (textureType.equalsIgnoreCase("NORMAL")) {
                        normalAreas.add(area);
                    } else if (textureType.equalsIgnoreCase("WET")) {
                        wetAreas.add(area);
                    } else if (textureType.equalsIgnoreCase("DRY")) {
                        dryAreas.add(area);
                    } else {
                        log.log(Level.SEVERE, "The Dtheta saturation condition could not be determined.");
                    }
                } catch (NullPointerException ex) {
                    log.log(Level.SEVERE, ex, ex::getMessage);
                }
            }

            // When a subbasin has no usable features, totalArea is 0 and the subbasin is skipped.
            final double totalArea = areas.stream().mapToDouble(Double::doubleValue).sum();
            if (totalArea == 0) {
                log.log(Level.SEVERE, "No usable transmissivity features for subbasin " + subbasin);
                return;
            }

            // Area-weighted means: areas 1 and 3 with sand 10 and 30 give sandWeight = (10*1 +
            // 30*3) / 4 = 25; each texture weight is that texture's share of totalArea.
            final double sandWeight = sandProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea;
            final double clayWeight = clayProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea;
            final double siltWeight = siltProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea;

            final double normalWeight = normalAreas.stream().mapToDouble(Double::doubleValue).sum() / totalArea;
            final double wetWeight = wetAreas.stream().mapToDouble(Double::doubleValue).sum() / totalArea;
            final double dryWeight = dryAreas.stream().mapToDouble(Double::doubleValue).sum() / totalArea;

            // mapped initial condition features per subbasin
            final List<AttributedFeature> mappedInitConFeatures = mergedInitConFeatures
                    .stream()
                    .filter(feature -> feature.getAttribute("name") != null)
                    .filter(feature -> feature.getAttribute("name").getValue().equals(subbasin))
                    .collect(Collectors.toList());

            // data containers for the porosity, lambda and air entry calculations
            final List<Double> porosityAreas = new ArrayList<>();
            final List<Double> porosityProducts = new ArrayList<>();
            final List<Double> lambdaProducts = new ArrayList<>();
            final List<Double> airEntryProducts = new ArrayList<>();

            for (final AttributedFeature feature : mappedInitConFeatures) {
                try {
                    final Double area = feature.getGeometry().getArea();

                    final Double porosity = Double.valueOf(
                            feature.getAttribute(porosityColumn).getValue().toString());
                    Double lambda = Double.valueOf(
                            feature.getAttribute(lambdaColumn).getValue().toString());
                    // log10(0) is negative infinity, so a zero lambda is replaced by 0.01 (log10
                    // of -2) before it enters the weighted sum.
                    if (lambda == 0.0) {
                        lambda = 0.01;
                    }
                    final Double airEntry = Double.valueOf(
                            feature.getAttribute(airEntryColumn).getValue().toString());

                    porosityAreas.add(area);

                    porosityProducts.add(porosity * area);
                    lambdaProducts.add(Math.log10(lambda) * area);
                    airEntryProducts.add(airEntry * area);
                } catch (NullPointerException ex) {
                    log.log(Level.SEVERE, ex, ex::getMessage);
                }
            }
            // With no usable initial-condition features totalArea2 is 0, each weight below is NaN
            // (0.0/0.0), xksat becomes NaN, no lookup row matches, and the subbasin ends at the
            // missing-bracket exit.
            final double totalArea2 = porosityAreas.stream().mapToDouble(Double::doubleValue).sum();

            final double porosityWeight = porosityProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea2;
            final double lambdaWeight = lambdaProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea2;
            final double airEntryWeight = airEntryProducts.stream().mapToDouble(Double::doubleValue).sum() / totalArea2;

            // Averaging lambda in log10 space makes xksat an area-weighted geometric mean: areas 1
            // and 3 with lambda 1 and 100 give (0*1 + 2*3)/4 = 1.5 and xksat = 10^1.5, about 31.6.
            final double xksat = Math.pow(10, (lambdaWeight));
            double xksatAdj = xksat;
            // Dtheta is clayWeight plus airEntryWeight/100 times porosityWeight, capped at 100
            // from above only: clay 20, air entry 50 and porosity 0.4 give 20 + 0.5*0.4 = 20.2.
            double Dtheta = clayWeight + ((airEntryWeight / 100) * porosityWeight);
            if (Dtheta > 100) {
                Dtheta = 100;
            }

            // Below 1.2, xksat is scaled by 1 + (siltWeight - 10)/90: silt 55 gives 1.5 times,
            // silt 10 leaves it unchanged; xksatAdj is only reported, and the lookup below uses
            // the unadjusted xksat.
            if (xksat < 1.2) {
                xksatAdj = (1 + ((siltWeight - 10) / 90)) * xksat;
            }

            // The lookup table is read inside the loop, once for each subbasin that gets this far.
            final List<AttributeTable> rows = TableReader.builder()
                                                         .setPath(lookupRowNames)
                                                         .setDelimiter(",")
                                                         .build().readRows();

            // Double.MIN_VALUE marks a bracket not yet found; the check after both searches
            // compares the xksat bounds against it.
            double xksatLowVal = Double.MIN_VALUE;
            double xksatHighVal = Double.MIN_VALUE;
            double DthetaLowVal = Double.MIN_VALUE;
            double DthetaHighVal = Double.MIN_VALUE;
            double factorLowVal = Double.MIN_VALUE;
            double factorHighVal = Double.MIN_VALUE;

            // Low bracket: the first row whose xksat is at or below the computed xksat by at most
            // 0.010001, so xksat 0.534 matches a 0.53 row; rows spaced wider than about 0.01 can
            // leave no match.
            for (final AttributeTable row : rows) {
                final double xksatLow = (double) row.getAttribute(xksatColumn).getValue();

                if (xksat - xksatLow <= 0.010001 && xksat - xksatLow >= 0) {
                    double residualTheta2 = 0.0;
                    final double saturatedTheta2Low = (double) row.getAttribute(saturatedThetaColumn).getValue();
                    // residualThetaColumn may hold a double or an int attribute; any other
                    // attribute type leaves residualTheta2 at 0.0.
                    if (row.getAttribute(residualThetaColumn) instanceof DoubleAttribute) {
                        residualTheta2 = (double) row.getAttribute(residualThetaColumn).getValue();
                    } else if (row.getAttribute(residualThetaColumn) instanceof IntAttribute) {
                        residualTheta2 = ((Integer) row.getAttribute(residualThetaColumn).getValue());
                    }
                    // The bracket's value blends three columns by texture share: saturatedTheta
                    // weighted by normalWeight, residualTheta by wetWeight and the ratio column by
                    // dryWeight.
                    DthetaLowVal = (saturatedTheta2Low * normalWeight) + (residualTheta2 * wetWeight) + ((double) row.getAttribute(ratioColumn).getValue() * dryWeight);
                    factorLowVal = (double) row.getAttribute(factorColumn).getValue();
                    xksatLowVal = xksatLow;
                    break;
                }
            }

            // High bracket: the first row strictly above xksat by at most 0.01, for example a 0.54
            // row for xksat 0.534; a row exactly equal to xksat qualifies only as the low bracket.
            for (final AttributeTable row : rows) {
                final double xksatHigh = (double) row.getAttribute(xksatColumn).getValue();

                if (xksat - xksatHigh < 0 && xksat - xksatHigh >= -0.01) {
                    double residualTheta2 = 0.0;
                    final double saturatedTheta2High = (double) row.getAttribute(saturatedThetaColumn).getValue();
                    if (row.getAttribute(residualThetaColumn) instanceof DoubleAttribute) {
                        residualTheta2 = (double) row.getAttribute(residualThetaColumn).getValue();
                    } else if (row.getAttribute(residualThetaColumn) instanceof IntAttribute) {
                        residualTheta2 = ((Integer) row.getAttribute(residualThetaColumn).getValue());
                    }
                    DthetaHighVal = (saturatedTheta2High * normalWeight) + (residualTheta2 * wetWeight) + ((double) row.getAttribute(ratioColumn).getValue() * dryWeight);
                    factorHighVal = (double) row.getAttribute(factorColumn).getValue();
                    xksatHighVal = xksatHigh;
                    break;
                }
            }

            // A missing bracket is logged and the subbasin is skipped.
            if (xksatLowVal == Double.MIN_VALUE || xksatHighVal == Double.MIN_VALUE) {
                log.log(Level.SEVERE, "xksat value not found in lookup table");
                return;
            }

            // Linear interpolation between the brackets: for xksat 0.534 between rows 0.53 and
            // 0.54 the fraction is 0.004/0.01 = 0.4, so MoistureDeficit = low + 0.4*(high - low),
            // and Factor is computed the same way.
            final double MoistureDeficit = DthetaLowVal + (xksat - xksatLowVal) * ((DthetaHighVal - DthetaLowVal) / (xksatHighVal - xksatLowVal));
            final double Factor = factorLowVal + (xksat - xksatLowVal) * ((factorHighVal - factorLowVal) / (xksatHighVal - xksatLowVal));

            // build report row
            final MoistureDeficitRow moistureDeficitRow = MoistureDeficitRow.builder()
                                                                            .setSubbasinName(subbasin)
                                                                            .setParameterName("Moisture Deficit")
                                                                            .setMoistureDeficit(String.format("%.2f", MoistureDeficit))
                                                                            .setFactor(String.format("%.2f", Factor))
                                                                            .setDeltaTheta(String.format("%.1f", Dtheta))
                                                                            .setAdjustedXksat(String.format("%.2f", xksatAdj))
                                                                            .setSand(String.format("%.2f", sandWeight))
                                                                            .build();
            // The row holds only formatted text: two decimals for deficit, factor, adjusted xksat
            // and sandWeight, one for Dtheta, using the default locale of String.format.
            report.add(moistureDeficitRow);
            // Message 19820 posts the per-subbasin inputs as a note; this runs for every subbasin
            // that produced a row.
            ErrorProcessor.notifyError(19820,
                    new Object[]{subbasin, xksat, xksatAdj, porosityWeight, airEntryWeight, Dtheta},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        });

        // Subbasins skipped for zero area or a missing bracket leave no row, so the list can be
        // shorter than subbasinList.
        return report;
    }

    public void addChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }
}
