package nxd.data;

import app.crawl.DebugFlags;

/**
 * 설명 : 시그널 데이터를 담는 클래스.
 */
public class SignalData extends FirstData {
    public String ctime = "";
    public String user = "";
    public String cltIp = "";
    public String signal = "";
    
    /**
     * @return convert 'ctime' into time
     */
    public String getCtime() {
        return DebugFlags.formatTime(ctime);
    }
}
