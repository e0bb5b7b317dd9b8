/*
 * Shows the imprint screen. Tapping the address, website or email text hands off to a maps,
 * browser or mail app. The disclaimer text is fetched on every onStart and filled in when an
 * ImprintResultEvent with status "0" arrives. Two images cycle as a slideshow driven by one
 * AnimationStarter over imageSecond and imageFirst, using the fade animations built in
 * setupAnimations, which must run before onResume passes them to the starter. Each time the
 * fade-in ends, a background thread waits five seconds and then starts the next cycle on the UI
 * thread, but only while the activity is resumed. onPause stops the cycle and onResume starts it
 * again.
 */
package at.evterel.dampfguide.views.info;

import util.ClickGuard;
import util.EventBusRegistry;
import util.ToastUtil;
import util.ViewStyler;

import events.ImprintResultEvent;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import app.api.ApiClient;
import app.ui2.AnimationStarter;

import at.evterel.dampfguide.R;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

public class ImprintActivity extends GuideBaseActivity {

    private TextView subtitleLabel;
    private TextView addressText;
    private TextView websiteText;
    private TextView emailButton;
    private TextView titleLabel;
    private TextView contentText;
    private ImageView imageFirst;
    private ImageView imageSecond;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Created lazily in onResume or in the fade-in end callback, whichever runs first, and reused
     * afterwards; onPause calls stop on it, relying on onResume having created it.
     */
    private AnimationStarter slideshowAnimator = null;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_imprint;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.menu_imprint_textv);
    }

    private void setupAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);

        // One shared LinearInterpolator gives both fades a constant rate.
        LinearInterpolator interpolator = new LinearInterpolator();
        fadeInAnimation.setInterpolator(interpolator);
        fadeOutAnimation.setInterpolator(interpolator);

        // Only the fade-in has a listener, so the five-second pause starts at the end of each
        // fade-in, not each fade-out.
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation){

            }
            @Override
            public void onAnimationRepeat(Animation animation){}

            //onAnimationEnd: wait 5 seconds off the UI thread, then restart the slideshow
            @Override
            public void onAnimationEnd(Animation animation){
                // The sleep runs on a new thread so the UI thread stays free; each fade-in end
                // starts its own thread, and an interrupt only ends the wait early before the
                // restart is posted.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A pause during the wait leaves the restart to onResume.
                                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
                                // Same lazy creation as in onResume, with the same views and
                                // animations, so only one starter is ever built.
                                if(slideshowAnimator == null){
                                    slideshowAnimator = new AnimationStarter(ImprintActivity.this, imageSecond, imageFirst, fadeInAnimation, fadeOutAnimation);
                                }
                                slideshowAnimator.start2();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    protected void setupListeners() {
        addressText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(ClickGuard.isBlocked()){
                    return;
                }
                // The geo URI holds coordinates plus a place query, and setPackage limits the
                // intent to a single maps app.
                Uri gmmIntentUri = Uri.parse("geo:47.000000,15.000000?q=Musterweg 12, 9999 Musterstadt");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // resolveActivity returns null when that app is not installed; the tap then does
                // nothing instead of startActivity throwing ActivityNotFoundException.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        websiteText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(ClickGuard.isBlocked()){
                    return;
                }
                // Opens the website in whatever app handles ACTION_VIEW for an http URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(ClickGuard.isBlocked()){
                    return;
                }
                // ACTION_SEND with text/plain lets the user pick a mail or sharing app; the
                // recipient goes into EXTRA_EMAIL as an array, and subject and body start empty.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"office@vendor.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(emailIntent);
            }
        });

        // Runs last in setupListeners so the fade animations exist before onResume hands them to
        // AnimationStarter.
        setupAnimations();
    }

    @Override
    protected void initData() {
        imageFirst = (ImageView) findViewById(R.id.image_first);
        imageSecond = (ImageView) findViewById(R.id.image_second);
        subtitleLabel = (TextView) findViewById(R.id.textv_imprint_subtitle1);
        addressText = (TextView) findViewById(R.id.textv_imprint_address);
        websiteText = (TextView) findViewById(R.id.textv_imprint_website);
        emailButton = (TextView) findViewById(R.id.btn_imprint_email);
        titleLabel = (TextView) findViewById(R.id.textv_imprint_title2);
        contentText = (TextView) findViewById(R.id.textv_imprint_disclaimer);
        ViewStyler.applyStyle(getApplicationContext(), ViewStyler.defaultStyle,
                titleLabel, subtitleLabel);
        ViewStyler.applyFieldStyle(getApplicationContext(),
                addressText, websiteText, emailButton, contentText);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImprintResultEvent event) {
        setLoading(false);
        // Only status "0" replaces the disclaimer; on error the view keeps its previous text and
        // the server message is toasted.
        if (event.status.equals("0")) {
            contentText.setText(event.content);
        } else {
            ToastUtil.showError(getApplicationContext(), event.message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the slideshow while paused; the delayed restart thread checks for the RESUMED
        // state for the same reason.
        slideshowAnimator.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fuer slideshow:
        if(slideshowAnimator == null){
            slideshowAnimator = new AnimationStarter(ImprintActivity.this, imageSecond, imageFirst, fadeInAnimation, fadeOutAnimation);
        }
        // start2 runs on every resume, so the slideshow restarts after each pause.
        slideshowAnimator.start2();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusRegistry.register(this);
        // Registering before the fetch means a fast reply still finds this activity subscribed;
        // loading ends in onMessageEvent, and the imprint is reloaded each time the screen starts.
        setLoading(true);
        ApiClient.getInstance().fetchImprint();
    }

    @Override
    public void onStop() {
        EventBusRegistry.unregister(this);
        super.onStop();
    }
}
