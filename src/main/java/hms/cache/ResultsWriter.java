package hms.cache;

import hms.model.data.SpatialVariable;
import hms.model.project.Project2;
import hms.model.project.RunProject;

import java.util.Collection;

/**
 * Base class for writers that save compute results to a file. Instances are
 * created with a ResultsWriterBuilder.
 */
public abstract class ResultsWriter {

  private String fileName;

  /**
   * Standard constructor
   */
  ResultsWriter(ResultsWriterBuilder builder) {
    // Copied at construction; later builder changes do not affect this writer.
    this.fileName = builder.fileName;
  }

  /**
   * Adds a collection of records to the file
   */
   public abstract boolean writeRecords(Project2 runProject, Collection<SpatialVariable> records);

  
  /**
   * Adds a collection of records to the file
   */
  public abstract boolean writeRecords(Collection<SpatialVariable> records);

  /**
   * Closes the connection to the file
   */
  public abstract void close();

  public static ResultsWriterBuilder builder() {
    return new ResultsWriterBuilder();
  }

  protected String getFileName() {
    return fileName;
  }
}
