/*
 * Stores a calendar day in three mutable public fields; toString pads month and day to two digits
 * with US digits, so month 3 prints as 03.
 */
package com.cydaria.administrator.yaopai.view.calender;

import java.util.Locale;

/**
 * 日历中的日期（月份从1开始）
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
    }
}
