/*
 * Calibration variable bound to one basin element, which is found by name through the computation
 * point. Setting the name replaces the listener on that element, so matching parameter changes
 * update the current value, and computeValue writes a scaled value into the element.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.DataUtil;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class ElementCalibration 
	extends CalibrationVariable
{
    private CalibrationComponentListener calibration;

    public ElementCalibration(ComputationPoint point) {
        super(point);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (calibration != null) {
            calibration.clearOwner();
            calibration = null;
        }
    }

    @Override
    public TargetType getTargetType() {
        return TargetType.ELEMENT;
    }

    protected void onValueChanged(Parameter<?> setting) {
        // Both the name and the kind must match; a change to a parameter with the same name but a
        // different kind is ignored.
        if (getSetting().getName().equals(setting.getName()) && getSetting().getKind() == setting.getKind()) {
            setCurrentValue((ParameterValue) setting.getValue());
        }
    }

    @Override
    public int computeValue(HecDouble time) {
        ComputationPoint point = getComputationPoint();
        ParameterValue scale = getCurrentValue();
        // The time is set into the current value, and the resulting double is passed to the
        // element; the int result is whatever setParameterValue returns.
        scale.setValue(time);
        HecDouble scaledTime = new HecDouble(scale.doubleValue());
        return (point.findElement(getVariableName()).setParameterValue(getSetting(), scaledTime));
    }

    @Override
    public ParameterValue getDefaultValue() {
        ParameterValue defaultValue = new ParameterValue(getCurrentValue());
        // An unspecified current value is filled from the element's own parameter, and the result
        // is then written back as the current value.
        if (!defaultValue.isSpecified()) {
            defaultValue.assign(getComputationPoint().findElement(getVariableName()).getParameterValue(getSetting()));
        }
        getCurrentValue().assign(defaultValue);
        return defaultValue;
    }

    @Override
    public void setVariableName(String name) {
        super.setVariableName(name);
        if (calibration != null) {
            calibration.clearOwner();
            calibration = null;
        }
        // A null or empty name leaves no listener, and so does a name that matches no element;
        // changes are then not followed until the name is set again.
        if (getVariableName() != null && getVariableName().length() > 0) {
            BasinElement2 element = getComputationPoint().findElement(getVariableName());
            if (element != null) {
                calibration = new CalibrationComponentListener(this, element);
            }
        }
    }

    @Override
    public void onRename(String oldName, String newName) {
        if (DataUtil.getNameComparer().equals(getVariableName(), oldName)) {
            setVariableName(newName);
        }
    }

    @Override
    public void writeDetails(PrintWriter writer) {
        super.writeDetails(writer);
        writer.println("     Element Name: " + getVariableName());
        writer.println("     End Calibration Variable:");
    }

	@Override
	public void readProperties(List<ParsedLine> lines) {
		for(ParsedLine line : lines) {
			// Lines already consumed are skipped, and ElementName lines are marked used before the
			// full list goes to the base class.
			if(line.used) {
				continue;
			}
			if(line.key.equalsIgnoreCase("ElementName")) {
				line.used = true;
				this.setVariableName(line.value);
			}
		}
		super.readProperties(lines);
	}
}
