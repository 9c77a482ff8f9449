// Stand-in for hec.appInterface.AppDaddy (outside library, not served): holds the one application of the process.
package hec.appInterface;

public class AppDaddy {
    private static Application app;

    public static void setApp(Application application) {
        app = application;
    }

}
