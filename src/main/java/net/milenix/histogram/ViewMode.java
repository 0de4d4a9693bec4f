/*
 * Lists the histogram's view modes, each with one color for the white foreground style and one for
 * black; a static style shared by every constant decides which one getColor returns, and toString
 * gives a localized label looked up by constant name.
 */
package net.milenix.histogram;

import java.awt.Color;

import se.datadosen.milenix.Msg;

/**
 * Represents the different viewing modes for the histogram.
 */
public enum ViewMode {

    luminance(Color.white, Color.black),
    red(Color.red, Color.red),
    green(Color.green, Color.green),
    blue(Color.blue, Color.blue),
    rgbOverlay(Color.white, Color.white),
    rgb(Color.white, Color.black);

    private Color colorWS;
    private Color colorBS;
    // foreground color style shared by all modes
    private static Color style = Color.white;

    ViewMode(Color cWS, Color cBS) {
        colorWS = cWS;
        colorBS = cBS;
    }

    /**
     * Any style other than white, not just black, selects the black-style color, e.g. luminance
     * returns black.
     */
    public Color getColor() {
        if (style.equals(Color.white)) {
            return colorWS;
        } else {
            return colorBS;
        }
    }

    public String toString() {
        return Msg.getString(this, name());
    }

    public static void setColorStyle(Color c) {
        style = c;
    }
}
