package unnamed;

/**
 * Marker for the things a list or page can hold and compare by reference.
 */
public interface Filter {
}
