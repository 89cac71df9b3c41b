/*
 * Replacement for the PickTime library's DateType: which fields the DatePickDialog shows.
 * TYPE_ALL and TYPE_YMDHM: year, month, day, hour, minute; TYPE_YMD: year, month, day;
 * TYPE_YM: year, month; TYPE_HM: hour, minute.
 */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_ALL, TYPE_YMDHM, TYPE_YMD, TYPE_YM, TYPE_HM
}
