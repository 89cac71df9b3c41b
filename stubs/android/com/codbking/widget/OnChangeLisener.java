/*
 * Replacement for the PickTime library's OnChangeLisener: told the new date each time a field of a
 * DatePickDialog is turned.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
