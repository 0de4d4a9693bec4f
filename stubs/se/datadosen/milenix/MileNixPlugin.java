// Stand-in for the MileNix host's API: the plug-in interface, as the Histogram plug-in implements it.
package se.datadosen.milenix;

public interface MileNixPlugin {

    void init(PluginContext context);

    boolean onExit();
}
