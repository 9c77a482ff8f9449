/*
 * Contract for the reservoir structure that a gate control element belongs to. It exposes its
 * basin, index, settings and element, validates itself, evaluates values over time, and can be
 * reset and updated.
 */
package hms.model.basin.hydraulics;

import hms.model.basin.Reservoir;

import java.time.LocalDateTime;
import java.util.List;

public interface HydraulicStructure {
    public Reservoir getBasin();

    public int validate();

    public int getIndex();

    public String getParameter(String name);

    public BasinElement getSettings();

    public HydraulicElement getElement();

    public double getValueAt(double value, LocalDateTime time);

    public boolean isActive();

    public void reset();

    public void update();

    public List<GateControlMethod> getControlMethods();

    public double getValue(double value);
}
