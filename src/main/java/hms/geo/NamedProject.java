/*
 * Pairs a name with an ElementType; the constructor is private, so instances come only from the
 * static factory of.
 */
package hms.geo;

import hms.model.project.ElementType;

public class NamedProject {
  /**
   * Both fields are package-private and not final, so other hms.geo code can change them after
   * construction.
   */
  String name;
  ElementType project;

  private NamedProject(String name, ElementType project) {
    this.name = name;
    this.project = project;
  }

  public static NamedProject of(String name, ElementType project) {
    return new NamedProject(name, project);
  }

  public String getName() {
    return name;
  }

  public ElementType getProject() {
    return project;
  }
}
