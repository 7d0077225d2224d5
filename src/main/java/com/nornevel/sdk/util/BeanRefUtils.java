package com.nornevel.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes an object's fields by reflection, keyed by field name. The class's own fields
 * come first, then its superclasses'; a field hidden by a subclass's field of the same name is
 * left out.
 */
public class BeanRefUtils {

	private static final String TAG = "GHWSDK_1.6_BEAN_REF";

	/**
	 * Values of the object's instance fields, static and synthetic fields (such as an inner
	 * class's outer reference) left out.
	 */
	public static Map<String, Object> getFieldValueMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// getFields includes static fields, so they are dropped here.
		for (Field field : getFields(bean.getClass()).values()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					field.setAccessible(true);
					// A null field is kept as a key with a null value.
					map.put(field.getName(), field.get(bean));
				} catch (IllegalAccessException e) {
					LogUtil.e(TAG, "Read field " + field.getName() + " error: " + LogUtil.getStackTrace(e));
				}
			}
		}
		return map;
	}

	/**
	 * Sets each non-static, non-final field whose name is a key of the map. Numbers are converted
	 * to a long or int field's type (JSON gives an Integer for a small long); a value that does not
	 * fit the field, such as null for a primitive, is logged and skipped.
	 */
	public static void setFieldValues(Object bean, Map<String, Object> valMap) {
		for (Field field : getFields(bean.getClass()).values()) {
			int modifiers = field.getModifiers();
			// A key mapped to null still sets the field, while an absent key leaves it untouched.
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !valMap.containsKey(field.getName())) {
				continue;
			}
			try {
				field.setAccessible(true);
				// A value of the wrong type throws IllegalArgumentException here, which is logged
				// and skipped.
				field.set(bean, convert(valMap.get(field.getName()), field.getType()));
			} catch (IllegalArgumentException | IllegalAccessException e) {
				LogUtil.e(TAG, "Set field " + field.getName() + " error: " + LogUtil.getStackTrace(e));
			}
		}
	}

	/**
	 * All non-synthetic fields of the class and its superclasses, static ones included.
	 */
	public static Map<String, Field> getFields(Class<?> clazz) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		// Follows superclasses only up to Object, so interface constants are not included.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Subclasses are walked first, so the first field of a name wins and hides the
				// superclass's.
				if (!field.isSynthetic() && !fields.containsKey(field.getName())) {
					fields.put(field.getName(), field);
				}
			}
		}
		return fields;
	}

	private static Object convert(Object value, Class<?> type) {
		// Needed for Long fields, which take no widening: an Integer 5 becomes 5L.
		if (value instanceof Number && (type == long.class || type == Long.class)) {
			return ((Number) value).longValue();
		} else if (value instanceof Number && (type == int.class || type == Integer.class)) {
			// A Double 3.7 gives 3, and a Long 4294967297 wraps to 1.
			return ((Number) value).intValue();
		}
		// Other values pass unchanged; Field.set still widens an Integer into a double field but
		// rejects a Double for a float field.
		return value;
	}
}
