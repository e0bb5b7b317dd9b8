/*
 * Runs the sign-up screen. initData binds and styles the views, and setupListeners then uses those
 * fields, so it needs them bound first. setupListeners wires the avatar picker and the legal
 * links, and it checks the form before calling ApiClient.signUp. The server reply comes back later
 * as a RegisterEvent on the event bus, which this fragment listens to only between onStart and
 * onStop. The only shared state is imageUri: setAvatar writes it and the submit handler reads it.
 */
package app.register;

import util.ClickGuard;
import util.EventBusRegistry;
import util.Logger;
import util.PrefUtils;
import util.ToastUtil;
import util.ViewStyler;

import events.RegisterEvent;

import app.api.ApiClient;
import app.api.PushTokenSender;
import app.ui2.ThemeConstants;

import analytics.TrackingManager;

import ui.GuideBaseFragment;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.CircleImageView;
import at.evterel.dampfguide.views.login.LoginRegisterActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class RegisterFragment extends GuideBaseFragment {

    /**
     * Stays null until setAvatar gets a non-null Uri; while it is null, sign-up sends no image
     * file.
     */
    private Uri imageUri = null;
    private CircleImageView avatarView;
    private EditText nameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private TextView termsText;
    private TextView registerButton;

    /**
     * Builds two clickable spans over the footer text, each opening a fixed web page. Their
     * updateDrawState only logs and keeps the default link styling.
     */
    private void setupLegalLinks() {
        ClickableSpan privacy = new ClickableSpan() {
            @Override public void onClick(View widget) {
                Logger.d("onClick");
                openUrl("https://www.shop.example/datenschutz/");
            }
            @Override public void updateDrawState(TextPaint ds) {
                Logger.d("updateDrawState");
                super.updateDrawState(ds);
            }
        };

        ClickableSpan impress = new ClickableSpan() {
            @Override public void onClick(View widget) {
                Logger.d("onClick");
                openUrl("https://www.shop.example/impressum/");
            }
            @Override public void updateDrawState(TextPaint ds) {
                Logger.d("updateDrawState");
                super.updateDrawState(ds);
            }
        };

        // Turn the two link phrases inside the footer text into clickable spans.
        String linkText1 = getString(R.string.agb);
        // Both phrases must appear inside the footer string, because indexOf returns -1 for a
        // missing phrase and would give setSpan an invalid range; only the first occurrence of
        // each phrase is linked.
        String linkText2 = getString(R.string.impresssumTitle);
        String registerFooterText = getString(R.string.registerFooter);
        SpannableString linkedFooter = new SpannableString(registerFooterText);
        linkedFooter.setSpan(privacy, registerFooterText.indexOf(linkText1), registerFooterText.indexOf(linkText1) + linkText1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkedFooter.setSpan(impress, registerFooterText.indexOf(linkText2), registerFooterText.indexOf(linkText2) + linkText2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(linkedFooter);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, usually a browser.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * A null Uri is ignored, so an earlier pick stays. Glide loads the Uri's path string and shows
     * the placeholder while loading or when the source is null.
     */
    public void setAvatar(Uri imguri) {
        if (imguri != null) {
            imageUri = imguri;
            Glide.with(getAppContext())
                    .load(imguri.getPath())
                    .placeholder(R.mipmap.avatar_placeholder)
                    .fallback(R.mipmap.avatar_placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(avatarView);
        }
    }

    @Override
    protected void initData() {
        avatarView = findChildView(R.id.reg_user_picture);
        nameInput = findChildView(R.id.reg_name_input);
        emailInput = findChildView(R.id.reg_email_input);
        passwordInput = findChildView(R.id.reg_password_input);
        repeatPasswordInput = findChildView(R.id.reg_password2_input);
        termsText = findChildView(R.id.reg_terms);
        registerButton = findChildView(R.id.reg_btn_register);

        // Gives the text fields and the footer the shared default style, and the register button
        // the button style.
        ViewStyler.applyDefaultStyle(getAppContext(), nameInput, emailInput, passwordInput, repeatPasswordInput, termsText);
        ViewStyler.applyStyle(getAppContext(), ViewStyler.buttonStyle, registerButton);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.spm_register_layout;
    }

    @Override
    protected void setupListeners() {
        // Prefill the form with a test account in debug builds.
        if (getResources().getBoolean(R.bool.inDebugMode)) {
            nameInput.setText("demo");
            emailInput.setText("demo@mail.example");
            passwordInput.setText("YOUR_PASSWORD");
            repeatPasswordInput.setText("YOUR_PASSWORD");
        }

        avatarView.setOnClickListener(v -> {
            // The host activity must be a LoginRegisterActivity, because it is cast without a
            // check.
            if (!ClickGuard.isBlocked() && getActivity() != null) {
                ((LoginRegisterActivity) getActivity()).pickImage();
            }
        });

        setupLegalLinks();

        // Checks run in order, and the first one that fails shows its own toast and stops. The
        // name needs at least 2 characters once spaces are removed, so " a " fails. The email must
        // match Patterns.EMAIL_ADDRESS. The password needs 6 or more characters with no space in
        // it, so "abc def1" fails. The repeat must equal the password exactly.
        registerButton.setOnClickListener(v -> {
            if (ClickGuard.isBlocked()) return;
            String name = nameInput.getText().toString();
            if (TextUtils.isEmpty(name) || name.replaceAll(" ", "").length() < 2) {
                ToastUtil.showToast(getAppContext(), R.string.reg_error_name);
            } else {
                String email = emailInput.getText().toString();
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ToastUtil.showToast(getAppContext(), R.string.reg_error_email);
                } else {
                    String pass1 = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(pass1) || pass1.replaceAll(" ", "").length() < 6 || pass1.contains(" ")) {
                        ToastUtil.showToast(getAppContext(), R.string.reg_error_password);
                    } else {
                        String pass2 = repeatPasswordInput.getText().toString();
                        if (TextUtils.isEmpty(pass2) || !pass1.equals(pass2)) {
                            ToastUtil.showToast(getAppContext(), R.string.reg_error_pw_match);
                        } else {
                            // Only onMessageEvent turns the loading state off again.
                            setLoading(true);
                            // The avatar is sent as a File built from the Uri's path.
                            File uploadFile = imageUri != null ? new File(imageUri.getPath()) : null;
                            ApiClient.getInstance().signUp(name, email, pass1, uploadFile);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread so toasts and activity calls are allowed. Status "0" means success;
     * any other status shows the server's message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RegisterEvent event) {
        setLoading(false);
        if (event.status.equals("0")) {
            TrackingManager.getInstance().sendEvent("Registered");
            // The push token is sent only if one is stored; an empty string is the default.
            String gcmToken = PrefUtils.getStringPref(getAppContext(), ThemeConstants.GCM_TOKEN_KEY, "");
            if (!TextUtils.isEmpty(gcmToken))
                new PushTokenSender().sendToken(getAppContext(), gcmToken);
            // Skips finishing if the fragment is no longer attached to an activity.
            if (getActivity() != null) ((LoginRegisterActivity) getActivity()).finishLogin();
        } else {
            ToastUtil.showToast(getAppContext(), event.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means sign-up results are only handled
        // while the fragment is started.
        EventBusRegistry.register(this);
    }

    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }

}
