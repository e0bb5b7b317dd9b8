/*
 * Shows a contact form and sends the name, email and message through ApiClient.sendFeedback once
 * local checks pass. When a user is logged in, the name and email fields are filled from the
 * session. setupListeners reads the views that initData binds, so initData must run first. The
 * reply comes back as a ContactResultEvent on the main thread and is handled only while the
 * activity is registered, between onStart and onStop. Status "0" clears the message and shows a
 * success toast; any other status toasts the server's message.
 */
package at.evterel.dampfguide.views.info;

import util.ClickGuard;
import util.EventBusRegistry;
import util.ToastUtil;
import util.ViewStyler;

import events.ContactResultEvent;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiClient;
import app.session.SessionManager;

import at.evterel.dampfguide.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

public class ContactActivity extends GuideBaseActivity {

    private TextView titleLabel;
    private EditText nameInput;
    private EditText emailInput;
    private EditText messageInput;
    private TextView counterText;
    private TextView headerLabel;
    private TextView hintLabel;
    private TextView privacyLabel;
    private TextView submitButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_contact;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.menu_contact_textv);
    }

    @Override
    protected void setupListeners() {
        // The fields are filled only for a logged-in session; otherwise both keep whatever the
        // layout gives them.
        if(SessionManager.getInstance().isLoggedIn()){
            nameInput.setText(SessionManager.getInstance().getName());
            emailInput.setText(SessionManager.getInstance().getEmail());
        }
        // The counter starts at zero because onTextChanged does not fire until the message is
        // first edited.
        counterText.setText(getString(R.string.counterTextCharacters, "0"));
        messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every character counts here, spaces included, so the shown number can be larger than
            // the space-stripped length the submit check uses.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counterText.setText(getString(R.string.counterTextCharacters, String.valueOf(s.length())));
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A true result from ClickGuard.isBlocked drops this tap before any validation or
                // request.
                if(ClickGuard.isBlocked()){
                    return;
                }
                String name = nameInput.getText().toString();
                // Only plain spaces are stripped before the length check, so "A B" (2 after
                // stripping) passes while " A " (1) fails.
                if (TextUtils.isEmpty(name) || (name.replaceAll(" ", "").length() < 2)) {
                    ToastUtil.showWarning(getApplicationContext(), R.string.misc_valueNameError);
                    return;
                }
                String email = emailInput.getText().toString();
                // Validation stops at the first failing field, so a tap shows at most one warning
                // toast.
                if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ToastUtil.showWarning(getApplicationContext(), R.string.misc_valueEmailError);
                    return;
                }
                String content = messageInput.getText().toString();
                // The message needs at least 10 non-space characters: "hello there" strips to 10
                // and passes, while "hi hi hi" strips to 6 and fails.
                if (TextUtils.isEmpty(content) || (content.replaceAll(" ", "").length() < 10)) {
                    ToastUtil.showWarning(getApplicationContext(), R.string.misc_valueMessageError);
                    return;
                }
                // Loading is switched off only in onMessageEvent, so it stays on until a
                // ContactResultEvent reaches this activity.
                setLoading(true);
                ApiClient.getInstance().sendFeedback(name, email, content);
            }
        });
    }

    @Override
    protected void initData() {
        titleLabel = (TextView) findViewById(R.id.textv_contact_title);
        nameInput = (EditText) findViewById(R.id.edit_contact_name);
        emailInput = (EditText) findViewById(R.id.edit_contact_email);
        messageInput = (EditText) findViewById(R.id.edit_contact_message);
        counterText = (TextView) findViewById(R.id.textv_contact_characterCounter);
        submitButton = (TextView) findViewById(R.id.btn_contact_submit);
        headerLabel = (TextView) findViewById(R.id.textv_contact_finden);
        hintLabel = (TextView) findViewById(R.id.textv_contact_pflichfelder);
        privacyLabel = (TextView) findViewById(R.id.textv_contact_privacyLabel);
        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.defaultStyle,
                titleLabel, headerLabel);
        ViewStyler.applyFieldStyle(getApplicationContext(),
                nameInput, emailInput, submitButton,
                hintLabel, messageInput, privacyLabel, counterText);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ContactResultEvent event) {
        setLoading(false);
        // Only status "0" counts as success; name and email are kept, so a second message can
        // reuse them.
        if (event.status.equals("0")) {
            messageInput.setText("");
            ToastUtil.showSuccess(getApplicationContext(), R.string.contact_message_received);
        } else {
            ToastUtil.showError(getApplicationContext(), event.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so results are only handled while
        // the activity is started.
        EventBusRegistry.register(this);
    }

    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
