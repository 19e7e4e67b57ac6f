package com.soldario.aiCharts.Base;

/** Stand-in (aiCharts core, not in the first commit): a chart title; no caller sets one. */
public final class r {
}
