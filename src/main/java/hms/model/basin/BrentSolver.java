package hms.model.basin;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

public class BrentSolver {

	/**
	 * The defaults sit just below Double.MAX_VALUE, so the bracket can grow almost unbounded until
	 * setLimits narrows it.
	 */
	private double lowerLimit = -1.7E308;
	private double upperLimit = 1.7E308;

	private double bracketLow;
	private double bracketLowValue;
	private double bracketHigh;
	private double bracketHighValue;

	private double result;
	private double resultValue;
	private double tolerance = 0.;
	private RootStatus status = RootStatus.NOT_BRACKETED;
	
	/**Sets the minimum and maximum values that the expanding bracket may reach.*/
	public void setLimits(double lower, double upper) {
		this.lowerLimit = lower;
		this.upperLimit = upper;
	}

	/**
	 * allowableError only silences the limit and bracketing messages when the residual is within
	 * it. It is reset to 0 in finally, so a later solve call reports any nonzero residual.
	 */
	public double solveWithTolerance(DoubleFunction f, double target, double lowerBound, double upperBound, double searchTol, double allowableError) {
		tolerance = allowableError;
		try {
			return solve(f, target, lowerBound, upperBound, searchTol);
		}
		finally {
			tolerance = 0;
		}
	}
	/**
	 * @param xTol   tolerance on x
	 */
	public double solve(DoubleFunction  f, double targetValue, double lowerBound, double upperBound, double xTol) {
		int maxIter = 100;
		
		doubleContainer x1 = new doubleContainer(lowerBound);
		doubleContainer x2 = new doubleContainer(upperBound);
		doubleContainer fx1 = new doubleContainer(0.);
		doubleContainer fx2 = new doubleContainer(0.);
		
		// initial bracketing of the solution
		boolean need2eval = ! bracketRoot(f, targetValue, x1, x2, fx1, fx2);
		// Stores the bracket as low/high, whichever guess ended up smaller.
		if (x1.value < x2.value) {
			bracketLow = x1.value;
			bracketLowValue = fx1.value;
			bracketHigh = x2.value;
			bracketHighValue = fx2.value;
		}
		else {
			bracketLow = x2.value;
			bracketLowValue = fx2.value;
			bracketHigh = x1.value;
			bracketHighValue = fx1.value;
		}
		
		// A false return also covers a guess that is an exact root, which the zero checks below
		// return as converged.
		if (need2eval) {
			if (fx1.value == 0.0) {
				status = RootStatus.CONVERGED;
				result = x1.value;
				resultValue = fx1.value;
				return result;
			}
			if (fx2.value == 0.0) {
				status = RootStatus.CONVERGED;
				result = x2.value;
				resultValue = fx2.value;
				return result;
			}
			// Before each throw, result, resultValue and status are set, so callers can still read
			// the nearest end after catching.
			Object[] errDetails = new Object[4];
			if (x1.value < x2.value ) {
				errDetails[0]=Double.toString(x1.value);
				errDetails[2]=Double.toString(x2.value);
			}
			else {
				errDetails[0]=Double.toString(x2.value);
				errDetails[2]=Double.toString(x1.value);
			}
			errDetails[1] = Double.toString(lowerLimit);
			errDetails[3] = Double.toString(upperLimit);
			if (Math.abs(x1.value - lowerLimit) < 1e-6) {
				result = bracketLow;
				resultValue = bracketLowValue;
				status = RootStatus.AT_LOWER_LIMIT;
				if (Math.abs(resultValue) > tolerance)
					ErrorProcessor.notifyError(45550, errDetails, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				throw new IllegalStateException();
			}
			else if (Math.abs(x2.value - upperLimit) < 1e-6) {
				result = bracketHigh;
				resultValue = bracketHighValue;
				status = RootStatus.AT_UPPER_LIMIT;
				if (Math.abs(resultValue) > tolerance)
					ErrorProcessor.notifyError(45551, errDetails, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				throw new IllegalStateException();
			}
			else {
				status = RootStatus.NOT_BRACKETED;
				if (Math.abs(fx1.value) < Math.abs(fx2.value)) {
					result = x1.value;
					resultValue = fx1.value;

				}
				else {
					result = x2.value;
					resultValue = fx2.value;
				}
				// Only reported when beyond the allowable error
				if (Math.abs(resultValue) > tolerance)
					ErrorProcessor.notifyError(45552, errDetails,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalStateException();
			}
		}
	
		//Initialization
		double e = 0.;
		double d = 0.;
	
		// x2 holds the best guess so far, c the other end of the interval
		double c = x2.value;
		doubleContainer fc = new doubleContainer(fx2.value);
	
		//main algorithm
		int iter = 0;
		
		while (iter++ < maxIter) {
			// When fx2 and fc share a sign, c moves back to x1 so that x2 and c bracket the root
			// again.
			if (fx2.value*fc.value > 0.0) {
				// reset c to the other end and adjust bounding interval d
				c = x1.value;
				fc.value = fx1.value;    
				d = x2.value - x1.value;
				e = d;
			}
			
			// Swaps the points so that x2 always has the smallest |f|, the best estimate.
			if (Math.abs(fc.value) < Math.abs(fx2.value)) {
				x1.value = x2.value;                     
				x2.value = c;
				c = x1.value;
				fx1.value = fx2.value;
				fx2.value = fc.value;
				fc.value = fx1.value;
			}
				
			//Convergence check
			double xm = 0.5 * (c - x2.value);
			// Converged when half the bracket width is within xTol, or when the residual is
			// exactly zero.
			if ((Math.abs(xm) <= xTol) || (fx2.value == 0.0) ) {       
				status = RootStatus.CONVERGED;
				result = x2.value;
				resultValue = fx2.value;
				return result;
			}
			// 4.44e-16 is twice the double machine epsilon, which keeps the step above rounding
			// noise at the scale of x2.
			double tol1 = 4.440892098500626e-16*Math.abs(x2.value) + 0.5*xTol;
			
			if (!((Math.abs(e) >= tol1) && (Math.abs(fx1.value) > Math.abs(fx2.value)))) {
				// Bounds decreasing too slowly, use bisection
				d = xm;
				e = d;
			}
			else {
				// Attempt inverse quadratic interpolation
				double p;
				double q;
				double s = fx2.value / fx1.value;
				// With only two distinct points this is a secant step; otherwise it is inverse
				// quadratic interpolation.
				if (x1.value == c) {
					p = 2.*xm*s;
					q = 1.0 - s;
				}
				else {
					double r = fx1.value / fc.value;
					double t = fx2.value / fc.value;
					p = s*(2.0*xm*r*(r-t) - (x2.value-x1.value)*(t-1.));
					q = (r-1.0)*(t-1.)*(s-1.0);
				}
				
				if (p > 0.0) q = -q;
				// Check that interpolation ok
				p = Math.abs(p);
				// The interpolated step is accepted only when it stays well inside the bracket and
				// is under half the step before last; otherwise the code bisects.
				if (2.0*p  <  Math.min(3.0*xm*q-Math.abs(tol1*q),Math.abs(e*q))) {
					e = d;
					d = p/q;
				}
				else {
					//Interpolation failed use bisection
					d = xm;
					e = d;
				}
			}
			
			x1.value = x2.value;
			fx1.value = fx2.value;
			// A minimum step of tol1 towards c keeps x2 from stalling when d is tiny.
			if (Math.abs(d) > tol1)
				x2.value += d;
			else
				x2.value += xm > 0.0 ? Math.abs(tol1) : -Math.abs(tol1);
			
			// Roots are of f(x) - target, not of f itself.
			fx2.value = f.apply(x2.value) - targetValue;
		}
		
		// After 100 iterations the last estimate is returned with a note, without an exception.
		status = RootStatus.NOT_CONVERGED;
		ErrorProcessor.notifyError(45553,new Object[0],ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		result = x2.value;
		resultValue = fx2.value;
		return result;
		
	}
	
	
	/**
	* Expands the interval between x1 and x2, within the limits, until the function values
	* at its ends (stored in fx1 and fx2, less the target) have opposite signs.
	* return:  true if a bracketing interval was found
	*          false if a guess is a root, the function returns -Float.MAX_VALUE,
	*          or no interval was found after 50 steps
	**/
	private boolean bracketRoot(DoubleFunction f,double target,
			doubleContainer x1, doubleContainer x2,
			doubleContainer fx1, doubleContainer fx2) {
		// Example: with x1=0 and x2=1, growing x1 gives 0 + 1.6*(0-1) = -1.6.
		final double GROW= 1.6; // factor to increase interval
		final int MAXITER = 50;
		
		// initial guesses
		if (x1.value == x2.value)
			x2.value = 1.01 * x1.value;  // handle case of intial guess at root
		
		fx1.value = f.apply(x1.value) - target;
		fx2.value = f.apply(x2.value) - target;
		// A residual of exactly -Float.MAX_VALUE ends the search as unbracketed.
		if ((fx1.value == -Float.MAX_VALUE) || (fx2.value == -Float.MAX_VALUE))
			return false;
		
		// can't handle case where guesses are both on same side
		//   keep expanding interval till graph function crosses x axis
		for (int i = 0; i<MAXITER; ++i) {
			if (fx1.value * fx2.value < 0.0)  // interval contains root
				return true;
			if (fx1.value * fx2.value == 0.0) // root is one of guesses
				return false;
			
			// not on opposite sides, adjust bounds
			if (Math.abs(fx1.value) < Math.abs(fx2.value)) {
				// The end with the smaller |f| moves outward, clamped to the limits.
				x1.value += GROW * (x1.value - x2.value);
				if (x1.value < lowerLimit)
					x1.value = lowerLimit;
				else if (x1.value > upperLimit)
					x1.value = upperLimit;
				fx1.value = f.apply(x1.value) - target;
			}
			else {
				x2.value += GROW * (x2.value - x1.value);
				if (x2.value < lowerLimit)
					x2.value = lowerLimit;
				else if (x2.value > upperLimit)
					x2.value = upperLimit;
				fx2.value = f.apply(x2.value) - target;
			}  //else
			if ((fx1.value == -Float.MAX_VALUE) || (fx2.value == -Float.MAX_VALUE))
				return false;
		} //end of for loop
	
		return false;  // couldn't find root
	}  // end bracketRoot



	public double getResult() {
		return result;
	}

	public double getResultValue() {
		return resultValue;
	}
}
