package hms.model.basin.loss;

import hec.heclib.util.doubleContainer;

import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.StoreType;
import hms.model.basin.TableListener;

import java.io.PrintWriter;

/**
 * The Class GroundwaterStore for Gridded.
 */
public class GroundwaterStore extends TableListener{

	private int runIndex;
	private double storageLimit;
	private double percolationCapacity;//this is saturation recession constant
	private double percolationRateLimit;
	private double cumulativeRecharge;//internal percolation to next layer
	private double cumulativeOutflow;//releases
	private double percolation;
	private double outflow;

	/** Instantiates a new groundwater storage. */
	public GroundwaterStore(){
		// -Float.MAX_VALUE marks limits and capacities that have not been set yet.
		runIndex = Integer.MIN_VALUE;
		storageLimit = -Float.MAX_VALUE;
		percolationCapacity = -Float.MAX_VALUE;
		percolationRateLimit = -Float.MAX_VALUE;
	}

	/**
	 * Copies configuration only. Cumulative sums and the last step's percolation and outflow start
	 * at zero.
	 */
	public GroundwaterStore(GroundwaterStore source){
		super(source);
		runIndex = source.runIndex;
		storageLimit = source.storageLimit;
		percolationCapacity = source.percolationCapacity;
		percolationRateLimit = source.percolationRateLimit;
	}

	/**
	 * Sets the run index.
	 * @param index The new simulations index.
	 */
	public void setRunIndex(int index){
		runIndex = index;
	}

	/**
	 * Sets the storage limit.
	 * @param limit The new storage limit.
	 */
	public void setStorageLimit(double limit){
		storageLimit = limit;
	}

	/**
	 * Sets the percolation capacity.
	 * @param capacity The new soil percolation capacity.
	 */
	public void setPercolationCapacity(double capacity){
		percolationCapacity = capacity;
	}

	/**
	 * Checks whether storage is used.
	 * @return true, if the stored value is positive.
	 */
	public boolean isUseStorage(){
		// Checks the table value, not the routed storage current.
		return (value > 0.0);
	}

	/**
	 * Gets the storage limit.
	 *
	 * @return the storage limit
	 */
	public double getStorageLimit(){
		return storageLimit;
	}

	/**
	 * Gets the soil percolation capacity.
	 *
	 * @return the soil percolation
	 */
	public double getPercolationCapacity(){
		return percolationCapacity;
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.GROUNDWATER;
	}

	/**
	 * Routes groundwater1 or groundwater2 for Gridded.
	 *
	 * @param inflow the inflow
	 * @param percolationT the percolation demand
	 * @param perc receives the percolation
	 * @param interval the interval
	 * @param outflo receives the outflow
	 * @return the status code (always 0)
	 */
	public int routeGroundwater(
			double inflow, double percolationT, doubleContainer perc,double interval, doubleContainer outflo){

		double KK = 0.0;
		double Kf = 0.0;
		double Ks = 0.0;				

		//outflow: the release rate now for interval t

		if(current > 0.0&& percolationCapacity>0) {
			// Ks is the release rate at the start of the interval. It is storage divided by the
			// recession constant.
			Ks = current/percolationCapacity;
		}

		// If the capacity is not positive, Ks and Kf stay 0. Outflow is then 0 and the whole
		// demand comes out of storage.
		if(percolationCapacity > 0.0) {
			// Kf is the release rate at the end of the interval. It solves end storage = Kf *
			// percolationCapacity, where release is the trapezoid 0.5*interval*(Ks+Kf). For
			// example, current 10, capacity 4, interval 2, no inflow and no demand give Ks 2.5, Kf
			// 1.5, outflow 4 and end storage 6.
			Kf= (inflow+current-percolationT-0.5*Ks*interval)/(percolationCapacity+0.5*interval);
		}

		if(percolationT> 0.0) {
			if (Kf<0) {
				// Don't have enough flow to satisfy percolation demand, so adjust inflow scale percolation and release, don't put any water into storage
				KK=(inflow+current)/(percolationT+0.5*Ks*interval);
				outflow=KK*0.5*Ks*interval;
				percolation=KK*percolationT;
				current=0.0;
			}
			else {
				//Flow current
				outflow=.5*interval*(Kf+Ks);
				percolation=percolationT;
				current+=inflow-percolation-outflow;
			}
		}
		else {
			//if there is no percolation demand
			if (Kf<0) {
				// scale release and put nothing in storage
				outflow=(inflow+current)/(0.5*Ks*interval)*0.5*Ks*interval;
				percolation=0.0;
				current=0.0;
			}
			else {
				//release regular
				outflow=.5*interval*(Ks+Kf);
				percolation=0.0;
				current+=inflow-outflow;
			}
		}

		// Callers read results only through these containers; the return value is always 0.
		outflo.value = outflow;

		perc.value = percolation;

		return 0 ;
	}

	/** 
	 * @return the percolation from gw 1 to gw2 for Gridded. 
	 */
	protected double getPercolationRate(){
		return percolation;
	}
	
	/**
	 * Resets the reservoir accumulators for Gridded.
	 */
	public void resetAccumulators() {
		cumulativeRecharge = 0.0;
		cumulativeOutflow = 0.0;
	}

	/**
	 * Accumulates percolation and outflow, each scaled by (1 - weight).
	 * @param weight The weight.
	 */
	public void accumulate(double weight) {
		// Uses the values from the last routeGroundwater call. A weight of 0.25 adds 75% of them.
		cumulativeRecharge += percolation * (1.0 - weight);
		cumulativeOutflow +=  outflow * (1.0 - weight);
	}

	/**
	 * Gets the cumulative groundwater outflow for Gridded.
	 * @return the cumulative outflow
	 */
	public double getCumulativeOutflow() {
		return cumulativeOutflow;
	}

	/**
	 * Gets the cumulative recharge for Gridded.
	 * @return the cumulative recharge
	 */
	public double getCumulativeRecharge() {
		return cumulativeRecharge;
	}

	/**
	 * Prints the current groundwater for Gridded.
	 * @param output The output.
	 * @return the status code (always 0)
	 */
	public int printState(PrintWriter output) {
		output.println("    Groundwater Storage: " + Double.toString(current));
		return 0;
	}

	/**
	 * Saves the current groundwater to the tree node for Gridded.
	 * @param groundwaterStateNode The groundwater state node.
	 */
	public void saveState(ContainerNode groundwaterStateNode) {
		groundwaterStateNode.addValue(new DoubleValueNode("GroundwaterStorage", current));
	}

	/**
	 * Reads the current groundwater from the tree node for Gridded.
	 * @param groundwaterStateNode The groundwater state node.
	 */
	public void loadState(ContainerNode groundwaterStateNode) {

		DoubleValueNode store = (DoubleValueNode)groundwaterStateNode.getChild("GroundwaterStorage");
		// A missing node leaves current storage unchanged.
		if (store == null) return;

		current = store.getValue();
	}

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

  public boolean isInUse() {
    return isUseStorage();
  }

  // The forms the elevation band reads the layer state through (BasinElement.getMoistureState).

  public boolean isEnabled() {
    return isInUse();
  }

  public double getCapacity() {
    return getStorageCapacity();
  }

  /** The outflow of the last routing step. */
  public double getFlow() {
    return outflow;
  }

  public void setLayer(int index) {
    setRunIndex(index);
  }

  /** The routing coefficient is the recession constant of the store. */
  public void setRouteCoeff(double k) {
    setPercolationCapacity(k);
  }

  public double getRouteCoeff() {
    return getPercolationCapacity();
  }

  public int route(double inflow, double percolationT, doubleContainer perc, double interval, doubleContainer outflo) {
    return routeGroundwater(inflow, percolationT, perc, interval, outflo);
  }

  public double getPercolationOut() {
    return getPercolationRate();
  }

  public void resetInterval() {
    resetAccumulators();
  }

  public double getReleaseVolume() {
    return getCumulativeOutflow();
  }

  public double getPercolationVolume() {
    return getCumulativeRecharge();
  }

  public void setPercRate(double r) {
    percolationRateLimit = r;
  }

  public double getMaxPercRate() {
    return percolationRateLimit;
  }
}
