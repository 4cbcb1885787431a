package unnamed;

public interface KeyListener
{
    void setValue(int value);

    int getValue();
}
