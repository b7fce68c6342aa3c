package zalmeno.desktop.swt;

/**
 * Tells the operating system from the os.name property.
 */
class OsCheck {

    public enum OSType {
        Windows, MacOS, Linux, Other
    }

    public static OSType getOperatingSystemType() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            return OSType.Windows;
        }
        if (os.contains("mac")) {
            return OSType.MacOS;
        }
        if (os.contains("nux")) {
            return OSType.Linux;
        }
        return OSType.Other;
    }
}
