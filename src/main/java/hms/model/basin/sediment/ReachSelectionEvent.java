package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * The ReachSelectionEvent class generates events carrying data on the parameters 
 * of the linear reservoir sediment method.
 */
public class ReachSelectionEvent extends RouterComponent {
  
  /** 
   * Construct a  reach selection event. 
   * 
   * @param parameters The parameters.
   */
  public ReachSelectionEvent( ReachParameterList parameters ) { super( parameters ); }

  /**
   * An event adapter needs to override this method to accept retention times.
   * @param times The new retention times.
   */
  public void setRetentionTimes( ParameterValue[] times ) { }

  /**
   * An event adapter needs to override this method to accept retention times.
   * @param index The index for a retention time.
   * @param time The new time.
   */
  public void setRetentionTime( int index, ParameterValue time ) { }
  
}
