package hms.model.basin.sediment;

import hms.MessageLog;
import hms.util.ParsedLine;
import sediment.SettlingFormulas;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for the hindered settling velocity methods; keeps track of the registrations that refer to it.
 */
abstract public class ErosionMethodBase {
    final Object context;
    private final List<SettlingVelocityRegistration> listeners;
    private double velocity;

    /**
     * Each method maps to one subclass; an unknown method throws rather than falling back.
     */
    public static ErosionMethodBase createForMethod(HinderedSettlingMethod m, Object context) {
        ErosionMethodBase v;
        switch (m) {
            case CLEAR_WATER:
                v = new ClearWaterErosion(context);
                break;
            case KUMBHAKAR:
                v = new SettlingVelocity(context);
                break;
            case RICHARDSON_ZAKI:
                v = new RichardsonZakiSettling(context);
                break;
            default:
                throw new IllegalArgumentException("Invalid settling velocity method: " + m);
        }

        return v;
    }

    /**
     * Only Richardson-Zaki copies state from the source; the other methods get fresh instances
     * under the new context. vel must not be null.
     */
    public static ErosionMethodBase createLike(ErosionMethodBase vel, Object context) {
        ErosionMethodBase copy;
        switch (vel.getMethod()) {
            case CLEAR_WATER:
                copy =  new ClearWaterErosion(context);
                break;
            case KUMBHAKAR:
                copy =  new SettlingVelocity(context);
                break;
            case RICHARDSON_ZAKI:
                copy = new RichardsonZakiSettling((RichardsonZakiSettling)vel, context);
                break;
            default:
                throw new IllegalArgumentException("Invalid settling velocity method: " + vel.getMethod());
        }

        return copy;
    }

    ErosionMethodBase(Object parent) {
        this.context = parent;
        this.listeners = new ArrayList();
    }

    /**
     * Iterates over a snapshot because release() calls removeListener, which would change the list
     * during the loop.
     */
    public void detachAll() {
        List registrations = this.copyListeners();
        Iterator iterator = registrations.iterator();

        while(iterator.hasNext()) {
            SettlingVelocityRegistration r = (SettlingVelocityRegistration)iterator.next();
            r.release();
        }

        synchronized(this.listeners) {
            this.listeners.removeAll(registrations);
        }
    }

    /**
     * Equality depends only on the method, so instances with different contexts compare equal.
     */
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o == null) {
            return false;
        } else if(o instanceof ErosionMethodBase) {
            return this.getMethod() == ((ErosionMethodBase)o).getMethod();
        } else {
            return false;
        }
    }

    abstract public HinderedSettlingMethod getMethod();

    /**
     * The flags pick the variant inside fallVelocity; REPORT_12 has its own formula and any other
     * method returns -Float.MAX_VALUE.
     */
    static double computeFormula(FallVelocityMethod m, double cf, double sphericity, double diameter_mm) {
        boolean isRB = false;
        boolean isToffaleti = false;
        boolean isVanRijn = false;
        switch (m) {
            case RUBEY:
                isRB = true;
                break;
            case TOFFALETI:
                isToffaleti = true;
                break;
            case VAN_RIJN:
                isVanRijn = true;
        }

        switch (m) {
            case RUBEY:
            case TOFFALETI:
            case VAN_RIJN:
                return SettlingFormulas.fallVelocity(cf, SettlingFormulas.dimensionlessDiameter(diameter_mm), diameter_mm, sphericity, isRB, isToffaleti, isVanRijn);
            case REPORT_12:
                return SettlingFormulas.fallVelocityReport12(cf, diameter_mm, sphericity);
            default:
                return -Float.MAX_VALUE;
        }
    }

    public abstract int getFlowIndex(MessageLog log);

    public abstract void setFractions(List<ParsedLine> lines);

    public void print(PrintWriter out) {
        out.println("     Hindered Settling Velocity: " + this.getMethod().toString());
    }

    public abstract double computeVelocity(FallVelocityMethod m, double cf, double sphericity, double diameter_mm);

    /**
     * The settling velocity, m/s, of a grain of the given diameter (mm) by the fall velocity
     * method, hindered as this method computes it for the concentration last set (see
     * setConcentration), with the shape correction and sphericity of a sphere. The settling
     * formulas take quartz in water at 20 degrees C, so the specific gravity and the water
     * temperature the reservoir passes are not read. An unknown fall velocity method gives the
     * missing-value marker.
     */
    public double fallVelocity(FallVelocityMethod method, double diameter_mm, double specificGravity, double temperature) {
        return computeVelocity(method, 1.0, 1.0, diameter_mm);
    }

    double getVelocity() {
        return this.velocity;
    }

    public void setVelocity(double vel) {
        this.velocity = vel;
    }

    /** The volumetric concentration that hinders the settling, as the reservoir sets it; see setVelocity. */
    public void setConcentration(double concentration) {
        setVelocity(concentration);
    }

    /** Checks the method's parameters, reporting to the owner's log; see getFlowIndex. */
    public int validate(MessageLog log) {
        return getFlowIndex(log);
    }

    /**
     * The listener list is guarded by its own lock, not by this object.
     */
    void addListener(SettlingVelocityRegistration r) {
        synchronized(this.listeners) {
            this.listeners.add(r);
        }
    }

    void removeListener(SettlingVelocityRegistration r) {
        synchronized(this.listeners) {
            this.listeners.remove(r);
        }
    }

    List<SettlingVelocityRegistration> copyListeners() {
        synchronized(this.listeners) {
            return new ArrayList(this.listeners);
        }
    }
}
