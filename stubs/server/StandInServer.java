// Stand-in for the kindergarten's backend that the app reaches through ApiUtil.ImgUrl: a small HTTP server on a
// loopback port. It answers every path the app calls from its data file (stubs/server/data.json) and its stored
// files (stubs/server/files/), and keeps what the app writes (in memory) for as long as it runs.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** The fields of a parent that ta_login.do and ta_updateSelfInfo.do answer (LoginActivity reads them all). */
    private static final String[] PARENT_FIELDS = {"parentsId", "address", "appellation", "birthday", "company",
            "education", "headPhotoName", "headPhotoPath", "job", "mobilePhone", "nickName", "realName", "remark",
            "sex", "userName"};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject data;
    private final File filesDir;
    /** Uploaded files by their path (e.g. /upload/file/5001_123.jpg), kept in memory, never written to the repo. */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextId = 5000;
    /** Each request's method and URI with its query, as a server's access log keeps them. */
    private final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        StandInServer server = start(port);
        System.out.println("StandInServer on http://127.0.0.1:" + server.getPort()
                + " (run the app with -Dchinatw.server=http://127.0.0.1:" + server.getPort() + ")");
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port) with the data file named by the system property
     * chinatw.server.data (default stubs/server/data.json) and the stored files under chinatw.server.files
     * (default: the folder "files" beside the data file).
     */
    public static StandInServer start(int port) throws IOException {
        File dataFile = new File(System.getProperty("chinatw.server.data", "stubs/server/data.json"));
        File filesDir = new File(System.getProperty("chinatw.server.files",
                new File(dataFile.getAbsoluteFile().getParentFile(), "files").getPath()));
        return new StandInServer(port, dataFile, filesDir);
    }

    private StandInServer(int port, File dataFile, File filesDir) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), "UTF-8");
        try {
            this.data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        this.filesDir = filesDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (as loaded from the data file plus what the app wrote), e.g. for a test to change the update version. */
    public JsonObject getData() {
        return data;
    }

    public List<String> getAccessLog() {
        return accessLog;
    }

    // ------------------------------------------------------------------------------------------------ HTTP

    private static class Part {
        String fileName;
        byte[] content;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String origin = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            if (path.startsWith("/wekids/") && path.endsWith(".do")) {
                Map<String, String> params = new HashMap<String, String>();
                Map<String, List<Part>> files = new HashMap<String, List<Part>>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type, params, files);
                } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, "UTF-8"), params);
                }
                String name = path.substring("/wekids/".length(), path.length() - ".do".length());
                JsonObject answer;
                synchronized (this) {
                    answer = call(name, params, files, origin);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
            } else if (path.equals("/app/wekids.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", updateXml(origin).getBytes("UTF-8"));
            } else {
                byte[] content = file(path);
                if (content == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes("UTF-8"));
                } else {
                    send(ex, 200, contentType(path), content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, content.length);
        OutputStream out = ex.getResponseBody();
        out.write(content);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A stored file: an upload kept in memory, or a file under the files folder (never outside it). */
    private synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        if (path.contains("..") || path.contains("\\")) {
            return null;
        }
        File f = new File(filesDir, path);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".xml")) return "text/xml; charset=utf-8";
        return "application/octet-stream";
    }

    /** Adds the pairs of a query string or url-encoded body, decoded as UTF-8. */
    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: text parts go to params (UTF-8), parts with a filename to files by part name. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       Map<String, List<Part>> files) throws IOException {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delimiter = ("--" + m.group(2)).getBytes("ISO-8859-1");
        byte[] next = ("\r\n--" + m.group(2)).getBytes("ISO-8859-1");
        byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
                pos += 2;
            }
            int end = indexOf(body, headerEnd, pos);
            if (end < 0) {
                break;
            }
            String headers = new String(body, pos, end - pos, "UTF-8");
            int start = end + headerEnd.length;
            int stop = indexOf(body, next, start);
            if (stop < 0) {
                break;
            }
            byte[] content = Arrays.copyOfRange(body, start, stop);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName == null) {
                    params.put(name, new String(content, "UTF-8"));
                } else if (!fileName.isEmpty() || content.length > 0) {
                    Part part = new Part();
                    part.fileName = fileName;
                    part.content = content;
                    if (!files.containsKey(name)) {
                        files.put(name, new ArrayList<Part>());
                    }
                    files.get(name).add(part);
                }
            }
            pos = stop + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private static JsonObject envelope(int errorID, String message, JsonArray result) {
        JsonObject error = new JsonObject();
        error.addProperty("errorID", errorID);
        error.addProperty("errorMessage", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject ok(JsonArray result) {
        return envelope(0, "", result);
    }

    private static JsonObject ok(JsonObject item) {
        JsonArray result = new JsonArray();
        result.add(item);
        return ok(result);
    }

    private static JsonObject fail(String message) {
        return envelope(1, message, new JsonArray());
    }

    /** A field as text: "" when missing or null, never null. */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String param(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    /** A text in the asked font: zh_cn gives the Simplified text, anything else the Traditional one. */
    private static String text(JsonElement e, String fontType) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonObject()) {
            return str(e.getAsJsonObject(), "zh_cn".equals(fontType) ? "zh_cn" : "zh_tw");
        }
        return e.getAsString();
    }

    private JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    private JsonObject find(String listKey, String idKey, String id) {
        if (id.isEmpty()) {
            return null;
        }
        for (JsonElement e : list(listKey)) {
            if (id.equals(str(e.getAsJsonObject(), idKey))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Keeps an uploaded part in memory and gives the path it is served under. */
    private String store(String folder, Part part) {
        String name = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) {
            name = "file";
        }
        String path = "/upload/" + folder + "/" + newId() + "_" + name;
        uploads.put(path, part.content);
        return path;
    }

    private List<String> storeAll(String folder, List<Part> parts) {
        List<String> paths = new ArrayList<String>();
        if (parts != null) {
            for (Part part : parts) {
                paths.add(store(folder, part));
            }
        }
        return paths;
    }

    private static boolean hasChild(JsonObject student, String parentsId) {
        for (JsonElement e : student.getAsJsonArray("parentsIds")) {
            if (e.getAsString().equals(parentsId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject parentJson(JsonObject parent) {
        JsonObject o = new JsonObject();
        for (String field : PARENT_FIELDS) {
            o.addProperty(field, str(parent, field));
        }
        return o;
    }

    private JsonObject studentJson(JsonObject student) {
        JsonObject cls = find("classes", "classId", str(student, "classId"));
        JsonObject o = new JsonObject();
        o.addProperty("studentId", str(student, "studentId"));
        o.addProperty("classId", str(student, "classId"));
        o.addProperty("className", str(cls, "className"));
        o.addProperty("semesterId", str(cls, "semesterId"));
        o.addProperty("studentName", str(student, "studentName"));
        o.addProperty("studentPhotoName", str(student, "studentPhotoName"));
        o.addProperty("studentPhotoPath", str(student, "studentPhotoPath"));
        return o;
    }

    private List<JsonObject> children(String parentsId) {
        List<JsonObject> children = new ArrayList<JsonObject>();
        for (JsonElement e : list("students")) {
            if (hasChild(e.getAsJsonObject(), parentsId)) {
                children.add(e.getAsJsonObject());
            }
        }
        return children;
    }

    /** The parent's default child: the one chosen last, else the first child; null without children. */
    private JsonObject defaultChild(JsonObject parent) {
        List<JsonObject> children = children(str(parent, "parentsId"));
        for (JsonObject child : children) {
            if (str(child, "studentId").equals(str(parent, "defaultStudentId"))) {
                return child;
            }
        }
        return children.isEmpty() ? null : children.get(0);
    }

    private static JsonArray images(JsonObject record, String key) {
        JsonArray images = new JsonArray();
        if (record.has(key)) {
            for (JsonElement e : record.getAsJsonArray(key)) {
                JsonObject image = new JsonObject();
                image.addProperty("image", e.getAsString());
                images.add(image);
            }
        }
        return images;
    }

    private static void addAll(JsonObject record, String key, List<String> paths) {
        if (!record.has(key)) {
            record.add(key, new JsonArray());
        }
        for (String path : paths) {
            record.getAsJsonArray(key).add(path);
        }
    }

    private String absolute(String path, String origin) {
        return path.startsWith("/") ? origin + path : path;
    }

    // ------------------------------------------------------------------------------------------------ endpoints

    private JsonObject call(String name, Map<String, String> p, Map<String, List<Part>> files, String origin) {
        if (name.equals("ta_login")) return login(p);
        if (name.equals("ta_getStudentsByParentsId")) return students(p);
        if (name.equals("ta_selectStudentForDefault")) return selectStudent(p);
        if (name.equals("ta_updateSelfInfo")) return updateSelfInfo(p);
        if (name.equals("ta_updatePassword")) return updatePassword(p);
        if (name.equals("ta_upload")) return upload(p, files);
        if (name.equals("ta_getHelpInfo")) return helpInfo();
        if (name.equals("ta_getBaseInfoByType")) return baseInfo(p);
        if (name.equals("ta_getIsUnreadNocite")) return unread(p);
        if (name.equals("ta_getParentApplicationList")) return applications(p, origin);
        if (name.equals("ta_getDicList")) return dicList(p);
        if (name.equals("ta_getVaccinateTypes")) return vaccinateTypes();
        if (name.equals("ta_getLeaveInfo")) return leaves(p);
        if (name.equals("ta_saveOrUpdateLeaveInfo")) return saveLeave(p);
        if (name.equals("ta_saveOrUpdateVaccinate")) return saveVaccinate(p, files);
        if (name.equals("ta_getVaccinateByStudentId")) return vaccinations(p);
        if (name.equals("ta_deleteVaccinate")) return deleteVaccinate(p);
        if (name.equals("ta_getPhysicalCondition")) return condition(p);
        if (name.equals("ta_saveOrUpdatePhysicalConditon")) return saveCondition(p, files);
        if (name.equals("ta_saveOrUpdateMedicineDetail")) return saveMedicine(p, files);
        if (name.equals("ta_getTodayMedicineDetail")) return todayMedicines(p);
        if (name.equals("ta_getMedicineDetail")) return medicineDetail(p);
        if (name.equals("ta_deleteMedicineDetail")) return deleteMedicines(p);
        if (name.equals("ta_signToSubmit")) return sign(p, files);
        if (name.equals("ta_calcMedicineTime")) return calcMedicineTime(p);
        if (name.equals("babyDaily_toBabyDaily")) return babyDaily(p);
        return envelope(404, "未知的請求：" + name + ".do", new JsonArray());
    }

    /** result[0] the parent, result[1] the default child ({} without children). */
    private JsonObject login(Map<String, String> p) {
        JsonObject parent = find("parents", "userName", param(p, "username"));
        if (parent == null || !str(parent, "password").equals(raw(p, "password"))) {
            return fail("用戶名或密碼錯誤");
        }
        JsonArray result = new JsonArray();
        result.add(parentJson(parent));
        JsonObject child = defaultChild(parent);
        result.add(child == null ? new JsonObject() : studentJson(child));
        return ok(result);
    }

    /** A parameter as sent, untrimmed (passwords): "" when absent. */
    private static String raw(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private JsonObject students(Map<String, String> p) {
        JsonObject parent = find("parents", "parentsId", param(p, "parentsId"));
        if (parent == null) {
            return fail("家長不存在");
        }
        JsonArray result = new JsonArray();
        for (JsonObject child : children(str(parent, "parentsId"))) {
            result.add(studentJson(child));
        }
        return ok(result);
    }

    private JsonObject selectStudent(Map<String, String> p) {
        JsonObject parent = find("parents", "parentsId", param(p, "parentsId"));
        JsonObject student = find("students", "studentId", param(p, "studentId"));
        if (parent == null || student == null || !hasChild(student, str(parent, "parentsId"))) {
            return fail("找不到這位幼兒");
        }
        parent.addProperty("defaultStudentId", str(student, "studentId"));
        return ok(studentJson(student));
    }

    private JsonObject updateSelfInfo(Map<String, String> p) {
        JsonObject parent = find("parents", "parentsId", param(p, "parentsId"));
        if (parent == null) {
            return fail("家長不存在");
        }
        for (String field : new String[]{"nickName", "address", "birthday", "sex", "realName"}) {
            if (p.containsKey(field)) {
                parent.addProperty(field, param(p, field));
            }
        }
        return ok(parentJson(parent));
    }

    private JsonObject updatePassword(Map<String, String> p) {
        JsonObject parent = find("parents", "parentsId", param(p, "parentsId"));
        if (parent == null) {
            return fail("家長不存在");
        }
        if (!str(parent, "password").equals(raw(p, "oldPassword"))) {
            return fail("原密碼錯誤");
        }
        if (raw(p, "newPassword").isEmpty()) {
            return fail("新密碼不能為空");
        }
        parent.addProperty("password", raw(p, "newPassword"));
        return ok(new JsonArray());
    }

    /** Keeps the "file" part; with a parent (and no child) it becomes the parent's photo, with a child the child's. */
    private JsonObject upload(Map<String, String> p, Map<String, List<Part>> files) {
        List<Part> parts = files.get("file");
        if (parts == null || parts.isEmpty()) {
            return fail("沒有收到檔案");
        }
        String path = store("file", parts.get(0));
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        JsonObject student = find("students", "studentId", param(p, "studentId"));
        JsonObject parent = find("parents", "parentsId", param(p, "parentsId"));
        if (student != null) {
            student.addProperty("studentPhotoPath", path);
            student.addProperty("studentPhotoName", fileName);
        } else if (parent != null) {
            parent.addProperty("headPhotoPath", path);
            parent.addProperty("headPhotoName", fileName);
        }
        JsonObject o = new JsonObject();
        o.addProperty("filePath", path);
        o.addProperty("fileName", fileName);
        return ok(o);
    }

    /** The app reads the top-level "root" (the PDF's path); it is also in result[0]. */
    private JsonObject helpInfo() {
        JsonObject help = data.getAsJsonObject("help");
        JsonObject o = new JsonObject();
        o.addProperty("root", str(help, "root"));
        JsonObject answer = ok(o);
        answer.addProperty("root", str(help, "root"));
        return answer;
    }

    /** The app reads the top-level "title" and "content"; they are also in result[0]. */
    private JsonObject baseInfo(Map<String, String> p) {
        String type = param(p, "type");
        JsonObject info = data.getAsJsonObject("baseInfo");
        if (type.isEmpty() || !info.has(type)) {
            return fail("沒有這類資訊：" + type);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", str(info.getAsJsonObject(type), "title"));
        o.addProperty("content", str(info.getAsJsonObject(type), "content"));
        JsonObject answer = ok(o);
        answer.addProperty("title", str(o, "title"));
        answer.addProperty("content", str(o, "content"));
        return answer;
    }

    /** result[0].isRead: how many notices the parent has not read. */
    private JsonObject unread(Map<String, String> p) {
        String parentsId = param(p, "userId");
        if (find("parents", "parentsId", parentsId) == null) {
            return fail("家長不存在");
        }
        int count = 0;
        for (JsonElement e : list("notices")) {
            JsonObject notice = e.getAsJsonObject();
            if (str(notice, "parentsId").equals(parentsId) && !notice.get("read").getAsBoolean()) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("isRead", String.valueOf(count));
        return ok(o);
    }

    /** Groups of apps in the asked font; icon paths and page paths on this server are answered as http:// URLs. */
    private JsonObject applications(Map<String, String> p, String origin) {
        if (find("parents", "parentsId", param(p, "userId")) == null) {
            return fail("家長不存在");
        }
        String fontType = param(p, "fontType");
        JsonArray result = new JsonArray();
        for (JsonElement g : list("applications")) {
            JsonObject group = g.getAsJsonObject();
            JsonArray apps = new JsonArray();
            for (JsonElement a : group.getAsJsonArray("application")) {
                JsonObject app = a.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("name", text(app.get("name"), fontType));
                o.addProperty("iconPath", absolute(str(app, "iconPath"), origin));
                o.addProperty("accessPath", absolute(str(app, "accessPath"), origin));
                apps.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", text(group.get("type"), fontType));
            o.add("application", apps);
            result.add(o);
        }
        return ok(result);
    }

    private JsonObject dicList(Map<String, String> p) {
        String dicType = param(p, "dicType");
        JsonObject dictionaries = data.getAsJsonObject("dictionaries");
        if (!dictionaries.has(dicType)) {
            return fail("zh_cn".equals(param(p, "fontType")) ? "没有这个字典：" + dicType : "沒有這個字典：" + dicType);
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : dictionaries.getAsJsonArray(dicType)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("type", text(e, param(p, "fontType")));
            result.add(o);
        }
        return ok(result);
    }

    private JsonObject vaccinateTypes() {
        JsonArray result = new JsonArray();
        for (JsonElement e : list("vaccineTypes")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e.getAsJsonObject(), "id"));
            o.addProperty("type", str(e.getAsJsonObject(), "type"));
            result.add(o);
        }
        return ok(result);
    }

    // -------------------------------------------------------------------- leave

    private JsonObject leaveJson(JsonObject leave) {
        JsonObject o = new JsonObject();
        o.addProperty("leaveId", str(leave, "leaveId"));
        o.addProperty("studentId", str(leave, "studentId"));
        o.addProperty("student", str(find("students", "studentId", str(leave, "studentId")), "studentName"));
        o.addProperty("type", str(leave, "type"));
        o.addProperty("reason", str(leave, "reason"));
        o.addProperty("timeFrom", str(leave, "timeFrom"));
        o.addProperty("timeTo", str(leave, "timeTo"));
        o.addProperty("inputPerson", str(find("parents", "parentsId", str(leave, "parentsId")), "realName"));
        o.addProperty("inputTime", str(leave, "inputTime"));
        o.addProperty("updatePerson", str(find("parents", "parentsId", str(leave, "updateParentsId")), "realName"));
        o.addProperty("updateTime", str(leave, "updateTime"));
        return o;
    }

    /** The child's leave requests, latest start first. */
    private JsonObject leaves(Map<String, String> p) {
        String studentId = param(p, "studentId");
        if (find("students", "studentId", studentId) == null) {
            return fail("找不到這位幼兒");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : list("leaves")) {
            if (str(e.getAsJsonObject(), "studentId").equals(studentId)) {
                found.add(e.getAsJsonObject());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "timeFrom").compareTo(str(a, "timeFrom"));
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject leave : found) {
            result.add(leaveJson(leave));
        }
        return ok(result);
    }

    /** An empty leaveId makes a new request, otherwise that request is updated. */
    private JsonObject saveLeave(Map<String, String> p) {
        JsonObject student = find("students", "studentId", param(p, "studentId"));
        if (student == null) {
            return fail("找不到這位幼兒");
        }
        String type = param(p, "type");
        if (!type.equals("0") && !type.equals("1")) {
            return fail("請假類型不正確");
        }
        if (param(p, "reason").isEmpty()) {
            return fail("請填寫請假原因");
        }
        if (param(p, "timeFrom").isEmpty() || param(p, "timeTo").isEmpty()
                || param(p, "timeTo").compareTo(param(p, "timeFrom")) < 0) {
            return fail("結束時間不能早於開始時間");
        }
        JsonObject leave;
        if (param(p, "leaveId").isEmpty()) {
            leave = new JsonObject();
            leave.addProperty("leaveId", newId());
            leave.addProperty("parentsId", param(p, "parentsId"));
            leave.addProperty("inputTime", now());
            list("leaves").add(leave);
        } else {
            leave = find("leaves", "leaveId", param(p, "leaveId"));
            if (leave == null) {
                return fail("找不到這筆請假");
            }
        }
        leave.addProperty("studentId", param(p, "studentId"));
        leave.addProperty("type", type);
        leave.addProperty("reason", param(p, "reason"));
        leave.addProperty("timeFrom", param(p, "timeFrom"));
        leave.addProperty("timeTo", param(p, "timeTo"));
        leave.addProperty("updateParentsId", param(p, "parentsId"));
        leave.addProperty("updateTime", now());
        return ok(leaveJson(leave));
    }

    // -------------------------------------------------------------------- vaccination

    private JsonObject vaccinationJson(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("vaccinateId", str(v, "vaccinateId"));
        o.addProperty("studentId", str(v, "studentId"));
        o.addProperty("vaccinateTypeId", str(v, "vaccinateTypeId"));
        o.addProperty("vaccinateType", str(find("vaccineTypes", "id", str(v, "vaccinateTypeId")), "type"));
        o.addProperty("vaccinateTime", str(v, "vaccinateTime"));
        o.add("vaccinatePhoto", images(v, "photos"));
        return o;
    }

    /** The child's vaccinations, latest first. */
    private JsonObject vaccinations(Map<String, String> p) {
        String studentId = param(p, "studentId");
        if (find("students", "studentId", studentId) == null) {
            return fail("找不到這位幼兒");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : list("vaccinations")) {
            if (str(e.getAsJsonObject(), "studentId").equals(studentId)) {
                found.add(e.getAsJsonObject());
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "vaccinateTime").compareTo(str(a, "vaccinateTime"));
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject v : found) {
            result.add(vaccinationJson(v));
        }
        return ok(result);
    }

    /** vaccinateType is the id of a vaccine type; the "vaccinatePhoto" parts are kept with the record. */
    private JsonObject saveVaccinate(Map<String, String> p, Map<String, List<Part>> files) {
        if (find("students", "studentId", param(p, "studentId")) == null) {
            return fail("找不到這位幼兒");
        }
        if (find("vaccineTypes", "id", param(p, "vaccinateType")) == null) {
            return fail("請選擇疫苗種類");
        }
        if (param(p, "vaccinateTime").isEmpty()) {
            return fail("請選擇接種時間");
        }
        JsonObject v;
        if (param(p, "vaccinateId").isEmpty()) {
            v = new JsonObject();
            v.addProperty("vaccinateId", newId());
            v.addProperty("parentsId", param(p, "parentsId"));
            v.add("photos", new JsonArray());
            list("vaccinations").add(v);
        } else {
            v = find("vaccinations", "vaccinateId", param(p, "vaccinateId"));
            if (v == null) {
                return fail("找不到這筆接種記錄");
            }
        }
        v.addProperty("studentId", param(p, "studentId"));
        v.addProperty("vaccinateTypeId", param(p, "vaccinateType"));
        v.addProperty("vaccinateTime", param(p, "vaccinateTime"));
        addAll(v, "photos", storeAll("vaccinate", files.get("vaccinatePhoto")));
        return ok(vaccinationJson(v));
    }

    private JsonObject deleteVaccinate(Map<String, String> p) {
        JsonObject v = find("vaccinations", "vaccinateId", param(p, "vaccinateId"));
        if (v == null) {
            return fail("找不到這筆接種記錄");
        }
        list("vaccinations").remove(v);
        return ok(new JsonArray());
    }

    // -------------------------------------------------------------------- condition, medicine, signing

    private JsonObject todayCondition(String studentId) {
        for (JsonElement e : list("conditions")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "studentId").equals(studentId) && str(c, "date").equals(today())) {
                return c;
            }
        }
        return null;
    }

    private JsonObject newCondition(Map<String, String> p) {
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("studentId", param(p, "studentId"));
        c.addProperty("parentsId", param(p, "parentsId"));
        c.addProperty("date", today());
        c.addProperty("symptom", "");
        c.addProperty("other", "");
        c.addProperty("isMedicine", "0");
        c.addProperty("signature", "");
        c.addProperty("screenShot", "");
        list("conditions").add(c);
        return c;
    }

    private JsonObject conditionJson(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"id", "studentId", "date", "symptom", "other", "isMedicine", "signature",
                "screenShot", "updateTime"}) {
            o.addProperty(field, str(c, field));
        }
        return o;
    }

    private List<JsonObject> todayMedicineList(String studentId) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement e : list("medicines")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "studentId").equals(studentId) && str(m, "date").equals(today())) {
                found.add(m);
            }
        }
        return found;
    }

    /** Today's medicines of a child as one object: medicine id → "name dose unit". */
    private JsonObject todayMedicineMap(String studentId) {
        JsonObject map = new JsonObject();
        for (JsonObject m : todayMedicineList(studentId)) {
            map.addProperty(str(m, "id"), (str(m, "medicineName") + " " + str(m, "dose") + str(m, "unit")).trim());
        }
        return map;
    }

    /** result[0] today's record of the child ([] without one); result[1] today's medicines when there are any. */
    private JsonObject condition(Map<String, String> p) {
        String studentId = param(p, "studentId");
        if (find("students", "studentId", studentId) == null) {
            return fail("找不到這位幼兒");
        }
        JsonArray result = new JsonArray();
        JsonObject c = todayCondition(studentId);
        if (c != null) {
            result.add(conditionJson(c));
            JsonObject medicines = todayMedicineMap(studentId);
            if (medicines.size() > 0) {
                result.add(medicines);
            }
        }
        return ok(result);
    }

    /**
     * By id, else today's record of the child, else a new one. GET with the fields, or multipart whose
     * selfSignature / screenShot parts sign the record.
     */
    private JsonObject saveCondition(Map<String, String> p, Map<String, List<Part>> files) {
        if (find("students", "studentId", param(p, "studentId")) == null) {
            return fail("找不到這位幼兒");
        }
        JsonObject c;
        if (!param(p, "id").isEmpty()) {
            c = find("conditions", "id", param(p, "id"));
            if (c == null) {
                return fail("找不到這筆記錄");
            }
        } else {
            c = todayCondition(param(p, "studentId"));
            if (c == null) {
                c = newCondition(p);
            }
        }
        for (String field : new String[]{"symptom", "other", "isMedicine", "semesterId"}) {
            if (p.containsKey(field)) {
                c.addProperty(field, param(p, field));
            }
        }
        signWith(c, files);
        c.addProperty("updateTime", now());
        return ok(conditionJson(c));
    }

    private void signWith(JsonObject c, Map<String, List<Part>> files) {
        List<String> signature = storeAll("sign", files.get("selfSignature"));
        List<String> screenShot = storeAll("sign", files.get("screenShot"));
        if (!signature.isEmpty()) {
            c.addProperty("signature", signature.get(0));
        }
        if (!screenShot.isEmpty()) {
            c.addProperty("screenShot", screenShot.get(0));
        }
    }

    /** Signs today's record of the child (made if there is none yet); the signature part is required. */
    private JsonObject sign(Map<String, String> p, Map<String, List<Part>> files) {
        if (find("students", "studentId", param(p, "studentId")) == null) {
            return fail("找不到這位幼兒");
        }
        if (files.get("selfSignature") == null) {
            return fail("請先簽名");
        }
        JsonObject c = todayCondition(param(p, "studentId"));
        if (c == null) {
            c = newCondition(p);
        }
        if (p.containsKey("semesterId")) {
            c.addProperty("semesterId", param(p, "semesterId"));
        }
        signWith(c, files);
        c.addProperty("updateTime", now());
        return ok(conditionJson(c));
    }

    /** A new medicine for the child today, with its "medicinePhoto" parts; today's record is marked "with medicine". */
    private JsonObject saveMedicine(Map<String, String> p, Map<String, List<Part>> files) {
        if (find("students", "studentId", param(p, "studentId")) == null) {
            return fail("找不到這位幼兒");
        }
        if (param(p, "medicineName").isEmpty()) {
            return fail("請填寫藥物名稱");
        }
        JsonArray times = new JsonArray();
        if (!param(p, "medicineTime").isEmpty()) {
            try {
                times = new JsonParser().parse(param(p, "medicineTime")).getAsJsonArray();
            } catch (RuntimeException e) {
                return fail("用藥時間格式不正確");
            }
        }
        JsonObject m = null;
        if (!param(p, "id").isEmpty()) {
            m = find("medicines", "id", param(p, "id"));
            if (m == null) {
                return fail("找不到這筆藥物");
            }
        }
        if (m == null) {
            m = new JsonObject();
            m.addProperty("id", newId());
            m.addProperty("date", today());
            m.add("photos", new JsonArray());
            list("medicines").add(m);
        }
        for (String field : new String[]{"studentId", "parentsId", "classId", "semesterId", "medicineName", "takeMethod",
                "status", "dose", "unit", "remark"}) {
            m.addProperty(field, param(p, field));
        }
        m.add("medicineTime", times);
        addAll(m, "photos", storeAll("medicine", files.get("medicinePhoto")));
        JsonObject c = todayCondition(param(p, "studentId"));
        if (c == null) {
            c = newCondition(p);
            c.addProperty("symptom", param(p, "symptom"));
            c.addProperty("other", param(p, "other"));
        }
        c.addProperty("isMedicine", "1");
        return ok(medicineJson(m));
    }

    private JsonObject medicineJson(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String field : new String[]{"id", "studentId", "date", "medicineName", "dose", "unit", "remark",
                "takeMethod", "status"}) {
            o.addProperty(field, str(m, field));
        }
        o.add("medicineTime", m.has("medicineTime") ? m.get("medicineTime") : new JsonArray());
        o.add("photoPath", images(m, "photos"));
        return o;
    }

    /** result[0]: today's medicines of the child, medicine id → label (an empty object when there are none). */
    private JsonObject todayMedicines(Map<String, String> p) {
        String studentId = param(p, "studentId");
        if (find("students", "studentId", studentId) == null) {
            return fail("找不到這位幼兒");
        }
        return ok(todayMedicineMap(studentId));
    }

    /** The medicine with that id (result is empty when there is none). */
    private JsonObject medicineDetail(Map<String, String> p) {
        JsonArray result = new JsonArray();
        JsonObject m = find("medicines", "id", param(p, "id"));
        if (m != null) {
            result.add(medicineJson(m));
        }
        return ok(result);
    }

    /** ids: one id or several separated by commas, of the child's medicines. */
    private JsonObject deleteMedicines(Map<String, String> p) {
        String studentId = param(p, "studentId");
        int removed = 0;
        for (String id : param(p, "ids").split(",")) {
            JsonObject m = find("medicines", "id", id.trim());
            if (m != null && str(m, "studentId").equals(studentId)) {
                list("medicines").remove(m);
                removed++;
            }
        }
        return removed > 0 ? ok(new JsonArray()) : fail("找不到要刪除的藥物");
    }

    /**
     * The school's dose times: from the first time (setTakeTime, HH:mm) every intervalTime hours, within the
     * school day of the data file; a first dose taken at home (isTakeAtHome 1) is not given again at school.
     * result = [{"intervalTime": …}, {"1": "HH:mm", "2": …}], the shape AddMedicineFragment reads and sends back
     * as medicineTime.
     */
    private JsonObject calcMedicineTime(Map<String, String> p) {
        boolean zhCn = "zh_cn".equals(param(p, "fontType"));
        int first = minutes(param(p, "setTakeTime"));
        if (first < 0) {
            return fail(zhCn ? "请选择第一次服药时间" : "請選擇第一次服藥時間");
        }
        double hours;
        try {
            hours = Double.parseDouble(param(p, "intervalTime"));
        } catch (NumberFormatException e) {
            hours = -1;
        }
        int interval = (int) Math.round(hours * 60);
        if (interval < 1) {
            return fail(zhCn ? "请选择间隔时间" : "請選擇間隔時間");
        }
        JsonObject schoolDay = data.getAsJsonObject("schoolDay");
        int from = minutes(str(schoolDay, "from"));
        int to = minutes(str(schoolDay, "to"));
        boolean atHome = param(p, "isTakeAtHome").equals("1") || param(p, "isTakeAtHome").equalsIgnoreCase("true");
        JsonObject times = new JsonObject();
        int n = 0;
        for (int t = atHome ? first + interval : first; t <= to && t < 24 * 60; t += interval) {
            if (t >= from) {
                times.addProperty(String.valueOf(++n), String.format("%02d:%02d", t / 60, t % 60));
            }
        }
        JsonObject head = new JsonObject();
        head.addProperty("intervalTime", param(p, "intervalTime"));
        JsonArray result = new JsonArray();
        result.add(head);
        result.add(times);
        return ok(result);
    }

    /** "HH:mm" → minutes after midnight, -1 when it is not a time. */
    private static int minutes(String time) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(time);
        if (!m.matches()) {
            return -1;
        }
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        return h < 24 && min < 60 ? h * 60 + min : -1;
    }

    // -------------------------------------------------------------------- album, update

    /** result[0].picture: the child's photo paths. */
    private JsonObject babyDaily(Map<String, String> p) {
        JsonObject student = find("students", "studentId", param(p, "studentId"));
        if (student == null) {
            return fail("找不到這位幼兒");
        }
        JsonObject o = new JsonObject();
        o.addProperty("studentId", str(student, "studentId"));
        o.addProperty("studentName", str(student, "studentName"));
        o.add("picture", student.has("pictures") ? student.get("pictures") : new JsonArray());
        return ok(o);
    }

    /** <update><version>N</version><name>…</name><url>http://…/app/wekids.apk</url></update> */
    private synchronized String updateXml(String origin) {
        JsonObject update = data.getAsJsonObject("update");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "    <version>" + str(update, "version") + "</version>\n"
                + "    <name>" + xml(str(update, "name")) + "</name>\n"
                + "    <url>" + xml(absolute(str(update, "path"), origin)) + "</url>\n"
                + "</update>\n";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
