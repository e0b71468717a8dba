package com.lormevio.notate.callback;

/** The screen that holds a settings page. */
public interface ISettingParentCallBack {
}
