/*
 * Holds the six gage names of a layered cloud cover (cover percent and altitude for the high,
 * middle and low layers) and turns their series into per-step layer values. Each setter stores a
 * name, swaps the CloudLayer2 listener on the matching registry entry so later gage edits reach
 * notifyUpdated, and tells cloud cover listeners; readProperties feeds the setters from parsed
 * lines, and writeLastModified writes the names back out. getMaxCount checks location and gages
 * and counts errors. loadSeries must run before buildLayers, which reads the loaded arrays at a
 * step index; a layer with nothing loaded yields the sentinel -3.4028234663852886E38 instead of a
 * value.
 */
package hms.model.met.cloudcover;

import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageTimeSeriesSource;
import hms.model.data.gage.GageType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.met.CloudType;
import hms.model.met.MetComponent;
import hms.model.met.MetListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LayeredCloudCover extends CloudCoverRecord {
    /**
     * Gage names, one per layer and quantity; null or empty means no gage, which getMaxCount
     * reports only as a warning and loadSeries turns into a null series.
     */
    private String highCover;
    private String middleCover;
    private String lowCover;
    private String highAltitude;
    private String middleAltitude;
    private String lowAltitude;
    /**
     * Listeners on the registry entries named above; one exists only when its name resolved to an
     * entry of the matching gage type, and only its own setter replaces it.
     */
    private CloudLayer2 highCoverLayer;
    private CloudLayer2 middleCoverLayer;
    private CloudLayer2 lowCoverLayer;
    private CloudLayer2 highAltitudeLayer;
    private CloudLayer2 middleAltitudeLayer;
    private CloudLayer2 lowAltitudeLayer;
    private CloudLayer2 spareLayer1;
    private CloudLayer2 spareLayer2;
    private CloudLayer2 spareLayer3;
    /**
     * Series filled by loadSeries and indexed by time step; null for a layer with no gage name,
     * which makes the value getters return the sentinel.
     */
    private double[] highCoverValues;
    private double[] middleCoverValues;
    private double[] lowCoverValues;
    private double[] highAltitudeValues;
    private double[] middleAltitudeValues;
    private double[] lowAltitudeValues;

    public LayeredCloudCover(MetComponent owner, int order) {
        super(owner, order);
    }

    @Override
    public void dispose() {
        // Each listener is disposed and its field nulled only when it exists, since a setter
        // leaves it null for names with no registry entry; nulling also makes a repeated dispose
        // call do nothing here before the base disposal.
        if (this.highCoverLayer != null) {
            this.highCoverLayer.dispose();
            this.highCoverLayer = null;
        }
        if (this.middleCoverLayer != null) {
            this.middleCoverLayer.dispose();
            this.middleCoverLayer = null;
        }
        if (this.lowCoverLayer != null) {
            this.lowCoverLayer.dispose();
            this.lowCoverLayer = null;
        }
        if (this.highAltitudeLayer != null) {
            this.highAltitudeLayer.dispose();
            this.highAltitudeLayer = null;
        }
        if (this.middleAltitudeLayer != null) {
            this.middleAltitudeLayer.dispose();
            this.middleAltitudeLayer = null;
        }
        if (this.lowAltitudeLayer != null) {
            this.lowAltitudeLayer.dispose();
            this.lowAltitudeLayer = null;
        }
        if (this.spareLayer1 != null) {
            this.spareLayer1.dispose();
            this.spareLayer1 = null;
        }
        if (this.spareLayer2 != null) {
            this.spareLayer2.dispose();
            this.spareLayer2 = null;
        }
        if (this.spareLayer3 != null) {
            this.spareLayer3.dispose();
            this.spareLayer3 = null;
        }
        super.dispose();
    }

    @Override
    public CloudCoverType getCoverType() {
        return CloudCoverType.LAYERED_CLOUD_COVER;
    }

    // Checks location and gage assignments, reports problems and returns the number of errors found.
    @Override
    public int getMaxCount() {
        // Only errors add to the count; warnings for unset gages are reported but add nothing.
        // Example: latitude 95 and a high cover name with no PERCENT entry give 2.
        int count = 0;
        double latitude = this.getBasinElementType().getLatitude().getDegrees();
        // The sentinel value is tested before the range, so a latitude equal to it gets its own
        // message (22263) rather than the out-of-range one; either way it adds 1.
        if (latitude == -3.4028234663852886E38) {
            ++count;
            this.report(22263, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (latitude < -90.0 || latitude > 90.0) {
            ++count;
            this.report(22264, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        double longitude = this.getBasinElementType().getLongitude().getDegrees();
        if (longitude == -3.4028234663852886E38) {
            ++count;
            this.report(22265, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (longitude < -180.0 || longitude > 180.0) {
            ++count;
            this.report(22266, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        // Same pattern for each of the six names: empty gives a warning, a name with no entry of
        // the expected type gives an error and adds 1, and an entry whose getIndex is positive
        // gives 22252 against this record and adds that index to the count.
        String sourceName = this.getHighCover();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.PERCENT);
            if (entry == null) {
                ++count;
                this.report(22251, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            // Each layer has its own warning code for an unset name (22250, 22253, 22254 for
            // cover), so the message says which gage is missing.
            this.report(22250, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        sourceName = this.getMiddleCover();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.PERCENT);
            if (entry == null) {
                ++count;
                this.report(22251, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            this.report(22253, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        sourceName = this.getLowCover();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.PERCENT);
            if (entry == null) {
                ++count;
                this.report(22251, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            this.report(22254, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        sourceName = this.getHighAltitude();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            // Altitude names are looked up as ALTITUDE gages and use 22256 when missing, while the
            // positive-index case shares 22252 with the cover gages.
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.ALTITUDE);
            if (entry == null) {
                ++count;
                this.report(22256, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            this.report(22255, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        sourceName = this.getMiddleAltitude();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.ALTITUDE);
            if (entry == null) {
                ++count;
                this.report(22256, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            this.report(22257, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        sourceName = this.getLowAltitude();
        if (sourceName != null && sourceName.length() != 0) {
            int childCount;
            DataEntry entry = ProjectDataRegistry.getGageData().getEntry(sourceName, GageType.ALTITUDE);
            if (entry == null) {
                ++count;
                this.report(22256, new Object[]{sourceName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else if ((childCount = entry.getIndex()) > 0) {
                this.report(22252, new Object[]{this.getSourceName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count += childCount;
            }
        } else {
            this.report(22258, new Object[]{this.getSourceName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return count;
    }

    public CloudLayerValues buildLayers(TimeStep timeStep) {
        // The index is used directly on the loaded arrays, so it must fall inside the series
        // loadSeries read for the same run.
        int index = timeStep.getIndex();
        CloudLayerValues clv = new CloudLayerValues();
        // Cover goes in as primary values, already scaled to fractions by getCoverValue; altitudes
        // below go in as secondary values, unscaled.
        double coverValue = this.getCoverValue(CloudLayer.HIGH, index);
        clv.setPrimaryValue(CloudLayer.HIGH, coverValue);
        coverValue = this.getCoverValue(CloudLayer.MIDDLE, index);
        clv.setPrimaryValue(CloudLayer.MIDDLE, coverValue);
        coverValue = this.getCoverValue(CloudLayer.LOW, index);
        clv.setPrimaryValue(CloudLayer.LOW, coverValue);
        coverValue = this.getAltitudeValue(CloudLayer.HIGH, index);
        clv.setSecondaryValue(CloudLayer.HIGH, coverValue);
        coverValue = this.getAltitudeValue(CloudLayer.MIDDLE, index);
        clv.setSecondaryValue(CloudLayer.MIDDLE, coverValue);
        coverValue = this.getAltitudeValue(CloudLayer.LOW, index);
        clv.setSecondaryValue(CloudLayer.LOW, coverValue);
        // Layer cloud types are fixed and do not depend on the gage data: high is thin cirrus,
        // middle altocumulus, low stratus.
        clv.setLayerSource(CloudLayer.HIGH, CloudType.THIN_CIRRUS);
        clv.setLayerSource(CloudLayer.MIDDLE, CloudType.ALTOCUMULUS);
        clv.setLayerSource(CloudLayer.LOW, CloudType.STRATUS);
        return clv;
    }

    /**
     * Reads the layer series of the compute from the gages named: one value a step, the value at
     * index n standing at the end of step n (index 0 at the start time). A layer with no gage
     * keeps no values.
     */
    public void loadSeries(Project2 project) {
        // Every call replaces all six arrays, so a name cleared since the last load leaves that
        // layer null rather than stale.
        this.highCoverValues = readGage(this.getHighCover(), GageType.PERCENT, project);
        this.middleCoverValues = readGage(this.getMiddleCover(), GageType.PERCENT, project);
        this.lowCoverValues = readGage(this.getLowCover(), GageType.PERCENT, project);
        this.highAltitudeValues = readGage(this.getHighAltitude(), GageType.ALTITUDE, project);
        this.middleAltitudeValues = readGage(this.getMiddleAltitude(), GageType.ALTITUDE, project);
        this.lowAltitudeValues = readGage(this.getLowAltitude(), GageType.ALTITUDE, project);
    }

    private static double[] readGage(String name, GageType type, Project2 project) {
        // An unset name gives null instead of a series, which later makes getCoverValue or
        // getAltitudeValue return the sentinel for that layer.
        if (name == null || name.length() == 0) {
            return null;
        }
        GageTimeSeriesSource gage = ProjectDataRegistry.getGageData().getSeriesData(name, type);
        doubleArrayContainer container = new doubleArrayContainer();
        // Values are read over the project's start to end time at the project interval into the
        // container, whose array is returned as read.
        gage.readValuesArray(project.getStartTime().getLocalDateTime(), project.getEndTime().getLocalDateTime(),
                project.getIntervalMinutes(), 2, 1, container);
        return container.array;
    }

    /** Reads the gage names of the block. */
    public void readProperties(List<ParsedLine> lines) {
        // Events are off while the setters run and turned back on after the loop; a key seen twice
        // is set twice, so the later line wins.
        this.setEventsEnabled(false);
        for (ParsedLine line : lines) {
            // Lines already marked used are passed over; a line is marked used only when its key
            // matches one of the six names, compared without case.
            if (line.used) continue;
            if (line.key.equalsIgnoreCase("HighCoverGageName")) {
                this.setHighCover(line.value);
            } else if (line.key.equalsIgnoreCase("MiddleCoverGageName")) {
                this.setMiddleCover(line.value);
            } else if (line.key.equalsIgnoreCase("LowCoverGageName")) {
                this.setLowCover(line.value);
            } else if (line.key.equalsIgnoreCase("HighAltitudeGageName")) {
                this.setHighAltitude(line.value);
            } else if (line.key.equalsIgnoreCase("MiddleAltitudeGageName")) {
                this.setMiddleAltitude(line.value);
            } else if (line.key.equalsIgnoreCase("LowAltitudeGageName")) {
                this.setLowAltitude(line.value);
            } else {
                continue;
            }
            line.used = true;
        }
        this.setEventsEnabled(true);
    }

    /** Writes the block: its header, the gage names set and its end. */
    @Override
    public int writeLastModified(PrintWriter writer) {
        // The base header is written first, then the gage lines, then the closing line.
        super.writeLastModified(writer);
        String[][] gages = { { "High Cover", this.getHighCover() }, { "Middle Cover", this.getMiddleCover() },
                { "Low Cover", this.getLowCover() }, { "High Altitude", this.getHighAltitude() },
                { "Middle Altitude", this.getMiddleAltitude() }, { "Low Altitude", this.getLowAltitude() } };
        for (String[] gage : gages) {
            // Only set names are written, always in the same order; for a high cover gage named G1
            // the line is "     High Cover Gage Name: G1".
            if (gage[1] != null && gage[1].length() > 0) {
                writer.println("     " + gage[0] + " Gage Name: " + gage[1]);
            }
        }
        writer.println("     End Cloud Cover: ");
        // Always returns 0.
        return 0;
    }

    private double getCoverValue(CloudLayer layer, int index) {
        // Starts at the sentinel so a layer with no loaded series, or a layer not matched below,
        // returns it.
        double rc = -3.4028234663852886E38;
        double[] values = null;
        switch (layer) {
            case HIGH: {
                values = this.highCoverValues;
                break;
            }
            case LOW: {
                values = this.lowCoverValues;
                break;
            }
            case MIDDLE: {
                values = this.middleCoverValues;
            }
        }
        if (values != null) {
            // Gage percent becomes a fraction: a stored 45 gives 0.45. An index outside the array
            // throws instead of returning the sentinel.
            rc = values[index] / 100.0;
        }
        return rc;
    }

    private double getAltitudeValue(CloudLayer layer, int index) {
        // Same lookup as getCoverValue, but the altitude is returned as stored, with no scaling.
        double rc = -3.4028234663852886E38;
        double[] values = null;
        switch (layer) {
            case HIGH: {
                values = this.highAltitudeValues;
                break;
            }
            case LOW: {
                values = this.lowAltitudeValues;
                break;
            }
            case MIDDLE: {
                values = this.middleAltitudeValues;
            }
        }
        if (values != null) {
            rc = values[index];
        }
        return rc;
    }

    /**
     * Getters share the instance lock with the setters, so a name is never read while a setter is
     * partway through replacing it.
     */
    public synchronized String getHighCover() {
        return this.highCover;
    }

    public synchronized String getMiddleCover() {
        return this.middleCover;
    }

    public synchronized String getLowCover() {
        return this.lowCover;
    }

    public synchronized String getHighAltitude() {
        return this.highAltitude;
    }

    public synchronized String getMiddleAltitude() {
        return this.middleAltitude;
    }

    public synchronized String getLowAltitude() {
        return this.lowAltitude;
    }

    public synchronized void setHighCover(String highCover) {
        // The setter proceeds when either the old or the new name is null, or the collator finds
        // them different; so null to null still re-notifies, while names the collator treats as
        // equal change nothing.
        if (this.highCover == null || highCover == null || !DataUtil.getCollator().equals(this.highCover, highCover)) {
            this.highCover = highCover;
            // The old listener is disposed before a new one is made, so at most one listener per
            // layer stays attached to a gage entry.
            if (this.highCoverLayer != null) {
                this.highCoverLayer.dispose();
                this.highCoverLayer = null;
            }
            // A listener is made only when the name resolves to a PERCENT entry, but listeners of
            // this record are told of the new name either way, including a null one.
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.highCover, GageType.PERCENT);
            if (gage != null) {
                this.highCoverLayer = new CloudLayer2(this, gage);
            }
            this.notifyHighCoverChanged(this.highCover);
        }
    }

    public synchronized void setMiddleCover(String middleCover) {
        // Same steps as setHighCover for the middle cover gage, looked up as a PERCENT entry.
        if (this.middleCover == null || middleCover == null || !DataUtil.getCollator().equals(this.middleCover, middleCover)) {
            this.middleCover = middleCover;
            if (this.middleCoverLayer != null) {
                this.middleCoverLayer.dispose();
                this.middleCoverLayer = null;
            }
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.middleCover, GageType.PERCENT);
            if (gage != null) {
                this.middleCoverLayer = new CloudLayer2(this, gage);
            }
            this.notifyMiddleCoverChanged(this.middleCover);
        }
    }

    public synchronized void setLowCover(String lowCover) {
        // Same steps as setHighCover for the low cover gage, looked up as a PERCENT entry.
        if (this.lowCover == null || lowCover == null || !DataUtil.getCollator().equals(this.lowCover, lowCover)) {
            this.lowCover = lowCover;
            if (this.lowCoverLayer != null) {
                this.lowCoverLayer.dispose();
                this.lowCoverLayer = null;
            }
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.lowCover, GageType.PERCENT);
            if (gage != null) {
                this.lowCoverLayer = new CloudLayer2(this, gage);
            }
            this.notifyLowCoverChanged(this.lowCover);
        }
    }

    public synchronized void setHighAltitude(String highAltitude) {
        // Same steps as setHighCover, but the entry is looked up as an ALTITUDE gage.
        if (this.highAltitude == null || highAltitude == null || !DataUtil.getCollator().equals(this.highAltitude, highAltitude)) {
            this.highAltitude = highAltitude;
            if (this.highAltitudeLayer != null) {
                this.highAltitudeLayer.dispose();
                this.highAltitudeLayer = null;
            }
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.highAltitude, GageType.ALTITUDE);
            if (gage != null) {
                this.highAltitudeLayer = new CloudLayer2(this, gage);
            }
            this.notifyHighAltitudeChanged(this.highAltitude);
        }
    }

    public synchronized void setMiddleAltitude(String middleAltitude) {
        // Same steps as setHighAltitude for the middle layer's altitude gage.
        if (this.middleAltitude == null || middleAltitude == null || !DataUtil.getCollator().equals(this.middleAltitude, middleAltitude)) {
            this.middleAltitude = middleAltitude;
            if (this.middleAltitudeLayer != null) {
                this.middleAltitudeLayer.dispose();
                this.middleAltitudeLayer = null;
            }
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.middleAltitude, GageType.ALTITUDE);
            if (gage != null) {
                this.middleAltitudeLayer = new CloudLayer2(this, gage);
            }
            this.notifyMiddleAltitudeChanged(this.middleAltitude);
        }
    }

    public synchronized void setLowAltitude(String lowAltitude) {
        // Same steps as setHighAltitude for the low layer's altitude gage.
        if (this.lowAltitude == null || lowAltitude == null || !DataUtil.getCollator().equals(this.lowAltitude, lowAltitude)) {
            this.lowAltitude = lowAltitude;
            if (this.lowAltitudeLayer != null) {
                this.lowAltitudeLayer.dispose();
                this.lowAltitudeLayer = null;
            }
            DataEntry gage = ProjectDataRegistry.getGageData().getEntry(this.lowAltitude, GageType.ALTITUDE);
            if (gage != null) {
                this.lowAltitudeLayer = new CloudLayer2(this, gage);
            }
            this.notifyLowAltitudeChanged(this.lowAltitude);
        }
    }

    private List<CloudCoverListener> getCloudLayers() {
        // Copies just the cloud cover listeners while holding the listener collection's lock, so
        // callbacks then run over the copy outside that lock and may add or remove listeners
        // without disturbing the iteration.
        ArrayList<CloudCoverListener> rc = new ArrayList<CloudCoverListener>();
        synchronized (this.getListeners()) {
            Iterator<MetListener> cms = this.getListeners().iterator();
            while (cms.hasNext()) {
                MetListener cl = cms.next();
                if (!(cl instanceof CloudCoverListener)) continue;
                rc.add((CloudCoverListener)cl);
            }
        }
        return rc;
    }

    private void notifyHighCoverChanged(String name) {
        // The general modified notice goes out before the specific one, and each cloud cover
        // listener then gets the new name.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().highCoverChanged(name);
        }
    }

    private void notifyMiddleCoverChanged(String name) {
        // Same order as notifyHighCoverChanged: modified first, then each cloud cover listener
        // with the middle cover name.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().middleCoverChanged(name);
        }
    }

    private void notifyLowCoverChanged(String name) {
        // Same order as notifyHighCoverChanged: modified first, then each cloud cover listener
        // with the low cover name.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().lowCoverChanged(name);
        }
    }

    private void notifyHighAltitudeChanged(String name) {
        // Same order as notifyHighCoverChanged, calling highAltitudeChanged on each listener.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().highAltitudeChanged(name);
        }
    }

    private void notifyMiddleAltitudeChanged(String name) {
        // Same order as notifyHighCoverChanged, calling middleAltitudeChanged on each listener.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().middleAltitudeChanged(name);
        }
    }

    private void notifyLowAltitudeChanged(String name) {
        // Same order as notifyHighCoverChanged, calling lowAltitudeChanged on each listener; the
        // name passed may be null when the gage was cleared.
        this.notifyModified();
        Iterator<CloudCoverListener> it = this.getCloudLayers().iterator();
        while (it.hasNext()) {
            it.next().lowAltitudeChanged(name);
        }
    }
}
