/*
 * Shows the signed-in user's profile and lets the user edit it, with all data read from
 * SessionManager and all changes sent through ApiClient. Clicks open the cookbook or shopping list
 * screens, show subscription details, log out, or, for accounts that are not social logins, open
 * dialogs to change the avatar, name, email or password. The dialogs check their input locally,
 * then send a request and turn the loading state on. Results come back as EventBus events, which
 * are handled on the main thread while the activity is between onStart and onStop: they clear the
 * loading state, repaint the views or show an error toast. The email change takes two steps:
 * requesting a code, then entering the code and the new address.
 */
package at.evterel.dampfguide.views.profile;

import util.ClickGuard;
import app.util.DateFormatter;
import util.EventBusRegistry;
import util.Logger;
import util.ToastUtil;
import util.ViewStyler;

import events.AccountDeleteEvent;
import events.EmailChangeEvent;
import event.ErrorEvent;
import events.ProfileUpdateEvent;
import events.SyncEvent;

import billing.BillingSkus;
import callbacks.ImagePickCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.api.ApiClient;
import app.media.ImagePickerHelper;
import app.recipe2.Subscription;
import app.session.IndicatorHelper;
import app.session.SessionManager;

import analytics.TrackingManager;

import at.evterel.dampfguide.R;
import at.evterel.dampfguide.atlibrary.CircleImageView;
import at.evterel.dampfguide.views.cookbook.CookbookListActivity;
import at.evterel.dampfguide.views.shoppinglist.ShoppingListActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flipboard.bottomsheet.BottomSheetLayout;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

import ui.GuideBaseActivity;

/**
 * Screen built on GuideBaseActivity's hooks. getLayoutResId supplies the layout, initData looks up
 * the views, and setupListeners wires the clicks and fills the views. setupListeners uses fields
 * that only initData assigns, so initData must run first.
 */
public class ProfileActivity extends GuideBaseActivity {

    /**
     * Text rows of the profile screen; each is assigned in initData and gets one click handler in
     * setupListeners.
     */
    private TextView cookbookView, nameView, emailView,
            logoutButton, infoView,
            shoppingListView, passwordView;

    /**
     * Round avatar image; refreshProfile and the image-pick callback load pictures into it, and
     * tapping it starts the gallery flow.
     */
    private CircleImageView avatarView;
    /**
     * Host layout handed to ImagePickerHelper when the picker is built in setupListeners.
     */
    private BottomSheetLayout bottomSheet = null;
    /**
     * Separators shown and hidden together with the email and password rows in refreshProfile.
     */
    private View emailDivider, passwordDivider;
    /**
     * refreshProfile shows exactly one of these two: offlineIcon for non-social logins,
     * providerIcon for social logins.
     */
    private ImageView providerIcon, offlineIcon;
    /**
     * Stays null until setupListeners creates it, which is why each lifecycle callback below
     * checks it before forwarding.
     */
    private ImagePickerHelper imagePicker = null;


    @Override
    protected void initData() {
        // Each cast must match the widget type declared in activity_profile, or the cast fails at
        // runtime.
        bottomSheet = (BottomSheetLayout) findViewById(R.id.sheetlayout);

        logoutButton = (TextView) findViewById(R.id.logout);
        avatarView = (CircleImageView) findViewById(R.id.pic);
        offlineIcon = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        providerIcon = (ImageView) findViewById(R.id.providerIcon);
        emailView = (TextView) findViewById(R.id.email);
        emailDivider = findViewById(R.id.emailDivider);
        passwordView = (TextView) findViewById(R.id.password);
        passwordDivider = findViewById(R.id.passwordDivider);
        cookbookView = (TextView) findViewById(R.id.cookbook);
        shoppingListView = (TextView) findViewById(R.id.shoppingList);
        infoView = (TextView) findViewById(R.id.info);
        // Applies the shared profile styling to the seven text rows in a single call; the icons,
        // dividers and avatar are not passed.
        ViewStyler.applyProfileStyle(getApplicationContext(), logoutButton, nameView, emailView,
                passwordView,
                cookbookView, shoppingListView, infoView);
    }

    @Override
    protected int getLayoutResId() {
        // Layout whose ids initData looks up, so each R.id used there must exist in it.
        return R.layout.activity_profile;
    }

    @Override
    protected String getHeaderTitle() {
        // Title text supplied to the base class for the screen header.
        return getString(R.string.profile);
    }

    @Override
    protected void setupListeners() {
        // The picker needs this activity and the bottom sheet; its results reach the callback
        // below and it also receives the forwarded activity and permission results.
        imagePicker = new ImagePickerHelper(this, bottomSheet);
        imagePicker.setListener(new ImagePickCallback() {
            @Override
            public void onImagePicked(Uri uri) {
                // A null uri means nothing was picked, so there is no preview and no upload.
                if (uri != null) {
                    // Shows the picked file at once from its local path while the upload runs; the
                    // image_start drawable covers a null or failed load.
                    Glide.with(getApplicationContext()).load(uri.getPath())
                            .fallback(R.drawable.image_start)
                            .placeholder(IndicatorHelper.getInstance().createDefaultIndicator())
                            .error(R.drawable.image_start)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(avatarView);
                    // Loading stays on until one of the event handlers below calls
                    // setLoading(false).
                    setLoading(true);
                    // Uploads the file at the same path the preview was loaded from; the outcome
                    // comes back asynchronously as an event, not as a return value.
                    ApiClient.getInstance().uploadUserImage(new File(uri.getPath()));
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each click handler in this class returns early
                                                // when ClickGuard.isBlocked() reports true, so a
                                                // blocked click does nothing.
                                                if (ClickGuard.isBlocked()) {
                                                    return;
                                                }
                                                // Ends the session before the tracking call and
                                                // before the screen closes with
                                                // finishWithTransition.
                                                SessionManager.getInstance().logout();
                                                TrackingManager.getInstance().sendEvent(
                                                        "Logged_Out");
                                                finishWithTransition();
                                            }
                                        }

        );
        // Avatar taps only start the gallery flow for non-social logins and only after the picker
        // exists; other taps do nothing.
        avatarView.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (ClickGuard.isBlocked()) {
                                                  return;
                                              }
                                              // Both conditions must hold: for a social login, or
                                              // before setupListeners has built the picker, the
                                              // tap is ignored.
                                              if (!SessionManager.getInstance().isSocialLogin()
                                                      && imagePicker != null) {
                                                  imagePicker.retryGalleryAccess();
                                              }
                                          }
                                      }

        );
        // The name row stays visible for social logins, but this check makes the tap do nothing
        // for them.
        nameView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (ClickGuard.isBlocked()) {
                                                return;
                                            }
                                            // Opens the rename dialog only for accounts that are
                                            // not social logins.
                                            if (!SessionManager.getInstance().isSocialLogin()) {
                                                showChangeNameDialog();
                                            }
                                        }
                                    }

        );
        // For social logins refreshProfile hides this row, and this check also guards the tap.
        emailView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (ClickGuard.isBlocked()) {
                                                 return;
                                             }
                                             if (!SessionManager.getInstance().isSocialLogin()) {
                                                 showVerifyEmailDialog();
                                             }
                                         }
                                     }

        );

        // Same guard as the email row: password changes only open for accounts that are not social
        // logins.
        passwordView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (ClickGuard.isBlocked()) {
                                                    return;
                                                }
                                                if (!SessionManager.getInstance().isSocialLogin()) {
                                                    showChangePasswordDialog();
                                                }
                                            }
                                        }

        );

        // Goes to the cookbook list; no login-type check is applied here.
        cookbookView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (ClickGuard.isBlocked()) {
                                                    return;
                                                }
                                                openCookbookScreen();
                                            }
                                        }

        );
        shoppingListView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (ClickGuard.isBlocked()) {
                                                        return;
                                                    }
                                                    openShoppingListScreen();
                                                }
                                            }

        );
        // Shows subscription details when a purchase is active, otherwise an error text, both in
        // the same dialog helper with the subscription title.
        infoView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (ClickGuard.isBlocked()) {
                                                return;
                                            }
                                            // getPurchase() is dereferenced below without a null
                                            // check, so the purchase must exist whenever
                                            // hasActivePurchase() returns true.
                                            if (SessionManager.getInstance().hasActivePurchase()) {
                                                Subscription p = SessionManager.getInstance()
                                                        .getPurchase();
                                                // The label defaults to the free type and switches
                                                // to premium only when the purchase id equals
                                                // PREMIUM_SKU exactly.
                                                String t = getString(R.string.profile_type_free);
                                                if (p.getId().equals(BillingSkus.PREMIUM_SKU)) {
                                                    t = getString(R.string.profile_type_premium);
                                                }
                                                // The purchase date is formatted as two-digit day,
                                                // month, four-digit year, then 24-hour time with
                                                // seconds, all separated by dots and colons.
                                                String d = DateFormatter
                                                        .format(p.getPurchasedDate(), "dd.MM.yyyy HH:mm:ss");
                                                // subscription_info is filled with two format
                                                // arguments, the type label and the formatted date,
                                                // in that order.
                                                showErrorDialog(
                                                        0,
                                                        getString(R.string.subscription),
                                                        getString(R.string.subscription_info, t, d));
                                            } else {
                                                showErrorDialog(0,
                                                        getString(R.string.subscription),
                                                        getString(R.string.subscription_error));
                                            }
                                        }
                                    }

        );
        // Fills the views from the values SessionManager holds at once; later ProfileUpdateEvents
        // with code "0" repaint them.
        refreshProfile();
    }

    /**
     * Opens the cookbook list and slides the new screen in from the right.
     */
    private void openCookbookScreen() {
        startActivity(new Intent(getApplicationContext(), CookbookListActivity.class));
        // The transition override must follow startActivity so that it applies to this start.
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void openShoppingListScreen() {
        startActivity(new Intent(getApplicationContext(), ShoppingListActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Repaints name, avatar and the login-dependent rows from SessionManager, and is safe to call
     * again on each successful profile update.
     */
    private void refreshProfile() {
        nameView.setText(SessionManager.getInstance().getName());
        // Loads the stored image through Glide into the avatar; image_start is shown while
        // loading, on a null source and on error.
        Glide.with(getApplicationContext()).load(SessionManager.getInstance().getImage())
                .fallback(R.drawable.image_start)
                .placeholder(R.drawable.image_start)
                .error(R.drawable.image_start)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(avatarView);
        Logger.d("is online:" + SessionManager.getInstance().isSocialLogin());
        // Non-social logins show the email and password rows, and only these accounts can edit
        // them.
        if (!SessionManager.getInstance().isSocialLogin()) {
            offlineIcon.setVisibility(View.VISIBLE);
            providerIcon.setVisibility(View.GONE);

            emailView.setVisibility(View.VISIBLE);
            emailDivider.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.VISIBLE);
            passwordDivider.setVisibility(View.VISIBLE);
            // The email text is set only in this branch; for social logins the row stays hidden
            // with whatever text it last had.
            emailView.setText(SessionManager.getInstance().getEmail());
        } else {
            // Social logins hide the email and password rows and their dividers and show the
            // provider icon instead.
            offlineIcon.setVisibility(View.GONE);
            providerIcon.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.GONE);
            emailDivider.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            passwordDivider.setVisibility(View.GONE);

            // Only "google" and "facebook" set an icon; any other type leaves providerIcon with
            // its previous image, and getType() must not be null because switching on a null
            // String throws.
            switch (SessionManager.getInstance().getType()) {
                case "google":
                    providerIcon.setImageResource(R.drawable.ic_logo_google);
                    break;
                case "facebook":
                    providerIcon.setImageResource(R.drawable.ic_logo_facebook);
                    break;
            }
        }

    }

    /**
     * Rename dialog. Input is checked inside the positive-button handler, and only a valid name
     * dismisses the dialog and calls updateProfile.
     */
    private void showChangeNameDialog() {
        // Inflated with no parent because the view only gets a parent once setView places it in
        // the dialog.
        final View reportView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.content_dialog_change_name, null,
                        false);
        final EditText nameText = (EditText) reportView.findViewById(R.id.edit_name);
        nameText.setText(SessionManager.getInstance().getName());
        // Puts the cursor after the prefilled name so that typing appends to it.
        nameText.setSelection(nameText.getText().length());
        // Built against the activity rather than the application context, since the dialog needs
        // the activity's window and theme.
        final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this)
                .setTitle(getString(
                        R.string.change_name))
                .setView(reportView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    // Left empty on purpose: the button has to be declared for getButton to return
                    // it, and onShow replaces its click listener so the dialog is not closed
                    // automatically.
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below (override)
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // An empty listener is enough, because AlertDialog dismisses itself after a
                    // button's DialogInterface listener runs.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        // With both flags off, back presses and outside taps do not close the dialog, so it only
        // ends through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The positive button keeps the dialog open until the input is valid
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button after the dialog has been shown, which is why
                // the lookup happens in onShow.
                Button b = dialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameText.getText().toString();
                        // Spaces are stripped only for the length check. For example, " a "
                        // becomes "a" with length 1 and is rejected, while "Al" has length 2 and
                        // passes. Tabs and other whitespace are not removed.
                        if (!TextUtils.isEmpty(name) && name
                                .replaceAll(
                                        " ", "").length() >= 2) {
                            // The name is sent as typed, spaces included; the second argument of
                            // updateProfile is null here.
                            dialog.dismiss();
                            ApiClient
                                    .getInstance()
                                    .updateProfile(
                                            name, null);

                        } else {
                            // On invalid input the dialog stays open so the user can correct the
                            // name.
                            ToastUtil.showToast(getApplicationContext(),
                                    R.string.error_blank_name);
                        }
                    }
                });
            }
        });
        // Content views are looked up after show(), once the dialog has built its content; before
        // that the lookups below can come back null.
        dialog.show();


        // Apply the app's dialog style to title, buttons and message
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        // Any of these lookups can be null, so the colors below are only set on views that were
        // found.
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.findViewById(android.R.id.button2);
        // Runs before the explicit colors, so the blue set next replaces any text color this
        // styling applies to the title and buttons.
        ViewStyler.applyDialogStyle(getApplicationContext(), ViewStyler.accentColor,
                alertTitle, button1, button2);
        ViewStyler.applyMessageStyle(getApplicationContext(), messageTextView);

        // Color title and buttons in the app's blue
        if (alertTitle != null) {
            // Title and both buttons get the same at_blueLight color.
            alertTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
    }

    /**
     * First step of the email change. Save requests a code, and the "change" link skips straight
     * to the code-entry dialog.
     */
    private void showVerifyEmailDialog() {
        final View reportView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.content_dialog_verify_email, null,
                        false);
        final TextView emailText = (TextView) reportView.findViewById(R.id.current_email);
        final TextView emailChangeText = (TextView) reportView
                .findViewById(R.id.change);

        // Shows the address currently stored in the session so the user can see which email will
        // be changed.
        emailText.setText(SessionManager
                .getInstance()
                .getEmail());
        // Same non-cancelable, override-in-onShow setup as the rename dialog, but the save button
        // here does no validation.
        final AlertDialog dialog = new AlertDialog.Builder(
                ProfileActivity.this)
                .setTitle(getString(
                        R.string.change_email))
                .setView(reportView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below (override)
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog
                        .getButton(AlertDialog
                                .BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses and requests the code. The result comes back as an
                        // EmailChangeEvent, and code "0" opens showChangeEmailDialog.
                        dialog.dismiss();
                        setLoading(true);
                        ApiClient.getInstance().requestEmailChangeCode();
                    }
                });
            }
        });
        // Lets the user open the code-entry dialog without requesting a new code.
        emailChangeText.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   if (ClickGuard.isBlocked()) {
                                                       return;
                                                   }
                                                   dialog.dismiss();
                                                   showChangeEmailDialog();
                                               }
                                           }

        );
        // Shown before the lookups below, for the same reason as in the rename dialog.
        dialog.show();


        // Apply the app's dialog style to title, buttons and message
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.findViewById(android.R.id.button2);
        ViewStyler.applyDialogStyle(getApplicationContext(), ViewStyler.accentColor,
                alertTitle, button1, button2);
        ViewStyler.applyMessageStyle(getApplicationContext(), messageTextView);

        // Color title and buttons in the app's blue
        if (alertTitle != null) {
            alertTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
    }

    /**
     * Second step of the email change: the code and the new address are checked in that order, and
     * both must pass before changeEmail is called.
     */
    private void showChangeEmailDialog() {
        final View reportView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.content_dialog_change_email, null,
                        false);
        final EditText emailText = (EditText) reportView.findViewById(R.id.new_email);
        final EditText codeText = (EditText) reportView.findViewById(R.id.code);
        final AlertDialog dialog = new AlertDialog.Builder(
                ProfileActivity.this)
                .setTitle(getString(
                        R.string.change_email))
                .setView(reportView)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below (override)
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog
                        .getButton(AlertDialog
                                .BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is checked first, so with a bad code the email field is never
                        // examined.
                        String code = codeText.getText()
                                .toString();
                        // After removing spaces the code must be exactly 6 characters. For
                        // example, "123 456" becomes "123456" and passes, while "12345" fails.
                        if (!TextUtils.isEmpty(code) && code
                                .replaceAll(
                                        " ", "")
                                .length() == 6) {
                            // The email is read only after the code has passed.
                            String email = emailText.getText()
                                    .toString();
                            // The address must be non-empty and match Patterns.EMAIL_ADDRESS in
                            // full.
                            if (!TextUtils.isEmpty(email)
                                    && Patterns.EMAIL_ADDRESS
                                    .matcher(email).matches()) {
                                dialog.dismiss();
                                setLoading(true);
                                // The code is passed exactly as typed, so a code such as "123 456"
                                // that passed the check is sent with its space.
                                ApiClient
                                        .getInstance()
                                        .changeEmail(
                                                code, email);
                            } else {
                                // Each failed check shows its own toast and leaves the dialog
                                // open.
                                ToastUtil.showToast(
                                        getApplicationContext(),
                                        R.string.error_invalid_email);
                            }
                        } else {
                            ToastUtil.showToast(
                                    getApplicationContext(),
                                    R.string.error_invalid_code);
                        }
                    }
                });
            }
        });
        dialog.show();


        // Apply the app's dialog style to title, buttons and message
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.findViewById(android.R.id.button2);
        ViewStyler.applyDialogStyle(getApplicationContext(), ViewStyler.accentColor,
                alertTitle, button1, button2);
        ViewStyler.applyMessageStyle(getApplicationContext(), messageTextView);

        // Color title and buttons in the app's blue
        if (alertTitle != null) {
            alertTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
    }

    /**
     * Password change. Old and new password rules are checked first, then that the two differ,
     * then the confirmation, each with its own toast.
     */
    private void showChangePasswordDialog() {
        final View reportView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.content_dialog_change_password, null,
                        false);
        final EditText currentPasswordText = (EditText) reportView
                .findViewById(R.id.current_password);
        final EditText newPasswordText = (EditText) reportView
                .findViewById(R.id.new_password);
        final EditText confirmPasswordText = (EditText) reportView
                .findViewById(R.id.confirm_password);
        final AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this)
                .setTitle(getString(
                        R.string.menu_change_password))
                .setView(reportView)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below (override)
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button b = dialog
                        .getButton(AlertDialog
                                .BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passwordOld = currentPasswordText
                                .getText()
                                .toString();

                        // The old password must be non-empty, at least 6 characters and contain no
                        // space. Because spaces are rejected, the stripped length equals the plain
                        // length, so "abc de1" fails on the space and "abcde" fails on length.
                        if (!TextUtils.isEmpty(passwordOld) && passwordOld
                                .replaceAll(
                                        " ", "").length() >= 6 && !passwordOld
                                .contains(
                                        " ")) {
                            String passwordNew = newPasswordText
                                    .getText()
                                    .toString();
                            // The new password follows the same rule, and failing it shows the
                            // same error_invalid_password toast as the old one.
                            if (!TextUtils.isEmpty(passwordNew)
                                    && passwordNew
                                    .replaceAll(" ",
                                            "").length() >= 6
                                    && !passwordNew
                                    .contains(" ")) {
                                // Rejects a new password equal to the old one, using exact
                                // case-sensitive comparison.
                                if (!passwordNew
                                        .equals(passwordOld)) {
                                    String passwordConfirm = confirmPasswordText
                                            .getText()
                                            .toString();

                                    // The confirmation must be non-empty and exactly equal to the
                                    // new password.
                                    if (!TextUtils
                                            .isEmpty(passwordConfirm)
                                            && passwordNew
                                            .equals(passwordConfirm)) {
                                        // All three values are sent only after every check has
                                        // passed; the result is expected as an event.
                                        dialog.dismiss();
                                        setLoading(true);
                                        ApiClient
                                                .getInstance()
                                                .updatePassword(
                                                        passwordOld,
                                                        passwordNew,
                                                        passwordConfirm);

                                    } else {
                                        // Each failure leaves the dialog open with its fields
                                        // filled in.
                                        ToastUtil.showToast(
                                                getApplicationContext(),
                                                R.string.error_invalid_password_confirmation);
                                    }

                                } else {
                                    ToastUtil.showToast(
                                            getApplicationContext(),
                                            R.string.error_invalid_password_equal);
                                }
                            } else {
                                // The same message is used here and for the old-password failure
                                // below, so the toast does not say which field was wrong.
                                ToastUtil.showToast(
                                        getApplicationContext(),
                                        R.string.error_invalid_password);
                            }

                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    R.string.error_invalid_password);
                        }
                    }
                });
            }
        });
        // As in the other dialogs, styling follows show() so that the title and button views can
        // be found.
        dialog.show();


        // Apply the app's dialog style to title, buttons and message
        TextView messageTextView = (TextView) dialog.findViewById(android.R.id.message);
        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        Button button1 = (Button) dialog.findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.findViewById(android.R.id.button2);
        ViewStyler.applyDialogStyle(getApplicationContext(), ViewStyler.accentColor,
                alertTitle, button1, button2);
        ViewStyler.applyMessageStyle(getApplicationContext(), messageTextView);

        // Color title and buttons in the app's blue
        if (alertTitle != null) {
            alertTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button1 != null) {
            button1.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
        if (button2 != null) {
            button2.setTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.at_blueLight));
        }
    }

    // Lifecycle Management


    @Override
    protected void onStart() {
        // Each start registers for events and requests fresh user data, so returning to the screen
        // refreshes it.
        super.onStart();
        // Registered before refreshUser() is called, so an event posted for that call finds this
        // subscriber.
        EventBusRegistry.register(this);
        // Loading is turned on here and cleared by whichever event handler below runs next.
        setLoading(true);
        ApiClient.getInstance().refreshUser();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop(); events posted while the screen is stopped are not
        // delivered here, and the next onStart refreshes again.
        EventBusRegistry.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Frees the picker's resources; the null check covers a destroy before setupListeners has
        // run.
        if (imagePicker != null) {
            imagePicker.release();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker gets the result first, then the base class also receives it.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only this request code is forwarded to the picker; every request code still reaches
        // super.
        if (requestCode == 3244) {
            if (imagePicker != null) {
                imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // EventBus Subscriptions
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ErrorEvent event) {
        // Any error event ends the loading state and shows the message as an error toast.
        setLoading(false);
        ToastUtil.showErrorToast(getApplicationContext(), event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileUpdateEvent event) {
        // Loading is cleared first, then "0" repaints the views from SessionManager and any other
        // code shows the message; event.code must not be null for equals to work.
        setLoading(false);
        // The code is compared as the string "0", not as a number.
        if (event.code.equals("0")) {
            refreshProfile();
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmailChangeEvent event) {
        setLoading(false);
        // Success opens the code-entry dialog, which completes the flow started by the verify
        // dialog's save button.
        if (event.code.equals("0")) {
            showChangeEmailDialog();
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountDeleteEvent event) {
        setLoading(false);
        if (event.code.equals("0")) {
            // After a successful delete, refreshUser() runs without setLoading(true), so loading
            // stays off during that refresh.
            ToastUtil.showSuccessToast(getApplicationContext(), R.string.account_delete);
            // Fetches user data again so the session reflects the deletion.
            ApiClient.getInstance().refreshUser();
        } else {
            ToastUtil.showErrorToast(getApplicationContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncEvent event) {
        // Success calls refreshUser() and leaves loading on until a later event clears it; only a
        // failure clears it here.
        if (event.code.equals("0")) {
            ApiClient.getInstance().refreshUser();
        } else {
            // On failure, loading is cleared and the message is shown without another refresh.
            setLoading(false);
            ToastUtil.showErrorToast(getApplicationContext(), event.message);
        }
    }
}
