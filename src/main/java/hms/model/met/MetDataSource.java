package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * The <code>MetDataSource</code> interface marks classes that provide
 * {@link GageType} data.
 */
public interface MetDataSource {
  /**
   * Returns the data for this source.
   *
   * @return the data for this source.
   */
  GageType getData();
}
