package hms.basin.morphometry;

/** A factory of reach providers. */
public interface ReachProviderFactory {

  /**
   * Create a reach provider from the given spec.
   *
   * @param spec a provider specifier. The exact interpretation of this string is implementation
   *     dependent.
   * @return a reach provider.
   */
  ReachProvider createProvider(String spec);
}
