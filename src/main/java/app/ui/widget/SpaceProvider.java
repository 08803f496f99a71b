/*
 * Exposes one integer extra-spacing value that implementers supply.
 */
package app.ui.widget;

public interface SpaceProvider {
    int getSpaceExtra();
}
