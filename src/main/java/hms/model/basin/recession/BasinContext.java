package hms.model.basin.recession;

import hec.heclib.dss.DssDataType;

import hms.model.basin.Subbasin;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;

import java.time.LocalDateTime;
import java.util.Optional;

/**
 * The linear reservoir interflow of a subbasin whose transform is a 2D mesh. The groundwater
 * layers and their parameters are those of the linear reservoir baseflow; only the method differs.
 */
public class BasinContext extends LinearReservoirMethod {

	/** The mesh cells' recharge and discharge summed each step (FlowTotals). */
	private SimulationTimeSeries rechargeSeries;
	private SimulationTimeSeries dischargeSeries;

	public BasinContext(Subbasin basin) {
		super(basin);
		setCurrentMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
	}

	public BasinContext(BasinContext source, Subbasin basin) {
		super(source, basin);
		setCurrentMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
	}

	@Override
	public BaseflowMethod getMethod() {
		return BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW;
	}

	/**
	 * The cell runner's start of a run, where the canopy and surface take their accumulators:
	 * the interflow sums its cells' recharge and discharge.
	 */
	@Override
	public void clearAccumulator() {
		accumulator = Optional.of(new FlowTotals(this));
	}

	/** The recharge and discharge series share the time window of the interflow's series. */
	@Override
	public void writeSeriesRange(LocalDateTime start, LocalDateTime end, int targetSize) {
		super.writeSeriesRange(start, end, targetSize);
		getRechargeSeries().setTimeWindow(start, end, targetSize);
		getDischargeSeries().setTimeWindow(start, end, targetSize);
	}

	public SimulationTimeSeries getRechargeSeries() {
		if (rechargeSeries == null) {
			rechargeSeries = flowSeries();
		}
		return rechargeSeries;
	}

	public SimulationTimeSeries getDischargeSeries() {
		if (dischargeSeries == null) {
			dischargeSeries = flowSeries();
		}
		return dischargeSeries;
	}

	/** A flow series of the interflow, as its baseflow series is made. */
	private static SimulationTimeSeries flowSeries() {
		return new SimulationTimeSeries(DssDataType.INST_VAL, 2,
				new UnitConversion("M3/S", "CFS", UnitConversion.conversionFactor(120, 220)));
	}
}
