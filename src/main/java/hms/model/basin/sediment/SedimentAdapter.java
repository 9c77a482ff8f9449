package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Every callback is an empty body, so this listener accepts all events and does nothing with them.
 */
public class SedimentAdapter extends ComponentListener2 {

  /**
   * The owner is only handed on to the superclass.
   */
  public SedimentAdapter(BuildUpWashOff owner) {
    super(owner);
  }

  @Override
  public void onStart(ParameterValue value) {

  }

  @Override
  public void onStop(ParameterValue value) {

  }

  @Override
  public void onUpdate(ParameterValue value) {

  }

  @Override
  public void onReset(ParameterValue value) {

  }

  @Override
  public void onPause(ParameterValue value) {

  }

  @Override
  public void onResume(ParameterValue value) {

  }

  @Override
  public void onLoad(ParameterValue value) {

  }

  @Override
  public void onSave(ParameterValue value) {

  }

  @Override
  public void onFinish(ParameterValue value) {

  }
}
