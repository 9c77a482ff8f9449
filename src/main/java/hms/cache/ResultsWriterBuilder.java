package hms.cache;

import hms.util.FileUtil;

/**
 * Builds a ResultsWriter for a file name. H5 and HDF files are written
 * with an H5ResultsWriter.
 */
public class ResultsWriterBuilder {

  String fileName;
  
  public ResultsWriterBuilder() {
    
  }

  public ResultsWriterBuilder withFileName(String fileName) {
    this.fileName = fileName;
    return this;
  }
  
  /**
   * Null or blank names throw. Only names ending in ".h5" or ".hdf", case-sensitive, get a writer;
   * every other name throws.
   */
  public ResultsWriter build() {
    if (fileName == null || fileName.isBlank()) {
      throw new IllegalArgumentException("fileName is required");
    } else if (fileName.endsWith(".h5") || fileName.endsWith(".hdf")) {
      return new H5ResultsWriter(this);      
    } else {
      String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
      throw new IllegalArgumentException("File type is not supported: " + ext);
    }
  }

}
