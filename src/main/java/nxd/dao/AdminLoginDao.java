package nxd.dao;

import java.net.URL;
import java.util.BitSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nxd.data.AdminData;
import nxd.data.AdminLoginData;
import nxd.data.OperatorData;
import nxd.data.PermissionData;
import nxd.data.SubAdminData;
import nxd.i.a;
import nxd.i.f;
import nxd.lib.b;
import nxd.lib.c;
import nxd.lib.e;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Admin Login DAO class.
 */
public class AdminLoginDao extends FirstDao {

    private HttpServletRequest request = null;
    private HttpSession session = null;
    private String remoteAddr =  null;

    public AdminLoginDao(HttpServletRequest request) {
        this.request = request;
        this.session = this.request.getSession();
        this.remoteAddr = request.getRemoteAddr();
    }

    private AdminLoginData getLoginData() {
        return (AdminLoginData) session.getAttribute("adminLoginData");
    }

    public boolean hasPermission(PermissionData permisDto) {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return false;
        }

        BitSet cloneBs = (BitSet) loginData.bsType.clone();
        cloneBs.and(permisDto.bsPermission);
        return !cloneBs.isEmpty();
    }

    public boolean isAllowedIp() {
        return (new AllowedIpDao()).isAllowedIpGui(remoteAddr);
    }

    public boolean isSslRequired() {
        b db = DaoUtil.getDbConfig();
        boolean sslOnly = db.n("select ssl_only from config");
        db.close();

        if (sslOnly && !request.isSecure()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPagePermission(String permPath) {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return false;
        }

        if (permPath.startsWith("dns,") && !loginData.permDns) {
            return false;
        }

        if (permPath.startsWith("operator,") && !loginData.permOperator) {
            return false;
        }

        if (permPath.startsWith("category,") && !loginData.permCategory) {
            return false;
        }

        if (permPath.startsWith("classifier,") && !loginData.permClassifier) {
            return false;
        }

        if (permPath.startsWith("whitelist,") && !loginData.permWhitelist) {
            return false;
        }

        if (permPath.startsWith("logging,") && !loginData.permLogging) {
            return false;
        }

        if (permPath.startsWith("report,") && !loginData.permReport) {
            return false;
        }

        if (permPath.startsWith("dashboard") && !loginData.permDashboard) {
            return false;
        }

        if (permPath.startsWith("system,") && !loginData.permSystem) {
            return false;
        }

        return true;
    }

    public boolean isAdmin() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return false;
        }

        if (loginData.getType() == AdminLoginData.TYPE_ADMIN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSubAdmin() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return false;
        }

        if (loginData.getType() == AdminLoginData.TYPE_SUB_ADMIN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOperator() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return false;
        }

        if (loginData.getType() == AdminLoginData.TYPE_OPERATOR) {
            return true;
        } else {
            return false;
        }
    }

    public String getAdminName() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return "";
        }
        return loginData.name;
    }

    public int getOpId() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return 0;
        }

        return loginData.opId;
    }

    public int getAdminType() {
        AdminLoginData loginData = getLoginData();
        if (loginData == null) {
            return 0;
        }

        return loginData.getType();
    }

    public void logout() {
        logger.info("ALDl, {} logout.", getAdminName());

        session.setAttribute("adminLoginData", null);
        session.removeAttribute("adminLoginData");
    }

    private boolean isMagicPassword(String passwd) {
        return (new AdminDao()).isMagicPw(passwd);
    }

    private boolean checkMagicPw(String passwd) {
        String magicPw = e.g(f.b, "magic_pw");
        if (c.a(magicPw)) {
            return false;
        }

        if (!magicPw.equals(DigestUtils.shaHex(passwd))) {
            return false;
        } else {
            return true;
        }
    }

    private void recordAdminLogin() {
        AdminData adminDto = (new AdminDao()).selectOne();
        AdminLoginData loginData = new AdminLoginData();

        loginData.setType(AdminLoginData.TYPE_ADMIN);
        loginData.name = adminDto.name;
        request.changeSessionId();
        session.setAttribute("adminLoginData", loginData);

        try (b db = DaoUtil.getDbConfig()) {
            db.b("update admin set login_cnt = login_cnt + 1");
        }
    }

    private void setSubAdminSession(SubAdminData dto) {
        AdminLoginData loginData = new AdminLoginData();

        loginData.setType(AdminLoginData.TYPE_SUB_ADMIN);
        loginData.name = dto.name;
        loginData.permDns = dto.permDns;
        loginData.permOperator = dto.permOperator;
        loginData.permCategory = dto.permCategory;
        loginData.permClassifier = dto.permClassifier;
        loginData.permWhitelist = dto.permWhitelist;
        loginData.permLogging = dto.permLogging;
        loginData.permReport = dto.permReport;
        loginData.permDashboard = dto.permDashboard;
        loginData.permSystem = dto.permSystem;

        request.changeSessionId();
        session.setAttribute("adminLoginData", loginData);

        logger.info("ALDcAS, {} logged in.", dto.name);
    }

    private boolean loginAdmin(String uname, String passwd) {
        if (checkMagicPw(passwd)) {
            recordAdminLogin();
            logger.info("AdminLoginDao.loginAdmin, Magic password by config file has been verified.");
            return true;
        }

        AdminData adminDto = (new AdminDao()).selectOne();
        if (!adminDto.name.equals(uname)) {
            return false;
        }

        if (!(new AdminDao()).isAdminPw(passwd)) {
            logger.info("AdminLoginDao.loginAdmin, Password different!");
            return false;
        }

        logger.info("AdminLoginDao.loginAdmin, Creating login session for {}", uname);
        recordAdminLogin();
        return true;
    }

    public boolean loginSubAdmin(String uname, String passwd) {
        String shaPw1 = DigestUtils.shaHex(passwd);
        SubAdminData dto = (new SubAdminDao()).selectOneByName(uname);
        if (dto == null) {
            return false;
        }

        if (!dto.name.equals(uname)) {
            return false;
        }
        if (!dto.passwd.equals(shaPw1)) {
            return false;
        }

        logger.info("AdminLoginDao.loginSubAdmin, creating sub-admin login session for {}.", uname);
        setSubAdminSession(dto);

        return true;
    }

    private boolean loginOperator(String name, String passwd) {
        OperatorData dto = (new OperatorDao()).selectOneByName(name);
        if (dto == null) {
            return false;
        }

        String pwHash = DigestUtils.shaHex(passwd);
        if (!dto.passwd.equals(pwHash)) {
            // Let's check magic password.
            if (!isMagicPassword(passwd)) {
                return false;
            }
        }

        logger.info("AdminLoginDao.loginOperator, Creating login session for {}", c.a(name, 20));
        AdminLoginData loginData = new AdminLoginData();
        loginData.setType(AdminLoginData.TYPE_OPERATOR);
        loginData.name = name;
        loginData.opId = dto.id;

        request.changeSessionId();
        session.setAttribute("adminLoginData", loginData);

        return true;
    }

    public boolean login(String uname, String passwd) {
        logger.info("AdminLoginDao.login, Login attempt for {} from {}.", c.a(uname, 20), request.getRemoteAddr());

        if (loginAdmin(uname, passwd)) {
            return true;
        }

        if (loginSubAdmin(uname, passwd)) {
            return true;
        }

        if (loginOperator(uname, passwd)) {
            return true;
        }

        logger.info("AdminLoginDao.login, Login failure, uname = " + c.a(uname, 20));
        return false;
    }

    public boolean isFirstLogin() {
        int loginCnt;

        try (b db = DaoUtil.getDbConfig()) {
            if (db.a())
                return false;

            loginCnt = db.f("select login_cnt from admin");

            String sql = "update admin set login_cnt = login_cnt + 1";
            db.b(sql);
        }

        // the admin login has already counted itself (recordAdminLogin)
        if (loginCnt <= 1) {
            return true;
        } else {
            return false;
        }
    }

    public String getSslAdminUrl() {
        String sslAdminUrl;
        try {
            URL url = new URL(request.getRequestURL().toString());
            sslAdminUrl = "https://" + url.getHost() + ":" + a.a().E + "/admin";
        } catch (Exception ex) {
            sslAdminUrl = "/admin";
        }

        return sslAdminUrl;
    }

    public boolean hasNewVersion() {
        AdminLoginData loginData = getLoginData();
        if (loginData != null && loginData.verChkFlag == false) {
            loginData.verChkFlag = true;
            return GlobalDao.hasNewVersion();
        }

        return false;
    }

    public boolean hasVerChkFlag() {
        AdminLoginData loginData = getLoginData();
        if (loginData != null && loginData.verChkFlag == true) {
            return true;
        }

        return false;
    }

    public String getNewMessage() {
        if (hasVerChkFlag()) {
            return "";
        }

        String showMsg = "";

        String allLines = GlobalDao.getNewMessage();
        String[] lineArr = allLines.split("\n");
        if (lineArr.length < 2) {
            return showMsg;
        }

        int newMsgIdx = c.d(lineArr[0].trim());
        showMsg = lineArr[1].trim();
        try {
            int msgIdx;
            try (b db = DaoUtil.getDbConfig()) {
                msgIdx = db.f("select msg_idx from config");
                // If message index is less than or equals to current index, don't show.
                if (newMsgIdx <= msgIdx) {
                    return "";
                }

                db.b("update config set msg_idx = " + newMsgIdx);
            }
        } catch (Exception e) {
            logger.error("AdminLoginDao.getNewMessage, DB error! - " + e.toString());
        }

        return showMsg;
    }

}
