package com.soldario.aiCharts.Base;

/**
 * Stand-in (aiCharts core, not in the first commit): which entry of a point's values each usage
 * of its chart type reads.
 */
public final class ChartPointDeclaration {
    public enum Usage {
        Value, LowValue, HighValue
    }

    public int valueIndex;
    public int lowIndex;
    public int highIndex;

    ChartPointDeclaration(Usage[] usages) {
        for (int i = 0; i < usages.length; i++) {
            if (usages[i] == Usage.LowValue)
                lowIndex = i;
            else if (usages[i] == Usage.HighValue)
                highIndex = i;
            else
                valueIndex = i;
        }
    }
}
