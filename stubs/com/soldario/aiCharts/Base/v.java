package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): listener told when a chart changes. */
public interface v {
    void a();
}
