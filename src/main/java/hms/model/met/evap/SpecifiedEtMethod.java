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
 * ET method whose subbasin values come from an ET gage; creates a {@link SpecifiedEt} for each subbasin.
 *
 */
public class SpecifiedEtMethod extends EvapMethodBase {
    /**
     * Constructs a new instance of parameters and method inside.
     *
     * @param m met model to attach to.
     */
    SpecifiedEtMethod(MetModel m) {
        super(m);
    }

    /**
     * Constructs copy instance of parameters and methods inside.
     *
     * @param dryness ET method instance to copy.
     * @param pair    met model to attach to.
     */
    SpecifiedEtMethod(EvapMethodBase dryness, MetModel pair) {
        super(dryness, pair);
    }

    @Override
    public EtType getMethod() {
        return EtType.SPECIFIED_ET;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes() {
        return Collections.emptySet();
    }

    @Override
    public void loadFromSource(List<? extends MetComponent> me, String configName) {
        Project2 project = getProject();
        HecTime projStart = project.getFirstTime();
        // quit if the project start is later than the earliest computed time
        if (projStart.isDefined() && projStart.greaterThan(getLatestTime(me))) {
            return;
        }

        // This list is reused as a one-element list so that each subbasin is checked against the
        // project start by itself.
        List<MetComponent> stç = new ArrayList<MetComponent>();
        for (MetComponent comp : me)
            if (comp instanceof SubbasinMet) {
                stç.clear();
                stç.add(comp);
                if (projStart.isDefined() && projStart.greaterThan(getLatestTime(stç))) {
                    continue;
                }
                SubbasinMet subbasin = (SubbasinMet) comp;
                // The cast assumes every subbasin under this method holds a SpecifiedEt, which
                // createMet and copyMet provide.
                SpecifiedEt et = (SpecifiedEt) subbasin.getEvapotranspiration();
                et.onProjectChanged(project);
            }
        Thread.yield();
    }

    @Override
    protected double computeEt(Element2 element, TimeStep runTime) {
        // compute for the element's subbasin
        SpecifiedEt et = (SpecifiedEt) findMetByName(element.getSubbasin().getName());
        et.computeForUnit(runTime);
        return et.getLastEt();
    }

    /**
     * Read the base properties and mark the closing End line as used.
     *
     * @param lines list of parsed lines
     */
    @Override
    public void readProperties(List<ParsedLine> lines) {
        setNotificationsEnabled(false);
        super.readBaseProperties(lines);

        // Only the first unused End line is marked as used, so later End lines are left for other
        // readers.
        for (ParsedLine line : lines)
        {
            if (!line.used && line.key.equalsIgnoreCase("End")) {
                line.used = true;
                break;
            }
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
    public EtMethod createMet(SubbasinMet sub) {
        return new SpecifiedEt(getUnitSystem(), sub);
    }

    @Override
    public void configure(DataSource2 references) {

    }

    @Override
    public EtMethod copyMet(EtMethod other, SubbasinMet sub) {
        EtMethod newMet = new SpecifiedEt((SpecifiedEt) other, sub);
        // A copied met takes the subbasin's name so findMetByName can find it in computeEt.
        newMet.setName(sub.getName());
        return newMet;
    }
}
