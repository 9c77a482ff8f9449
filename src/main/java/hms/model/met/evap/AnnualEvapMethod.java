package hms.model.met.evap;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Annual evaporation ET method; creates a {@link PercentPatternEt} for each subbasin.
 */
public class AnnualEvapMethod extends EvapMethodBase {
    /**
     * Constructs a new instance of parameters and method inside.
     *
     * @param m met model to attach to.
     */
    AnnualEvapMethod(MetModel m) {
        super(m);
    }

    /**
     * Constructs copy instance of parameters and methods inside.
     *
     * @param source  AnnualEvap method instance to copy.
     * @param subMet met model to attach to.
     */
    AnnualEvapMethod(AnnualEvapMethod source, MetModel subMet) {
        super(source, subMet);
    }

    @Override
    public void reset() {
        super.reset();
    }


    @Override
    public final EtType getMethod() {
        // type of ET method for this model
        return EtType.ANNUAL_EVAP;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes() {
        return Collections.emptySet();
    }


    @Override
    public boolean isDirect() {
        return true;
    }


    //////////////////////////
    // property management


    @Override
    public void readProperties(List<ParsedLine> lines) {
        setNotificationsEnabled(false);
        super.readBaseProperties(lines);

        // mark every unused End line as used
        for (ParsedLine line : lines)
        {
            // Unlike SpecifiedEtMethod, this loop marks every unused End line as used and never
            // stops early.
            if (line.used || !line.key.equalsIgnoreCase("End"))
                continue;
            line.used = true;
        }
        setNotificationsEnabled(true);
    }

    @Override
    public int writeSummary(PrintWriter pw) {
        pw.println();
        pw.println("Evapotranspiration Method Parameters: " + getMethod().toString());
        writeParameters(pw);
        pw.println("End:");
        return super.writeSummary(pw);
    }


    @Override
    public synchronized EtMethod createMet(SubbasinMet subMet) {
        // Each subbasin gets a PercentPatternEt carrying this method's index.
        EtMethod et = new PercentPatternEt(getUnitSystem(), subMet);      // create a new ET method and apply properties to it.
        return et;
    }

    @Override
    public synchronized EtMethod copyMet(EtMethod other, SubbasinMet pair) {
        return new PercentPatternEt((PercentPatternEt) other, pair);
    }

    @Override
    public void configure(DataSource2 references) {

    }

    @Override
    public void loadFromSource(List<? extends MetComponent> units, String sourceID) {
        Project2 project = getProject();
        HecTime projStart = project.getFirstTime();
        // quit if the project start is later than the earliest computed time
        if (projStart.isDefined() && projStart.greaterThan(getLatestTime(units))) {
            return;
        }

        // Each subbasin is checked against the project start by itself through a one-element list.
        List<MetComponent> stç = new ArrayList<MetComponent>();
        for (MetComponent comp : units)
            if (comp instanceof SubbasinMet) {
                stç.clear();
                stç.add(comp);
                if (projStart.isDefined() && projStart.greaterThan(getLatestTime(stç))) {
                    continue;
                }
                SubbasinMet subbasin = (SubbasinMet) comp;
                // The cast assumes every subbasin under this method holds a PercentPatternEt.
                PercentPatternEt pp = (PercentPatternEt) subbasin.getEvapotranspiration();
                pp.onProjectChanged(project);
            }
        Thread.yield();
    }

    @Override
    protected double computeEt(Element2 element, TimeStep runTime) {
        // compute for the element's subbasin
        PercentPatternEt ppe = (PercentPatternEt) findMetByName(element.getSubbasin().getName());
        ppe.computeForUnit(runTime);
        return ppe.getLastEt();
    }
}
