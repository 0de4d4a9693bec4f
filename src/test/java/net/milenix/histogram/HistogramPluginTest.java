/*
 * Drives the Histogram plug-in through real Swing windows: each test starts the host on the event
 * thread with PNG pictures written to a temporary folder, selects album entries, and checks what
 * the plug-in draws, shows and saves. Drawing is checked by painting the JHistogram into a 258×137
 * image and counting non-background pixels in each bin's column, while window placement is checked
 * on screen with a Robot. All component access goes through edt/onEdt, and components are looked
 * up by type in the showing windows rather than kept by reference. The preferences node is shared
 * with the plug-in, so it is cleared before each test and every window is disposed after it.
 */
package net.milenix.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.datadosen.milenix.MileNix;

/** Starts the host stand-in, which loads the plug-in through HistogramPlugin.init, and uses it as a user would. */
class HistogramPluginTest {

    /**
     * The colour taken as unpainted in a drawn image; bars() counts any other pixel in a bin's
     * column as part of its bar.
     */
    private static final int BACKGROUND = 0xC0C0C0;
    /**
     * The user preferences node the plug-in reads and writes (keys remember_location, location_X
     * and location_Y are used below); user preferences outlive the JVM, hence the clearing before
     * each test.
     */
    private static final Preferences PREFS = Preferences.userNodeForPackage(JHistogramPanel.class);

    @TempDir
    Path dir;

    /**
     * The running host, set by start() or by the version test; tabs() looks inside its frame.
     */
    private MileNix host;

    /**
     * Clears saved settings, so that no test sees a location, view mode or style stored by an
     * earlier one.
     */
    @BeforeEach
    void clearPrefs() throws Exception {
        PREFS.clear();
    }

    /**
     * Disposes every window, undocked and settings dialogs included, so find() in the next test
     * cannot hit a leftover; the settings test also calls it to end the first host before a
     * restart.
     */
    @AfterEach
    void closeWindows() throws Exception {
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void startAddsTheHistogramTabAndLetsTheHostClose() throws Exception {
        start();
        assertTrue(tabs().getComponentAt(tabs().indexOfTab("Histogram")) instanceof JHistogramPanel);
        // onExit on a fresh plug-in instance must let the host exit.
        assertTrue(new HistogramPlugin().onExit());
    }

    @Test
    void eachEditedImageIsDrawnAsItsHistogramWithTheGradientBar() throws Exception {
        // The four colours have luminances 6, 30, 59 and 60 with three pixels each, so at this
        // scale each of those bins has a bar 3 pixels tall.
        start(countsPicture());
        select(0);
        BufferedImage drawn = drawn();
        assertEquals(bins(6, 3, 30, 3, 59, 3, 60, 3), Arrays.toString(bars(drawn)));
        // The gradient bar below the bars, around row 128, runs from black at the first bin to
        // white at the last in luminance mode.
        assertColor(Color.black, drawn.getRGB(1, 128));
        assertColor(Color.white, drawn.getRGB(256, 128));
    }

    @Test
    void viewModeBoxSwitchesTheCountsAndColourLive() throws Exception {
        start(countsPicture());
        select(0);
        // Each row holds a mode, its toString, the gradient's right-end colour and the expected
        // bars. In Red the green and blue pixels put 6 into bin 0, the grey 3 into bin 30 and the
        // red pixels 3 into bin 200; RGB sums the channels (bin 0: 6+6+6 = 18, bin 30: 9, bins 50,
        // 100 and 200: 3 each) and draws them divided by 3.
        Object[][] modes = {
            {ViewMode.red, "Red", Color.red, bins(0, 6, 30, 3, 200, 3)},
            {ViewMode.green, "Green", Color.green, bins(0, 6, 30, 3, 100, 3)},
            {ViewMode.blue, "Blue", Color.blue, bins(0, 6, 30, 3, 50, 3)},
            {ViewMode.rgb, "RGB", Color.white, bins(0, 6, 30, 3, 50, 1, 100, 1, 200, 1)}, // summed, scaled by 3
        };
        for (Object[] mode : modes) {
            // The first combo box found is the panel's view-mode box; a choice there must change
            // the drawing with no further step.
            edt(() -> find(JComboBox.class, b -> true).setSelectedItem(mode[0]));
            BufferedImage drawn = drawn();
            assertEquals(mode[1], mode[0].toString());
            assertEquals(mode[3], Arrays.toString(bars(drawn)), mode[1].toString());
            assertColor((Color) mode[2], drawn.getRGB(256, 128));
        }
    }

    @Test
    void rgbOverlayOrsInPhotoshopStyleAndBlendsInIPhotoStyle() throws Exception {
        // Per channel, bins 0 and 10 are hit by all three channels, 20 by red and green, 30 by
        // green and blue, 40 by red and blue, and 50 by none.
        start(picture("overlaps", 0x0A0A0A, 0x141400, 0x001E1E, 0x280028));
        select(0);
        JHistogram histogram = histogram();
        edt(() -> histogram.setViewMode(ViewMode.rgbOverlay));
        BufferedImage drawn = drawn();
        // Row 120 is the bottom row of the bars, where every non-empty bin is painted; overlapping
        // channels must combine to full white, yellow, cyan or magenta, e.g. red and green at bin
        // 20 give 0xFFFF00.
        int[] bins = {0, 10, 20, 30, 40, 50};
        int[] colours = {0xFFFFFF, 0xFFFFFF, 0xFFFF00, 0x00FFFF, 0xFF00FF, BACKGROUND};
        for (int i = 0; i < bins.length; i++) {
            assertEquals(colours[i], drawn.getRGB(1 + bins[i], 120) & 0xFFFFFF, "bin " + bins[i]);
        }

        // With VisualStyle.iPhoto the same red-and-green bin shows a mixed colour rather than pure
        // yellow, green strongest and blue weakest.
        edt(() -> histogram.setVisualStyle(JHistogram.VisualStyle.iPhoto));
        Color blend = new Color(drawn().getRGB(1 + 20, 120));
        assertNotEquals(Color.yellow, blend);
        assertTrue(blend.getGreen() > blend.getRed() && blend.getRed() > blend.getBlue(), blend.toString());
    }

    @Test
    void noObjectOrOneThatIsNoImageClearsTheHistogram() throws Exception {
        // A file ImageIO cannot read as a picture, so selecting it gives the histogram no image.
        File text = dir.resolve("notes.txt").toFile();
        Files.writeString(text.toPath(), "no picture");
        start(countsPicture(), text.getPath());
        select(0);
        // Picture gives a plain histogram, the text file gives the hatched one, and a cleared
        // selection (a null album object) gives the hatched one again.
        assertFalse(hatched(drawn()));
        select(1);
        assertTrue(hatched(drawn()));
        select(0);
        edt(() -> find(JList.class, l -> true).clearSelection());
        assertTrue(hatched(drawn()));
    }

    @Test
    void popupUndocksBesideTheFrameAndDockSavesTheLocation() throws Exception {
        start();
        popupItem("Undock");
        JFrame frame = host.getFrame();
        JDialog window = undocked();
        // Default undocked place: left edge at the frame's right edge, centred vertically on the
        // frame; e.g. a 900×600 frame at 0,0 and a window 300 high give 900,150.
        Point beside = new Point(frame.getX() + frame.getWidth(),
                (int) (frame.getY() + frame.getHeight() / 2.0 - window.getHeight() / 2.0));
        // Probes two pixels inside the window's top-left corner.
        assertShownAt(beside.x + 2, beside.y + 2);
        // Undocking removes the panel's tab.
        assertEquals(-1, tabs().indexOfTab("Histogram"));

        // not remembered: the default place is kept
        PREFS.putBoolean("remember_location", false);
        // With remember_location false this move is ignored: docking stores the default place
        // computed above.
        edt(() -> window.setLocation(10, 20));
        popupItem("Dock");
        // Greater than 0 because the image tab stays at index 0.
        assertTrue(tabs().indexOfTab("Histogram") > 0);
        assertEquals(beside, savedLocation());

        // remembered: its own place is kept, and it opens there again
        PREFS.putBoolean("remember_location", true);
        // The popup is opened on the panel, so its tab is made the shown one first.
        showHistogramTab();
        popupItem("Undock");
        JDialog remembered = undocked();
        edt(() -> remembered.setLocation(950, 650));
        popupItem("Dock");
        assertEquals(new Point(950, 650), savedLocation());
        showHistogramTab();
        popupItem("Undock");
        // The stored 950,650 is where the next undock puts the window, probed two pixels inside.
        assertShownAt(952, 652);
    }

    @Test
    void dragUndocksAndTheWindowFollowsUntilReleaseThenClosingDocks() throws Exception {
        start();
        JHistogramPanel panel = panel();
        // A drag with no press before it is enough to undock; the window appears with its
        // horizontal centre on the pointer and the pointer on its top row.
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 1100, 800, 0, false);
        JDialog window = undocked();
        assertShownAt(1100 - window.getWidth() / 2 + 2, 800);
        // Further drags move the window so its centre follows the pointer.
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 500, 350, 0, false);
        assertCentredOn(window, 500, 350);
        // After the release drags no longer move it: it stays centred on 500,350.
        mouse(panel, MouseEvent.MOUSE_RELEASED, 500, 350, 1, false);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 600, 400, 0, false);
        assertCentredOn(window, 500, 350);

        // Closing the undocked window docks the panel and stores where the window was.
        edt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertTrue(tabs().indexOfTab("Histogram") > 0);
        assertEquals(window.getLocation(), savedLocation());
    }

    @Test
    void settingsApplyAtOnceAndAreReadAtTheNextStart() throws Exception {
        start(countsPicture());
        select(0);
        // A double press (click count 2) on the panel opens the settings dialog.
        mouse(panel(), MouseEvent.MOUSE_PRESSED, 100, 100, 2, false);
        JDialog settings = settings();
        edt(() -> {
            // Each change applies as it is made: style and foreground colour change the drawing at
            // once.
            find(settings, JComboBox.class, b -> true).setSelectedItem(ViewMode.rgb);
            find(settings, AbstractButton.class, b -> b.getText().equals("Open undocked")).doClick();
            find(settings, AbstractButton.class, b -> b.getText().equals("iPhoto")).doClick();
            find(settings, AbstractButton.class, b -> b.getText().equals("Black foreground")).doClick();
        });
        assertEquals(JHistogram.VisualStyle.iPhoto, histogram().getVisualStyle());
        // Bin 60 holds three luminance pixels, so row 120 at x 61 is its bar, now black.
        assertEquals(Color.black.getRGB(), drawn().getRGB(1 + 60, 120));
        // The combo in the dialog chooses the mode used at start; the current view stays
        // luminance.
        assertEquals(ViewMode.luminance, histogram().getViewMode());

        // Disposing all windows and building a new host stands for a restart; preferences are not
        // cleared in between, so they must bring back undocked, RGB, iPhoto and the black
        // foreground.
        closeWindows();
        start();
        assertEquals(-1, tabs().indexOfTab("Histogram"));
        assertTrue(undocked().isShowing());
        assertEquals(ViewMode.rgb, histogram().getViewMode());
        assertEquals(ViewMode.rgb, onEdt(() -> find(JComboBox.class, b -> true).getSelectedItem()));
        assertEquals(JHistogram.VisualStyle.iPhoto, histogram().getVisualStyle());
        assertEquals(Color.black, ViewMode.luminance.getColor());

        popupItem("Settings...");
        assertTrue(settings().isShowing());
    }

    @Test
    void statisticsOfTheLuminanceHistogram() throws Exception {
        // The second picture is one row of 8,500,000 white pixels.
        start(countsPicture(), blackAndWhite(0, 8_500_000));
        select(0);
        drawn();
        JHistogram histogram = histogram();
        // Sorted luminances 6,6,6,30,30,30,59,59,59,60,60,60 give median 59; mean is
        // (6+30+59+60)·3/12 = 465/12 = 38.75.
        assertEquals(6, histogram.getMinimum());
        assertEquals(60, histogram.getMaximum());
        assertEquals(59, histogram.getMedian());
        assertEquals(38.75, histogram.getMean(), 1e-9);
        select(1); // a large photo: 255 times its white count passes the int range
        // 255 × 8,500,000 = 2,167,500,000, above 2,147,483,647, so the mean stays 255 only if the
        // sum is not wrapped round in an int.
        drawn();
        assertEquals(255, histogram.getMean(), 1e-9);

        int[] lum = new int[256];
        lum[6] = lum[30] = lum[59] = lum[60] = 3;
        // ImageInformation turns a bin array and a pixel count into components whose text is label
        // and value; here the same 12 luminance pixels as above.
        ImageInformation info = new ImageInformation();
        assertEquals("Minimum: 6", info.getMinimum(lum).getText());
        assertEquals("Maximum: 60", info.getMaximum(lum).getText());
        assertEquals("Median: 59", info.getMedian(lum, 12).getText());
        assertEquals("Mean: 38.75", info.getMean(lum, 12).getText());
        int[] white = new int[256];
        white[255] = 8_500_000;
        assertEquals("Mean: 255", info.getMean(white, 8_500_000).getText());
    }

    @Test
    void hostOlderThan10_6IsRefusedWithTheErrorDialog() throws Exception {
        // The host's version is read from this property; it is cleared in finally so later tests
        // get the default.
        System.setProperty("milenix.internalVersion", "9.0");
        try {
            AtomicReference<MileNix> started = new AtomicReference<>();
            // Built with invokeLater rather than onEdt: started is set only when the constructor
            // returns, which is awaited after the error dialog is closed, so this thread must stay
            // free to find and dismiss that dialog.
            SwingUtilities.invokeLater(() -> started.set(new MileNix()));
            JOptionPane message = await(() -> find(JOptionPane.class, p -> true));
            assertEquals("The Histogram plug-in needs MileNix 10.6 or newer.", message.getMessage());
            JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(message);
            assertEquals("Histogram", dialog.getTitle());
            SwingUtilities.invokeLater(dialog::dispose);
            host = await(started::get);
            // A refused plug-in adds no tab.
            assertEquals(-1, tabs().indexOfTab("Histogram"));
        } finally {
            System.clearProperty("milenix.internalVersion");
        }
    }

    @Test
    void largestBinsScaleInto120PixelsAndALowSecondBinCrops() throws Exception {
        // 240 black and 200 white pixels, then 1200 black and 180 white, one row each.
        start(blackAndWhite(240, 200), blackAndWhite(1200, 180));
        select(0);
        int[] bars = bars(drawn());
        assertEquals(120, bars[0]);
        assertEquals(100, bars[255]); // scaled by 2, no crop
        select(1);
        // Second picture: 180 halves to 90, and the black bin, 1200 / 2 = 600, is cut at 120
        // pixels.
        bars = bars(drawn());
        assertEquals(120, bars[0]); // 1200 / 2, cropped
        assertEquals(90, bars[255]); // the second bin fills MIN_SND_HEIGHT
    }

    // ------ helpers ------

    /** Three pixels each of (200,0,0), (0,100,0), (0,0,50) and (30,30,30): luminance 60, 59, 6 and 30 */
    private String countsPicture() throws Exception {
        int[] rgb = new int[12];
        for (int i = 0; i < 12; i++) {
            // i / 3 gives each colour to three consecutive pixels.
            rgb[i] = new int[] {0xC80000, 0x006400, 0x000032, 0x1E1E1E}[i / 3];
        }
        return picture("counts", rgb);
    }

    private String blackAndWhite(int black, int white) throws Exception {
        // Pixels before index black stay 0, which is black, and the rest turn white; e.g. 240 and
        // 200 give a 440-pixel row.
        int[] rgb = new int[black + white];
        Arrays.fill(rgb, black, rgb.length, 0xFFFFFF);
        return picture("bw" + black, rgb);
    }

    private String picture(String name, int... rgb) throws Exception {
        // One row as wide as the array; PNG is lossless, so every pixel keeps its exact RGB and
        // falls in a known bin.
        BufferedImage image = new BufferedImage(rgb.length, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb.length, 1, rgb, 0, rgb.length);
        File file = dir.resolve(name + ".png").toFile();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** The expected bar heights, from pairs of bin and height */
    private static String bins(int... pairs) {
        // e.g. bins(6, 3, 30, 3) gives 256 entries with 3 at indices 6 and 30; compared as strings
        // so a failure shows every bin.
        int[] bars = new int[256];
        for (int i = 0; i < pairs.length; i += 2) {
            bars[pairs[i]] = pairs[i + 1];
        }
        return Arrays.toString(bars);
    }

    private void start(String... files) throws Exception {
        // The constructor shows the frame and initialises the plug-in, so it runs on the event
        // thread.
        host = onEdt(() -> new MileNix(files));
        showHistogramTab();
    }

    /** Shows the Histogram tab when it is there, as a user clicks it */
    private void showHistogramTab() throws Exception {
        // When the tab is missing (index -1, panel undocked) tab 0 is selected instead.
        edt(() -> tabs().setSelectedIndex(Math.max(0, tabs().indexOfTab("Histogram"))));
    }

    private void select(int index) throws Exception {
        // The first JList is the album list; selecting an entry makes the host edit that album
        // object.
        edt(() -> find(JList.class, l -> true).setSelectedIndex(index));
    }

    private JTabbedPane tabs() throws Exception {
        return onEdt(() -> find(host.getFrame(), JTabbedPane.class, t -> true));
    }

    private JHistogramPanel panel() throws Exception {
        return onEdt(() -> find(JHistogramPanel.class, p -> true));
    }

    private JHistogram histogram() throws Exception {
        return onEdt(() -> find(JHistogram.class, h -> true));
    }

    /** The undocked window, once X's reports of its first place are in */
    private JDialog undocked() throws Exception {
        Toolkit.getDefaultToolkit().sync();
        Thread.sleep(300);
        return onEdt(() -> find(JDialog.class, d -> d.getTitle().equals("Histogram")));
    }

    private JDialog settings() throws Exception {
        return onEdt(() -> find(JDialog.class, d -> d.getTitle().equals("Histogram settings")));
    }

    private static Point savedLocation() {
        // -1 marks a key that was never stored.
        return new Point(PREFS.getInt("location_X", -1), PREFS.getInt("location_Y", -1));
    }

    /** Paints the histogram, 256 bins wide, into an image */
    private BufferedImage drawn() throws Exception {
        JHistogram histogram = histogram();
        // One column per bin at x 1..256, bars in rows 1..120 and the gradient bar below; paint is
        // called directly, so nothing goes to the screen.
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(258, 137, BufferedImage.TYPE_INT_RGB);
            histogram.setSize(258, 137);
            histogram.paint(image.createGraphics());
            return image;
        });
    }

    /** The height of each bin's bar */
    private static int[] bars(BufferedImage drawn) {
        int[] bars = new int[256];
        for (int bin = 0; bin < 256; bin++) {
            // Only rows 1..120 are counted, the height the largest bins reach, so the gradient bar
            // below is left out.
            for (int y = 1; y <= 120; y++) {
                bars[bin] += ((drawn.getRGB(bin + 1, y) & 0xFFFFFF) != BACKGROUND) ? 1 : 0;
            }
        }
        return bars;
    }

    /** Whether the histogram and bar are covered by the diagonal disabled pattern */
    private static boolean hatched(BufferedImage drawn) {
        for (int y = 1; y <= 135; y++) {
            // Checks a checkerboard of pixels, row 1 from x 1, row 2 from x 2 and so on, every one
            // equal to the pixel at 1,1.
            for (int x = 1 + (y + 1) % 2; x <= 256; x += 2) {
                if (drawn.getRGB(x, y) != drawn.getRGB(1, 1)) {
                    return false;
                }
            }
        }
        // A uniform fill would pass the loop, so the neighbour at 2,1 must differ.
        return drawn.getRGB(2, 1) != drawn.getRGB(1, 1);
    }

    private static void assertColor(Color expected, int rgb) {
        Color c = new Color(rgb);
        // The sum of channel differences below 30 accepts colours close to the expected one, not
        // only exact ones.
        int distance = Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
                + Math.abs(c.getBlue() - expected.getBlue());
        assertTrue(distance < 30, c + " is not " + expected);
    }

    /**
     * The screen shows the undocked panel's background at the point. X is asked, for without a window manager AWT
     * sometimes keeps 0,0 as the place of a new window that shows where it was put.
     */
    private void assertShownAt(int x, int y) throws Exception {
        // Polls up to about 5 s until the Robot reads the panel's background at that screen point.
        Color background = panel().getBackground();
        Robot robot = new Robot();
        await(() -> robot.getPixelColor(x, y).equals(background) ? true : null);
    }

    private static void assertCentredOn(Window window, int x, int y) {
        // One pixel of tolerance, since with an odd size half the width or height falls between
        // pixels.
        assertEquals(x, window.getX() + window.getWidth() / 2.0, 1);
        assertEquals(y, window.getY() + window.getHeight() / 2.0, 1);
    }

    private static void mouse(Component c, int id, int screenX, int screenY, int clicks, boolean popup) throws Exception {
        int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        // Point 5,5 on the component, with the given screen point; with popup set it is a
        // right-button popup trigger, otherwise a left-button event.
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, 5, 5, screenX, screenY, clicks, popup, button)));
    }

    /** Opens the popup menu with a right click and clicks its item */
    private void popupItem(String text) throws Exception {
        // A right press marked as popup trigger opens the panel's menu.
        mouse(panel(), MouseEvent.MOUSE_PRESSED, 100, 100, 1, true);
        // Menu items are found by their text across the showing windows.
        edt(() -> find(AbstractButton.class, i -> text.equals(i.getText())).doClick());
    }

    /** The first component of the type in any showing window */
    private static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // Windows not showing are skipped, so disposed or hidden dialogs are never found.
        for (Window w : Window.getWindows()) {
            T found = w.isShowing() ? find(w, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        // Depth-first, a component before its children; null when nothing matches.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        for (Component child : (c instanceof Container) ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Like Runnable, but its body may throw checked exceptions.
     */
    private interface Action {
        void run() throws Exception;
    }

    private static void edt(Action action) throws Exception {
        onEdt(() -> {
            action.run();
            return null;
        });
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // invokeAndWait throws an Error when called on the event thread itself, so there the task
        // runs directly.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
        // get returns the result, or rethrows the call's exception wrapped in an
        // ExecutionException.
        return task.get();
    }

    private static <T> T await(Callable<T> call) throws Exception {
        // 100 tries 50 ms apart, about 5 s; each try runs on the event thread and a non-null
        // result ends the wait.
        for (int i = 0; i < 100; i++) {
            T value = onEdt(call);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in 5 s");
    }
}
