package nxd.data;

/** A domain excluded from classification, with the reason. */
public class ExcludedData extends FirstData {
    public int id = 0;
    public String ctime = "";
    public String domain = "";
    public String reason = "";
}
