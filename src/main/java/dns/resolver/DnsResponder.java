package dns.resolver;

import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import nxd.config.Settings;
import nxd.server.LogMessage;
import app.db.TextUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Header;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public class DnsResponder {

    private static Settings settings;

    private static Resolver2 resolver;

    private static Policy policy;

    private static final String[] packedStrings;

    private static final String[] stringCache;

    public static byte[] buildReply(Header header, int rcode, Record question) {
        Message reply = new Message();
        reply.setHeader(header);
        for (int i = 0; i < 4; i++) {
            reply.removeAllRecords(i);
        }
        if (rcode == Rcode.SERVFAIL) {
            reply.addRecord(question, Section.QUESTION);
        }
        header.setRcode(rcode);
        return reply.toWire();
    }

    public static byte[] makeReply(byte[] request) {
        Header header;
        try {
            header = new Header(request);
            // Copy RD into RA
            if (header.getFlag(Flags.RD)) {
                header.setFlag(Flags.RA);
            }
        } catch (Exception e) {
            return null;
        }
        return buildReply(header, Rcode.FORMERR, null);
    }

    public static void send(LogMessage logMessage, byte[] reply) {
        if (logMessage.tcpSocket != null) {
            try {
                DataOutputStream out = new DataOutputStream(logMessage.tcpSocket.getOutputStream());
                out.writeShort(reply.length);
                out.write(reply);
            } catch (Exception e) {
            }
            return;
        }
        DatagramPacket packet = new DatagramPacket(reply, reply.length, logMessage.client.getAddress(), logMessage.client.getPort());
        try {
            logMessage.udpSocket.send(packet);
        } catch (Exception e) {
            System.out.println(decryptString(20984, 130) + e.toString());
        }
    }

    private static void stripOptRecords(Message reply) {
        for (Record record : reply.getSectionArray(Section.ADDITIONAL)) {
            if (record.getType() == Type.OPT && record.toString().contains(decryptString(20973, -13408))) {
                reply.removeRecord(record, Section.ADDITIONAL);
            }
        }
    }

    public static void sendMessage(LogMessage logMessage, Message reply) {
        byte[] replyBytes;
        if (logMessage.plainTextMode) {
            String ip = findAddress(reply);
            if (TextUtils.isEmpty(ip)) {
                replyBytes = decryptString(20978, -17807).getBytes();
            } else {
                replyBytes = ip.getBytes();
            }
        } else {
            if (reply == null) {
                replyBytes = makeReply(logMessage.rawQuery);
                if (replyBytes != null) {
                    send(logMessage, replyBytes);
                }
                return;
            }
            Header header = reply.getHeader();
            if (header.getFlag(Flags.RD)) {
                header.setFlag(Flags.RA);
            }
            if (settings.stripOpt) {
                stripOptRecords(reply);
            }
            if (policy.minimalResponses) {
                if (reply.getRcode() != Rcode.NXDOMAIN) {
                    reply.removeAllRecords(Section.ADDITIONAL);
                    reply.removeAllRecords(Section.AUTHORITY);
                }
            }
            if (policy.minTtl > 0) {
                applyMinTtl(reply, policy.minTtl);
            }
            replyBytes = reply.toWire();
        }
        send(logMessage, replyBytes);
    }

    public static void capTtl(Message reply, int maxTtl) {
        for (Record record : reply.getSectionArray(Section.ANSWER)) {
            try {
                if (record.getTTL() > maxTtl) {
                    reply.removeRecord(record, Section.ANSWER);
                    reply.addRecord(Record.fromString(record.getName(), record.getType(), record.getDClass(), maxTtl, record.rdataToString(), Name.root), Section.ANSWER);
                }
            } catch (Exception e) {
                System.out.println(decryptString(20963, -24188) + e.toString());
            }
        }
    }

    public static Message buildTxtAnswer(LogMessage logMessage, String text, int ttl) {
        Message reply = logMessage.query;
        try {
            Record question = reply.getQuestion();
            Record record = Record.fromString(question.getName(), Type.A, DClass.IN, ttl, text, question.getName());
            TXTRecord txt = new TXTRecord(question.getName(), DClass.IN, 0L, decryptString(20968, -17570));
            reply.addRecord(record, Section.ANSWER);
            reply.addRecord(txt, Section.ANSWER);
            reply.getHeader().setRcode(Rcode.NOERROR);
            reply.getHeader().setFlag(Flags.QR);
            reply.getHeader().setFlag(Flags.AA);
            return reply;
        } catch (Exception e) {
            return null;
        }
    }

    public static Message buildAaaaAnswer(LogMessage logMessage, String text, int ttl) {
        Message reply = logMessage.query;
        try {
            Record question = reply.getQuestion();
            Record record = Record.fromString(question.getName(), Type.AAAA, DClass.IN, ttl, text, question.getName());
            reply.addRecord(record, Section.ANSWER);
            reply.getHeader().setRcode(Rcode.NOERROR);
            reply.getHeader().setFlag(Flags.QR);
            return reply;
        } catch (Exception e) {
            System.out.println(decryptString(20969, 14561) + e.toString());
            return null;
        }
    }

    public static Message buildAAnswer(LogMessage logMessage, String text, int ttl) {
        Message reply = logMessage.query;
        try {
            Record question = reply.getQuestion();
            Record record = Record.fromString(question.getName(), Type.A, DClass.IN, ttl, text, question.getName());
            reply.addRecord(record, Section.ANSWER);
            reply.getHeader().setRcode(Rcode.NOERROR);
            reply.getHeader().setFlag(Flags.QR);
            return reply;
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendNxdomain(LogMessage logMessage) {
        if (logMessage.statusMode) {
            send(logMessage, decryptString(20972, -11922).getBytes());
            return;
        }
        Message reply = logMessage.query;
        try {
            reply.getHeader().setRcode(Rcode.NXDOMAIN);
            reply.getHeader().setFlag(Flags.QR);
            sendMessage(logMessage, reply);
        } catch (Exception e) {
        }
    }

    public static void sendRefused(LogMessage logMessage) {
        Message reply = logMessage.query;
        try {
            reply.getHeader().setRcode(Rcode.REFUSED);
            reply.getHeader().setFlag(Flags.QR);
            sendMessage(logMessage, reply);
        } catch (Exception e) {
        }
    }

    public static void sendAnswer(LogMessage logMessage, boolean fromCache) {
        String ip = resolver.getLocalAddress();
        if (!fromCache && settings.overrideAddress) {
            ip = decryptString(20976, 15472);
        }
        if (logMessage.statusMode) {
            send(logMessage, decryptString(20966, 21841).getBytes());
            return;
        }
        if (logMessage.plainTextMode) {
            send(logMessage, ip.getBytes());
            return;
        }
        String finalIp = logMessage.fixedAddressMode ? decryptString(20970, 3979) : ip;
        Message reply = logMessage.queryType == Type.AAAA ? buildAaaaAnswer(logMessage, decryptString(20940, -24384) + finalIp, policy.answerTtl) : buildAAnswer(logMessage, finalIp, policy.answerTtl);
        if (reply == null) {
            return;
        }
        Header header = reply.getHeader();
        if (header.getFlag(Flags.RD)) {
            header.setFlag(Flags.RA);
        }
        header.unsetFlag(Flags.AD);
        if (settings.stripOpt) {
            stripOptRecords(reply);
        }
        send(logMessage, reply.toWire());
    }

    public static void sendQueryAnswer(LogMessage logMessage) {
        Message answer = buildAAnswer(logMessage, decryptString(20939, 24116), 0);
        if (answer != null) {
            sendMessage(logMessage, answer);
        }
    }

    public static void sendDefaultAnswer(LogMessage logMessage) {
        String localAddress = resolver.getLocalAddress();
        if (logMessage.queryType == Type.AAAA) {
            Message ipv6Reply = buildAaaaAnswer(logMessage, decryptString(20964, 12659) + localAddress, 0);
            if (ipv6Reply != null) {
                sendMessage(logMessage, ipv6Reply);
            }
            return;
        }
        Message reply;
        if (settings.useCustomAddress) {
            reply = buildAAnswer(logMessage, settings.customAddress, 0);
        } else {
            reply = buildAAnswer(logMessage, resolver.getDefaultAddress(), 0);
        }
        if (reply != null) {
            sendMessage(logMessage, reply);
        }
    }

    public static void sendString(LogMessage logMessage, String text) {
        if (logMessage.plainTextMode) {
            send(logMessage, text.getBytes());
            return;
        }
        Message reply = buildAAnswer(logMessage, text, 0);
        if (reply != null) {
            sendMessage(logMessage, reply);
        }
    }

    public static void sendLocalAddress(LogMessage logMessage, String ip) {
        logMessage.query.removeAllRecords(Section.ANSWER);
        Message reply = buildAAnswer(logMessage, decryptString(20985, -19211), 0);
        try {
            reply.addRecord(new ARecord(new Name(logMessage.hostName + ""), DClass.IN, 0L, InetAddress.getByName(ip)), Section.ANSWER);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        if (reply != null) {
            sendMessage(logMessage, reply);
        }
    }

    public static void sendRecordAnswer(LogMessage logMessage, String address, int ttl) {
        Message reply = buildAAnswer(logMessage, address, ttl);
        if (reply != null) {
            sendMessage(logMessage, reply);
        }
    }

    public static int firstTtl(Record[] records) {
        if (records == null) {
            return 0;
        }
        for (Record record : records) {
            if (record.getType() == Type.A) {
                return (int) record.getTTL();
            }
        }
        return 0;
    }

    public static int minTtl(Record[] records) {
        if (records == null) {
            return 0;
        }
        if (records.length == 0) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < records.length; i++) {
            // Only A and CNAME records take part in the minimum
            if (records[i].getType() != Type.A && records[i].getType() != Type.CNAME) {
                continue;
            }
            int ttl = (int) records[i].getTTL();
            if (ttl < min) {
                min = ttl;
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public static void applyMinTtl(Message reply, int ttl) {
        for (Record record : reply.getSectionArray(Section.ANSWER)) {
            try {
                if (record.getType() == Type.A || record.getType() == Type.CNAME || record.getType() == Type.AAAA) {
                    if (record.getTTL() < ttl) {
                        reply.removeRecord(record, Section.ANSWER);
                        reply.addRecord(Record.fromString(record.getName(), record.getType(), record.getDClass(), ttl, record.rdataToString(), Name.root), Section.ANSWER);
                    }
                }
            } catch (Exception e) {
                System.out.println(decryptString(20941, 14731) + e.toString());
            }
        }
    }

    public static String findAddress(Message reply) {
        try {
            if (reply == null) {
                return null;
            }
            Record[] recs = reply.getSectionArray(Section.ANSWER);
            if (recs == null) {
                return null;
            }
            if (recs.length == 0) {
                return null;
            }
            for (Record record : recs) {
                if (record.getType() == Type.A) {
                    return ((ARecord) record).getAddress().getHostAddress();
                }
            }
            return null;
        } catch (Exception e) {
            System.out.println(decryptString(20975, 5979) + e.toString());
            return null;
        }
    }

    public static List<String> findCnameTargets(Message reply) {
        List<String> targets = new ArrayList<>();
        try {
            if (reply == null) {
                return targets;
            }
            Record[] recs = reply.getSectionArray(Section.ANSWER);
            if (recs == null) {
                return targets;
            }
            if (recs.length == 0) {
                return targets;
            }
            for (Record record : recs) {
                if (record.getType() == Type.CNAME) {
                    String value = ((CNAMERecord) record).getTarget().toString();
                    if (TextUtils.isNotEmpty(value)) {
                        targets.add(value.replaceFirst(decryptString(20986, -33), ""));
                    }
                }
            }
            return targets;
        } catch (Exception e) {
            System.out.println(decryptString(20971, 26018) + e.toString());
            return targets;
        }
    }

    public static Message newQuery(String host, int type) {
        try {
            return Message.newQuery(Record.newRecord(new Name(host + '.'), type, DClass.IN));
        } catch (Exception e) {
            System.out.println(decryptString(20967, 441) + e.toString());
            return null;
        }
    }

    public static boolean hasAddressAnswer(Message reply) {
        try {
            if (reply == null) {
                return false;
            }
            Record[] records = reply.getSectionArray(Section.ANSWER);
            if (records == null) {
                return false;
            }
            if (records.length <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(decryptString(20991, 29017) + e.toString());
            return false;
        }
    }

    public static boolean hasAnyRecords(Message reply) {
        try {
            if (reply == null) {
                return false;
            }
            Record[] ans = reply.getSectionArray(Section.ANSWER);
            Record[] aut = reply.getSectionArray(Section.AUTHORITY);
            Record[] add = reply.getSectionArray(Section.ADDITIONAL);
            if (ans != null && ans.length > 0) {
                return true;
            }
            if (aut != null && aut.length > 0) {
                return true;
            }
            if (add == null) {
                return false;
            }
            if (add.length <= 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println(decryptString(20981, -22575) + e.toString());
            return false;
        }
    }

    public static boolean hasARecord(Message reply) {
        try {
            if (reply == null) {
                return false;
            }
            Record[] recs = reply.getSectionArray(Section.ANSWER);
            if (recs == null) {
                return false;
            }
            for (Record record : recs) {
                if (record.getType() == Type.A) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            System.out.println(decryptString(20990, -23537) + e.toString());
            return false;
        }
    }

    public static String toDisplayString(Record[] records) {
        if (records == null) {
            return "";
        }
        if (records.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Record record : records) {
            sb.append("\n");
            sb.append(record.getName().toString());
            sb.append("\t");
            sb.append(record.getTTL());
            sb.append("\t");
            sb.append(TextUtils.codeToString(record.getType()));
            sb.append("\t");
            sb.append(record.rdataToString());
        }
        return sb.toString().trim();
    }

    public static String toDetailString(Record[] records) {
        if (records == null) {
            return "";
        }
        if (records.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Record record : records) {
            sb.append("\n");
            sb.append(record.getName().toString());
            sb.append("");
            sb.append(record.getType());
            sb.append("");
            sb.append(record.getTTL());
            sb.append("");
            sb.append(record.rdataToString());
        }
        return sb.toString().trim();
    }

    public static Record[] parseRecords(String serialized) {
        List<Record> result = new ArrayList<>();
        String[] lines = serialized.split(decryptString(20936, -16425));
        for (String line : lines) {
            line = line.trim();
            if (!TextUtils.isEmpty(line)) {
                String[] parts = line.split("");
                try {
                    Name name = new Name(parts[0]);
                    int type = TextUtils.toIntOrZero(parts[1]);
                    int ttl = TextUtils.toIntOrZero(parts[2]);
                    String data = parts[3];
                    if (type != Type.OPT) {
                        result.add(Record.fromString(name, type, DClass.IN, ttl, data, Name.root));
                    }
                } catch (Exception e) {
                    System.out.println(decryptString(20960, 32604) + e.toString());
                }
            }
        }
        return result.toArray(new Record[0]);
    }

    public static JSONObject toJson(Message reply) {
        JSONObject frame = new JSONObject();
        frame.put(decryptString(20965, 21544), reply.getHeader().getRcode());
        frame.put(decryptString(20937, 27329), reply.getHeader().getFlag(Flags.TC));
        frame.put(decryptString(20961, 15163), reply.getHeader().getFlag(Flags.RD));
        frame.put(decryptString(20980, -9163), reply.getHeader().getFlag(Flags.RA));
        frame.put(decryptString(20987, 29247), reply.getHeader().getFlag(Flags.AD));
        frame.put(decryptString(20982, -9949), reply.getHeader().getFlag(Flags.CD));
        Record[] question = reply.getSectionArray(Section.QUESTION);
        if (question != null && question.length > 0) {
            JSONArray questions = new JSONArray();
            questions.add(recordToJson(question[0], true));
            frame.put(decryptString(20988, -12456), questions);
        }
        Record[] answer = reply.getSectionArray(Section.ANSWER);
        if (answer != null && answer.length > 0) {
            JSONArray answers = new JSONArray();
            for (Record record : answer) {
                answers.add(recordToJson(record));
            }
            frame.put(decryptString(20983, 21032), answers);
        }
        Record[] authority = reply.getSectionArray(Section.AUTHORITY);
        if (authority != null && authority.length > 0) {
            JSONArray authorities = new JSONArray();
            for (Record record : authority) {
                authorities.add(recordToJson(record));
            }
            frame.put(decryptString(20977, -11697), authorities);
        }
        Record[] additional = reply.getSectionArray(Section.ADDITIONAL);
        if (additional == null) {
            return frame;
        }
        if (additional.length <= 0) {
            return frame;
        }
        JSONArray additionals = new JSONArray();
        for (Record record : additional) {
            additionals.add(recordToJson(record));
        }
        frame.put(decryptString(20989, 4415), additionals);
        return frame;
    }

    public static JSONObject recordToJson(Record record) {
        return recordToJson(record, false);
    }

    public static JSONObject recordToJson(Record record, boolean isQuestion) {
        JSONObject object = new JSONObject();
        object.put(decryptString(20938, -15999), record.getName().toString());
        object.put(decryptString(20979, -11476), record.getType());
        if (!isQuestion) {
            object.put(decryptString(20962, -3081), record.getTTL());
            object.put(decryptString(20974, -22444), record.rdataToString());
        }
        return object;
    }

    static {
        // Unpacks the string table: length-prefixed chunks, decoded in two passes with different keys
        String[] decoded = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int offset = -1;
        int key = 102;
        boolean secondPass = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPass) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0007';
            offset = -1;
            key = 4;
            secondPass = true;
        }
        packedStrings = decoded;
        stringCache = new String[38];
        settings = Settings.getInstance();
        resolver = Resolver2.getInstance();
        policy = Policy.getInstance();
    }

    // Decodes a string from the table on first use and caches it
    private static String decryptString(int id, int key) {
        int index = (id ^ 0x51e8) & 0xffff;
        if (index >= packedStrings.length || packedStrings[index] == null) return "";
        if (stringCache[index] == null) {
            char[] chars = packedStrings[index].toCharArray();
            int v;
            switch (chars[0] & 0xff) {
                case 0:
                    v = 92;
                    break;
                case 1:
                    v = 57;
                    break;
                case 2:
                    v = 192;
                    break;
                case 3:
                    v = 2;
                    break;
                case 4:
                    v = 108;
                    break;
                case 5:
                    v = 174;
                    break;
                case 6:
                    v = 59;
                    break;
                case 7:
                    v = 222;
                    break;
                case 8:
                    v = 53;
                    break;
                case 9:
                    v = 160;
                    break;
                case 10:
                    v = 240;
                    break;
                case 11:
                    v = 210;
                    break;
                case 12:
                    v = 245;
                    break;
                case 13:
                    v = 127;
                    break;
                case 14:
                    v = 15;
                    break;
                case 15:
                    v = 32;
                    break;
                case 16:
                    v = 193;
                    break;
                case 17:
                    v = 47;
                    break;
                case 18:
                    v = 112;
                    break;
                case 19:
                    v = 93;
                    break;
                case 20:
                    v = 124;
                    break;
                case 21:
                    v = 232;
                    break;
                case 22:
                    v = 223;
                    break;
                case 23:
                    v = 228;
                    break;
                case 24:
                    v = 159;
                    break;
                case 25:
                    v = 38;
                    break;
                case 26:
                    v = 16;
                    break;
                case 27:
                    v = 114;
                    break;
                case 28:
                    v = 55;
                    break;
                case 29:
                    v = 191;
                    break;
                case 30:
                    v = 166;
                    break;
                case 31:
                    v = 189;
                    break;
                case 32:
                    v = 133;
                    break;
                case 33:
                    v = 96;
                    break;
                case 34:
                    v = 243;
                    break;
                case 35:
                    v = 89;
                    break;
                case 36:
                    v = 48;
                    break;
                case 37:
                    v = 64;
                    break;
                case 38:
                    v = 218;
                    break;
                case 39:
                    v = 45;
                    break;
                case 40:
                    v = 54;
                    break;
                case 41:
                    v = 37;
                    break;
                case 42:
                    v = 246;
                    break;
                case 43:
                    v = 27;
                    break;
                case 44:
                    v = 168;
                    break;
                case 45:
                    v = 83;
                    break;
                case 46:
                    v = 23;
                    break;
                case 47:
                    v = 29;
                    break;
                case 48:
                    v = 194;
                    break;
                case 49:
                    v = 84;
                    break;
                case 50:
                    v = 5;
                    break;
                case 51:
                    v = 253;
                    break;
                case 52:
                    v = 150;
                    break;
                case 53:
                    v = 88;
                    break;
                case 54:
                    v = 211;
                    break;
                case 55:
                    v = 120;
                    break;
                case 56:
                    v = 103;
                    break;
                case 57:
                    v = 167;
                    break;
                case 58:
                    v = 248;
                    break;
                case 59:
                    v = 216;
                    break;
                case 60:
                    v = 122;
                    break;
                case 61:
                    v = 206;
                    break;
                case 62:
                    v = 161;
                    break;
                case 63:
                    v = 128;
                    break;
                case 64:
                    v = 63;
                    break;
                case 65:
                    v = 36;
                    break;
                case 66:
                    v = 75;
                    break;
                case 67:
                    v = 144;
                    break;
                case 68:
                    v = 126;
                    break;
                case 69:
                    v = 107;
                    break;
                case 70:
                    v = 157;
                    break;
                case 71:
                    v = 142;
                    break;
                case 72:
                    v = 155;
                    break;
                case 73:
                    v = 225;
                    break;
                case 74:
                    v = 51;
                    break;
                case 75:
                    v = 247;
                    break;
                case 76:
                    v = 69;
                    break;
                case 77:
                    v = 235;
                    break;
                case 78:
                    v = 25;
                    break;
                case 79:
                    v = 81;
                    break;
                case 80:
                    v = 42;
                    break;
                case 81:
                    v = 187;
                    break;
                case 82:
                    v = 40;
                    break;
                case 83:
                    v = 116;
                    break;
                case 84:
                    v = 198;
                    break;
                case 85:
                    v = 149;
                    break;
                case 86:
                    v = 202;
                    break;
                case 87:
                    v = 11;
                    break;
                case 88:
                    v = 66;
                    break;
                case 89:
                    v = 80;
                    break;
                case 90:
                    v = 24;
                    break;
                case 91:
                    v = 62;
                    break;
                case 92:
                    v = 148;
                    break;
                case 93:
                    v = 175;
                    break;
                case 94:
                    v = 224;
                    break;
                case 95:
                    v = 185;
                    break;
                case 96:
                    v = 217;
                    break;
                case 97:
                    v = 30;
                    break;
                case 98:
                    v = 94;
                    break;
                case 99:
                    v = 39;
                    break;
                case 100:
                    v = 252;
                    break;
                case 101:
                    v = 118;
                    break;
                case 102:
                    v = 162;
                    break;
                case 103:
                    v = 151;
                    break;
                case 104:
                    v = 136;
                    break;
                case 105:
                    v = 250;
                    break;
                case 106:
                    v = 254;
                    break;
                case 107:
                    v = 117;
                    break;
                case 108:
                    v = 181;
                    break;
                case 109:
                    v = 177;
                    break;
                case 110:
                    v = 98;
                    break;
                case 111:
                    v = 17;
                    break;
                case 112:
                    v = 164;
                    break;
                case 113:
                    v = 77;
                    break;
                case 114:
                    v = 209;
                    break;
                case 115:
                    v = 138;
                    break;
                case 116:
                    v = 82;
                    break;
                case 117:
                    v = 79;
                    break;
                case 118:
                    v = 7;
                    break;
                case 119:
                    v = 18;
                    break;
                case 120:
                    v = 22;
                    break;
                case 121:
                    v = 165;
                    break;
                case 122:
                    v = 111;
                    break;
                case 123:
                    v = 61;
                    break;
                case 124:
                    v = 99;
                    break;
                case 125:
                    v = 221;
                    break;
                case 126:
                    v = 21;
                    break;
                case 127:
                    v = 28;
                    break;
                case 128:
                    v = 91;
                    break;
                case 129:
                    v = 130;
                    break;
                case 130:
                    v = 176;
                    break;
                case 131:
                    v = 170;
                    break;
                case 132:
                    v = 137;
                    break;
                case 133:
                    v = 145;
                    break;
                case 134:
                    v = 8;
                    break;
                case 135:
                    v = 200;
                    break;
                case 136:
                    v = 184;
                    break;
                case 137:
                    v = 4;
                    break;
                case 138:
                    v = 9;
                    break;
                case 139:
                    v = 135;
                    break;
                case 140:
                    v = 171;
                    break;
                case 141:
                    v = 102;
                    break;
                case 142:
                    v = 156;
                    break;
                case 143:
                    v = 78;
                    break;
                case 144:
                    v = 115;
                    break;
                case 145:
                    v = 143;
                    break;
                case 146:
                    v = 129;
                    break;
                case 147:
                    v = 196;
                    break;
                case 148:
                    v = 33;
                    break;
                case 149:
                    v = 46;
                    break;
                case 150:
                    v = 239;
                    break;
                case 151:
                    v = 6;
                    break;
                case 152:
                    v = 244;
                    break;
                case 153:
                    v = 43;
                    break;
                case 154:
                    v = 201;
                    break;
                case 155:
                    v = 72;
                    break;
                case 156:
                    v = 139;
                    break;
                case 157:
                    v = 101;
                    break;
                case 158:
                    v = 214;
                    break;
                case 159:
                    v = 251;
                    break;
                case 160:
                    v = 86;
                    break;
                case 161:
                    v = 231;
                    break;
                case 162:
                    v = 97;
                    break;
                case 163:
                    v = 230;
                    break;
                case 164:
                    v = 207;
                    break;
                case 165:
                    v = 87;
                    break;
                case 166:
                    v = 106;
                    break;
                case 167:
                    v = 186;
                    break;
                case 168:
                    v = 123;
                    break;
                case 169:
                    v = 219;
                    break;
                case 170:
                    v = 147;
                    break;
                case 171:
                    v = 1;
                    break;
                case 172:
                    v = 238;
                    break;
                case 173:
                    v = 41;
                    break;
                case 174:
                    v = 203;
                    break;
                case 175:
                    v = 163;
                    break;
                case 176:
                    v = 195;
                    break;
                case 177:
                    v = 13;
                    break;
                case 178:
                    v = 74;
                    break;
                case 179:
                    v = 67;
                    break;
                case 180:
                    v = 146;
                    break;
                case 181:
                    v = 50;
                    break;
                case 182:
                    v = 121;
                    break;
                case 183:
                    v = 158;
                    break;
                case 184:
                    v = 241;
                    break;
                case 185:
                    v = 213;
                    break;
                case 186:
                    v = 70;
                    break;
                case 187:
                    v = 110;
                    break;
                case 188:
                    v = 140;
                    break;
                case 189:
                    v = 76;
                    break;
                case 190:
                    v = 60;
                    break;
                case 191:
                    v = 199;
                    break;
                case 192:
                    v = 190;
                    break;
                case 193:
                    v = 0;
                    break;
                case 194:
                    v = 205;
                    break;
                case 195:
                    v = 71;
                    break;
                case 196:
                    v = 31;
                    break;
                case 197:
                    v = 182;
                    break;
                case 198:
                    v = 154;
                    break;
                case 199:
                    v = 255;
                    break;
                case 200:
                    v = 236;
                    break;
                case 201:
                    v = 14;
                    break;
                case 202:
                    v = 212;
                    break;
                case 203:
                    v = 229;
                    break;
                case 204:
                    v = 249;
                    break;
                case 205:
                    v = 179;
                    break;
                case 206:
                    v = 100;
                    break;
                case 207:
                    v = 68;
                    break;
                case 208:
                    v = 188;
                    break;
                case 209:
                    v = 172;
                    break;
                case 210:
                    v = 208;
                    break;
                case 211:
                    v = 204;
                    break;
                case 212:
                    v = 119;
                    break;
                case 213:
                    v = 73;
                    break;
                case 214:
                    v = 215;
                    break;
                case 215:
                    v = 153;
                    break;
                case 216:
                    v = 237;
                    break;
                case 217:
                    v = 52;
                    break;
                case 218:
                    v = 234;
                    break;
                case 219:
                    v = 12;
                    break;
                case 220:
                    v = 178;
                    break;
                case 221:
                    v = 34;
                    break;
                case 222:
                    v = 220;
                    break;
                case 223:
                    v = 113;
                    break;
                case 224:
                    v = 95;
                    break;
                case 225:
                    v = 35;
                    break;
                case 226:
                    v = 85;
                    break;
                case 227:
                    v = 104;
                    break;
                case 228:
                    v = 242;
                    break;
                case 229:
                    v = 134;
                    break;
                case 230:
                    v = 180;
                    break;
                case 231:
                    v = 20;
                    break;
                case 232:
                    v = 58;
                    break;
                case 233:
                    v = 183;
                    break;
                case 234:
                    v = 26;
                    break;
                case 235:
                    v = 49;
                    break;
                case 236:
                    v = 56;
                    break;
                case 237:
                    v = 3;
                    break;
                case 238:
                    v = 65;
                    break;
                case 239:
                    v = 44;
                    break;
                case 240:
                    v = 141;
                    break;
                case 241:
                    v = 109;
                    break;
                case 242:
                    v = 233;
                    break;
                case 243:
                    v = 226;
                    break;
                case 244:
                    v = 125;
                    break;
                case 245:
                    v = 131;
                    break;
                case 246:
                    v = 197;
                    break;
                case 247:
                    v = 90;
                    break;
                case 248:
                    v = 105;
                    break;
                case 249:
                    v = 132;
                    break;
                case 250:
                    v = 19;
                    break;
                case 251:
                    v = 169;
                    break;
                case 252:
                    v = 173;
                    break;
                case 253:
                    v = 227;
                    break;
                case 254:
                    v = 152;
                    break;
                default:
                    v = 10;
                    break;
            }
            int evenKey = (key & 0xff) - v;
            if (evenKey < 0) evenKey += 256;
            int oddKey = ((key & 0xffff) >>> 8) - v;
            if (oddKey < 0) oddKey += 256;
            for (int i = 0; i < chars.length; i++) {
                if ((i % 2) == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                }
            }
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }

}
