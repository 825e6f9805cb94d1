/*
 * Lets an activity learn which fragment should handle back presses.
 */
package com.fx.hrzkg.base;

/**
 * 方便判断current fragment是Backhandle Fragment
 */
public interface BackHandledInterface {

    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
