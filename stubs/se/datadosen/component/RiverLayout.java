// Stand-in for the host's RiverLayout: lays components out in lines, as text flows.
// Constraints: "br" breaks the line, "p" breaks it with more space, "tab" moves to the next tab stop (columns
// that line up from line to line), "center" centres the line, "hfill" stretches over the free width, up to its maximum.
package se.datadosen.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiverLayout implements LayoutManager {

    private final int hgap;
    private final int vgap;
    private final Map<Component, List<String>> constraints = new HashMap<Component, List<String>>();

    public RiverLayout() {
        this(5, 5);
    }

    public RiverLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {
        constraints.put(comp, Arrays.asList(name.trim().split("\\s+")));
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension preferredLayoutSize(Container parent) {
        return arrange(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return arrange(parent, false);
    }

    public void layoutContainer(Container parent) {
        arrange(parent, true);
    }

    private boolean has(Component c, String word) {
        return constraints.containsKey(c) && constraints.get(c).contains(word);
    }

    /** Sets the bounds of the components when apply is true; gives the size that the lines need */
    private Dimension arrange(Container parent, boolean apply) {
        synchronized (parent.getTreeLock()) {
            List<List<Component>> lines = new ArrayList<List<Component>>();
            for (Component c : parent.getComponents()) {
                if (lines.isEmpty() || has(c, "br") || has(c, "p")) {
                    lines.add(new ArrayList<Component>());
                }
                lines.get(lines.size() - 1).add(c);
            }
            // a tab stop lies behind the widest cell before it in any line
            List<Integer> stops = new ArrayList<Integer>();
            for (List<Component> line : lines) {
                int tab = 0;
                int x = 0;
                for (Component c : line) {
                    if (has(c, "tab")) {
                        if (tab == stops.size()) {
                            stops.add(x);
                        }
                        x = Math.max(x, stops.get(tab));
                        stops.set(tab++, x);
                    }
                    x += c.getPreferredSize().width + hgap;
                }
            }
            Insets in = parent.getInsets();
            int free = parent.getWidth() - in.left - in.right - 2 * hgap;
            int width = 0;
            int y = in.top;
            for (List<Component> line : lines) {
                y += has(line.get(0), "p") ? 2 * vgap : vgap;
                int[] xs = new int[line.size()];
                int x = 0;
                int height = 0;
                int tab = 0;
                int fills = 0;
                for (int i = 0; i < xs.length; i++) {
                    Component c = line.get(i);
                    if (has(c, "tab")) {
                        x = Math.max(x, stops.get(tab++));
                    }
                    xs[i] = x;
                    x += c.getPreferredSize().width + hgap;
                    height = Math.max(height, c.getPreferredSize().height);
                    fills += has(c, "hfill") ? 1 : 0;
                }
                width = Math.max(width, x - hgap);
                int spare = Math.max(0, free - (x - hgap));
                int shift = (fills == 0 && has(line.get(0), "center")) ? spare / 2 : 0;
                for (int i = 0; apply && i < xs.length; i++) {
                    Component c = line.get(i);
                    Dimension d = c.getPreferredSize();
                    int grow = has(c, "hfill") ? Math.min(spare / fills, c.getMaximumSize().width - d.width) : 0;
                    c.setBounds(in.left + hgap + shift + xs[i], y + (height - d.height) / 2, d.width + grow, d.height);
                    shift += grow;
                }
                y += height;
            }
            return new Dimension(in.left + in.right + 2 * hgap + width, y + vgap + in.bottom);
        }
    }
}
