/*
 * Wraps an indeterminate ProgressDialog tied weakly to a FragmentActivity. The constructor both
 * creates and displays the dialog, and show and dismiss then toggle it only while the activity
 * still exists. dismiss is posted to the activity's window, so it runs on the UI thread. Back
 * press cancels the dialog, but a touch outside it does not.
 */
package app.media;

import app.ui2.MiscUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import at.evterel.dampfguide.R;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    public interface DismissListener {
    }

    /**
     * Stays null when the activity is already gone at construction, which show and isShowing allow
     * for.
     */
    private ProgressDialog progressDialog = null;
    private WeakReference hostRef = null;
    /**
     * Starts empty, and initDialog replaces it with the simple_progress text.
     */
    private String message = "";
    private String tag = "";

    public LoadingDialog(FragmentActivity activity) {
        this.hostRef = new WeakReference<>(activity);
        this.tag = MiscUtils.generateUuid();
        initDialog();
    }

    private void initDialog() {
        if (hostRef != null) {
            Activity activity = (Activity) hostRef.get();
            if (activity != null) {
                if (this.message.equals("")) {
                    this.message = ((Context) hostRef.get()).getApplicationContext().getString(R.string.simple_progress);
                }
                // ProgressDialog.show creates and displays the dialog at once, with an empty title
                // and indeterminate progress.
                this.progressDialog = ProgressDialog.show((Context) hostRef.get(), "", this.message, true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LoadingDialog.this.getDismissListener();
                    }
                });
            }
        }
    }

    // No dismiss listener is ever registered.
    private DismissListener getDismissListener() {
        return null;
    }

    /**
     * False when the dialog was never created.
     */
    public boolean isShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * Skips a missing or finishing activity and a dialog that is already visible. An
     * IllegalStateException from showing is printed and swallowed.
     */
    public void show() {
        try {
            if (hostRef != null) {
                Activity activity = (Activity) hostRef.get();
                if (activity != null && !activity.isFinishing()) {
                    if (((FragmentActivity) this.hostRef.get()).getSupportFragmentManager() != null && this.progressDialog != null && !isShowing()) {
                        this.progressDialog.show();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is posted when the activity is already gone, and then the dialog stays as it is.
     */
    public void dismiss() {
        if (hostRef != null) {
            Activity activity = (Activity) hostRef.get();
            if (activity != null) {
                // Posting to the decor view runs the dismiss on the UI thread after queued work.
                // The activity is checked again inside the runnable because by then it may be gone;
                // a finishing activity still has its dialog dismissed.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (LoadingDialog.this.hostRef.get() != null) {
                                Activity activity = (Activity) LoadingDialog.this.hostRef.get();
                                if (activity != null) {
                                    if (((FragmentActivity) LoadingDialog.this.hostRef.get()).getSupportFragmentManager() != null && LoadingDialog.this.progressDialog != null && LoadingDialog.this.isShowing()) {
                                        LoadingDialog.this.progressDialog.dismiss();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
