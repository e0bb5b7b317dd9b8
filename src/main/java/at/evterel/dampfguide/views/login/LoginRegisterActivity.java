/*
 * Hosts LoginFragment and RegisterFragment in one container and swaps them with animated fragment
 * transactions. It owns the Facebook CallbackManager and an ImagePickerHelper, and forwards
 * activity and permission results to them; Google sign-in results go to LoginFragment.
 * setupListeners shows login first, and finishLogin closes the screen.
 */
package at.evterel.dampfguide.views.login;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import at.evterel.dampfguide.R;

import app.media.ImagePickerHelper;
import app.register.RegisterFragment;

import callbacks.ImagePickCallback;

import ui.GuideBaseActivity;

import com.facebook.CallbackManager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LoginRegisterActivity extends GuideBaseActivity {

    private BottomSheetLayout bottomSheet      = null;
    private ImagePickerHelper permissionHelper = null;

    /**
     * Each fragment is created once on first use and reused on every later swap.
     */
    private LoginFragment    loginFragment = null;
    private RegisterFragment registerFragment    = null;

    protected CallbackManager callbackManager   = null;
    private FrameLayout container             = null;


    @Override
    protected void initData() {
        bottomSheet = (BottomSheetLayout)findViewById(R.id.bottom_sheet);
        container = (FrameLayout)findViewById(R.id.container);
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_register;
    }

    @Override
    protected void setupListeners() {

        callbackManager = CallbackManager.Factory.create();

        permissionHelper = new ImagePickerHelper(this, bottomSheet);
        // A picked image becomes the register fragment's avatar, if that fragment exists.
        permissionHelper.setListener(new ImagePickCallback() {
            @Override
            public void onImagePicked(Uri uri) {
                if (registerFragment != null) {
                    registerFragment.setAvatar(uri);
                }
            }
        });
        showLogin();
    }

    public void showLogin() {

        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        // No transaction is committed while the activity is finishing.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.no_anim, R.anim.no_anim)
                    .replace(R.id.container, loginFragment)
                    .commit();
        }
    }

    public void showRegister(boolean isFromLogin) {

        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
        }

        if (!isFinishing()) {

            int enterAnim, exitAnim;
            // isFromLogin picks the slide direction: from the left when true, from the right
            // otherwise.
            if (isFromLogin) {
                enterAnim = R.anim.from_left;
                exitAnim = R.anim.slide_out_from_right;
            } else {
                enterAnim = R.anim.from_right;
                exitAnim = R.anim.slide_out_to_left;
            }

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(enterAnim, exitAnim)
                    .replace(R.id.container, registerFragment)
                    .commit();
        }
    }

    public void finishLogin() {
        closeScreen();
    }

    public void closeScreen() {
        finishWithTransition();
    }

    /**
     * Returns the same instance on each call, creating it first if it is not set yet.
     */
    protected CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for request code 3246 are read as a Google sign-in result and passed to
        // loginFragment.
        if (requestCode == 3246) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task != null) loginFragment.handleGoogleSignIn(task);
        }

        // Every result is also forwarded to the image picker and the Facebook SDK, each of which
        // checks its own codes.
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        }

        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    public void pickImage() {
        if (permissionHelper != null) {
            permissionHelper.retryGalleryAccess();
        }
    }

    public void returnToLogin() {

        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.from_left, R.anim.slide_out_from_right)
                    .replace(R.id.container, loginFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {

        // Back on the register screen slides back to login; otherwise the activity closes with
        // RESULT_CANCELED and a slide-out animation.
        if (registerFragment != null && registerFragment.isVisible()) {
            returnToLogin();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();

            overridePendingTransition(R.anim.slide_in_out_right, R.anim.slide_out_from_right);
        }
    }
}
