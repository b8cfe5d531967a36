// Stand-in for the vendor framework's system-property front (not in Android's framework nor in any registry). It
// reads Android's own system properties, so a phone that sets no vendor property answers empty.
package android.os;

public class SemSystemProperties {

    public static String getSalesCode() {
        return SystemProperties.get("ro.csc.sales_code");
    }

    /** Reached by name through reflection (selibrary MultiSimManager). */
    public static String get(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
