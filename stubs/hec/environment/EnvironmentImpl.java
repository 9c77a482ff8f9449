// Stand-in for hec.environment.EnvironmentImpl (outside library, not served): facts about the user's environment.
package hec.environment;

import java.io.File;

public class EnvironmentImpl {

    /** The per-user application data folder: %APPDATA% when set, else the roaming folder under the home directory. */
    public String getUserAppData() {
        String appData = System.getenv("APPDATA");
        if (appData != null && !appData.isEmpty()) {
            return appData;
        }
        return System.getProperty("user.home") + File.separator + "AppData" + File.separator + "Roaming";
    }
}
