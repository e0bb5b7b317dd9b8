/*
 * Shows the terms of service text. Each onStart registers for events, turns on the loading state
 * and asks ApiClient for the text. The TosResultEvent handler runs on the main thread, turns
 * loading off, and then either fills the single text view on status "0" or toasts the server
 * message.
 */
package at.evterel.dampfguide.views.info;

import util.EventBusRegistry;
import util.ToastUtil;
import util.ViewStyler;

import events.TosResultEvent;

import android.widget.TextView;

import app.api.ApiClient;

import at.evterel.dampfguide.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

public class TosActivity extends GuideBaseActivity {

    private TextView contentText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tos;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.menu_tos_textv);
    }

    @Override
    protected void setupListeners() {
    }


    @Override
    protected void initData() {
        contentText = (TextView) findViewById(R.id.textv_tos_content);
        ViewStyler.applyPlainStyle(getApplicationContext(), contentText);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TosResultEvent event) {
        setLoading(false);
        if (event.status.equals("0")) {
            contentText.setText(event.content);
        } else {
            ToastUtil.showError(getApplicationContext(), event.message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before the fetch so the reply cannot arrive while the activity is
        // unsubscribed.
        EventBusRegistry.register(this);
        setLoading(true);
        ApiClient.getInstance().fetchTermsOfService();
    }

    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }

}
