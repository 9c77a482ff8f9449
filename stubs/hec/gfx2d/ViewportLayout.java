// Stand-in for hec.gfx2d.ViewportLayout (outside library, not served): what one viewport of a PlotLayout will show (curves per y axis, axis captions and names).
package hec.gfx2d;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewportLayout {
    final double weight;
    final List<Object[]> curves = new ArrayList<>();
    final Map<String, String> axisLabels = new LinkedHashMap<>();
    final Map<String, String> axisNames = new LinkedHashMap<>();

    ViewportLayout(double weight) {
        this.weight = weight;
    }

    /** axis is "Y1" or "Y2". */
    public void addCurve(String axis, G2dObject data, G2dLineProperties properties) {
        curves.add(new Object[] {axis, data, properties});
    }

    public void addCurve(String axis, G2dObject data) {
        addCurve(axis, data, null);
    }

    public void setAxisLabel(String axis, String label) {
        axisLabels.put(axis, label);
    }

    public void setAxisName(String axis, String name) {
        axisNames.put(axis, name);
    }
}
