/*
 * A selectable list item; it starts selected, with an empty label and linkedGuid -1.
 */
package app.ui2;

public class SelectableItem{
    public String label;
    public boolean selected;
    public long itemId;
    public double quantity;
    public double amount;
    public long linkedGuid;
    public SelectableItem() {
        label = "";
        selected = true;
        linkedGuid = -1;
    }
}
