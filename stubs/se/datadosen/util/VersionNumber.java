// Stand-in for the MileNix host's API: a dotted version number, compared part by part as numbers.
package se.datadosen.util;

import java.util.Arrays;

public class VersionNumber implements Comparable<VersionNumber> {

    private final int[] parts;

    public VersionNumber(String version) {
        parts = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    @Override
    public int compareTo(VersionNumber other) {
        return Arrays.compare(parts, other.parts);
    }
}
