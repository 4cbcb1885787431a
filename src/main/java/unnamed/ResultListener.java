/*
 * Receives a contact built by PimLister and its UID, or null.
 */
package unnamed;

public interface ResultListener {

 public void onResult(String uid, Contact3 contact);

}
