package hms.gui.basin.element;

import hms.Messages;
import hms.NodeType;
import hms.gui.basin.BasePanel;
import hms.gui.dsspath.ColumnCount;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Base panel headed by the basin and element names.
 *
 * @see Subbasin
 */
@SuppressWarnings("ClassNamingConvention")
public abstract class LossRateComponentsBase
    extends BasePanel {
  /**
   * The basin.
   */
  private final BasinModel2 basin;
  /**
   * The basin element.
   */
  private final Subbasin basinInfo;
  /**
   * Basin name label.
   */
  private FormLabel basinNameLabel;
  /**
   * Basin name value.
   */
  FormLabel basinNameValue;
  /**
   * Basin element label.
   */
  private FormLabel nameLabel;
  /**
   * Basin element value.
   */
  FormLabel nameValue;
  /**
   * Basin name change listener.
   */
  private BasinListenerAdapter3 basinListener;
  /**
   * Element name change listener.
   */
  private BasinListenerAdapter2 elementListener;

  /**
   * Creates the form.
   *
   * @param basinInfo the basin info
   * @param basin     the basin
   */
  @SuppressWarnings("OverridableMethodCallDuringObjectConstruction")
  protected LossRateComponentsBase(Subbasin basinInfo, BasinModel2 basin) {
    super();
    this.basin = basin;
    this.basinInfo = basinInfo;
    // Listeners are created here, but the labels they update exist only after buildLayout has run.
    createBasinListener();
    createElementListener();
  }

  /**
   * Creates the basin name listener.
   */
  private void createBasinListener() {
    basinListener = new BasinNameListener(this, basin);
  }

  /**
   * Creates the element name listener.
   */
  private void createElementListener() {
    elementListener = new ElementNameListener(this, basinInfo);
  }

  /**
   * Initializes the panel layout.
   */
  public void buildLayout() {
    // Must run before setContent, which adds the name fields built here.
    setLayout(TableLayout.create(ColumnCount.THREE));
    initNameFields();
    initElementFields();
  }

  /**
   * Creates the basin info fields.
   */
  private void initNameFields() {
    basinNameLabel = new FormLabel(Messages.getText("Element_BasinName_L"));
    basinNameLabel.setToolTipText(Messages.getText("Element_BasinName_TT"));
    basinNameLabel.setBold(true);
    // Takes the basin name as it is now; later renames arrive through BasinNameListener.
    basinNameValue = new FormLabel(basin.name());
    basinNameValue.setBold(true);
  }

  /**
   * Creates the element name fields.
   */
  private void initElementFields() {
    nameLabel = new FormLabel(Messages.getText("Element_Name_L"));
    nameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
    nameLabel.setBold(true);
    nameValue = new FormLabel(basinInfo.getName());
    nameValue.setBold(true);
  }

  /**
   * Never needs saving.
   *
   * @param type ignored
   * @return false
   */
  @Override
  public boolean needsSave(NodeType type) {
    // Returns false for every node type, since this panel only displays names.
    return false;
  }

  /**
   * Disposes of the event listeners.
   */
  @Override
  public void dispose() {
    // Either listener may be null, so each one is handled only when present.
    Optional.ofNullable(basinListener).ifPresent(BasinListenerAdapter3::removeListener);
    Optional.ofNullable(elementListener).ifPresent(ComponentEventAdapter::onUpdate);
  }

  /**
   * @return the basin info
   */
  protected Subbasin getBasinInfo() {
    return basinInfo;
  }

  /**
   * Replaces the content with the name fields followed by the given components, and revalidates
   * the page.
   *
   * @param components together with the name fields
   */
  @SuppressWarnings("OverlyLongMethod")
  protected void setContent(Component... components) {
    // Everything is removed first, so repeated calls replace the content instead of appending to
    // it.
    removeAll();
    // The name rows always come first, ahead of the given components.
    addAll(collectComponents());
    addAll(components);
    // Revalidate and repaint are needed because children were added and removed after the panel
    // was shown.
    revalidate();
    repaint();
  }

  /**
   * Adds components to the panel.
   *
   * @param components to add
   */
  private void addAll(Component... components) {
    for (Component component : components) {
      add(component);
    }
  }

  /**
   * @return the components
   */
  private Component[] collectComponents() {
    List<Component> list = new ArrayList<>();

    // Each row fills the three table columns: label, value, spacer.
    Collections.addAll(list, basinNameLabel, basinNameValue, TableLayout.spacer());
    Collections.addAll(list, nameLabel, nameValue, TableLayout.spacer());

    return list.toArray(new Component[0]);
  }
}
