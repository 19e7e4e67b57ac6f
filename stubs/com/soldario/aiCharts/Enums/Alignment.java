package com.soldario.aiCharts.Enums;

/** Stand-in (aiCharts core, not in the first commit): where an item sits inside its box. */
public enum Alignment {
    Near, Center, Far
}
