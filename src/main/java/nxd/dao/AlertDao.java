package nxd.dao;

import java.util.regex.Matcher;

import nxd.a.d;
import nxd.data.AlertData;
import nxd.lib.RowSet;
import nxd.lib.b;
import nxd.lib.c;
import nxd.lib.e;
import nxd.lib.f;

/**
 * Alerts(email) DAO class.
 */
public class AlertDao extends FirstDao {

    private boolean isValid(AlertData dto) {
        if (c.b(dto.adminEmail)) {
            if (!f.g(dto.adminEmail)) {
                logger.error("ADcP, Invalid email!");
                return false;
            }
        }

        if (dto.period > 0) {
            if (c.a(dto.adminEmail) || c.a(dto.smtpHost)) {
                logger.error("ADcP, Email alert option requires admin email and SMTP host!");
                return false;
            }
        }

        return true;
    }

    public AlertData selectOne() {
        AlertData dto = new AlertData();

        b db = DaoUtil.getDbConfig();
        RowSet rs = db.m("select * from alert");
        dto.adminEmail = rs.getString("admin_email");
        dto.adminCc = rs.getString("admin_cc");
        dto.smtpHost = rs.getString("smtp_host");
        dto.smtpPort = rs.getInt("smtp_port");
        dto.smtpEncType = rs.getInt("smtp_enc_type");
        dto.smtpUser = rs.getString("smtp_user");
        dto.smtpPasswd = rs.getString("smtp_passwd");
        dto.period = rs.getInt("period");

        rs.close();
        db.close();

        return dto;
    }

    public boolean update(AlertData dto) {
        dto.sanitize();
        if (!isValid(dto)) {
            return false;
        }

        b db = DaoUtil.getDbConfig();
        String sql = "update alert set";
        sql += " admin_email = ?, admin_cc = ?, smtp_host = ?, smtp_port = ?";
        sql += ", smtp_enc_type = ?, smtp_user = ?, smtp_passwd = ?, period = ?";

        Object params[] = {dto.adminEmail, dto.adminCc, dto.smtpHost, dto.smtpPort, dto.smtpEncType, dto.smtpUser, dto.smtpPasswd, dto.period};

        if (!db.d(sql, params)) {
            logger.error("DB error!");
            return false;
        } else {
            cache.b("alert");
            return true;
        }
    }

    public void test() throws Exception {
        try {
            d.a().b();
        } catch (Exception e) {
            String msg = "";
            String[] errLines = (e.getCause() != null ? e.getCause() : e).toString().split("\n");
            if (errLines.length > 0) {
                msg = c.a(errLines[0], 200, "..");
            }

            throw new Exception(msg);
        }
    }

    public static boolean sendSignupApprovalEmail(String to, String body, String subject) {
        String _body = e.b(nxd.i.f.i + "/signup-approval-email.ftl");
        _body = _body.replaceFirst("\\$\\{message\\}", Matcher.quoteReplacement(body));
        return d.a().a(to, _body, subject);
    }

    public static boolean sendPasswordResetEmail(String to, String body, String subject) {
        String _body = e.b(nxd.i.f.i + "/password-reset-email.ftl");
        _body = _body.replaceFirst("\\$\\{message\\}", Matcher.quoteReplacement(body));
        return d.a().a(to, _body, subject);
    }

}
