package hms.gui;

import hms.Hms;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs once the terms are accepted, before the main window opens. On a first start (the engine
 * knows no projects yet) the program settings are taken over from the projects file of the newest
 * earlier version (projectsNNN.hms beside the current one). The acceptance of the terms just given
 * is kept.
 */
public class ProjectSettingsImporter {
    private static final Logger logger = Logger.getLogger(ProjectSettingsImporter.class.getName());
    private static final Pattern FILE_NAME = Pattern.compile("projects(\\d+)\\.hms", Pattern.CASE_INSENSITIVE);

    public ProjectSettingsImporter() {
        final ProjectManager engine = Hms.hmsEngine();
        if (engine == null || !engine.projectList().isEmpty() || !engine.recentProjectList().isEmpty()) {
            return;
        }
        final File previous = findPrevious(new File(ProjectManager.getProjectFilePath()));
        if (previous == null) {
            return;
        }
        final ProgramSettings imported = new ProgramSettings(engine.programSettings());
        boolean found = false;
        try (BufferedReader reader = new BufferedReader(new FileReader(previous))) {
            final List<ParsedLine> lines = new ArrayList<>();
            while (FileUtil.readParameters(reader, lines, false, false) != 0) {
                if (!lines.isEmpty() && lines.get(0).key.equalsIgnoreCase("ProgramSettings")) {
                    lines.get(0).used = true;
                    imported.loadSettings(lines);
                    found = true;
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return;
        }
        if (found) {
            imported.setLicenseAgreement(engine.programSettings().isLicenseAgreement());
            engine.setProgramSettings(imported);
        }
    }

    /**
     * @return the projects file with the highest version number below the current one's, or null
     */
    private static File findPrevious(File current) {
        final Matcher currentName = FILE_NAME.matcher(current.getName());
        final File[] files = current.getParentFile() == null ? null : current.getParentFile().listFiles();
        if (!currentName.matches() || files == null) {
            return null;
        }
        final long currentVersion = Long.parseLong(currentName.group(1));
        File best = null;
        long bestVersion = -1;
        for (File file : files) {
            final Matcher matcher = FILE_NAME.matcher(file.getName());
            if (file.isFile() && matcher.matches()) {
                final long version = Long.parseLong(matcher.group(1));
                if (version < currentVersion && version > bestVersion) {
                    best = file;
                    bestVersion = version;
                }
            }
        }
        return best;
    }
}
