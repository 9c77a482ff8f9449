package hms.model.basin.recession;

import hms.model.TimeStep;
import hms.model.basin.Basin2;

import java.util.ArrayList;
import java.util.List;

/**
 * Interflow of a mesh element: each layer of the linear reservoir baseflow method is a chain of
 * linear reservoirs (LinearReservoir) that takes its fraction of the element's percolation every
 * step; the interflow is the sum of the outflows of the chains.
 */
public class InterflowModel extends BaseflowModule {

	/** One chain of reservoirs per layer of the baseflow method */
	private final List<LinearReservoir> reservoirs = new ArrayList<>();

	/** The share of the percolation each chain takes, in the order of the chains */
	private final List<Double> fractions = new ArrayList<>();

	/** The percolation volume that entered the chains in the last step, M3 */
	private double inflow;

	/** The interflow of the last step, M3/S */
	private double outflow;

	public InterflowModel(Basin2 owner) {
		super(owner);
	}

	/**
	 * Builds one chain per layer of a linear reservoir baseflow method: its number of reservoirs,
	 * storage coefficient (hours) and fraction, starting at the layer's initial outflow. Any other
	 * method leaves the model without chains, so it gives no interflow.
	 */
	@Override
	public void copyFrom(BaseflowState source) {
		reservoirs.clear();
		fractions.clear();
		if (!(source instanceof LinearReservoirMethod)) {
			return;
		}
		LinearReservoirMethod method = (LinearReservoirMethod) source;
		double area = getOwner().getArea();
		for (int i = 1; i <= method.getCount(); i++) {
			RecessionLayer layer = method.getLayer(i);
			if (layer == null) {
				continue;
			}
			LinearReservoir reservoir = new LinearReservoir(this, i);
			reservoir.setLayerCount(Math.max(1, (int) Math.round(layer.getSteps().doubleValue())));
			reservoir.setTimeConstant(layer.getCoefficient().doubleValue());
			reservoir.setMinimumFlow(layer.getInitialOutflow(area));
			reservoir.allocateLayers();
			// a hard reset starts every reservoir of the chain at the initial outflow
			reservoir.resetLayers(false);
			reservoir.setActive(true);
			reservoirs.add(reservoir);
			fractions.add(layer.getFraction().doubleValue());
		}
		update();
	}

	/**
	 * The interflow is brought up to the outflows the chains hold.
	 */
	@Override
	public void update() {
		double total = 0.0;
		for (LinearReservoir reservoir : reservoirs) {
			if (reservoir.isActive()) {
				total += reservoir.getOutflow();
			}
		}
		outflow = total;
	}

	@Override
	public void setActive(boolean value) {
		for (LinearReservoir reservoir : reservoirs) {
			reservoir.setActive(value);
		}
	}

	/**
	 * Routes the step's percolation of the owning element (a depth in MM over its area in KM2,
	 * 1 MM over 1 KM2 being 1000 M3) through every active chain.
	 */
	@Override
	public void applyTimeStep(TimeStep step) {
		int minutes = step.getIntervalMinutes();
		inflow = getOwner().getPercolation() * getOwner().getArea() * 1000.0;
		double[] routed = new double[1];
		double total = 0.0;
		for (int i = 0; i < reservoirs.size(); i++) {
			LinearReservoir reservoir = reservoirs.get(i);
			if (!reservoir.isActive()) {
				continue;
			}
			reservoir.route(inflow * fractions.get(i), routed, minutes);
			total += routed[0];
		}
		outflow = total;
	}

	@Override
	public double getInflow() {
		return inflow;
	}

	@Override
	public double getOutflow() {
		return outflow;
	}
}
