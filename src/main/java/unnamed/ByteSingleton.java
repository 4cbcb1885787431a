/*
 * Keeps one shared object per byte id in a static registry and caches the last one looked up in
 * current, so repeated lookups of the same id skip the scan. getInstance finds or creates the
 * entry for an id. Each entry holds an ordered list of MenuCheckBox objects without duplicates,
 * which resetAll unchecks and indexOf numbers by position. remove takes an id's entry out of the
 * registry and clears the cache.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ByteSingleton {

    private static final Vector registry = new Vector();
    private static ByteSingleton current;
    private final byte id;
    private final Vector listeners;

    private ByteSingleton(final byte id) {
        this.listeners = new Vector();
        this.id = id;
    }

    public static ByteSingleton getInstance(final byte b) {
        // The cache is used only when it already holds id b; otherwise the registry is scanned in
        // insertion order and the first entry with that id becomes current.
        if (ByteSingleton.current == null || ByteSingleton.current.id != b) {
            ByteSingleton.current = null;
            final Enumeration elements = ByteSingleton.registry.elements();
            while (elements.hasMoreElements()) {
                final ByteSingleton instance;
                if ((instance = (ByteSingleton) elements.nextElement()).id == b) {
                    ByteSingleton.current = instance;
                    break;
                }
            }

            // No registered entry had id b, so a new one is appended to the registry and cached,
            // and every later call with b returns that same object.
            if (ByteSingleton.current == null) ByteSingleton.registry.addElement(ByteSingleton.current = new ByteSingleton(b));

        }
        return ByteSingleton.current;
    }

    final void addListener(final MenuCheckBox selectable) {
        if (!this.listeners.contains(selectable)) {
            this.listeners.addElement(selectable);
        }
    }

    public final void resetAll() {
        final Enumeration elements = this.listeners.elements();
        while (elements.hasMoreElements()) {
            ((MenuCheckBox) elements.nextElement()).checked = false;
        }
    }

    public final byte indexOf(final MenuCheckBox selectable) {
        // Vector.indexOf gives -1 for an unregistered box, and the byte cast wraps any position
        // above 127 to a negative value.
        return (byte) this.listeners.indexOf(selectable);
    }

    public static void remove(final byte b) {
        ByteSingleton.registry.removeElement(getInstance(b));
        if (ByteSingleton.current.id == b) {
            ByteSingleton.current = null;
        }
    }

}
