package hms.model.basin.routing;

import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;

/**
 * Sizes the computation points of a reach routed by a ReachRouter for a wave speed (the dQ/dA a
 * channel gives through getStorageWidth), the way ShapedChannel.splitIntoSegments sizes its
 * segments: the reach is cut into segments a wave crosses in min(dt, L / (3c)), rounded.
 */
class ExplorerTreeModel
{
	private ExplorerTreeModel()
	{
	}

	/**
	 * The number of computation points (segments + 1) in count, and the travel time of one segment,
	 * seconds, in scale. A wave speed of zero or less leaves the reach in one segment.
	 */
	static void estimateSteps(final double waveSpeed, final BasinElement channel, final int stepMinutes,
			final intContainer count, final doubleContainer scale)
	{
		final double timeStep = stepMinutes * 60.0;
		final double length = channel.getLengthValue().getSiValue().value();
		int segments = 1;
		if (waveSpeed > 0.0)
		{
			segments = Math.max(1, (int)(length / (waveSpeed * Math.min(timeStep, 0.333 * (length / waveSpeed))) + 0.5));
		}
		count.value = segments + 1;
		scale.value = waveSpeed > 0.0 ? (length / segments) / waveSpeed : timeStep;
	}

	/**
	 * The routing step, seconds, for the given number of computation points: the travel time of one
	 * segment, at most the time step.
	 */
	static double computeFactor(final double waveSpeed, final BasinElement channel, final int stepMinutes,
			final int points)
	{
		final double timeStep = stepMinutes * 60.0;
		if (waveSpeed <= 0.0 || points < 2)
		{
			return timeStep;
		}
		final double length = channel.getLengthValue().getSiValue().value();
		return Math.min(timeStep, (length / (points - 1)) / waveSpeed);
	}
}
