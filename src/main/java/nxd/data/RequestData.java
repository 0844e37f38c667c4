package nxd.data;

import app.crawl.DebugFlags;
import app.db.TextUtils;
import nxd.facility.Facility;

/** 
 * 설명 : 요청(request) 데이터 담기 위한 클래스. (로그)
 */
public class RequestData extends FirstData {
    public String ctime = "";
    public int blockFlag = 0;
    public int reasonId = 0;
    public String domain = "";
    public String cltIp = "";
    public String user = "";
    public String operator = "";
    public String policy = "";
    public String category = "";
    public int cnt = 0;
    public int type = 0;
    public String firstCategory = "";
    public String detail = "";
    public String localIp = "";
    
    private static final String categoryPrefix = "";
    
    /**
     * @return block 여부 문자열
     */
    public String getBlockYn() {
        String s = "";
        if (this.blockFlag == 1) s = "";
        else s = "";
        return s;
    }
    
    /**
     * 참고: reasonId가 122이면 detail을 그대로 반환.
     */
    public String getReason() {
        if (this.reasonId == 122) {
            return this.detail;
        }
        return Facility.reasonText(this.reasonId);
    }
    
    /**
     * getFirstCategory
     */
    public String getFirstCategory() {
        return this.category.replaceFirst(categoryPrefix, "");
    }
    
    /**
     * type 코드를 문자로 변환.
     * @return the type
     */
    public String getTypeCode() {
        return TextUtils.codeToString(type);
    }

    /**
     * @return convert 'ctime' into time
     */
    public String getCtime() {
        return DebugFlags.formatTime(ctime);
    }
}
