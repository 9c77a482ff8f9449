/*
 * Builds an area-weighted mean wind speed: addWeighted sums the area and the speed times area
 * times 3.6, and applyWeights writes their ratio to the owner's series. For example, areas 2 and 3
 * with speeds 1 and 2 give (7.2 + 21.6) / 5 = 5.76.
 */
package hms.model.met.windspeed;

import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.SimulationTimeSeries;

public class WindSpeedAccumulator {
    protected double totalWeight;
    protected double totalWeightedSpeed;
    final WindSpeedControllerBase controllerOwner;

    protected WindSpeedAccumulator(WindSpeedControllerBase owner) {
        this.controllerOwner = owner;
    }

    void addBasin(BasinQuantities quantities) {
        this.totalWeight += quantities.getArea();
    }

    void prepareStep(TimeStep timestep) {
    }

    void reset() {
        this.totalWeight = 0.0D;
        this.totalWeightedSpeed = 0.0D;
    }

    void addWeighted(BasinQuantities quantities) {
        double area = quantities.getArea();
        this.totalWeight += area;
        this.totalWeightedSpeed += quantities.getWindSpeed() * area * 3.6D;
    }

    /**
     * With no area added, the ratio is 0/0, so NaN is written.
     */
    void applyWeights(TimeStep timestep) {
        SimulationTimeSeries series = this.controllerOwner.getWindSpeedSeries();
        series.setValue(timestep, this.totalWeightedSpeed / this.totalWeight);
    }
}
