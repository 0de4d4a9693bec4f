/*
 * Hosts a histogram and a view-mode selector, either as a custom tab of the edit panel or inside a
 * small floating dialog, and moves the panel between the two. Construction builds the components,
 * registers the histogram as an image listener and adds the tab, then undocks at once if the
 * default_undocked preference is set. A null undockHisto means docked: createUndockedWindow and
 * setWindowBackToTab each switch the tab membership, the popup's dock/undock item and the
 * selector's size variant together. Dragging the docked panel undocks it, and the dialog follows
 * the cursor until the first release. Stored preferences supply the view mode, the style, the
 * foreground color and the dialog location.
 */
package net.milenix.histogram;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import se.datadosen.component.RiverLayout;
import se.datadosen.milenix.AlbumObject;
import se.datadosen.milenix.EditListener;
import se.datadosen.milenix.Icons;
import se.datadosen.milenix.Msg;
import se.datadosen.milenix.PluginContext;

/**
 * The panel instance itself is moved between the edit panel's tab and the dialog, so it must be
 * removed from one parent before it is added to the other.
 */
public class JHistogramPanel extends JPanel implements EditListener {

    private PluginContext context;
    /**
     * Same preference node SettingWindow writes to, so keys such as viewMode, visual_style,
     * white_style, default_undocked and remember_location are shared with it.
     */
    private Preferences prefs = Preferences.userNodeForPackage(JHistogramPanel.class);
    /**
     * ViewMode.valueOf throws IllegalArgumentException if the stored string is not the name of a
     * constant.
     */
    private JHistogram histogram = new JHistogram(ViewMode.valueOf(prefs.get("viewMode", ViewMode.luminance.name())));
    private JComboBox viewModeBox = new JComboBox(ViewMode.values());
    private JPopupMenu popup = new JPopupMenu();
    private JMenuItem undockItem;
    private JMenuItem dockItem;
    private JMenuItem settingItem;
    /**
     * Null while docked and set only while the floating dialog exists; isDocked and the mouse
     * handlers test this field.
     */
    private JDialog undockHisto = null;
    private boolean mouseDragged = false; // prevent drop bug
    /**
     * Stays true after the first release that follows a drag and is reset only on redocking, so
     * later drags of the floating dialog no longer move it.
     */
    private boolean mouseReleased = false; // prevent drop bug

    public JHistogramPanel(PluginContext context) {
        this.context = context;
        initComponents();
        if (prefs.getBoolean("default_undocked", false)) {
            createUndockedWindow(null);
        }
    }

    /**
     * Only clears the histogram, when there is no object or it is not a displayable image; images
     * themselves reach the histogram through the image listener registered in initComponents.
     */
    public void setAlbumObject(AlbumObject ao) {
        if (ao == null || !ao.isDisplayableImage()) {
            histogram.imageUpdated(null);
        }
    }

    private void initComponents() {
        setLayout(new RiverLayout(0, 4));

        // Set before the item listener is attached, so this initial selection does not call
        // setViewMode.
        viewModeBox.setSelectedItem(ViewMode.valueOf(prefs.get("viewMode", ViewMode.luminance.name())));
        String photoshop = JHistogram.VisualStyle.photoshop.name();
        histogram.setVisualStyle(JHistogram.VisualStyle.valueOf(prefs.get("visual_style", photoshop)));
        // white_style defaults to true; the color style is static on ViewMode, so it applies to
        // every mode.
        if (prefs.getBoolean("white_style", true)) {
            ViewMode.setColorStyle(Color.white);
        } else {
            ViewMode.setColorStyle(Color.black);
        }
        // add mouse listener
        addMouseListener(new MyMouseListener());
        // Two separate instances: this one receives motion events for dragging, the one above
        // receives press and release.
        addMouseMotionListener(new MyMouseListener());
        // create a popup menu
        undockItem = new JMenuItem(Msg.getString(this, "undock"));
        undockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createUndockedWindow(null);
            }
        });
        // The popup starts as undock, separator, settings; dockItem takes index 0 in place of
        // undockItem only while floating.
        popup.add(undockItem);
        popup.addSeparator();
        dockItem = new JMenuItem(Msg.getString(this, "dock"));
        dockItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setWindowBackToTab();
            }
        });
        settingItem = new JMenuItem(Msg.getString(this, "settings.menu"), Icons.getIcon("small.settings"));
        settingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // SettingWindow packs and shows itself in its constructor, so creating it is all
                // that is needed.
                new SettingWindow(context.getMileNixContext().getFrame(), Msg.getString(this, "settings.title"), prefs, histogram);
            }
        });
        popup.add(settingItem);

        viewModeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Changes only the current display; the stored viewMode default is written by
                // SettingWindow, not here.
                histogram.setViewMode((ViewMode) viewModeBox.getSelectedItem());
            }
        });
        setBorder(BorderFactory.createEmptyBorder(0, 8, 4, 8));
        add("p center", viewModeBox);
        add("p hfill", histogram);
        validate();
        context.getEditPanel().addImageListener(histogram);
        context.getEditPanel().addCustomTab(Msg.getString(this, "title"), this);
    }

    /**
     * Does nothing unless docked. With a null point the location comes from preferences or
     * getDefaultLocation; with a point the dialog is centred on it, e.g. point (500,400) and a
     * 200x150 dialog give (400,325).
     */
    private void createUndockedWindow(Point posM) {
        if (isDocked()) {
            // Removed from the tab before being added to the dialog, because a component can have
            // only one parent.
            context.getEditPanel().removeCustomTab(this);
            // undocked Histogram
            undockHisto = new JDialog(context.getMileNixContext().getFrame(), Msg.getString(this, "title"));
            undockHisto.getRootPane().putClientProperty("Window.style", "small");
            popup.remove(undockItem);
            popup.add(dockItem, 0);
            undockHisto.setResizable(false);
            viewModeBox.putClientProperty("JComponent.sizeVariant", "small");
            undockHisto.add(this);
            // Packed before positioning so the size used for centring and the default location is
            // known.
            undockHisto.pack();
            if (posM == null) {
                // The default is computed as the fallback argument even when a stored location
                // exists; location_X/Y are written each time the panel redocks.
                int x = prefs.getInt("location_X", (int) getDefaultLocation(undockHisto.getSize()).getX());
                int y = prefs.getInt("location_Y", (int) getDefaultLocation(undockHisto.getSize()).getY());
                undockHisto.setLocation(x, y);
            } else {
                undockHisto.setLocation((int) (posM.getX() - undockHisto.getWidth() / 2.0), (int) (posM.getY() - undockHisto.getHeight() / 2.0));
            }
            // Closing the window goes through the same redock path as the popup's dock item, which
            // also disposes the dialog.
            undockHisto.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setWindowBackToTab();
                }
            });
            undockHisto.setVisible(true);
        }
    }

    /**
     * Places the dialog right of the main frame if it fits, else left of it, else at the frame's
     * left edge, always vertically centred on the frame. Example: frame x=100, width 1200, screen
     * width 1920, dialog 300x200 gives 1300 < 1620, so x=1300; with frame y=50 and height 800,
     * y=50+400-100=350.
     */
    private Point getDefaultLocation(Dimension size) {
        Point location = null;
        Rectangle screen = context.getMileNixContext().getFrame().getGraphicsConfiguration().getBounds();
        Rectangle mileNix = context.getMileNixContext().getFrame().getBounds();

        if (mileNix.getX() + mileNix.getWidth() < screen.getWidth() - size.getWidth()) {
            location = new Point((int) (mileNix.getX() + mileNix.getWidth()),
                    (int) (mileNix.getY() + mileNix.getHeight() / 2 - size.getHeight() / 2));
        } else if (mileNix.getX() - size.getWidth() > 0) {
            location = new Point((int) (mileNix.getX() - size.getWidth()),
                    (int) (mileNix.getY() + mileNix.getHeight() / 2 - size.getHeight() / 2));
        } else {
            location = new Point((int) mileNix.getX(), (int) (mileNix.getY() + mileNix.getHeight() / 2 - size.getHeight() / 2));
        }
        return location;
    }

    /**
     * Also tells the histogram on every call whether it is floating (true when undocked), so each
     * check keeps it in sync.
     */
    private boolean isDocked() {
        histogram.setDockedStatus(undockHisto != null);
        return undockHisto == null;
    }

    class MyMouseListener extends MouseAdapter {

        /**
         * The first drag over the docked panel undocks it, centred on the cursor; later drag
         * events move the half-transparent dialog until the first release.
         */
        public void mouseDragged(MouseEvent e) {
            mouseDragged = true;
            if (isDocked()) {
                createUndockedWindow(e.getLocationOnScreen());
            }
            if (!mouseReleased) { // follow the cursor only until the first release
                int x = (int) (e.getLocationOnScreen().getX() - undockHisto.getWidth() / 2.0);
                int y = (int) (e.getLocationOnScreen().getY() - undockHisto.getHeight() / 2.0);
                // translucent while dragging
                undockHisto.getRootPane().putClientProperty("Window.alpha", Float.valueOf(0.5f));
                undockHisto.setLocation(x, y);
            }
        }

        /**
         * isPopupTrigger is checked on both press and release because platforms differ in which
         * event triggers a popup.
         */
        public void mousePressed(MouseEvent e) {
            // double click opens the settings
            if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
                new SettingWindow(context.getMileNixContext().getFrame(), Msg.getString(this, "settings.title"), prefs, histogram);
            } else {
                mouseUsed(e);
            }
        }

        /**
         * Restores full opacity and sets mouseReleased only if a drag happened while floating,
         * ending cursor following.
         */
        public void mouseReleased(MouseEvent e) {
            mouseUsed(e);
            // restore opacity after dragging
            if (mouseDragged && undockHisto != null) {
                undockHisto.getRootPane().putClientProperty("Window.alpha", Float.valueOf(1.0f));
                mouseReleased = true;
            }
        }

        private void mouseUsed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Saves the location before disposing; with remember_location off, the default location is
     * stored instead, so the next undock without a point opens there.
     */
    private void setWindowBackToTab() {
        if (prefs.getBoolean("remember_location", true)) {
            prefs.putInt("location_X", (int) undockHisto.getLocation().getX());
            prefs.putInt("location_Y", (int) undockHisto.getLocation().getY());
        } else {
            prefs.putInt("location_X", (int) getDefaultLocation(undockHisto.getSize()).getX());
            prefs.putInt("location_Y", (int) getDefaultLocation(undockHisto.getSize()).getY());
        }
        // Taken out of the dialog before being re-added as a tab.
        undockHisto.remove(this);
        context.getEditPanel().addCustomTab(Msg.getString(this, "title"), this);
        undockHisto.setVisible(false);
        undockHisto.dispose();
        viewModeBox.putClientProperty("JComponent.sizeVariant", "regular");
        popup.remove(dockItem);
        popup.add(undockItem, 0);
        // Reset so the next drag-undock follows the cursor again.
        mouseReleased = false;
        // From here on isDocked returns true.
        undockHisto = null;
    }
}
