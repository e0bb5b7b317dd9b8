/*
 * Login screen inside LoginRegisterActivity, offering email and password, Facebook and Google
 * sign-in, and a two-step password reset. Each submit validates input, turns on the loading state
 * and calls ApiClient. Results come back as EventBus events handled on the main thread, which turn
 * loading off and then either show the server message or continue the flow. The reset flow first
 * asks for a code; a successful RequestPasswordResetCodeResult opens the second dialog, where code
 * and new password are sent. A successful login resets RecipeCache, re-fetches the session's
 * recipe and closes the activity.
 */
package at.evterel.dampfguide.views.login;

import util.ClickGuard;
import util.DensityUtils;
import util.EventBusRegistry;
import util.Logger;
import util.PrefUtils;
import util.ToastUtil;
import util.ViewStyler;

import events.LoginResultEvent;
import events.RecipeEvent;
import events.RequestPasswordResetCodeResult;
import events.ResetPasswordResult;

import analytics.TrackingManager;

import app.api.ApiClient;
import app.api.PushTokenSender;
import app.recipe.Recipe2;
import app.session.SessionManager;
import app.ui2.ThemeConstants;

import cache.RecipeCache;

import ui.GuideBaseFragment;

import at.evterel.dampfguide.R;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginFragment extends GuideBaseFragment {

    private EditText emailField, passwordField;
    private TextView titleText, hintText, registerLink, signInLink, infoText, emailLoginButton, registerWithEmailButton, forgotPasswordButton;
    private LoginButton facebookLoginButton;
    private GoogleSignInClient googleSignInClient = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.f_login;
    }

    @Override
    protected void initData() {

        registerWithEmailButton = (TextView)findChildView(R.id.tv_login_btn_register_website);
        titleText = (TextView)findChildView(R.id.tv_login_title);
        hintText = (TextView)findChildView(R.id.tv_login_hint);
        emailField = (EditText)findChildView(R.id.et_login_email);
        passwordField = (EditText)findChildView(R.id.et_login_password);
        forgotPasswordButton = (TextView)findChildView(R.id.tv_login_forgot_password);
        emailLoginButton = (TextView)findChildView(R.id.tv_login_btn_log_in);

        facebookLoginButton = (LoginButton)rootView.findViewById(R.id.btn_login_facebook);
        infoText = (TextView)findChildView(R.id.tv_login_info);
        registerLink = (TextView)findChildView(R.id.tv_login_link_register);
        signInLink = (TextView)findChildView(R.id.tv_login_link_log_in);


        // Links and action buttons get the accent style; titles, inputs and plain texts get the
        // default one.
        ViewStyler.apply(getAppContext(), ViewStyler.ACCENT, registerLink, registerWithEmailButton, emailLoginButton);
        ViewStyler.applyDefault(getAppContext(), titleText, emailField, passwordField, forgotPasswordButton, infoText, signInLink);


        // 8 dp converted to pixels for the screen density and then doubled, so the Facebook button
        // gets 16 dp padding on every side.
        int fbPadding = (int)(DensityUtils.dpToPx(getContext(), 8));
        facebookLoginButton.setPadding(fbPadding * 2, fbPadding * 2, fbPadding * 2, fbPadding * 2);

        // Styles the Facebook button together with its child views.
        ViewStyler.applyToTree(getContext(), facebookLoginButton);
    }

    @Override
    protected void setupListeners() {

        // The is_debug resource switches on prefilled login fields.
        if (getResources().getBoolean(R.bool.is_debug)) {
            emailField.setText("demo.user@mail.example");
            passwordField.setText("PASSWORD_PLACEHOLDER");
        }

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard drops rapid repeated taps so a request or dialog is not started
                // twice.
                if (ClickGuard.isDoubleClick()) {
                    return;
                }

                // The typed email is handed on so the reset dialog starts prefilled.
                String mail = emailField.getText().toString();
                showForgotPasswordDialog(mail);
            }
        });

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }

                String mail = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Email must be non-empty and match Android's built-in email pattern.
                if (TextUtils.isEmpty(mail) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                    ToastUtil.showError((getAppContext()), R.string.err_reg_email);
                    return;
                }

                // Password needs at least six non-space characters and no space at all; e.g. "abc
                // def" has six after stripping but fails on the space, and "abcde" fails on
                // length.
                if (TextUtils.isEmpty(password) || password.replaceAll(" ", "").length() < 6 || password.contains(" ")) {
                    ToastUtil.showError((getAppContext()), R.string.err_reg_password);
                    return;
                }

                // Loading stays on until LoginResultEvent arrives.
                setLoading(true);
                ApiClient.getInstance().login(mail, password);
            }
        });


        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) return;

                // The host is cast to LoginRegisterActivity; the null check skips the call once
                // the fragment is detached. Passing false makes the register screen slide in from
                // the right.
                if (getActivity() != null) {
                    ((LoginRegisterActivity)getActivity()).showRegister(false);
                }
            }
        });

        signInLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }

                // finishLogin closes the whole login activity.
                if (getActivity() != null) {
                    ((LoginRegisterActivity)getActivity()).finishLogin();
                }
            }
        });

        // Facebook
        LoginManager.getInstance().logOut();
        // required permissions for the FB button
        facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
        // Logging out first drops any earlier Facebook session so the button starts a fresh login.
        // The activity's CallbackManager receives onActivityResult, which is how the Facebook SDK
        // reaches this callback.
        facebookLoginButton.registerCallback(((LoginRegisterActivity)requireActivity()).getCallbackManager(), new FacebookCallback() {
            // Only the access token is sent to the backend, under provider "facebook"; the user ID
            // is just logged.
            public void onLoginSuccess(LoginResult loginResult) {
                if (loginResult != null) {

                    final String userID = loginResult.getAccessToken().getUserId();
                    String token = loginResult.getAccessToken().getToken();
                    Logger.d("userID:" + userID);
                    setLoading(true);
                    ApiClient.getInstance().loginWithProvider("facebook", token);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The untyped callback hands over Object, so the result is cast to LoginResult
                // here.
                onLoginSuccess((LoginResult)result);
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are only logged and cancel does nothing; loading was never turned on on
                // these paths, so there is nothing to undo.
                Logger.d("error:" + error.toString());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Called by LoginRegisterActivity with the Google sign-in task. getResult throws ApiException
     * when sign-in failed; that case is only logged.
     */
    public void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {

        try {
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) return;

            final String userID = account.getId();
            final String email = account.getEmail();
            final String displayName = account.getDisplayName();
            final Uri photo = account.getPhotoUrl();

            // Loading is turned on before the worker starts and turned off when LoginResultEvent
            // arrives.
            setLoading(true);

            // GoogleAuthUtil.getToken blocks, so the token exchange runs on a new thread;
            // ApiClient is also called from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // If getToken throws, the exception is printed and accessToken keeps its null
                    // value.
                    String accessToken = null;
                    try {
                        // login with a mailadresse without fb/google client
                        if (account.getAccount() == null) {
                            accessToken = GoogleAuthUtil.getToken(getActivity(), account.getEmail(), "oauth2:profile email");
                        } else {
                            accessToken = GoogleAuthUtil.getToken(getActivity(), account.getAccount(), "oauth2:profile email");
                        }
                    } catch (IOException | GoogleAuthException e) {
                        e.printStackTrace();
                    }
                    Logger.d("userID:" + userID + "; email:" + email + "; displayName:" + displayName + "; photo:" + (photo != null ? photo.getPath() : null));

                    // The backend receives the OAuth token under provider "google".
                    ApiClient.getInstance().loginWithProvider("google", accessToken);
                }
            }).start();

        } catch (ApiException e) {
            Logger.d("signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * First reset step: a dialog prefilled with the email whose positive button validates it and
     * requests a reset code. Its register-website link skips straight to the second step with the
     * email typed so far.
     */
    protected void showForgotPasswordDialog(final String email) {
        if (getActivity() == null) {
            return;
        }

        // rootView is passed only for layout parameters; attach is false because the dialog hosts
        // the view.
        View forgotPasswordDialog = LayoutInflater.from(getContext()).inflate(R.layout.acc_forgot_password, (ViewGroup)rootView, false);
        ViewStyler.applyToTree(getContext(), forgotPasswordDialog);
        final EditText emailText = (EditText)forgotPasswordDialog.findViewById(R.id.inp_fp_email);
        TextView registerWebsite = (TextView)forgotPasswordDialog.findViewById(R.id.btn_fp_register_website);

        if (!TextUtils.isEmpty(email)) {
            emailText.setText(email);
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.acc_form_title))
                .setView(forgotPasswordDialog)
                .setPositiveButton(R.string.acc_form_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nichts... alles wird beim DialogInterface.OnShowListener{} gemacht
                    }
                })
                .setNegativeButton(R.string.form_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        // Touching outside does not close the dialog, so typed input is not lost by accident.
        dialog.setCanceledOnTouchOutside(false);

        registerWebsite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ClickGuard.isDoubleClick()) {
                    return;
                }
                String mail = emailText.getText().toString();

                // Dismissed first so only one dialog is on screen.
                dialog.dismiss();

                showResetPasswordDialog(mail);
            }
        });

        // AlertDialog's own positive handler always dismisses, so the button's click listener is
        // replaced instead, letting invalid input keep the dialog open. getButton returns the
        // button only once the dialog is shown, hence this runs in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String mail = emailText.getText().toString();
                        if (TextUtils.isEmpty(mail) || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                            ToastUtil.showError((getAppContext()), R.string.err_reg_email);
                            return;
                        }

                        // Whether the second dialog opens is decided by
                        // RequestPasswordResetCodeResult.
                        dialog.dismiss();

                        setLoading(true);
                        ApiClient.getInstance().requestPasswordResetCode(mail);
                    }
                });
            }
        });
        dialog.show();


        // Styling runs after show() because the dialog's views only exist from then on; button1 is
        // the positive and button2 the negative button.
        TextView dialogMessage = (TextView)dialog.findViewById(android.R.id.message);
        TextView dialogTitle = (TextView)dialog.findViewById(R.id.alertTitle);

        if (dialogTitle != null) {
            dialogTitle.setAllCaps(true);
            dialogTitle.setTextColor(ContextCompat.getColor(getAppContext(), R.color.white));
        }

        Button positive = (Button)dialog.findViewById(android.R.id.button1);
        Button negative = (Button)dialog.findViewById(android.R.id.button2);
        ViewStyler.apply(getAppContext(), ViewStyler.ACCENT, dialogTitle);
        ViewStyler.apply(getAppContext(), ViewStyler.ACCENT, dialogMessage, positive, negative);
    }

    /**
     * Second reset step: email, code, new password and its repeat. Valid input is sent with
     * resetPassword and answered by ResetPasswordResult. It opens from the register-website link
     * or after a successful code request.
     */
    public void showResetPasswordDialog(final String email) {
        if (getActivity() == null) {
            return;
        }

        View registerDialog = LayoutInflater.from(getContext()).inflate(R.layout.acc_register_password, (ViewGroup)rootView, false);
        ViewStyler.applyToTree(getContext(), registerDialog);

        final EditText emailView = (EditText)registerDialog.findViewById(R.id.inp_rp_email);
        final EditText codeView = (EditText)registerDialog.findViewById(R.id.inp_rp_code);
        final EditText passwordView = (EditText)registerDialog.findViewById(R.id.inp_rp_password);
        final EditText passwordRepeatView = (EditText)registerDialog.findViewById(R.id.inp_rp_password_repeat);

        if (!TextUtils.isEmpty(email)) {
            emailView.setText(email);
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.acc_form_title))
                .setView(registerDialog)
                .setPositiveButton(R.string.acc_form_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nichts... alles wird beim DialogInterface.OnShowListener{} gemacht
                    }
                })
                .setNegativeButton(R.string.form_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String reg_mail = emailView.getText().toString();
                        String reg_code = codeView.getText().toString();
                        String reg_password = passwordView.getText().toString();
                        String reg_password_repeat = passwordRepeatView.getText().toString();

                        if (TextUtils.isEmpty(reg_mail) || !Patterns.EMAIL_ADDRESS.matcher(reg_mail).matches()) {
                            ToastUtil.showError((getAppContext()), R.string.err_reg_email);
                            return;
                        }

                        // The code must have exactly six characters once spaces are removed; e.g.
                        // "12 34 56" counts as six.
                        if (TextUtils.isEmpty(reg_code) || reg_code.replaceAll(" ", "").length() != 6) {
                            ToastUtil.showError((getAppContext()), R.string.err_reg_code);
                            return;
                        }

                        // Spaces are allowed here; only at least six non-space characters are
                        // required.
                        if (TextUtils.isEmpty(reg_password) || reg_password.replaceAll(" ", "").length() < 6) {
                            ToastUtil.showError((getAppContext()), R.string.err_reg_password);
                            return;
                        }

                        // The repeat must match the password character for character.
                        if (TextUtils.isEmpty(reg_password_repeat) || !reg_password.equals(reg_password_repeat)) {
                            ToastUtil.showError((getAppContext()), R.string.err_reg_password_repeat);
                            return;
                        }

                        dialog.dismiss();

                        setLoading(true);
                        ApiClient.getInstance().resetPassword(reg_mail, reg_code, reg_password);
                    }
                });
            }
        });
        dialog.show();


        TextView dialogMessage = (TextView)dialog.findViewById(android.R.id.message);
        TextView dialogTitle = (TextView)dialog.findViewById(R.id.alertTitle);

        if (dialogTitle != null) {
            dialogTitle.setAllCaps(true);
            dialogTitle.setTextColor(ContextCompat.getColor(getAppContext(), R.color.white));
        }

        Button positive = (Button)dialog.findViewById(android.R.id.button1);
        Button negative = (Button)dialog.findViewById(android.R.id.button2);
        ViewStyler.apply(getAppContext(), ViewStyler.ACCENT, dialogTitle);
        ViewStyler.apply(getAppContext(), ViewStyler.ACCENT, dialogMessage, positive, negative);
    }

    /**
     * On each result event status "0" means success; any other status shows the server's message.
     * event.status must not be null, since equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResetPasswordResult event) {
        setLoading(false);
        if (event.status.equals("0")) {
            ToastUtil.showSuccess(getAppContext(), R.string.acc_dia_pw_success);
        } else {
            ToastUtil.showMessage(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RequestPasswordResetCodeResult event) {
        setLoading(false);
        if (event.status.equals("0")) {
            // The email carried by the result prefills the second dialog.
            showResetPasswordDialog(event.email);
        } else {
            ToastUtil.showMessage(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginResultEvent event) {
        setLoading(false);
        if (event.status.equals("0")) {

            // loginType 0 is tracked as an email login; any other value is tracked as
            // Facebook_Logged_In.
            String provider = event.loginType == 0 ? "Email_Logged_In" : "Facebook_Logged_In";
            TrackingManager.getInstance().sendEvent(provider);

            // A stored push token, if any, is sent again after login.
            String gcmToken = PrefUtils.getString(getAppContext(), ThemeConstants.GCM_TOKEN_KEY, "");
            if (!TextUtils.isEmpty(gcmToken)) {
                new PushTokenSender().sendToken(getAppContext(), gcmToken);
            }

            // The cache is cleared and given an empty recipe list before new data loads.
            RecipeCache.getInstance().clear();
            RecipeCache.getInstance().setRecipes(new ArrayList<>());

            // The session's recipe is re-fetched; the RecipeEvent reply stores the fresh copy.
            Recipe2 recipe = SessionManager.getInstance().getRecipe();
            if (recipe != null) {
                ApiClient.getInstance().fetchRecipe(recipe.getId());
            }

            if (getActivity() != null) {
                ((LoginRegisterActivity)getActivity()).finishLogin();
            }

        } else {
            ToastUtil.showMessage(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RecipeEvent event) {
        if (event.status.equals("0")) {
            SessionManager.getInstance().setRecipe(event.recipe);
        } else {
            ToastUtil.showMessage(getAppContext(), event.message);
        }
        // Unlike the other handlers, loading is turned off only after the result is handled.
        setLoading(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events only reach this fragment
        // while it is started.
        EventBusRegistry.register(this);
    }

    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
