/*
 * Produces one row of parameters per basin-model subbasin. It joins input dataset polygons to a
 * comma-separated table, merges them with the basin's own subbasin polygons, and takes an
 * area-weighted average of one attribute over the pieces named after each subbasin. The joined
 * features are reprojected to the basin layer's projection when the two differ. Flowpath lengths
 * and slope come from the basin file's subbasin statistics. Empty group cells and fixed exponents
 * fill the rest of each row, and a note is posted for every subbasin.
 */
package hms.basin.network;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.BasinFileLocator;
import hms.basin.morphometry.Subbasin;
import hms.stats.sqlite.SubbasinStatisticsReader;
import hms.geo.transform.CoordinateTransform;
import hms.split.AttributeJoiner;
import hms.split.PolygonMerger;
import hms.data.io.AttributeTable;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.data.io.TableReader;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import systems.uom.common.USCustomary;

public class SubbasinTable {

  private static final Logger logger = Logger.getLogger(SubbasinTable.class.getName());

  private final String basinId;
  private final String dataSetName;
  private final String subbasinDataSet;
  private final String subbasinKey;
  private final String subbasinSource;
  private final String areaAttribute;

  private final PropertyChangeSupport changeSupport;

  SubbasinTable(SubbasinTableBuilder builder) {
    this.basinId = builder.basinId;
    this.dataSetName = builder.dataSetName;
    this.subbasinDataSet = builder.subbasinDataSet;
    this.subbasinKey = builder.subbasinKey;
    this.subbasinSource = builder.subbasinSource;
    this.areaAttribute = builder.areaAttribute;
    changeSupport = new PropertyChangeSupport(this);
  }

  public static SubbasinTableBuilder builder() {
    return new SubbasinTableBuilder();
  }

  public List<SubbasinRow> createRows() {

    // The subbasinDataSet path is read as a comma-delimited table; its rows are the secondary side
    // of the join below.
    TableReader reader0 = TableReader.builder().path(subbasinDataSet)
        .delimiter(",").build();
    
    List<AttributeTable> subbasinRows = reader0.readRows();
    
    // Get the input dataset features
    DatasetReader reader1 = DatasetReader.builder()
        .source(dataSetName)
        .build();
    
    String id1 = reader1.getProjection();
    
    List<AttributedFeature> features = reader1.getFeatures();
    
    // A feature is paired with a table row when the feature's subbasinKey attribute matches the
    // row's subbasinSource column.
    List<AttributedFeature> joinedFeatures = AttributeJoiner.builder()
        .setPrimary(features)
        .setJoinField(subbasinKey)
        .setSecondary(subbasinRows)
        .setSecondaryJoinField(subbasinSource)
        .build().join().stream()
        .map((f) -> {
          return (AttributedFeature) f;
        })
        .collect(Collectors.toList());
    
    BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
    String bp = BasinFileLocator.locate(basinProxy).toString();
    
    // Get the basin's subbasin polygons
    DatasetReader reader2 = DatasetReader.builder()
        .source(bp)
        .layer("subbasin2d")
        .build();

    String id2 = reader2.getProjection();
    
    List<AttributedFeature> subbasinFeatures = reader2.getFeatures();

    // Project the joined features to the subbasin coordinate system
    List<AttributedFeature> projectedReachFeatures = new ArrayList<>();
    // Projections are compared as plain strings; identical strings skip the transform entirely.
    if (!id1.equals(id2)) {
      CoordinateTransform transform = CoordinateTransform.builder()
          .source(id1)
          .target(id2)
          .build();
      for (AttributedFeature f : joinedFeatures) {
        // Each feature is rebuilt with the transformed geometry and its original attributes.
        AttributedFeature ff = AttributedFeature.builder()
            .geometry(transform.transform(f.getGeometry()))
            .attributes(f.getAttributes())
            .build()
            .toFeature();
        projectedReachFeatures.add(ff);
      }
    } else {
      // With matching projections, the joined list is used as it is.
      projectedReachFeatures = joinedFeatures;
    }
    
    // Combine the projected features with the subbasins
    List<AttributedFeature> mergedInputs = Stream.concat(subbasinFeatures.stream(),
        projectedReachFeatures.stream())
        .collect(Collectors.toList());

    // The input list holds the basin's subbasin polygons first, followed by the projected
    // features.
    PolygonMerger merger = PolygonMerger.of(mergedInputs);
    List<AttributedFeature> results = merger.merge();

    // Get subbasin names, in order
    List<String> subbasinNames;

    // The model is held only while the names are read, and the names keep the model's order, which
    // sets the row order.
    BasinModel2 basinModel = basinProxy.acquireModel();
    subbasinNames = basinModel.getElementManager().getElementsByType(ElementType.SUBBASIN)
        .stream()
        .map(Identifiable::getName)
        .collect(Collectors.toList());
    basinProxy.release();

    // Subbasin statistics (longest flowpath length and slope, centroidal flowpath length)
    List<Subbasin> subbasins = SubbasinStatisticsReader.builder()
        .setPath(bp)
        .build().read();

    // Keyed by name so each row can look up its statistics directly.
    HashMap<String, Subbasin> subbasinsByName = new HashMap<>();
    subbasins.forEach((subbasin) -> {
      subbasinsByName.put(subbasin.getName(), subbasin);
    });

    // For each subbasin, compute the area-weighted average of the attribute
    List<SubbasinRow> rows = new ArrayList<>();
    IntStream.range(0, subbasinNames.size()).forEach((listIndex) -> {
          String name = subbasinNames.get(listIndex);
          // Only merged pieces whose "name" attribute equals the subbasin name count toward that
          // subbasin's average.
          List<AttributedFeature> subbasinResults = results.stream()
            .filter((f) -> {
              return f.getAttribute("name") != null;
            })
            .filter((f) -> {
              return f.getAttribute("name").getValue().equals(name);
            })
            .collect(Collectors.toList());
          List<Double> areas = new ArrayList<>();
          List<Double> grids = new ArrayList<>();
          subbasinResults.forEach((feature) -> {
            // If a piece's area attribute is missing, the product throws before either list is
            // added to, so the piece is logged and left out of both sums.
            try {
              Double area = feature.getGeometry().getArea();
              Double grid = Double.valueOf(feature.getAttribute(areaAttribute).getValue().toString()) * area;
              areas.add(area);
              grids.add(grid);
            } catch (NullPointerException ex) {
              logger.log(Level.SEVERE, ex, ex::getMessage);
            }
          });
          double areaSum = areas.stream().mapToDouble(Double::doubleValue).sum();
          double gridSum = grids.stream().mapToDouble(Double::doubleValue).sum();
          // Area-weighted mean: pieces of area 2 with value 3 and area 1 with value 6 give (6 + 6)
          // / 3 = 4. With no pieces, both sums are 0 and the result is NaN, which prints as "NaN".
          double baseTime = gridSum / areaSum;
          // For that example this gives 96, written as the roughness coefficient with two
          // decimals, "96.00".
          double areaFactor = baseTime * 24;
          // Lengths are converted to miles and slope to feet per mile; each is printed with five
          // decimals.
          double streamLength = subbasinsByName.get(name).getLongestFlowpathLength().convert2(USCustomary.MILE);
          double streamSlope = subbasinsByName.get(name).getLongestFlowpathSlope().convert2(USCustomary.FOOT.divide(USCustomary.MILE));
          double centroidLength = subbasinsByName.get(name).getCentroidalFlowpathLength().convert2(USCustomary.MILE);
          // Group name and code are left empty, and the two exponents are fixed strings.
          rows.add(SubbasinRow.builder().
              subbasinName(name).groupName("").groupCode("").streamLength(String.format("%.5f", streamLength)).
              streamSlope(String.format("%.5f", streamSlope)).centroidLength(String.format("%.5f", centroidLength)).
              roughnessCoefficient(String.format("%.2f", areaFactor)).mExponent("0.38").pExponent("0.5").build());
          // The note carries the name, the mean, the scaled value and the slope; its last two
          // arguments are null.
          ErrorProcessor.notifyError(19810, new Object[]{name, baseTime, areaFactor, streamSlope, null, null}, 
                ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
    });

    return rows;

  }

  public void addChangeListener(PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }
  
}
