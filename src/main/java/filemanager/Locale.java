/*
 * A static array of labels read by index: cvsWait paints slot 22. Adding or removing an entry
 * before a used slot shifts every later index, so the screen would show another label.
 */
package filemanager;

/** The labels. Only those that the viewer and the waiting screen use are here; the others keep
 * their places.
 */
public class Locale {
    public static String[] labels = {
        null, null, null, null, null, null, null, null, null, null, null, null, null,
        "Cancel",           // 13
        null, null, null, null,
        "Wrap",             // 18
        "Unwrap",           // 19
        "Save",             // 20
        "Clear",            // 21
        "Please wait..."    // 22, the waiting screen
    };
}
