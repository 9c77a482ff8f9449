package hms.model.basin;

/**
 * Keeps a basin model's GIS store in step with the model: a renamed model's storage folder follows
 * its name, and the open basin file is let go when the name changes or the project closes.
 */
class BasinGisListener extends BasinListenerAdapter3 {
  private final BasinGisStore store;

  BasinGisListener(BasinGisStore store, BasinModel2 model) {
    super(model);
    this.store = store;
  }

  @Override
  public void onNameChanged(String name) {
    store.closeDataSource();
    store.rename(name);
  }

  @Override
  public void onProjectClosing() {
    store.closeDataSource();
  }
}
