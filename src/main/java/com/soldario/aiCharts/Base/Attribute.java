package com.soldario.aiCharts.Base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Represents a chart style property.
 * 
 * @param <TValue>
 *            the element type.
 */
public final class Attribute<TValue> {
	// region [ Private Data ]

	/** The registered attributes. */
	private static final ArrayList<Attribute<?>> registry = new ArrayList<Attribute<?>>();

	/** The ordinal increment number */
	private static int nextOrdinal = 0;

	// endregion

	// region [ Fields ]

	/** The type of element attribute */
	public final Class<TValue> valueClass;

	/** The name of this property. */
	public final String name;

	/** The type of this property owner. */
	public final Class<?> ownerClass;

	/** The default value for property. */
	public final TValue defaultValue;

	/** The unique identifier. */
	protected final int ordinal;

	// endregion

	// region [ Constructor ]

	/**
	 * Initializes a new instance of the Attribute class.
	 * 
	 * @param name
	 *            the property name
	 * @param ownerClass
	 *            the class owner.
	 * @param valueClass
	 *            property value type.
	 * @param defVal
	 *            default value.
	 */
	protected Attribute(String name, Class<?> ownerClass, Class<TValue> valueClass, TValue defVal) {
		// Attributes are created only through register(), which checks the name for spaces and for
		// duplicates first.
		this.name = name;
		this.ownerClass = ownerClass;
		this.defaultValue = defVal;
		this.valueClass = valueClass;
		// Ordinals are assigned in creation order and are unique per instance. hashCode() returns
		// this ordinal.
		this.ordinal = Attribute.nextOrdinal++;
	}

	// endregion

	// region [ Implementation ]

	/**
	 * Registers a style property.
	 * 
	 * @param <TValue>
	 *            The type of property value.
	 * @param name
	 *            the property name
	 * @param ownerClass the owner class of attribute.
	 * @param valueClass the class of attribute value. (used to parse values) 
	 * @param defVal the default value
	 * @return Registered property info.
	 */
	public static <TValue> Attribute<TValue> register(String name, Class<?> ownerClass, Class<TValue> valueClass, TValue defVal) {
		// Names containing a space character are rejected before the duplicate check.
		Attribute.validateName(name);

		// A duplicate is the same name (case-sensitive) under the same owner class. The same name
		// under a different owner is allowed.
		for (Attribute<?> a : Attribute.registry) {
			if (a.name.equals(name) && a.ownerClass == ownerClass)
				throw new InvalidParameterException("Attribute already presents");
		}

		Attribute<TValue> attribute = new Attribute<TValue>(name, ownerClass, valueClass, defVal);
		Attribute.registry.add(attribute);

		return attribute;
	}

	/**
	 * Finds the attribute with specific name.
	 * 
	 * @param name
	 *            the attribute name.
	 * @return the attribute with registered name; otherwise <code>null</code>.
	 */
	protected static Attribute<?> findByName(String name) {
		// The match ignores case and owner, and the first attribute registered with that name
		// wins.
		for (Attribute<?> a : Attribute.registry) {
			if (a.name.equalsIgnoreCase(name))
				return a;
		}

		return null;
	}

	/**
	 * Validates the specific name for attribute.
	 * 
	 * @param name
	 *            the attribute name for validation.
	 */
	private static void validateName(String name) throws InvalidParameterException {
		for (char c : name.toCharArray()) {
			if (c == ' ')
				throw new InvalidParameterException("name");
		}
	}

	/**
	 * Gets the property hash code.
	 * 
	 * @return property hash code.
	 */
	@Override
	public int hashCode() {
		// Matches identity equality, since equals is not overridden and every instance has its own
		// ordinal.
		return this.ordinal;
	}

	/**
	 * Finds the attribute.
	 * 
	 * @param owner
	 *            the attribute owner.
	 * @param name
	 *            the short attribute name.
	 * @return Found attribute or <code>null</code>.
	 */
	protected static Attribute<?> findByOwnerAndName(Class<?> owner, String name) {
		for (Attribute<?> a : Attribute.registry) {
			if (a.ownerClass == owner && a.name.equalsIgnoreCase(name))
				return a;
		}

		return null;
	}

	/**
	 * Parse property value.
	 * 
	 * @param value
	 *            string value.
	 * @return property value or <code>null</code>.
	 */
	protected TValue parseValue(String value) {
		// try to call standard parsing method
		try {
			// Parsing works only when valueClass has a public static valueOf(String), for example
			// Integer, Double, Boolean or an enum type.
			Method parseMethod = this.valueClass.getMethod("valueOf", String.class);

			try {
				// The receiver is null because valueOf is static.
				return (TValue) parseMethod.invoke(null, value);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Any lookup or invocation failure is printed and reported as null, never thrown.
		return null;
	}

	// endregion
}
