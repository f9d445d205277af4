package unnamed;

/**
 * Supplies the code-list slot that BandController.buildCodeList cannot write out itself. The slot
 * stays empty.
 */
public class DataHelper {
    public static String getDefaultCode() {
        return "";
    }
}
