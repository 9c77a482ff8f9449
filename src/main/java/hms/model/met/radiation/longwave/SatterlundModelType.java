/*
 * Provides the Satterlund longwave method at the model level. createModel and copyModel build one
 * SatterlundRadiation per parent component and name it after that parent. readParameters and
 * writeParameters handle a parameter block that ends in an "End" line. The method declares air
 * temperature and dew point as its met inputs. computeAll runs prepareRun on each subbasin's
 * radiation whose data is not older than the project execution time, and getValue then reads that
 * radiation back per basin.
 */
package hms.model.met.radiation.longwave;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SatterlundModelType extends LongwaveRadiationMethod {


    SatterlundModelType(MetModel model) {
        super(model);
    }
    SatterlundModelType(SatterlundModelType source, MetModel model) {
        super(source, model);
    }


    @Override
    public LongwaveMethod getMethodType() {
        return LongwaveMethod.SATTERLUND;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
    @Override
    public void loadRecords(DataSource2 dataSource) {
    }



    @Override
    public boolean isPerSubbasin() {
        return true;
    }

    @Override
    public void setCount(int count) {

    }

    @Override
    public AbstractLongwaveMethod createModel(MetComponent parent) {
        SatterlundRadiation rm = new SatterlundRadiation(parent, getUnitSystem());
        rm.setName(parent.getName());
        return rm;
    }

    @Override
    public AbstractLongwaveMethod copyModel(AbstractLongwaveMethod source, MetComponent parent) {
        SatterlundRadiation rm = new SatterlundRadiation((SatterlundRadiation)source, parent);
        rm.setName(parent.getName());
        return rm;
    }
    /**
     * Base properties are read first. The loop then skips lines already used, marks blank-key
     * lines used, and stops at the first "End" line, marking it used as well. Lines after "End"
     * are left untouched for the caller.
     */
    @Override
    public void readParameters(List<ParsedLine> lines) {
        setDirty(false);
        readBaseProperties(lines);
        //look for End
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            if (line.key == null || line.key.length() < 1) {
                line.used = true;
                continue;
            }
            if (line.key.equalsIgnoreCase("End")) {
                line.used = true;
                break;
            }
        }
        setDirty(true);
    }

    @Override
    public int writeParameters(PrintWriter fileWriter) {
        super.writeParameters(fileWriter);
        // Writes the terminator that readParameters looks for. The method always returns 0.
        fileWriter.println("End:");
        return 0;
    }

    @Override
    public boolean usesGageData() {
        return true;
    }

    @Override
    public  boolean isSupported(){
        return true;
    }
    @Override
    public final Set<MetComponentType2> getMetTypes() {
        // Builds a new set on each call, so a caller can change the returned set without affecting
        // other callers.
        Set<MetComponentType2> types = new HashSet<MetComponentType2>();
        types.add(MetComponentType2.AIR_TEMPERATURE);
        types.add(MetComponentType2.DEW_POINT);
        return types;
    }


    @Override
    public void computeAll(List<? extends MetComponent> met, String dssPathname, Set<MetComponentType2> types) {
        //skips the computation when the components are not newer than the execution time
        Project2 project = getProject();
        HecTime time = project.getExecutionTime();
        // If the execution time is later than the newest data time across all components, nothing
        // is recomputed.
        if (time.isDefined()) {
            HecTime met_last = getDataTime(met);
            if (time.greaterThan(met_last)) {
                return;
            }
        }

        List<MetComponent> grps = new ArrayList<MetComponent>();
        for (MetComponent be : met) {
            if (be instanceof SubbasinMet) {
                SubbasinMet sub = (SubbasinMet) be;
                // grps is reused for each subbasin and cleared first, so getDataTime sees only the
                // current component in the per-subbasin check.
                grps.clear();
                grps.add(be);
                if (time.isDefined()) {
                    HecTime met_last = getDataTime(grps);
                    if (time.greaterThan(met_last)) {
                        continue;
                    }
                }
                // The cast requires every subbasin's longwave radiation to be a
                // SatterlundRadiation; any other type throws ClassCastException here. Components
                // that are not SubbasinMet are skipped.
                SatterlundRadiation sm = (SatterlundRadiation) sub.getLongwaveRadiation();
                sm.prepareRun(project);
            }
        }
        Thread.yield();
    }

    @Override
    public double getValue(Element2 element, TimeStep time) {
        // The method is looked up by basin name; NaN is returned when no method is registered
        // under that name.
        AbstractLongwaveMethod method = getElement(element.getBasin().getName());
        if (method != null) {
            return method.getRadiation(time);
        }else{
            return Double.NaN;
        }
    }
}
