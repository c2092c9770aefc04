/*
 * Plain holder of two private strings, a time and a name.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule.model;

public class ScheduleItem {

    private String mTime;
    private String mName;

}
