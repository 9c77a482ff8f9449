/*
 * A transport potential with no parameters of its own: loadRecords reads nothing, setIndex has
 * nothing to re-index, and checkErrors only requires the basin's fall velocity method to be set.
 */
package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.SedimentBasin;
import hms.model.basin.routing.SubreachCalculator;
import hms.util.ParsedLine;
import sediment.SedimentLoadCalculator;

import java.util.List;

public class LaursenCopelandPotential extends SedimentTransport {

    public LaursenCopelandPotential (SedimentBasin basin, int index) {
        super(basin,index);
    }
    public LaursenCopelandPotential (LaursenCopelandPotential other,
            SedimentBasin basin ) {
        super(other,basin);
    }

    @Override
    public TransportMethod getMethod ( ) {
        return TransportMethod.LAURSEN_COPELAND;
    }

    @Override
    public int checkErrors ( MessageLog log ) {
        int count = 0;
        // Returns 1 when the fall velocity method is unspecified and 0 otherwise; the report
        // carries an empty argument array.
        Object[] args = new Object[0];
        
        if (this.getBasinTarget().getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
            log.report(43720, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            ++count;
        }
        return count;
    }

    @Override
    public void setIndex (int index){
    }
    
    @Override
    public double computeTransport ( DepositionContext context, GrainSize grainSize, double erodedMass, double depositedMass) {
        // The size named d90 is taken at the 84th percentile. The geometric mean, its fall
        // velocity, the subreach's average flow, celerity, depth and time increment and the
        // context's pass time go to bedLoadDepth with the fixed arguments 1000.0, 0 and false; the
        // result is then scaled by depositedMass / 86400, so a deposited mass of 43200 halves it.
        double dm = grainSize.getGeometricMean(); //GeoMeanSize
        double d90 =  grainSize.percentileSize(84.0);
        SubreachCalculator channel = context.getSubreach();
        double queue = channel.getAverageFlow();
        double velocity = channel.getAverageCelerity();
        double depth = channel.getAverageDepth();
        double interval = channel.getTimeIncrement();
        double relative = context.getFallVelocity(dm);
        double passTime = context.getPassTime();
        double results = SedimentLoadCalculator.bedLoadDepth(dm,d90,queue,velocity,depth,interval,relative,passTime,1000.0,0,false);
        results = results * (depositedMass / 86400.0);
        return results;
    }

    @Override
    public void loadRecords ( List<ParsedLine> linesSeige ) {
    }


}
