package javax.microedition.pim;

/** Stand-in for the JSR-75 event type (see PIM); only the field PimLister tests. */
public interface Event {
	int CLASS = 101;
}
