/*
 * Builds one drainage row per reach of a basin by joining three sources: the reach names in the
 * basin model, the length and slope from the basin's stored reach statistics, and the attributes
 * of the matching feature in a table dataset. The builder fixes every attribute name up front.
 * buildRows then walks the reaches and, when eight-point tables are enabled, calls
 * writeEightPointTable for each matched reach. That call reads elevationStats and currentReachId,
 * which the loop sets just before, so it only works from inside that loop. Each eight-point table
 * goes into the project's paired data container, and its name goes into the row.
 */
package hms.basin.network;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.Strings;
import hms.basin.morphometry.Reach;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import systems.uom.common.USCustomary;

/**
 * This class is used to create a DrainageRow object.
 */
public class ElevationTable
{
    private static final Logger LOGGER = Logger.getLogger(ElevationTable.class.getName());

    /**
     * Id used to look up the basin proxy in the current project.
     */
    private final String basinId;
    /**
     * Path of the dataset whose features carry the per-reach attributes; it is read once per
     * buildRows call.
     */
    private final String tablePath;
    /**
     * Copied unchanged into every row, unlike the other values, which come from each reach's
     * feature.
     */
    private final String shape;
    /**
     * Name of the feature attribute whose value is compared with each reach name; a feature
     * lacking this attribute never matches.
     */
    private final String reachId;
    private final String manningsNAttribute;
    private final String diameterAttribute;
    private final String widthAttribute;
    private final String sideSlopeAttribute;
    private final String leftManningsNAttribute;
    private final String rightManningsNAttribute;
    /**
     * When false, the station and elevation names are never read and each row's cross section
     * stays empty.
     */
    private final boolean writeEightPointTables;
    /**
     * Station and elevation names are paired by their number, and pair 1 becomes the first point
     * of the written table.
     */
    private final String station1Attribute;
    private final String elevation1Attribute;
    private final String station2Attribute;
    private final String elevation2Attribute;
    private final String station3Attribute;
    private final String elevation3Attribute;
    private final String station4Attribute;
    private final String elevation4Attribute;
    private final String station5Attribute;
    private final String elevation5Attribute;
    private final String station6Attribute;
    private final String elevation6Attribute;
    private final String station7Attribute;
    private final String elevation7Attribute;
    private final String station8Attribute;
    private final String elevation8Attribute;

    /**
     * Feature matched for the reach being processed; buildRows sets it before writeEightPointTable
     * reads it, and it keeps the last match afterwards.
     */
    private AttributedFeature elevationStats;
    private final PropertyChangeSupport changeSupport;
    /**
     * Name of the reach being processed; set at each loop step and read by writeEightPointTable
     * for the table name and warnings.
     */
    private String currentReachId;

    /**
     * Copies every setting from the builder without checking it, so a setting left unset stays
     * null here.
     */
    ElevationTable(ElevationTableBuilder builder)
    {
        this.basinId = builder.basinId;
        this.tablePath = builder.tablePath;
        this.shape = builder.shape;
        this.reachId = builder.reachId;
        this.manningsNAttribute = builder.manningsNAttribute;
        this.diameterAttribute = builder.diameterAttribute;
        this.widthAttribute = builder.widthAttribute;
        this.sideSlopeAttribute = builder.sideSlopeAttribute;
        this.leftManningsNAttribute = builder.leftManningsNAttribute;
        this.rightManningsNAttribute = builder.rightManningsNAttribute;
        this.writeEightPointTables = builder.writeEightPointTables;
        this.station1Attribute = builder.station1Attribute;
        this.elevation1Attribute = builder.elevation1Attribute;
        this.station2Attribute = builder.station2Attribute;
        this.elevation2Attribute = builder.elevation2Attribute;
        this.station3Attribute = builder.station3Attribute;
        this.elevation3Attribute = builder.elevation3Attribute;
        this.station4Attribute = builder.station4Attribute;
        this.elevation4Attribute = builder.elevation4Attribute;
        this.station5Attribute = builder.station5Attribute;
        this.elevation5Attribute = builder.elevation5Attribute;
        this.station6Attribute = builder.station6Attribute;
        this.elevation6Attribute = builder.elevation6Attribute;
        this.station7Attribute = builder.station7Attribute;
        this.elevation7Attribute = builder.elevation7Attribute;
        this.station8Attribute = builder.station8Attribute;
        this.elevation8Attribute = builder.elevation8Attribute;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Start of configuration; the builder's build method calls the package-private constructor.
     */
    public static ElevationTableBuilder builder() { return new ElevationTableBuilder(); }

    /**
     * Creates a list of DrainageRow objects from a drainage table.
     *
     * @return List of DrainageRow objects
     */
    public List<DrainageRow> buildRows()
    {
        // The proxy supplies both the basin file path for the statistics reader and, through
        // acquireModel, the model whose reach names are read.
        BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
        String basinPath = BasinFileLocator.locate(basinProxy).toString();
        BasinModel2 basinModel = basinProxy.acquireModel();
        List<String> reachNames;
        try
        {
            // Names are copied into a list inside the try so the model can be released in finally,
            // even if reading throws; the rest of the method only uses this list.
            reachNames = basinModel.getElementStore()
                                   .getElementsByType(ElementType.REACH)
                                   .stream()
                                   .map(Identifiable::getName)
                                   .toList();
        } finally
        {
            basinProxy.release();
        }

        // All features are loaded once and searched again for each reach.
        DatasetReader reader = DatasetReader.builder().withPath(tablePath).build();
        List<AttributedFeature> features = reader.getFeatures();

        // The map keys statistics by reach name, so a later reach with the same name replaces an
        // earlier one.
        List<Reach> reaches = ReachStatisticsReader.builder().setPath(basinPath).build().read();
        HashMap<String, Reach> reachMap = new HashMap<>();
        reaches.forEach(reach -> reachMap.put(reach.getName(), reach));

        ArrayList<DrainageRow> rows = new ArrayList<>();

        // Reaches are handled in the order the element store returned them, and rows keep that
        // order.
        IntStream.range(0, reachNames.size()).forEach(i ->
        {
            currentReachId = reachNames.get(i);

            // Get length and slope
            double lengthFeet;
            double slope;

            // A reach missing from the statistics still gets a row if a feature matches; its NaN
            // length and slope are formatted as the text NaN.
            Reach reach = reachMap.get(currentReachId);
            if (reach != null)
            {
                lengthFeet = reach.getLength().convert2(USCustomary.FOOT);
                slope = reach.getSlope().getValue();
            }
            else
            {
                lengthFeet = Double.NaN;
                slope = Double.NaN;
                ErrorProcessor.notifyError(19831, new Object[] { currentReachId }, ErrorLevel.WARNING,
                                           ErrorDestination.DISPLAYLIST);
            }

            // Find attributes for the drainage attributes table for this reach
            Optional<AttributedFeature> optional = features.stream()
                                                           .filter(f -> f.getAttribute(reachId) != null)
                                                           .filter(f -> f.getAttribute(reachId)
                                                                         .getValue()
                                                                         .equals(currentReachId))
                                                           .findFirst();

            // Build the row
            if (optional.isPresent())
            {
                // Only the first feature whose reachId value equals the reach name is used, and
                // the value must equal the String name. A reach with no matching feature gets no
                // row at all.
                elevationStats = optional.get();

                // A name the feature lacks gives null here, which becomes an empty string below; a
                // present value is written through toString.
                AttributeValue manningsNValue = elevationStats.getAttribute(manningsNAttribute);
                AttributeValue diameterValue = elevationStats.getAttribute(diameterAttribute);
                AttributeValue widthValue = elevationStats.getAttribute(widthAttribute);
                AttributeValue sideSlopeValue = elevationStats.getAttribute(sideSlopeAttribute);
                AttributeValue leftManningsNValue = elevationStats.getAttribute(leftManningsNAttribute);
                AttributeValue rightManningsNValue = elevationStats.getAttribute(rightManningsNAttribute);

                String manningsN = manningsNValue == null ? "" : manningsNValue.getValue().toString();
                String diameter = diameterValue == null ? "" : diameterValue.getValue().toString();
                String width = widthValue == null ? "" : widthValue.getValue().toString();
                String sideSlope = sideSlopeValue == null ? "" : sideSlopeValue.getValue().toString();
                String leftManningsN = leftManningsNValue == null ? "" : leftManningsNValue.getValue().toString();
                String rightManningsN = rightManningsNValue == null ? "" : rightManningsNValue.getValue().toString();

                // Stays empty when tables are off; writeEightPointTable also returns empty when it
                // fails.
                String eightPointTableName = "";
                if (writeEightPointTables)
                {
                    // 1 when the table units are feet, 2 otherwise
                    int lengthUnitsId = Strings.parseUnit(reader.getProjection())
                                               .equals(USCustomary.FOOT) ? 1 : 2;
                    eightPointTableName = writeEightPointTable(lengthUnitsId);
                }

                // Length is rounded to two decimals and slope to five; for example, 1234.567 feet
                // gives 1234.57 and a slope of 0.004567 gives 0.00457.
                DrainageRow row = DrainageRow.builder()
                                             .setReachName(currentReachId)
                                             .setLength(String.format("%.2f", lengthFeet))
                                             .setSlope(String.format("%.5f", slope))
                                             .setManningsN(manningsN)
                                             .setShape(shape)
                                             .setDiameter(diameter)
                                             .setWidth(width)
                                             .setSideSlope(sideSlope)
                                             .setLeftManningsN(leftManningsN)
                                             .setRightManningsN(rightManningsN)
                                             .setCrossSection(eightPointTableName)
                                             .build();

                rows.add(row);

            }
        });
        // Only reaches with a matching feature produce a row, so the list can be shorter than the
        // reach list, or empty.
        return rows;
    }

    /**
     * Copies the eight station-elevation pairs of the current feature into a distance-elevation
     * table named after the current reach, stores it and returns its name. On a bad or missing
     * value it logs, shows a warning and returns an empty name, so the row is still built.
     */
    private String writeEightPointTable(int unitsId)
    {
        try
        {
            // Each cast needs the attribute value to be a Double. A missing attribute throws
            // NullPointerException, which this catch also handles.
            double station1 = (double) elevationStats.getAttribute(station1Attribute).getValue();
            double station2 = (double) elevationStats.getAttribute(station2Attribute).getValue();
            double station3 = (double) elevationStats.getAttribute(station3Attribute).getValue();
            double station4 = (double) elevationStats.getAttribute(station4Attribute).getValue();
            double station5 = (double) elevationStats.getAttribute(station5Attribute).getValue();
            double station6 = (double) elevationStats.getAttribute(station6Attribute).getValue();
            double station7 = (double) elevationStats.getAttribute(station7Attribute).getValue();
            double station8 = (double) elevationStats.getAttribute(station8Attribute).getValue();

            double elevation1 = (double) elevationStats.getAttribute(elevation1Attribute).getValue();
            double elevation2 = (double) elevationStats.getAttribute(elevation2Attribute).getValue();
            double elevation3 = (double) elevationStats.getAttribute(elevation3Attribute).getValue();
            double elevation4 = (double) elevationStats.getAttribute(elevation4Attribute).getValue();
            double elevation5 = (double) elevationStats.getAttribute(elevation5Attribute).getValue();
            double elevation6 = (double) elevationStats.getAttribute(elevation6Attribute).getValue();
            double elevation7 = (double) elevationStats.getAttribute(elevation7Attribute).getValue();
            double elevation8 = (double) elevationStats.getAttribute(elevation8Attribute).getValue();

            // For a reach named Reach-1, the table name is reach-1_eightpoint.
            String tableName = currentReachId.toLowerCase() + "_eightpoint";
            DataObserver table = new DataObserver(tableName, PairedDataType.DISTANCE_ELEVATION_TABLE);

            // A unitsId of 1 gives FT on both axes; any other value gives M.
            String units = (unitsId == 1) ? "FT" : "M";
            table.setUnits(units, units, false);

            PairedDataContainer2 container = ProjectDataRegistry.getPairedDataContainer();

            // Points keep attribute order 1 to 8 and are not sorted by station.
            double[] x = new double[] { station1, station2, station3, station4, station5, station6, station7,
                                        station8 };
            double[] y = new double[] { elevation1, elevation2, elevation3, elevation4, elevation5, elevation6,
                                        elevation7, elevation8 };

            table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));

            // The table is saved after its values are set.
            container.replaceData(table);
            container.save();

            return tableName;
        } catch (ClassCastException | NullPointerException ex)
        {
            // The Supplier form builds the message only if SEVERE is actually logged.
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            ErrorProcessor.notifyError(19832, new Object[] { currentReachId }, ErrorLevel.WARNING,
                                       ErrorDestination.DISPLAYLIST);
            // The empty name leaves the row's cross section blank instead of aborting the whole
            // build.
            return "";
        }
    }

    public void addChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }
}
