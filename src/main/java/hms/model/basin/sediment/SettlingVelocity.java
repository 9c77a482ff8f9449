/*
 * Adjusts a fall velocity for hindered settling: the base velocity from computeFormula is reduced
 * by a factor that depends on the sediment ratio from getVelocity. It reads no records beyond an
 * end marker, and getFlowIndex returns 0.
 */
package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;
import sediment.SettlingFormulas;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class SettlingVelocity extends ErosionMethodBase {

    SettlingVelocity ( Object other ) {
        super(other);
    }

    @Override
    public HinderedSettlingMethod getMethod ( ) {
        return HinderedSettlingMethod.KUMBHAKAR;
    }

    @Override
    public int getFlowIndex ( MessageLog log ) {
        return 0;
    }

    @Override
    public void setFractions(List<ParsedLine> list) {
        Iterator records = list.iterator();
        // Skips used lines, marks only the first unused EndSettlingVelocity line as used and stops
        // there; other lines are left for other readers.
        while (records.hasNext()) {
            ParsedLine record = (ParsedLine) records.next();
            if (record.used) continue;
            if (!record.key.equalsIgnoreCase("EndSettlingVelocity")) 
                continue;
            record.used = true;
            break;
        }
    }

    @Override
    public void print(PrintWriter out) {
        super.print(out);
        out.println("     End Settling Velocity:");
    }

    @Override
    public double computeVelocity ( FallVelocityMethod method, double xFall, double rFluid, double kvis ) {
        double rFluidK = rFluid * 1000.0;
        double ratio = getVelocity();
        double fall = computeFormula(method,xFall,rFluid,kvis);

        // A ratio of zero or less leaves the factor at 1; otherwise the factor is (1 - ratio)
        // raised to an exponent m computed from the base velocity, the size and the viscosity.
        double adjust = 1;
        if (ratio > 0){
            // hindered settling correction for the sediment ratio
            double m = 2.41 - 2*Math.log(1-.83*Math.exp(-3.84*Math.pow(fall*(xFall/1000)/SettlingFormulas.kinematicViscosity(kvis)/(ratio*((rFluidK/1000)-1)),.45)));
            adjust =Math.pow(1-ratio,m);
        }

        return adjust*fall;
    }


}
