package unnamed;

/**
 * An input event: its type (1 key press, 2 release, 3 click, 4 double click, 5 long press, 6
 * repeat, 7 pointer press, 8 drag, 9 pointer release), the key code and game action or the
 * pointer's x and y, and the time in milliseconds.
 */
public final class Stamp {
    public final int type, secondValue, thirdValue;
    public final long timeMillis;
    
    public Stamp(int type, int newSecondValue, int newThirdValue, long newTimeMillis) {
        this.type = type; 
        secondValue = newSecondValue;
        thirdValue = newThirdValue; 
        timeMillis = newTimeMillis;
    }
}
