package hms.model.met.cloudcover;

import hec.heclib.dss.DssDataType;

import hms.model.basin.BasinElement2;
import hms.model.data.DssRecord;
import hms.model.data.SeriesKind;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;

import java.io.PrintWriter;

/**
 * Support class for the various types of Cloud Cover models represents the
 * abstract model hierarchy.
 *
 *
 */
public abstract class CloudCoverRecord extends MetComponent2
{
  /** Access to the data source through the component. */
  private DssRecord dataSet;

  /** A record of the given order owned by a subbasin's met component. */
  protected CloudCoverRecord(MetComponent owner, int order)
  {
    super(owner, order);
  }

  /** @return the model underlying identifier */
  public abstract CloudCoverType getCoverType();

  /**
   * @return get the data set that is associated with this point.
   */
  protected DssRecord getDataSet()
  {
    // Created on first access and kept, so later calls return the same record.
    if (dataSet == null)
    {
      {
        dataSet = new DssRecord(DssDataType.PER_AVER,
                                2,
                                new UnitConversion("", "", 1.0));
        dataSet.setRecordType(SeriesKind.CLOUD_COVER);
      }
    }
    return dataSet;
  }

  protected String getSourceName()
  {
    // Requires an owner to be set.
    return getOwner().getName();
  }

  /** Return the underlying object. */
  protected BasinElement2 getBasinElementType()
  {
    return getOwner().getBasin();
  }

  
  /**
   * Write the header line of the cloud cover block to the file.
   */
  @Override
  public int writeLastModified(PrintWriter writer)
  {
    // Overridden to write the block's opening line instead of a modified time. The blank line
    // separates it from the preceding block.
    writer.println();
    writer.println("     Begin Cloud Cover: "+getCoverType().toString());
    return 0;
  }
}
