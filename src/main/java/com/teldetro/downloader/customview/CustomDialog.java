/*
 * Dialog that applies R.style.dialog_animation as its window animation in all three constructors
 * and remembers its dismiss listener so callers can read it back.
 */
package com.teldetro.downloader.customview;

import android.app.Dialog;
import android.content.Context;

import co.teldetro.downloader.R;

public class CustomDialog extends Dialog {

    private OnDismissListener mDismissListener;

    public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }

    public CustomDialog(Context context) {
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    }

    /**
     * Passes the listener on to Dialog and keeps it for getOnDismissListener, which returns null
     * until one is set.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        mDismissListener = listener;
    }

    public OnDismissListener getOnDismissListener() {
        return mDismissListener;
    }
}
