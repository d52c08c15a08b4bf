/*
 * Declares expanding and collapsing a panel, each optionally animated and optionally notifying
 * listeners, plus a query for the collapsed state.
 */
package net.zenrifen.widgets.panels;

public interface ExpandablePanel {
    public void expand(boolean notifyListeners, boolean animate);

    public boolean isCollapsed();

    public void collapse(boolean notifyListeners, boolean animate);
}
