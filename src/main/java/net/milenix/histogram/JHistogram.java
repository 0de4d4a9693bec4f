package net.milenix.histogram;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import net.milenix.histogram.composite.BinOrComposite;

import se.datadosen.milenix.event.ImageListener;

public class JHistogram extends JComponent  implements ImageListener {

    /**
     * The visual styles, deciding how the rgb overlay is composited.
     */
    public enum VisualStyle {
        iPhoto,
        photoshop
    }

    // ------ PRIVATE VARIABLES ------

    /** The number of bins in each histogram */
    private static final int BIN_COUNT = 256;

    /**
     * The value in [0, 1] determines the height of the secondary bin that can be
     * cropped
     */
    private static final double MIN_SND_HEIGHT = 0.75;

    /** The current image */
    private BufferedImage image = null;

    /**
     * Whether the histogram needs an update because image or view mode has
     * changed
     */
    private boolean histogramDirty = true;

    /** Array with pixels from the image */
    private int[] pixels;

    /** The histogram pixels */
    private int[] lumPixels = new int[BIN_COUNT];
    /**
     * Index i counts pixels whose channel value (or rounded luminance) equals i, so each array
     * needs BIN_COUNT entries for 0..255.
     */
    private int[] redPixels = new int[BIN_COUNT];
    private int[] greenPixels = new int[BIN_COUNT];
    private int[] bluePixels = new int[BIN_COUNT];
    /**
     * Filled only in rgb mode, with three counts per pixel.
     */
    private int[] rgbPixels = new int[BIN_COUNT];

    /** The largest occurrence in the histogram */
    private int[] largestOccs = new int[4];

    /** The second largest occurrence in the histogram */
    private int[] sndLargestOccs = new int[4];

    /** The width of the histogram */
    private int histoWidth = BIN_COUNT;

    /** The height of the histogram */
    private int histoHeight = 120;

    /** The height of the gradient bar */
    private int barHeight = 15;

    /** The actual histogram image */
    private BufferedImage histoImage = new BufferedImage(histoWidth, histoHeight, BufferedImage.TYPE_INT_ARGB);

    /** A temporary image used for the rgbOverlay view mode */
    private BufferedImage tmpImage = new BufferedImage(histoWidth, histoHeight, BufferedImage.TYPE_INT_ARGB);

    /** The visual style setting */
    private VisualStyle visualStyle = VisualStyle.photoshop;

    /** Whether the histogram is docked; a docked histogram prefers its minimum size */
    private boolean docked = true;

    /** The factor the image has been scaled with */
    private int scaleFactor = 0;

    /** The current type of view */
    ViewMode viewMode = ViewMode.luminance;

    /** Insets used for border calculation */
    Insets in = new Insets(0,0,0,0);

    /** The paint used when no image is available */
    Paint disabledPaint = createDisabledPaint(getBackground());

    /**
     * A default color style of the histogram.
     */
    private Color colorStyle = Color.white;

    /**
     * Constructs a new panel using the photoshop style
     */
    public JHistogram(ViewMode vm) {
        // Default view style
        this(vm, VisualStyle.photoshop);
    }

    /**
     * Constructs a new JHistogram and sets the view mode and visual style
     *
     * @param style
     *            the style to use
     */
    public JHistogram(ViewMode vm, VisualStyle style) {
        // These setters are final, so calling them from the constructor cannot reach a subclass
        // override.
        setViewMode(vm);
        setVisualStyle(style);
        setOpaque(true);
        setBackground(SystemColor.LIGHT_GRAY);
        setBorder(BorderFactory.createLineBorder(SystemColor.darkGray, 1));
    }

    public ViewMode getViewMode()
    {
        return viewMode;
    }

    /**
     * Sets the view mode
     *
     * @param viewMode
     *            the view mode to use
     */
    final public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
        histogramDirty = true;
        repaint();

    }
    public VisualStyle getVisualStyle()
    {
        return visualStyle;
    }
    /**
     * Sets the visual style. Update histogram.
     */
    final public void setVisualStyle(VisualStyle visualStyle) {
        this.visualStyle = visualStyle;
        histogramDirty = true;
        repaint();
    }

    /**
     * Set if the histogram is docked. Or not.
     */
    public void setDockedStatus(boolean dockedStatus) {
        // getPreferredSize reads this flag, so the new status takes effect at the next layout.
        docked = dockedStatus;
    }

    private TexturePaint createDisabledPaint(Color c)
    {
        int s = 2;
        BufferedImage im = new BufferedImage(s, s, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(c);
        // Antialiasing is off, so the diagonal stays pixel-sharp. Tiled, the 2x2 tile gives a
        // diagonal hatch.
        g.drawLine(0, 0, s, s);
        g.dispose();
        return new TexturePaint(im, new Rectangle(0, 0, s, s));
    }

    /**
     * Only marks the histogram dirty; the counts are recomputed at the next paint. A null image
     * shows the hatch.
     */
    @Override
    public void imageUpdated(BufferedImage newImage) {
        // Update histogram
        histogramDirty = true;

        // Update image reference
        image = newImage;

        // Paint component
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);

        Insets in = getInsets();

        // Set foreground
        setForeground(viewMode.getColor());

        // Update histogram if necessary
        if (histogramDirty && image != null) {
            // Recomputation happens only here, during painting. A dirty flag set while image is
            // null stays set until an image arrives.
            updateHistogram();
        }

        Graphics2D g = (Graphics2D) graphics;
        AffineTransform backup = g.getTransform();

        // Paint the histogram image and gradient bar
        int finalWidth = getWidth() - in.left - in.right;
        // The drawn width is capped at histoWidth (256), so bins are never stretched. A narrower
        // component squeezes the histogram instead.
        if ( finalWidth > histoWidth) {
            finalWidth = histoWidth;
        }
        // Drawing below is relative to the inside of the border; the saved transform is restored
        // at the end.
        g.translate(in.left, in.top);

        if (isOpaque()) {
            g.setBackground(getBackground());
            g.clearRect(0, 0, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        }
        g.drawImage(histoImage, 0, 0, finalWidth, histoHeight, this);
        g.setColor(SystemColor.darkGray);
        Rectangle barRect = new Rectangle(0, histoHeight, finalWidth, barHeight);

        // A black foreground is replaced by white for the gradient bar
        if (this.getForeground().equals(Color.black)) {
            // This avoids a black-to-black gradient. It changes the component foreground until the
            // next paint resets it from the view mode.
            this.setForeground(Color.white);
        }

        // The gradient is acyclic, so colours are held beyond its end points.
        g.setPaint(new GradientPaint(0, 0, Color.black, (int) barRect.getWidth(), (int) barRect.getHeight(), this.getForeground(), false));
        g.fill(barRect);
        g.setColor(SystemColor.darkGray);
        g.drawLine(0, histoHeight, finalWidth, histoHeight);

        // If no image available, fill with disabled paint
        if (image == null) {
            // The hatch covers both the histogram and the gradient bar.
            g.setPaint(disabledPaint);
            g.fillRect(0, 0, finalWidth, histoHeight + barHeight);
        }

        // Reset transform state
        g.setTransform(backup);
    }

    @Override
    public Dimension getMinimumSize() {
        in = getInsets(in);
        // Example with the 1-pixel line border: a 182 x 137 minimum (180 + 2 by 120 + 15 + 2). The
        // maximum width is 256 + 2.
        return new Dimension(180 + in.left + in.right, histoHeight + in.top + barHeight + in.bottom);
    }

    @Override
    public Dimension getMaximumSize() {
        in = getInsets(in);
        return new Dimension(histoWidth + in.left + in.right, histoHeight + in.top + barHeight + in.bottom);
    }

    @Override
    public Dimension getPreferredSize() {
        // Docked uses the 180-wide minimum; undocked uses the full width of one pixel per bin.
        if (docked) {
            return getMinimumSize();
        } else {
            return getMaximumSize();
        }
    }

    /**
     * Update the histogram
     */
    private void updateHistogram() {

        
        // Init array with pixels from image
        initPixelsArray();

        // Prepare histogram
        createLuminanceArray();
        // All four channel arrays are filled in every view mode, because getMaximum reads all four
        // slots of largestOccs and sndLargestOccs, so every mode shares one vertical scale.
        createRedArray();
        createGreenArray();
        createBlueArray();


        // Find the maximum of largest and second largest occurrence
        int largestOcc = getMaximum(largestOccs);
        int sndLargestOcc = getMaximum(sndLargestOccs);

        // Calculate how much we have to divide the largestOcc to scale it down - taking
        // histoHeight into account; never below 1
        scaleFactor = Math.max(1, round((double) largestOcc / histoHeight));

        // Crop to one inferior bin if the number of pixels is less than MIN_SND_HEIGHT * histoHeight
        if (  sndLargestOcc > 0 && ((sndLargestOcc / scaleFactor) < MIN_SND_HEIGHT*histoHeight) ) {
            // Both assignments keep scaleFactor at least 1, since paintHistogram divides by it.
            // Example: largest 12000 gives 12000/120 = 100; second 6000 gives 6000/100 = 60, below
            // 90, so the factor becomes round(6000/90) = 67. The tallest bar (179) is then cropped
            // at the top so the second peak fills 75% of the height.
            scaleFactor = Math.max(1, round(sndLargestOcc / (MIN_SND_HEIGHT * histoHeight)));
        }

        // Depending on the view mode
        switch (viewMode) {
            case luminance:
                paintHistogram(histoImage, lumPixels, getForeground());
                break;
            case red:
                paintHistogram(histoImage, redPixels, getForeground());
                break;
            case green:
                paintHistogram(histoImage, greenPixels, getForeground());
                break;
            case blue:
                paintHistogram(histoImage, bluePixels, getForeground());
                break;
            // The overlay paints the red, green and blue arrays in fixed colours, ignoring the
            // foreground colour.
            case rgbOverlay:
                paintHistogramOverlay(histoImage);
                break;
            case rgb:
                createRGBArray();
                // rgbPixels counts each pixel three times, so the shared factor is tripled to keep
                // bar heights comparable with single-channel modes.
                scaleFactor *= 3; // Rescale
                paintHistogram(histoImage, rgbPixels, getForeground());
                break;
        }

        // Reset dirty flag
        histogramDirty = false;
    }

    /**
     * Inits the global pixels array with the image pixels
     */
    private void initPixelsArray() {

        if (image != null) {
            // Init pixels array with size of image
            int width = image.getWidth();
            int height = image.getHeight();
            // The buffer is reallocated only when the pixel count changes. getRGB overwrites every
            // entry, so a reused buffer holds no stale pixels.
            if (pixels == null || pixels.length != width * height) {
                pixels = new int[width * height];
            }
            // Fill pixels array with the image's ARGB values
            image.getRGB(0, 0, width, height, pixels, 0, width);
        }
    }

    /**
     * Returns 0 for an empty array or one with no positive entry.
     */
    private int getMaximum(int[] occ) {

        int max = 0;
        for (int i = 0; i < occ.length; i++) {
            if (occ[i] > max) {
                max = occ[i];
            }
        }

        return max;
    }

    /**
     * Creates a histogram pixel array from the global pixels array
     */
    public int createLuminanceArray() {
        // Clear the array
        clearArray(lumPixels);

        // The largest and second largest occurrences
        int largestOcc = 0;
        int sndLargestOcc = 0;

        // Iterate through all pixels
        for (int i = 0; i < pixels.length; i++) {

            // Get the pixel
            int rgb = pixels[i];

            // Extract RGB
            int r = (rgb >> 16) & 0x000000FF;
            // The luminance weights sum to 1.0, so for 8-bit channels the rounded value stays in
            // 0..255. White, for example, gives 255.
            int g = (rgb >>8 ) & 0x000000FF;
            int b = (rgb) & 0x000000FF;

            // Calc luminance
            double lum = 0.299 * r + 0.587 * g + 0.114 * b;

            // Round to int value
            int lumR = round(lum);

            // Count it in the histogram array
            lumPixels[lumR]++;

            // Is it the largest occurrence?
            if (lumPixels[lumR] > largestOcc) {
                largestOcc = lumPixels[lumR];
            } else if (lumPixels[lumR] > sndLargestOcc) {
                // sndLargestOcc is the highest count a bin reached at a step where it did not
                // exceed the running maximum.
                sndLargestOcc = lumPixels[lumR];
            }
        }

        // Slot 0 is luminance, 1 red, 2 green and 3 blue; updateHistogram takes the maximum over
        // all four.
        largestOccs[0] = largestOcc;
        sndLargestOccs[0] = sndLargestOcc;
        return sndLargestOcc;
    }

    public int createRedArray() {
        // Clear the array
        clearArray(redPixels);

        // The largest and second largest occurrences
        int largestOcc = 0;
        int sndLargestOcc = 0;

        // Iterate through all pixels
        for (int i = 0; i < pixels.length; i++) {

            // Get the pixel
            int rgb = pixels[i];

            // Extract R
            int r = (rgb >> 16) & 0x000000FF;

            // Count it in the histogram array
            redPixels[r]++;

            // Is it the largest occurrence?
            if (redPixels[r] > largestOcc) {
                largestOcc = redPixels[r];
            } else if (redPixels[r] > sndLargestOcc) {
                sndLargestOcc = redPixels[r];
            }
        }

        largestOccs[1] = largestOcc;
        sndLargestOccs[1] = sndLargestOcc;
        return sndLargestOcc;
    }

    public int createGreenArray() {
        // Clear the array
        clearArray(greenPixels);

        // The largest and second largest occurrences
        int largestOcc = 0;
        int sndLargestOcc = 0;

        // Iterate through all pixels
        for (int i = 0; i < pixels.length; i++) {

            // Get the pixel
            int rgb = pixels[i];

            // Extract G
            int g = (rgb >> 8) & 0x000000FF;

            // Count it in the histogram array
            greenPixels[g]++;

            // Is it the largest occurrence?
            if (greenPixels[g] > largestOcc) {
                largestOcc = greenPixels[g];
            } else if (greenPixels[g] > sndLargestOcc) {
                sndLargestOcc = greenPixels[g];
            }
        }

        largestOccs[2] = largestOcc;
        sndLargestOccs[2] = sndLargestOcc;
        return sndLargestOcc;
    }

    public int createBlueArray() {
        // Clear the array
        clearArray(bluePixels);

        // The largest and second largest occurrences
        int largestOcc = 0;
        int sndLargestOcc = 0;

        // Iterate through all pixels
        for (int i = 0; i < pixels.length; i++) {

            // Get the pixel
            int rgb = pixels[i];

            // Extract B
            int b = (rgb) & 0x000000FF;

            // Count it in the histogram array
            bluePixels[b]++;

            // Is it the largest occurrence?
            if (bluePixels[b] > largestOcc) {
                largestOcc = bluePixels[b];
            } else if (bluePixels[b] > sndLargestOcc) {
                sndLargestOcc = bluePixels[b];
            }
        }

        largestOccs[3] = largestOcc;
        sndLargestOccs[3] = sndLargestOcc;
        return sndLargestOcc;
    }

    /**
     * Creates a RGB histogram array, the sum of R, G and B arrays
     */
    public void createRGBArray() {
        // Clear the array
        clearArray(this.rgbPixels);

        // Iterate through all pixels
        for (int i = 0; i < pixels.length; i++) {

            // Get the pixel
            int rgb = pixels[i];

            // Extract RGB
            int r = (rgb >> 16) & 0x000000FF;
            int g = (rgb >>8 ) & 0x000000FF;
            int b = (rgb) & 0x000000FF;

            // Count it in the histogram array
            rgbPixels[r]++;
            rgbPixels[g]++;
            // A grey pixel (r = g = b) adds 3 to a single bin.
            rgbPixels[b]++;
        }
    }

    /**
     * Clears given array, set all values to zero
     *
     * @param array
     */
    private void clearArray(int array[]) {
        // Fast way to fill with 0
        Arrays.fill(array, 0);
    }

    /**
     * Rounds a value to an integer, halves away from zero.
     */
    public int round(double value) {
        // The cast truncates toward zero, so the value is shifted by 0.5 first: 2.5 becomes 3, 2.4
        // becomes 2, and -2.5 becomes -3.
        int r = 0;
        if (value >= 0) {
            r = (int) (value + 0.5);
        } else {
            r = (int) (value - 0.5);
        }
        return r;
    }

    /**
     * Paint the histogram on a transparent image, according to the given pixel
     * array.
     *
     * @param histo the image to paint on
     * @param pixelArr the histogram bins
     * @param c the color of the bars
     */
    public BufferedImage paintHistogram(BufferedImage histo, int[] pixelArr, Color c) {
        Graphics2D g = histo.createGraphics();

        // Clear image
        clearImage(histo);

        // Bars rise from y = histoHeight, one row below the image. A bin whose scaled count is 0
        // draws nothing, and counts above histoHeight are clipped at the top.
        g.setColor(c);

        // Iterate through all elements in the histogram pixels
        for (int x = 0; x < pixelArr.length; x++) {

            // Get the number of occurrences
            int occ = pixelArr[x];

            // Divide by the scale factor
            occ /= scaleFactor;

            // Draw a vertical line
            g.drawLine(x, histoHeight, x, histoHeight - occ);
        }

        return histo;
    }

    // Clear the given image
    private static BufferedImage clearImage(BufferedImage bi)
    {
        Graphics2D g = bi.createGraphics();
        // clearRect fills with the background colour and ignores the composite, so the pixels
        // become fully transparent rather than blended.
        g.setBackground(new Color(0, 0, 0, 0));
        g.clearRect(0, 0, bi.getWidth(), bi.getHeight());
        return bi;
    }

    /**
     * Paints a histogram that contains intersections between red, green and blue pixels.
     * The compositing used depend on the visual style set.
     */
    public void paintHistogramOverlay(BufferedImage histo) {
        // Clear image first
        clearImage(histo);

        // Paint overlapping the three colors
        Graphics2D g = histo.createGraphics();
        Composite oldComposite = g.getComposite();

        switch (visualStyle) {
            case iPhoto:
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                break;
            case photoshop:
                g.setComposite(BinOrComposite.BinOr);
                break;
        }

        // Draw three images
        g.drawImage(paintHistogram(tmpImage, redPixels, Color.red), 0, 0, this);
        g.drawImage(paintHistogram(tmpImage, greenPixels, Color.green), 0, 0, this);
        g.drawImage(paintHistogram(tmpImage, bluePixels, Color.blue), 0, 0, this);

        // Restores the composite that was in place before the style switch.
        g.setComposite(oldComposite);
    }

    
    // Statistics on the luminance histogram
    public int getMaximum() {
        // These statistics read lumPixels and pixels as left by the last updateHistogram, so they
        // lag an image change until the next paint.
        int max = 0;
        for (int i = lumPixels.length-1; i >= 0; i--) {
            if (lumPixels[i] > 0) {
                max = i;
                break;
            }
        }
        return max;
    }
    public int getMinimum() {
        int min = 0;
        for (int i = 0; i < lumPixels.length; i++) {
            if (lumPixels[i] > 0) {
                min = i;
                break;
            }
        }
        return min;
    }
    public int getMedian() {
        int med = 0;
        int tmp = 0;
        // Same walk as the median in ImageInformation, using the pixel count of the last processed
        // image as the total.
        while (tmp <= (pixels.length/2)) {
            tmp += lumPixels[med];
            med++;
        }
        med--;
        return med;
    }
    public double getMean() {
        double mean = 0;

        for (int i = 0; i < lumPixels.length; i++) {
            mean += ((double) i*lumPixels[i]);
        }
        mean /= pixels.length;
        return mean;
    }
}
