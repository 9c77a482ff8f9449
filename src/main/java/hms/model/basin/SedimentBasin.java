/*
 * Holds the sediment settings of one basin model and tells registered listeners when they change.
 * It owns a grade scale, a parameter set, two transport potentials (one filled from the
 * SedimentTransportPotential record, one from CohesiveTransportPotential), a fall velocity method
 * and a hindered settling object. Setters and the private create methods put in a new object only
 * when the requested type differs, then run a notify method that snapshots the listener list and
 * raises the updating flag. read loads these settings from parsed records, validate counts errors,
 * write prints a summary, and dispose detaches listeners and drops references.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.model.basin.sediment.AckersWhitePotential;
import hms.model.basin.sediment.Agu20GradeScale;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.DefaultGradeScale;
import hms.model.basin.sediment.EngelundHansenScour;
import hms.model.basin.sediment.ErosionMethodBase;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.HinderedSettlingMethod;
import hms.model.basin.sediment.KronePartheniadesPotential;
import hms.model.basin.sediment.LaursenCopelandPotential;
import hms.model.basin.sediment.MeyerPeterMuellerPotential;
import hms.model.basin.sediment.NoTransport;
import hms.model.basin.sediment.SdrPotential;
import hms.model.basin.sediment.SedimentGradeScale;
import hms.model.basin.sediment.SedimentTransport;
import hms.model.basin.sediment.Simple4GradeScale;
import hms.model.basin.sediment.ToffalettiTransport;
import hms.model.basin.sediment.TransportMethod;
import hms.model.basin.sediment.WilcockPotential;
import hms.model.basin.sediment.YangPotential;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SedimentBasin {
    private static final Logger LOGGER = Logger.getLogger(SedimentBasin.class.getName());
    private BasinModel2 basin;
    /**
     * Both flags start false in the first constructor and change afterwards only through their
     * setters, which notify listeners only on an actual change.
     */
    private boolean sedimentRouting, qualityRouting = false;
    private GradeScale2 gradeScale;
    private BasinParameters sedimentProperties;
    private boolean cohesiveEnabled = false;
    /**
     * transportPotential is the one getCohesiveTransportPotential returns and read fills from the
     * SedimentTransportPotential record; cohesiveTransportPotential is the one
     * getTransportPotential returns and read fills from the CohesiveTransportPotential record.
     */
    private SedimentTransport transportPotential, cohesiveTransportPotential;
    private FallVelocityMethod fallVelocityMethod;
    private ErosionMethodBase hinderedSettling;
    /**
     * Raised to true by every notify method and lowered by read, write or setUpdating(false).
     */
    private boolean updating;
    /**
     * Also serves as the lock for adding, removing and snapshotting listeners; being final, that
     * lock object never changes.
     */
    private final List<SedimentListener> listeners;

    /**
     * Starts with a default grade scale, empty parameters, Rubey fall velocity, clear-water
     * hindered settling and no transport in either slot.
     */
    public SedimentBasin(BasinModel2 basin) {
        this.basin = basin;
        this.sedimentRouting = false;
        this.gradeScale = new DefaultGradeScale();
        this.sedimentProperties = new BasinParameters();
        this.fallVelocityMethod = FallVelocityMethod.RUBEY;
        // The factory receives basin, so the assignment of basin has to stay above this line.
        this.hinderedSettling = ErosionMethodBase.createForMethod(HinderedSettlingMethod.CLEAR_WATER, basin);

        this.listeners = new ArrayList<>();
        this.updating = false;

        // listeners is still empty, so the notifications these calls fire reach nobody; both
        // potential fields are null here, so both create calls always build a NoTransport, notify,
        // and leave updating true.
        createGradeScale(GradeScaleType.NONE);
        // basin.getPrecision() is read inside, so basin must be non-null before this call.
        createTransportPotential(TransportMethod.NONE);
        createCohesiveTransportPotential(TransportMethod.NONE);
    }

    /**
     * Builds a copy bound to a new basin model: each sub-object is a new instance built from the
     * other's, listeners are not copied, and no notifications fire.
     */
    public SedimentBasin(BasinModel2 basin, SedimentBasin other) {
        this.basin = basin;
        this.sedimentRouting = other.sedimentRouting;
        // copyGradeScale also assigns the field itself; the returned value is the same object.
        this.gradeScale = copyGradeScale(other.gradeScale);
        this.fallVelocityMethod = other.fallVelocityMethod;
        this.hinderedSettling = ErosionMethodBase.createLike(other.hinderedSettling, basin);

        this.listeners = new ArrayList<>();
        this.updating = false;

        this.sedimentProperties = new BasinParameters(other.sedimentProperties);

        this.qualityRouting = other.qualityRouting;
        this.cohesiveEnabled = other.cohesiveEnabled;

        // Must come after basin is assigned, because the NONE branches of both copy methods read
        // basin.getPrecision().
        this.transportPotential = copyTransportPotential(other.transportPotential);
        this.cohesiveTransportPotential = copyCohesiveTransportPotential(other.cohesiveTransportPotential);
    }

    public void setUpdating(boolean value) {
        updating = value;
    }

    /**
     * Releases the grade scale, clears parameter listeners and detaches every listener, then nulls
     * basin; validate, write and read use the parameters or basin, so they must not be called
     * after dispose, while resize skips the nulled parts.
     */
    public void dispose() {
        if (gradeScale != null) {
            gradeScale.release();
            gradeScale = null;
        }

        if (sedimentProperties != null) {
            sedimentProperties.clearListeners();
            sedimentProperties = null;
        }

        if (listeners != null) {
            if (listeners.size() > 0) {
                synchronized (listeners) {
                    // Iterates a copy because each detach calls removeListener, which edits
                    // listeners; the monitor is reentrant, so that nested synchronized block on
                    // the same list does not block this thread.
                    List<SedimentListener> list = new ArrayList<>(listeners);

                    for (SedimentListener listener : list) {
                        listener.detach();
                    }
                    listeners.clear();
                }
            }
        }

        basin = null;
    }

    public void addListener(SedimentListener l){
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public void removeListener(SedimentListener l){
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Pushes the new size to the parameters as precision and to both potentials as index; null
     * parts, as after dispose, are skipped.
     */
    public void resize(int newSize) {
        if (sedimentProperties != null) {
            sedimentProperties.setPrecision(newSize);
        }

        if (transportPotential != null) {
            transportPotential.setIndex(newSize);
        }

        if (cohesiveTransportPotential != null) {
            cohesiveTransportPotential.setIndex(newSize);
        }
    }

    /**
     * Returns the current scale untouched, without notifying, when it already has the requested
     * type; otherwise builds a new one and notifies.
     */
    private GradeScale2 createGradeScale(GradeScaleType method) {
        if ((gradeScale != null) && (gradeScale.getType().equals(method)))
            return gradeScale;

        gradeScale = null;
        switch (method) {
            case AGU_20:
                gradeScale = new Agu20GradeScale();
                break;
            case CUSTOM:
                gradeScale = new SedimentGradeScale();
                break;
            case SIMPLE_4:
                gradeScale = new Simple4GradeScale();
                break;
            // Any type without its own case, NONE included, gets a DefaultGradeScale.
            default:
                gradeScale = new DefaultGradeScale();
                break;
        }

        notifyGradeScaleChanged();

        return gradeScale;
    }

    /**
     * Same reuse rule as createGradeScale: a potential already using newPotential is returned as
     * is and nothing is notified. Each new potential receives this SedimentBasin.
     */
    private SedimentTransport createTransportPotential(final TransportMethod newPotential) {
        if ((transportPotential != null) && (transportPotential.getMethod().equals(newPotential)))
            return transportPotential;

        // Every potential is created with this basin's display precision.
        final int i = basin.getPrecision();

        transportPotential = null;
        switch (newPotential) {
            case ACKERS_WHITE:
                transportPotential = new AckersWhitePotential(this, i);
                break;
            case ENGELUND_HANSEN:
                transportPotential = new EngelundHansenScour(this, i);
                break;
            case SDR:
                transportPotential = new SdrPotential(this, i);
                break;
            case WILCOCK:
                transportPotential = new WilcockPotential(this, i);
                break;
            case YANG:
                transportPotential = new YangPotential(this, i);
                break;
            case MEYER_PETER_MUELLER:
                transportPotential = new MeyerPeterMuellerPotential(this, i);
                break;
            case LAURSEN_COPELAND:
                transportPotential = new LaursenCopelandPotential(this, i);
                break;
            case NONE:
                transportPotential = new NoTransport(this, i);
                break;
            case TOFFALETI:
                transportPotential = new ToffalettiTransport(this, i);
                break;
            // Any other method, such as UNSPECIFIED, throws; the field then stays null because it
            // was cleared above.
            default:
                throw new IllegalArgumentException("Unknown Sediment Transport Potential method: " + newPotential);

        }

        notifyTransportPotentialChanged();

        return transportPotential;
    }

    /**
     * Only KRONE_PARTHENAIDES gets a dedicated cohesive potential; every other method, UNSPECIFIED
     * included, falls to NoTransport instead of throwing, so passing WILCOCK here yields a
     * NoTransport.
     */
    private SedimentTransport createCohesiveTransportPotential(final TransportMethod newPotential) {
        if ((cohesiveTransportPotential != null) && (cohesiveTransportPotential.getMethod().equals(newPotential)))
            return cohesiveTransportPotential;

        final int i = basin.getPrecision();

        cohesiveTransportPotential = null;
        switch (newPotential) {
            case KRONE_PARTHENAIDES:
                cohesiveTransportPotential = new KronePartheniadesPotential(this, i);
                break;
            default:
                cohesiveTransportPotential = new NoTransport(this, i);
        }

        notifyCohesiveChanged();

        return cohesiveTransportPotential;
    }

    /**
     * Picks the copy constructor by the reported type, so each cast relies on getType matching the
     * concrete class. It sets the field directly and notifies nobody.
     */
    private GradeScale2 copyGradeScale(final GradeScale2 gs) {
        gradeScale = null;
        final GradeScaleType gradeScaleType = gs.getType();
        switch (gradeScaleType) {
            case AGU_20:
                gradeScale = new Agu20GradeScale((Agu20GradeScale) gs);
                break;
            case CUSTOM:
                gradeScale = new SedimentGradeScale((SedimentGradeScale) gs);
                break;
            case SIMPLE_4:
                gradeScale = new Simple4GradeScale((Simple4GradeScale) gs);
                break;
            default:
                gradeScale = new DefaultGradeScale();
                break;
        }

        return gradeScale;
    }

    /**
     * Only a Krone-Partheniades potential is copied; anything else becomes a fresh NoTransport
     * sized by the new basin's precision.
     */
    private SedimentTransport copyCohesiveTransportPotential(final SedimentTransport other) {
        cohesiveTransportPotential = null;
        final TransportMethod transportMethod = other.getMethod();
        switch (transportMethod) {
            case KRONE_PARTHENAIDES:
                cohesiveTransportPotential = new KronePartheniadesPotential((KronePartheniadesPotential) other, this);
                break;
            default:
                cohesiveTransportPotential = new NoTransport(this, basin.getPrecision());
                break;
        }

        return cohesiveTransportPotential;
    }

    /**
     * NONE is rebuilt from this basin's precision instead of being copied. Unknown methods throw as in
     * createTransportPotential.
     */
    private SedimentTransport copyTransportPotential(final SedimentTransport other) {
        transportPotential = null;
        final TransportMethod transportMethod = other.getMethod();
        switch (transportMethod) {
            case ACKERS_WHITE:
                transportPotential = new AckersWhitePotential((AckersWhitePotential) other, this);
                break;
            case ENGELUND_HANSEN:
                transportPotential = new EngelundHansenScour((EngelundHansenScour) other, this);
                break;
            case SDR:
                transportPotential = new SdrPotential((SdrPotential) other, this);
                break;
            case WILCOCK:
                transportPotential = new WilcockPotential((WilcockPotential) other, this);
                break;
            case YANG:
                transportPotential = new YangPotential((YangPotential) other, this);
                break;
            case MEYER_PETER_MUELLER:
                transportPotential = new MeyerPeterMuellerPotential((MeyerPeterMuellerPotential) other, this);
                break;
            case NONE:
                transportPotential = new NoTransport(this, basin.getPrecision());
                break;
            case LAURSEN_COPELAND:
                transportPotential = new LaursenCopelandPotential((LaursenCopelandPotential) other, this);
                break;
            case TOFFALETI:
                transportPotential = new ToffalettiTransport((ToffalettiTransport) other, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown Sediment Transport Potential method: " + transportMethod);
        };

        return transportPotential;
    }

    /**
     * Counts errors for the basin; warnings are reported but add nothing to the count. For
     * example, grade scale NONE and fall velocity UNSPECIFIED, with both potentials NONE and
     * parameter validation returning 0, gives 2.
     */
    public int validate(MessageLog log) {
        int errorCount = 0;
        // The basin name is the sole message parameter for every report below.
        Object[] paramArray = new Object[1];
        paramArray[0] = getBasin().name();

        if (getGradeScale().getType().equals(GradeScaleType.NONE)) {
            // This error and the warnings go through basin.report, while the fall velocity error
            // goes straight to log.
            getBasin().report(43650, paramArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        } else {
            errorCount += getGradeScale().check(log);
        }
        if (getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
            log.addMessage(43656, paramArray, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount += 1;
        }
        // Only when the cohesive option is on is the potential from getTransportPotential, the
        // CohesiveTransportPotential one, checked; a NONE method there is only a warning.
        if (isCohesiveEnabled()) {
            if (getTransportPotential().getMethod().equals(TransportMethod.NONE)) {
                getBasin().report(43651, paramArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                errorCount += getTransportPotential().checkErrors(log);
            }
        }
        // The other potential is checked whether or not the cohesive option is on.
        if (getCohesiveTransportPotential().getMethod().equals(TransportMethod.NONE)) {
            getBasin().report(43652, paramArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else {
            errorCount += getCohesiveTransportPotential().checkErrors(log);
        }

        if (getSedimentProperties() != null) {
            errorCount += getSedimentProperties().validate(log, getBasin().name());
        }

        return errorCount;
    }

    /**
     * Prints grade scale, parameters, cohesive flag, transport summaries, fall velocity and
     * hindered settling in that order. Each potential whose summary is printed is then set
     * disabled; the cohesive one is printed only when the option is on.
     */
    public void write(PrintWriter writer) {
        final GradeScale2 gradeScale = getGradeScale();
        gradeScale.writeGradeScale(writer);

        final BasinParameters props = getSedimentProperties();
        props.printSummary(writer);

        writer.println("     Enable Cohesive Option: " + (isCohesiveEnabled() ? "Yes" : "No"));
        transportPotential.writeSummary(writer);
        transportPotential.setEnabled(false);
        if (isCohesiveEnabled()) {
            cohesiveTransportPotential.writeSummary(writer);
            cohesiveTransportPotential.setEnabled(false);
        }
        writer.println("     Fall Velocity Method: " + (getFallVelocityMethod()));
        hinderedSettling.print(writer);

        // Clears the flag raised by earlier notifications.
        setUpdating(false);
    }

    /**
     * Scans parsed records in order, handling each unused one whose key matches case-insensitively
     * and marking it used. Sub-readers get the full list; any later record one of them marks used
     * is skipped when the loop reaches it, and unmatched keys stay unused. Boolean settings are
     * true only for the value Yes in any case, so yes gives true and True gives false.
     */
    public void read(final List<ParsedLine> records) {
        final int size = records.size();

        for (int i = 0; i < size; i++) {
            final ParsedLine rec = records.get(i);
            if (rec.used) continue;

            if (rec.key.equalsIgnoreCase("SedimentGradeScale")) {
                // valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise; the record is marked used only after that succeeds.
                setGradeScale(GradeScaleType.valueOf(rec.value));
                rec.used = true;
                getGradeScale().readProperties(records);
            } else if (rec.key.equalsIgnoreCase("FallVelocityMethod")) {
                setFallVelocityMethod(FallVelocityMethod.fromName(rec.value));
                rec.used = true;
            } else if (rec.key.equalsIgnoreCase("HinderedSettlingVelocity")) {
                rec.used = true;
                // The hindered settling object is rebuilt only when the method differs, then reads
                // its fractions from the whole list.
                setHinderedSettlingMethod(HinderedSettlingMethod.fromInternalName(rec.value));
                if (hinderedSettling != null)
                    hinderedSettling.setFractions(records);
            } else if (rec.key.equalsIgnoreCase("EnableSedimentRouting")) {
                setSedimentRouting(rec.value.equalsIgnoreCase("Yes"));
                rec.used = true;
            } else if (rec.key.equalsIgnoreCase("EnableQualityRouting")) {
                setQualityRouting(rec.value.equalsIgnoreCase("Yes"));
                rec.used = true;
            } else if (rec.key.equalsIgnoreCase("EnableCohesiveOption")) {
                setCohesiveEnabled(rec.value.equalsIgnoreCase("Yes"));
                rec.used = true;
            } else if (rec.key.equalsIgnoreCase("SedimentProperties")) {
                rec.used = true;
                getSedimentProperties().loadProperties(records);
            } else if (rec.key.equalsIgnoreCase("SedimentTransportPotential")) {
                // This key fills transportPotential, the one getCohesiveTransportPotential
                // returns; an unknown name makes valueOf throw out of read.
                setCohesiveTransportPotential(rec.value);
                rec.used = true;
                if (transportPotential != null)
                    transportPotential.loadRecords(records);
            } else if (rec.key.equalsIgnoreCase("CohesiveTransportPotential")) {
                // This key fills cohesiveTransportPotential through setTransportPotential, which
                // logs and falls back on an unknown name instead of throwing.
                setTransportPotential(rec.value);
                rec.used = true;
                if (cohesiveTransportPotential != null)
                    cohesiveTransportPotential.loadRecords(records);
            } else if (rec.key.equalsIgnoreCase("ChannelAquaticProperties")) {
                rec.used = true;
            } else if (rec.key.equalsIgnoreCase("ChemicalProperties")) {
                rec.used = true;
            }
        }

        // Loading goes through the notifying setters, which raise updating; it is lowered once all
        // records are processed.
        setUpdating(false);
    }

    public BasinModel2 getBasin() {
        return basin;
    }

    /**
     * Private, so read is its only caller here; the copy constructor sets the field directly
     * instead.
     */
    private synchronized void setSedimentRouting(boolean sedimentRouting) {
        if (this.sedimentRouting == sedimentRouting)
            return;

        this.sedimentRouting = sedimentRouting;
        notifySedimentRoutingChanged(this.sedimentRouting);
    }

    public synchronized GradeScale2 getGradeScale() {
        return gradeScale;
    }

    /**
     * Returns without notifying when the type is unchanged; otherwise createGradeScale replaces
     * the scale and notifies.
     */
    public synchronized void setGradeScale(final GradeScaleType gradeScaleType) {
        if ((gradeScale != null) && (gradeScale.getType().equals(gradeScaleType)))
            return;

        gradeScale = createGradeScale(gradeScaleType);
    }

    public synchronized BasinParameters getSedimentProperties() {
        return sedimentProperties;
    }

    public synchronized void setQualityRouting(boolean qualityRouting) {
        if (this.qualityRouting == qualityRouting)
            return;

        this.qualityRouting = qualityRouting;
        notifyQualityRoutingChanged();
    }

    public synchronized boolean isCohesiveEnabled() {
        return cohesiveEnabled;
    }

    public synchronized void setCohesiveEnabled(boolean cohesiveEnabled)
    {
        if (this.cohesiveEnabled == cohesiveEnabled)
            return;

        this.cohesiveEnabled = cohesiveEnabled;
        notifyCohesiveOptionChanged();
    }

    // Returns the cohesive transport potential.
    public synchronized SedimentTransport getTransportPotential() {
        return cohesiveTransportPotential;
    }

    /**
     * Resolves the name first through fromName, then as an enum constant name; a name neither
     * accepts is logged as a warning and becomes UNSPECIFIED, which the cohesive factory turns
     * into NoTransport. Unlike setCohesiveTransportPotential, it does not let valueOf's
     * IllegalArgumentException escape.
     */
    public synchronized void setTransportPotential(final String newName) {
        TransportMethod newMethod = TransportMethod.fromName(newName);
        if (newMethod.equals(TransportMethod.UNSPECIFIED)) {
            try {
                newMethod = TransportMethod.valueOf(newName);
            } catch (IllegalArgumentException illegalArgumentException) {
                LOGGER.log(Level.WARNING, illegalArgumentException, illegalArgumentException::getMessage);
                newMethod = TransportMethod.UNSPECIFIED;
            }
        }

        createCohesiveTransportPotential(newMethod);
    }

    /**
     * Skips name lookup and goes straight to the cohesive factory, so it replaces
     * cohesiveTransportPotential.
     */
    public synchronized void setTransportPotentialMethod(final TransportMethod newMethod) {
        createCohesiveTransportPotential(newMethod);
    }

    // Returns the non-cohesive transport potential.
    public synchronized SedimentTransport getCohesiveTransportPotential() {
        return transportPotential;
    }

    /**
     * Fills transportPotential; valueOf lets IllegalArgumentException escape for a name that
     * fromName does not map and that is no constant, and UNSPECIFIED itself reaches the throwing
     * default of createTransportPotential.
     */
    private synchronized void setCohesiveTransportPotential(final String newName) {
        TransportMethod newMethod = TransportMethod.fromName(newName);
        if (newMethod.equals(TransportMethod.UNSPECIFIED)) {
            newMethod = TransportMethod.valueOf(newName);
        }

        createTransportPotential(newMethod);
    }

    /**
     * Replaces transportPotential, the field getCohesiveTransportPotential returns, via
     * createTransportPotential, which throws for methods without a case.
     */
    public synchronized void setCohesiveTransportPotentialMethod(final TransportMethod newMethod) {
        createTransportPotential(newMethod);
    }

    public synchronized FallVelocityMethod getFallVelocityMethod() {
        return fallVelocityMethod;
    }

    /**
     * Notifies only when mth differs from the current method.
     */
    public synchronized void setFallVelocityMethod(FallVelocityMethod mth) {
        if (fallVelocityMethod.equals(mth))
            return;

        fallVelocityMethod = mth;
        notifyFallVelocityChanged();
    }

    public synchronized ErosionMethodBase getHinderedSettling() {
        return hinderedSettling;
    }

    public synchronized HinderedSettlingMethod getHinderedSettlingMethod() {
        return hinderedSettling.getMethod();
    }

    /**
     * Only a different method rebuilds the object; listeners then receive the new instance.
     */
    public synchronized void setHinderedSettlingMethod(final HinderedSettlingMethod newMethod) {
        if (hinderedSettling.getMethod().equals(newMethod))
            return;

        recreateHinderedSettling(newMethod);

        notifyHinderedSettlingChanged(hinderedSettling);
    }

    /**
     * Detaches everything from the old object before the factory builds its replacement for the
     * current basin.
     */
    private synchronized void recreateHinderedSettling(final HinderedSettlingMethod newMethod) {
        if (hinderedSettling != null)
            hinderedSettling.detachAll();

        hinderedSettling = ErosionMethodBase.createForMethod(newMethod, getBasin());
    }

    /**
     * Shared notify pattern: raise updating, snapshot the listeners under their lock, then call
     * each outside that lock so a callback may add or remove listeners without a
     * ConcurrentModificationException. When reached from a synchronized setter, callbacks still
     * run holding this object's monitor.
     */
    private void notifyTransportPotentialChanged() {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        // Listeners receive the new transportPotential; a listener added during this loop is not
        // called until the next change.
        for (SedimentListener l : list)
            l.onTransportPotentialChanged(transportPotential);
    }

    private void notifyCohesiveChanged() {
        setUpdating(true);

        final List<SedimentListener>list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener l : list)
            l.onCohesivePotentialChanged(cohesiveTransportPotential);
    }

    private void notifyGradeScaleChanged() {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onGradeScaleChanged(gradeScale);
    }

    /**
     * Passes the new value as a parameter, where most other notifiers read their field directly.
     */
    private void notifySedimentRoutingChanged(final boolean param) {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onSedimentRoutingChanged(param);
    }

    private void notifyQualityRoutingChanged() {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onQualityRoutingChanged(qualityRouting);
    }

    private void notifyCohesiveOptionChanged() {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onCohesiveOptionChanged(cohesiveEnabled);
    }

    private void notifyFallVelocityChanged() {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onFallVelocityChanged(fallVelocityMethod);
    }

    private void notifyHinderedSettlingChanged(final ErosionMethodBase param) {
        setUpdating(true);

        final List<SedimentListener> list;

        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }

        for (SedimentListener sl : list)
            sl.onHinderedSettlingChanged(param);
    }
}
