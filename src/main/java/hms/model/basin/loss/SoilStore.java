package hms.model.basin.loss;

import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.StoreType;
import hms.model.basin.TableListener;

import java.io.PrintWriter;

/**
 * SoilStore maintains the soil storage and computes its infiltration,
 * overflow and percolation.
 */
public class SoilStore extends TableListener
{    
  /**
   * Default constructor.
   */
  public SoilStore ( )
  {
    // -3.4028234663852886E38 is the negative of the largest float value. Each setter must run
    // before computing, or a value such as effectiveInfiltrationRate comes out hugely negative.
    maxInfiltration = -3.4028234663852886E38;
    freeCapacity =  -3.4028234663852886E38;
    tensionCapacity =  -3.4028234663852886E38;
    percolationRate =  -3.4028234663852886E38;
  }
  
  /**
   * Copy constructor.
   * @param st the soil store instance to copy.
   */
  public SoilStore ( SoilStore st ) 
  {
    // The per-iteration results overflowing, infiltrated, excess and percolated are not copied, so
    // they start at false or zero.
    super(st);
    this.maxInfiltration = st.maxInfiltration;
    this.freeCapacity = st.freeCapacity;
    this.tensionCapacity = st.tensionCapacity;
    this.percolationRate = st.percolationRate;
    this.maxPercRate = st.maxPercRate;
  }
  
  /**
   *
   * @param r the rate at which infiltration occurs.
   */
  public void setMaxInfiltration ( double r ) 
  {
    maxInfiltration = r;
  }
  
  /**
   *
   * @param c the storage level above which percolation occurs.
   */
  public void setFreeCapacity ( double c ) 
  {
    freeCapacity = c;
  }
  
  /**
   *
   * @param c the capacity that can be recovered through evapotranspiration.
   */
  public void setTensionCapacity ( double c ) 
  {
    tensionCapacity = c;
    freeCapacity = c;
  }
  
  /**
   *
   * @param r the percolation rate.
   */
  public void setPercolationRate ( double r ) 
  {
    percolationRate = r;
  }
  
  /**
   *
   * @param b the new value for overflowing.
   */
  protected void setOverflowing ( boolean b )  
  {
    overflowing =  b;
  }
  
  /**
   *
   * @return the maxInfiltration.
   */
  public double getMaxInfiltration ( )
  {
    return ( maxInfiltration  );
  }
  
  /**
   *
   * @return the tensionCapacity.
   */
  public double getTensionCapacity ( )
  {
    return tensionCapacity;
  }
  
  /**
   *
   * @return the freeCapacity.
   */
  public double getFreeCapacity ( )
  {
    return freeCapacity;
  }
  
  /**
   * Computes the amount of infiltration in the soil store, limited by the
   * storage above the free capacity.
   * @param inflow the incoming flow to the soil store.
   * @param step not used.
   * @return the amount of infiltration.
   */
  public double computeInfiltration ( 
      double inflow, 
      double step )
  {
    double retval = inflow;
    // Infiltration is capped only once the store is above the free capacity. Example: current 12,
    // free capacity 10, percolation rate 4 and inflow 1 give min(2 / 4, 1) = 0.5. A zero
    // percolation rate yields infinity here, so the full inflow passes. step is not read.
    double used = current - freeCapacity;
    if ( used > 0 )
      retval = Math.min(used / percolationRate, inflow);
    return retval;
  }
  
  /**
   * @return StoreType.SOIL always 
   */
  @Override
  public StoreType getStoreType ( )
  {
    return StoreType.SOIL;
  }
  
  /**
   * Based on the given amount of incoming water, the amount available,
   * and the maximum infiltration rate, this sets the amount infiltrated.
   * @param inflow the amount of rainfall this is able to infiltrate.
   * @param available the amount of water available for infiltration.
   * @return 0.
   */
  public int distributeInflow ( 
      double inflow,
      double available )
  {
    // Determine maximum amount of infiltration
    // This requires that we know the maximum rate of infiltration, and also
    // how full the soil store is.
    double total_volume = effectiveInfiltrationRate() * inflow;
    // A zero or negative volume infiltrates nothing, as when the store is over capacity and inflow
    // is positive. Example: max infiltration 2, capacity 10 and current 5 give rate 1; inflow 3
    // with 2 available infiltrates 2.
    if ( total_volume > 0 )
      if ( available > total_volume )
      {
        infiltrated = total_volume;
        available -= infiltrated;
      }
      else
      {
        infiltrated = available;  // Infiltration is limited by available water
        available = 0;            // There is no remaining available water
      }
    else
      infiltrated = 0;
    // Always 0.
    return 0;
  }
 
  /**
   * Releases all water above the soil store capacity as excess.
   * @return 0. 
   */
  public int releaseOverflow ( )
  {
    // If the current level is below the capacity, set the excess amount to zero.
    if ( current < value )
    {
      excess = 0;
    }
    // Otherwise, remove the excess from both the infiltrated amount and the
    // actual store itself.
    else
    {
      // Example: capacity 10, current 12 and infiltrated 3 give excess 2, current 10 and
      // infiltrated 1. Infiltrated turns negative when the excess is larger than it.
      excess = current - value;
      current -= excess;
      infiltrated -= excess;
    }
    
    return 0;
  }
  
  /**
   * Returns the maximum infiltration rate based on how full the current store
   * is.
   */
  private double effectiveInfiltrationRate ( )
  {
   double rate;
    // The rate falls linearly as the store fills: capacity 10 with current 4 gives 0.6 of the
    // maximum. Above capacity the rate is negative. With no positive capacity the full maximum
    // applies.
    if ( value > 0 )
      rate = maxInfiltration * ( 1 - current / value );
    else
      rate = maxInfiltration;
    return rate;
  }
  /**
   *
   * @return the infiltrated.
   */
  public double getInfiltrated ( )
  {
    return infiltrated;
  }
  
  /**
   *
   * @return the excess.
   */
  public double getExcess ( )
  {
    return excess;
  }
  
  /**
   *
   * @return the percolated.
   */
  public double getPercolated ( )
  {
    return percolated;
  }
  
  /**
   * Removes water from the store, never going below zero.
   * @param d the amount to remove from the current.
   */
  protected void removeStorage ( double d )
  {
    evaporated = Math.min(d, Math.max(current, 0));
    current -= d;
    // Overdrawing empties the store rather than leaving a negative level.
    if ( current < 0 )
      current = 0;
  }
  
 /**
  * Adds the incoming water and computes the amount that percolates down to
  * lower layers.
  * @param timeStep the time step for the model.
  * @param baseFlow the flow to be added to the current value.
  * @param tension the maximum amount of percolation.
  */
  protected int routeWater (      
      double timeStep,
      double baseFlow,
      double tension )
  {
    int error_return = 0;
    
    // A store without capacity passes all incoming water on.
    if ( value == 0.0 )
    {
      // Tested before the add below, so the level stays at zero and the tension limit is not
      // applied. timeStep is never read.
      percolated = baseFlow;
      current = 0.0;
      return 0;
    }

    // Add baseflow to the soil storage value
    current += baseFlow;
    
    // No percolation without a positive limit
    if ( tension > 0 ) 
    {
      // If the storage exceeds the free capacity, the percolation will be
      // limited by the given maximum. If the storage doesn't surpass
      // the free capacity, then there will be zero percolation.
      if ( current > freeCapacity )
      {
        // Calculate the amount of storage past the free capacity
        double percolationCapacity = current - freeCapacity;

        // Determine how much percolation actually occurs
        if ( percolationCapacity > tension)
        {
          // Example: free capacity 10 and level 15 after the add. Tension 3 percolates 3 and
          // leaves 12; tension 8 percolates the 5 above free capacity and leaves exactly 10.
          percolated = tension;
          current -= percolated;
        }
        else
        {
          percolated = percolationCapacity;
          current = freeCapacity;
        }
      }
      else
        percolated = 0.0;
    }
    else
    {
      percolated = 0.0;	
    }
 
    return error_return;
  }
  
  /**
   * Prints the soil storage.
   */
  public int printState ( PrintWriter pw )
  {
    pw.println("    Soil Storage: " + Double.toString(current));
    return ( 0 );
  }

  public void saveState(ContainerNode node)
  {
  	// The "SoilStorage" name must match loadState. Only the current level is saved, not the
  	// parameters.
  	node.addValue(new DoubleValueNode("SoilStorage", current));
  }

  public void loadState(ContainerNode node)
  {
    // A missing child leaves the current level unchanged. A child of another node type under this
    // name throws on the cast.
    DoubleValueNode dvn = (DoubleValueNode) node.getChild("SoilStorage");
  	if ( dvn != null )
      current  = dvn.getValue();
  }
  
  /**
   * Internal Use Only.
   * the rate at which infiltration occurs.
   */
  protected double maxInfiltration;
  
  /**
   * Internal Use Only.
   * the storage level above which percolation occurs.
   */
  protected double freeCapacity;
  
  /**
   * Internal Use Only.
   * the capacity that can be recovered through evapotranspiration by plants.
   */
  protected double tensionCapacity ;
  
  /**
   * Internal Use Only.
   * the percolation rate.
   */
  protected double percolationRate;
  
  /**
   * Internal Use Only.
   * Indicates whether the store is overflowing.
   */
  protected boolean overflowing;
  
  /**
   * Internal Use Only.
   * the amount of water that is infiltrated in the current iteration.
   */
  protected double infiltrated;
  
  /**
   * Internal Use Only.
   * the amount of water above the store capacity in the current iteration.
   */
  protected double excess;
  
  /**
   * Internal Use Only.
   * the amount of water that percolates down to lower layers at the
   * current iteration.
   */
  protected double percolated;

  // The store forms the soil moisture account calls: the table value is the capacity and the
  // current value is the storage.

  public double getStorage() {
    return getCurrent();
  }

  public void setStorage(double d) {
    setCurrent(d);
  }

  public double getStorageCapacity() {
    return getValue();
  }

  public void setStorageCapacity(double c) {
    setValue(c);
  }

  /** Sets the saved storage that updateCurrent starts from. */
  public void setStorageState(double d) {
    storage = d;
  }

  /** Starts again from the saved storage. */
  public void resetState() {
    updateCurrent(true);
  }

  public void saveState() {
    saveCurrent();
  }

  public void restoreState() {
    restoreCurrent();
  }

  public boolean isStateValid() {
    return isStable();
  }

  public int read(hms.util.ParsedLine line) {
    return readParameter(line);
  }

  public int write(PrintWriter pw) {
    return printState(pw);
  }

  public void attach(ContainerNode node) {
    saveState(node);
  }

  public void detach(ContainerNode node) {
    loadState(node);
  }

  public void setPercRate(double r) {
    setPercolationRate(r);
    maxPercRate = r;
  }

  /** The soil percolation rate of the parameters, which setInfiltrationCapacity does not change. */
  public double getMaxPercRate() {
    return maxPercRate;
  }

  /**
   * The capacity SMA works out each pass from the soil and GW-1 fill (computeValue): the rate
   * computeInfiltration drains the store above its free capacity at. It is not the maximum
   * infiltration, which the capacity is worked out from and must keep.
   */
  public void setInfiltrationCapacity(double r) {
    setPercolationRate(r);
  }

  public int infiltrate(double inflow, double available) {
    return distributeInflow(inflow, available);
  }

  public int removeExcess() {
    return releaseOverflow();
  }

  public int route(double timeStep, double baseFlow, double tension) {
    return routeWater(timeStep, baseFlow, tension);
  }

  public double routeInflow(double inflow, double step) {
    return computeInfiltration(inflow, step);
  }

  public double getPercolationVolume() {
    return getPercolated();
  }

  /** The water infiltrated in the step, lost to the surface. */
  public double getLossVolume() {
    return getInfiltrated();
  }

  public void setFlag(boolean b) {
    setOverflowing(b);
  }

  public double getRateLimit() {
    return getMaxInfiltration();
  }

  /** The soil percolation rate setPercRate was given. */
  protected double maxPercRate;

  /** The water the last removeStorage call took from the store (the evapotranspiration). */
  protected double evaporated;

  public double getEtVolume() {
    return evaporated;
  }
}
