/*
 * Produces one row per reach of a project basin model, combining length and slope from the basin
 * file's reach statistics with channel attributes from a separate reach dataset. buildRows reads
 * the network's reach names in element order, maps statistics by reach name, and for each reach
 * takes the first dataset feature whose reachNameColumn value equals that name. A reach without
 * statistics gets NaN length and slope plus warning 19831 but can still get a row; a reach without
 * a matching feature gets no row. The same configured shape string is written into every row.
 */
package hms.basin.network;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.basin.morphometry.Reach;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import systems.uom.common.USCustomary;

/**
 * Builds reach report rows from project feature tables and attributes.
 */
public class ReachReport {

    /**
     * Set only from ReachReportBuilder; shape is a fixed label for all rows, while the column
     * fields name attributes looked up on the reachTable features.
     */
    private final String basinId;
    private final String reachTable;
    private final String shape;
    private final String reachNameColumn;
    private final String manningsNColumn;
    private final String diameterColumn;
    private final String widthColumn;
    private final String sideSlopeColumn;
    private final PropertyChangeSupport changeSupport;

    /**
     * Constructs a reach report using builder inputs.
     *
     * @param builder report input descriptor
     */
    ReachReport(ReachReportBuilder builder) {
        basinId = builder.basinId;
        reachTable = builder.reachTable;
        shape = builder.shape;
        reachNameColumn = builder.reachNameColumn;
        manningsNColumn = builder.manningsNColumn;
        diameterColumn = builder.diameterColumn;
        widthColumn = builder.widthColumn;
        sideSlopeColumn = builder.sideSlopeColumn;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Creates a builder for reach reports.
     *
     * @return report builder
     */
    public static ReachReportBuilder builder() {
        return new ReachReportBuilder();
    }

    /**
     * Builds reach statistics and attribute rows for all model reaches.
     *
     * @return ordered list of reach rows
     */
    public List<ProfileResult> buildRows() {
        final BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
        final String basinFileString = BasinFileLocator.locate(basinProxy).toString();

        // The try/finally releases the proxy even if listing reaches fails; toList copies the
        // names first, so the model is no longer needed afterwards.
        final BasinModel2 basin = basinProxy.acquireModel();
        final List<String> reaches;
        try {
            reaches = basin.getNetwork().getElements(ElementType.REACH).stream().map(Identifiable::getName).toList();
        } finally {
            basinProxy.release();
        }
        final List<AttributedFeature> rows = DatasetReader.builder()
                .setPath(reachTable)
                .build()
                .getFeatures();
        List<Reach> stats = ReachStatisticsReader.builder()
                .setPath(basinFileString)
                .build()
                .read();
        // Keyed by reach name; when statistics hold a name twice, the later entry overwrites the
        // earlier one.
        HashMap<String, Reach> reachMap = new HashMap<>();
        stats.forEach(reach -> reachMap.put(reach.getName(), reach));

        final ArrayList<ProfileResult> report = new ArrayList<>();
        IntStream.range(0, reaches.size()).forEach(idx -> {
            final String reachName = reaches.get(idx);
            Reach reach = reachMap.get(reachName);
            final double length;
            final double slope;
            if (reach != null) {
                // Length is converted to feet with convert2, while slope is taken as its raw
                // value.
                length = reach.getLength().convert2(USCustomary.FOOT);
                slope = reach.getSlope().getValue();
            } else {
                length = Double.NaN;
                slope = Double.NaN;
                // The row is still built when attributes match, and formatting NaN yields the text
                // NaN for length and slope.
                ErrorProcessor.notifyError(19831, new Object[]{reachName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            // Linear scan over every feature for each reach; when several features carry the same
            // name, only the first is used.
            final Optional<AttributedFeature> optionalAttributes = rows
                    .stream()
                    .filter(feature -> feature.getAttribute(reachNameColumn) != null)
                    .filter(feature -> feature.getAttribute(reachNameColumn).getValue()
                                              .equals(reachName))
                    .findFirst();
            if (optionalAttributes.isPresent()) {
                final AttributeValue manningsNValue = optionalAttributes.get().getAttribute(manningsNColumn);
                final AttributeValue diameterValue = optionalAttributes.get().getAttribute(diameterColumn);
                final AttributeValue widthValue = optionalAttributes.get().getAttribute(widthColumn);
                final AttributeValue sideSlopeValue = optionalAttributes.get().getAttribute(sideSlopeColumn);

                // A missing attribute becomes an empty string, so the row is kept with that cell
                // blank.
                final String manningsN = manningsNValue == null
                        ? ""
                        : manningsNValue.getValue().toString();
                final String diameter = diameterValue == null
                        ? ""
                        : diameterValue.getValue().toString();
                final String width = widthValue == null
                        ? ""
                        : widthValue.getValue().toString();
                final String sideSlope = sideSlopeValue == null
                        ? ""
                        : sideSlopeValue.getValue().toString();

                // Length is formatted to two decimals and slope to five, so 1234.567 becomes
                // 1234.57 and 0.0012345 becomes 0.00123.
                final ProfileResult profileResult = ProfileResult.builder()
                                                                 .setReachName(reachName)
                                                                 .setLengthFeet(String.format("%.2f", length))
                                                                 .setSlope(String.format("%.5f", slope))
                                                                 .setManningsN(manningsN)
                                                                 .setShape(shape)
                                                                 .setDiameter(diameter)
                                                                 .setWidth(width)
                                                                 .setSideSlope(sideSlope)
                                                                 .build();
                report.add(profileResult);
            }
        });

        return report;
    }

    public void addChangeListener(PropertyChangeListener propertyChangeListener) {
        changeSupport.addPropertyChangeListener(propertyChangeListener);
    }
}
