// Stand-in for the MileNix host's API: one file of the album.
package se.datadosen.milenix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class AlbumObject {

    private final File file;

    public AlbumObject(File file) {
        this.file = file;
    }

    public boolean isDisplayableImage() {
        return readImage() != null;
    }

    BufferedImage readImage() {
        try {
            return ImageIO.read(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return file.getName();
    }
}
