/*
 * Offers an available program update in a modal dialog and records a user's choice to skip a
 * version. The constructor only hands the dialog to an UpdateCheckWorker; showDialog then uses the
 * latestVersion field to pick the beta or release channel, stores that channel's latest build, and
 * builds the message and button panels from it. The "Ignore This Update" button writes
 * latestVersion into a properties file in the application data directory, and isIgnored reads that
 * same file back. The static findAvailableVersion compares the running version against the newest
 * release and, for beta builds, the newest beta.
 */
package hms.gui;

import hec.update.schema.Build;
import hec.update.schema.Channel;
import hec.update.schema.Link;
import hec.update.schema.Product;

import hms.Hms;
import hms.HmsVersion;
import hms.IconStore;
import hms.Messages;
import hms.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * This class creates and shows the "update available" dialog
 */
public class UpdateAvailableDialog extends JDialog {
    /**
     * Starts a background worker that checks for an available update and
     * shows this dialog if there is one.
     */
    public UpdateAvailableDialog() {
        // The worker gets this dialog before any layout exists, so latestBuild is still null here
        // and nothing built from it may run in the constructor.
        UpdateCheckWorker updateChecker = new UpdateCheckWorker(this);
        updateChecker.execute();
    }

    /**
     * Only showDialog assigns this, and both panel builders dereference it, so they must run after
     * that assignment.
     */
    private Build latestBuild;

    /**
     * A latestVersion containing "beta" in any letter case, such as "4.12-Beta.2", selects the
     * beta channel; every other value selects the release channel.
     */
    final void showDialog() {
        Product product = HmsVersion.fetchHmsProduct();
        Channel channel;
        if (latestVersion.toLowerCase().contains("beta")) {
            channel = product.getChannelById("hec-hms-beta");
        } else {
            channel = product.getChannelById("hec-hms-release");
        }
        this.latestBuild = channel.getLatestBuild();

        // These calls must follow the latestBuild assignment above because both read it.
        JPanel messagePanel = createMessagePanel();
        JPanel buttonPanel = createButtonPanel();

        setLayout(new BorderLayout());
        add(messagePanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        setTitle(Messages.getText("Update_Dialog_Title"));
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        // The width is held to at least 455 pixels while the zero height lets pack choose the
        // height from the content.
        setMinimumSize(new Dimension(455, 0));
        // Because the dialog is modal, setVisible below blocks the calling thread until
        // closeDialog disposes the dialog.
        setModal(true);
        pack();
        setLocationRelativeTo(Hms.hmsFrame());
        setVisible(true);
    }

    private JPanel createMessagePanel() {
        JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.Y_AXIS));

        // A non-empty build message replaces the default content entirely; only a null or empty
        // message shows the large icon with the current and latest version lines.
        String message = latestBuild.getMessage();
        if (message == null || message.isEmpty()) {
            // Swaps the vertical BoxLayout set above for a left-aligned flow so the icon and the
            // version panel sit side by side.
            panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
            JPanel iconPanel = new JPanel();
            JLabel iconLabel = new JLabel(IconStore.getIcon("PROG_48"));
            iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.Y_AXIS));
            iconPanel.add(iconLabel);
            iconPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            panel2.add(iconPanel);
            panel2.add(Box.createRigidArea(new Dimension(5, 0)));
            JPanel versionPanel = createVersionPanel();
            panel2.add(versionPanel);
        } else {
            JLabel label = new JLabel(message);
            panel2.add(label);
        }

        // The borderless scroll pane lets content taller than the window scroll instead of being
        // cut off.
        JScrollPane scrollPane = new JScrollPane(panel2);
        scrollPane.setBorder(null);
        messagePanel.add(scrollPane, BorderLayout.CENTER);
        return messagePanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton button1 = new JButton("Remind Me Later");
        button1.addActionListener(event -> closeDialog());
        buttonPanel.add(button1);

        // The download and release-notes buttons are optional: each builder returns null when the
        // build lacks the matching link, so the row holds two to four buttons.
        JButton downloadButton = createDownloadButton(latestBuild);
        if (downloadButton != null) {
            buttonPanel.add(downloadButton);
        }
        JButton releaseNotesButton = createReleaseNotesButton(latestBuild);
        if (releaseNotesButton != null) {
            buttonPanel.add(releaseNotesButton);
        }
        JButton button2 = new JButton("Ignore This Update");
        button2.addActionListener(event -> ignoreUpdate());
        buttonPanel.add(button2);
        return buttonPanel;
    }

    private JButton createDownloadButton(Build build) {
        Link link;
        // The OS is matched by substring of the lower-cased os.name, checked in the order windows,
        // linux, mac; "Windows 11" takes the first branch, and an unmatched OS logs a warning and
        // gets no button.
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.contains("windows")) {
            link = build.getButtonByName("download-windows");
            if (link == null) {
                return null;
            }
        } else if (osName.contains("linux")) {
            link = build.getButtonByName("download-linux");
            if (link == null) {
                return null;
            }
        } else if (osName.contains("mac")) {
            link = build.getButtonByName("download-macos");
            if (link == null) {
                return null;
            }
        } else {
            logger.log(Level.WARNING, "UpdateAvailableDialog: Unsupported OS");
            return null;
        }
        JButton downloadButton = createLinkButton("Download", link.getUrl());
        return downloadButton;
    }
    
    private JButton createReleaseNotesButton(Build build) {
        Link link = build.getButtonByName("release-notes");
        if (link == null) {
            return null;
        }
        JButton releaseNotesButton = createLinkButton("Release Notes", link.getUrl());
        return releaseNotesButton;
    }
    
    private JButton createLinkButton(String title, String link) {
        JButton button = new JButton(title);
        // The click opens the link in the default browser only when both Desktop and its BROWSE
        // action are supported; otherwise nothing happens, and a malformed URI or browse failure
        // is only logged.
        button.addActionListener(event -> {
            try {
                if(Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    if (desktop.isSupported(Desktop.Action.BROWSE)) {
                        desktop.browse(new URI(link));
                    }
                }
            } catch (URISyntaxException | IOException ex) {
                logger.log(Level.WARNING, ex.toString());
            }
        });
        return button;
    }

    private void ignoreUpdate() {
        String className = this.getClass().getName();
        // The file name is the fully qualified class name plus ".properties"; isIgnored builds the
        // same path, so the two must stay in step.
        Path outputPath = Paths.get(FileUtil.getAppDataDirectory() + File.separator + className + ".properties");
        // Only the immediate parent is created; if that fails the error is logged, and the write
        // below then fails and is logged too.
        if (Files.notExists(outputPath.getParent())) {
            try {
                Files.createDirectory(outputPath.getParent());
            } catch (IOException ioe) {
                logger.log(Level.WARNING, ioe.toString());
            }
        }
        // TRUNCATE_EXISTING replaces the whole file, so only the most recently ignored version is
        // kept; ignoring 4.13 drops an earlier ignore of 4.12.
        try (OutputStream output = Files.newOutputStream(outputPath, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            Properties props = new Properties();
            props.setProperty(latestVersion, "ignore");
            props.store(output, null);
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex.toString());
        }
        // The dialog closes whether or not the write succeeded.
        closeDialog();
    }

    private void closeDialog() {
        this.setVisible(false);
        this.dispose();
    }

    private JPanel createVersionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        String currentVersion = Messages.getText("Update_Dialog_Current_Version_L") + HmsVersion.getFullVersion();
        // This local shadows the field, so the field is read through this.latestVersion.
        String latestVersion = Messages.getText("Update_Dialog_Latest_Version_L") + this.latestVersion;
        JLabel label1 = new JLabel(currentVersion);
        JLabel label2 = new JLabel(latestVersion);
        panel.add(new JLabel("A new version is available!"));
        panel.add(label1);
        panel.add(label2);
        return panel;
    }

    /**
     * Returns true only when the file exists and maps latestVersion to "ignore" in any letter
     * case; a missing file, missing key or read error all yield false.
     */
    final boolean isIgnored() {
        String className = this.getClass().getName();
        Path outputPath = Paths.get(FileUtil.getAppDataDirectory() + File.separator + className + ".properties");
        if (Files.exists(outputPath)) {
            try (InputStream input = Files.newInputStream(outputPath)) {
                Properties props = new Properties();
                props.load(input);
                String status = props.getProperty(latestVersion);
                return (status != null && status.equalsIgnoreCase("ignore"));
            } catch (IOException ex) {
                logger.log(Level.WARNING, ex.toString());
            }
        }
        return false;
    }
    
    /**
     * Compare the latest available HMS versions with this version.  If the current
     * version is a beta version, then it will compare against the latest beta as
     * well as the latest release.  If the current version is a release version,
     * then it will compare against only the latest release.
     *
     * @return the latest version if it is newer than this one, or
     * null if this is the latest
     */
    public static String findAvailableVersion() {
        String latestBetaVersionJarFileName = HmsVersion.getLatestBetaVersion();
        String latestReleaseVersionJarFileName = HmsVersion.getLatestReleaseVersion();

        //are we, running the most current beta/alpha version
        //if so, then return null, otherwise, return the latest version
        if (HmsVersion.isBeta()) {
            // For a beta build, a release that is equal to or newer than the running version wins
            // over any beta and is returned first.
            if (latestReleaseVersionJarFileName != null && HmsVersion.compareVersions(HmsVersion.getVersion(3), latestReleaseVersionJarFileName) <= 0)
                return latestReleaseVersionJarFileName;

            // no beta available
            if (latestBetaVersionJarFileName == null)
                return null;

            // Only this beta path strips the file name down to its version number before
            // comparing.
            String latestBetaVersion = HmsVersion.extractVersionNumber(latestBetaVersionJarFileName);
            int result = HmsVersion.compareVersions(HmsVersion.getVersion(3), latestBetaVersion);

            // A positive result means the running version is newer, negative means older, zero
            // means the same base version.
            if (result > 0) {
                // Current is newer
                return null;
            } else if (result < 0) {
                // Current is older
                return latestBetaVersionJarFileName;
            } else {
                // They have the same base number
                String curBetaNumber = HmsVersion.extractBetaNumber(HmsVersion.getFullVersion());
                if (curBetaNumber == null) {
                    logger.log(Level.WARNING, "HmsVersion: Beta number not found");
                    return null;
                }
                // With equal base versions the beta numbers decide: running beta 2 against latest
                // beta 3 returns the latest file name, while 3 against 3 returns null.
                int curBetaNumberValue = Integer.parseInt(curBetaNumber);
                String newBetaNumber = HmsVersion.extractBetaNumber(latestBetaVersionJarFileName);
                if (newBetaNumber == null) {
                    logger.log(Level.WARNING, "Latest Beta's beta number not found");
                    return null;
                }
                int newBetaNumberValue = Integer.parseInt(newBetaNumber);
                if (curBetaNumberValue < newBetaNumberValue) {
                    return latestBetaVersionJarFileName;
                } else {
                    return null;
                }

            }


        } else {
            //we are not a beta/alpha version
            //so do the check between this version and the latest release
            if (latestReleaseVersionJarFileName == null) return null;
            // For a release build an equal version counts as up to date, so a result of 0 returns
            // null and only a negative result offers the release.
            int result = HmsVersion.compareVersions(HmsVersion.getVersion(3), latestReleaseVersionJarFileName);
            if (result >= 0) {
                return null;
            } else {
                //we have an older release, so return the latest release
                return latestReleaseVersionJarFileName;
            }
        }
    }

    /**
     * Must hold the offered version before showDialog, isIgnored or ignoreUpdate run, since it
     * selects the channel and is the key in the ignore file.
     */
    String latestVersion;

    private final static Logger logger = Logger.getLogger(UpdateAvailableDialog.class.getName());

    /**
     * Runs the update check on its own under the system look and feel; if setting it fails the
     * trace is printed and the check still starts.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new UpdateAvailableDialog();
    }
}
