/*
 * Builds one row per basin-model reach that has a matching dataset feature, pairing the reach name
 * with three attribute values from that feature. The constructor copies its settings from
 * ReachRowTableBuilder. createRows reads the reach names from the basin model, reads the dataset's
 * features and joins the two by name. Rows follow the model's reach order, and a reach with no
 * matching feature gets no row.
 */
package hms.basin.network;

import hms.data.io.AttributeValue;
import hms.data.io.AttributedFeature;
import hms.data.io.DatasetReader;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class ReachRowTable {

  private final String basinId;
  private final String dataSetName;
  private final String nameAttribute;
  private final String firstAttribute;
  private final String secondAttribute;
  private final String thirdAttribute;

  private final PropertyChangeSupport changeSupport;

  ReachRowTable(ReachRowTableBuilder builder) {
    this.basinId = builder.basinId;
    this.dataSetName = builder.dataSetName;
    this.nameAttribute = builder.nameAttribute;
    this.firstAttribute = builder.firstAttribute;
    this.secondAttribute = builder.secondAttribute;
    this.thirdAttribute = builder.thirdAttribute;
    changeSupport = new PropertyChangeSupport(this);
  }

  public static ReachRowTableBuilder builder() {
    return new ReachRowTableBuilder();
  }

  public List<ReachRow> createRows() {

    // Get reach names, in order
    BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinId);
    List<String> reachNames;
    // The model is acquired before the try, so release in the finally runs only after acquireModel
    // has returned.
    BasinModel2 basinModel = basinProxy.acquireModel();
    try {
      reachNames
          = basinModel.getElementManager()
              .getElementsByType(ElementType.REACH).stream()
              .map(Identifiable::getName)
              .toList();
    } finally {
      basinProxy.release();
    }

    // Get the input dataset
    List<AttributedFeature> features = DatasetReader.builder().source(dataSetName).build().getFeatures();

    // Transform the data to rows
    List<ReachRow> rows = new ArrayList<>();

    // Features whose name attribute is null are skipped. A name is compared through toString, so a
    // numeric value 12 matches a reach named "12". When several features match, findFirst keeps
    // the first in dataset order.
    IntStream.range(0, reachNames.size()).forEach((index) -> {
      String name = reachNames.get(index);
      Optional<AttributedFeature> feature = features.stream()
          .filter((f) -> {
            return !(f.getAttribute(nameAttribute) == null);
          })
          .filter((f) -> {
            return f.getAttribute(nameAttribute).getValue().toString().equals(name);
          })
          .findFirst();
      if (feature.isPresent()) {
        AttributeValue one = feature.get().getAttribute(firstAttribute);
        AttributeValue two = feature.get().getAttribute(secondAttribute);
        AttributeValue three = feature.get().getAttribute(thirdAttribute);
        // A missing attribute becomes an empty cell rather than a null in the row, so a row can
        // carry fewer than three values.
        String firstString = (one == null) ? "" : one.getValue().toString();
        String secondString = (two == null) ? "" : two.getValue().toString();
        String thirdString = (three == null) ? "" : three.getValue().toString();
        rows.add(ReachRow.builder()
            .reachId(name)
            .firstValue(firstString)
            .secondValue(secondString)
            .thirdValue(thirdString)
            .build());
      }
    });

    return rows;

  }

  public void addChangeListener(PropertyChangeListener listener) {
    this.changeSupport.addPropertyChangeListener(listener);
  }

}
