/*
 * Fills the animation time map from per-element results files read whole through a DataLoader,
 * instead of aggregating from the results data source. The file path is built from the element's
 * source name, its type and the directory passed in.
 */
package hms.map.layer.raster;

import hms.d.a.spatial.GridReader;
import hms.hdf.DataLoader;
import hms.hdf.ResultsReader;
import hms.map.layer.tile.CellDataWriter;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.time.ZonedDateTime;
import java.util.NavigableMap;

public class ReaderAnimationBuffer<T extends RasterBuffer> extends AnimationBuffer<T> {

  private final String name;
  private final DataLoader dataReader;


  public ReaderAnimationBuffer(RasterBufferFactory<T> hms2ColorBufferFactory, GridReader dataSource, DataLoader dataLoader, SpatialVariableType elementType, CellDataWriter tileWidget, String directory) {
    super(hms2ColorBufferFactory, dataSource, elementType, tileWidget);
    this.name = directory;
    this.dataReader = dataLoader;
  }

  @Override
  protected void loadSync(ZonedDateTime initialTime, ZonedDateTime endTime, NavigableMap<ZonedDateTime, T> colors, long step) {
    for (final SpatialVariable element : this.elements) {
      final String filePath = GridReader.resultPath(element.getSourceName(), element.getType(), this.name);
      // The loader runs the supplied reader, which opens the file and reads from position 0
      // through its full length.
      float[] data = this.dataReader.load(() -> {
        final ResultsReader reader = this.dataReader.open(filePath);
        return reader.read(0L, reader.length());
      });
      ZonedDateTime time = initialTime;
      int timeStep = 0;
      // One pass per value read, each advancing time by step minutes; every pass draws from offset
      // 0 of the array into the buffer held for that time.
      while (timeStep < data.length) {
        RasterBuffer grid = colors.get(time);
        if (grid == null) {
          grid = this.getOrCreate(null, element.getUnits());
        }
        this.cells.drawRange(grid, element, data, 0);
        colors.put(time, (T) grid);
        time = time.plusMinutes(step);
        timeStep += 1;
      }
    }
  }
}
