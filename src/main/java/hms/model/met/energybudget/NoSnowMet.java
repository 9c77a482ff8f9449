/*
 * Provides the snow method used when no snow is modelled. Its type is NONE, it reads no input
 * lines and declares no met types, and each element it creates is a NoMeltMethod. createElement
 * stamps the default time on each new element. The parameter calls are no-ops that return 0 or an
 * empty ParameterValue, so callers can treat this method like any other without exceptions.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class NoSnowMet extends SnowmeltMethod {

    public NoSnowMet(MetModel parent) {
        super(parent);
    }

    /**
     * Copies through the superclass constructor only, since this class adds no fields of its own.
     */
    public NoSnowMet(NoSnowMet other, MetModel parent) {
        super(other, parent);
    }

    @Override
    public SnowMethod getType() { return SnowMethod.NONE; }
    @Override
    public boolean isPointBased() { return false; }

    /**
     * Ignores every line and marks none as used.
     */
    @Override
    public void setData(List<ParsedLine> lineData) {

    }

    /**
     * Builds a new HecTime on each call, so elements never share one instance.
     */
    @Override
    public HecTime getDefaultTime() { return new HecTime(10); }

    @Override
    public synchronized SnowmeltElement createElement(SubbasinMet subbasinMet) {
        SnowmeltElement element =  new NoMeltMethod(getUnitSystem(), subbasinMet, this);
        element.setTime(getDefaultTime());
        return element;
    }

    /**
     * Unlike createElement, this does not set the default time; the cast throws ClassCastException
     * if element is not a NoMeltMethod.
     */
    @Override
    public synchronized SnowmeltElement createElementFrom(SnowmeltElement element, SubbasinMet subbasinMet) {
        return new NoMeltMethod((NoMeltMethod)element, subbasinMet, this);
    }

    @Override
    public boolean isGridded() { return false; }

    @Override
    public final Set<MetComponentType2> getMetTypes() {
        return Collections.emptySet();
    }

    /**
     * Returns an empty ParameterValue instead of throwing, so generic parameter code can query
     * this method safely.
     */
    @Override
    public ParameterValue compute(Parameter<?> parameter) {
        return new ParameterValue();
    }

    /**
     * Both setValue and writeTo discard their input and return 0.
     */
    @Override
    public int setValue(Parameter<?> parameter, HecDouble value) {
        return 0;
    }

    @Override
    public int writeTo(Parameter<?> parameter, String text) {
        return 0;
    }

    @Override
    public void setTimeSeries(DataSource2 data) {

    }
}
