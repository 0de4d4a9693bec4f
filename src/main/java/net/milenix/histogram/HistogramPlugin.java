/*
 * Plugin entry point whose init compares the host's internal version with 10.6; an older host gets
 * a localized error dialog over its frame and no histogram, otherwise a JHistogramPanel is built
 * from the context and registered as an edit listener.
 */
package net.milenix.histogram;

import javax.swing.JOptionPane;

import se.datadosen.milenix.AlbumBean;
import se.datadosen.milenix.MileNixPlugin;
import se.datadosen.milenix.Msg;
import se.datadosen.milenix.PluginContext;
import se.datadosen.util.VersionNumber;

/**
 * Shows Histograms
 */
public class HistogramPlugin implements MileNixPlugin {

    @Override
    public void init(PluginContext context) {
        VersionNumber internalVersion = new VersionNumber(AlbumBean.getInternalVersion());
        VersionNumber minimumVersion = new VersionNumber("10.6");
        // A negative compareTo result takes this branch, and the return below leaves the plugin
        // without a panel or an edit listener.
        if (internalVersion.compareTo(minimumVersion) < 0) {
            JOptionPane.showMessageDialog(
                    context.getMileNixContext().getFrame(),
                    Msg.getString(this, "errorMessage.text"),
                    Msg.getString(this, "errorMessage.title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Create histogram component
        JHistogramPanel histoPanel = new JHistogramPanel(context);
        // Register as edit listener
        context.getEditPanel().addEditListener(histoPanel);
    }

    @Override
    public boolean onExit() {
        return true;
    }
}
