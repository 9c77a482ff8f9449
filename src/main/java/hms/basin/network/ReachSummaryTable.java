/*
 * Builds one summary row per basin-model reach that has a matching dataset feature. Each row
 * combines the reach length and slope from the basin file's reach statistics with hydraulic
 * attributes from the dataset. It can also write an eight-point station-elevation table for each
 * reach into the project's paired data store. createRows walks the reaches in model order and sets
 * currentReachName and currentRow for each one, and createEightPointTable reads both fields. That
 * method therefore gives a correct result only when it is called inside the loop for the current
 * reach.
 */
package hms.basin.network;

import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.basin.morphometry.Reach;
import hms.stats.sqlite.ReachStatisticsReader;
import hms.Strings;
import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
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

public class ReachSummaryTable {

  private static final Logger logger = Logger.getLogger(ReachSummaryTable.class.getName());

  private final String basinId;
  private final String dataSetName;
  private final String shape;
  private final String nameAttribute;
  private final String manningsNAttribute;
  private final String diameterAttribute;
  private final String widthAttribute;
  private final String sideSlopeAttribute;
  private final String leftManningsNAttribute;
  private final String rightManningsNAttribute;
  /**
   * When true, each matched reach also gets a paired data table, and the table's name fills the
   * row's cross section column.
   */
  private final boolean writeEightPointTables;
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
   * Feature matched for the reach being processed; createRows sets it just before
   * createEightPointTable reads the station and elevation attributes from it.
   */
  private AttributedFeature currentRow;

  private final PropertyChangeSupport changeSupport;
  /**
   * Name of the reach being processed; it is used for matching, for warning arguments and for the
   * table name.
   */
  private String currentReachName;

  /**
   * Copies every builder setting, so changes made to the builder afterwards do not affect this
   * table.
   */
  ReachSummaryTable(ReachSummaryTableBuilder builder) {
    this.basinId = builder.basinId;
    this.dataSetName = builder.dataSetName;
    this.shape = builder.shape;
    this.nameAttribute = builder.nameAttribute;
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
    this.changeSupport = new PropertyChangeSupport(this);
  }
  
  public static ReachSummaryTableBuilder builder() {
    return new ReachSummaryTableBuilder();
  }
  
  public List<SummaryRow> createRows() {
    
    // The proxy is looked up once and used both to locate the basin file and to read the reach
    // names.
    BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
    // This path later serves as the source of the reach statistics.
    String basinFile = BasinFileLocator.locate(basinProxy).toString();
        
    // Get reach names, in order
    List<String> reachNames;
    // Release the basin proxy even if reading the reach names fails.
    
    BasinModel2 basinModel = basinProxy.acquireModel();
    try {
      reachNames = basinModel.getElementManager()
          .getElementsByType(ElementType.REACH).stream()
          .map(Identifiable::getName)
          .toList();
    } finally {
      basinProxy.release();
    }
       
    // Get the input dataset
    DatasetReader reader = DatasetReader.builder()
        .source(dataSetName)
        .build();

    List<AttributedFeature> features = reader.getFeatures();
    
    // Reach statistics
    List<Reach> reaches = ReachStatisticsReader.builder()
        .setPath(basinFile)
        .build().read();

    // Statistics are keyed by reach name; if two entries share a name, the later one replaces the
    // earlier in the map.
    HashMap<String, Reach> reachesByName = new HashMap<>();
    reaches.forEach((reach) -> {
      reachesByName.put(reach.getName(), reach);
    });

    // Transform the data to rows
    List<SummaryRow> rows = new ArrayList<>();
    
    IntStream.range(0, reachNames.size()).forEach((index) -> {
      currentReachName = reachNames.get(index);
      Reach reach = reachesByName.get(currentReachName);
      double length;
      double slope;
      // A reach missing from the statistics posts a warning whatever the dataset holds. If a
      // feature still matches, its row shows "NaN" for both length and slope, because
      // String.format prints NaN that way.
      if (reach != null) {
        // Length is converted to feet, so a 1000 m reach becomes about 3280.84 and prints as
        // "3280.84".
        length = reach.getLength().convert2(USCustomary.FOOT);
        slope = reach.getSlope().getValue();
      } else {
        length = Double.NaN;
        slope = Double.NaN;
        ErrorProcessor.notifyError(19831, new Object[]{currentReachName}, 
            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
      // Unlike ReachRowTable, the attribute value itself is passed to equals rather than its
      // toString, so a match depends on the value object's own equality with the String name.
      Optional<AttributedFeature> feature = features.stream()
          .filter((f) -> {
            return f.getAttribute(nameAttribute) != null;
          })
          .filter((f) -> {
            return f.getAttribute(nameAttribute).getValue().equals(currentReachName);
          })
          .findFirst();
      if (feature.isPresent()) {
        // Stored in a field rather than a local so that createEightPointTable reads the same
        // feature.
        currentRow = feature.get();
        AttributeValue manningsNValue = currentRow.getAttribute(manningsNAttribute);
        AttributeValue diameterValue = currentRow.getAttribute(diameterAttribute);
        AttributeValue widthValue = currentRow.getAttribute(widthAttribute);
        AttributeValue sideSlopeValue = currentRow.getAttribute(sideSlopeAttribute);
        AttributeValue leftManningsNValue = currentRow.getAttribute(leftManningsNAttribute);
        AttributeValue rightManningsNValue = currentRow.getAttribute(rightManningsNAttribute);
        // Absent attributes print as empty cells; shape is the same builder string in every row.
        String manningsN = (manningsNValue == null) ? "" : manningsNValue.getValue().toString();
        String diameter = (diameterValue == null) ? "" : diameterValue.getValue().toString();
        String width = (widthValue == null) ? "" : widthValue.getValue().toString();
        String sideSlope = (sideSlopeValue == null) ? "" : sideSlopeValue.getValue().toString();
        String leftManningsN = (leftManningsNValue == null) ? "" : leftManningsNValue.getValue().toString();
        String rightManningsN = (rightManningsNValue == null) ? "" : rightManningsNValue.getValue().toString();
        String crossSection = "";

        if (this.writeEightPointTables) {
          // 1 for feet, 2 otherwise, based on the dataset's coordinate system
          int lengthUnitsId;
          // Only a dataset whose projection gives a length unit equal to USCustomary.FOOT yields
          // 1; every other unit yields 2.
          if (Strings.getLengthUnit(reader.getProjection()).equals(USCustomary.FOOT)) {
            lengthUnitsId = 1;
          } else {
            lengthUnitsId = 2;
          }
          // The returned table name, or "" on failure, fills the cross section column.
          crossSection = createEightPointTable(lengthUnitsId);
        }
        // The slope is printed with five decimals, so 0.0012345 becomes "0.00123".
        rows.add(SummaryRow.builder().name(currentReachName).length(String.format("%.2f", length)).slope(String.format("%.5f", slope))
          .manningsN(manningsN).shape(shape).diameter(diameter).width(width)
          .sideSlope(sideSlope).leftManningsN(leftManningsN).rightManningsN(rightManningsN).crossSection(crossSection).build());
      }
    });
    
    return rows;
    
  }
  
  /**
   * Reads eight station and eight elevation values from currentRow and builds a distance-elevation
   * table named after the lowercased reach, then returns that name; for example, "Reach-1" becomes
   * "reach-1_eightpoint". Each value is cast straight to double, so it must be a Double. An
   * Integer value raises ClassCastException and a null attribute raises NullPointerException.
   * Either one is logged, reported as a warning for the reach, and turned into an empty return.
   */
  private String createEightPointTable(int lengthUnitsId) {
    
    try {
      // All sixteen values are read before the table is built, so a failure on any one leaves the
      // paired data store unchanged.
      double sta1 = (double) this.currentRow.getAttribute(station1Attribute).getValue();
      double sta2 = (double) this.currentRow.getAttribute(station2Attribute).getValue();
      double sta3 = (double) this.currentRow.getAttribute(station3Attribute).getValue();
      double sta4 = (double) this.currentRow.getAttribute(station4Attribute).getValue();
      double sta5 = (double) this.currentRow.getAttribute(station5Attribute).getValue();
      double sta6 = (double) this.currentRow.getAttribute(station6Attribute).getValue();
      double sta7 = (double) this.currentRow.getAttribute(station7Attribute).getValue();
      double sta8 = (double) this.currentRow.getAttribute(station8Attribute).getValue();
      double elev1 = (double) this.currentRow.getAttribute(elevation1Attribute).getValue();
      double elev2 = (double) this.currentRow.getAttribute(elevation2Attribute).getValue();
      double elev3 = (double) this.currentRow.getAttribute(elevation3Attribute).getValue();
      double elev4 = (double) this.currentRow.getAttribute(elevation4Attribute).getValue();
      double elev5 = (double) this.currentRow.getAttribute(elevation5Attribute).getValue();
      double elev6 = (double) this.currentRow.getAttribute(elevation6Attribute).getValue();
      double elev7 = (double) this.currentRow.getAttribute(elevation7Attribute).getValue();
      double elev8 = (double) this.currentRow.getAttribute(elevation8Attribute).getValue();
      String name = this.currentReachName.toLowerCase() + "_eightpoint";

      DataObserver table = new DataObserver(name, PairedDataType.DISTANCE_ELEVATION_TABLE);
      String unit = "M";
      // Only lengthUnitsId 1 selects feet; any other value keeps meters for both axes.
      if (lengthUnitsId == 1) {
        unit = "FT";
      }
      table.setUnits(unit, unit, false);

      // The two arrays keep the pairs in order 1 to 8, so station i lines up with elevation i.
      double[] stations = {sta1, sta2, sta3, sta4, sta5, sta6, sta7, sta8};

      double[] elevations = {elev1, elev2, elev3, elev4, elev5, elev6, elev7, elev8};
      
      HecDoubleArray phdaStations = new HecDoubleArray(stations);
      HecDoubleArray phdaElevations = new HecDoubleArray(elevations);

      table.setValues(phdaStations, phdaElevations);

      PairedDataContainer2 pdc = ProjectDataRegistry.getPairedDataContainer();
      // The table is added to the element store and the store is saved after the station and
      // elevation values are set.
      pdc.replaceData(table);
      // The store is saved once per table, so a run over many reaches saves it once for each reach
      // that gets a table.
      pdc.save();

      return name;
    } catch (ClassCastException | NullPointerException ex) {
      logger.log(Level.SEVERE, ex, ex::getMessage);
      ErrorProcessor.notifyError(19832, new Object[]{currentReachName}, 
            ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      return "";
    }
  }

  public void addChangeListener(PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }
  
}
