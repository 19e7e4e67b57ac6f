/*
 * Lets a started BackHandledFragment register itself with its host activity.
 */
package com.drariro.android.air.HomeTab;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
