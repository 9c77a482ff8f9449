/*
 * Builds weighted sums of a loss model's per-unit quantities and writes their weighted averages
 * into the model's output series. Each accumulate or addInterval call adds a state's loss rate,
 * loss outflow and deep capacity, each times the state's weight. When the model has the matching
 * groundwater parameters, it also adds the state's layer 1 and layer 2 values. skipUnit and
 * finishAverage divide those sums by the inherited weightSum and store the quotients, as point
 * values or as averages. reset zeroes the sums so the next period starts empty.
 */
package hms.model.basin.loss;

import hms.model.TimeStep;
import hms.model.basin.BasinLayerValue;
import hms.model.basin.BasinQuantities;

class BasinAccumulator extends BasinAccumulatorBase {
    /**
     * The same model is handed to the base constructor. Its hasGw1Parameters and hasGw2Parameters
     * flags gate both the filling and the writing of the layer sums, so the checks in accumulate,
     * addInterval, skipUnit and finishAverage must stay matched.
     */
    final SoilMoistureAccount model;
    /**
     * Example: loss rates 2 and 4 with weights 0.25 and 0.75 add up to 3.5 here. skipUnit and
     * finishAverage divide that by weightSum and store the result as soil storage.
     */
    double lossRateSum;
    double lossOutflowSum;
    /**
     * The B and A layer sums and the deep capacity sum, the step's percolation and release, are
     * filled on both paths: a grid cell hands its step's values through accumulate.
     */
    double deepCapacitySum;
    /**
     * The layer sums map C to the layer's mid value, B to upper and A to lower. finishAverage
     * writes C as storage, B as release and A as percolation.
     */
    double layer1CSum;
    double layer1BSum;
    double layer1ASum;
    double layer2CSum;
    double layer2BSum;
    double layer2ASum;

    public BasinAccumulator(SoilMoistureAccount model) {
        super(model);
        this.model = model;
    }

    @Override
    protected void accumulate(BasinQuantities state) {
        super.accumulate(state);
        double weight = state.getWeight();
        this.lossRateSum += state.getLossRate() * weight;
        this.lossOutflowSum += state.getLossOutflow() * weight;
        this.deepCapacitySum += state.getDeepCapacity() * weight;
        BasinLayerValue layer;
        if (this.model.hasGw1Parameters()) {
            // Weighted as the rates above, as it is averaged by the same weights.
            layer = state.getMoistureState(1);
            this.layer1CSum += layer.mid * weight;
            this.layer1BSum += layer.upper * weight;
            this.layer1ASum += layer.lower * weight;
        }

        if (this.model.hasGw2Parameters()) {
            layer = state.getMoistureState(2);
            this.layer2CSum += layer.mid * weight;
            this.layer2BSum += layer.upper * weight;
            this.layer2ASum += layer.lower * weight;
        }

    }

    @Override
    protected void skipUnit(TimeStep timestep) {
        super.skipUnit(timestep);
        // Only soil storage, soil saturation and the layers' C sums are stored here. Deep capacity
        // and the B and A sums reach the series only through finishAverage.
        this.model.getSoilStorageSeries().setValue(timestep, this.lossRateSum / this.weightSum);
        this.model.getSoilSaturationSeries().setValue(timestep, this.lossOutflowSum / this.weightSum);
        if (this.model.hasGw1Parameters()) {
            this.model.getGw1StorageSeries().setValue(timestep, this.layer1CSum / this.weightSum);
        }

        if (this.model.hasGw2Parameters()) {
            this.model.getGw2StorageSeries().setValue(timestep, this.layer2CSum / this.weightSum);
        }

    }

    @Override
    protected void reset() {
        super.reset();
        // Every sum grows only by +=, so reset must run between periods or the averages take in
        // earlier states.
        this.lossRateSum = 0.0;
        this.lossOutflowSum = 0.0;
        this.deepCapacitySum = 0.0;
        this.layer1CSum = 0.0;
        this.layer1BSum = 0.0;
        this.layer1ASum = 0.0;
        this.layer2CSum = 0.0;
        this.layer2BSum = 0.0;
        this.layer2ASum = 0.0;
    }

    @Override
    protected void addInterval(BasinQuantities state) {
        super.addInterval(state);
        double weight = state.getWeight();
        this.lossRateSum += state.getLossRate() * weight;
        this.lossOutflowSum += state.getLossOutflow() * weight;
        this.deepCapacitySum += state.getDeepCapacity() * weight;
        BasinLayerValue layer;
        if (this.model.hasGw1Parameters()) {
            layer = state.getMoistureState(1);
            this.layer1CSum += layer.mid * weight;
            this.layer1BSum += layer.upper * weight;
            this.layer1ASum += layer.lower * weight;
        }

        if (this.model.hasGw2Parameters()) {
            layer = state.getMoistureState(2);
            this.layer2CSum += layer.mid * weight;
            this.layer2BSum += layer.upper * weight;
            this.layer2ASum += layer.lower * weight;
        }

    }

    @Override
    protected void finishAverage(TimeStep timestep) {
        super.finishAverage(timestep);
        this.model.getSoilPercolationSeries().setAverage(timestep, this.deepCapacitySum / this.weightSum);
        this.model.getSoilStorageSeries().setAverage(timestep, this.lossRateSum / this.weightSum);
        this.model.getSoilSaturationSeries().setAverage(timestep, this.lossOutflowSum / this.weightSum);
        if (this.model.hasGw1Parameters()) {
            this.model.getGw1ReleaseSeries().setAverage(timestep, this.layer1BSum / this.weightSum);
            this.model.getGw1PercolationSeries().setAverage(timestep, this.layer1ASum / this.weightSum);
            this.model.getGw1StorageSeries().setAverage(timestep, this.layer1CSum / this.weightSum);
        }

        if (this.model.hasGw2Parameters()) {
            this.model.getGw2ReleaseSeries().setAverage(timestep, this.layer2BSum / this.weightSum);
            this.model.getGw2PercolationSeries().setAverage(timestep, this.layer2ASum / this.weightSum);
            this.model.getGw2StorageSeries().setAverage(timestep, this.layer2CSum / this.weightSum);
        }

    }
}
