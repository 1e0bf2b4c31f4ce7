/*
 * Callback for a step that yields a code on success, or reports cancellation or failure.
 */
package com.welrizo.jmq.ui.login;

public interface IWXCallback {
    void onGetCodeSuccess(String code);

    void onCancel();

    void onFailure();
}
