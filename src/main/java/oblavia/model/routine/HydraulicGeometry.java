package oblavia.model.routine;

import oblavia.holder.DoubleValue;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.OblaviaInput;

/**
 * Flow geometry and energy of a barrel section at a given depth: area, top width, wetted
 * perimeter, hydraulic radius, unit-slope capacity and velocity head.
 */
public class HydraulicGeometry {
	private static final double GRAVITY = 32.174;

	/**
	 * Fills hydraulics for the depth in the barrel of input carrying discharge (one barrel). Type
	 * 1 is a circular pipe, type 2 a box of width span; arch shapes (codes 4 and 5) and the other
	 * pipe shapes take their tabulated sections.
	 */
	public static void computeHydraulics(double depth, double discharge,
			OblaviaInput input, HydraulicState hydraulics) {
		DoubleValue a = new DoubleValue(0.0);
		DoubleValue top = new DoubleValue(0.0);
		DoubleValue r = new DoubleValue(0.0);
		DoubleValue q = new DoubleValue(0.0);
		DoubleValue yc = new DoubleValue(0.0);
		DoubleValue betam = new DoubleValue(0.0);
		double n = input.manning;
		double y = Math.max(depth, 0.0);

		if (input.oblaviaType == 1) {
			OblaviaHydraulics.circularPipeFlow(true, y, input.rise, n, a, top, r, q, yc, betam);
		} else if (input.oblaviaType == 2) {
			OblaviaHydraulics.rectangularChannelFlow(y, input.rise, input.span, n, a, top, r, q, yc, betam);
		} else if (input.shapeType == 4 || input.shapeType == 5) {
			OblaviaHydraulics.partialArchFlow(y, input.span, input.rise, n, a, top, r, q, yc, betam);
		} else {
			OblaviaHydraulics.partialPipeFlow(y, input.rise, n, input.shapeType, a, top, r, q, yc, betam);
		}

		hydraulics.area = a.getValue();
		hydraulics.topWidth = top.getValue();
		hydraulics.hydraulicRadius = r.getValue();
		hydraulics.wettedPerimeter = (r.getValue() > 0.0) ? a.getValue() / r.getValue() : 0.0;
		hydraulics.capacity = q.getValue();
		hydraulics.manningN = n;
		if (a.getValue() > 0.0) {
			double v = discharge / a.getValue();
			hydraulics.velocityHead = v * v / (2.0 * GRAVITY);
		} else {
			hydraulics.velocityHead = 0.0;
		}
		hydraulics.surface = Math.min(y, input.rise);
		hydraulics.stage = hydraulics.surface;
		hydraulics.head = hydraulics.surface + hydraulics.velocityHead;
		hydraulics.grade = hydraulics.head;
		hydraulics.energyOffset = hydraulics.velocityHead;
		// DepthSolver hands this on as the velocity head at critical depth (ControlFlow's Hc = dc + hv).
		hydraulics.headLoss = hydraulics.velocityHead;
	}
}
