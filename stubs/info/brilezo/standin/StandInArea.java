/* Stand-in for the restaurant's server program (another host, not available): the base of one
 * area's request handlers. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.core.BrilezoPrintEngine;
import com.weifrom.print.data.BrilezoTranslateData;
import com.weifrom.print.printer.BrilezoNetworkPrinter;
import com.weifrom.print.translator.BrilezoPosTranslator;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An area (log-in, orders, members, ...) answers requests in methods
 * {@code @BrilezoReadLogic(N) public void m(BrilezoServerWorker w, BrilezoSocketData<String> d)},
 * d.getData() being the JSON text the terminal sent (null when it sent none). Every answer goes
 * back with the request's action code.
 */
public abstract class StandInArea {

    /** Records per page of the paged answers (2003, 2005, 2035, 21001). */
    protected static final int PAGE_SIZE = 10;

    protected final StandInState state;

    protected StandInArea(StandInState state) {
        this.state = state;
    }

    /** Sends data back to the requesting terminal under the request's action code. */
    protected void reply(BrilezoServerWorker worker, BrilezoSocketData<String> request, Object data) {
        worker.writeJsonData(new BrilezoSocketData<>().setAction(request.getAction()).setData(data));
    }

    /** The request's data as JSON (empty when the terminal sent none). */
    protected JSONObject json(BrilezoSocketData<String> request) {
        JSONObject data = request.getData() == null ? null : JSON.parseObject(request.getData());
        return data == null ? new JSONObject() : data;
    }

    /** The printer named in the request (ip), or "" when none is. */
    protected static String ip(JSONObject action) {
        return OrderStore.text(action, "ip");
    }

    /** Whether the terminal prints itself: it names no printer, or its own ("local_printer"). */
    protected static boolean local(String ip) {
        return ip.isEmpty() || ip.equals("local_printer");
    }

    protected static boolean blank(JSONObject record, String key) {
        return record.getString(key) == null || record.getString(key).trim().isEmpty();
    }

    /** A sync message's data: the records in dataArrayList. */
    protected static JSONObject sync(List<JSONObject> records) {
        JSONObject sync = new JSONObject();
        sync.put("dataArrayList", records);
        return sync;
    }

    /** Sends a sync message to every logged-in terminal. */
    protected void pushAll(int action, Object data) {
        StandInServer.pushAll(action, data);
    }

    /**
     * One page of records, in id order, after the request's lastId: {fistData, more, lastId,
     * listKey:[records]}. The caller adds what else the page carries.
     */
    protected JSONObject page(List<JSONObject> records, JSONObject request, String listKey) {
        long lastId = request.getLongValue("lastId");
        List<JSONObject> rest = new ArrayList<>();
        for (JSONObject record : records) {
            if (record.getLongValue("id") > lastId) {
                rest.add(record);
            }
        }
        rest.sort(Comparator.comparingLong(r -> r.getLongValue("id")));
        List<JSONObject> page = new ArrayList<>(rest.subList(0, Math.min(PAGE_SIZE, rest.size())));
        JSONObject answer = new JSONObject();
        answer.put("fistData", lastId == 0);
        answer.put("more", rest.size() > page.size());
        answer.put("lastId", page.isEmpty() ? lastId : page.get(page.size() - 1).getLongValue("id"));
        answer.put(listKey, page);
        return answer;
    }

    /** {parentId: [records of collection whose key is parentId]} for the given parents. */
    protected JSONObject detailMap(List<JSONObject> parents, String collection, String key) {
        JSONObject map = new JSONObject();
        for (JSONObject parent : parents) {
            long id = parent.getLongValue("id");
            map.put(String.valueOf(id), state.select(collection, r -> r.getLongValue(key) == id));
        }
        return map;
    }

    /**
     * Prints, as the restaurant's server does, the seed's print template typeName filled with data
     * on the network printer at ip (through the print replacement). False when there is no such
     * template or the printer can't be reached.
     */
    protected boolean print(String ip, String typeName, BrilezoTranslateData data) {
        List<JSONObject> templates = state.select("printTemplates", t -> typeName.equals(t.getString("typeName")));
        if (templates.isEmpty()) {
            System.err.println("stand-in: no print template \"" + typeName + "\"");
            return false;
        }
        File file = null;
        try {
            file = File.createTempFile("standin-print", ".xml");
            BrilezoPrintEngine engine = BrilezoPrintEngine.createInstance();
            engine.translate2File(new ByteArrayInputStream(templates.get(0).getString("styleXML").getBytes(StandardCharsets.UTF_8)), data, file);
            BrilezoPosTranslator translator = new BrilezoPosTranslator();
            engine.printXmlFile(file.getPath(), translator);
            BrilezoNetworkPrinter.getInstance().newSend2Printer(ip, translator.takeBytes());
            return true;
        } catch (Exception e) {
            System.err.println("stand-in: " + typeName + " not printed on " + ip + ": " + e);
            return false;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
