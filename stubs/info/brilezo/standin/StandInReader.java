/* Stand-in for the restaurant's server program (another host, not available): routes each request
 * of a terminal to the area handler of its action code. Not part of the POS. */
package info.brilezo.standin;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the @BrilezoReadLogic methods of the areas in registry order (a later area takes over a
 * code from an earlier one) and runs one request at a time under the state's lock. A terminal that
 * is not logged in is answered only the codes that come before the login.
 */
public class StandInReader extends BrilezoReadInject<BrilezoServerWorker> {

    /** Branch, settings, staff list, the two logins and the crash report. */
    private static final Set<Integer> OPEN = Set.of(1001, 1003, 1006, 3, 9, 10);

    private final StandInState state;
    private final Map<Integer, Object> areas = new HashMap<>();
    private final Map<Integer, Method> methods = new HashMap<>();

    public StandInReader(StandInState state, List<StandInArea> areaList) {
        this.state = state;
        for (StandInArea area : areaList) {
            for (Method method : area.getClass().getMethods()) {
                BrilezoReadLogic logic = method.getAnnotation(BrilezoReadLogic.class);
                if (logic != null && method.getParameterCount() == 2) {
                    areas.put(logic.value(), area);
                    methods.put(logic.value(), method);
                }
            }
        }
    }

    @Override
    protected void doWithJson(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        int action = socketData.getAction();
        Method method = methods.get(action);
        if (method == null) {
            System.err.println("stand-in: no handler for action " + action);
            return;
        }
        if (worker.getLevel() == 0 && !OPEN.contains(action)) {
            System.err.println("stand-in: action " + action + " before login, ignored");
            return;
        }
        try {
            synchronized (state) {
                method.invoke(areas.get(action), worker, socketData);
            }
        } catch (InvocationTargetException e) {
            System.err.println("stand-in: action " + action + " failed on " + socketData.getData());
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
