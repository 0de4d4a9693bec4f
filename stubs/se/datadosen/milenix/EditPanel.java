// Stand-in for the MileNix host's edit panel: a tabbed pane whose first tab shows the image being edited.
package se.datadosen.milenix;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import se.datadosen.milenix.event.ImageListener;

public class EditPanel extends JTabbedPane {

    private final List<EditListener> editListeners = new ArrayList<EditListener>();
    private final List<ImageListener> imageListeners = new ArrayList<ImageListener>();
    private final JLabel imageView = new JLabel();

    public EditPanel() {
        addTab("Image", new JScrollPane(imageView));
    }

    public void addEditListener(EditListener listener) {
        editListeners.add(listener);
    }

    public void addImageListener(ImageListener listener) {
        imageListeners.add(listener);
    }

    public void addCustomTab(String title, JComponent component) {
        addTab(title, component);
    }

    public void removeCustomTab(JComponent component) {
        remove(component);
    }

    /** Opens an album object: tells the edit listeners, and for an image shows it and tells the image listeners */
    void edit(AlbumObject ao) {
        for (EditListener listener : editListeners) {
            listener.setAlbumObject(ao);
        }
        BufferedImage image = (ao == null) ? null : ao.readImage();
        imageView.setIcon((image == null) ? null : new ImageIcon(image));
        if (image != null) {
            for (ImageListener listener : imageListeners) {
                listener.imageUpdated(image);
            }
        }
    }
}
