package info.brilezo.javafx.database;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Base of a table row: the id column plus the reflection that maps the row's fields to columns.
 * Rows are also sent as JSON, so the reflection members are kept out of it.
 */
public class BrilezoTableData implements Cloneable {

	/**
	 * Flag values for columns stored as int.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;

	@BrilezoNotReflection
	private final BrilezoClassReflection reflection;

	private long id;

	public BrilezoTableData(BrilezoClassReflection reflection) {
		this.reflection = reflection;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Kept out of JSON in both directions.
	 */
	@JSONField(serialize = false, deserialize = false)
	public BrilezoClassReflection getReflection() {
		return reflection;
	}

	/**
	 * The column values in the order of getReflection().getFieldNameString().
	 */
	@JSONField(serialize = false, deserialize = false)
	public ArrayList<Object> getFieldValueList() {
		ArrayList<Object> values = new ArrayList<>();
		// The order follows the reflection's field list; insert relies on it matching the column
		// names.
		for (Field field : reflection.getFieldList()) {
			try {
				values.add(field.get(this));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	/**
	 * Sets a column field by name (case ignored), converting a database value to the field's type.
	 * Unknown names and null for a primitive field are ignored.
	 */
	public void setValue(String fieldName, Object value) {
		Field field = reflection.getField(fieldName);
		// A SQL NULL leaves a primitive at its current value, since setting null on one would
		// throw.
		if (field == null || (value == null && field.getType().isPrimitive())) {
			return;
		}
		try {
			field.set(this, convert(field.getType(), value));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object convert(Class<?> type, Object value) {
		// Null and values already of the field's type pass through unchanged.
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == int.class || type == Integer.class) {
				// Narrows like a Java cast, e.g. 3.9 becomes 3.
				return number.intValue();
			} else if (type == long.class || type == Long.class) {
				return number.longValue();
			} else if (type == double.class || type == Double.class) {
				return number.doubleValue();
			} else if (type == boolean.class || type == Boolean.class) {
				// Any nonzero number is true, e.g. 2 gives true.
				return number.intValue() != 0;
			}
		}
		if (type == String.class) {
			return value.toString();
		} else if (type == BigDecimal.class) {
			return new BigDecimal(value.toString());
		} else if (type == BigInteger.class) {
			// Going through BigDecimal accepts "12.7" or a Double; the fraction is dropped, giving
			// 12.
			return new BigDecimal(value.toString()).toBigInteger();
		} else if (type == Timestamp.class) {
			// A Date keeps its milliseconds. Text must have the form Timestamp.valueOf takes,
			// "yyyy-mm-dd hh:mm:ss[.f]".
			return value instanceof java.util.Date ? new Timestamp(((java.util.Date) value).getTime()) : Timestamp.valueOf(value.toString());
		}
		// Any other type is passed on as is.
		return value;
	}
}
