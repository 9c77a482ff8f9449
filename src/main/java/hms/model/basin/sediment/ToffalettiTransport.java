/*
 * Computes sediment transport with the Toffaleti equation for one grain size class. It takes the
 * reach routing parameters, the water temperature and the fall velocity from the deposition
 * context. checkErrors reports one error when the basin's fall velocity method is unspecified.
 */
package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.RoutingParameters;
import hms.util.ParsedLine;
import sediment.SedimentLoadCalculator;

import java.util.List;

/**
 * The Toffaleti sediment transport equation.
 */
public class ToffalettiTransport extends SedimentTransport {
    public ToffalettiTransport(final SedimentBasin owner, final int vulnerable) {
        super(owner, vulnerable);
    }

    public ToffalettiTransport(final ToffalettiTransport other, final SedimentBasin basin) {
        super(other, basin);
    }

    @Override
    public void setIndex(final int forStreamNode) {
    }

    @Override
    public int checkErrors(final MessageLog log) {
        ErrorDestination destinations;
        int result = 0;
        Object[] tokens = new Object[0];

        destinations = ErrorDestination.DISPLAYLIST;
        // Message 43740 takes no tokens, so an empty array is passed. At most one error is
        // counted.
        if (this.getBasinTarget().getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
            log.addMessage(43740, tokens, ErrorLevel.ERROR, destinations);
            result++;
        }

        return result;
    }

    @Override
    public double computeTransport(final DepositionContext context, final GrainSize grainSize, final double areaKm2, final double intervalSeconds) {
        // The grain class's geometric mean is the representative size, and its 65th percentile
        // size is passed separately.
        double sizeMillimeters = grainSize.getGeometricMean();
        double d65millim = grainSize.percentileSize(65.0);
        double flowFactor = 1.0;
        RoutingParameters routingParams = context.getRoutingParameters();

        double shapeFactorM = routingParams.getShapeFactor();
        double coefficientKappa = routingParams.getKappa();
        double channelWidth = routingParams.getWidth();
        double channelSlope = routingParams.getSlope();

        boolean useReachTemp = false;
        double temperatureC = context.getTemperature();
        // This is the water viscosity at the context temperature, computed by the base class.
        double diameterFactor =
                this.computeDiameterFactor(context);

        // The flow factor of 1.0, the trailing 0.0 and useReachTemp false are fixed inputs. For a
        // one-hour interval of 3,600 seconds, the result is 3,600 / 86,400 = 1/24 of this load.
        double depositionPounds =
                SedimentLoadCalculator.densityLoad(sizeMillimeters, d65millim, flowFactor, shapeFactorM, coefficientKappa,
                                                   channelWidth, channelSlope, context.fallVelocity(sizeMillimeters), diameterFactor, temperatureC,
                                                   0.0, useReachTemp);
        // daily load scaled to the interval length
        return depositionPounds * (intervalSeconds / 86_400.0);
    }

    /**
     * The method has no parameters of its own, so nothing is read.
     */
    @Override
    public void loadRecords(final List<ParsedLine> records) {
    }

    @Override
    public TransportMethod getMethod() {
        return TransportMethod.TOFFALETI;
    }
}
