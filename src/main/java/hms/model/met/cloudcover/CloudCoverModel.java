package hms.model.met.cloudcover;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base class for the cloud cover methods of a meteorologic model.
 *
 */
public abstract class CloudCoverModel extends MetComponentBase implements
                                                              MetComponentInterface
{

  public CloudCoverModel(MetModel model)
  {
    super(model);
  }

  /**
   * @return Presentation type of the underlying method.
   */
  @Override
  public final MetComponentType2 getMetType()
  {
    // Fixed for every cloud cover method; subclasses cannot override it.
    return (MetComponentType2.CLOUD_COVER);
  }
  
    @Override
  public final Set<MetComponentType2> getMetTypes()
  {
    // Cloud cover reports no further met types.
    return (Collections.emptySet());
  }

 @Override
    public boolean isMissingData() {
        // Data counts as missing exactly when hasData is false.
        return (!hasData());
    }

  /** Return a new record of the underlying model according to the specialized sub type.
   */
    public abstract CloudCoverRecord createRecord(MetComponent c);
    
 /**
   * Add the underlying object to the list of records.
 * @param dataSource 
   */
  @Override
  public void collectRecords(DataSource2 dataSource)
  {
    // Nothing to do.
  }

  @Override
  public void loadRecords(DataSource2 recordMap)
  {
    // Nothing to do.
  }

  @Override
  public HecTime getDataTime(List<?> scope)
  {
    // Returns null rather than an undefined HecTime.
    return null;
  }
  

 /** return the individual cloud covers
   */
  private List<MetComponent2> getCloudCoverSets()
  {
    return(getModel().getSeries(getMetType()));
  }

  /** notify the component that the underlying data has been modified.
  */
  @Override
  public void notifyListenersModified()
  {
    // The cloud cover series are told about the change only while this component is dirty.
    if (isDirty())
    {
      super.notifyListenersModified();

      // Passes the change to every cloud cover series of the model.
      getCloudCoverSets().forEach(MetComponent2::notifyModified);

    }
    
  }
  
  /** @returns true if all records exist.
   * @param p
   * @param series */
  @Override
     public boolean hasAllRecords(Project2 p, List<MetComponent2> series)
  {
    // The search starts one interval after the project start. For example, with a 60 minute
    // interval and a 00:00 start, the window begins at 01:00.
    int interval = p.getInterval();
    HecTime startDate = new HecTime(p.getStartTime());
    startDate.addMinutes(interval);
    HecTime endDate = new HecTime(p.getEndTime());
    
    String dssFilename = getModel().getDssPath();
    // The DSS file version decides how the builder formats pathnames.
    HecDataManager dataManager = new HecDataManager(dssFilename);
    int dssVersion = dataManager.getDssFileVersion();
    DssPathnameBuilder dssPathnameBuilder = new DssPathnameBuilder(dssVersion);
    boolean haveAll = true;
    
    for (MetComponent2 component : series)
    {
      // Every series entry must be a CloudCoverRecord, or this throws ClassCastException.
      CloudCoverRecord t = (CloudCoverRecord) component;
      String bPart = t.getDataSet().getPathname();
       DSSPathname dp = new DSSPathname(bPart);
     
      // Only the A, B, C and F parts come from the stored pathname. The rest come from the
      // builder's time window and interval.
      dssPathnameBuilder.setAPart(dp.aPart());
      dssPathnameBuilder.setBPart(dp.bPart());
      dssPathnameBuilder.setCPart(dp.cPart());
      dssPathnameBuilder.setFPart(dp.fPart());
      dssPathnameBuilder.setIntervalMinutes(interval);
      
      List<String> pathnames = dssPathnameBuilder.buildPathnames(startDate, endDate);
      for (String pathname : pathnames)
      {
        // Stops at the first missing record. An empty series gives true.
        if (!dataManager.recordExists(pathname)) {
          haveAll = false;
          break;
        }   
      }
      if (!haveAll)
        break;
    }
    dataManager.done();
    return (haveAll);
  }

 
}
