/*
 * Stand-in for the company's workflow server, which can't be had here. A small working
 * replacement written from the app's calls: it checks passwords, auth codes, app keys and tokens,
 * keeps proposals, their MainData, State, IsClosed and trace in memory as the posts change them,
 * and keeps feedback. Its state is seeded from stubs/data.json. Not part of the app.
 */
package com.talveren.tian.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class WorkflowServer {
    /** The server writes the time of a step as Beijing time read as UTC; the app takes 8 hours off. */
    private static final long BEIJING_OFFSET = 8 * 60 * 60 * 1000L;

    private final File dataFile;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JSONObject> proposals = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private int nextId = 9140100;
    private HttpServer server;

    public WorkflowServer(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getString("UserID"), list.getJSONObject(i));
        }
        list = data.getJSONArray("proposals");
        long time = System.currentTimeMillis() - 86400000L;
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            JSONArray trace = p.getJSONArray("Trace");
            for (int j = 0; j < trace.length(); j++) {
                trace.getJSONObject(j).put("Time", time += 60000);
            }
            proposals.put(p.getString("BusinessID"), p);
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the base address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject proposal(String businessId) {
        return proposals.get(businessId);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            if (lower.startsWith("/files/")) {
                File file = new File(dataFile.getParentFile(), path.substring("/files/".length()));
                body = Files.readAllBytes(file.toPath());
                type = "application/vnd.android.package-archive";
            } else if (lower.startsWith("/wfapi/api/")) {
                String request = new String(readAll(ex), StandardCharsets.UTF_8);
                body = route(ex, path.substring("/wfapi/api/".length()), request).toString()
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
        } catch (Exception e) {
            body = error(e.toString()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = ex.getRequestBody().read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private synchronized JSONObject route(HttpExchange ex, String path, String body) throws JSONException {
        String method = ex.getRequestMethod();
        String[] parts = path.split("/", 2);
        String resource = parts[0].toLowerCase();
        String rest = parts.length > 1 ? parts[1] : "";
        if (resource.equals("dataform")) {
            if (!keysMatch(ex, "apkAppID", "apkAppKey")) {
                return error("appID或appKey错误");
            }
            return appList(ex);
        }
        if (!keysMatch(ex, "appID", "appKey")) {
            return error("appID或appKey错误");
        }
        if (resource.equals("login") && method.equals("POST")) {
            return login(new JSONObject(body));
        }
        if (resource.equals("organization") && method.equals("GET")) {
            return organizations(rest);
        }
        if (resource.equals("advice") && method.equals("GET") && !rest.isEmpty()) {
            return trace(rest);
        }
        JSONObject user = users.get(tokens.get(ex.getRequestHeaders().getFirst("token")));
        if (user == null) {
            return error("token无效，请重新登录");
        }
        if (resource.equals("advice") && method.equals("GET")) {
            return ownProposals(user);
        }
        if (resource.equals("business") && method.equals("POST")) {
            return business(user, new JSONObject(body));
        }
        if (resource.equals("business") && method.equals("GET")) {
            return mainData(user, query(ex.getRequestURI().getRawQuery()));
        }
        return error("不支持的请求：" + method + " " + path);
    }

    private boolean keysMatch(HttpExchange ex, String idName, String keyName) throws JSONException {
        return data.getString(idName).equals(ex.getRequestHeaders().getFirst("appID"))
                && data.getString(keyName).equals(ex.getRequestHeaders().getFirst("appKey"));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = null;
        if (request.has("AuthCode")) {
            String code = request.optString("AuthCode");
            for (JSONObject u : users.values()) {
                if (!code.isEmpty() && code.equals(u.getString("AuthCode"))) {
                    user = u;
                }
            }
            if (user == null) {
                return error("授权码无效");
            }
        } else {
            user = users.get(request.optString("UserID"));
            if (user == null || !user.getString("Password").equals(request.optString("Password"))) {
                return error("用户名或密码错误");
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("UserID"));
        JSONObject reply = ok();
        for (String key : new String[]{"UserID", "UserName", "EmpID", "Company", "Department", "Group"}) {
            reply.put(key, user.getString(key));
        }
        return reply.put("Token", token);
    }

    /** The organisations directly under the given one: a company's departments, a department's sections. */
    private JSONObject organizations(String rest) throws JSONException {
        String parent = "";
        for (String segment : rest.split("/")) {
            if (!segment.isEmpty()) {
                parent = segment;
            }
        }
        JSONArray result = new JSONArray();
        JSONArray orgs = data.getJSONArray("organizations");
        for (int i = 0; i < orgs.length(); i++) {
            if (orgs.getJSONObject(i).getString("ParentOrg").equals(parent)) {
                result.put(orgs.getJSONObject(i));
            }
        }
        return ok().put("Result", result);
    }

    private JSONObject ownProposals(JSONObject user) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject p : proposals.values()) {
            if (p.getString("UserID").equals(user.getString("UserID"))) {
                result.put(new JSONObject()
                        .put("BusinessID", p.getString("BusinessID"))
                        .put("BusinessContent", p.getJSONObject("MainData").optString("提案名称"))
                        .put("State", p.getString("State"))
                        .put("IsClosed", p.getString("IsClosed")));
            }
        }
        return ok().put("Result", result);
    }

    private JSONObject trace(String businessId) throws JSONException {
        JSONObject p = proposals.get(businessId);
        JSONArray result = new JSONArray();
        if (p != null) {
            JSONArray trace = p.getJSONArray("Trace");
            for (int i = 0; i < trace.length(); i++) {
                JSONObject step = trace.getJSONObject(i);
                result.put(new JSONObject()
                        .put("OperationDate", "/Date(" + (step.getLong("Time") + BEIJING_OFFSET) + ")/")
                        .put("OperationStaff", step.getString("OperationStaff"))
                        .put("Operation", step.getString("Operation"))
                        .put("Remark", step.getString("Remark")));
            }
        }
        return ok().put("Result", result).put("JsonMessage", p == null ? "没有受理编号为" + businessId + "的提案" : "");
    }

    private JSONObject business(JSONObject user, JSONObject request) throws JSONException {
        String flow = request.optString("WFID") + "/" + request.optString("WFNodeOperationID");
        JSONObject mainData = request.optJSONObject("MainData");
        if (mainData == null) {
            return error("缺少MainData");
        }
        if (flow.equals("3527/15370")) {
            for (String key : new String[]{"异常", "建议", "手机品牌及型号"}) {
                if (mainData.optString(key).trim().isEmpty()) {
                    return error(key + "不能为空");
                }
            }
            feedback.add(mainData.put("提交人", user.getString("UserID")));
            return ok();
        }
        if (!request.optString("WFID").equals("914")) {
            return error("未知的流程：" + flow);
        }
        JSONObject p = null;
        if (request.has("BusinessID")) {
            p = proposals.get(request.getString("BusinessID"));
            if (p == null || !p.getString("UserID").equals(user.getString("UserID"))) {
                return error("没有受理编号为" + request.getString("BusinessID") + "的提案");
            }
            if (!p.getString("IsClosed").equals("false")) {
                return error("该提案已关闭");
            }
        }
        switch (request.optString("WFNodeOperationID")) {
            case "960":
                if (!request.optString("WFNodeID").equals("12843")) {
                    return error("临时保存的节点错误");
                }
                p = store(user, p, mainData, "临时保存", "临时保存");
                break;
            case "12586":
                if (mainData.optString("提案名称").isEmpty() || mainData.optString("提案人工号").isEmpty()) {
                    return error("提案名称和提案人工号不能为空");
                }
                p = store(user, p, mainData, "部门审核中", "提交移动提案");
                break;
            case "13717":
                if (p == null) {
                    return error("关闭提案需要受理编号");
                }
                p.put("IsClosed", "true").put("State", "已关闭");
                addStep(p, user, "提案人关闭");
                break;
            default:
                return error("未知的流程：" + flow);
        }
        return ok().put("BusinessID", p.getString("BusinessID"));
    }

    private JSONObject store(JSONObject user, JSONObject p, JSONObject mainData, String state, String operation)
            throws JSONException {
        if (p == null) {
            String id = String.valueOf(nextId++);
            p = new JSONObject().put("BusinessID", id).put("UserID", user.getString("UserID"))
                    .put("IsClosed", "false").put("MainData", new JSONObject()).put("Trace", new JSONArray());
            proposals.put(id, p);
        }
        JSONObject stored = p.getJSONObject("MainData");
        for (Iterator<String> keys = mainData.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stored.put(key, mainData.get(key).toString());
        }
        p.put("State", state);
        addStep(p, user, operation);
        return p;
    }

    private static void addStep(JSONObject p, JSONObject user, String operation) throws JSONException {
        p.getJSONArray("Trace").put(new JSONObject().put("Operation", operation)
                .put("OperationStaff", user.getString("UserName")).put("Remark", "")
                .put("Time", System.currentTimeMillis()));
    }

    /** A proposal's MainData as last saved, every form field present, booleans as "True"/"False". */
    private JSONObject mainData(JSONObject user, Map<String, String> query) throws JSONException {
        JSONObject p = proposals.get(query.get("businessid"));
        if (!"914".equals(query.get("wfid")) || p == null || !p.getString("UserID").equals(user.getString("UserID"))) {
            return error("没有受理编号为" + query.get("businessid") + "的提案");
        }
        JSONObject result = new JSONObject();
        JSONArray fields = data.getJSONArray("formFields");
        for (int i = 0; i < fields.length(); i++) {
            result.put(fields.getString(i), "");
        }
        JSONObject stored = p.getJSONObject("MainData");
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = stored.getString(key);
            result.put(key, value.equals("true") ? "True" : value.equals("false") ? "False" : value);
        }
        return ok().put("MainData", result);
    }

    private JSONObject appList(HttpExchange ex) throws JSONException {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONArray result = new JSONArray();
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            result.put(new JSONObject().put("应用名称", app.getString("应用名称"))
                    .put("应用附件", host + "/files/" + app.getString("file"))
                    .put("应用版本", app.getString("应用版本"))
                    .put("更新内容", app.getString("更新内容")));
        }
        return ok().put("Result", result);
    }

    /** Sets the version the app list offers, as the people who publish a release would. */
    public synchronized void publishVersion(String version) throws JSONException {
        data.getJSONArray("apps").getJSONObject(0).put("应用版本", version);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    map.put(kv[0].toLowerCase(), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("JsonCode", 0);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("JsonCode", 1).put("JsonMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone: java ... WorkflowServer [port] [data file]. */
    public static void main(String[] args) throws Exception {
        WorkflowServer server = new WorkflowServer(new File(args.length > 1 ? args[1] : "stubs/data.json"));
        System.out.println("workflow server stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8480));
    }
}
