/*
 * Implements an AWT Composite that ORs pixels. Its context converts each source and destination
 * pixel to ARGB through its own color model, combines them, and writes the result back through the
 * destination model, one pixel at a time.
 */
package net.milenix.histogram.composite;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Writes the bitwise OR of each source pixel with the destination pixel: red over green gives yellow, all three
 * white. A transparent source pixel leaves the destination as it was.
 */
public final class BinOrComposite implements Composite {

    /**
     * The private constructor makes this the only instance, shared by every caller.
     */
    public static final BinOrComposite BinOr = new BinOrComposite();

    private BinOrComposite() {
    }

    @Override
    public CompositeContext createContext(final ColorModel srcColorModel, final ColorModel dstColorModel, RenderingHints hints) {
        return new CompositeContext() {

            @Override
            public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
                // Only the overlap of the two rasters is processed. Coordinates are offset by each
                // raster's min corner because rasters need not start at zero.
                int width = Math.min(src.getWidth(), dstIn.getWidth());
                int height = Math.min(src.getHeight(), dstIn.getHeight());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int s = srcColorModel.getRGB(src.getDataElements(src.getMinX() + x, src.getMinY() + y, null));
                        int d = dstColorModel.getRGB(dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, null));
                        // The unsigned shift yields alpha 0 to 255. Alpha bits are ORed too, so
                        // 0x80FF0000 over 0xFF00FF00 gives 0xFFFFFF00.
                        if ((s >>> 24) != 0) {
                            d |= s;
                        }
                        // Every pixel is written, so unchanged destination pixels are copied to
                        // dstOut as they were.
                        dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, dstColorModel.getDataElements(d, null));
                    }
                }
            }

            // Nothing to release: the context holds no resources of its own.
            @Override
            public void dispose() {
            }
        };
    }
}
