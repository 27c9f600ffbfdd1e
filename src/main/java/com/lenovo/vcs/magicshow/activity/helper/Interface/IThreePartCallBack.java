/*
 * Callback with one no-argument hook, returnCallBack, for the implementer.
 */
package com.lenovo.vcs.magicshow.activity.helper.Interface;

public interface IThreePartCallBack {
    void returnCallBack();
}
