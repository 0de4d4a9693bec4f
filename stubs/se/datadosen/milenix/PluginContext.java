// Stand-in for the MileNix host's API: what the host hands a plug-in at init.
package se.datadosen.milenix;

public class PluginContext {

    private final MileNix mileNix;
    private final EditPanel editPanel;

    public PluginContext(MileNix mileNix, EditPanel editPanel) {
        this.mileNix = mileNix;
        this.editPanel = editPanel;
    }

    public MileNix getMileNixContext() {
        return mileNix;
    }

    public EditPanel getEditPanel() {
        return editPanel;
    }
}
