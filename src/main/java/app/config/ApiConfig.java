package app.config;

/**
 * Server address and the switches for promotion and ads.
 */
public class ApiConfig {
    public static final String BASE_URL = "http://api.example/apiv1/api";
    public static final boolean HIDE_PROMOTION = false;
    public static boolean isPremium = false;
    public static boolean adsDisabled = false;
}
