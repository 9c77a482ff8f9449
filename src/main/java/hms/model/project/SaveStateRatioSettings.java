/*
 * Holds a run's ratio options and its save-state and start-state choices, and announces each
 * change to SaveStateRatioListeners. Each value setter returns early when the new value equals the
 * current one. Otherwise it stores the value and fires beforeChange to every listener, followed by
 * the specific event. readProperties fills the fields from parsed key and value lines through
 * these setters, so loading fires events too. writeSettings writes the values back out, skipping
 * lines that do not apply, and setting a save time while the save type is UNSPECIFIED promotes it
 * to AT_SPECIFIED_TIME.
 */
package hms.model.project;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups a collection of settings and options.
 * <p>
 *
 */
public class SaveStateRatioSettings
{
    /**
     * Starts as NO_RATIO. writeSettings writes the flow-ratio flags only when this is FLOW_RATIO.
     */
    private RatioType ratioType;
    private hms.ParameterValue ratio;
    private boolean useFlowRatioForSubbasins;
    private boolean useFlowRatioForSources;
    private String saveStateName;
    private String saveStateDescription;
    private HecTime saveStateTime;

    /**
     * Use getSaveStateType instead.
     */
    @Deprecated
    private boolean legacySaveFlag;
    /**
     * Decides which save-state lines are written and whether shouldSaveState is true. UNSPECIFIED
     * means no choice has been made, and setting a save time promotes it.
     */
    private SaveTiming saveStateType;

    private String startStateName;
    /**
     * Guarded by its own monitor, separate from the object monitor that the setters hold.
     */
    private List<SaveStateRatioListener> listeners;

    public SaveStateRatioSettings()
    {
        ratioType = RatioType.NO_RATIO;
        ratio = new hms.ParameterValue(0.01d, 100d,
            2, hms.UnitDimension.NON_DIMENSIONAL, "", "");
        useFlowRatioForSubbasins = false;
        useFlowRatioForSources = false;

        saveStateName = "";
        saveStateDescription = "";
        saveStateTime = new HecTime();
        saveStateTime.setUndefined();

        legacySaveFlag = false;
        saveStateType = SaveTiming.UNSPECIFIED;

        startStateName = "";
        listeners = new ArrayList<>();
    }

    /**
     * Copies every value but not the listeners, so the copy starts with none.
     */
    public SaveStateRatioSettings(SaveStateRatioSettings other)
    {
        ratioType = other.getRatioType();
        ratio = new hms.ParameterValue(other.getRatio());
        useFlowRatioForSubbasins = other.getUseFlowRatioForSubbasins();
        useFlowRatioForSources = other.getUseFlowRatioForSources();

        saveStateName = other.getSaveStateName();
        saveStateDescription = other.getSaveStateDescription();
        saveStateTime = new HecTime(other.getSaveStateTime());
        legacySaveFlag = other.isSaveAtEndOfRun();
        saveStateType = other.getSaveStateType();

        startStateName = other.getStartStateName();
        listeners = new ArrayList<>();
    }

    public void addListener(SaveStateRatioListener listener)
    {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SaveStateRatioListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized RatioType getRatioType()
    {
        return ratioType;
    }

    public synchronized hms.ParameterValue getRatio()
    {
        // Returns a new ParameterValue built from the held one, so a caller changing it neither
        // alters these settings nor fires events.
        return new hms.ParameterValue(ratio);
    }

    public synchronized boolean getUseFlowRatioForSubbasins()
    {
        return useFlowRatioForSubbasins;
    }

    public synchronized boolean getUseFlowRatioForSources()
    {
        return useFlowRatioForSources;
    }

    public synchronized String getSaveStateName()
    {
        return saveStateName;
    }

    public synchronized String getSaveStateDescription()
    {
        return saveStateDescription;
    }

    /**
     * Returns the held instance itself, so changing it directly changes these settings without any
     * event.
     */
    public synchronized HecTime getSaveStateTime()
    {
        return saveStateTime;
    }

    /**
     * Derived from the save type alone, so the deprecated flag plays no part here.
     */
    public synchronized boolean isSaveAtEndOfRun()
    {
        return getSaveStateType().equals(SaveTiming.AT_END_TIME);
    }

    public synchronized SaveTiming getSaveStateType()
    {
        return saveStateType;
    }

    public synchronized String getStartStateName()
    {
        return startStateName;
    }

    /**
     * A null current type always takes the new one and fires the event.
     */
    public synchronized void setRatioType(RatioType type)
    {
        if ((ratioType != null) && ratioType.equals(type)) {
            return;
        }

        ratioType = type;
        fireRatioTypeChanged(ratioType);
    }

    /**
     * A type string that parseRatio maps to the current type fires nothing.
     */
    public synchronized void setRatioType(String type)
    {
        if ((ratioType != null) &&
            ratioType.equals(RatioType.parseRatio(type))) {
            return;
        }

        ratioType = RatioType.parseRatio(type);
        fireRatioTypeChanged(ratioType);
    }

    /**
     *
     * @param s String value for the ratio to set
     * @return result of setting the ratio from the string
     */
    public synchronized int setRatio(String s)
    {
        // Text equal to the current value under the project collator returns 0, with no parse or
        // event. Otherwise the string is parsed in the project's unit system, and the event fires
        // whatever code setFromString returned.
        if (
            (ratio != null) &&
                (s != null) &&
                DataUtil.getCollator()
                .equals(ratio.toString(), s)
        ) {
            return 0;
        }

        int unitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        int out = ratio.setFromString(s, unitSystem);
        fireRatioChanged(ratio);
        return out;
    }

    public synchronized int setRatio(HecDouble ratio)
    {
        // Compared through equals on the held value, and the event fires whatever code
        // setHecDouble returns.
        if ((this.ratio != null) && this.ratio.getValue().equals(ratio)) {
            return 0;
        }

        int out = this.ratio.setHecDouble(ratio);
        fireRatioChanged(this.ratio);
        return out;
    }

    /**
     * Both flow flags are sent together, so listeners get the full pair after either one changes.
     */
    public synchronized void setUseFlowRatioForSubbasins(boolean flag)
    {
        if (useFlowRatioForSubbasins == flag) {
            return;
        }

        useFlowRatioForSubbasins = flag;
        fireFlowRatioChanged(useFlowRatioForSubbasins,
            useFlowRatioForSources);
    }

    public synchronized void setUseFlowRatioForSources(boolean flag)
    {
        if (useFlowRatioForSources == flag) {
            return;
        }

        useFlowRatioForSources = flag;
        fireFlowRatioChanged(useFlowRatioForSubbasins,
            useFlowRatioForSources);
    }

    /**
     * Names are compared with the project collator. A null on either side skips the check, so
     * assigning null always fires an event.
     */
    public synchronized void setSaveStateName(String name)
    {
        if ((saveStateName != null) && (name != null) &&
            DataUtil.getCollator()
                .equals(saveStateName, name)) {
            return;
        }

        saveStateName = name;
        fireSaveStateNameChanged(saveStateName);
    }

    public synchronized void setSaveStateDescription(String name)
    {
        if ((saveStateDescription != null) && (name != null) &&
            DataUtil.getCollator()
                .equals(saveStateDescription, name)) {
            return;
        }

        saveStateDescription = name;
        fireSaveStateDescriptionChanged(saveStateDescription);
    }

    public synchronized void setSaveStateTime(HecTime t)
    {
        // Order on change: the time event fires first; then, if the type was UNSPECIFIED, a type
        // change to AT_SPECIFIED_TIME fires its own beforeChange and type events.
        if (saveStateTime.equalTo(t)) {
            return;
        }

        saveStateTime.set(t);
        fireSaveStateTimeChanged(saveStateTime);

        if (getSaveStateType().equals(SaveTiming.UNSPECIFIED)) {
            setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
        }
    }

    public synchronized int setSaveStateDate(String dateStr)
    {
        // Only the day is compared, so a date string on the same julian day as the held time
        // returns 0 without change.
        HecTime t = new HecTime(dateStr);
        if (saveStateTime.julian() == t.julian()) {
            return 0;
        }

        int out = saveStateTime.setDate(dateStr);
        fireSaveStateTimeChanged(saveStateTime);

        if (getSaveStateType().equals(SaveTiming.UNSPECIFIED)) {
            setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
        }
        return out;
    }

    public synchronized int setSaveStateTime(String timeStr)
    {
        int out;

        // Applies the string to a copy first, so only the time of day is compared. Example:
        // setting 12:00 when the held time of day is already 12:00 returns 0.
        HecTime t = new HecTime(saveStateTime);
        t.setTime(timeStr);
        if (saveStateTime.secondsSinceMidnight() ==
            t.secondsSinceMidnight()) {
            return 0;
        }

        out = saveStateTime.setTime(timeStr);
        fireSaveStateTimeChanged(saveStateTime);

        if (getSaveStateType().equals(SaveTiming.UNSPECIFIED)) {
            setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
        }
        return out;
    }

    public synchronized void setSaveStateType(SaveTiming type)
    {
        // Identity comparison is enough for these enum constants.
        if (saveStateType == type) {
            return;
        }

        saveStateType = type;
        fireSaveStateTypeChanged(saveStateType);
    }

    public synchronized void setStartStateName(String name)
    {
        if ((startStateName != null) && (name != null) &&
            DataUtil.getCollator()
                .equals(startStateName, name)) {
            return;
        }

        startStateName = name;
        fireStartStateNameChanged(startStateName);
    }

    /**
     * Needs a non-empty save name first. Then NONE and UNSPECIFIED give false, AT_END_TIME and
     * AT_FORECAST_TIME give true, and AT_SPECIFIED_TIME gives true only with a defined time.
     * Example: name Peak with AT_SPECIFIED_TIME and an undefined time gives false.
     */
    public boolean shouldSaveState() {
        if (getSaveStateName().length() == 0) {
            return false;
        } else {
            SaveTiming type = getSaveStateType();
            switch (type) {
            case NONE:
                return false;
            case AT_END_TIME:
                return true;
            case AT_SPECIFIED_TIME:
                return getSaveStateTime().isDefined();
            case AT_FORECAST_TIME:
                return true;
            case UNSPECIFIED:
                return false;
            default:
                // Reached only by a SaveTiming constant not listed above.
                throw new IllegalArgumentException(
                    "Unknown save state type: " +
                    getSaveStateType());
            }
        }
    }

    public boolean usesStartSnapshot() { return hasStartState(); }

    public boolean usesSaveSnapshot() { return shouldSaveState(); }

    public boolean isSaveAtEnd() { return isSaveAtEndOfRun(); }

    /**
     * False for a null or empty start state name.
     */
    public boolean hasStartState()
    {
        boolean out = true;
        String s = getStartStateName();
        if (s == null || s.length() < 1) {
            out = false;
        }
        return out;
    }

    /**
     * Reads all ratio and initial condition-based properties
     * (Ratio, Ratio Type, Use Flow Ratio for Subbasins, Use Flow Ratio for Sources,
     * Save State Block, Start State Block)
     *
     * @param lines    To read.
     * @param filename Containing the provided lines; not used here.
     */
    public void readProperties(List<ParsedLine> lines, String filename)
    {
        // Skips lines another reader already used. Keys match case-insensitively, and each
        // recognised key marks its line used.
        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            if (line.key.compareToIgnoreCase("RatioType") ==
                0) {
                setRatioType(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("Ratio")
                == 0) {
                hms.ParameterValue tmp =
                    new hms.ParameterValue();
                // Parsed with a fixed unit-system argument rather than the project setting that
                // setRatio(String) reads.
                tmp.setFromString(line.value,
                    2);
                setRatio(tmp.getValue());
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase(
                "UseFlowRatioForSources") == 0) {
                // Any value other than Yes, in any case, sets false.
                if (line.value
                    .compareToIgnoreCase("Yes") == 0) {
                    setUseFlowRatioForSources(true);
                } else {
                    setUseFlowRatioForSources(false);
                }
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase(
                "UseFlowRatioForSubbasins") == 0) {
                if (line.value
                    .compareToIgnoreCase("Yes") == 0) {
                    setUseFlowRatioForSubbasins(true);
                } else {
                    setUseFlowRatioForSubbasins(false);
                }
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("SaveStateName") ==
                       0) {
                setSaveStateName(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase(
                "SaveStateDescription") == 0) {
                setSaveStateDescription(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("SaveStateType") ==
                       0) {
                setSaveStateType(SaveTiming.parse(line.value));
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase(
                "SaveStateAtEndOfRun") == 0) {
                // A Yes/No key mapped onto the save type: Yes gives AT_END_TIME, anything else
                // gives UNSPECIFIED.
                if (line.value
                    .compareToIgnoreCase("Yes") == 0) {
                    setSaveStateType(SaveTiming.AT_END_TIME);
                } else {
                    setSaveStateType(SaveTiming.UNSPECIFIED);
                }
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("SaveStateDate") ==
                       0) {
                // The type is forced before the date is set, so the promotion in setSaveStateDate
                // never applies here. This type wins over an earlier SaveStateType line, while a
                // later SaveStateType line still overrides it.
                setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
                setSaveStateDate(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("SaveStateTime") ==
                       0) {
                setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
                setSaveStateTime(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("StartStateName") ==
                       0) {
                setStartStateName(line.value);
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase(
                    "StartStateDescription") ==
                    0) {
                // Start-state description, date and time lines are consumed so no other reader
                // takes them, but their values are dropped.
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("StartStateDate") ==
                    0) {
                line.used = true;
                continue;
            } else if (line.key.compareToIgnoreCase("StartStateTime") ==
                    0) {
                line.used = true;
                continue;
            }
        }
    }

    /**
     * Reads the fields directly under this object's monitor. The getters it calls are synchronized
     * on the same monitor, which is reentrant.
     */
    public synchronized void writeSettings(PrintWriter fout)
    {
        String s;
        hms.ParameterValue ratio = getRatio();
        // Ratio lines appear only when the ratio is valid.
        if (ratio.isValid()) {
            RatioType type = getRatioType();
            fout.println("     Ratio Type: " + type.toString());
            fout.println(
                "     Ratio: " + ratio.format(2));

            if (type.equals(RatioType.FLOW_RATIO)) {
                s = getUseFlowRatioForSubbasins() ? "Yes" :
                    "No";
                fout.println("     Use Flow Ratio for Subbasins: " + s);

                s = getUseFlowRatioForSources() ? "Yes" :
                    "No";
                fout.println("     Use Flow Ratio for Sources: " + s);
            }
        }

        if (!saveStateType.equals(SaveTiming.UNSPECIFIED)) {
            fout.println(
                "     Save State Type: " + saveStateType.toString());
        }

        // Name and description are written only for a type other than UNSPECIFIED and NONE, and
        // only when they are non-empty.
        if (!saveStateType.equals(SaveTiming.UNSPECIFIED) &&
            !saveStateType.equals(SaveTiming.NONE)) {
            if (saveStateName.length() > 0) {
                fout.println("     Save State Name: " + saveStateName);
            }

            if (saveStateDescription.length() > 0) {
                fout.println(
                    "     Save State Description: " + saveStateDescription);
            }
        }

        // Date and time are written only for AT_SPECIFIED_TIME with a defined time.
        if (saveStateType.equals(SaveTiming.AT_SPECIFIED_TIME) &&
            saveStateTime.isDefined()) {
            fout.println("     Save State Date: " + saveStateTime.date());
            fout.println("     Save State Time: " + saveStateTime.time());
        }

        if (startStateName.length() > 0) {
            fout.println("     Start State Name: " + startStateName);
        }
    }

    //#region Listener cascades
    //
    //Each notification works on a copy of the listener list.

    private List<SaveStateRatioListener> copyListeners()
    {
        List<SaveStateRatioListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        return list;
    }

    /** Tells the listeners that an editor changed these settings, so that their owner is marked modified. */
    public void setModified(boolean modified)
    {
        // Only true does anything: listeners get beforeChange, then settingsModified.
        if (!modified) {
            return;
        }
        notifyBeforeChange();
        for (SaveStateRatioListener listener : copyListeners()) {
            listener.settingsModified();
        }
    }

    /**
     * Alias of setModified.
     */
    public void setDirty(boolean dirty)
    {
        setModified(dirty);
    }

    /**
     * Sent by setModified and by every fire method before the specific event.
     */
    private void notifyBeforeChange()
    {
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.beforeChange();
        }
    }

    private void fireRatioTypeChanged(RatioType type)
    {
        // The list is copied again after beforeChange, so a listener added during beforeChange
        // also gets the specific event.
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.ratioTypeChanged(type);
        }
    }

    private void fireRatioChanged(hms.ParameterValue r)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.ratioChanged(r);
        }
    }

    private void fireFlowRatioChanged(boolean basinFlag, boolean sourceFlag)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.flowRatioChanged(basinFlag, sourceFlag);
        }
    }

    private void fireSaveStateTypeChanged(SaveTiming type)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.saveStateTypeChanged(type);
        }
    }

    /**
     * Passes the held HecTime itself, so listeners that keep it see later changes to it.
     */
    private void fireSaveStateTimeChanged(HecTime time)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.saveStateTimeChanged(time);
        }
    }

    private void fireSaveStateDescriptionChanged(String s)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.saveStateDescriptionChanged(s);
        }
    }

    private void fireSaveStateNameChanged(String name)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.saveStateNameChanged(name);
        }
    }

    private void fireStartStateNameChanged(String name)
    {
        notifyBeforeChange();
        List<SaveStateRatioListener> list = copyListeners();

        Iterator<SaveStateRatioListener> it = list.iterator();
        while (it.hasNext()) {
            SaveStateRatioListener sl = it.next();
            sl.startStateNameChanged(name);
        }
    }
    //
    //#endregion


}
