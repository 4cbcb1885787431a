/*
 * Pairs a key getter with a handler that receives an int value.
 */
package unnamed;

public interface KeyListener
{
    int getKey();

    void handleKey(int value);
}
