/*
 * Keeps one static list of activities so that all of them can be finished together. The list is
 * static, so every ActivityStack shares it, and getInstance creates the single instance on first
 * use. Activities are pushed as they start, and finishAll closes them in the order they were
 * pushed.
 */
package com.drariro.android.air.util;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityStack
{
    private static LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack()
    {
    }

    private static ActivityStack instance;

    public static ActivityStack getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity)
    {
        activities.add(activity);
    }

    public void finishAll()
    {
        if (activities == null)
        {
            return;
        }
        try
        {
            Activity activity;
            // poll takes each activity off the head before finish runs, so the list ends empty. If
            // finish throws, the loop stops and the remaining activities stay in the list.
            while ((activity = activities.poll()) != null)
            {
                activity.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public LinkedList<Activity> getActivities()
    {
        return activities;
    }

    public void clear()
    {
        activities.clear();
    }

    public void remove(Activity act)
    {
        if (activities.contains(act))
        {
            activities.remove(act);
        }
    }

}
