package hms.model.met.interpolation;

import hms.interpolation.AdjustmentType;
import hms.interpolation.InterpolationMethod;
import hms.model.data.gage.GageType;

import java.util.HashSet;
import java.util.Set;
import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.quantity.Temperature;

import tech.units.indriya.unit.Units;

/**
 * Collects the settings of a MetStationData. Settings not given keep the defaults that parsing a
 * station block starts from: precipitation gages, no lapse rate in degrees Celsius per kilometre,
 * no bias grid and no gages.
 */
public class MetStationDataBuilder {
    InterpolationMethod interpolationMethod = InterpolationMethod.UNSPECIFIED;
    AdjustmentType adjustmentMethod = AdjustmentType.NONE;
    float lapseRate = 0.0f;
    Unit<Temperature> temperatureUnit = Units.CELSIUS;
    Unit<Length> verticalUnit = Units.METRE.multiply(1000.0);
    String biasGrid = "";
    GageType gageType = GageType.PRECIP_GAGE;
    Set<GageRecord> gages = new HashSet<>();

    MetStationDataBuilder() {
    }

    public MetStationDataBuilder gageType(GageType gageType) {
        this.gageType = gageType;
        return this;
    }

    public MetStationDataBuilder interpolationMethod(InterpolationMethod interpolationMethod) {
        this.interpolationMethod = interpolationMethod;
        return this;
    }

    public MetStationDataBuilder adjustmentMethod(AdjustmentType adjustmentMethod) {
        this.adjustmentMethod = adjustmentMethod;
        return this;
    }

    public MetStationDataBuilder biasGrid(String biasGrid) {
        this.biasGrid = biasGrid;
        return this;
    }

    public MetStationDataBuilder lapseRate(float lapseRate) {
        this.lapseRate = lapseRate;
        return this;
    }

    public MetStationDataBuilder lapseRateUnits(Unit<Temperature> temperatureUnit, Unit<Length> verticalUnit) {
        this.temperatureUnit = temperatureUnit;
        this.verticalUnit = verticalUnit;
        return this;
    }

    /**
     * The set is copied, so later changes to the caller's set do not reach the station data.
     */
    public MetStationDataBuilder gages(Set<GageRecord> gages) {
        this.gages = new HashSet<>(gages);
        return this;
    }

    public MetStationData build() {
        return new MetStationData(this);
    }
}
