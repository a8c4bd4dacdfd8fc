/* Stand-in for the restaurant's server program (another host, not available): the in-memory state
 * of the stand-in restaurant server, seeded from seed.json. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The branch's data as JSON records, with the keys of the terminal's model classes. Each top-level
 * array of the seed is a collection (floors, tables, products, ...), each top-level object a single
 * record (subbranch, setting, fastModel). Handlers run one at a time under this object's lock, so
 * they may read and change it freely; code outside a handler synchronizes on it.
 */
public class StandInState {

    /** The salt the terminal appends to a password before hashing it (LoginController). */
    private static final String PASSWORD_KEY = "#&%@##%%^^&@$#%@$#^%&";

    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, JSONObject> objects = new HashMap<>();
    private final Map<BrilezoServerWorker, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Set<String> paidCodes = new HashSet<>();
    private final File folder;
    private long counter;

    /** Reads the seed file; its folder also holds the files served over HTTP (files/). */
    public StandInState(File seedFile) throws IOException {
        this.folder = seedFile.getAbsoluteFile().getParentFile();
        JSONObject seed = JSON.parseObject(Files.readString(seedFile.toPath()));
        for (Map.Entry<String, Object> entry : seed.entrySet()) {
            if (entry.getValue() instanceof JSONArray) {
                collections.put(entry.getKey(), new ArrayList<>(((JSONArray) entry.getValue()).toJavaList(JSONObject.class)));
            } else if (entry.getValue() instanceof JSONObject) {
                objects.put(entry.getKey(), (JSONObject) entry.getValue());
            }
        }
        // the seed keeps the plain passwords; the terminal is sent the hash it computes itself
        for (JSONObject staff : list("staff")) {
            staff.put("pwd", BrilezoUtilsMD5.getMD5Code(staff.getString("password") + PASSWORD_KEY));
            staff.remove("password");
        }
    }

    public File getFolder() {
        return folder;
    }

    /** The collection of this name (made empty when missing); the list itself, not a copy. */
    public List<JSONObject> list(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The records of the collection that are not deleted (isDelete != 1). */
    public List<JSONObject> live(String name) {
        return select(name, r -> r.getIntValue("isDelete") != 1);
    }

    public List<JSONObject> select(String name, Predicate<JSONObject> filter) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject record : list(name)) {
            if (filter.test(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /** The name of the pay model of this pay type (payModels), or unknown when there is none. */
    public String payName(String type, String unknown) {
        for (JSONObject model : list("payModels")) {
            if (model.getString("payType").equals(type)) {
                return model.getString("payName");
            }
        }
        return unknown;
    }

    /** The record of the collection with this id, or null. */
    public JSONObject find(String name, long id) {
        for (JSONObject record : list(name)) {
            if (record.getLongValue("id") == id) {
                return record;
            }
        }
        return null;
    }

    /** The single record of this name (subbranch, setting, fastModel), or null. */
    public JSONObject object(String name) {
        return objects.get(name);
    }

    /**
     * Adds a record (a JSONObject or a model object, converted to JSON) to the collection: an id
     * of 0 gets a new one, and the times are set. Returns the stored record.
     */
    public JSONObject add(String name, Object data) {
        JSONObject record = (JSONObject) JSON.toJSON(data);
        if (record.getLongValue("id") == 0) {
            record.put("id", nextId());
        }
        String now = now();
        record.put("createTime", now);
        record.put("updateTime", now);
        list(name).add(record);
        return record;
    }

    /**
     * Copies the fields of data (a JSONObject or a model object) into the stored record with the
     * same id and sets its update time. Returns the stored record, or null when there is none.
     */
    public JSONObject update(String name, Object data) {
        JSONObject values = (JSONObject) JSON.toJSON(data);
        JSONObject record = find(name, values.getLongValue("id"));
        if (record != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                if (!value.getKey().equals("createTime")) {
                    record.put(value.getKey(), value.getValue());
                }
            }
            record.put("updateTime", now());
        }
        return record;
    }

    /** A new record id: "10" + the branch number, then a 10-digit counter (the terminal's id head). */
    public long nextId() {
        return Long.parseLong(String.format("10%s%010d", object("subbranch").getString("num"), ++counter));
    }

    /** The current time in the records' format. */
    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The staff account logged in on this connection, or null. */
    public JSONObject staffOf(BrilezoServerWorker worker) {
        return sessions.get(worker);
    }

    /** The account's work record on duty (handoverStatus 1), the latest one; null when none or no account. */
    public JSONObject onDuty(JSONObject staff) {
        List<JSONObject> records = staff == null ? List.of() : select("workRecords",
                r -> r.getLongValue("userId") == staff.getLongValue("id") && r.getIntValue("handoverStatus") == 1);
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    void login(BrilezoServerWorker worker, JSONObject staff) {
        sessions.keySet().removeIf(w -> !w.isRunning());
        sessions.put(worker, staff);
        worker.setLevel(1);
    }

    void logout(BrilezoServerWorker worker) {
        sessions.remove(worker);
        worker.setLevel(0);
    }

    /**
     * Billing service stand-in (WeChat Pay, Alipay): a payment code is unpaid until a test marks
     * it paid with this call. No request, setting or start option reaches it.
     */
    public synchronized void setPaid(String payCode) {
        paidCodes.add(payCode);
    }

    public synchronized boolean isPaid(String payCode) {
        return paidCodes.contains(payCode);
    }
}
