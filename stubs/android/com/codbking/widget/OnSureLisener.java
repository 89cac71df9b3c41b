/*
 * Replacement for the PickTime library's OnSureLisener: receives the date picked in a
 * DatePickDialog when its confirm button is tapped.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
