/*
 * Shows a purchase screen with a one-off item tied to the current session recipe plus monthly and
 * yearly subscriptions, and runs them through the Play Billing client. setupListeners builds the
 * per-recipe SKU and starts the client. Once connected, existing subscription and in-app purchases
 * are saved to SessionManager, and the screen finishes with RESULT_OK if one already covers the
 * user; otherwise price details are fetched into skuDetailsMap and shown. Clicks look up those
 * details and launch the billing flow, and handlePurchases verifies, acknowledges and records each
 * new purchase. setupListeners writes into views that initData looks up, so initData must run
 * first.
 */
package at.evterel.dampfguide.views.billing;

import util.ClickGuard;
import util.ToastUtil;
import util.Logger;
import util.ViewStyler;

import app.recipe.Recipe2;

import billing.BillingSkus;

import app.session.SessionManager;

import ui.GuideBaseActivity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.utils.LoadProperties;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Returns RESULT_CANCELED when closed by the close button, and RESULT_OK with a "purchaseToken"
 * extra when a purchase is found or completed.
 */
public class InAppBillingActivityV2 extends GuideBaseActivity {

    private TextView monthlyTitle;
    private TextView yearlyTitle;

    private RelativeLayout featureContainer;
    private ImageView featureIcon;
    private TextView featurePrice;
    private TextView featureDescription;

    private RelativeLayout monthlyContainer;
    private ImageView monthlyIcon;
    private TextView monthlyPrice;
    private TextView monthlyDescription;

    private RelativeLayout yearlyContainer;
    private ImageView yearlyIcon;
    private TextView yearlyPrice;
    private TextView yearlyDescription;

    /**
     * Close control; clicking it always finishes the screen with RESULT_CANCELED, whatever state
     * billing is in.
     */
    private TextView closeButton2;

    //Billing

    private HashMap skuDetailsMap = new HashMap();
    /**
     * Stays "" until setupListeners sets it to BillingSkus.PREFIX plus the session recipe's id. It
     * is compared against purchase and detail SKUs, so any match before that point can only be
     * against an empty SKU.
     */
    private String selectedSku = "";
    /**
     * Evaluated once, when the activity instance is constructed, and read by every signature check
     * afterwards.
     */
    private final String billingKey = loadBillingKey();
    /**
     * Set to true only by a successful setup in connectBillingClient, and set back to false on
     * service disconnect and in onDestroy. Purchase clicks are ignored while it is false.
     */
    private boolean billingReady;

    private Recipe2 currentUser = null;

    /**
     * Null until setupListeners runs initBillingClient; onDestroy ends the connection and nulls it
     * only if the client reports ready.
     */
    private BillingClient billingClient = null;


    @Override
    protected int getLayoutResId() {
        return R.layout.layout_in_app_billing_v2;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }


    @Override
    protected void initData() {
        monthlyTitle = findViewById(R.id.monthly_title);
        yearlyTitle = findViewById(R.id.yearly_title);
        featureContainer = findViewById(R.id.package_daily);
        featureIcon = findViewById(R.id.package_daily_icon);
        featurePrice = findViewById(R.id.package_daily_price);
        featureDescription = findViewById(R.id.package_daily_description);
        monthlyContainer = findViewById(R.id.package_monthly);
        monthlyIcon = findViewById(R.id.package_monthly_icon);
        monthlyPrice = findViewById(R.id.package_monthly_price);
        monthlyDescription = findViewById(R.id.package_monthly_description);
        yearlyContainer = findViewById(R.id.package_yearly);
        yearlyIcon = findViewById(R.id.package_yearly_icon);
        yearlyPrice = findViewById(R.id.package_yearly_price);
        yearlyDescription = findViewById(R.id.package_yearly_description);
        closeButton2 = findViewById(R.id.close_button2);

        // The price fields and the close button get the accent title style; the descriptions and
        // the yearly title get the plain text style.
        ViewStyler.applyTitleStyle(getApplicationContext(),
                ViewStyler.accentColor,
                monthlyTitle,
                featurePrice,
                monthlyPrice,
                yearlyPrice,
                closeButton2);
        ViewStyler.applyTextStyle(getApplicationContext(),
                yearlyTitle,
                featureDescription,
                monthlyDescription,
                yearlyDescription);
    }

    @Override
    protected void setupListeners() {
        // The session must already hold a recipe: its id forms the one-off SKU here and is
        // dereferenced again in the purchase callbacks.
        currentUser = SessionManager.getInstance().getRecipe();

        selectedSku = BillingSkus.PREFIX + currentUser.getId();

        // Each price shows its format string with an empty price until the matching SkuDetails
        // arrive and the placeholder text is replaced through a posted setText.
        featurePrice.setText(getString(R.string.in_app_yearly_title_text_new, ""));
        monthlyPrice.setText(getString(R.string.in_app_monthly_title_text, ""));
        yearlyPrice.setText(getString(R.string.in_app_yearly_title_text, ""));

        featureContainer.setOnClickListener(this::onFeatureClick);
        monthlyContainer.setOnClickListener(this::onMonthlyClick);
        yearlyContainer.setOnClickListener(this::onYearlyClick);
        closeButton2.setOnClickListener(this::onCloseClick);

        initBillingClient();
    }

    private void onFeatureClick(View view) {
        // Nothing happens until billingReady is set by a successful connection. A click that
        // passes the guard also needs details for selectedSku in skuDetailsMap, or startPurchasing
        // returns without launching a flow.
        if (ClickGuard.isBlocked() || !billingReady) return;
        showLoading(true);
        startPurchasing(selectedSku);
    }

    /**
     * Same gate as the one-off item; the SKU is the monthly constant, and its details must already
     * be in skuDetailsMap from the subscription detail query.
     */
    private void onMonthlyClick(View view) {
        if (ClickGuard.isBlocked()) return;
        if (!billingReady) return;
        showLoading(true);
        startSkuPurchase(BillingSkus.MONTHLY_SKU);
    }

    private void onYearlyClick(View view) {
        if (ClickGuard.isBlocked()) return;
        if (!billingReady) return;
        showLoading(true);
        startSkuPurchase(BillingSkus.YEARLY_SKU);
    }

    /**
     * Skips the billing client entirely, so closing works even if setup never finished.
     */
    private void onCloseClick(View view) {
        if (ClickGuard.isBlocked()) return;
        setResult(RESULT_CANCELED);
        finishWithTransition();
    }

    /**
     * If the client is not ready, a new connection is started and the action runs only after that
     * setup returns code 0; on any other code the action is dropped.
     */
    private void runWhenBillingReady(Runnable action) {
        if (billingReady) {
            action.run();
        } else {
            connectBillingClient(action);
        }
    }

    private void launchSelectedBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        BillingResult responseCode = billingClient.launchBillingFlow(InAppBillingActivityV2.this, billingParams);
        // Response code 0 is the library's OK and 1 its user-cancelled code; both pass silently
        // and any other code shows the error toast with the number appended.
        if (responseCode.getResponseCode() != 0 && responseCode.getResponseCode() != 1) {
            ToastUtil.show(getApplicationContext(), getString(R.string.billing_error) + " Response Code:" + responseCode.getResponseCode());
        }
    }

    /**
     * Used for the two subscriptions, while the one-off item goes through
     * launchSelectedBillingFlow; the launch and error handling are the same in both. The final
     * result arrives later through the listener set in initBillingClient.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();

        BillingResult responseCode = billingClient.launchBillingFlow(InAppBillingActivityV2.this, billingParams);
        if (responseCode.getResponseCode() != 0 && responseCode.getResponseCode() != 1) {
            ToastUtil.show(getApplicationContext(), getString(R.string.billing_error) + " Response Code:" + responseCode.getResponseCode());
        }
    }

    private void initBillingClient() {
        Logger.debug("prepare in app billing");

        // enablePendingPurchases is set on the builder, and every purchase update from a billing
        // flow is routed to handlePurchases through this listener.
        billingClient = BillingClient.newBuilder(InAppBillingActivityV2.this).enablePendingPurchases().setListener(
                        (billingResult, list) -> {
                            handlePurchases(billingResult, list);
                        })
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.debug("in app billing onBillingSetupFinished");
                // On a successful first setup, a second connection is made through
                // connectBillingClient, because only that listener sets billingReady. The purchase
                // queries therefore run only after billingReady is true. If setup fails,
                // billingReady stays false and no query is made.
                if (billingResult.getResponseCode() == 0) {
                    Runnable queryTask = () -> {
                        queryPurchases();
                    };

                    connectBillingClient(queryTask);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.debug("in app billing onBillingServiceDisconnected");
            }

            private void queryPurchases() {
                // Both queries are issued at once and answer independently. Either callback may
                // finish the activity, and the other may still arrive and query details
                // afterwards.
                billingClient.queryPurchasesAsync("subs", (billingResult, subsPurchasesList) -> {
                    onSubsPurchases(billingResult, subsPurchasesList);
                });

                billingClient.queryPurchasesAsync("inapp", (billingResult, subsPurchasesList) -> {
                    onInAppPurchases(billingResult, subsPurchasesList);
                });
            }

            // Each subscription is matched on its first SKU only and saved with 0 as the last
            // argument; purchases whose first SKU is neither constant are skipped. The
            // active-purchase check below reads SessionManager's state, which can also include
            // records saved earlier, not only ones from this query.
            private void onSubsPurchases(BillingResult billingResult, List<Purchase> subsPurchasesList) {

                Logger.debug("subsPurchasesList: " + subsPurchasesList.size());
                for (Purchase purchase : subsPurchasesList) {
                    if (BillingSkus.MONTHLY_SKU.equals(firstSkuOf(purchase.getSkus()))) {
                        SessionManager.getInstance().saveSubscription(BillingSkus.MONTHLY_SKU,
                                purchase.getPurchaseToken(),
                                purchase.getPurchaseTime(),
                                0);
                        Logger.debug("monthly oderID:" + purchase.getOrderId() +
                                "; sku:" + purchase.getSkus() +
                                "; PurchaseToken:" + purchase.getPurchaseToken());
                    } else if (BillingSkus.YEARLY_SKU.equals(firstSkuOf(purchase.getSkus()))) {
                        SessionManager.getInstance().saveSubscription(BillingSkus.YEARLY_SKU,
                                purchase.getPurchaseToken(),
                                purchase.getPurchaseTime(),
                                0);

                        Logger.debug("yearly oderID:" + purchase.getOrderId() +
                                "; sku:" + purchase.getSkus() +
                                "; PurchaseToken:" + purchase.getPurchaseToken());
                    }
                }
                if (SessionManager.getInstance().hasActivePurchase()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("purchaseToken", SessionManager.getInstance().getPurchase().getToken());
                    setResult(RESULT_OK, returnIntent);

                    finishWithTransition();
                    return;
                }
                // Reached only when no active subscription exists; both subscription SKUs are
                // requested in one "subs" detail query, and the answers fill skuDetailsMap for the
                // two subscription buttons.
                ArrayList skuListSubs = new ArrayList();
                skuListSubs.add(BillingSkus.MONTHLY_SKU);
                skuListSubs.add(BillingSkus.YEARLY_SKU);
                SkuDetailsParams.Builder monthlySkuDetailsParams = SkuDetailsParams.newBuilder();
                monthlySkuDetailsParams
                        .setSkusList(skuListSubs)
                        .setType("subs");
                billingClient.querySkuDetailsAsync(monthlySkuDetailsParams
                                .build(),
                        (billingResult1, skuDetailsList) -> onSkuDetailsResponse(billingResult1, skuDetailsList));
            }

            private void onInAppPurchases(BillingResult billingResult, List<Purchase> inAppPurchasesList) {
                for (Purchase purchase : inAppPurchasesList) {
                    // The prefix is stripped so the record is keyed by recipe id. For example, a
                    // purchase whose SKU is PREFIX + "42" is saved under "42", which
                    // hasSinglePurchase below matches when the current recipe id is "42". A
                    // purchase with no SKUs gives "".
                    String sku = firstSkuOf(purchase.getSkus()).replace(BillingSkus.PREFIX, "");

                    SessionManager.getInstance().saveSinglePurchase(sku, purchase.getPurchaseToken());

                    Logger.debug("singlePurchase oderID:" + purchase.getOrderId() +
                            "; sku:" + purchase.getSkus() +
                            "; PurchaseToken:" + purchase.getPurchaseToken());

                }

                // Any in-app purchase is saved above, but only one for the current recipe id
                // finishes the screen with its stored token.
                if (SessionManager.getInstance().hasSinglePurchase(currentUser.getId())) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("purchaseToken", SessionManager.getInstance().getSinglePurchase(currentUser.getId()).getToken());
                    setResult(RESULT_OK, returnIntent);

                    finishWithTransition();
                    return;
                }
                ArrayList skuListInApp = new ArrayList();
                skuListInApp.add(selectedSku);
                SkuDetailsParams.Builder singleSkuDetailsParams = SkuDetailsParams.newBuilder();
                singleSkuDetailsParams
                        .setSkusList(skuListInApp)
                        .setType("inapp");
                billingClient.querySkuDetailsAsync(singleSkuDetailsParams.build(),
                        (billingResult1, skuDetailsList) -> onSingleSkuDetailsResponse(billingResult1, skuDetailsList));
            }

            private void onSingleSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Only the first returned entry is used, and it is stored and shown only if its
                // SKU equals selectedSku. A null or empty list leaves the one-off item without
                // details, so its click does nothing.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    SkuDetails selectedSkuDetails = skuDetailsList.get(0);
                    if (selectedSkuDetails == null) {
                        return;
                    }

                    if (selectedSku.equals(selectedSkuDetails.getSku())) {
                        skuDetailsMap.put(selectedSkuDetails.getSku(), selectedSkuDetails);

                        if (featurePrice != null) {
                            // post queues the setText on the view's UI thread, whatever thread
                            // delivers the detail callback.
                            featurePrice.post(() -> setOnlySkuPriceText(selectedSkuDetails));
                        }
                    }
                }
            }

            private void setOnlySkuPriceText(SkuDetails selectedSkuDetails) {
                featurePrice.setText(getString(R.string.in_app_yearly_title_text_new, selectedSkuDetails.getPrice()));
            }

            // Every returned entry is stored in skuDetailsMap, even one matching neither
            // subscription constant. Only the monthly and yearly entries update a price label.
            private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);

                        if (BillingSkus.MONTHLY_SKU.equals(skuDetails.getSku())) {
                            if (monthlyPrice != null) {
                                monthlyPrice.post(() -> setMonthlyPriceText(skuDetails));
                            }
                        } else if (BillingSkus.YEARLY_SKU.equals(skuDetails.getSku())) {
                            if (yearlyPrice != null) {
                                yearlyPrice.post(() -> setYearlyPriceText(skuDetails));
                            }
                        }
                    }
                }
            }

            private void setMonthlyPriceText(SkuDetails skuDetails) {
                monthlyPrice.setText(getString(R.string.in_app_monthly_title_text,
                        skuDetails.getPrice()));
            }

            private void setYearlyPriceText(SkuDetails skuDetails) {
                yearlyPrice.setText(getString(R.string.in_app_yearly_title_text,
                        skuDetails.getPrice()));
            }
        });
    }

    private void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        Logger.debug("handlePurchase - billingResult: " + billingResult);
        // Only a result of code 0 with a non-null list is processed. Each purchase needs a valid
        // signature over its original JSON before handlePurchase sees it; purchases that fail the
        // check are only logged.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (isPurchaseSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
                    handlePurchase(purchase);
                } else {
                    Logger.debug("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                }
            }
        } else if (billingResult.getResponseCode() == 1) {
            ToastUtil.show(getApplicationContext(), getString(R.string.billing_error) + " Response Code:" + billingResult.getResponseCode());
        }
    }

    // Without the native library the key stays empty, and every purchase is rejected.
    private static String loadBillingKey() {
        try {
            return LoadProperties.stringIAKFromJNI();
        } catch (LinkageError e) {
            return "";
        }
    }

    // The signature is checked against the app's public billing key.
    private boolean isPurchaseSignatureValid(String signedData, String signature) {
        // Missing key, data or signature returns false before any crypto work, so such purchases
        // are never passed to handlePurchase.
        if (billingKey == null || billingKey.isEmpty()
                || signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            // The key is read as a Base64 X.509 RSA public key, and the signature as Base64 bytes
            // checked with SHA1withRSA over the UTF-8 bytes of the purchase JSON. Malformed Base64
            // throws IllegalArgumentException and a bad key throws a GeneralSecurityException, and
            // both return false.
            byte[] keyBytes = Base64.decode(billingKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.debug("Purchase signature verification failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the first SKU or "" for an empty list. The caller must pass a non-null list of
     * Strings, since the element is cast without a check.
     */
    String firstSkuOf(ArrayList arrayList) {
        if (!arrayList.isEmpty())
            return (String) arrayList.get(0);
        return "";
    }

    void handlePurchase(Purchase purchase) {
        Logger.debug("handlePurchase - PurchaseState: " + purchase.getPurchaseState());
        // State 1 is the library's PURCHASED state; pending or unspecified purchases are left
        // alone here.
        if (purchase.getPurchaseState() == 1) {
            Logger.debug("handlePurchase - isAcknowledged: " + purchase.isAcknowledged());

            // Purchases that are already acknowledged are not recorded by this path. Only the
            // startup queries in initBillingClient save those.
            if (!purchase.isAcknowledged()) {
                com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                        com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        billingResult -> onPurchaseAcknowledged(purchase, billingResult)
                );
            }
        }
    }

    /**
     * A code 0 result records the purchase, returns RESULT_OK and finishes the screen; any other
     * code shows the error toast and leaves the screen open. The one-off item is saved under the
     * current recipe id. In all three branches the "purchaseToken" extra carries the SKU string. A
     * SKU matching none of the three branches is acknowledged but neither saved nor returned.
     */
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            String sku = firstSkuOf(purchase.getSkus());
            Logger.debug("acknowledgePurchase - sku: " + sku + "; feature: " + selectedSku);
            if (selectedSku.equals(sku)) {
                Logger.debug("acknowledgePurchase - savePurchaseRecipe - getPurchaseToken: " + purchase.getPurchaseToken());
                SessionManager.getInstance().saveSinglePurchase(currentUser.getId(), purchase.getPurchaseToken());

                Logger.debug("acknowledgePurchase - show success toast");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("purchaseToken", sku);
                setResult(RESULT_OK, returnIntent);
                finishWithTransition();

                Logger.debug("acknowledgePurchase - finishActivity");
            } else if (BillingSkus.MONTHLY_SKU.equals(sku)) {
                SessionManager.getInstance().saveSubscription(sku,
                        purchase.getPurchaseToken(),
                        purchase.getPurchaseTime(),
                        0);

                Logger.debug("no monthlyPurchase");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("purchaseToken", sku);
                setResult(RESULT_OK, returnIntent);
                finishWithTransition();
            } else if (BillingSkus.YEARLY_SKU.equals(sku)) {
                SessionManager.getInstance().saveSubscription(sku,
                        purchase.getPurchaseToken(),
                        purchase.getPurchaseTime(),
                        0);

                Logger.debug("no yearlyPurchase");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("purchaseToken", sku);
                setResult(RESULT_OK, returnIntent);
                finishWithTransition();
            }
        } else {
            ToastUtil.show(getApplicationContext(), getString(R.string.billing_error) + " Response Code:" + billingResult.getResponseCode());
        }
    }

    /**
     * The SKU must have details in skuDetailsMap from a subscription query first; otherwise the
     * call returns without a flow or a message.
     */
    public void startSkuPurchase(String sku) {
        SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(sku);
        if (skuDetails == null) {
            return;
        }

        runWhenBillingReady(() -> launchBillingFlow(skuDetails));
    }

    public void startPurchasing(String sku) {
        Logger.debug("startPurchasing - sku: " + sku);
        SkuDetails skuDetails = (SkuDetails) skuDetailsMap.get(sku);
        if (skuDetails == null) {
            return;
        }

        runWhenBillingReady(() -> launchSelectedBillingFlow(skuDetails));
    }

    /**
     * Each call registers a new state listener. Success sets billingReady and runs the optional
     * runnable; a disconnect clears billingReady, so clicks are ignored until another successful
     * setup.
     */
    public void connectBillingClient(Runnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.debug("Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == 0) {
                    billingReady = true;

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                billingReady = false;
            }
        });
    }

    @Override
    protected void applyExitTransition() {
        overridePendingTransition(R.anim.no_slide_anim, R.anim.slide_down_anim);
    }

    @Override
    protected void onDestroy() {

        // Cleared first, so no click arriving during teardown starts a purchase. The client is
        // ended and nulled only if it reports ready.
        billingReady = false;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }

        super.onDestroy();
    }
}
