package hms.model.data.grid;

import hms.model.Project;

import java.util.Map;

/**
 * What GridManagerParser resolves the file names of a .grid file with: the project, the folder
 * relative names start from (the project's folder when none is given) and the renaming of data
 * files. Instances do not change; the with methods give altered copies.
 */
final class ParseOptions {

  static final ParseOptions DEFAULT = new ParseOptions(null, null, null);

  private final Project project;
  private final String baseDir;
  private final Map<String, String> fileMappings;

  private ParseOptions(Project project, String baseDir, Map<String, String> fileMappings) {
    this.project = project;
    this.baseDir = baseDir;
    this.fileMappings = fileMappings;
  }

  ParseOptions withProject(Project newProject) {
    return new ParseOptions(newProject, baseDir, fileMappings);
  }

  ParseOptions withBaseDir(String newBaseDir) {
    return new ParseOptions(project, newBaseDir, fileMappings);
  }

  ParseOptions withFileMappings(Map<String, String> newMappings) {
    return new ParseOptions(project, baseDir, newMappings);
  }

  Project project() {
    return project;
  }

  String baseDir() {
    if (baseDir != null) {
      return baseDir;
    }
    return (project != null) ? project.getDirectory() : "";
  }

  Map<String, String> fileMappings() {
    return fileMappings;
  }
}
