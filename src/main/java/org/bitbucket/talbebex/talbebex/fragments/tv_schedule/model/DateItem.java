/*
 * Plain holder of two private strings, a title and a date.
 */
package org.bitbucket.talbebex.talbebex.fragments.tv_schedule.model;

public class DateItem {

    private String mTitle;
    private String mDate;

}
