/* Replacement for the maker's library info.brilezo.frame (BrilezoNotReflection), which is not
 * available: marks a field that is not a table column. */
package info.brilezo.frame.reflection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BrilezoNotReflection {
}
