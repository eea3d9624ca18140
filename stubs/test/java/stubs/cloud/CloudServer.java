/*
 * Answers HTTP requests on loopback for four cloud APIs from JSON files under one folder. handle
 * reads each request, ungzipping the body and honouring X-HTTP-Method-Override, then routes it by
 * path prefix to drive, classroom, gmail or dropbox. The routing runs under the server's lock, so
 * requests touch the folder one at a time. A route throws ApiError for a service-shaped error,
 * which handle sends as JSON; any other exception becomes a plain-text 500. Resumable Drive
 * uploads in progress live only in memory, so a restart loses them but keeps stored files.
 */
package stubs.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the cloud services the app calls: Google Drive v3, Classroom v1 and Gmail v1, and the
 * Dropbox API v2, as one small server on loopback. It keeps what it is sent in a folder and answers
 * lists and downloads from what it holds; nothing is canned. The served clients talk to it through
 * their root URL (see /work/notes/cloud-server.md): {@link #getRootUrl()} for the Google clients'
 * setRootUrl, and the same root for the Dropbox requests (paths /2/...).
 * <p>
 * Folder layout: drive/files/ID.json (+ drive/content/ID), classroom/&lt;resource path&gt;/ID.json
 * (e.g. classroom/courses/C/students/U.json), gmail/USER/messages/ID.json, dropbox/files/&lt;path&gt;,
 * dropbox/account.json.
 * <p>
 * Start: java stubs.cloud.CloudServer [--port N] [--dir FOLDER] [--dropbox-account EMAIL,NAME]
 */
public class CloudServer {
    private final HttpServer server;
    private final File dir;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Upload> uploads = new HashMap<>();

    /** A resumable Drive upload in progress. */
    private static class Upload {
        JsonObject metadata;
        String contentType;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    /** An answer that ends a request early (an API error). */
    private static class ApiError extends Exception {
        final int status;
        final String body;

        ApiError(int status, String body) {
            super(body);
            this.status = status;
            this.body = body;
        }
    }

    public CloudServer(File dir, int port) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The root URL the clients take, e.g. http://127.0.0.1:8765/ */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes the folder hold the Dropbox account that a signed-in token belongs to. */
    public synchronized void putDropboxAccount(String email, String displayName) throws IOException {
        JsonObject account = new JsonObject();
        account.addProperty("email", email);
        account.addProperty("display_name", displayName);
        write(new File(dir, "dropbox/account.json"), gson.toJson(account).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        File folder = new File("cloud-data");
        String account = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dir")) {
                folder = new File(args[i + 1]);
            } else if (args[i].equals("--dropbox-account")) {
                account = args[i + 1];
            }
        }
        CloudServer cloud = new CloudServer(folder, port);
        if (account != null) {
            String[] parts = account.split(",", 2);
            cloud.putDropboxAccount(parts[0], parts.length > 1 ? parts[1] : parts[0]);
        }
        cloud.start();
        System.out.println("Cloud stand-in at " + cloud.getRootUrl() + " keeping " + folder.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            boolean gzip = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = readAll(gzip ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody());
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                // No request checks the Authorization header, so any token or none is accepted,
                // while the real services reject a missing or invalid one;
                // users/get_current_account fails only when no account has been put in the folder.
                if (path.startsWith("/drive/v3/") || path.startsWith("/upload/drive/v3/")) {
                    drive(ex, method, path, query, body);
                } else if (path.startsWith("/v1/")) {
                    classroom(ex, method, segments(path.substring("/v1/".length())), query, body);
                } else if (path.startsWith("/gmail/v1/users/")) {
                    gmail(ex, method, segments(path.substring("/gmail/v1/users/".length())), body);
                } else if (path.startsWith("/2/")) {
                    dropbox(ex, path.substring("/2/".length()), body);
                } else {
                    throw googleError(404, "NOT_FOUND", "No such endpoint: " + path);
                }
            }
        } catch (ApiError e) {
            send(ex, e.status, "application/json", e.body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- Google Drive v3

    private void drive(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body)
            throws IOException, ApiError {
        if (path.equals("/upload/drive/v3/files")) {
            String type = query.get("uploadType");
            // Only resumable uploads are taken; the real Drive also accepts uploadType media and
            // multipart, which get a 400 here.
            if (!"resumable".equals(type)) {
                throw googleError(400, "INVALID_ARGUMENT", "Unsupported uploadType " + type);
            }
            String uploadId = query.get("upload_id");
            if (method.equals("POST") && uploadId == null) {
                Upload upload = new Upload();
                upload.metadata = body.length == 0 ? new JsonObject() : parseObject(body);
                upload.contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                String id = newId(24);
                uploads.put(id, upload);
                ex.getResponseHeaders().set("Location", getRootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
                send(ex, 200, "application/json", new byte[0]);
                return;
            }
            Upload upload = uploads.get(uploadId);
            if (upload == null || !method.equals("PUT")) {
                throw googleError(404, "NOT_FOUND", "No upload session " + uploadId);
            }
            upload.data.write(body);
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            String total = range == null ? String.valueOf(upload.data.size()) : range.substring(range.indexOf('/') + 1);
            if (total.equals("*") || Long.parseLong(total) > upload.data.size()) {
                if (upload.data.size() > 0) {
                    ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
                }
                send(ex, 308, "text/plain", new byte[0]);
                return;
            }
            uploads.remove(uploadId);
            JsonObject file = newDriveFile(upload.metadata, upload.contentType);
            write(new File(dir, "drive/content/" + file.get("id").getAsString()), upload.data.toByteArray());
            file.addProperty("size", String.valueOf(upload.data.size()));
            saveDriveFile(file);
            sendJson(ex, 200, file);
            return;
        }
        String rest = path.substring("/drive/v3/files".length());
        if (rest.isEmpty()) {
            if (method.equals("GET")) {
                List<JsonObject> files = new ArrayList<>();
                for (JsonObject file : driveFiles()) {
                    if (driveMatches(file, query.get("q"))) {
                        files.add(file);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("kind", "drive#fileList");
                answer.addProperty("incompleteSearch", false);
                // The fields and orderBy parameters are ignored: every stored property of each
                // file comes back, in creation order, whereas real Drive v3 returns only a small
                // default set of fields unless fields asks for more.
                answer.add("files", page(files, query, 100, answer));
                sendJson(ex, 200, answer);
            } else if (method.equals("POST")) {
                JsonObject file = newDriveFile(body.length == 0 ? new JsonObject() : parseObject(body), null);
                saveDriveFile(file);
                sendJson(ex, 200, file);
            } else {
                throw googleError(405, "METHOD_NOT_ALLOWED", method);
            }
            return;
        }
        String id = decode(rest.substring(1));
        File meta = new File(dir, "drive/files/" + encode(id) + ".json");
        if (!meta.isFile()) {
            throw googleError(404, "NOT_FOUND", "File not found: " + id + ".");
        }
        if (method.equals("GET") && "media".equals(query.get("alt"))) {
            File content = new File(dir, "drive/content/" + encode(id));
            if (!content.isFile()) {
                throw googleError(403, "PERMISSION_DENIED", "Only files with binary content can be downloaded.");
            }
            sendRange(ex, Files.readAllBytes(content.toPath()));
        } else if (method.equals("GET")) {
            send(ex, 200, "application/json", Files.readAllBytes(meta.toPath()));
        } else if (method.equals("DELETE")) {
            deleteDriveFile(id);
            send(ex, 204, null, null);
        } else {
            // Files cannot be updated here: PATCH, which the real files.update uses, gets a 405.
            throw googleError(405, "METHOD_NOT_ALLOWED", method);
        }
    }

    private JsonObject newDriveFile(JsonObject metadata, String contentType) {
        JsonObject file = metadata.deepCopy();
        String now = rfc3339(new Date());
        file.addProperty("kind", "drive#file");
        // A new id is always assigned, even when the metadata names one; the real Drive accepts a
        // client-supplied id obtained from files.generateIds.
        file.addProperty("id", newId(28));
        if (!file.has("name")) {
            file.addProperty("name", "Untitled");
        }
        if (!file.has("mimeType")) {
            file.addProperty("mimeType", contentType != null ? contentType : "application/octet-stream");
        }
        if (!file.has("parents")) {
            JsonArray parents = new JsonArray();
            parents.add("root");
            file.add("parents", parents);
        }
        file.addProperty("trashed", false);
        file.addProperty("createdTime", now);
        file.addProperty("modifiedTime", now);
        return file;
    }

    private void saveDriveFile(JsonObject file) throws IOException {
        write(new File(dir, "drive/files/" + encode(file.get("id").getAsString()) + ".json"),
                gson.toJson(file).getBytes(StandardCharsets.UTF_8));
    }

    private List<JsonObject> driveFiles() throws IOException {
        List<JsonObject> files = new ArrayList<>();
        File[] metas = new File(dir, "drive/files").listFiles();
        if (metas != null) {
            for (File meta : metas) {
                files.add(parseObject(Files.readAllBytes(meta.toPath())));
            }
        }
        files.sort(Comparator.comparing((JsonObject f) -> f.get("createdTime").getAsString())
                .thenComparing(f -> f.get("id").getAsString()));
        return files;
    }

    /** Deletes a file, and a folder's files with it. */
    private void deleteDriveFile(String id) throws IOException {
        for (JsonObject file : driveFiles()) {
            if (file.has("parents") && file.getAsJsonArray("parents").contains(new JsonPrimitive(id))) {
                deleteDriveFile(file.get("id").getAsString());
            }
        }
        new File(dir, "drive/files/" + encode(id) + ".json").delete();
        new File(dir, "drive/content/" + encode(id)).delete();
    }

    /** Drive's query language, as far as the app uses it: terms joined by "and". */
    private boolean driveMatches(JsonObject file, String q) throws ApiError {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String term : splitAnd(q)) {
            List<String> t = tokens(term);
            if (t.size() == 3 && t.get(1).equals("in") && t.get(2).equals("parents") && t.get(0).startsWith("'")) {
                JsonArray parents = file.getAsJsonArray("parents");
                if (parents == null || !parents.contains(new JsonPrimitive(unquote(t.get(0))))) {
                    return false;
                }
            } else if (t.size() == 3 && (t.get(1).equals("=") || t.get(1).equals("!="))
                    && Arrays.asList("name", "mimeType", "trashed").contains(t.get(0))) {
                String value = t.get(2).startsWith("'") ? unquote(t.get(2)) : t.get(2);
                boolean equal = file.has(t.get(0)) && file.get(t.get(0)).getAsString().equals(value);
                if (equal != t.get(1).equals("=")) {
                    return false;
                }
            } else {
                // Only the two term forms above are known; the real query language also has or,
                // not, contains, date comparisons and more, which get a 400 here.
                throw googleError(400, "INVALID_ARGUMENT", "Invalid Value: " + q);
            }
        }
        return true;
    }

    private static List<String> splitAnd(String q) {
        List<String> terms = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String token : tokens(q)) {
            if (token.equalsIgnoreCase("and")) {
                terms.add(current.toString());
                current.setLength(0);
            } else {
                current.append(current.length() > 0 ? " " : "").append(token);
            }
        }
        terms.add(current.toString());
        return terms;
    }

    /** Splits a query into quoted strings ('...' with \' and \\), operators and words. */
    private static List<String> tokens(String s) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                int j = i + 1;
                while (j < s.length() && s.charAt(j) != '\'') {
                    j += s.charAt(j) == '\\' ? 2 : 1;
                }
                tokens.add(s.substring(i, Math.min(j + 1, s.length())));
                i = j + 1;
            } else if (c == '=' || c == '!') {
                int j = c == '!' ? i + 2 : i + 1;
                tokens.add(s.substring(i, j));
                i = j;
            } else {
                int j = i;
                while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "='!".indexOf(s.charAt(j)) < 0) {
                    j++;
                }
                tokens.add(s.substring(i, j));
                i = j;
            }
        }
        return tokens;
    }

    private static String unquote(String quoted) {
        String inner = quoted.substring(1, quoted.length() - 1);
        return inner.replaceAll("\\\\(.)", "$1");
    }

    // ---------------------------------------------------------------- Google Classroom v1

    /**
     * Classroom's resources as a tree of collections (courses, courses/C/students, courses/C/courseWork,
     * .../studentSubmissions, userProfiles/S/guardians, ...): GET lists or reads, POST creates (as
     * courses.create and students.create do; guardians, which only an invitation makes in the real
     * service, are seeded the same way), PATCH updates the updateMask fields, DELETE removes.
     */
    private void classroom(HttpExchange ex, String method, List<String> path, Map<String, String> query, byte[] body)
            throws IOException, ApiError {
        boolean collection = path.size() % 2 == 1;
        File base = new File(dir, "classroom");
        for (int i = 0; i < path.size() - (collection ? 1 : 2); i++) {
            base = new File(base, encode(path.get(i)));
        }
        // A courseWorkId of "-", which the real service takes as every coursework of the course
        // when listing submissions, is read here as a folder named "-", so the list comes back
        // empty.
        String name = collection ? path.get(path.size() - 1) : path.get(path.size() - 2);
        File folder = new File(base, encode(name));
        if (collection && method.equals("GET")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : items(folder)) {
                // The userId filter matches an id or e-mail only; the literal "me", which the real
                // service also takes, matches nothing here unless a stored user id is "me".
                if (name.equals("studentSubmissions") && query.containsKey("userId")
                        && !isUser(item.get("userId").getAsString(), query.get("userId"), path.get(1))) {
                    continue;
                }
                items.add(item);
            }
            JsonObject answer = new JsonObject();
            // Lists are unpaged unless pageSize is given, where the real service may split them at
            // a size it picks.
            JsonArray list = page(items, query, Integer.MAX_VALUE, answer);
            if (list.size() > 0) {
                answer.add(name, list);
            }
            sendJson(ex, 200, answer);
        } else if (collection && method.equals("POST")) {
            // The body is stored as sent, so a student or teacher has a profile only if the caller
            // gave one; the real service fills in the profile itself.
            JsonObject item = parseObject(body);
            String key = keyField(name);
            if (!item.has(key)) {
                if (!key.equals("id")) {
                    throw googleError(400, "INVALID_ARGUMENT", key + " is required.");
                }
                item.addProperty("id", String.valueOf(100000000000L + (random.nextLong() & 0xffffffffffL)));
            }
            if (path.size() >= 3 && path.get(0).equals("courses")) {
                item.addProperty("courseId", path.get(1));
            }
            if (path.size() >= 5 && path.get(2).equals("courseWork")) {
                item.addProperty("courseWorkId", path.get(3));
            }
            String now = rfc3339(new Date());
            // Teachers and every collection besides students and guardians get creationTime and
            // updateTime here, although the real Teacher resource has neither.
            if (!name.equals("students") && !name.equals("guardians")) {
                item.addProperty("creationTime", now);
                item.addProperty("updateTime", now);
            }
            if (name.equals("courseWork")) {
                // As in the service: work created through the API belongs to the calling project.
                item.addProperty("associatedWithDeveloper", true);
            }
            File file = new File(folder, encode(item.get(key).getAsString()) + ".json");
            if (file.exists()) {
                throw googleError(409, "ALREADY_EXISTS", "Requested entity already exists");
            }
            write(file, gson.toJson(item).getBytes(StandardCharsets.UTF_8));
            if (name.equals("courseWork")) {
                // As in the service: each student of the course gets a submission of the new work.
                File submissions = new File(folder, encode(item.get("id").getAsString()) + "/studentSubmissions");
                for (JsonObject student : items(new File(base, "students"))) {
                    JsonObject submission = new JsonObject();
                    submission.addProperty("courseId", path.get(1));
                    submission.addProperty("courseWorkId", item.get("id").getAsString());
                    submission.addProperty("id", "Cg" + newId(12));
                    submission.addProperty("userId", student.get("userId").getAsString());
                    submission.addProperty("creationTime", now);
                    submission.addProperty("updateTime", now);
                    submission.addProperty("state", "CREATED");
                    if (item.has("workType")) {
                        submission.addProperty("courseWorkType", item.get("workType").getAsString());
                    }
                    write(new File(submissions, encode(submission.get("id").getAsString()) + ".json"),
                            gson.toJson(submission).getBytes(StandardCharsets.UTF_8));
                }
            }
            sendJson(ex, 200, item);
        } else if (!collection) {
            File file = new File(folder, encode(path.get(path.size() - 1)) + ".json");
            if (!file.isFile()) {
                throw googleError(404, "NOT_FOUND", "Requested entity was not found.");
            }
            JsonObject item = parseObject(Files.readAllBytes(file.toPath()));
            if (method.equals("GET")) {
                sendJson(ex, 200, item);
            } else if (method.equals("PATCH")) {
                JsonObject change = body.length == 0 ? new JsonObject() : parseObject(body);
                String mask = query.get("updateMask");
                // Without updateMask every field of the body is applied, and any field is
                // accepted; the real patch methods require updateMask and let only certain fields
                // change.
                List<String> fields = new ArrayList<>(mask != null ? Arrays.asList(mask.split(",")) : change.keySet());
                for (String field : fields) {
                    field = field.trim();
                    if (change.has(field)) {
                        item.add(field, change.get(field));
                    } else {
                        item.remove(field);
                    }
                }
                if (item.has("updateTime")) {
                    item.addProperty("updateTime", rfc3339(new Date()));
                }
                long order = file.lastModified();
                write(file, gson.toJson(item).getBytes(StandardCharsets.UTF_8));
                file.setLastModified(order);
                sendJson(ex, 200, item);
            } else if (method.equals("DELETE")) {
                file.delete();
                deleteTree(new File(folder, encode(path.get(path.size() - 1))));
                sendJson(ex, 200, new JsonObject());
            } else {
                throw googleError(405, "METHOD_NOT_ALLOWED", method);
            }
        } else {
            throw googleError(405, "METHOD_NOT_ALLOWED", method);
        }
    }

    private static String keyField(String collection) {
        switch (collection) {
            case "students":
            case "teachers":
                return "userId";
            case "guardians":
                return "guardianId";
            default:
                return "id";
        }
    }

    /** A submission's user matches the userId asked for by id or, as in the service, by e-mail. */
    private boolean isUser(String userId, String asked, String courseId) throws IOException {
        if (userId.equals(asked)) {
            return true;
        }
        File student = new File(dir, "classroom/courses/" + encode(courseId) + "/students/" + encode(userId) + ".json");
        if (!student.isFile()) {
            return false;
        }
        JsonObject profile = parseObject(Files.readAllBytes(student.toPath())).getAsJsonObject("profile");
        return profile != null && profile.has("emailAddress") && profile.get("emailAddress").getAsString().equalsIgnoreCase(asked);
    }

    private List<JsonObject> items(File folder) throws IOException {
        List<File> files = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.isFile() && f.getName().endsWith(".json")) {
                    files.add(f);
                }
            }
        }
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        List<JsonObject> items = new ArrayList<>();
        for (File f : files) {
            items.add(parseObject(Files.readAllBytes(f.toPath())));
        }
        return items;
    }

    // ---------------------------------------------------------------- Gmail v1

    private void gmail(HttpExchange ex, String method, List<String> path, byte[] body) throws IOException, ApiError {
        // Only messages/send is served; the real API's upload path for send and every other Gmail
        // method get a 404 here, and raw is stored without being checked as a message.
        if (!(method.equals("POST") && path.size() == 3 && path.get(1).equals("messages") && path.get(2).equals("send"))) {
            throw googleError(404, "NOT_FOUND", "No such endpoint");
        }
        JsonObject message = parseObject(body);
        if (!message.has("raw")) {
            throw googleError(400, "INVALID_ARGUMENT", "'raw' RFC822 payload message string or uploading message via /upload/* URL required");
        }
        String id = newId(16).toLowerCase(Locale.ROOT);
        message.addProperty("id", id);
        message.addProperty("threadId", id);
        JsonArray labels = new JsonArray();
        labels.add("SENT");
        message.add("labelIds", labels);
        write(new File(dir, "gmail/" + encode(path.get(0)) + "/messages/" + id + ".json"),
                gson.toJson(message).getBytes(StandardCharsets.UTF_8));
        JsonObject answer = message.deepCopy();
        answer.remove("raw");
        sendJson(ex, 200, answer);
    }

    // ---------------------------------------------------------------- Dropbox API v2

    private void dropbox(HttpExchange ex, String route, byte[] body) throws IOException, ApiError {
        File root = new File(dir, "dropbox/files");
        root.mkdirs();
        switch (route) {
            case "files/upload": {
                JsonObject arg = parseObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg").getBytes(StandardCharsets.UTF_8));
                String path = arg.get("path").getAsString();
                String mode = !arg.has("mode") ? "add"
                        : arg.get("mode").isJsonPrimitive() ? arg.get("mode").getAsString()
                        : arg.getAsJsonObject("mode").get(".tag").getAsString();
                File file = locate(root, path);
                // Mode update, which the real API takes as overwrite when its rev matches, is
                // treated here like add and conflicts with any existing file; autorename is
                // ignored, so a conflict is never resolved by renaming.
                if (file.exists() && !mode.equals("overwrite")) {
                    throw dropboxError("path/conflict/file/", "path", "conflict");
                }
                write(file, body);
                sendDropboxJson(ex, dropboxMetadata(root, file));
                return;
            }
            case "files/download": {
                JsonObject arg = parseObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg").getBytes(StandardCharsets.UTF_8));
                File file = locate(root, arg.get("path").getAsString());
                // A folder path gives not_found here, where the real API reports not_file.
                if (!file.isFile()) {
                    throw dropboxError("path/not_found/", "path", "not_found");
                }
                ex.getResponseHeaders().set("Dropbox-API-Result", asciiJson(dropboxMetadata(root, file)));
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            case "files/list_folder": {
                JsonObject arg = parseObject(body);
                File folder = locate(root, arg.get("path").getAsString());
                // A file path gives not_found here rather than the real not_folder, and "/" as
                // well as "" is taken for the root, which the real API names only as ""; recursive
                // and limit are ignored, so every direct child comes in one answer.
                if (!folder.isDirectory()) {
                    throw dropboxError("path/not_found/", "path", "not_found");
                }
                File[] children = folder.listFiles();
                Arrays.sort(children, Comparator.comparing(File::getName));
                JsonArray entries = new JsonArray();
                for (File child : children) {
                    entries.add(dropboxMetadata(root, child));
                }
                JsonObject answer = new JsonObject();
                answer.add("entries", entries);
                // list_folder/continue is not served, so this cursor cannot be used; has_more is
                // always false.
                answer.addProperty("cursor", newId(16));
                answer.addProperty("has_more", false);
                sendDropboxJson(ex, answer);
                return;
            }
            case "users/get_current_account": {
                File accountFile = new File(dir, "dropbox/account.json");
                if (!accountFile.isFile()) {
                    throw new ApiError(401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
                }
                JsonObject held = parseObject(Files.readAllBytes(accountFile.toPath()));
                String email = held.get("email").getAsString();
                String displayName = held.get("display_name").getAsString();
                String hash = sha1(email);
                String given = displayName.contains(" ") ? displayName.substring(0, displayName.indexOf(' ')) : displayName;
                String surname = displayName.contains(" ") ? displayName.substring(displayName.indexOf(' ') + 1) : "";
                JsonObject name = new JsonObject();
                name.addProperty("given_name", given);
                name.addProperty("surname", surname);
                name.addProperty("familiar_name", given);
                name.addProperty("display_name", displayName);
                name.addProperty("abbreviated_name", (given.isEmpty() ? "" : given.substring(0, 1))
                        + (surname.isEmpty() ? "" : surname.substring(0, 1)));
                JsonObject accountType = new JsonObject();
                accountType.addProperty(".tag", "basic");
                String namespace = String.valueOf(Long.parseLong(hash.substring(0, 10), 16));
                JsonObject rootInfo = new JsonObject();
                rootInfo.addProperty(".tag", "user");
                rootInfo.addProperty("root_namespace_id", namespace);
                rootInfo.addProperty("home_namespace_id", namespace);
                JsonObject account = new JsonObject();
                account.addProperty("account_id", "dbid:" + hash.substring(0, 35));
                account.add("name", name);
                account.addProperty("email", email);
                account.addProperty("email_verified", true);
                account.addProperty("disabled", false);
                account.addProperty("locale", "en");
                account.addProperty("referral_link", getRootUrl() + "referrals/" + hash.substring(0, 12));
                account.addProperty("is_paired", false);
                account.add("account_type", accountType);
                account.add("root_info", rootInfo);
                sendDropboxJson(ex, account);
                return;
            }
            case "auth/token/revoke":
                // Revoking has no effect here, since no token is ever checked.
                sendDropboxJson(ex, JsonNull.INSTANCE);
                return;
            default:
                throw new ApiError(404, "{\"error_summary\": \"Unknown API function: " + route + "\"}");
        }
    }

    /** The held file for a Dropbox path; paths match without regard to case, as in Dropbox. */
    private static File locate(File root, String path) {
        File current = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = new File(current, part);
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) {
                        match = child;
                    }
                }
            }
            current = match;
        }
        return current;
    }

    private JsonObject dropboxMetadata(File root, File file) throws IOException {
        String display = file.getCanonicalPath().substring(root.getCanonicalPath().length()).replace(File.separatorChar, '/');
        JsonObject meta = new JsonObject();
        meta.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        meta.addProperty("name", file.getName());
        meta.addProperty("id", "id:" + sha1(display.toLowerCase(Locale.ROOT)).substring(0, 22));
        meta.addProperty("path_lower", display.toLowerCase(Locale.ROOT));
        meta.addProperty("path_display", display);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            meta.addProperty("client_modified", modified);
            meta.addProperty("server_modified", modified);
            meta.addProperty("rev", String.format("%015x", file.lastModified()));
            // No content_hash is given for files, which the real file metadata carries.
            meta.addProperty("size", file.length());
        }
        return meta;
    }

    private static ApiError dropboxError(String summary, String tag, String inner) {
        return new ApiError(409, "{\"error_summary\": \"" + summary + "\", \"error\": {\".tag\": \"" + tag + "\", \""
                + tag + "\": {\".tag\": \"" + inner + "\"}}}");
    }

    private void sendDropboxJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- shared

    /** One page of items (pageSize, and pageToken = the offset); sets nextPageToken when more follow. */
    private static JsonArray page(List<JsonObject> items, Map<String, String> query, int defaultSize, JsonObject answer) {
        // pageToken is a plain offset here, where the real token is opaque, and pageSize has no
        // upper bound, where real Drive caps it at 1000.
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int size = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 0;
        if (size <= 0) {
            size = defaultSize;
        }
        int to = (int) Math.min(items.size(), (long) from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(items.get(i));
        }
        if (to < items.size()) {
            answer.addProperty("nextPageToken", String.valueOf(to));
        }
        return list;
    }

    private static ApiError googleError(int code, String status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.addProperty("status", status);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return new ApiError(code, answer.toString());
    }

    private void sendRange(HttpExchange ex, byte[] content) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || content.length == 0 || !range.startsWith("bytes=")) {
            send(ex, 200, "application/octet-stream", content);
            return;
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0]);
        int to = bounds[1].isEmpty() ? content.length - 1 : (int) Math.min(content.length - 1, Long.parseLong(bounds[1]));
        if (from >= content.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        send(ex, 206, "application/octet-stream", Arrays.copyOfRange(content, from, to + 1));
    }

    private void sendJson(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static JsonObject parseObject(byte[] json) {
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** JSON with every non-ASCII character escaped, as a header value must be. */
    private String asciiJson(JsonElement json) {
        StringBuilder out = new StringBuilder();
        for (char c : gson.toJson(json).toCharArray()) {
            out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static List<String> segments(String rawPath) {
        List<String> segments = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s));
            }
        }
        return segments;
    }

    /** A path segment, decoded ("+" stays a plus there). */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A file-name-safe form of an id. */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private String newId(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    private static String rfc3339(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
