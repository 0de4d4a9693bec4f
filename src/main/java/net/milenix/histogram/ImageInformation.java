/*
 * Turns a luminance histogram, where the index is the level and the value is its count, into
 * labeled statistics: the highest and lowest non-empty levels, the median and the mean, each
 * returned as a new JLabel.
 */
package net.milenix.histogram;

import java.text.DecimalFormat;

import javax.swing.JLabel;

public class ImageInformation {

    private DecimalFormat twoDec = new DecimalFormat("0.##");

    public JLabel getMaximum(int[] lum) {
        int max = 0;
        for (int i = lum.length-1; i >= 0; i--) {
            if (lum[i] > 0) {
                max = i;
                break;
            }
        }
        return new JLabel("Maximum: " + max);
    }
    public JLabel getMinimum(int[] lum) {
        int min = 0;
        for (int i = 0; i < lum.length; i++) {
            if (lum[i] > 0) {
                min = i;
                break;
            }
        }
        return new JLabel("Minimum: " + min);
    }
    public JLabel getMedian(int[] lum, int numPixels) {
        int med = 0;
        int tmp = 0;
        // Adds up counts until more than half of numPixels is covered, then steps back one bin;
        // e.g. counts {2,3,1} with numPixels 6 give tmp 2 then 5, so the median is 1.
        while (tmp <= (numPixels/2)) {
            tmp += lum[med];
            med++;
        }
        med--;
        return new JLabel("Median: " + med);
    }
    public JLabel getMean(int[] lum, int numPixels) {
        double mean = 0.0;

        for (int i = 0; i < lum.length; i++) {
            mean += ((double) i*lum[i]);
        }
        mean /= numPixels;
        return new JLabel("Mean: " + twoDec.format(mean));
    }
}
