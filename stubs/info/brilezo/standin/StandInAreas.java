/* Stand-in for the restaurant's server program (another host, not available): the list of its
 * request areas. Not part of the POS. */
package info.brilezo.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * One line per area class, each made with the shared state. An area later in the list takes over
 * an action code that an earlier one also answers.
 */
final class StandInAreas {

    static final List<Function<StandInState, StandInArea>> AREAS = new ArrayList<>();

    static {
        AREAS.add(StartupArea::new);
        AREAS.add(LoginArea::new);
        AREAS.add(ShiftArea::new);
        AREAS.add(SessionArea::new);
        AREAS.add(QueueArea::new);
        AREAS.add(MemberArea::new);
        AREAS.add(ProductAdminArea::new);
        AREAS.add(EatInArea::new);
        AREAS.add(CheckoutArea::new);
        AREAS.add(OrderingArea::new);
        AREAS.add(TakeoutArea::new);
        AREAS.add(EatFirstArea::new);
        AREAS.add(TakeSelfArea::new);
    }

    private StandInAreas() {
    }
}
