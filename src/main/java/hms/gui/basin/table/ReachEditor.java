/*
 * Holds editable text copies of a Muskingum-Cunge reach's routing and channel parameters for a
 * table view. The constructor reads each model value into a display string, with defaults and a
 * placeholder for unset values, and loadSection/createBaseflowView fill only the fields that
 * belong to the channel's shape. Setters fire property changes through changeSupport, which the
 * package helpers NameEditor, EightPointEditor and TabularEditor also drive when model names
 * change. Each isXChanged method compares the current string with a freshly formatted model value.
 * dispose writes every field back, setting the channel type before the shape-specific values that
 * depend on it.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.CircularSection;
import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.MuskingumCungeRouteBase;
import hms.model.basin.routing.MuskingumCungeRoute;
import hms.model.basin.routing.RectangularChannel;
import hms.model.basin.routing.RouteParameter;
import hms.model.basin.routing.SpaceTimeMethod;
import hms.model.basin.routing.TabularReach;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.TriangularSection;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataObserver;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ReachEditor implements Disposable2, ElementView, AttributeSetter {
    /**
     * The model being edited; it is read in the constructor and in the isXChanged checks, and
     * written only by dispose.
     */
    private final MuskingumCungeRoute reach;
    private final MuskingumCungeRouteBase reachController;
    /**
     * Package-visible so NameEditor can assign the new basin name directly before firing the
     * change.
     */
    String name;
    /**
     * The parameter fields hold display strings, not parsed values; parsing and rejection happen
     * only in the model setters that dispose calls.
     */
    private String initialType;
    private String initialOutflow;
    private String length;
    private String slope;
    private String manningsN;
    private String spaceTimeMethod;
    private String subReaches;
    private String subInterval;
    private String indexMethod;
    private String indexFlow;
    private String indexCelerity;
    /**
     * Holds the localized label from shapeLabel; dispose turns it back into a ChannelShape with
     * shapeFromLabel, so an unrecognized label yields UNKNOWN.
     */
    String shape;
    /**
     * These start empty because createBaseflowView assigns only the fields of the current shape; a
     * trapezoid reach, for example, leaves diameter and both side Manning's n values at their
     * initial empty value.
     */
    private String diameter = "";
    private String width = "";
    private String sideSlope = "";
    private String leftManningsN = "";
    private String rightManningsN = "";
    /**
     * Cross-section and table names use defaultName when unset; the constructor assigns it before
     * loadSection, so shapes that don't own these fields keep it.
     */
    private String crossSection;
    private String elevationDischarge;
    private String elevationArea;
    private String elevationWidth;
    private String elevationPerimeter;
    private String invertElevation;
    /**
     * Package-visible so NameEditor can fire the "name" event on this editor's behalf.
     */
    final PropertyChangeSupport changeSupport;
    private final BasinEditorBase nameModel;
    /**
     * Localized placeholder that isCrossSectionChanged and the elevation checks compare against;
     * empty model names are normalized to it wherever they are read.
     */
    public static final String defaultName = Messages.getString("Global_MCunge_TableNoName");

    /**
     * Order matters: placeholders are set before loadSection, which overwrites only those of the
     * current shape, and the two listener helpers are created last, so they start from fully
     * populated fields.
     */
    public ReachEditor(MuskingumCungeRoute reach) {
        this.reach = reach;
        this.name = reach.getBasin().getName();
        this.changeSupport = new PropertyChangeSupport(this);
        this.initialType = reach.getInitialType().getDisplayString();
        this.initialOutflow = reach.getInitialOutflow().toString();
        this.spaceTimeMethod = reach.getSpaceTimeMethod().getDisplayString();
        // An unset subreach count is shown as "1", the same default isSubReachesChanged uses, so
        // an untouched field compares as unchanged.
        this.subReaches = "1";
        if (reach.getSubreaches().isSet())
            this.subReaches = reach.getSubreaches().toString();
        this.subInterval = reach.getRouteTimeStepRange().toString();
        this.indexMethod = reach.getIndexMethod().getDisplayName();
        // UNSPECIFIED is shown as the default index method, matching the mapping in
        // isIndexMethodChanged.
        if (reach.getIndexMethod().equals(IndexMethod.UNSPECIFIED))
            this.indexMethod = defaultFlowMethod().getDisplayName();
        this.indexCelerity = reach.getIndexCelerity().toString();
        this.indexFlow = reach.getIndexFlow().toString();
        this.shape = shapeLabel(reach.getChannelType());
        this.elevationDischarge = defaultName;
        this.elevationPerimeter = defaultName;
        this.elevationWidth = defaultName;
        this.elevationArea = defaultName;
        this.crossSection = defaultName;
        this.invertElevation = reach.getInvert().toString();
        loadSection();
        // Kept in a field so refresh can detach it.
        this.reachController = new ReachListener(this, reach);
        // The name helper assigns name and fires "name" through changeSupport whenever its
        // onPropertyChanged runs.
        this.nameModel = new NameEditor(this, reach.getBasin());
    }

    /**
     * Reads the length, slope and Manning's n common to all shapes, then hands the same element to
     * createBaseflowView for the shape-specific values.
     */
    private void loadSection() {
        // Without a channel yet, a trapezoid section is used
        BasinElement element = reach.getChannel() == null ? new TrapezoidSection(reach) : reach.getChannel();
        // createBaseflowView picks its cast from reach.getChannelType(), so the type is first
        // aligned with the section actually read; a mismatched type would cast the element to the
        // wrong class.
        reach.setChannelType(element.getShape());
        this.length = element.getLength().toString();
        this.slope = element.getSlope().toString();
        this.manningsN = element.getManningsN().toString();
        createBaseflowView(element);
    }

    /**
     * Each branch casts the element to the class of the reach's channel type and fills only that
     * shape's fields; a type matching no branch leaves every shape field at its initial value.
     * Eight-point and tabular sections also get a helper that forwards later name changes into
     * this editor.
     */
    private void createBaseflowView(BasinElement element) {
        if (reach.getChannelType().equals(ChannelShape.CIRCULAR)) {
            CircularSection circular = (CircularSection) element;
            this.diameter = circular.getDiameterValue().toString();
        } else if (reach.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
            EightPointCrossSection eightPoint = (EightPointCrossSection) element;
            this.leftManningsN = eightPoint.getLeftManningsNValue().toString();
            this.rightManningsN = eightPoint.getRightManningsNValue().toString();
            this.crossSection = eightPoint.getCrossSectionName();
            // An empty section name is shown as the placeholder, the same normalization
            // isCrossSectionChanged applies.
            if (crossSection.isEmpty())
                crossSection = defaultName;
            bindEightPointEditor(eightPoint);
        } else if (reach.getChannelType().equals(ChannelShape.RECTANGULAR)) {
            RectangularChannel rectangular = (RectangularChannel) element;
            this.width = rectangular.getBottomWidthQuantity().toString();
        } else if (reach.getChannelType().equals(ChannelShape.TABULAR)) {
            TabularReach tabularReach = (TabularReach) element;
            // Each table name is shown only if resolveTableName accepts it for the matching
            // paired-data type; otherwise the placeholder is shown.
            this.elevationDischarge = resolveTableName(tabularReach.getFlowTableName(), hms.model.data.PairedDataType.STAGE_FLOW_TABLE);
            this.elevationArea = resolveTableName(tabularReach.getAreaTableName(), hms.model.data.PairedDataType.ELEVATION_AREA_TABLE);
            this.elevationWidth = resolveTableName(tabularReach.getWidthTableName(), hms.model.data.PairedDataType.ELEVATION_WIDTH_TABLE);
            this.elevationPerimeter = resolveTableName(tabularReach.getPerimeterTableName(), hms.model.data.PairedDataType.ELEVATION_PERIMETER_TABLE);
            bindTabularEditor(tabularReach);
        } else if (reach.getChannelType().equals(ChannelShape.TRAPEZOID)) {
            TrapezoidSection trapezoid = (TrapezoidSection) element;
            this.width = trapezoid.getBottomWidthQuantity().toString();
            this.sideSlope = trapezoid.getSideSlopeQuantity().toString();
        } else if (reach.getChannelType().equals(ChannelShape.TRIANGULAR)) {
            TriangularSection triangle = (TriangularSection) element;
            this.sideSlope = triangle.getSideSlopeQuantity().toString();
        }
    }

    /**
     * The helper receives this editor as owner and calls setCrossSection on it; no reference to it
     * is kept here.
     */
    private void bindEightPointEditor(EightPointCrossSection eightPoint) {
        new EightPointEditor(this, eightPoint);
    }

    private void bindTabularEditor(TabularReach tabularReach) {
        new TabularEditor(this, tabularReach);
    }

    /**
     * Returns tableName only when it is non-null, non-empty and
     * ProjectDataRegistry.getTypedElement returns an element for that name and type; a null or
     * empty name, or a failed lookup, yields defaultName.
     */
    private String resolveTableName(String tableName, hms.model.data.PairedDataType type) {
        String result = defaultName;
        DataObserver observer = ProjectDataRegistry.getTypedElement(tableName, type);
        if (tableName != null && !tableName.isEmpty() && observer != null) {
            result = tableName;
        }

        return result;
    }

    /**
     * The default branch covers CIRCULAR and every other value, UNKNOWN included, so any shape
     * without its own case is labeled as a circle.
     */
    private String shapeLabel(ChannelShape channelShape) {
        String label;
        switch (channelShape) {
            case EIGHT_POINT -> label = Messages.getString("Global_MCunge_8Point");
            case TRIANGULAR -> label = Messages.getString("Global_MCunge_Triangle");
            case RECTANGULAR -> label = Messages.getString("Global_MCunge_Rectangle");
            case TRAPEZOID -> label = Messages.getString("Global_MCunge_Trapezoid");
            case TABULAR -> label = Messages.getString("Global_MCunge_Tabular");
            default -> label = Messages.getString("Global_MCunge_Circle");
        }
        return label;
    }

    /**
     * Compares case-insensitively against each localized label in turn. The checks are
     * independent, so if two labels were equal the later one would win. A label that matches none
     * of them returns UNKNOWN.
     */
    static ChannelShape shapeFromLabel(String label) {
        ChannelShape result = ChannelShape.UNKNOWN;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_8Point"))) result = ChannelShape.EIGHT_POINT;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_Triangle")))
            result = ChannelShape.TRIANGULAR;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_Rectangle")))
            result = ChannelShape.RECTANGULAR;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_Trapezoid")))
            result = ChannelShape.TRAPEZOID;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_Circle"))) result = ChannelShape.CIRCULAR;
        if (label.equalsIgnoreCase(Messages.getString("Global_MCunge_Tabular"))) result = ChannelShape.TABULAR;
        return result;
    }

    /**
     * Used wherever the model reports UNSPECIFIED, so the display and change detection both treat
     * it as INDEX_FLOW.
     */
    private IndexMethod defaultFlowMethod() {
        return IndexMethod.INDEX_FLOW;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getInitialType() {
        return this.initialType;
    }

    /**
     * Each setter stores the string and fires a property change with the old and new values;
     * PropertyChangeSupport sends nothing when both are equal and non-null, so setting the same
     * value again is silent.
     */
    public void setInitialType(String initialType) {
        String oldValue = this.initialType;
        this.initialType = initialType;
        this.changeSupport.firePropertyChange("initialType", oldValue, initialType);
    }

    /**
     * Each isXChanged check formats the model's current value again and compares strings, so a
     * value written differently counts as changed, for example "1.0" typed against a model value
     * that formats as "1".
     */
    public boolean isInitialTypeChanged() {
        return !initialType.equals(reach.getInitialType().getDisplayString());
    }

    public String getInvertElevation() {
        return this.invertElevation;
    }

    public void setInvertElevation(String invertElevation) {
        String oldValue = this.invertElevation;
        this.invertElevation = invertElevation;
        this.changeSupport.firePropertyChange("invertElevation", oldValue, invertElevation);
    }

    public boolean isInvertElevationChanged() {
        return !invertElevation.equals(reach.getInvert().toString());
    }

    public String getIndexCelerity() {
        return this.indexCelerity;
    }

    public void setIndexCelerity(String indexCelerity) {
        String oldValue = this.indexCelerity;
        this.indexCelerity = indexCelerity;
        this.changeSupport.firePropertyChange("indexCelerity", oldValue, indexCelerity);
    }

    public boolean isIndexCelerityChanged() {
        return !indexCelerity.equals(reach.getIndexCelerity().toString());
    }

    public String getIndexFlow() {
        return this.indexFlow;
    }

    public void setIndexFlow(String indexFlow) {
        String oldValue = this.indexFlow;
        this.indexFlow = indexFlow;
        this.changeSupport.firePropertyChange("indexFlow", oldValue, indexFlow);
    }

    public boolean isIndexFlowChanged() {
        return !indexFlow.equals(reach.getIndexFlow().toString());
    }

    public String getLength() {
        return this.length;
    }

    public void setLength(String newLength) {
        String oldValue = this.length;
        this.length = newLength;
        this.changeSupport.firePropertyChange("length", oldValue, newLength);
    }

    /**
     * The channel-level checks read reach.getChannel() on every call, comparing with the channel
     * the model holds at that moment.
     */
    public boolean isLengthChanged() {
        return !this.length.equals(reach.getChannel().getLength().toString());
    }

    public String getSlope() {
        return this.slope;
    }

    public void setSlope(String slope) {
        String oldValue = this.slope;
        this.slope = slope;
        this.changeSupport.firePropertyChange("slope", oldValue, slope);
    }

    public boolean isSlopeChanged() {
        return !this.slope.equals(reach.getChannel().getSlope().toString());
    }

    public String getManningsN() {
        return this.manningsN;
    }

    public void setManningsN(String newManningsN) {
        String oldValue = this.manningsN;
        this.manningsN = newManningsN;
        this.changeSupport.firePropertyChange("manningsN", oldValue, newManningsN);
    }

    public boolean isManningsNChanged() {
        return !this.manningsN.equals(reach.getChannel().getManningsN().toString());
    }

    public String getSpaceTimeMethod() {
        return this.spaceTimeMethod;
    }

    public void setSpaceTimeMethod(String spaceTimeMethod) {
        String oldValue = this.spaceTimeMethod;
        this.spaceTimeMethod = spaceTimeMethod;
        this.changeSupport.firePropertyChange("spaceTimeMethod", oldValue, spaceTimeMethod);
    }

    public boolean isSpaceTimeMethodChanged() {
        return !spaceTimeMethod.equals(reach.getSpaceTimeMethod().getDisplayString());
    }

    public String getSubReaches() {
        return this.subReaches;
    }

    public void setSubReaches(String subReaches) {
        String oldValue = this.subReaches;
        this.subReaches = subReaches;
        this.changeSupport.firePropertyChange("subReaches", oldValue, subReaches);
    }

    /**
     * Applies the same "1" default as the constructor, so an unset model count and a displayed "1"
     * compare as unchanged.
     */
    public boolean isSubReachesChanged() {
        String modelSubReaches = "1";
        if (reach.getSubreaches().isSet())
            modelSubReaches = reach.getSubreaches().toString();
        return !subReaches.equals(modelSubReaches);
    }

    public String getSubInterval() {
        return this.subInterval;
    }

    public void setSubInterval(String newSubInterval) {
        String oldValue = this.subInterval;
        this.subInterval = newSubInterval;
        this.changeSupport.firePropertyChange("subInterval", oldValue, newSubInterval);
    }

    public boolean isSubIntervalChanged() {
        return !this.subInterval.equals(reach.getRouteTimeStepRange().toString());
    }

    public String getIndexMethod() {
        return this.indexMethod;
    }

    public void setIndexMethod(String indexMethod) {
        String oldValue = this.indexMethod;
        this.indexMethod = indexMethod;
        this.changeSupport.firePropertyChange("indexMethod", oldValue, indexMethod);
    }

    /**
     * Maps UNSPECIFIED to the default method before comparing, mirroring the constructor.
     */
    public boolean isIndexMethodChanged() {
        IndexMethod indexMethodType = reach.getIndexMethod();
        if (indexMethodType.equals(IndexMethod.UNSPECIFIED))
            indexMethodType = defaultFlowMethod();
        return !indexMethod.equals(indexMethodType.getDisplayName());
    }

    public String getShape() {
        return this.shape;
    }

    public void setShape(String newShape) {
        String oldValue = this.shape;
        this.shape = newShape;
        this.changeSupport.firePropertyChange("shape", oldValue, newShape);
    }

    /**
     * Compares labels, not shapes, so the text must equal shapeLabel's output exactly; the same
     * label in a different letter case counts as changed even though shapeFromLabel accepts it.
     */
    public boolean isShapeChanged() {
        return !this.shape.equals(shapeLabel(reach.getChannelType()));
    }

    public String getDiameter() {
        return this.diameter;
    }

    public void setDiameter(String newDiameter) {
        String oldValue = this.diameter;
        this.diameter = newDiameter;
        this.changeSupport.firePropertyChange("diameter", oldValue, newDiameter);
    }

    /**
     * Reports a change whenever the model's channel is not circular, since there is no model
     * diameter to compare; a trapezoid model, for example, returns true even when diameter is
     * empty.
     */
    public boolean isDiameterChanged() {
        boolean changed = true;
        if (reach.getChannelType().equals(ChannelShape.CIRCULAR))
            changed = !diameter.equals(((CircularSection) reach.getChannel()).getDiameterValue().toString());
        return changed;
    }

    public String getWidth() {
        return this.width;
    }

    public void setWidth(String newWidth) {
        String oldValue = this.width;
        this.width = newWidth;
        this.changeSupport.firePropertyChange("width", oldValue, newWidth);
    }

    /**
     * Only rectangular and trapezoid channels carry a bottom width; for any other model shape the
     * width counts as changed.
     */
    public boolean isWidthChanged() {
        boolean changed = true;
        if (reach.getChannelType().equals(ChannelShape.RECTANGULAR)) {
            changed = !width.equals(((RectangularChannel) reach.getChannel()).getBottomWidthQuantity().toString());
        } else if (reach.getChannelType().equals(ChannelShape.TRAPEZOID))
            changed = !width.equals(((TrapezoidSection) reach.getChannel()).getBottomWidthQuantity().toString());
        return changed;
    }

    public String getSideSlope() {
        return this.sideSlope;
    }

    public void setSideSlope(String newSideSlope) {
        String oldValue = this.sideSlope;
        this.sideSlope = newSideSlope;
        this.changeSupport.firePropertyChange("sideSlope", oldValue, newSideSlope);
    }

    /**
     * Only trapezoid and triangular channels carry a side slope; every other model shape reports a
     * change.
     */
    public boolean isSideSlopeChanged() {
        boolean changed = true;
        if (reach.getChannelType().equals(ChannelShape.TRAPEZOID)) {
            changed = !sideSlope.equals(((TrapezoidSection) reach.getChannel()).getSideSlopeQuantity().toString());
        } else if (reach.getChannelType().equals(ChannelShape.TRIANGULAR))
            changed = !sideSlope.equals(((TriangularSection) reach.getChannel()).getSideSlopeQuantity().toString());
        return changed;
    }

    public String getInitialOutflow() {
        return this.initialOutflow;
    }

    public void setInitialOutflow(String newInitialOutflow) {
        String oldValue = this.initialOutflow;
        this.initialOutflow = newInitialOutflow;
        this.changeSupport.firePropertyChange("initialOutflow", oldValue, newInitialOutflow);
    }

    public boolean isInitialOutflowChanged() {
        return !this.initialOutflow.equals(reach.getInitialOutflow().toString());
    }

    public String getLeftManningsN() {
        return this.leftManningsN;
    }

    public void setLeftManningsN(String newLeftManningsN) {
        String oldValue = this.leftManningsN;
        this.leftManningsN = newLeftManningsN;
        this.changeSupport.firePropertyChange("leftManningsN", oldValue, newLeftManningsN);
    }

    /**
     * Only an eight-point model has side Manning's n values to compare against; for other shapes
     * any value counts as changed.
     */
    public boolean isLeftManningsNChanged() {
        boolean changed = true;
        if (reach.getChannelType().equals(ChannelShape.EIGHT_POINT))
            changed = !leftManningsN.equals(((EightPointCrossSection) reach.getChannel()).getLeftManningsNValue().toString());
        return changed;
    }

    public String getRightManningsN() {
        return this.rightManningsN;
    }

    public void setRightManningsN(String newRightManningsN) {
        String oldValue = this.rightManningsN;
        this.rightManningsN = newRightManningsN;
        this.changeSupport.firePropertyChange("rightManningsN", oldValue, newRightManningsN);
    }

    /**
     * Same rule as isLeftManningsNChanged, applied to the right side.
     */
    public boolean isRightManningsNChanged() {
        boolean changed = true;
        if (reach.getChannelType().equals(ChannelShape.EIGHT_POINT))
            changed = !rightManningsN
                .equals(((EightPointCrossSection) reach.getChannel()).getRightManningsNValue().toString());
        return changed;
    }

    public String getCrossSection() {
        return this.crossSection;
    }

    public void setCrossSection(String newCrossSection) {
        String oldValue = this.crossSection;
        this.crossSection = newCrossSection;
        this.changeSupport.firePropertyChange("crossSection", oldValue, newCrossSection);
    }

    /**
     * For a model that is not eight-point, the name counts as changed unless it is still the
     * placeholder. For an eight-point model it is compared with the section name, with an empty
     * name standing for the placeholder. For example, an empty section name and a field holding
     * defaultName compare as unchanged.
     */
    public boolean isCrossSectionChanged() {
        boolean changed = !crossSection.equals(defaultName);
        if (reach.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
            String sectionName = ((EightPointCrossSection) reach.getChannel()).getCrossSectionName();
            if (sectionName.isEmpty())
                sectionName = defaultName;
            changed = !crossSection.equals(sectionName);
        }
        return changed;
    }

    public String getElevationDischarge() {
        return this.elevationDischarge;
    }

    public void setElevationDischarge(String newElevationDischarge) {
        String oldValue = this.elevationDischarge;
        this.elevationDischarge = newElevationDischarge;
        this.changeSupport.firePropertyChange("elevationDischarge", oldValue, newElevationDischarge);
    }

    /**
     * Same pattern as isCrossSectionChanged for the flow table: outside a tabular model only a
     * non-placeholder name is a change, and inside one an empty model name stands for the
     * placeholder.
     */
    public boolean isElevationDischargeChanged() {
        boolean changed = !elevationDischarge.equals(defaultName);
        if (reach.getChannelType().equals(ChannelShape.TABULAR)) {
            String tableName = ((TabularReach) reach.getChannel()).getFlowTableName();
            if (tableName.isEmpty())
                tableName = defaultName;
            changed = !elevationDischarge.equals(tableName);
        }
        return changed;
    }

    public String getElevationArea() {
        return this.elevationArea;
    }

    public void setElevationArea(String newElevationArea) {
        String oldValue = this.elevationArea;
        this.elevationArea = newElevationArea;
        this.changeSupport.firePropertyChange("elevationArea", oldValue, newElevationArea);

    }

    /**
     * Same rule as isElevationDischargeChanged, applied to the area table.
     */
    public boolean isElevationAreaChanged() {
        boolean changed = !elevationArea.equals(defaultName);
        if (reach.getChannelType().equals(ChannelShape.TABULAR)) {
            String tableName = ((TabularReach) reach.getChannel()).getAreaTableName();
            if (tableName.isEmpty())
                tableName = defaultName;
            changed = !elevationArea.equals(tableName);
        }
        return changed;
    }

    public String getElevationWidth() {
        return this.elevationWidth;
    }

    public void setElevationWidth(String newElevationWidth) {
        String oldValue = this.elevationWidth;
        this.elevationWidth = newElevationWidth;
        this.changeSupport.firePropertyChange("elevationWidth", oldValue, newElevationWidth);
    }

    /**
     * Same rule as isElevationDischargeChanged, applied to the width table.
     */
    public boolean isElevationWidthChanged() {
        boolean changed = !elevationWidth.equals(defaultName);
        if (reach.getChannelType().equals(ChannelShape.TABULAR)) {
            String tableName = ((TabularReach) reach.getChannel()).getWidthTableName();
            if (tableName.isEmpty())
                tableName = defaultName;
            changed = !elevationWidth.equals(tableName);
        }
        return changed;
    }

    public String getElevationPerimeter() {
        return this.elevationPerimeter;
    }

    public void setElevationPerimeter(String newElevationPerimeter) {
        String oldValue = this.elevationPerimeter;
        this.elevationPerimeter = newElevationPerimeter;
        this.changeSupport.firePropertyChange("elevationPerimeter", oldValue, newElevationPerimeter);
    }

    /**
     * Same rule as isElevationDischargeChanged, applied to the perimeter table.
     */
    public boolean isElevationPerimeterChanged() {
        boolean changed = !this.elevationPerimeter.equals(defaultName);
        if (reach.getChannelType().equals(ChannelShape.TABULAR)) {
            String tableName = ((TabularReach) reach.getChannel()).getPerimeterTableName();
            if (tableName.isEmpty())
                tableName = defaultName;
            changed = !this.elevationPerimeter.equals(tableName);
        }
        return changed;
    }

    /**
     * Looks the basin up by the editor's current name, which NameEditor updates on renames.
     */
    @Override
    public BasinInfo getId() {
        return BasinLookup.of(this.name);
    }

    /**
     * Commits every field to the model. The channel type is set from the shape label before
     * applyShapeDimensions, applySideSlope and the eight-point and tabular blocks, because each of
     * them casts reach.getChannel() to the class of that type.
     */
    @Override
    public void dispose() {
        // The model setters return non-zero when a value is rejected; the value is then cleared
        this.reach.setInitialType(VariableType.fromDisplayString(this.initialType));
        if (this.reach.setInitialOutflow(this.initialOutflow) != 0)
            this.reach.setInitialOutflow("");
        // Length, slope and Manning's n are written to whatever channel the reach holds before its
        // type is set below.
        if (this.reach.getChannel().setLength(this.length) != 0)
            this.reach.getChannel().setLength("");
        if (this.reach.getChannel().setSlope(this.slope) != 0)
            this.reach.getChannel().setSlope("");
        if (this.reach.getChannel().setManningsN(this.manningsN) != 0)
            this.reach.getChannel().setManningsN("");
        // Display strings are turned back into enum values here; the results of these setters are
        // not checked.
        this.reach.setSpaceTimeMethod(SpaceTimeMethod.fromDisplayString(this.spaceTimeMethod));
        if (this.reach.setSubreaches(this.subReaches) != 0)
            this.reach.setSubreaches("");
        if (this.reach.setSubInterval(this.subInterval) != 0)
            this.reach.setSubInterval("");
        this.reach.setIndexMethod(IndexMethod.fromDisplayName(this.indexMethod));
        if (this.reach.setIndexFlow(this.indexFlow) != 0)
            this.reach.setIndexFlow("");
        if (this.reach.setIndexCelerity(this.indexCelerity) != 0)
            this.reach.setIndexCelerity("");
        // An unmatched label gives UNKNOWN, for which neither applyShapeDimensions nor
        // applySideSlope takes any branch.
        this.reach.setChannelType(shapeFromLabel(this.shape));
        applyShapeDimensions();
        applySideSlope();
        // Side roughness and the section name are written only when the type is now eight-point,
        // casting the reach's channel after the type change.
        if (this.reach.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
            EightPointCrossSection eightPoint = (EightPointCrossSection) this.reach.getChannel();
            eightPoint.setLeftManningsN(this.leftManningsN);
            eightPoint.setRightManningsN(this.rightManningsN);
            eightPoint.setCrossSectionName(this.crossSection);
        }
        // The four table names are written as shown, with no result checked.
        if (this.reach.getChannelType().equals(ChannelShape.TABULAR)) {
            TabularReach tabularReach = (TabularReach) this.reach.getChannel();
            tabularReach.setFlowTableName(this.elevationDischarge);
            tabularReach.setAreaTableName(this.elevationArea);
            tabularReach.setWidthTableName(this.elevationWidth);
            tabularReach.setPerimeterTableName(this.elevationPerimeter);
        }
        // The invert is written last; a rejected value is cleared like the others.
        if (this.reach.setInvert(this.invertElevation) != 0)
            this.reach.setInvert("");
    }

    /**
     * Picks the section class from the editor's shape label, so it must run after dispose has set
     * the channel type from that label; otherwise the cast could meet a channel of another class.
     * A rejected slope is cleared, as in dispose.
     */
    private void applySideSlope() {
        if (ChannelShape.TRAPEZOID.equals(shapeFromLabel(shape))) {
            TrapezoidSection section = (TrapezoidSection) reach.getChannel();
            if (section.setSideSlope(sideSlope) != 0)
                section.setSideSlope("");
        } else if (ChannelShape.TRIANGULAR.equals(shapeFromLabel(shape))) {
            TriangularSection section = (TriangularSection) reach.getChannel();
            if (section.setSideSlope(sideSlope) != 0)
                section.setSideSlope("");
        }
    }

    /**
     * Circular sections take a diameter, and rectangular and trapezoid sections a bottom width;
     * triangular, eight-point and tabular shapes get no dimension here. Like applySideSlope, it
     * depends on running after the type change.
     */
    private void applyShapeDimensions() {
        if (ChannelShape.CIRCULAR.equals(shapeFromLabel(shape))) {
            CircularSection circular = (CircularSection) reach.getChannel();
            if (circular.setDiameterByName(diameter) != 0)
                circular.setDiameterByName("");
        } else if (ChannelShape.RECTANGULAR.equals(shapeFromLabel(shape))) {
            RectangularChannel rectangular = (RectangularChannel) reach.getChannel();
            if (rectangular.setBottomWidth(width) != 0)
                rectangular.setBottomWidth("");
        } else if (ChannelShape.TRAPEZOID.equals(shapeFromLabel(shape))) {
            TrapezoidSection section = (TrapezoidSection) reach.getChannel();
            if (section.setBottomWidth(width) != 0)
                section.setBottomWidth("");
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);

    }

    /**
     * Listeners get every setter's event, including the names that the helper editors forward.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Detaches the helpers the constructor stored in fields.
     */
    @Override
    public void refresh() {
        this.reachController.detach();
        this.nameModel.detach();
    }

    /**
     * Maps a parameter label, in the form getLabel(false) returns, to its setter, so the change
     * fires like any other edit. Only these six route parameters are accepted; any other name
     * throws IllegalArgumentException.
     */
    @Override
    public void setAttribute(String name, String value) {
        if (name.equals(RouteParameter.INITIAL_OUTFLOW.getLabel(false)))
            setInitialOutflow(value);
        else if (name.equals(RouteParameter.INVERT_ELEV.getLabel(false)))
            setInvertElevation(value);
        else if (name.equals(RouteParameter.INDEX_FLOW.getLabel(false)))
            setIndexFlow(value);
        else if (name.equals(RouteParameter.INDEX_CELERITY.getLabel(false)))
            setIndexCelerity(value);
        else if (name.equals(RouteParameter.NUMBER_SUBREACHES.getLabel(false)))
            setSubReaches(value);
        else if (name.equals(RouteParameter.ROUTE_TIME_STEP.getLabel(false)))
            setSubInterval(value);
        else
            throw new IllegalArgumentException("Invalid parameter = " + name);
    }
}
