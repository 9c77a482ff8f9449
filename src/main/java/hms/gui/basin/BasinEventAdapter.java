/*
 * Forwards each sediment event from SedimentAdapter to the matching onSediment callback on the
 * target TextHost, without passing the event value on. After detach the target is null, so every
 * callback throws a NullPointerException that its catch swallows, and late events are dropped.
 */
package hms.gui.basin;

class BasinEventAdapter extends hms.model.basin.sediment.SedimentAdapter  {

  private TextHost target;
  final TextHost owner4;

  public BasinEventAdapter(TextHost owner, TextHost target, hms.model.basin.sediment.BuildUpWashOff method) {
    super(method);
    this.owner4 = owner;
    this.target = target;
  }

  /**
   * The superclass detach runs first, then the target is cleared, so events that still arrive find
   * a null target and are ignored.
   */
  @Override
  public void detach() {
    super.detach();
    this.target = null;
  }

  /**
   * The value is not handed on, so the target learns only which kind of event happened.
   */
  @Override
  public void onUpdate(hms.ParameterValue value) {
    try {
      this.target.onSedimentUpdate();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onStop(hms.ParameterValue value) {
    try {
      this.target.onSedimentStop();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onReset(hms.ParameterValue value) {
    try {
      this.target.onSedimentReset();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onPause(hms.ParameterValue value) {
    try {
      this.target.onSedimentPause();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onResume(hms.ParameterValue value) {
    try {
      this.target.onSedimentResume();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onLoad(hms.ParameterValue value) {
    try {
      this.target.onSedimentLoad();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onSave(hms.ParameterValue value) {
    try {
      this.target.onSedimentSave();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onFinish(hms.ParameterValue value) {
    try {
      this.target.onSedimentFinish();
    }
    catch (NullPointerException npe) {
    }
  }

  @Override
  public void onStart(hms.ParameterValue value) {
    try {
      this.target.onSedimentStart();
    }
    catch (NullPointerException npe) {
    }
  }

}
