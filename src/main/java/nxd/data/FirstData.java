package nxd.data;

/** Base of the data classes. */
public class FirstData {

    // Cuts fields to the sizes their columns hold; data with no such limits has nothing to cut.
    public void sanitize() {
    }
}
