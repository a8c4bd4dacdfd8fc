/* Replacement for the maker's library info.brilezo.socket, which is not available: marks the
 * handler of one action code. */
package info.brilezo.socket.read;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The action code handled by a method {@code public void m(W worker, BrilezoSocketData<String> d)}
 * of a BrilezoReadInject subclass.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BrilezoReadLogic {
    int value();
}
