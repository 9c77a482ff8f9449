/*
 * Loads per-step element averages for a time window from the terrain source's file for that
 * window, and caches the two most recent windows. getWindowData loads a window on first request.
 * loadWindow reads the steps in parallel, averages each element's cells while skipping nodata,
 * divides by 10000, and stores the results in a TimeStep keyed by step number.
 */
package hms.geo;

import app.raster.io.RasterSource;
import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.ProjectDataRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

public class PageLoader {
    private static final Logger LOGGER = Logger.getLogger(PageLoader.class.getName());
    private final MathUtil source;
    private final ElementRecordMap elements;
    /**
     * Insertion order makes the oldest window the one evicted after a load.
     */
    private final Map<Integer, TimeStep> steps = new LinkedHashMap<>();
    
    public PageLoader(BasinModel2 basin) {
        this.source = ProjectDataRegistry.getSelection(basin.getSpatialProperties().getTerrain());
        this.elements = basin.getTerrainData();
    }
    
    public TimeStep getWindowData(Window2 window) {
        int id = window.getId();
        
        // An unloaded window adds no entry, so this call returns null and the load is retried on
        // the next call.
        if (!steps.containsKey(id)) {
            loadWindow(window);
        }
        
        return steps.get(id);
    }
    
    private void loadWindow(Window2 window) {
        int id = window.getId();
        
        if (!window.isLoaded()) {
            return;
        }
        
        TimeStep step = new TimeStep();
        // Stored before the file check, so a missing file leaves an empty TimeStep cached for this
        // id.
        steps.put(id, step);
        
        String filePath = source.dayFilePath(id);
        
        if (Files.notExists(Path.of(filePath))) {
            return;
        }
        
        // Steps run from 1 to lastStep - firstStep inclusive; for example, first 3 and last 7 give
        // steps 1 to 4.
        IntStream steppings = IntStream.range(1, window.getLastStep() - window.getFirstStep() + 1);
        steppings.parallel().forEach(s -> {
            // Inside the lambda, source names this raster and shadows the field. Each step opens
            // its own reader, so the parallel tasks share no reader.
            try (RasterSource source = RasterSource.open(filePath)) {
                float nodata = (float)source.getNoDataValue();
                for (ErrorTable record : elements.getAllRecords()) {
                    BasinInfo element = record.getElement();
                    int[] cells = record.getIndices();
                    float[] data = new float[cells.length];
                    for (int c = 0; c < cells.length; c++) {
                        data[c] = source.valueAt(s, cells[c]);
                    }
                    // An element whose cells are all nodata stores nodata / 10000.
                    float val = ElementSetBuilder.averageExcluding(data, nodata) / 10000f;
                    step.getCell(s).put(element, val);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });
        
        // Drops the oldest entries until two remain; the window just stored is the newest, so it
        // survives.
        while (steps.size() > 2) {
            Integer key = steps.keySet().iterator().next();
            steps.remove(key);
        }
    }
}
