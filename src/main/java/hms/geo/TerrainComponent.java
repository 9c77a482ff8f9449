package hms.geo;

import hms.model.ProjectListenerAdapter;
import hms.model.Project;

/**
 * Listens to project events on behalf of a terrain.
 */
class TerrainComponent extends ProjectListenerAdapter {

  final MathUtil terrain;

  TerrainComponent(MathUtil terrain, Project project) {
    super(project);
    this.terrain = terrain;
  }

  /**
   * Every selection event, whatever name is selected, asks the terrain to remove unused
   * directories.
   */
  @Override
  public void onSelected(String selectedName) {
    terrain.removeUnusedDirectories();
  }

}
