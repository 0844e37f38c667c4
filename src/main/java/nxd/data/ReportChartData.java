/*
 * Supplies chart rows for two series, a main one and a blocked one, as key/value pairs. Each
 * getter uses the inline chart text if it is set; otherwise it reads a file under the configured
 * base directory. Both sources go through the same line parsing: it splits each line at '=', trims
 * the key and value, and drops lines that have no value. Input that is empty gives a single row
 * with an empty key and "0".
 */
package nxd.data;

import java.util.ArrayList;
import java.util.List;

import app.db.FileUtils;
import app.db.TextUtils;
import nxd.config.Config;

/**
 * 설명 : 차트 데이터.
 */
public class ReportChartData extends FirstData {
    public String filename = "";
    public String filenameBlocked = "";
    public String chart1 = "";
    public String chart2 = "";
    
    /**
     * file에서 읽어 파싱.
     * 참고: file은 key=value 형식
     * @return List<String[]>
     */
    private List<String[]> loadPairs(String fname) {
        List<String[]> lst = new ArrayList<String[]>();
        // The file contents are trimmed before the empty check, so a file holding only whitespace
        // gives the placeholder row.
        String text = FileUtils.readFile(fname).trim();
        if (TextUtils.isEmpty(text)) {
            lst.add(new String[] {"", "0"});
            return lst;
        }
        
        // key=value
        String[] strs = text.split("\n");
        for (String s : strs) {
            String[] s2 = s.split("=");
            // "x=" splits into one element because split drops trailing empty strings, so that
            // line is skipped. "a=b=c" keeps all three parts.
            if (s2.length < 2) {
                continue;
            }
            s2[0] = s2[0].trim();
            s2[1] = s2[1].trim();
            lst.add(s2);
        }
        
        return lst;
    }

    /**
     * text 파싱.
     * 참고: text는 key=value 형식
     * @return List<String[]>
     */
    private List<String[]> parsePairs(String text) {
        List<String[]> lst = new ArrayList<String[]>();
        
        if (TextUtils.isEmpty(text)) {
            lst.add(new String[] {"", "0"});
            return lst;
        }
        
        // key=value
        String[] strs = text.split("\n");
        for (String s : strs) {
            String[] s2 = s.split("="); 
            if (s2.length < 2) {
                continue;
            }
            s2[0] = s2[0].trim();
            s2[1] = s2[1].trim();
            lst.add(s2);
        }
        
        return lst;
    }
    
    /**
     * @return the dataList
     */
    public List<String[]> getDataList() {
        // Inline chart1 text takes precedence over the file. If it is empty, the path is baseDir +
        // "/" + filename.
        if (TextUtils.isNotEmpty(chart1)) {
            return parsePairs(chart1);
        }
        return loadPairs(Config.baseDir + "/" + filename);
    }
    
    /**
     * @return the dataListBlocked
     */
    public List<String[]> getDataListBlocked() {
        if (TextUtils.isNotEmpty(chart2)) {
            return parsePairs(chart2);
        }
        return loadPairs(Config.baseDir + "/" + filenameBlocked);
    }
}
