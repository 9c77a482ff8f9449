/*
 * Forwards deposition context callbacks to a ParamsEditor. The four parameter values go to its
 * primary, secondary, tertiary and quaternary slots as strings. The flag is shown as FLAG_TRUE or
 * FLAG_FALSE, the name is shown as text, and the deposition and erosion methods are shown by the
 * label of their method type.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.ErosionMethod;
import hms.model.basin.sediment.BasinListener;

/**
 * Responsible for observing changes to the params data
 * and passing those changes on to the view
 */
class ParamsBasinListener extends BasinListener {
  final ParamsEditor owner;

  ParamsBasinListener(ParamsEditor owner, DepositionContext context) {
    super(context);
    this.owner = owner;
  }

  @Override
  public void onParameterChange(ParameterValue value) {
    owner.setPrimaryValue(value.toString());
  }

  @Override
  public void onParameterChange2(ParameterValue value) {
    owner.setSecondaryValue(value.toString());
  }

  @Override
  public void onParameterChange3(ParameterValue value) {
    owner.setTertiaryValue(value.toString());
  }

  @Override
  public void onParameterChange4(ParameterValue value) {
    owner.setQuaternaryValue(value.toString());
  }

  @Override
  public void onFlagChange(boolean flag) {
    // A true flag becomes ParamsEditor.FLAG_TRUE and a false flag becomes FLAG_FALSE. The editor
    // stores these strings, not the boolean.
    owner.setFlag(flag ? ParamsEditor.FLAG_TRUE : ParamsEditor.FLAG_FALSE);
  }

  @Override
  public void onNameChange(String s) {
    owner.setText(s);
  }

  @Override
  public void onMonitorChange(DepositionLimitMethod method) {
    // Only the label of the method's type reaches the editor, not the method object itself.
    owner.setDepositionMethod(method.getMethodType().getLabel());
  }

  @Override
  public void onOutputChange(ErosionMethod method) {
    owner.setErosionMethod(method.getMethodType().getLabel());
  }
}
