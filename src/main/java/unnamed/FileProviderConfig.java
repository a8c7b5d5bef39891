/*
 * Single mutable static string used as a file provider authority suffix.
 */
package unnamed;

public class FileProviderConfig{
    public static String authoritySuffix = ".fileprovider";
}
