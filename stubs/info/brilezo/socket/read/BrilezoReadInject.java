/* Replacement for the maker's library info.brilezo.socket, which is not available: the reader of
 * a link, which routes each received message to its @BrilezoReadLogic method. */
package info.brilezo.socket.read;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Called on the link's reader thread for each received line, in arrival order. Heartbeat (1, 2)
 * and end (-1) are answered here and reach no handler.
 */
public abstract class BrilezoReadInject<T extends BrilezoSocketWorker> {

    private final HashMap<Integer, Method> logicMap = new HashMap<>();

    protected BrilezoReadInject() {
        for (Method method : getClass().getMethods()) {
            BrilezoReadLogic logic = method.getAnnotation(BrilezoReadLogic.class);
            if (logic != null && method.getParameterCount() == 2) {
                method.setAccessible(true);
                logicMap.put(logic.value(), method);
            }
        }
    }

    /** One received message: parsed into action and data text, then dispatched. */
    public void doWithString(T worker, String data) {
        BrilezoSocketData<String> socketData;
        try {
            JSONObject json = JSON.parseObject(data);
            Object value = json.get("data");
            socketData = new BrilezoSocketData<String>()
                    .setAction(json.getIntValue("action"))
                    .setData(value == null || value instanceof String ? (String) value
                            : JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect));
        } catch (RuntimeException e) {
            doWithJsonException(worker, data);
            return;
        }
        switch (socketData.getAction()) {
            case BrilezoSocketWorker.ACTION_HEART_SERVER2CLIENT:
                worker.writeJsonData(new BrilezoSocketData<>().setAction(BrilezoSocketWorker.ACTION_HEART_CLIENT2SERVER));
                return;
            case BrilezoSocketWorker.ACTION_HEART_CLIENT2SERVER:
                return;
            case BrilezoSocketWorker.ACTION_SOCKET_END:
                worker.close();
                return;
            default:
                doWithJson(worker, socketData);
        }
    }

    /** Calls the method marked with the message's action. */
    protected void doWithJson(T worker, BrilezoSocketData<String> socketData) {
        Method method = logicMap.get(socketData.getAction());
        if (method == null) {
            doWithCoreException(worker, socketData,
                    new NoSuchMethodException("no @BrilezoReadLogic(" + socketData.getAction() + ") in " + getClass().getName()));
            return;
        }
        try {
            method.invoke(this, worker, socketData);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            doWithActionException(worker, socketData, cause instanceof Exception ? (Exception) cause : new Exception(cause));
        } catch (Exception e) {
            doWithCoreException(worker, socketData, e);
        }
    }

    /** A handler threw. */
    protected void doWithActionException(T worker, BrilezoSocketData<String> socketData, Exception e) {
        e.printStackTrace();
    }

    /** A line that is no JSON message. */
    protected void doWithJsonException(T worker, String jsonString) {
        System.err.println("not a socket message: " + jsonString);
    }

    /** Any other failure, such as an action with no handler. */
    protected void doWithCoreException(T worker, BrilezoSocketData<String> socketData, Exception e) {
        e.printStackTrace();
    }
}
