// Stand-in for the MileNix host: a window with the album's files on the left and the edit panel on the right,
// which loads the Histogram plug-in. Start: java -cp target/classes se.datadosen.milenix.MileNix pictures...
package se.datadosen.milenix;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.milenix.histogram.HistogramPlugin;

public class MileNix {

    private final JFrame frame = new JFrame("MileNix");

    public MileNix(String... files) {
        final EditPanel editPanel = new EditPanel();
        AlbumObject[] album = new AlbumObject[files.length];
        for (int i = 0; i < files.length; i++) {
            album[i] = new AlbumObject(new File(files[i]));
        }
        final JList<AlbumObject> albumList = new JList<AlbumObject>(album);
        albumList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    editPanel.edit(albumList.getSelectedValue());
                }
            }
        });
        final MileNixPlugin plugin = new HistogramPlugin();
        frame.add(new JScrollPane(albumList), BorderLayout.WEST);
        frame.add(editPanel);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (plugin.onExit()) {
                    System.exit(0);
                }
            }
        });
        frame.setSize(900, 600);
        frame.setVisible(true);
        plugin.init(new PluginContext(this, editPanel));
    }

    public JFrame getFrame() {
        return frame;
    }

    public static void main(final String[] files) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new MileNix(files);
            }
        });
    }
}
