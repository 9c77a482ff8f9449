package hms.model.basin.reservoir;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Parameter;
import hms.model.basin.Reservoir;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Release structure of a controlled outflow reservoir whose flow is read from a flow gage. The
 * release does not depend on the pool elevation; each step it must be met from the storage and the
 * inflow, or, with stage adjustment, it is cut back to the water available.
 */
public class GageRelease extends ReleaseMethod {
    /** Name of the flow gage holding the release; empty when none is chosen. */
    private String gageName;
    /** Listens to the gage entry while it exists, so a change marks the reservoir changed. */
    private ReservoirTableListener gageLink;
    /** Reads the gage values during a run; built on first use. */
    private BufferedTimeSeriesReader reader;
    private boolean stageAdjustment;

    public GageRelease(Reservoir element) {
        super(element);
        this.gageName = "";
        this.gageLink = null;
        this.reader = null;
        this.stageAdjustment = false;
    }

    public GageRelease(GageRelease other, Reservoir element) {
        super(other, element);
        this.gageName = other.gageName;
        this.gageLink = null;
        this.reader = null;
        this.stageAdjustment = other.stageAdjustment;
        this.linkGage();
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.GAGE_RELEASE;
    }

    @Override
    public void dispose() {
        if (this.gageLink != null) {
            this.gageLink.detach();
            this.gageLink = null;
        }
        this.reader = null;
        super.dispose();
    }

    public String getGage() {
        return this.gageName;
    }

    /**
     * Names the flow gage of the release. A name equal to the current one, by the collator, changes
     * nothing.
     */
    public void setGage(String name) {
        this.lock.lock();
        try {
            if (this.gageName != null && name != null
                    && DataUtil.getCollator().compare(this.gageName, name) == 0) {
                return;
            }
            this.gageName = name == null ? "" : name;
            this.reader = null;
            this.linkGage();
        } finally {
            this.lock.unlock();
        }
        this.notifyChanged();
    }

    @Override
    public synchronized void copyFrom(hms.model.basin.hydraulics.BasinElement item) {
        super.copyFrom(item);
        if (item instanceof GageRelease) {
            this.setGage(((GageRelease) item).getGage());
            this.stageAdjustment = ((GageRelease) item).stageAdjustment;
        }
    }

    public void setStageAdjustment(boolean adjust) {
        this.stageAdjustment = adjust;
    }

    private void linkGage() {
        if (this.gageLink != null) {
            this.gageLink.detach();
            this.gageLink = null;
        }
        DataEntry entry = this.findGage();
        ReservoirEvent route = this.getReservoirElement().getRouteElement();
        if (entry != null && route != null) {
            this.gageLink = new ReservoirTableListener(route, entry);
        }
    }

    private DataEntry findGage() {
        if (this.gageName == null || this.gageName.length() == 0) {
            return null;
        }
        return ProjectDataRegistry.getGageData().findEntry(this.gageName, GageType.FLOW_GAGE);
    }

    /** The gage release at the structure's current time, or -Float.MAX_VALUE when missing. */
    private double readRelease() {
        if (this.reader == null) {
            DataEntry entry = this.findGage();
            if (entry == null) {
                return -Float.MAX_VALUE;
            }
            this.reader = new BufferedTimeSeriesReader(entry);
            this.reader.setIntervalMinutes(this.getProject().getTimeIntervalMinutes());
            this.reader.setIntervalType(0);
            this.reader.setDataMode(2);
        }
        if (this.getTime() == null) {
            return -Float.MAX_VALUE;
        }
        return this.reader.getValue(this.getTime());
    }

    /**
     * Checks that the release over a sub-step of dt seconds can be drawn from the storage at its
     * start and the average inflow. With stage adjustment a release that cannot be met is cut to
     * the water available; without it the check fails.
     */
    public boolean checkRelease(double storage, double averageInflow, int dt) {
        double release = this.readRelease();
        if (release == -Float.MAX_VALUE) {
            return false;
        }
        double available = storage + averageInflow * dt;
        if (release * dt > available) {
            if (!this.stageAdjustment) {
                return false;
            }
            release = Math.max(available, 0.0) / dt;
        }
        this.setFlowRate(release);
        return true;
    }

    /** The release is taken from the gage, whatever the pool elevation. */
    @Override
    public double getFlowForStage(double elevation) {
        if (elevation == -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }
        double release = this.readRelease();
        if (release != -Float.MAX_VALUE) {
            this.setFlowRate(release);
        }
        return this.getFlowRate();
    }

    /** No elevation gives a particular release, so the current stage is kept. */
    @Override
    protected double getStageForFlow(double flow) {
        return this.getStage();
    }

    /** A gage release works at any pool elevation. */
    @Override
    public double getBottomElevation() {
        return -Float.MAX_VALUE;
    }

    /** Counts the errors of the release: a missing gage name or a gage not in the project. */
    @Override
    public int getParameterCount() {
        int errors = 0;
        Reservoir reservoir = this.getReservoirElement();
        if (this.gageName == null || this.gageName.length() == 0) {
            reservoir.notifyError(40294, new Object[] {reservoir.getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (this.findGage() == null) {
            reservoir.notifyError(40295, new Object[] {this.gageName, reservoir.getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    }

    @Override
    protected void applyTo(Parameter<?> parameter) {
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        writer.println();
        writer.println("     Release: " + getStructureType().toString());
        writer.println("     Release Outlet: " + (isDiversion() ? "Auxiliary" : "Main"));
        writer.println("     Release Gage: " + (this.gageName == null ? "" : this.gageName));
        writer.println("     End Release:");
    }

    @Override
    public void readDetails(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }
            if (line.key.equalsIgnoreCase("ReleaseOutlet")) {
                setDiversion(line.value.equalsIgnoreCase("Auxiliary"));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ReleaseGage")) {
                setGage(line.value);
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndRelease")) {
                line.used = true;
            }
        }
    }

    /** A gage release has no numeric parameters, so every name is rejected. */
    public static Parameter<?> findParameter(String name, int index) {
        throw new IllegalArgumentException(name + " is not a valid GageRelease parameter");
    }
}
