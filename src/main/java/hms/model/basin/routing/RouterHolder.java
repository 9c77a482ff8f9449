package hms.model.basin.routing;

/**
 * Created by each ReservoirRouter constructor holding that router itself.
 */
public class RouterHolder {

  /** Owning router. */
  final ReservoirRouter m_parent;

  /**
   * Constructor.
   *
   * @param w Owning object.
   */
  public RouterHolder(ReservoirRouter w) {
    m_parent = w;
  }
}
