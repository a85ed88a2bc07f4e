package app.config;

public class AppConstants {
    /**
     * Not final: any code can reassign it at runtime.
     */
    public static String prefix = "iCopy";
}
