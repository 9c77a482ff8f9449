package hms.gui.basin;

import hms.NodeType;
import hms.model.Parameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.PlaneSegment;
import hms.model.basin.transform.ReachParameter;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of one overland plane (1 or 2) of a subbasin's kinematic wave transform: length, slope,
 * roughness, percent of the subbasin area and number of routing steps.
 */
public class KinematicPlanePanel extends BasinEditorBase {

    protected final int number;
    protected PlaneSegment plane;

    protected JLabel elementNameLabel;
    protected ParameterRows rows;
    private hms.model.BasinEditorBase observer;

    public KinematicPlanePanel(Subbasin subbasin, int number, BasinModel2 basinModel) {
        super(subbasin, basinModel);
        this.number = number;
        if (subbasin.getTransform() instanceof KinematicWave) {
            plane = ((KinematicWave) subbasin.getTransform()).getPlane(number);
            // shows the values the Parameters > Transform > Kinematic Wave table applies, so an
            // apply of the tab (as File > Save does) does not write the old ones back; only this
            // plane's, so the other plane's tab applied on a tab switch keeps what is typed here
            observer = new hms.model.BasinEditorBase(subbasin) {
                @Override
                public void onEvent(Parameter<?> p) {
                    if (p.getOwner() instanceof ReachParameter r && r.name().startsWith("PLANE" + number + "_")) {
                        reload();
                    }
                }
            };
        }
        buildUi();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (observer != null) {
            observer.detach();
        }
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.BASIN) && rows.isModified();
    }

    @Override
    public boolean apply() {
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.reload();
            }
        });
    }

    @Override
    public void onNameChanged(String name) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                elementNameLabel.setText(name);
            }
        });
    }

    @Override
    public void buildUi() {
        super.buildUi();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(subbasin.getName());

        rows = new ParameterRows(subbasin.getUnitSystem());
        PlaneSegment p = plane;
        if (p != null) {
            rows.add("TKW_Plane_Length", p::getLength, p::setLength);
            rows.add("TKW_Plane_Slope", p::getSlope, p::setSlope);
            rows.add("TKW_Plane_Roughness", p::getRoughness, p::setRoughness);
            rows.add("TKW_Plane_Area", p::getPercentArea, p::setPercentArea);
            rows.add("TKW_Plane_Steps", p::getRoutingSteps, p::setRoutingSteps);
        }
        rows.setEnabled(p != null && basinModel.savePermitted());

        setLayout(createFormLayout(2 + rows.size()));
        add(headerLabel);
        add(statusLabel);
        add(createHiddenButton());
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
