package javax.microedition.pim;

/** Stand-in for the JSR-75 to-do type (see PIM); only the field PimLister tests. */
public interface ToDo {
	int CLASS = 100;
}
