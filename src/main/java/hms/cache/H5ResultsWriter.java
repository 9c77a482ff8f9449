/*
 * Writes result records to an HDF5 file through a grid store opened on the builder's file name.
 * Records given with a run project are written directly, records without one are queued, and close
 * clears the store.
 */
package hms.cache;

import hms.d.a.spatial.GridReader;
import hms.model.data.SpatialVariable;
import hms.model.project.Project2;
import hms.model.project.RunProject;

import java.util.Collection;

/**
 * H5ResultsWriter is the default ResultsWriter. It saves results in an
 * HDF file.
 */
public class H5ResultsWriter extends ResultsWriter {

  private GridReader store;
  
  public H5ResultsWriter(ResultsWriterBuilder builder) {
    super(builder);
    this.store = new GridReader(getFileName(), false);
  }
  
  @Override
  public boolean writeRecords(Project2 runProject, Collection<SpatialVariable> records) {
    return store.write(runProject, records);
  }
  
  @Override
  public boolean writeRecords(Collection<SpatialVariable> records) {
    return store.queueWrites(records);
  }
  
  @Override
  public void close() {
    store.clear();
  }

}
