/*
 * Builds a non-modal settings dialog with a general panel and a style panel, each control starting
 * from the shared preferences and writing back as soon as it changes. The visual style and
 * foreground color also apply immediately to the given histogram and to the ViewMode colors. The
 * view mode, the undocked default and the remember-location choice are only stored;
 * JHistogramPanel reads them when it is built, undocks or redocks. The constructor lays out,
 * packs, centres on the histogram and shows the dialog, so constructing it is all a caller does.
 */
package net.milenix.histogram;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import se.datadosen.component.RiverLayout;
import se.datadosen.milenix.Msg;

/**
 * Settings dialog of the histogram.
 */
public class SettingWindow extends JDialog {

    private Preferences prefs;
    private JHistogram histogram;
    /**
     * A separate combo box from the panel's selector; choosing here changes only the stored
     * default, not the mode currently shown.
     */
    private JComboBox viewModeBox = new JComboBox(ViewMode.values());
    private JCheckBox locBox = new JCheckBox(Msg.getString(this, "settings.rememberLocation"));
    private JCheckBox undockedBox = new JCheckBox(Msg.getString(this, "settings.general.default"));
    private JRadioButton photoshopBtn = new JRadioButton(JHistogram.VisualStyle.photoshop.toString());
    private JRadioButton iPhotoBtn = new JRadioButton(JHistogram.VisualStyle.iPhoto.toString());
    private JRadioButton whiteBtn = new JRadioButton(Msg.getString(this, "settings.foreground.color.white"));
    private JRadioButton blackBtn = new JRadioButton(Msg.getString(this, "settings.foreground.color.black"));
    /**
     * Fixed labels, used only by initInfoPanel together with the three boxes below.
     */
    private JCheckBox maxBox = new JCheckBox("show Maximum");
    private JCheckBox minBox = new JCheckBox("show Minimum");
    private JCheckBox medBox = new JCheckBox("show Median");
    private JCheckBox meanBox = new JCheckBox("show Mean");

    public SettingWindow(Frame owner, String title, Preferences prefs, JHistogram histogram) {
        super(owner, title);
        this.prefs = prefs;
        this.histogram = histogram;
        init();
    }

    /**
     * pack runs after both panels are added so the size is final; setLocationRelativeTo follows
     * pack so centring uses that size.
     */
    private void init() {
        setLayout(new RiverLayout(10, 10));
        setResizable(false);
        initGeneralPanel();
        initStylePanel();
        pack();
        setLocationRelativeTo(histogram);
        setVisible(true);
    }

    private void initGeneralPanel() {
        // general panel, including behaviour like undocked, default location, ViewMode...
        JPanel generalPanel = new JPanel(new RiverLayout());
        generalPanel.setBorder(BorderFactory.createTitledBorder(Msg.getString(this, "settings.border.title.general")));

        // checkmarks
        undockedBox.setSelected(prefs.getBoolean("default_undocked", false));
        undockedBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("default_undocked", undockedBox.isSelected());
            }
        });

        locBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("remember_location", locBox.isSelected());
            }
        });
        // Here the listener is already attached, so a stored true fires it and writes the same
        // value back.
        locBox.setSelected(prefs.getBoolean("remember_location", true));

        // viewMode
        viewModeBox.setSelectedItem(ViewMode.valueOf(prefs.get("viewMode", ViewMode.luminance.name())));
        viewModeBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ViewMode vm = (ViewMode) viewModeBox.getSelectedItem();
                // Stored by constant name, the form ViewMode.valueOf expects when JHistogramPanel
                // reads it.
                prefs.put("viewMode", vm.name());
            }
        });

        // label for viewModeBox
        JLabel standardLbl = new JLabel(Msg.getString(this, "settings.label.viewMode"));

        generalPanel.add("br tab", standardLbl);
        generalPanel.add(viewModeBox);
        generalPanel.add("p tab", undockedBox);
        generalPanel.add("br tab", locBox);

        // The style panel at the end of initStylePanel is added with a line break, so it sits
        // below this panel.
        add("tab", generalPanel);
    }

    private void initStylePanel() {
        // style panel, visual style and foreground color
        JPanel stylePanel = new JPanel(new RiverLayout());
        stylePanel.setBorder(BorderFactory.createTitledBorder(Msg.getString(this, "settings.border.title.style")));

        // visual style
        ButtonGroup styleGroup = new ButtonGroup();

        styleGroup.add(photoshopBtn);
        styleGroup.add(iPhotoBtn);

        String photoshop = JHistogram.VisualStyle.photoshop.name();
        // Any stored value other than photoshop's name selects iPhoto.
        if (prefs.get("visual_style", photoshop).equals(photoshop)) {
            photoshopBtn.setSelected(true);
        } else {
            iPhotoBtn.setSelected(true);
        }
        photoshopBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Action events fire even when the button was already selected; the check keeps
                // only a selected button writing.
                if (photoshopBtn.isSelected()) {
                    prefs.put("visual_style", JHistogram.VisualStyle.photoshop.name());
                    histogram.setVisualStyle(JHistogram.VisualStyle.photoshop);
                }
            }
        });
        iPhotoBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (iPhotoBtn.isSelected()) {
                    prefs.put("visual_style", JHistogram.VisualStyle.iPhoto.name());
                    histogram.setVisualStyle(JHistogram.VisualStyle.iPhoto);
                }
            }
        });

        // foreground color style (black, white)
        whiteBtn.setSelected(prefs.getBoolean("white_style", true));
        blackBtn.setSelected(prefs.getBoolean("black_style", false));

        ButtonGroup colorGroup = new ButtonGroup();
        colorGroup.add(whiteBtn);
        colorGroup.add(blackBtn);

        whiteBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                prefs.putBoolean("white_style", whiteBtn.isSelected());
                prefs.putBoolean("black_style", !whiteBtn.isSelected());
                // The color style is static and shared by all modes; setting the current mode
                // again hands it back to the histogram after the change.
                ViewMode.setColorStyle(Color.white);
                histogram.setViewMode(histogram.getViewMode());
            }
        });
        blackBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                prefs.putBoolean("black_style", blackBtn.isSelected());
                prefs.putBoolean("white_style", !blackBtn.isSelected());
                ViewMode.setColorStyle(Color.black);
                histogram.setViewMode(histogram.getViewMode());
            }
        });

        stylePanel.add("tab", photoshopBtn);
        stylePanel.add("tab", whiteBtn);
        stylePanel.add("br tab", iPhotoBtn);
        stylePanel.add("tab", blackBtn);

        add("br tab", stylePanel);
    }

    @SuppressWarnings("unused")
    private void initInfoPanel() {
        // info panel, which checkmarks should be on /off
        JPanel  infoPanel = new JPanel(new RiverLayout());
        infoPanel.setBorder(BorderFactory.createTitledBorder("Image Information"));

        // init checkmarks
        maxBox.setSelected(prefs.getBoolean("show_max", false));
        minBox.setSelected(prefs.getBoolean("show_min", false));
        medBox.setSelected(prefs.getBoolean("show_med", false));
        meanBox.setSelected(prefs.getBoolean("show_mean", false));
        // action
        maxBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("show_max", maxBox.isSelected());
            }
        });
        minBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("show_min", minBox.isSelected());
            }
        });
        medBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("show_med", medBox.isSelected());
            }
        });
        meanBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                prefs.putBoolean("show_mean", meanBox.isSelected());
            }
        });

        infoPanel.add("tab", maxBox);
        infoPanel.add("tab", minBox);
        infoPanel.add("br tab", medBox);
        infoPanel.add("tab", meanBox);

        // Added on a new row below the preceding panels.
        add("br tab", infoPanel);
    }
}
