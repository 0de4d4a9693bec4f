// Stand-in for the MileNix host's API: the host's version, 10.6 unless -Dmilenix.internalVersion gives another.
package se.datadosen.milenix;

public class AlbumBean {

    public static String getInternalVersion() {
        return System.getProperty("milenix.internalVersion", "10.6");
    }
}
