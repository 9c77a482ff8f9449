/*
 * Writes interpolated grids one time step at a time into a DSS gridded record, through a heclib
 * GriddedData set up with a file and pathname at construction. The GridInfo metadata is rebuilt
 * from the GridDefinition, the units and the data type on construction and before each store, and
 * then the time window of that step is set on it. buildGridInfo chooses an Albers info when the
 * grid CRS matches GeometryUtil.albersCrs, and a spatial-reference info built from the CRS through
 * GDAL otherwise. close releases the DSS access after writing.
 */
package hms.model.met.interpolation;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;

import hms.geo.GeometryUtil;
import hms.Strings;
import hms.grid.GridDefinition;
import hms.util.FileUtil;

import org.gdal.osr.SpatialReference;

class GriddedDataStore {
    private final GriddedData griddedData;
    private final GridDefinition grid;
    /**
     * Not final, because each storeValues call replaces it.
     */
    private GridInfo gridInfo;
    private final String dataUnits;
    private final DssDataType dataType;

    GriddedDataStore(String dssFileName, String pathName, GridDefinition grid, String dataUnits, DssDataType dataType) {
        this.griddedData = new GriddedData();
        this.dataUnits = dataUnits;
        this.dataType = dataType;
        griddedData.setDSSFileName(dssFileName);
        griddedData.setPathname(pathName);
        this.grid = grid;

        updateGridInfo();
    }

    /**
     * Store a grid of values with the indicated time.
     *
     * @param values  Gridded values.
     * @param startTime Time corresponding to the values.
     */
    synchronized void storeValues(float[] values, HecTime startTime, HecTime endTime) {
        // Rebuilding gives each stored step a fresh info object, so the times set below do not
        // carry over from the previous write.
        updateGridInfo();

        // This edits the caller's array in place: every value that FileUtil.isDefinedValue rejects
        // becomes -Float.MAX_VALUE.
        for(int i = 0; i < values.length; i++) {
            if(!FileUtil.isDefinedValue(values[i])) {
                values[i] = -Float.MAX_VALUE;
            }
        }

        // With no end time the record is a single instant, with its start equal to its end.
        if(endTime == null) {
            gridInfo.setGridTimes(startTime, startTime);
            griddedData.setGridTime(startTime);
        }
        else {
            gridInfo.setGridTimes(startTime, endTime);
            griddedData.setGriddedTimeWindow(startTime, endTime);
        }
        griddedData.storeGriddedData(gridInfo, new GridData(values, gridInfo));
    }

    private void updateGridInfo() {
        gridInfo = buildGridInfo(grid, dataUnits, dataType);
    }

    public static GridInfo buildGridInfo(GridDefinition grid, String dataUnits, DssDataType dataType) {
        GridInfo gridInfo;
        // For Albers the CRS string is not read at all; the fixed parameters below are used
        // instead.
        if(Strings.isSameCrs(grid.getCrs(), GeometryUtil.albersCrs())) {
            AlbersInfo albersGrid = new AlbersInfo();

            albersGrid.setCentralMeridian(-96); // 96W
            albersGrid.setLatitudeOfProjectionOrigin(23); // 23 N
            albersGrid.setStandardParallels(29.5f, 45.5f);
            albersGrid.setFalseEastingAndNorthing(0, 0);
            albersGrid.setProjectionDatum(GridInfo.getNad83());
            albersGrid.setProjectionUnits("m");
            gridInfo = albersGrid;
        }
        else {
            SpecifiedGridInfo generalGrid = new SpecifiedGridInfo();

            //Get the specific values to set.  These use the provided projection of the grid
            SpatialReference spatialReference = new SpatialReference(grid.getCrs());
            String projectionType;
            // GDAL reports true as the integer 1. The name at the projcs or geogcs root becomes
            // the projection label, and the label is empty when the CRS is neither.
            if(spatialReference.IsProjected() == 1) {
                projectionType = spatialReference.GetAttrValue("projcs");
            }
            else if(spatialReference.IsGeographic() == 1){
                projectionType = spatialReference.GetAttrValue("geogcs");
            }
            else{
                projectionType = "";
            }
            // Frees the native GDAL object, so it must come after the last read from
            // spatialReference.
            spatialReference.delete();

            // The origin is given in cell units, and both axes are divided by the cell width. For
            // example, originX 500000 with width 2000 gives 250.
            generalGrid.setSpatialReference(projectionType, grid.getCrs(), (float)(grid.getOriginX()/grid.getCellWidth()),
                        (float)(grid.getOriginY()/ grid.getCellWidth()));
            gridInfo = generalGrid;
        }

        //Assign grid values that have nothing to do with the projection type
        gridInfo.setCellInfo((int)(grid.getOriginX()/ grid.getCellWidth()), (int)(grid.getOriginY()/grid.getCellWidth()),
                   grid.getColumns(), grid.getRows(),(float)grid.getCellWidth());
         gridInfo.setDataUnits(dataUnits);
        gridInfo.setDataType(dataType.value());
        return gridInfo;
    }

    /**
     * Free HEC-DSS resource access after writing a gridded data set.
     */
    public void close() {
        // Must be called once writing ends, even after a failed write.
        griddedData.done();
    }

    public GridInfo getGridInfo() {
        return gridInfo;
    }
}
