/*
 * Builds the starting population of a differential evolution run, with one point per member and
 * one coordinate per unlocked variable. Each coordinate is drawn uniformly between its lower and
 * upper bound by a java.util.Random seeded with the stored seed. The same seed, size and bounds
 * therefore always give the same population.
 */
package hms.model.optimization;

import java.util.Random;

public class PopulationGenerator {
	
	private long seed;
	
	private int populationSize;
	
	private int dimension;
	
	private double[] lowerBounds;
	
	private double[] upperBounds;

	/**
	 * Both bound arrays must have exactly dimension entries, or IllegalArgumentException is
	 * thrown; the arrays are kept as given.
	 */
	public PopulationGenerator(long seed, int populationSize, int dimension, double[] lowerBounds, double[] upperBounds)
	{
		if (lowerBounds.length != upperBounds.length) {
			throw new IllegalArgumentException("Lower bounds and upper bounds must have same length.");
		}
		if (lowerBounds.length != dimension) {
			throw new IllegalArgumentException("Number of provided boundary values must match number of parameters.");
		}
		
		this.seed = seed;
		this.populationSize = populationSize;
		this.dimension = dimension;
		this.lowerBounds = lowerBounds;
		this.upperBounds = upperBounds;
	}
	
	public double[][] generatePopulation() {
		
		  // A new Random on every call, so repeated calls return the same population.
		  Random random = new Random(seed);
	        double[][] population = new double[populationSize][dimension];

	        for (int row = 0; row < populationSize; row++) {
	            double[] tempPop = new double[dimension];
	            
	            for (int col = 0; col < dimension; col++) {
	                // For example, with bounds 0 and 10 and a draw of 0.25, the coordinate is 2.5;
	                // draws lie in [0, 1), so values lie in [lower, upper).
	                tempPop[col] = lowerBounds[col] + random.nextDouble() * (upperBounds[col] - lowerBounds[col]);
	            }
	           
	            population[row] = tempPop;
	        }

	        return population;
	}
	
}
