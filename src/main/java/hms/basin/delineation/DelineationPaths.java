package hms.basin.delineation;

import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.osr.SpatialReference;

/**
 * Paths to data for TauDEM processes.
 */
class DelineationPaths {

    private static final Logger logger = Logger.getLogger(DelineationPaths.class.getName());

	/**
	 * Paths marked as intermediate output are passed to streamnet but have no getters here.
	 */
	private String coordPath; // Intermediate output
    private String felPath;
    private String ad8Path;
    private String pPath;
    private String orderPath; // Intermediate output
    private String outletPath;
    private String layerName;
    private String watershedIdsPath;
    private String accumulationPath;
    private String streamSrcPath;
    private String netPath;
    private String netLayerName;
    private double thresholdArea;
    private int thresholdCells;
    private String treePath; // Intermediate output
    private String outputPath;
    private String netOutputPath;
	private String workDir;
    private String sourceName; // Display value of the selected source, also read as getDisplayValue

    /**
     * One processor is left free, but at least one MPI process always runs: 8 processors give "7"
     * and 1 gives "1".
     */
    private static final String threadCount = Integer.toString(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
    private static final String outputFileName = DataUtil.getToGisSqlite();

    DelineationPaths(String demDir, String workingDirPath) {
	
        // Elevation and flow-direction inputs come from the DEM directory. Every other grid and
        // output lives in the working directory.
        workDir = workingDirPath;

        // Input paths to get basins
        felPath = demDir + PathUtil.fileSeparator + DataUtil.getElevationTif();
        pPath = demDir + PathUtil.fileSeparator + DataUtil.getFlowdirTif();
        ad8Path = workingDirPath + PathUtil.fileSeparator + DataUtil.getFlowaccumTif();
        accumulationPath = workingDirPath + PathUtil.fileSeparator + DataUtil.getStreamsTif();

        // No thresholds, outlet or layer name set yet.
        thresholdCells = 0;
        // Zero thresholds mean not yet computed, and empty outlet and layer names mean none. The
        // compute methods and command builders test for exactly these values.
        thresholdArea = 0;
        outletPath = "";
        layerName = "";
        // File paths for intermediate results and outputs
        streamSrcPath = workingDirPath + PathUtil.fileSeparator + DataUtil.getStrBinTif();
        watershedIdsPath = workingDirPath + PathUtil.fileSeparator + "ws_ids.tif";
        orderPath = workingDirPath + PathUtil.fileSeparator + "strord.tif";
        treePath = workingDirPath + PathUtil.fileSeparator + "linktree.dat";
        coordPath = workingDirPath + PathUtil.fileSeparator + "coord.dat";
        outputPath = workingDirPath + PathUtil.fileSeparator + outputFileName;
        netOutputPath = workingDirPath + PathUtil.fileSeparator + DataUtil.getFromGisSqlite();
        // streamnet writes its reach network into the same SQLite file returned by
        // getNetOutputPath().
        netPath = netOutputPath;
        netLayerName = "reach";

        logger.setLevel(Level.ALL);
    }

    /**
     * Compose an mpi TauDEM command for creating a grid of accumulated upstream area.
     *
     * @return command for external process.
     */
    List<String> buildAread8Command() {
        // -nc turns off TauDEM's edge-contamination check.
        List<String> command = new ArrayList<>(Arrays.asList(
                "mpiexec", "-n", threadCount, "aread8", "-p", pPath, "-ad8", ad8Path, "-nc"
        ));
        // Without an outlet the command covers the whole grid and returns here, before the logging
        // below.
        if ("".equals(outletPath)) {
            return command;
        }
        command.add("-o");
        command.add(outletPath);
        // An empty layer name selects the outlet file's first layer by number; otherwise the layer
        // is chosen by name.
        if ("".equals(layerName)) {
            command.add("-lyrno");
            command.add("0");
        } else {
            command.add("-lyrname");
            command.add(layerName);
        }
        if (ProjectDataRegistry.isLoaded()) {
            logger.info(() -> String.join(" ", command));
        }
        return command;
    }

    /**
     * Compose an mpi TauDEM command for creating watershed polygons.
     *
     * @return command for external process.
     */
    List<String> buildStreamnetCommand() {
        List<String> command = new ArrayList<>(Arrays.asList(
                "mpiexec", "-n", threadCount, "streamnet",
                "-fel", felPath,
                "-p", pPath,
                "-ad8", ad8Path,
                "-src", streamSrcPath,
                "-ord", orderPath,
                "-tree", treePath,
                "-coord", coordPath,
                "-net", netPath,
                "-w", watershedIdsPath
        ));
        // The reach layer name defaults to "reach", and clearing it omits -netlyr.
        if (!netLayerName.isEmpty()) {
            command.add("-netlyr");
            command.add(netLayerName);
        }
        if (outletPath.isEmpty()) {
            return command;
        }
        command.add("-o");
        command.add(outletPath);
        if (layerName.isEmpty()) {
            command.add("-lyrno");
            command.add("0");
        } else {
            command.add("-lyrname");
            command.add(layerName);
        }
        if (ProjectDataRegistry.isLoaded()) {
            logger.info(() -> String.join(" ", command));
        }
        return command;
    }

    /**
     * Compose an mpi TauDEM command for creating a stream raster from a flow-accumulation raster.
     *
     * @return command for external process.
     */
    List<String> buildThresholdCommand() {
        // Arrays.asList gives a fixed-size list, so unlike the other builders this command cannot
        // be appended to. Building it computes the threshold, which may open the flow-accumulation
        // raster.
        List<String> command = Arrays.asList(
                "mpiexec", "-n", threadCount, "threshold",
                "-ssa", ad8Path,
                "-src", streamSrcPath,
                "-thresh", Integer.toString(computeThresholdCells())
        );
        if (ProjectDataRegistry.isLoaded()) {
            logger.info(() -> String.join(" ", command));
        }
        return command;
    }

    String getOutputPath() {
        return outputPath;
    }

    String getNetOutputPath() {
        return netOutputPath;
    }

    void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * @param override a name used in place of the stored one when present.
     */
    String getSourceName(Optional<?> override) {
        return override.map(String::valueOf).orElse(sourceName);
    }

    String getDisplayValue() {
        return sourceName;
    }

    void setDisplayValue(String displayValue) {
        this.sourceName = displayValue;
    }

    String getFelPath() {
        return felPath;
    }

    void setFelPath(String felPath) {
        this.felPath = felPath;
    }

    String getAd8Path() {
        return ad8Path;
    }

    String getPPath() {
        return pPath;
    }

    /**
     * Try to set the flow-direction file path.
     *
     * @param pPath to flow-direction file.
     * @return whether path has file.
     */
    boolean setPPathIfExists(String pPath) {
        if (isExistingFile(pPath)) {
            this.pPath = pPath;
            return true;
        }
        return false;
    }

    void setOutletPath(String outletPath) {
        this.outletPath = outletPath;
    }

    void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    String getWatershedIdsPath() {
        return watershedIdsPath;
    }

    String getAccumulationPath() {
        return accumulationPath;
    }

    String getStreamSrcPath() {
        return streamSrcPath;
    }

    void setNetLayerName(String netLayerName) {
        this.netLayerName = netLayerName;
    }

    /**
     * Compute the channel initiation area in square kilometres.
     *
     * @param dataset of the flow-accumulation raster.
     * @return number of square kilometres the raster accumulation stream head has to drain.
     */
    double computeThresholdArea(Optional<Dataset> dataset) {
        // Zero means unset. Any value computed or set is cached and returned on later calls.
        if (thresholdArea == 0) {
            Dataset flowAccumulationDataset = null;
            if (dataset.isPresent()) {
                flowAccumulationDataset = dataset.get();
            } else {
                flowAccumulationDataset = gdal.Open(getAd8Path(), gdalconst.GA_ReadOnly);
            }
            // The fallback is 1 km² when the raster cannot be read, its cell size or units are
            // not usable, or 1 % of its maximum is under one cell. It is cached like a computed value.
            thresholdArea = 1;
            if (flowAccumulationDataset != null) {
                try {
                    final int flowAccumulationBand = 1;
                    Band accumBand = flowAccumulationDataset.GetRasterBand(flowAccumulationBand);
                    double[] stats = new double[2];
                    accumBand.ComputeRasterMinMax(stats, 0);
                    int maxVal = (int) stats[1];
                    if (maxVal != Integer.MIN_VALUE) {
                        double[] geoTransform = BasinDelineator.getExtent(flowAccumulationDataset);
                        double cellSize = geoTransform[4]; // Cell size
                        if (cellSize > 0) {
                            SpatialReference srs = new SpatialReference();
                            srs.ImportFromWkt(flowAccumulationDataset.GetProjection());
                            double areaUnitConversionFactor = PathUtil.areaUnitToSqKm(srs.GetLinearUnitsName());
                            if (areaUnitConversionFactor > 0) {
                                // Channel heads drain 1 % of the largest accumulation, truncated.
                                // A maximum of 50,049 cells gives 500 cells, so the area is 500 ×
                                // factor × cellSize².
                                int channelHeadMinimumAreaOneHundredthsOfMax = (int) (maxVal * 0.01);
                                if (channelHeadMinimumAreaOneHundredthsOfMax > 0) {
                                    thresholdArea = (channelHeadMinimumAreaOneHundredthsOfMax * areaUnitConversionFactor) * cellSize * cellSize;
                                }
                            }
                        }
                    }
                } finally {
                    // The dataset is deleted here whether it was opened here or passed in.
                    flowAccumulationDataset.delete();
                }
            }
        }
        return thresholdArea;
    }

    void setThresholdArea(double thresholdArea) {
        this.thresholdArea = thresholdArea;
    }

    /**
     * Compute the number of cells that must drain to the channel for a cell in the
     * flow accumulation raster to be designated as a channel cell.
     *
     * @return number of cells.
     */
    private int computeThresholdCells() {
        // Zero means unset. The count starts at 200 cells and is replaced by the area-derived
        // count when cell size and units are known; the result is cached.
        if (thresholdCells == 0) {
            final int defaultThreshold = 200;
            thresholdCells = defaultThreshold;

            // Convert the threshold area to cells, when the cell size and linear units are known.
            Dataset flowAccumulationDataset = gdal.Open(getAd8Path(), gdalconst.GA_ReadOnly);
            if (flowAccumulationDataset != null) {
                try {
                    double[] geoTransform = BasinDelineator.getExtent(flowAccumulationDataset);
                    double cellSize = geoTransform[4]; // Cell size
                    if (cellSize > 0) {
                        SpatialReference srs = new SpatialReference();
                        srs.ImportFromWkt(flowAccumulationDataset.GetProjection());
                        double areaUnitConversionFactor = PathUtil.areaUnitToSqKm(srs.GetLinearUnitsName());
                        if (areaUnitConversionFactor > 0) {
                            double thresholdKm2 = computeThresholdArea(Optional.of(flowAccumulationDataset));
                            // This converts the area back to cells. When the area came from the
                            // raster maximum, it recovers 1 % of that maximum, for example 500
                            // cells.
                            thresholdCells = (int) Math.round(thresholdKm2 / areaUnitConversionFactor / cellSize / cellSize);
                        }
                    }
                } finally {
                    flowAccumulationDataset.delete();
                }
            }
            return thresholdCells;
        } else {
            // With a threshold area set, use its cell count when it is positive
            // and less than the cell threshold.
            if (thresholdArea > 0) {
                int ceiling = 0;
                Dataset flowAccumulationDataset = gdal.Open(getAd8Path(), gdalconst.GA_ReadOnly);
                if (flowAccumulationDataset != null) {
                    try {
                        double[] geoTransform = BasinDelineator.getExtent(flowAccumulationDataset);
                        double cellSize = geoTransform[4]; // Cell size
                        if (cellSize > 0) {
                            SpatialReference srs = new SpatialReference();
                            srs.ImportFromWkt(flowAccumulationDataset.GetProjection());
                            double areaUnitConversionFactor = PathUtil.areaUnitToSqKm(srs.GetLinearUnitsName());
                            if (areaUnitConversionFactor > 0) {
                                double thresholdKm2 = computeThresholdArea(Optional.of(flowAccumulationDataset));
                                ceiling = (int) Math.round(thresholdKm2 / areaUnitConversionFactor / cellSize / cellSize);
                            }
                        }
                    } finally {
                        flowAccumulationDataset.delete();
                    }
                }
                // A positive area can only lower the cached count, and the lower count is not
                // stored. With 200 cached and an area worth 150 cells, 150 is returned.
                if (ceiling > 0 && ceiling < thresholdCells) {
                    return ceiling;
                }
            }
        }
        return thresholdCells;
    }

    /**
     * Check whether a file with a given path exists.
     *
     * @param filePath of a file to check.
     * @return whether the file exists.
     */
    boolean isExistingFile(String filePath) {
        File fileToCheck = new File(filePath);
        if (!fileToCheck.exists()) {
            // Missing files are reported on standard output only while a project is loaded.
            if (ProjectDataRegistry.isLoaded()) {
                System.out.println("File does not exist: " + filePath);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Run the TauDEM threshold process to create a stream grid, then optionally
     * create a grid of the flow-accumulation at the stream cells.
     *
     * @param isRunningAccumulation whether to create the grid of accumulation at stream cells.
     * @return whether the data sources were correctly created: 0, or the constant
     * for missing integer data if the data source was not created.
     */
    public int runStreamThreshold(boolean isRunningAccumulation) {
        // Cell size and units are read first, so a bad raster fails before the external process
        // runs. Integer.MIN_VALUE means failure and 0 means success.
        Dataset flowAccumulationDataset = gdal.Open(getAd8Path(), gdalconst.GA_ReadOnly);
        if (flowAccumulationDataset == null) {
            return Integer.MIN_VALUE;
        }
        double cellVerticalSize;
        double areaUnitConversionFactor;
        try {
            double[] geoTransform = BasinDelineator.getExtent(flowAccumulationDataset);
            cellVerticalSize = geoTransform[4];
            if (cellVerticalSize == 0) {
                if (ProjectDataRegistry.isLoaded()) {
                    System.out.println("Flow accumulation raster cellsize is 0.");
                }
                return Integer.MIN_VALUE;
            }
            SpatialReference srs = new SpatialReference();
            srs.ImportFromWkt(flowAccumulationDataset.GetProjection());
            areaUnitConversionFactor = PathUtil.areaUnitToSqKm(srs.GetLinearUnitsName());
            if (areaUnitConversionFactor == -1) {
                if (ProjectDataRegistry.isLoaded()) {
                    System.out.println("Unsupported linear units name in spatial reference.");
                }
                return Integer.MIN_VALUE;
            }
        } finally {
            // The raster is closed before threshold runs, and threshold reads the same file.
            flowAccumulationDataset.delete();
        }

        File strmBinFile = new File(getStreamSrcPath());
        // Removing the old stream grid lets the existence check after the process show that this
        // run wrote it.
        if (strmBinFile.exists()) {
            strmBinFile.delete();
        }

        List<String> command = buildThresholdCommand();
        new ExternalProcess().runCommand(command);
        strmBinFile = new File(getStreamSrcPath());
        if (!strmBinFile.exists()) {
            if (ProjectDataRegistry.isLoaded()) {
                System.out.println("TauDEM threshold process did not create a stream grid.");
            }
            return Integer.MIN_VALUE;
        }

        // Put the accumulation values in each stream cell:
        // Delete old accumulations grid and create a new one
        File accumFile = new File(getAccumulationPath());
        // The old accumulation grid is removed even when no new one is requested, so none from an
        // earlier run remains.
        if (accumFile.exists()) {
            accumFile.delete();
        }

        // The accumulation grid is written only when requested, because && skips the call
        // otherwise.
        if (isRunningAccumulation && writeAccumulationAtStreams(cellVerticalSize, areaUnitConversionFactor) != 0) {
            if (ProjectDataRegistry.isLoaded()) {
                System.out.println("Error: Unable to create grid of accumulation at stream cells.");
            }
            return Integer.MIN_VALUE;
        }
        return 0;
    }

    /**
     * Create a new raster that assigns the flow-accumulation value to every channel cell.
     *
     * @param cellSize            linear-unit size of each cell.
     * @param areaUnitConversion  area-unit scale (square-kilometres conversion).
     * @return whether the raster was created successfully: The missing-integer constant,
     * or zero for success.
     */
    private int writeAccumulationAtStreams(double cellSize, double areaUnitConversion) {
        final int accumulationBand = 1;
        final int streamBand = 1;
        Dataset accumDataset = gdal.Open(getAd8Path(), gdalconst.GA_ReadOnly);
        if (accumDataset == null) {
            return Integer.MIN_VALUE;
        }
        try {
            Dataset streamDataset = gdal.Open(getStreamSrcPath(), gdalconst.GA_ReadOnly);
            if (streamDataset == null) {
                return Integer.MIN_VALUE;
            }
            try {
                // Source raster of stream / non-stream
                String proj = accumDataset.GetProjection();
                Band accumBandObj = accumDataset.GetRasterBand(accumulationBand);
                double[] geoTransform = accumDataset.GetGeoTransform();
                Band srcBand = streamDataset.GetRasterBand(streamBand);
                Double[] nodataHolder = new Double[1];
                srcBand.GetNoDataValue(nodataHolder);
                double nodata = nodataHolder[0];

                // Destination raster of accumulations at stream cells
                int xSize = accumDataset.getRasterXSize();
                int ySize = accumDataset.getRasterYSize();
                // Rows are processed one at a time, so memory holds a single row of each raster.
                // The stream grid must match the accumulation grid's size.
                int[] src = new int[xSize];
                int[] streamsRow = new int[xSize];
                Driver driver = gdal.GetDriverByName("GTiff");
                String[] options = {"COMPRESS=LZW"};
                // The output is a single-band Float32 GeoTIFF with LZW compression, with the same
                // size and geotransform as the accumulation raster.
                Dataset dst = driver.Create(getAccumulationPath(), xSize, ySize, 1, gdalconst.GDT_Float32, options);
                if (dst == null) {
                    return Integer.MIN_VALUE;
                }
                try {
                    if (!proj.isEmpty()) {
                        dst.SetProjection(proj);
                    }
                    dst.SetGeoTransform(geoTransform);
                    Band dstBand = dst.GetRasterBand(1);
                    // Non-stream cells are written as the stream grid's nodata value, so the
                    // output uses that value as its nodata.
                    dstBand.SetNoDataValue(nodata);

                    for (int y = 0; y < ySize; y++) {
                        accumBandObj.ReadRaster(0, y, xSize, 1, src);
                        srcBand.ReadRaster(0, y, xSize, 1, streamsRow);
                        double[] dstDoubleArray = new double[xSize];
                        for (int x = 0; x < xSize; x++) {
                            int accumCell = src[x];
                            // Only a cell value of exactly 1 is a stream. Cell count times cell
                            // area times the factor gives area: 1,200 cells of size 30 give 1,200
                            // × 900 × factor.
                            if (streamsRow[x] == 1) { // stream cell
                                double streamAccum = (double) accumCell * cellSize * cellSize * areaUnitConversion;
                                dstDoubleArray[x] = streamAccum;
                            } else {
                                dstDoubleArray[x] = nodata;
                            }
                        }
                        dstBand.WriteRaster(0, y, xSize, 1, dstDoubleArray);
                    }
                    // Flush before delete so all rows reach the file. delete closes each dataset,
                    // and the finally blocks close them in reverse order of opening.
                    dst.FlushCache();
                } finally {
                    dst.delete();
                }
            } finally {
                streamDataset.delete();
            }
        } finally {
            accumDataset.delete();
        }
        return 0;
    }
}
