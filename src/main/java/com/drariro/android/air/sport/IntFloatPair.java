/*
 * Pairs an int amount with a float weight value.
 */
package com.drariro.android.air.sport;

class IntFloatPair {
    int amount;
    float weight;

    public IntFloatPair(int steps, float weight) {
        this.amount = steps;
        this.weight = weight;
    }
}
