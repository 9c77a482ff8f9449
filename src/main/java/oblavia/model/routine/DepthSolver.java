/*
 * Finds the flow depth for a given flow and writes it, its head loss and derived sums into the
 * profile. This happens once per profile, since hasOutlet is checked at the start and set at the
 * end. Type 2 uses the rectangular critical-depth formula directly. Other types start from
 * CriticalDepth, refine with Newton steps on the critical-flow condition A³ = Q²T/g, fall back to
 * bisection, and use the effective rise when neither converges. The depth is always capped at the
 * effective rise before the final hydraulics are computed.
 */
package oblavia.model.routine;

import oblavia.holder.BooleanValue;
import oblavia.holder.DoubleValue;
import oblavia.model.data.OblaviaInput;
import oblavia.model.data.HydraulicState;
import oblavia.model.data.Profile;
import oblavia.model.data.Workspace2;

public class DepthSolver {
	public static void computeDepth(double flow, OblaviaInput input,
			Profile profile, Workspace2 workspace) {
		if (profile.hasOutlet) {
			return;
		}

		double gravity = 32.174;
		double tol = .01; // tolerance

		HydraulicState hydraulics = new HydraulicState();

		DoubleValue rt = new DoubleValue(0);
		DoubleValue rd = new DoubleValue(0);

		if (input.oblaviaType == 2) {
			// With flow 200 and span 20, 40000 / (400 · 32.174) is about 3.108, and its cube root
			// gives a depth of about 1.46.
			rt.setValue(Math.pow((flow * flow / (input.span * input.span * gravity)),
					(1.0 / 3)));

			if (rt.getValue() < input.effectiveRise) {
				profile.depthRatio = rt.getValue();
			} else {
				profile.depthRatio = input.effectiveRise;
				// Flag 12 in one-based numbering is set both here and when CriticalDepth reports
				// under.
				workspace.workB.mediumFlags[12 - 1] = true;
			}
		} else {
			BooleanValue under = new BooleanValue(false);
			boolean get_out = false;
			char flDr = 'n'; // becomes 'y' once a depth within tolerance is found

			CriticalDepth.computeCriticalDepth(flow, input, profile, rt, rd,
					under);

			if (under.getValue()) {
				workspace.workB.mediumFlags[12 - 1] = true;
				get_out = true;
			}

			if (!get_out) {
				double f2oG = (flow * flow) / gravity;
				// d1 is the finite-difference step used for both derivatives in the Newton loop.
				double d1 = .001;

				int icount = 0;
				int loopCounter = 0;
				if (rt.getValue() < input.effectiveRise) {
					// Newton iteration on area^3 - Q^2/g * topWidth
					while (!get_out) {
						icount++;
						double depthTmp = rt.getValue();

						HydraulicGeometry.computeHydraulics(rt.getValue() + d1,
								flow, input, hydraulics);
						double at = hydraulics.area;
						double bTw = hydraulics.topWidth;
						HydraulicGeometry.computeHydraulics(rt.getValue(),
								flow, input, hydraulics);
						double a = hydraulics.area;
						double b = hydraulics.topWidth;

						// Newton step on f = A³ - (Q²/g)T, with f' = 3A²·dA/dy - (Q²/g)·dT/dy
						// taken from forward differences over d1.
						rt.setValue(depthTmp
								- (Math.pow(a, 3.0) - f2oG * b)
								/ (3.0 * Math.pow(a, 2.0) * ((at - a) / d1) - f2oG
										* ((bTw - b) / d1)));

						// A depth below tolerance stops the loop without marking success, so
						// bisection runs next.
						if (rt.getValue() < tol) {
							get_out = true;
						}

						// A step past rd is pulled back to rd, and the third such overshoot ends
						// the loop.
						if (rt.getValue() > rd.getValue()) {
							loopCounter++;
							if (loopCounter > 2) {
								get_out = true;
							}
							rt.setValue(rd.getValue());
						} else {
							if (Math.abs(rt.getValue() - depthTmp) <= tol) {
								flDr = 'y';
								get_out = true;
							}
						}

						if (icount >= 10) {
							get_out = true;
						}
					}
				}

				if (flDr == 'n') {
					get_out = false;

					// bisection starting at half the rise
					loopCounter = 0;
					d1 = input.effectiveRise / 2;
					rt.setValue(d1);
					HydraulicGeometry.computeHydraulics(rt.getValue(), flow,
							input, hydraulics);
					double a = hydraulics.area;
					double b = hydraulics.topWidth;
					// A negative d means A³/T exceeds Q²/g, so the depth lies above critical and
					// the next step goes down.
					double d = f2oG - Math.pow(a, 3.0) / b;

					while (!get_out) {
						loopCounter++;

						// With a rise of 8 the step halves from 2 down to 0.0078125 over nine
						// passes; the tenth pass finds d1 below tolerance and marks the depth
						// found.
						if (d1 > tol && loopCounter < 30) {
							d1 = d1 / 2;
							if (d < 0) {
								rt.setValue(rt.getValue() - d1);
							} else {
								rt.setValue(rt.getValue() + d1);
							}

							HydraulicGeometry.computeHydraulics(rt.getValue(),
									flow, input, hydraulics);
							a = hydraulics.area;
							b = hydraulics.topWidth;
							d = f2oG - Math.pow(a, 3.0) / b;
						} else {
							get_out = true;

							if (d1 < tol) {
								flDr = 'y';
							}
						}
					}
				}

				if (flDr != 'y') {
					// Large flag 30 in one-based numbering marks that no depth converged, and the
					// effective rise is used instead.
					workspace.workB.largeFlags[30 - 1] = true;
					rt.setValue(input.effectiveRise);
				}
			}

		}

		rt.setValue(Math.min(rt.getValue(), input.effectiveRise));
		HydraulicGeometry.computeHydraulics(rt.getValue(), flow, input, hydraulics);

		profile.headLoss = hydraulics.headLoss;
		profile.depthRatio = rt.getValue();
		// velocity, discharge and elevation are filled as plain sums of the depth, profile.energy
		// and the head loss.
		profile.velocity = rt.getValue() + profile.energy;
		profile.discharge = profile.velocity + profile.headLoss;
		profile.elevation = rt.getValue() + profile.headLoss;

		profile.hasOutlet = true;

		return;
	}
}
