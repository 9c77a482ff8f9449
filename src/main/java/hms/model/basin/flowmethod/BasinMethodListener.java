/*
 * Forwards changes to a watched data entry, namely a name change, a file path change or a reset,
 * to the owning basin method, which invalidates its basin; release detaches from the entry and
 * drops the method reference, after which events must no longer arrive.
 */
package hms.model.basin.flowmethod;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class BasinMethodListener extends DataEntryListener {

  private BasinMethod method;

  public BasinMethodListener(BasinMethod pa, DataEntry source) {
    super(source);

    this.method = pa;
  }

  @Override
  public void release() {

    super.release();

    this.method = null;
  }

  @Override
  public void onNameChanged2(String name) {

    this.method.resetBasin();
  }

  @Override
  public void onFilePathChanged(String path) {

    this.method.resetBasin();
  }

  @Override
  public void onReset() {

    this.method.resetBasin();
  }

}
