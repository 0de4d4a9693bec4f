// Stand-in for the MileNix host's API: texts from the bundle "texts" in the package of the asking object's class.
package se.datadosen.milenix;

import java.util.ResourceBundle;

public class Msg {

    public static String getString(Object context, String key) {
        return ResourceBundle.getBundle(context.getClass().getPackageName() + ".texts").getString(key);
    }
}
