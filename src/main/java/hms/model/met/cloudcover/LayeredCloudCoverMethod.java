package hms.model.met.cloudcover;

import hms.model.basin.BasinElement2;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;

import java.util.List;

/**
 * The layered cloud cover of a meteorologic model: each subbasin's record is a
 * {@link LayeredCloudCover}, whose high, middle and low layers (cover percent and altitude) are
 * read from six gages. The Shapiro radiation methods read the layers.
 */
public class LayeredCloudCoverMethod extends CloudCoverModel
{
  public LayeredCloudCoverMethod(MetModel model)
  {
    super(model);
  }

  @Override
  public CloudCoverRecord createRecord(MetComponent c)
  {
    LayeredCloudCover record = new LayeredCloudCover(c, getUnitSystem());
    record.setName(c.getName());
    return record;
  }

  /**
   * Gives the component a record that reads the gages of the source record (the record of a
   * copied model's subbasin).
   */
  public CloudCoverRecord copyRecord(CloudCoverRecord source, MetComponent owner)
  {
    LayeredCloudCover record = (LayeredCloudCover) owner.setCloudCover(this);
    LayeredCloudCover from = (LayeredCloudCover) source;
    record.setHighCover(from.getHighCover());
    record.setMiddleCover(from.getMiddleCover());
    record.setLowCover(from.getLowCover());
    record.setHighAltitude(from.getHighAltitude());
    record.setMiddleAltitude(from.getMiddleAltitude());
    record.setLowAltitude(from.getLowAltitude());
    return record;
  }

  /**
   * Checks the cloud gages of each component and reads their layer series for the compute.
   * Returns the number of errors found; with errors no series is read.
   */
  public int loadSeries(List<? extends MetComponent> components)
  {
    int errors = 0;
    for (MetComponent component : components)
    {
      errors += component.getCloudCover().getMaxCount();
    }
    if (errors > 0)
    {
      return errors;
    }
    for (MetComponent component : components)
    {
      ((LayeredCloudCover) component.getCloudCover()).loadSeries(getProject());
    }
    return 0;
  }

  @Override
  public int countOf(List<BasinElement2> coverages)
  {
    return 0;
  }

  @Override
  public void setCount(int value)
  {
    // No count for this method.
  }
}
