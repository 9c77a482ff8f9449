package hms.model.met.gridded;

/**
 * Encapsulates a quadratic equation solver. Result of solving a quadratic equations takes
 * one of three forms: no root, one root, or two roots.
 */
class QuadraticSolver {
	double quadA;
	double quadB;
	double quadC;
	double root1;
	double root2;
	int rootCount;

	QuadraticSolver(double aa, double bb, double cc) {
		this.quadA = aa;
		this.quadB = bb;
		this.quadC = cc;
		solve();
	}

	int getRootCount() {
		return this.rootCount;
	}

	double getRoot1() {
		return this.root1;
	}

	double getRoot2() {
		return this.root2;
	}

	/**
	 * Solve the quadratic equation <code>quadA*x^2+quadB*x+quadC=0</code>
	 */
	private void solve() {
		if (quadA != 0) { // not a linear equation
			double discriminant = (quadB * quadB) - (4 * quadA * quadC);
			if (discriminant > 0) {
				rootCount = 2;
				// The sign of the square root follows -quadB so the two terms never cancel. The
				// second root then comes from root1 * root2 = quadC / quadA. For example, 1, -3, 2
				// gives root1 = (3+1)/2 = 2 and root2 = 2/(1*2) = 1.
				if (quadB > 0.0) {
					root1 = (-quadB - java.lang.Math.sqrt(discriminant)) / (2 * quadA);
				} else {
					root1 = (-quadB + java.lang.Math.sqrt(discriminant)) / (2 * quadA);
				}
				root2 = quadC / (quadA * root1);
			} else if (discriminant == 0) {
				// A repeated root is counted as two equal roots.
				rootCount = 2;
				root1 = (-quadB) / (2 * quadA);
				root2 = root1;
			} else { // no root
				rootCount = 0;
				root1 = Double.NaN;
				root2 = Double.NaN;
			}
		} else { // a linear equation
			// When quadB is also 0, the root is infinite or NaN.
			rootCount = 1;
			root1 = (-quadC / quadB);
			root2 = root1;
		}
	}
}
