/* Replacement for the maker's library info.brilezo.frame (BrilezoClassParser), which is not
 * available: builds and caches the BrilezoClassReflection of a class. */
package info.brilezo.frame.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

public class BrilezoClassParser {

	private static final HashMap<Class<?>, BrilezoClassReflection> reflectionMap = new HashMap<>();

	/**
	 * Collects the instance fields of the class and its superclasses (superclass fields first),
	 * leaving out static fields and those marked BrilezoNotReflection.
	 */
	public static synchronized BrilezoClassReflection getClassReflection(Class<?> clazz) {
		BrilezoClassReflection reflection = reflectionMap.get(clazz);
		if (reflection == null) {
			ArrayList<Class<?>> hierarchy = new ArrayList<>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				hierarchy.add(0, c);
			}
			ArrayList<Field> fields = new ArrayList<>();
			for (Class<?> c : hierarchy) {
				for (Field field : c.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
							&& !field.isAnnotationPresent(BrilezoNotReflection.class)) {
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			reflection = new BrilezoClassReflection(clazz, fields);
			reflectionMap.put(clazz, reflection);
		}
		return reflection;
	}
}
