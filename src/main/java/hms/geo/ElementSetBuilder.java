/*
 * Builds per-element terrain summaries for a basin model by averaging raster values over the grid
 * cells each element covers. It resolves the basin's terrain source, reports missing data once per
 * builder, and groups subbasins by their data file. Cell geometries from each file and each
 * subbasin's own geometry are reprojected into the terrain grid's coordinate system and mapped to
 * the grid cell indices they intersect. Four rasters are then averaged per element, skipping
 * nodata, and packed into ErrorTable records.
 */
package hms.geo;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import app.grid.GridCell;
import hms.basin.sqlite.CellReader;
import hms.grid.GridDefinition;
import app.raster.io.RasterSource;
import hms.geo.transform.CoordinateTransform;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.ProjectDataRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ElementSetBuilder {
    private static final Logger LOGGER = Logger.getLogger(ElementSetBuilder.class.getName());
    /**
     * Holds the formatted messages this instance has already sent, so repeated buildElementSet
     * calls report 40517, 40518 and 40520 only once each.
     */
    private final Set<String> reportedErrors = new HashSet<>();
    private final BasinModel2 basin;
    
    public ElementSetBuilder(BasinModel2 model) {
        this.basin = model;
    }
    
    public ElementRecordMap buildElementSet() {
        BasinExtent extent = basin.getSpatialProperties();
        String name = extent.getTerrain();
        MathUtil source = ProjectDataRegistry.getTaskManager().terrainNamed(name);
        String crs = extent.getCoordinateSystem();

        // When no terrain source has this name, the result is an empty map and nothing is
        // reported.
        if (source == null) {
            ErrorTable[] list = {};
            return new ElementRecordMap(list);
        }
        
        String basePath = source.getDataFilePath(crs);
        
        String slopeFileNS = source.getNorthSouthSlopeFile();
        String slopeFileWE = source.getWestEastSlopeFile();
        String shadingFile = source.getAspectFile();

        // An empty base path is reported but does not stop the build.
        if (basePath.isEmpty()) {
            String key = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 40517, new Object[] { basin.name() });
            if (!reportedErrors.contains(key)) {
                ErrorProcessor.notifyError(40517, new Object[] { basin.name() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                reportedErrors.add(key);
            }
        }
        
        if (!source.hasAllSlopeFiles()) {
            String key = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40518, new Object[] { basin.name() });
            if (!reportedErrors.contains(key)) {
                ErrorProcessor.notifyError(40518, new Object[] { basin.name() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                reportedErrors.add(key);
            }
        }
        
        if (!source.hasShadingFiles()) {
            String key = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 40520, new Object[] { basin.name() });
            if (!reportedErrors.contains(key)) {
                ErrorProcessor.notifyError(40520, new Object[] { basin.name() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                reportedErrors.add(key);
            }
        }
        
        // Grouping subbasins by data source path means each file is opened by one reader, and the
        // sets drop duplicate subbasins.
        List<Subbasin> subs = basin.getSubbasins().stream().map(Subbasin.class::cast).toList();
        Map<String, Set<Subbasin>> groupedSubbasins = new HashMap<>();
        
        for (Subbasin sub : subs) {
            String path = sub.getDataSource().getPath();
            groupedSubbasins.putIfAbsent(path, new HashSet<>());
            groupedSubbasins.get(path).add(sub);
        }
        
        // Maps each element key to the grid cell indices it intersects; a later put for the same
        // key replaces the earlier indices.
        Map<BasinInfo, int[]> cellBasins = new HashMap<>();
        // Conversion factor from the source units, applied later only to the first averaged value.
        double slopeScale = source.getUnits().getConversion();
        GridDefinition grid = source.loadGridDefinition(crs);
        String basinCrs = grid.getCrs();
        
        for (Map.Entry<String, Set<Subbasin>> sources : groupedSubbasins.entrySet()) {
            String file = sources.getKey();
            Set<Subbasin> basins = groupedSubbasins.get(file);
            Set<String> names = basins.stream().map(Identifiable::getName).collect(Collectors.toSet());
            
            // This is reported on every call without deduplication, and the file is still read
            // below.
            if (!CellReader.isSupportedFile(file)) {
                ErrorProcessor.notifyError(40519, new Object[] { file, names }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            
            CellReader reader = CellReader.newBuilder()
                .setPath(file)
                .setVariableName("discretization")
                .setCellNames(names)
                .build();
            
            String basinGridCrs = reader.getProjection();
            
            // Cell geometries are mapped only when the file declares a projection, while subbasin
            // geometries below are mapped either way.
            if (basinGridCrs != null && !basinGridCrs.isEmpty()) {
                try (CoordinateTransform transform = CoordinateTransform.builder().from(basinGridCrs).to(basinCrs).build()) {
                    for (GridCell cell : reader.readCells()) {
                        cellBasins.put(cell.getCell(), grid.cellsIntersecting(transform.transform(cell.getGeometry())));
                    }
                }
            }
            
            String basinVectorCrs = basin.getSpatialProperties().getCoordinateSystem();
            // Subbasin shapes are reprojected from the basin extent's coordinate system, not from
            // the cell file's projection.
            try (CoordinateTransform transform = CoordinateTransform.builder().from(basinVectorCrs).to(basinCrs).build()) {
                for (Subbasin b : basins) {
                    cellBasins.put(BasinLookup.of(b.getName()), grid.cellsIntersecting(transform.transform(b.getGeometry())));
                }
            }
        }
        
        Map<BasinInfo, double[]> data = new HashMap<>();
        // Each path's position in this array is the slot it fills in every element's four-value
        // array.
        String[] files = { basePath, slopeFileNS, slopeFileWE, shadingFile };
        
        for (int i = 0; i < files.length; i++) {
            Path p = Path.of(files[i]);
            
            // A missing or non-regular file leaves its slot at zero. Arrays created for later
            // files also start at zero, so every element ends up with 0 in that slot.
            if (!Files.isRegularFile(p) || Files.notExists(p)) {
                for (Map.Entry<BasinInfo, double[]> entry : data.entrySet()) {
                    entry.getValue()[i] = 0;
                }
                continue;
            }
            
            // A failure while reading is logged and the loop moves to the next file. Elements read
            // before the failure keep their averages, and the rest keep zero in this slot.
            try (RasterSource raster = RasterSource.open(files[i])) {
                float nodata = (float)raster.getNoDataValue();
                for (Map.Entry<BasinInfo, int[]> entry : cellBasins.entrySet()) {
                    int[] cells = entry.getValue();
                    float[] rasterData = new float[cells.length];
                    for (int c = 0; c < cells.length; c++) {
                        rasterData[c] = raster.valueAt(cells[c]);
                    }
                    
                    BasinInfo info = entry.getKey();
                    // The element's array is created the first time it is seen, so only elements
                    // reached by a readable raster appear in the result.
                    data.computeIfAbsent(info, f -> { return new double[4]; });
                    data.get(info)[i] = averageExcluding(rasterData, nodata);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        }
        
        List<ErrorTable> textLines = new ArrayList<>();
        
        data.forEach((info, values) -> {
            // Each record pairs the element with its cell indices. Only the first value is
            // multiplied by slopeScale; for example, an average of 120 with a factor of 0.3048
            // gives 36.576.
            textLines.add(new ErrorTable(info, cellBasins.get(info), values[0] * slopeScale, values[1], values[2], values[3]));
        });
        
        return new ElementRecordMap(textLines.toArray(ErrorTable[]::new));
    }
    
    /**
     * Averages the entries that differ from excluded under Float.compare, so a NaN excluded value
     * matches NaN entries, and 0.0 and -0.0 count as different. Returns excluded when the array is
     * empty or every entry matches. For example, {2, -9999, 4} with excluded -9999 gives 3.
     */
    public static float averageExcluding(float[] src, float excluded) {
        float sum = 0;
        int count = 0;
        for (float e : src) {
            if (Float.compare(e, excluded) != 0) {
                sum += e;
                count++;
            }
        }
        if (count == 0) {
            return excluded;
        } else {
            return sum / count;
        }
    }
}
