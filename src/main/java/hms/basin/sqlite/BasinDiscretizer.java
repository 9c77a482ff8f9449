/*
 * Reconciles a basin's subbasin discretizations after an edit by comparing the previous and
 * current discretization maps, clearing the cell records of changed subbasins from SQLite sources,
 * and either erasing or recomputing and rewriting the cells of subbasins marked for deletion. The
 * constructor keeps the builder's set and maps as given and seeds the result map with
 * Discretization.copyOf of each current entry. update() then removes changed names from that
 * result and puts each processed deletion back with its previous discretization. Grid
 * intersections report "progress" events to listeners, so listeners must be added before update()
 * runs.
 */
package hms.basin.sqlite;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.basin.BasinGisStore;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.NoneDiscretization;
import hms.model.basin.discretization.StructuredDiscretization;
import hms.model.data.ProjectDataRegistry;

import app.grid.GridCell;
import app.grid.GridIntersectionJob;

import hms.geo.transform.CoordinateTransform;
import hms.geo.GeometryUtil;
import hms.Strings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages changes to sub-basin gridding.
 */
public class BasinDiscretizer {
    
    private static final Logger logger = Logger.getLogger(BasinDiscretizer.class.getName()) ;
    
    private final String basinId ;
    /**
     * Only previously discretized subbasins whose names are in this set can become deletion
     * candidates.
     */
    private final Set<String> selectedCells ;
    private final Map<String, Discretization> currentGrids ;
    private final Map<String, Discretization> previousGrids ;
    /**
     * Map returned by getGrids. It starts with one Discretization.copyOf per current entry and is
     * reshaped by update().
     */
    private final Map<String, Discretization> updatedGrids ;
    private final PropertyChangeSupport changeSupport ;
    /**
     * Both counters are shared by every intersection job in update() and are never reset, so a
     * second update() call continues from the earlier counts.
     */
    private final AtomicInteger completedCount ;
    private final AtomicInteger startedCount ;
    
    BasinDiscretizer(final BasinDiscretizerBuilder builder) {
        this.basinId = builder.basinId ;
        this.selectedCells = builder.cellNames ;
        this.currentGrids = builder.currentGrids ;
        this.previousGrids = builder.previousGrids ;
        
        this.updatedGrids = new HashMap<>() ;
        this.currentGrids.forEach( (k,v) -> this.updatedGrids.put(k, Discretization.copyOf(v))) ;
        this.changeSupport = new PropertyChangeSupport(this) ;
        this.completedCount = new AtomicInteger() ;
        this.startedCount = new AtomicInteger() ;
        
    }
    
    public static BasinDiscretizerBuilder newBuilder() {
        return new BasinDiscretizerBuilder() ;
    }
    
    /**
     * Updates discretization, removing deleted elements, writing changed elements.
     */
    public void update() {
        Set<String> keys = this.currentGrids.keySet() ;
        Set<String> previousKeys = this.previousGrids.keySet() ;
        
        // Removal of subbasin
        Set<String> cellsToDelete = new HashSet<>(previousKeys) ;
        // Candidates are previous names that are still selected. The loop below drops each one
        // whose discretization is unchanged and whose source file still checks as valid.
        cellsToDelete.removeIf(k -> ! selectedCells.contains(k)) ;
        
        // changed starts with the names that are new in the current map. The loop adds previous
        // names whose discretization differs, including names now missing from the current map,
        // where d is null.
        Set<String> changed = new HashSet<>(keys) ;
        changed.removeIf(k -> previousKeys.contains(k)) ;
        previousKeys.forEach( key -> {
            Discretization d = this.currentGrids.get(key) ;
            Discretization previousD = this.previousGrids.get(key) ;
            if ( ! Objects.equals(d, previousD) ) {
                changed.add(key) ;
            }
            // isValidSource runs for every previous name. A missing source file makes its listener
            // throw ModelException2, which ends update() here.
            boolean isSource = isValidSource(previousD, key) ;
            // Example: previous {A, B}, current {A, C}, selected {A, B}, with A equal and valid.
            // Candidates go from {A, B} to {B}, and changed becomes {C, B}.
            if ( Objects.equals(d, previousD) && isSource ) {
                cellsToDelete.remove(key) ;
            }
        }) ;
        Map<String, Set<String>> mapPathToGridCells = new HashMap<>() ;
        changed.forEach( key -> {
            Discretization discretization = this.currentGrids.get(key) ;
            // A name with no current discretization is not grouped here; it is handled only
            // through the deletion pass, if it was selected.
            if ( discretization != null ) {
                final String path = discretization.getPath() ;
                // Grouping by file path means one writer is built per file for all of that file's
                // changed names.
                mapPathToGridCells.putIfAbsent(path, new HashSet<>()) ;
                final Set<String> cellNames = mapPathToGridCells.get(path) ;
                cellNames.add(key) ;
            }
        }) ;
        mapPathToGridCells.keySet().forEach( path -> {
            final Set<String> names = mapPathToGridCells.get(path) ;
            // Paths that are not SQLite get no writer, but their names are still removed from the
            // result below.
            if ( CellWriter.isSqliteFile(path) ) {
                CellWriter cellWriter = CellWriter.newBuilder()
                        .withPath(path)
                        .withTableName("discretization")
                        .withCellNames(names)
                        .build() ;
                cellWriter.write() ;
            }
            // Changed names leave the result map, so getGrids only holds them again if the
            // deletion pass puts them back.
            names.forEach(this.updatedGrids::remove) ;
        }) ;
        
        // This count is the divisor for the progress percentages. It counts every deletion
        // candidate, not only the structured ones.
        final int deleteCount = cellsToDelete.size() ;
        cellsToDelete.forEach( key -> {
            Discretization discretization = this.previousGrids.get(key) ;
            if ( discretization instanceof NoneDiscretization ) {
                SubbasinRecordEraserBase eraser = SubbasinRecordEraserBase
                        .newBuilder()
                        .withBasinId(this.basinId)
                        .withSubbasinName(key)
                        .withDiscretization(discretization)
                        .build() ;
                eraser.intersectCells() ;
            }
            if ( discretization instanceof StructuredDiscretization ) {

                // The basin model is acquired only to read its coordinate system and data source
                // path. The finally block releases it even if reading the path throws.
                final BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(this.basinId) ;
                BasinModel2 basin = basinProxy.acquireModel() ;
                String selectedCrs = basin.getSpatialProperties().getCoordinateSystem() ;
                BasinGisStore gis = basin.getGisStore() ;
                String basinPath ;
                try {
                    basinPath = gis.getDataSourcePath() ;
                }
                finally {
                    basinProxy.release();
                }
                
                // The return leaves only this lambda call. This subbasin is skipped, including the
                // put at the end, and the loop continues with the next name.
                if ( basinPath.isEmpty() || Files.notExists(Paths.get(basinPath)) ) {
                    ErrorProcessor.notifyError(40064, new Object[]{basinId}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST) ;
                    return ;
                }
                
                StructuredDiscretization structured = (StructuredDiscretization) discretization ;
                // The projection code becomes the source CRS string, and the cell size is passed
                // to the job as its minimum area.
                final int projection = structured.getProjection() ;
                final double sqm = structured.getCellSize() ;
                String path = discretization.getPath() ;
                // An empty path is only logged. The job below still runs with it.
                if ( path.isEmpty() ) {
                    logger.log(Level.WARNING, () -> "Path to discretization file is empty.");
                }
                String sourceCrs = GeometryUtil.projectionFromCode(projection) ;
                    
                // Intersects the "subbasin2d" features whose "name" field equals this subbasin
                // with the basin data source, in the discretization's own CRS, in strict mode.
                GridIntersectionJob job = GridIntersectionJob.builder()
                    .withInputPath(path)
                    .withLayerName("subbasin2d")
                    .withIdField("name")
                    .withIdFilter(new HashSet<>(Collections.singleton(key)))
                    .withBasinPath(basinPath)
                    .withTargetCrs(sourceCrs)
                    .withMinArea(sqm)
                    .withStrict(true)
                    .build() ;

                job.addListener(e -> {
                    if ( e.getSource() instanceof GridIntersectionJob ) {
                        if ( e.getPropertyName().equals("progress") ) {
                            // Each "progress" event advances both counters by one. started is a
                            // float, so the division is floating point: with deleteCount 4, the
                            // first event sends 0 as the old value and 25 as the new value.
                            final float started = this.startedCount.getAndIncrement() ;
                            final int startProgress = (int) (started / deleteCount * 100) ;
                            final float done = this.completedCount.incrementAndGet() ;
                            final int endProgress = (int) (done / deleteCount * 100) ;
                            this.changeSupport.firePropertyChange("progress", startProgress, endProgress);
                        }        
                    }
                }) ;

                // The job result is copied into an ArrayList so it can be cleared and refilled
                // with transformed cells.
                List<GridCell> intersectedCells = new ArrayList<>(job.intersectCells()) ;

                // Cells are transformed only when Strings.isEquivalent finds that the basin CRS
                // and the discretization CRS differ.
                boolean isSameProjection = Strings.isEquivalent(selectedCrs, sourceCrs) ;
                if ( ! intersectedCells.isEmpty() && ! isSameProjection ) {

                    try (
                            CoordinateTransform coordinateTransform = CoordinateTransform.newBuilder()
                                    .withSourceCrs(sourceCrs)
                                    .withTargetCrs(selectedCrs)
                                    .build()
                    ) {
                        List<GridCell> transformed = new ArrayList<>() ;
                        for (GridCell gridCell : intersectedCells) {
                            GridCell transformedGrid = coordinateTransform.transform(gridCell) ;
                            transformed.add(transformedGrid) ;
                        }
                        intersectedCells.clear() ;
                        intersectedCells.addAll(transformed) ;
                    }
                    catch (Exception exception) {
                        // A failed transform leaves intersectedCells as untransformed or partly
                        // cleared, so this subbasin is skipped.
                        exception.printStackTrace();
                        return ;
                    }
                }
                
                // CellListWriterBuilder.build throws on an empty cell list, so an intersection
                // that found nothing writes nothing.
                if ( ! intersectedCells.isEmpty() ) {
                    CellListWriter cellWriter = CellListWriter.newBuilder()
                            .withPath(path)
                            .withCells(intersectedCells)
                            .withTableName("discretization")
                            .build() ;
                    cellWriter.write() ;
                }
            }
            // A file-specified discretization's cells are the user's own file, which the run reads as
            // it is: nothing is laid out or erased there.
            // The previous discretization is put back so the result keeps the subbasin's grid
            // entry after its records are rewritten.
            this.updatedGrids.put(key, discretization);
        }) ;
    }

    /**
     * Builds a SourceFile for the discretization's path and this subbasin name. Because the
     * listener runs inside isValid, a missing file reports error 48000 with the path and name,
     * then throws ModelException2 out to the caller.
     */
    private static boolean isValidSource(final Discretization discretization, final String key) {
        SourceFile validator = SourceFile.newBuilder()
                .withPath(discretization.getPath())
                .withVariableName(key)
                .build() ;
        validator.addPropertyChangeListener( event -> {
            if ( event.getPropertyName().equals("fileNotExists")) {
                ErrorProcessor.notifyError(48000, new Object[]{event.getNewValue(), key}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST) ;
                throw new ModelException2();
            }
        }) ;
        return validator.isValid() ;
    }

    /**
     * Returns the same map that update() modifies, not a snapshot of it.
     */
    public Map<String, Discretization> getGrids() {
        return this.updatedGrids ;
    }
    
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }
    
}
