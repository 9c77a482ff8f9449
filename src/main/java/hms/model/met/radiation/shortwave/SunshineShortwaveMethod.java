/*
 * Computes shortwave radiation for one met component from a sunshine-hours gage. It keeps the gage
 * name, a cached gage entry and a gage listener that clears the cache when the gage changes.
 * setupSeries loads the basin latitude and longitude into a RadiationInputs holder, and the owning
 * component supplies the standard meridian. simulate then walks the project's time steps, reloads
 * that day's sunshine hours at each new date and writes Angstrom clear-sky radiation into the
 * shortwave series. validate checks the gage name, that the gage exists and the basin coordinates.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.CoordinateValue;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponent;
import hms.model.met.MetListener;
import hms.model.met.MetGageType;
import hms.model.met.radiation.RadiationCalculator;
import hms.model.met.radiation.RadiationInputs;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * FAO-56 shortwave radiation computed from sunshine-hours gage data.
 */
public class SunshineShortwaveMethod extends ShortwaveRadiationMethod {

    /**
     * Each instance owns its inputs; copies start empty, so coordinates and meridian must be set
     * again.
     */
    private final RadiationInputs radiation;
    private String sunshineGageName;
    private DataEntry sunshineSeries;
    private SunshineGageListener sunshineListener;

    public SunshineShortwaveMethod (final MetComponent modelInput, final int index) {
        super(modelInput, index);

        radiation = new RadiationInputs();

        // An empty name means no gage, so no listener is made.
        sunshineGageName = "";
        sunshineSeries = null;
    }

    public SunshineShortwaveMethod (final SunshineShortwaveMethod template, final MetComponent modelInput) {
        super(template, modelInput);

        radiation = new RadiationInputs();

        // The copy keeps the gage name and gets its own listener. Its cache starts empty, so the
        // gage is looked up on first use.
        sunshineGageName = template.getSunshineGageName();
        sunshineSeries = null;
        createSunshineListener(sunshineGageName);
    }

    @Override
    public void dispose () {
        // Detaching stops gage events from reaching a disposed method.
        if (sunshineListener != null) {
            sunshineListener.detach();
            sunshineListener = null;
        }
        super.dispose();
    }

    @Override
    public ShortwaveType getType () {return ShortwaveType.FAO_56_SORTWAVE;}

    /**
     * Returns a new empty set on every call.
     */
    public Set<MetGageType> newOutputSet () {return new HashSet<>();}

    @Override
    public int importData (final String search_name,
                          final String candidate_name,
                          final GageType type) {
        // Adds one to the base count when this method's gage was renamed.
        int count = super.importData(search_name,candidate_name,type);
        // A match needs the sunshine-hours type and a search name equal, by the DataUtil
        // comparator, to the current gage name. An empty candidate clears the name.
        if (type.equals(GageType.SUNSHINE_HOURS) && DataUtil.getComparator().equals(search_name, getSunshineGageName())) {
            if (candidate_name.length()> 0) {
                setSunshineGageName(candidate_name);
            } else {
                setSunshineGageName("");
            }
            ++count;
        }
        return count;
    }

    /**
     * add to the registry.
     * @param source DataSource2
     */
    @Override
    public void collectData (DataSource2 source) {
        super.collectData(source);

        final String name = getSunshineGageName();
        // Only a non-empty name registers a gage reference.
        if (name != null && name.length()>0) {
            source.add(new GageReference(source, name, GageType.SUNSHINE_HOURS));
        }
    }

    @Override
    public void readProperties (final List<ParsedLine> input) {
        setNotificationsEnabled(false);

        // Used lines are skipped; parsing stops at the first EndShortwaveRadiation or End line,
        // which is consumed.
        for (ParsedLine line : input) {
            if (line.used) continue;
            if (line.key.equalsIgnoreCase("SunshineHoursGageName")) {
                setSunshineGageName(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("VaporPressureType")) {
                // The vapor pressure line is consumed and its value dropped.
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndShortwaveRadiation")) {
                line.used = true;
                break;
            } else if (line.key.equalsIgnoreCase("End")) {
                line.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public synchronized int writeParameters (final PrintWriter p) {
        super.writeParameters(p);

        final String name = getSunshineGageName();
        // An empty name is left out, so reading the block back leaves the name unchanged.
        if (name != null && name.length()>0 ){
            p.println("     Sunshine Hours Gage Name: " + name);
        }
        p.println("     End Shortwave Radiation: ");
        return 0;
    }

    @Override
    public int validate () {
        // output counts errors; a gage index above zero adds the index itself, so index 3 adds 3
        // under one message.
        int output = 0;
        final String gage_ref = getSunshineGageName();
        if (gage_ref == null || gage_ref.length() == 0) {
            output += 1;
            addError(25090,new Object[]{getName()},ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
        } else {
            final DataEntry gage = ProjectDataRegistry.getGageData().findGage(gage_ref,GageType.SUNSHINE_HOURS);
            if (gage == null) {
                output += 1;
                addError(25091,new Object[]{gage_ref,getName()},ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            } else {
                int n = gage.getIndex();
                if (n > 0) {
                    addError(25092,new Object[]{getName()},ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
                    output += n;
                }
            }
        }

        final BasinElement2 basin = getBasin();
        // Coordinates are checked only when a basin exists.
        if (basin != null) {
            if (!basin.getLatitude().isSet()) {
                output += 1;
                addError(24950,new Object[]{basin.getName()},ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            }
            if (!basin.getLongitude().isSet()) {
                output += 1;
                addError(24951,new Object[]{basin.getName()},ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            }
        }
        return output;
    }

    @Override
    public synchronized void setIndex (final int n) {super.setIndex(n);}

    public String getSunshineGageName () {
        lock.lock();
        try {
            return sunshineGageName;
        } finally {
            lock.unlock();
        }
    }

    public void setSunshineGageName (final String name) {
        lock.lock();
        boolean flag = false;
        String gage = "";
        try {
            // A null current name always counts as a change. An equal name, by the comparator,
            // changes nothing and sends no notice.
            if (sunshineGageName == null || DataUtil.getComparator().compare(sunshineGageName, name) != 0) {
                sunshineGageName = name;
                // The cache is cleared so the next step looks up the new gage.
                sunshineSeries = null;

                createSunshineListener(sunshineGageName);
                flag = true;
                gage = sunshineGageName;
            }
        } finally {
            lock.unlock();
            // Listeners are told after the lock is released, so their handlers run without holding
            // it.
            if (flag) notifyGageChanged(gage);
        }
    }

    /**
     * The old listener is detached first, so at most one exists. If the gage is not found, no
     * listener is made.
     */
    private void createSunshineListener (final String name) {
        if (sunshineListener != null) {
            sunshineListener.detach();
            sunshineListener = null;
        }

        if (name != null && name.length()>0) {
            final DataEntry series = ProjectDataRegistry.getGageData().findGage(name,GageType.SUNSHINE_HOURS);
            if (series != null) sunshineListener = new SunshineGageListener(series,this);
        }
    }

    @Override
    public void setupSeries () {
        super.setupSeries();

        final BasinElement2 basin = getBasin();
        // The basin must be present here; its coordinates are copied in degrees.
        applyLatitude(basin.getLatitude());
        applyLongitude(basin.getLongitude());
    }

    /**
     * Called by the FAO-56 component with its time-zone meridian.
     */
    protected void setSunshineAdjustment (final double standardMeridian) {
        getRadiationModel().setStandardMeridian(standardMeridian);
    }

    @Override
    public void onStep (final TimeStep u) {
        final DataEntry series = getSunshineSeries();

        // The read covers the step's whole day, midnight to the next midnight.
        final LocalDateTime start_time = u.getDate().atStartOfDay();
        final LocalDateTime end_time = start_time.plusDays(1L);
        final doubleContainer container = new doubleContainer();
        series.getView().readValues(start_time,end_time, 2,2,container);

        // Negative sunshine readings are clamped, so -1.0 becomes 0.0.
        getRadiationModel().setSunshineHours(Math.max(container.value,0.0));
    }

    /**
     * Called by the gage listener when the sunshine gage changes; the series is looked up again.
     */
    void refreshSeries() {
        // The next getSunshineSeries call looks the gage up again by name.
        sunshineSeries = null;
    }

    private DataEntry getSunshineSeries () {
        // A failed lookup leaves the cache null and is retried on the next call.
        if (sunshineSeries == null) {
            final String name = getSunshineGageName();
            sunshineSeries = ProjectDataRegistry.getGageData().findGage(name,GageType.SUNSHINE_HOURS);
        }
        return sunshineSeries;
    }

    private RadiationInputs getRadiationModel () {return radiation;}

    private void applyLatitude (final CoordinateValue latitude) {
        getRadiationModel().setLatitude(latitude.getDegrees());
    }

    private void applyLongitude (final CoordinateValue longitude) {
        getRadiationModel().setLongitude(longitude.getDegrees());
    }

    private List<SunshineOutputListener> getOutputListeners () {
        final List<SunshineOutputListener> output = new ArrayList<>();
        synchronized (listeners) {
            for (final MetListener listener : listeners) {
                if (listener instanceof SunshineOutputListener) output.add((SunshineOutputListener) listener);
            }
        }
        return output;
    }

    private void notifyGageChanged (final String name) {
        // The method is marked modified before the output listeners run.
        markModified();
        for (final SunshineOutputListener listener : getOutputListeners()) listener.onGageChanged(name);
    }

    @Override
    public void simulate (final Project2 project) {
        final RadiationInputs model = getRadiationModel();
        // The end is exclusive: a step at or after it is not computed.
        final LocalDateTime endTime = project.getEnd().getLocalDateTime();
        TimeStep u = TimeStep.fromProject(project);
        // The date starts one day before the first step, so the first pass loads sunshine. For a
        // first step on day D, the date is D-1 and onStep runs at once. Later steps on D skip the
        // reload, and the first step on D+1 reloads.
        LocalDate date = u.getDate().minusDays(1L);
        while (u.getDateTime().isBefore(endTime)) {
            if (!date.isEqual(u.getDate())) {
                // Reload the daily sunshine hours at each new day.
                onStep(u);
                date = u.getDate();
            }
            // Each step's value comes from the current inputs, including that day's sunshine
            // hours.
            final double b = RadiationCalculator.angstromClearSkyRadiation(u,model);
            getShortwaveSeries().setValueAfter(u,b);

            u = u.next();
        }
        // Runs once, after every step has been written.
        getShortwaveSeries().refreshBuffer();
    }

    @Override
    public double getShortwaveAt (final TimeStep u) {return getShortwaveSeries().getValueAfter(u);}

    /**
     * A new empty collection on every call.
     */
    @Override
    public Collection getComponents () {return newOutputSet();}
}
