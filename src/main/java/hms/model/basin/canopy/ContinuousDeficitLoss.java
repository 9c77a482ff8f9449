/*
 * Plant uptake that draws evapotranspiration from the subbasin's soil moisture, using the field
 * capacity and soil moisture read through getData. computeUptake limits the step's potential ET,
 * and computeRate splits actual ET between water above field capacity and the rest, which the
 * moisture fraction factor scales.
 */
package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.LossMethod;

public class ContinuousDeficitLoss extends PlantUptake {

	public ContinuousDeficitLoss(Canopy basin) {
		super(basin);
	}

	public ContinuousDeficitLoss(ContinuousDeficitLoss source, Canopy basin) {
		super(basin);
	}
	
	@Override
    public UptakeMethod getUptakeMethod(){
    	return UptakeMethod.DEFAULT_TENSION_FACTOR;
    }

	/**
	 * Only warns: deficit-constant loss methods report message 45242, soil moisture account and
	 * layered Green Ampt report nothing, and any other method reports 45241; the returned status
	 * is always 0.
	 */
	@Override
	public int validate() {
		int status = 0;
		LossMethod method = this.getElement().getSubbasin().getLossMethod();
		switch(method){
		case DEFICIT_CONSTANT:
		case GRIDDED_DEFICIT_CONSTANT:
		case LINEAR_DEFICIT_CONSTANT:
			Object[] subs = new Object[2];
			ErrorLevel logLevel = ErrorLevel.WARNING;
			ErrorDestination destination = ErrorDestination.DISPLAYLIST;
			subs[0] = method.getDisplayName();
			subs[1] = getElement().getSubbasin().getName();
			reportMessage(45242, subs, logLevel, destination);
			break;
		case SOIL_MOISTURE_ACCOUNT:
		case GRIDDED_SOIL_MOISTURE_ACCOUNT:
		case LAYERED_GREEN_AMPT:
			break;
		default:
			subs = new Object[2];
			logLevel = ErrorLevel.WARNING;
			destination = ErrorDestination.DISPLAYLIST;
			subs[0] = method.getDisplayName();
			subs[1] = getElement().getSubbasin().getName();
			reportMessage(45241, subs, logLevel, destination);
			break;
		}
		return status;
	}

	@Override
	protected void reset() {
	}
	
	/**
	 * When the excess over field capacity, over 60% of it, or the whole moisture tops 0.0254, it
	 * is spread over the interval (divided by the fraction factor below capacity), then capped at
	 * pet. E.g. capacity 0.3, moisture 0.25, interval 1: excess 0.07, factor 1, then min with pet.
	 */
	@Override
	protected double computeUptake(double pet, double timeInterval) {
		BasinSimulation data = getData();
		double theta_stor = data.getFieldCapacity();
		double theta_msl = data.getSoilMoisture();
		double ETp = pet;
		if (theta_msl > theta_stor) {
			double excess = (theta_msl - theta_stor);
			if (excess > 0.0254) {
				if (timeInterval > 0.0)
					ETp = excess / timeInterval;
			}
		} else if (theta_msl > .6 * theta_stor) {
			double excess = (theta_msl - (.60 * theta_stor));
			if (excess > 0.0254) {
				if (timeInterval > 0.0)
					ETp = excess / (getFractionFactor() * timeInterval);
			}
		} else {
			double excess = theta_msl;
			if (excess > 0.0254) {
				if (timeInterval > 0.0)
					ETp = excess / (getFractionFactor() * timeInterval);
			}
		}
		ETp = Math.min(ETp, pet);
		return ETp;
	}
	
	/**
	 * Returns zero, storing nothing, when max storage is not positive or an override blocks
	 * simultaneous precipitation and ET. Otherwise it takes water above capacity first, then the
	 * rest times the factor, capped at moisture left: et 0.05, moisture 0.32, capacity 0.3 gives
	 * 0.02+0.03.
	 */
	@Override
	public double computeRate(double et) {
		Canopy basin = getElement();
		BasinSimulation data = this.getData();
		double retval = 0.0;
		if (data.getMaxStorage() <= 0.0) {
			return retval;
		}
		double theta_msl = data.getSoilMoisture();
		double theta_stor = data.getFieldCapacity();
		double remainingET = et;
		double thetaET = et;
		if (basin.getOverrideSet() && !basin.getAllowSimultaneousPrecipEt()) {
			thetaET = 0.0;
		} else {
			if (data.getSoilMoisture() > data.getFieldCapacity()) {
				double excess = (theta_msl - theta_stor);
				if (excess > remainingET) {
					thetaET = remainingET;
					theta_msl = theta_msl - thetaET;
					remainingET = 0.0;
				} else {
					thetaET = excess;
					theta_msl = theta_msl - thetaET;
					remainingET = et - thetaET;
				}
			} else {
				thetaET = 0.0;
			}
			if (remainingET > 0.0) {
				// The factor uses the stored moisture, not the reduced local value.
				double ETa = remainingET * getFractionFactor();
				if (ETa > theta_msl) {
					ETa = theta_msl;
				}
				thetaET = thetaET + ETa;
				theta_msl = theta_msl - ETa;
				remainingET = remainingET - ETa;
			}
			data.setInitialValue(thetaET);
			retval = thetaET;
		}
		return retval;
	}

	/**
	 * Moisture over capacity above 0.6 gives 1, from 0.5 to 0.6 gives 5r-2 (0.55 gives 0.75), at
	 * most 0.5 gives the ratio; non-positive capacity gives 1.
	 */
	private double getFractionFactor(){
		BasinSimulation data = this.getData();
		double fc = data.getFieldCapacity();
		double theta_msl = data.getSoilMoisture();
		if (fc > 0.0) {
			double theta_ratio = theta_msl / fc;
			double ratio_factor;
			if (theta_ratio > .6) {
				ratio_factor = 1.0;
			} else if (theta_ratio > .5)
				ratio_factor = 5.0 * theta_ratio - 2.0;
			else {
				ratio_factor = theta_ratio;
			}
			return ratio_factor;
		}
		return 1.0;
	}
	
	@Override
	public void copyStateFrom(PlantUptake unpdater) {
	}
}
