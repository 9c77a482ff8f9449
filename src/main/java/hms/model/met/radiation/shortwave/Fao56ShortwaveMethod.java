/*
 * Holds one time-zone meridian for a met model and gives each met component a
 * SunshineShortwaveMethod that receives that meridian as its standard meridian. The meridian is
 * pushed into each sunshine method when it is created or copied, and again in setupSeries.
 * computeAll then runs simulate member by member. The meridian is checked by validate, read from
 * and written to a parameters block closed by "End", and broadcast to settings listeners by
 * execute. getValueFor answers per element by looking up the shortwave method stored under the
 * element's basin name.
 */
package hms.model.met.radiation.shortwave;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.geo.CoordinateValue;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Fao56ShortwaveMethod extends ShortwaveComponent implements hms.geo.DataSource2 {

    /**
     * Despite its name, this field holds the time-zone meridian that getTimeZoneMeridian returns.
     */
    private final CoordinateValue longitude;

    Fao56ShortwaveMethod (MetModel control) {
        super(control);
        this.longitude = new CoordinateValue(this);
    }

    Fao56ShortwaveMethod (final Fao56ShortwaveMethod other,final MetModel control) {
        super(other, control);
        // The copy starts from the source component's meridian value.
        this.longitude = new CoordinateValue(this,other.getTimeZoneMeridian());
    }

    @Override
    public void reset () {super.reset();}

    @Override
    public ShortwaveType getType () {return ShortwaveType.FAO_56_SORTWAVE;}

    @Override
    public boolean isEnabled () {return true;}

    @Override
    public int validate (final List<? extends MetComponent> methods) {
        // m counts this component's errors; the base class count is added on return.
        int m = 0;
        final CoordinateValue settings = getTimeZoneMeridian();
        if (!settings.isSet()) {
            // An unset meridian counts as one error, and the range check is skipped.
            addError(24980,new Object[1],ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
            ++m;
        } else {
            final double longitude = settings.getDegrees();
            // The bounds are inclusive: -180.0 and 180.0 pass, while 180.5 adds one error.
            if (longitude < -180.0 || longitude > 180.0) {
                addError(24981,new Object[1],ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
                ++m;
            }
        }

        return m + super.validate(methods);
    }

    @Override
    public void setupSeries (final java.util.List<? extends MetComponent> members) {
        super.setupSeries(members);
        // The meridian is read once. Members whose shortwave method is not a
        // SunshineShortwaveMethod are left unchanged.
        final double standard_meridian = getTimeZoneMeridian().getDegrees();
        for (MetComponent member : members) {
            if (member.getShortwaveMethod() instanceof SunshineShortwaveMethod sm) {
                sm.setSunshineAdjustment(standard_meridian);
            }
        }
    }

    @Override
    final public Set<MetComponentType2> getMetTypes () {return Collections.emptySet();}

    @Override
    public void computeAll (final java.util.List<? extends MetComponent> members,
                            final String ignored,
                            final Set<MetComponentType2> ignored2) {
        final Project2 project = getProject();
        final HecTime start = project.getStartTime();
        // If a defined project start falls after the latest time across all members, nothing is
        // simulated.
        if (start.isDefined() && start.greaterThan(getLatestTime(members))) return;

        // A one-element list is reused so getLatestTime can be asked about a single member at a
        // time.
        final java.util.List<MetComponent> memberList = new ArrayList<>();
        for (MetComponent member : members) {
            memberList.clear();
            memberList.add(member);
            if (!start.isDefined() || !start.greaterThan(getLatestTime(memberList))) {
                // The method is used as a SunshineShortwaveMethod, the type createComponent and
                // copyComponent produce.
                final ShortwaveRadiationMethod method = member.getShortwaveMethod();
                ((SunshineShortwaveMethod)method).simulate(project);
                // Yielding between members lets other threads run during a long computation.
                Thread.yield();
            }
        }
    }

    @Override
    public void setCount (final int n) {}

    @Override
    public ShortwaveRadiationMethod createComponent (MetComponent modelInput) {
        final SunshineShortwaveMethod method = new SunshineShortwaveMethod(modelInput, getUnitSystem());
        // A new method gets the current meridian at once rather than waiting for setupSeries.
        method.setSunshineAdjustment(getTimeZoneMeridian().getDegrees());
        return method;
    }

    @Override
    public ShortwaveRadiationMethod copyComponent (final ShortwaveRadiationMethod other, MetComponent modelInput) {
        // The sunshine copy constructor builds fresh radiation inputs, so this component's
        // meridian is set on the copy here.
        final ShortwaveRadiationMethod method = new SunshineShortwaveMethod((SunshineShortwaveMethod) other, modelInput);
        ((SunshineShortwaveMethod)method).setSunshineAdjustment(getTimeZoneMeridian().getDegrees());
        return method;
    }

    @Override
    public void readParametersSection (final List<ParsedLine> input) {
        // Notifications stay off while the meridian is set from file, and are turned back on after
        // parsing.
        setNotificationsEnabled(false);

        readBaseProperties(input);

        double time_zone_meridian = Double.NaN;
        for (ParsedLine _line : input) {
            // Lines already marked used, such as those taken by readBaseProperties, are skipped.
            if (_line.used) continue;

            // Keys match ignoring case. A later TimeZoneMeridian line overwrites an earlier one,
            // and parsing stops at the first End line, which is consumed.
            if (_line.key.equalsIgnoreCase("TimeZoneMeridian")) {
                time_zone_meridian = Double.parseDouble(_line.value);
                getTimeZoneMeridian().setValue(time_zone_meridian);
                _line.used = true;
            } else if (_line.key.equalsIgnoreCase("End")) {
                _line.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public void validateDataSource (DataSource2 source) {}

    @Override
    public int writeParameters (final PrintWriter p) {
        super.writeParameters(p);
        p.println("     Time Zone Meridian: " + getTimeZoneMeridian().getDegrees());
        p.println("End:");
        // Always reports zero.
        return 0;
    }

    public synchronized CoordinateValue getTimeZoneMeridian () {return longitude;}

    /**
     * Matching listeners are copied while the listeners lock is held, so notification can run
     * after the lock is released.
     */
    private List<ShortwaveSettingsListener> getSettingsListeners () {
        final List<ShortwaveSettingsListener> listeners = new ArrayList<>();
        synchronized(this.listeners) {
            for (MetMethod method : this.listeners) {
                if (method instanceof ShortwaveSettingsListener) {
                    listeners.add((ShortwaveSettingsListener) method);
                }
            }
        }
        return listeners;
    }

    /**
     * Every settings listener receives the same meridian object.
     */
    @Override
    public void execute () {notifyListeners(getTimeZoneMeridian());}

    private void notifyListeners (final CoordinateValue settings) {
        List<ShortwaveSettingsListener> listeners = getSettingsListeners();
        for (ShortwaveSettingsListener listener : listeners) listener.applySettings(settings);
    }

    @Override
    public double getValueFor (final Element2 element, final TimeStep index) {
        // A basin with no stored method yields NaN instead of a value.
        final ShortwaveRadiationMethod method = lookupComponent(element.getBasin().getName());
        return method != null ? method.getShortwaveAt(index) : Double.NaN;
    }
}
