package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): turns an object into a T. */
public interface Converter<T> {
    T convert(Object source, T output);
}
