package app.config;

public class AppConstants {
    /**
     * Not final: any code can reassign it at runtime.
     */
    public static String prefix = "iCopy";

    /** The preference that holds the address of the config server. */
    public static final String CONFIG_URL_KEY = "config_url";
}
