package com.soldario.aiCharts.Base;

import java.util.HashMap;

/** Stand-in (aiCharts core, not in the first commit): the attribute values of a series. */
public class ChartStyle {
    private final HashMap<Attribute<?>, Object> values = new HashMap<Attribute<?>, Object>();

    @SuppressWarnings("unchecked")
    public <T> T get(Attribute<T> attribute) {
        return values.containsKey(attribute) ? (T) values.get(attribute) : attribute.defaultValue;
    }

    void set(Attribute<?> attribute, Object value) {
        values.put(attribute, value);
    }
}
