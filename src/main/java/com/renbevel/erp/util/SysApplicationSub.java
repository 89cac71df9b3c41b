package com.renbevel.erp.util;

/**
 * A separate registry for the person/department picker screens. exit() closes the whole picker
 * stack at once; the screen that opened the first picker is not registered, so it stays.
 */
public class SysApplicationSub extends SysApplication {
    private static final SysApplicationSub instance = new SysApplicationSub();

    public static SysApplicationSub getInstance() {
        return instance;
    }
}
