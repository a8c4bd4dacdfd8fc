/* Replacement for the maker's library info.brilezo.frame (BrilezoClassReflection), which is not
 * available: the persistent fields of one class, in column order. */
package info.brilezo.frame.reflection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BrilezoClassReflection {

	private final Class<?> reflectionClass;
	private final List<Field> fieldList;
	/** Keyed by lower-case name, because the database reports column names in upper case. */
	private final HashMap<String, Field> fieldMap = new HashMap<>();
	private final String fieldNameString;

	BrilezoClassReflection(Class<?> reflectionClass, List<Field> fieldList) {
		this.reflectionClass = reflectionClass;
		this.fieldList = Collections.unmodifiableList(fieldList);
		ArrayList<String> names = new ArrayList<>();
		for (Field field : fieldList) {
			fieldMap.put(field.getName().toLowerCase(Locale.ROOT), field);
			names.add(field.getName());
		}
		this.fieldNameString = String.join(",", names);
	}

	public Class<?> getReflectionClass() {
		return reflectionClass;
	}

	/** Accessible fields: those of the superclasses first, then the class's own. */
	public List<Field> getFieldList() {
		return fieldList;
	}

	/** The field of that name, ignoring case, or null. */
	public Field getField(String name) {
		return fieldMap.get(name.toLowerCase(Locale.ROOT));
	}

	/** The column list, e.g. "id,createTime,updateTime". */
	public String getFieldNameString() {
		return fieldNameString;
	}
}
