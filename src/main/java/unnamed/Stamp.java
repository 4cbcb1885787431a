package unnamed;

/**
 * An immutable record of three ints and a time in milliseconds.
 */
public final class Stamp {
    public final int firstValue, secondValue, thirdValue;
    public final long timeMillis;
    
    public Stamp(int newFirstValue, int newSecondValue, int newThirdValue, long newTimeMillis) {
        firstValue = newFirstValue; 
        secondValue = newSecondValue;
        thirdValue = newThirdValue; 
        timeMillis = newTimeMillis;
    }
}
