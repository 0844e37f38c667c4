package nxd.facility;

/** Text for the reasons a request was answered as it was. */
public class Facility {

    // The reason words are not part of this code, so a reason reads as its number.
    public static String reasonText(int reasonId) {
        return reasonId > 0 ? String.valueOf(reasonId) : "";
    }
}
