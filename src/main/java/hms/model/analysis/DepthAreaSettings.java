package hms.model.analysis;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

/**
 * Receives setting changes of a Depth-Area Analysis.
 */

public class DepthAreaSettings extends ComputeListener   {
    
    /**
     *  Settings constructor
     * 
     * @param analysis the Depth-Area Analysis
     */
    public DepthAreaSettings(DepthAreaAnalysis analysis){
		// The analysis is handed to ComputeListener as the compute item whose settings this object
		// receives.
		super(analysis);
    }

  /**
   * Set the key.
   * 
   * @param key the key
   */
  public void setKey(String key){
  }

  /**
   * Set the alias.
   *
   * @param alias the alias
   */
  public void setAlias(String alias){
  }

  /**
   * Set the component.
   *
   * @param ap the analysis point
   */
  public void setComponent(AnalysisPoint ap){
    // The analysis calls this when a point is added.
    onElementAdded(ap);
  }

  /**
   * Set the Units.
   * 
   * @param units the units
   */
  public void setUnits(String units){
  }

  /**
   * Set the Start Time.
   * 
   * @param startTime the start time
   */
  public void setStartTime(HecTime startTime){
  }
  
  /**
   * Set the End Time.
   * 
   * @param endTime the end time
   */
  public void setEndTime(HecTime endTime){
  }

  /**
   * Set the summary precision.
   * 
   * @param precision the Precision
   */
  public void setPrecision(int precision){
  }

  /**
   * Set the time zone.
   * 
   * @param timeZoneID the time zone id
   */
  public void setTimeZone(TimeZone timeZoneID){
  }

  /**
   * Set the parent component.
   * 
   * @param parentComponent the parent component
   */
  public void setParentComponent(AnalysisPoint parentComponent){
    // The analysis calls this when a point is removed.
    onElementRemoved(parentComponent);
  }
  
  /***
   * Set the specification
   * 
   * @param specification the specification
   */
  public void setSpecification(OutputControlMode specification){
  }
  
  /**
   * An analysis point was added. Does nothing by default.
   *
   * @param point the added point
   */
  public void onElementAdded(AnalysisPoint point){
  }

  /**
   * An analysis point was removed. Does nothing by default.
   *
   * @param point the removed point
   */
  public void onElementRemoved(AnalysisPoint point){
  }

  /**
   * A basin element the analysis points name was changed. Does nothing by default.
   *
   * @param elementName the element name
   */
  public void onElementChanged(String elementName){
  }

}
