/*
 * Names and writes the HDF5 results file of a compute. The file name joins a code for the compute
 * type with the compute's name, and for forecasts also the forecast's own file name. A single
 * writer is created on first use for that path and reused by both write methods.
 */
package hms.cache;

import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.model.data.SpatialVariable;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.Project2;
import hms.model.project.RunProject;
import hms.util.FileUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DataSet manages the H5 results file of a compute and writes records to it
 * through a ResultsWriter.
 */

public class DataSet {
  
  private static final Logger LOGGER = Logger.getLogger(DataSet.class.getName());

  private ComputeBase project;
  /**
   * Null until the first write or close, then kept for the life of this object.
   */
  private ResultsWriter writer;

  public DataSet(ComputeBase project, Project2 compute) {
    this.project = project;
    this.writer = null;
  }
  
  private ResultsWriter getOrCreateWriter() {
    if (writer == null) {
      writer = ResultsWriter.builder().withFileName(getFilePath(true)).build();
    }
    return writer;
  }

  private String buildFileName(String baseFileName, boolean withFolder) {
    ComputeType cType = getProject().getComputeType();    
    String code;
    String extra = "";
    switch (cType) {
    case DEPTH_AREA:
      code = "DAA";
      break;
    case FORECAST:
      code = "FOR";
      extra = ((Forecast) getProject()).getFileName();
      break;
    case TRIAL:
    case OPTIM_ANALYSIS:
      code = "OPT";
      break;
    case MONTE_CARLO:
      code = "MCA";
      break;
    case RUN:
      code = "RUN";
      break;
    default:
      // A compute type outside these cases cannot get a results file.
      throw new IllegalArgumentException("Unknown compute type: " + cType);
    }
    StringBuilder sb = new StringBuilder(code);        
    sb.append("_" + baseFileName);
    if (extra.length() > 0) {
      sb.append("_" + extra);
    }
    // A run named Basin gives RUN_Basin before sanitizing and the .h5 extension; that extension is
    // what makes ResultsWriterBuilder choose the HDF5 writer.
    String name = FileUtil.buildSafeFileName(sb.toString(), ".h5");
    if (withFolder) {
      name = FileUtil.joinPath(DataUtil.getResultsDir(), name);
    }
    return name;
  }

  public String getFilePath(boolean withFolder) {
    return buildFileName(getBaseName(), withFolder);
  }
  
  public String getBaseName() {
    return getProject().getName();
  }

  public ComputeBase getProject() {
    return project;
  }  
  
  public void writeRecords(Project2 runProject, Collection<SpatialVariable> records) {
    getOrCreateWriter().writeRecords(runProject, records);
  }
  
  public void writeRecords(Collection<SpatialVariable> records) {
    getOrCreateWriter().writeRecords(records);
  }
  
  public void closeWriter() {
    // Creates the writer if none exists yet, so closing before any write still builds one.
    getOrCreateWriter().close();
  }
  
  public void deleteFile() {
    Path filePath = Paths.get(getFilePath(true));
    // Deletion is skipped when the file is absent, and a failure is logged, not thrown.
    if (Files.exists(filePath)) {
      try {
        Files.delete(filePath);
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, e, e::getMessage);
      }
    }
  }
  
}
