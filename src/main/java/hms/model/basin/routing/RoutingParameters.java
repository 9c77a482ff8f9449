package hms.model.basin.routing;

/**
 * The channel description a sediment transport equation reads from its reach: the cross-section
 * shape factor, the von Karman coefficient, the channel width and the bed slope.
 */
public class RoutingParameters
{
    private final double shapeFactor;
    private final double kappa;
    private final double width;
    private final double slope;

    public RoutingParameters(double shapeFactor, double kappa, double width, double slope)
    {
        this.shapeFactor = shapeFactor;
        this.kappa = kappa;
        this.width = width;
        this.slope = slope;
    }

    public double getShapeFactor()
    {
        return shapeFactor;
    }

    public double getKappa()
    {
        return kappa;
    }

    public double getWidth()
    {
        return width;
    }

    public double getSlope()
    {
        return slope;
    }
}
