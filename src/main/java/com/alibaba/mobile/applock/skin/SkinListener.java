/*
 * Empty marker interface for listeners that SkinManager keeps in its list.
 */
package com.alibaba.mobile.applock.skin;

public interface SkinListener {

}
