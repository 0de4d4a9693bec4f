// Stand-in for the MileNix host's API: told of each image the edit panel shows.
package se.datadosen.milenix.event;

import java.awt.image.BufferedImage;

public interface ImageListener {

    void imageUpdated(BufferedImage image);
}
