package com.zenvavan.utils.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Configures objects from parameter maps: every {@link Parameter} field of the object's class and
 * its superclasses gets the value stored under its name, converted to the field's type.
 */
public class ObjectConfigurator {

	private static final ObjectConfigurator defaultInstance = new ObjectConfigurator();

	/** The static factory methods tried, in order, to build a value from a String. */
	private static final String[] STRING_FACTORIES = { "valueOf", "parse", "get" };

	public static ObjectConfigurator getDefaultinstance() {
		return defaultInstance;
	}

	/**
	 * Sets each {@link Parameter} field of the target whose key is in the map. A field whose key
	 * is absent, or maps to null, keeps its initial value; keys that match no field are ignored.
	 *
	 * @throws ObjectConfigurationException if a required field has no value, or a value can't be
	 *             converted to its field's type
	 */
	public void configureObject(Object target, Map<String, Object> params) throws ObjectConfigurationException {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Parameter p = field.getAnnotation(Parameter.class);
				if (p == null)
					continue;
				String key = p.name().isEmpty() ? field.getName() : p.name();
				Object value = params.get(key);
				if (value == null) {
					if (p.required())
						throw new ObjectConfigurationException(String.format("Required parameter \"%s\" of %s is missing", key, c.getName()));
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(Modifier.isStatic(field.getModifiers()) ? null : target, convert(value, field.getGenericType()));
				} catch (Exception e) {
					throw new ObjectConfigurationException(String.format("Can't set parameter \"%s\" of %s", key, c.getName()), e);
				}
			}
		}
	}

	/**
	 * Calls the JavaBean setter of the property with the value converted to the setter's argument
	 * type.
	 */
	public void callSetter(Object target, String property, Object value) {
		String setter = "set" + StringUtils.capitalize(property);
		Method found = null;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(setter) && m.getParameterCount() == 1) {
				found = m;
				// A setter that takes the value as it is wins over one that needs a conversion.
				if (value == null || ClassUtils.primitiveToWrapper(m.getParameterTypes()[0]).isInstance(value))
					break;
			}
		}
		if (found == null)
			throw new IllegalArgumentException(String.format("%s has no setter for property \"%s\"", target.getClass().getName(), property));
		try {
			found.invoke(target, convert(value, found.getGenericParameterTypes()[0]));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(String.format("Can't set property \"%s\" of %s", property, target.getClass().getName()), e);
		}
	}

	/**
	 * Converts the value to the given (possibly generic) type; elements and keys of collections and
	 * maps are converted to the type's arguments.
	 *
	 * @throws IllegalArgumentException if the value can't be converted
	 */
	@SuppressWarnings("unchecked")
	public <T> T convert(Object value, Class<T> type) {
		return (T)convert(value, (Type)type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object convert(Object value, Type type) {
		if (value == null)
			return null;
		Class<?> raw = ClassUtils.primitiveToWrapper(rawType(type));
		Type[] args = type instanceof ParameterizedType ? ((ParameterizedType)type).getActualTypeArguments() : null;
		if (args != null && value instanceof Collection && Collection.class.isAssignableFrom(raw)) {
			Collection<Object> result = (Collection<Object>)newInstance(raw, Set.class.isAssignableFrom(raw) ? LinkedHashSet.class : ArrayList.class);
			boolean same = raw.isInstance(value);
			for (Object o : (Collection<?>)value) {
				Object c = convert(o, args[0]);
				same &= c == o;
				result.add(c);
			}
			return same ? value : result;
		}
		if (args != null && value instanceof Map && Map.class.isAssignableFrom(raw)) {
			Map<Object, Object> result = (Map<Object, Object>)newInstance(raw, HashMap.class);
			boolean same = raw.isInstance(value);
			for (Map.Entry<?, ?> e : ((Map<?, ?>)value).entrySet()) {
				Object k = convert(e.getKey(), args[0]);
				Object v = convert(e.getValue(), args[1]);
				same &= k == e.getKey() && v == e.getValue();
				result.put(k, v);
			}
			return same ? value : result;
		}
		if (raw.isInstance(value))
			return value;
		if (raw == String.class)
			return value.toString();
		if (value instanceof Number && Number.class.isAssignableFrom(raw))
			return convert(value.toString(), raw);
		if (value instanceof String) {
			String s = ((String)value).trim();
			try {
				if (raw == Class.class)
					return Class.forName(s, true, Thread.currentThread().getContextClassLoader());
				if (raw.isEnum())
					return Enum.valueOf((Class<Enum>)raw, s);
				for (String name : STRING_FACTORIES) {
					try {
						Method m = raw.getMethod(name, String.class);
						if (Modifier.isStatic(m.getModifiers()) && raw.isAssignableFrom(m.getReturnType()))
							return m.invoke(null, s);
					} catch (NoSuchMethodException e) {
						// try the next one
					}
				}
				Constructor<?> ctor = raw.getConstructor(String.class);
				return ctor.newInstance(s);
			} catch (Exception e) {
				throw new IllegalArgumentException(String.format("Can't convert \"%s\" to %s", s, type.getTypeName()), e);
			}
		}
		throw new IllegalArgumentException(String.format("Can't convert %s to %s", value.getClass().getName(), type.getTypeName()));
	}

	private static Class<?> rawType(Type type) {
		if (type instanceof Class)
			return (Class<?>)type;
		if (type instanceof ParameterizedType)
			return rawType(((ParameterizedType)type).getRawType());
		if (type instanceof WildcardType)
			return rawType(((WildcardType)type).getUpperBounds()[0]);
		if (type instanceof TypeVariable)
			return rawType(((TypeVariable<?>)type).getBounds()[0]);
		return Object.class;
	}

	/** A new instance of the class, or of the fallback where the class is abstract. */
	private static Object newInstance(Class<?> raw, Class<?> fallback) {
		Class<?> c = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? fallback : raw;
		try {
			return c.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't create a " + raw.getName(), e);
		}
	}
}
