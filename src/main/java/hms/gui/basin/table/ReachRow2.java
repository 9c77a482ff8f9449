/*
 * Holds one kinematic wave reach as editable display strings for a table row. The constructor
 * copies each model value as text. Each setter replaces one string and fires a property change
 * through changeSupport. Each is...Modified method compares the current string with a fresh read
 * of the model so edited cells can be marked. Nothing reaches the model until dispose() parses and
 * writes every field back, and refresh() detaches the two sync helpers the constructor creates.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.ChannelShape;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.KinematicParameter;
import hms.model.basin.routing.NullRouteHandler;
import hms.model.basin.routing.VariableType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ReachRow2 implements Disposable2, ElementView, AttributeSetter{

  private final KWaveOwner basin;
  private final NullRouteHandler basinSync;

  /**
   * Package-visible so BasinNameListener can overwrite it on a rename; getId looks the basin up by
   * this text on every call.
   */
  String name;
  private String initialType;
  private String initialOutflow;
  private String length;
  private String slope;
  private String manningsN;
  private String subReaches;
  private String indexMethod;
  private String indexFlow;
  private String indexCelerity;
  /**
   * Holds the localized shape label, not the enum name; parseShape maps it back and shapeName
   * produces it.
   */
  String shape;
  /**
   * Only one of diameter and width starts with the model's width range, chosen by shape, and the
   * other starts empty; dispose writes whichever one the current shape label selects.
   */
  private String diameter;
  private String width;
  private String sideSlope;
  private String invertElevation;
  /**
   * Package-visible so BasinNameListener fires through the same listeners registered via
   * addPropertyChangeListener.
   */
  final PropertyChangeSupport changeSupport;
  private final BasinEditorBase nameSync;

  public ReachRow2(KWaveOwner basin){
    this.basin = basin;
    this.name = basin.getBasin().getName();
    changeSupport = new PropertyChangeSupport(this);

    // Every field is kept as text, and the toString of each model value read here is the same
    // baseline the is...Modified checks read again later.
    initialType = basin.getInitialVariable().getDisplayString();
    initialOutflow = basin.getInitialOutflow().toString();
    length = basin.getLengthRange().toString();
    slope = basin.getEnergySlopeRange().toString();
    manningsN = basin.getManningsRange().toString();
    subReaches = basin.getStepsRange().toString();
    indexMethod = basin.getIndexType().getDisplayName();
    // An unspecified index method is shown as the default index flow label rather than the
    // unspecified one.
    if(basin.getIndexType().equals(IndexMethod.UNSPECIFIED)){
      indexMethod = defaultIndexMethod().getDisplayName();
    }
    invertElevation = basin.getInvertValue().toString();
    // The celerity comes from copyCelerityValue(), and isIndexCelerityModified compares
    // against the same call.
    indexCelerity = basin.copyCelerityValue().toString();
    indexFlow = basin.getFlowValue().toString();
    shape = shapeName(basin.getShape());
    // A circular channel is sized by its diameter, every other shape by its width
    if(basin.getShape().equals(ChannelShape.CIRCULAR)){
      diameter = basin.getWidthRange().toString();
      width = "";
    }else{
      diameter = "";
      width = basin.getWidthRange().toString();
    }
    sideSlope = basin.getSideSlopeRange().toString();
    // Both helpers are kept in fields so refresh() can detach them later.
    basinSync = new BasinSyncHandler(this, basin);

    // Watches the basin's element so a rename updates name and notifies this row's listeners.
    nameSync = new BasinNameListener(this, basin.getBasin());
  }

  /**
   * Any value not named in the switch, CIRCULAR and UNSPECIFIED_SHAPE included, falls to the
   * circle label, so an unspecified model shape displays as a circle.
   */
  String shapeName(ChannelShape channelShape){
    String name;
    switch (channelShape) {
      case DEEP: name = Messages.getText("Global_KWave_Deep"); break;
      case TRIANGLE: name = Messages.getText("Global_KWave_Triangle"); break;
      case RECTANGLE: name = Messages.getText("Global_KWave_Rectangle"); break;
      case TRAPEZOID: name = Messages.getText("Global_KWave_Trapezoid"); break;
      default: name = Messages.getText("Global_KWave_Circle"); break;
    }
    return name;
  }

  /**
   * Matches labels ignoring case and returns UNSPECIFIED_SHAPE when no label matches; the checks
   * do not stop early, and a null shape throws NullPointerException from equalsIgnoreCase.
   */
  static ChannelShape parseShape(String shape) {
    ChannelShape retval = ChannelShape.UNSPECIFIED_SHAPE;
    if (shape.equalsIgnoreCase(Messages.getText("Global_KWave_Deep"))) {
      retval = ChannelShape.DEEP;
    }
    if (shape.equalsIgnoreCase(Messages.getText("Global_KWave_Triangle"))) {
      retval = ChannelShape.TRIANGLE;
    }
    if (shape.equalsIgnoreCase(Messages.getText("Global_KWave_Rectangle"))) {
      retval = ChannelShape.RECTANGLE;
    }
    if (shape.equalsIgnoreCase(Messages.getText("Global_KWave_Trapezoid"))) {
      retval = ChannelShape.TRAPEZOID;
    }
    if (shape.equalsIgnoreCase(Messages.getText("Global_KWave_Circle"))) {
      retval = ChannelShape.CIRCULAR;
    }
    return retval;
  }

  /**
   * Index flow is the fallback for an unspecified method in both the constructor and
   * isIndexMethodModified.
   */
  private IndexMethod defaultIndexMethod(){
    return IndexMethod.INDEX_FLOW;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getInitialType() {
    return initialType;
  }

  /**
   * PropertyChangeSupport sends no event when the old and new values are equal and non-null, so
   * re-setting the same text notifies nobody.
   */
  public void setInitialType(String initialType) {
    String oldVal = this.initialType;
    this.initialType = initialType;
    changeSupport.firePropertyChange("initialType", oldVal, initialType);
  }

  /**
   * The model is read again on each call, so a change made to the model after construction also
   * makes the row read as modified.
   */
  public boolean isInitialTypeModified(){
    return !(initialType.equals(basin.getInitialVariable().getDisplayString()));
  }

  public String getInvertElevation() {
    return invertElevation;
  }

  public void setInvertElevation(String elevation) {
    String oldVal = invertElevation;
    invertElevation = elevation;
    changeSupport.firePropertyChange("invertElevation", oldVal, elevation);
  }

  /**
   * The comparison is textual, so numbers written differently, such as "1.0" against "1", count as
   * modified.
   */
  public boolean isInvertElevationModified() {
    return !(invertElevation.equals(basin.getInvertValue().toString()));
  }

  public String getIndexCelerity() {
    return indexCelerity;
  }

  public void setIndexCelerity(String celerity) {
    String oldCelerity = this.indexCelerity;
    this.indexCelerity = celerity;
    changeSupport.firePropertyChange("indexCelerity", oldCelerity, celerity);
  }

  public boolean isIndexCelerityModified() {
    return !indexCelerity.equals(basin.copyCelerityValue().toString());
  }

  public String getIndexFlow() {
    return indexFlow;
  }

  public void setIndexFlow(String indexFlow) {
    String oldVal = this.indexFlow;
    this.indexFlow = indexFlow;
    changeSupport.firePropertyChange("indexFlow", oldVal, indexFlow);
  }

  public boolean isIndexFlowModified() {
    return !indexFlow.equals(basin.getFlowValue().toString());
  }

  public String getLength() {
    return length;
  }

  public void setLength(String length) {
    String oldVal = this.length;
    this.length = length;
    changeSupport.firePropertyChange("length", oldVal, length);
  }

  public boolean isLengthModified() {
    return !length.equals(basin.getLengthRange().toString());
  }

  public String getSlope() {
    return slope;
  }

  public void setSlope(String slope) {
    final String oldVal = this.slope;
    this.slope = slope;
    changeSupport.firePropertyChange("slope", oldVal, slope);
  }

  public boolean isSlopeModified() {
    return !slope.equals(basin.getEnergySlopeRange().toString());
  }

  public String getManningsN() {
    return manningsN;
  }

  public void setManningsN(String manningsN) {
    final String oldVal = this.manningsN;
    this.manningsN = manningsN;
    changeSupport.firePropertyChange("manningsN", oldVal, manningsN);
  }

  public boolean isManningsNModified() {
    return !manningsN.equals(basin.getManningsRange().toString());
  }

  public String getSubReaches() {
    return subReaches;
  }

  public void setSubReaches(String subReaches) {
    String oldVal = this.subReaches;
    this.subReaches = subReaches;
    changeSupport.firePropertyChange("subReaches", oldVal, subReaches);
  }

  public boolean isSubReachesModified() {
    return !subReaches.equals(basin.getStepsRange().toString());
  }

  public String getIndexMethod() {
    return indexMethod;
  }

  public void setIndexMethod(String indexMethod) {
    String oldVal = this.indexMethod;
    this.indexMethod = indexMethod;
    changeSupport.firePropertyChange("indexMethod", oldVal, indexMethod);
  }

  /**
   * With the same substitution as the constructor, an untouched row whose model method is
   * UNSPECIFIED compares equal and reads as unmodified.
   */
  public boolean isIndexMethodModified() {
    IndexMethod indexType = basin.getIndexType();
    if(indexType.equals(IndexMethod.UNSPECIFIED)){
      indexType = defaultIndexMethod();
    }
    return !indexMethod.equals(indexType.getDisplayName());
  }

  public String getShape() {
    return shape;
  }

  public void setShape(String shape) {
    String oldVal = this.shape;
    this.shape = shape;
    changeSupport.firePropertyChange("shape", oldVal, shape);
  }

  /**
   * Compared by label, so a model shape of UNSPECIFIED_SHAPE and one of CIRCULAR both match a row
   * showing the circle label.
   */
  public boolean isShapeModified() {
    return !shape.equals(shapeName(basin.getShape()));
  }

  public String getDiameter() {
    return diameter;
  }

  public void setDiameter(String diameter) {
    String oldVal = this.diameter;
    this.diameter = diameter;
    changeSupport.firePropertyChange("diameter", oldVal, diameter);
  }

  /**
   * Reports false whenever the shape label is not the circle label, whatever the diameter text. A
   * circular channel stores its diameter in the model's width range, so that is the baseline.
   */
  public boolean isDiameterModified() {
    boolean result = false;
    if(shape.equals(shapeName(ChannelShape.CIRCULAR))) {
      result = !diameter.equals(basin.getWidthRange().toString());
    }
    return result;
  }

  public String getWidth() {
    return width;
  }

  public void setWidth(String width) {
    String oldVal = this.width;
    this.width = width;
    changeSupport.firePropertyChange("width", oldVal, width);
  }

  /**
   * The mirror of isDiameterModified. If the model is circular with width range "10", the row
   * starts with width "". Switching the label to rectangle makes this compare "" with "10" and
   * report true.
   */
  public boolean isWidthModified() {
    boolean result = false;
    if(!shape.equals(shapeName(ChannelShape.CIRCULAR))) {
      result = !width.equals(basin.getWidthRange().toString());
    }
    return result;
  }

  public String getSideSlope() {
    return sideSlope;
  }

  public void setSideSlope(String sideSlope) {
    String oldVal = this.sideSlope;
    this.sideSlope = sideSlope;
    changeSupport.firePropertyChange("sideSlope", oldVal, sideSlope);
  }

  public boolean isSideSlopeModified() {
    return !sideSlope.equals(basin.getSideSlopeRange().toString());
  }

  public String getInitialOutflow() {
    return initialOutflow;
  }

  public void setInitialOutflow(String initialOutflow) {
    String oldVal = this.initialOutflow;
    this.initialOutflow = initialOutflow;
    changeSupport.firePropertyChange("initialOutflow", oldVal, initialOutflow);
  }

  public boolean isInitialOutflowModified() {
    return !initialOutflow.equals(basin.getInitialOutflow().toString());
  }

  /**
   * Resolved from the current name on each call, so it follows renames applied through
   * BasinNameListener.
   */
  @Override
  public BasinInfo getId() {
    return BasinLookup.of(name);
  }

  // Writes the edited values back; a value the model rejects is cleared
  @Override
  public void dispose() {
    basin.setInitialVariable(VariableType.fromDisplayString(initialType));
    // Status 0 means accepted; any other status is followed by the same setter called with an
    // empty string.
    if(basin.setInitialOutflow(initialOutflow) != 0){
      basin.setInitialOutflow("");
    }
    if(basin.setLengthFromString(length) != 0){
      basin.setLengthFromString("");
    }
    if(basin.setEnergySlopeFromString(slope) != 0){
      basin.setEnergySlopeFromString("");
    }
    if(basin.setManningsNFromString(manningsN) != 0){
      basin.setManningsNFromString("");
    }
    if(basin.setStepsFromString(subReaches) != 0){
      basin.setStepsFromString("");
    }

    // Set without a status check, like the initial type, so an unrecognized label is not cleared
    // here.
    basin.setIndexType(IndexMethod.fromDisplayName(indexMethod));

    if(basin.setFlowFromString(indexFlow) != 0){
      basin.setFlowFromString("");
    }
    if(basin.setCelerityFromString(indexCelerity) != 0){
      basin.setCelerityFromString("");
    }
    // The label is turned back into the enum and then into its toString text, so an unmatched
    // label sends UNSPECIFIED_SHAPE's text. The shape is written before applyShape, which picks
    // diameter or width by the same parsed shape.
    if(basin.setShape(parseShape(shape).toString()) != 0){
      basin.setShape("");
    }
    applyShape();
    if(basin.setSideSlopeFromString(sideSlope) != 0){
      basin.setSideSlopeFromString("");
    }
    if(basin.setInvertFromString(invertElevation) != 0){
      basin.setInvertFromString("");
    }
  }



  /**
   * Diameter and width both go through setWidthFromString, matching how the constructor split the
   * model's width range by shape.
   */
  private void applyShape(){
    if(ChannelShape.CIRCULAR.equals(parseShape(shape))){
      if(basin.setWidthFromString(diameter) != 0){
        basin.setWidthFromString("");
      }
    }else{
      if(basin.setWidthFromString(width) != 0){
        basin.setWidthFromString("");
      }
    }
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Only detaches the helpers made in the constructor; no values are reloaded and the row's
   * strings keep their current text.
   */
  @Override
  public void refresh() {
    basinSync.detach();
    nameSync.detach();
  }

  /**
   * Only the four attributes whose unqualified labels (getLabel(false)) match are accepted. Each
   * goes through its normal setter so listeners are notified, and any other name throws
   * IllegalArgumentException.
   */
  @Override
  public void setAttribute(String attribute, String value) {
    if(attribute.equals(KinematicParameter.INITIAL_OUTFLOW.getLabel(false))){
      setInitialOutflow(value);
    }else if(attribute.equals(KinematicParameter.INVERT_ELEV.getLabel(false))){
      setInvertElevation(value);
    }else if(attribute.equals(KinematicParameter.INDEX_FLOW.getLabel(false))){
      setIndexFlow(value);
    }else if(attribute.equals(KinematicParameter.INDEX_CELERITY.getLabel(false))){
      setIndexCelerity(value);
    }else{
      throw new IllegalArgumentException("Invalid parameter = " + attribute);
    }
  }
}
