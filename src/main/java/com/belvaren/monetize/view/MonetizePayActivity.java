/*
 * Shows payment dialogs one at a time in a transparent, title-less activity, picking the dialog
 * from a stage number carried in the launching intent. The static helpers build that intent with
 * new-task and single-top flags, so a later stage reaches a running instance through onNewIntent
 * instead of opening a second copy. checkInitialStage routes each stage to a show method. Before
 * showing anything, each show method dismisses the single shared progress fragment. The confirm
 * and advice-of-charge button handlers report the user's choice as a local broadcast, dismiss
 * their dialog and move on to progress through onNext. onTransactionStart closes the reservation
 * dialog and broadcasts its result.
 */
package com.belvaren.monetize.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.belvaren.monetize.core.SystemEventType;
import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;
import com.belvaren.monetize.entity.result.ReservationResult;
import com.belvaren.monetize.entity.settings.Settings;
import com.belvaren.monetize.entity.settings.scenarios.Scenarios_64;
import com.belvaren.monetize.util.Logging;
import com.belvaren.monetize.util.ServiceUtils;
import com.belvaren.monetize.view.dialogs.AokPayFragment;
import com.belvaren.monetize.view.dialogs.ChoosePayMethodFragment;
import com.belvaren.monetize.view.dialogs.ConfirmPayFragment;
import com.belvaren.monetize.view.dialogs.ProgressPayFragment;
import com.belvaren.monetize.view.dialogs.reservation.ReservationFragment;

/**
 * This Activity is emulate support FragmentDialogs
 * Use this activity for following tasks:
 * - shows progress dialog
 * - shows reservation dialog
 * - shows confirm dialog
 * - shows aok dialog
 * - first step (choose payment method)
 */
public class MonetizePayActivity extends FragmentActivity {

    //SETTINGS
    public static final String ACTION_CONFIRM_DIALOG_USER = "com.belvaren.monetize.MonetizePayActivity.CONFIRM_DIALOG_USER_ACTION";
    /**
     * Receivers of ACTION_CONFIRM_DIALOG_USER read the user's choice under this key, stored as a
     * SystemEventType name string.
     */
    public static final String EXTRA_CONFIRM_DIALOG_USER = "com.belvaren.monetize.MonetizePayActivity.EXTRA_CONFIRM_DIALOG_USER";
    public static final String ACTION_AOC_USER = "com.belvaren.monetize.MonetizePayActivity.AOC_USER_ACTION";
    public static final String EXTRA_AOC_USER = "com.belvaren.monetize.MonetizePayActivity.EXTRA_AOC_USER";
    /**
     * Given to the root layout built in createRootView.
     */
    public static final int ID_ROOT_VIEW = 56987;
    /**
     * The button ids 48 to 51 are matched against view.getId() in the click handlers. A view with
     * any other id still triggers the broadcast, just without the extra.
     */
    public static final int ID_BUTTON_CONFIRM_DIALOG_CANCEL = 234;
    public static final int ID_BUTTON_CONFIRM_DIALOG_CONFIRM = 432;
    public static final int ID_BUTTON_AOK_CONFIRM = 321;
    public static final int ID_BUTTON_AOK_CANCEL = 123;
    //STATES (ACTION)
    public static final int STATE_CHOOSE_PAYMENT_METHOD = 1;
    public static final int STATE_AOK = 2;
    public static final int STATE_PROGRESS = 3;
    /**
     * Also the default when the intent carries no stage, so a bare intent ends the activity at
     * once.
     */
    public static final int STATE_CLOSE = 4;
    public static final int STATE_CONFIRM = 5;
    public static final int STATE_RESERVATION = 6;
    /**
     * Private key, written only by showConfirmDialog and read only for the confirm stage.
     */
    private static final String EXTRA_IS_BACKGROUND_PROGRESS = "com.belvaren.monetize.MonetizePayActivity.EXTRA_IS_BACKGROUND_PROGRESS";
    public static final String EXTRA_STAGE_STATE = "com.belvaren.monetize.MonetizePayActivity.EXTRA_STAGE_STATE";
    public static final String EXTRA_SERVICE_NUMBER = "com.belvaren.monetize.MonetizePayActivity.EXTRA_SERVICE_NUMBER";

    /**
     * isDBG returns true here, so every log call in this activity is treated as debug-enabled.
     */
    private Logging logging = new Logging(getClass().getSimpleName()) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    //UI ITEMS
    private ProgressPayFragment progressFragment = new ProgressPayFragment();
    /**
     * Filled by showConfirmDialogPayFragment, either from the fragment manager by tag or as a new
     * instance, so the click handler can dismiss it.
     */
    private ConfirmPayFragment confirmFragment;
    private AokPayFragment aokFragment;
    private ReservationFragment reservationFragment;
    //DATA
    private PayMethodArgsWrapper payArgsWrapper;
    /**
     * Looked up only for the choose stage; a null result finishes the activity without showing
     * anything.
     */
    private Scenarios_64 scenariosItem;
    private int initialStage = 0;
    /**
     * When true, onNext finishes the activity. The progress stage sets it to false; the confirm
     * stage reads it from the intent, falling back to true.
     */
    private boolean isBackgroundProcess = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, which is why this comes before
        // createRootView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createRootView();
        checkInitialStage(getIntent());
    }

    /**
     * Builds the root in code as a transparent full-screen layout, so the dialog fragments appear
     * over whatever lies behind the activity.
     */
    private void createRootView() {
        RelativeLayout mainLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setId(ID_ROOT_VIEW);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        setContentView(mainLayout, layoutParams);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest stage rather
        // than the one from creation.
        setIntent(intent);
        checkInitialStage(intent);
    }

    /**
     * Shared by onCreate and onNewIntent, so each new stage intent re-runs this dispatch on the
     * same instance.
     */
    private void checkInitialStage(Intent intent) {
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            // Without an "args" bundle the field keeps the value from an earlier intent, or stays
            // null. The choose stage below calls getScenarios() on it.
            payArgsWrapper = new PayMethodArgsWrapper(bundle);
        }
        initialStage = intent.getIntExtra(EXTRA_STAGE_STATE, STATE_CLOSE);
        logging.log("checkInitialStage: initialStage=" + getStateName(initialStage));

        // Stage values outside 1 to 6, for example 0, match no branch, so nothing is shown and the
        // activity stays open.
        if (initialStage == STATE_RESERVATION) {
            showReservationDialogFragment(intent);
        } else if (initialStage == STATE_CHOOSE_PAYMENT_METHOD) {
            scenariosItem = Settings.getScenariosItem(payArgsWrapper.getScenarios(), this);
            if (scenariosItem == null) {
                finish();
                return;
            }
            showChoosePayMethodFragment(payArgsWrapper);
        } else if (initialStage == STATE_AOK) {
            showAokPayFragment(payArgsWrapper);
        } else if (initialStage == STATE_PROGRESS) {
            // A progress stage launched directly keeps the activity alive, so a later onNext also
            // shows progress instead of closing.
            isBackgroundProcess = false;
            showProgressPayFragment();
        } else if (initialStage == STATE_CONFIRM) {
            isBackgroundProcess = intent.getBooleanExtra(EXTRA_IS_BACKGROUND_PROGRESS, true);
            String serviceNumber = intent.getStringExtra(EXTRA_SERVICE_NUMBER);
            showConfirmDialogPayFragment(payArgsWrapper, serviceNumber);
        } else if (initialStage == STATE_CLOSE) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        logging.log("MonetizePayActivity: onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logging.log("MonetizePayActivity: onStop");
    }

    /**
     * finish() only schedules the close, so the stage still becomes progress and the progress
     * dialog is still requested even when isBackgroundProcess is true.
     */
    public void onNext() {
        logging.log("onNext: ");
        if (isBackgroundProcess) {
            finish();
        }
        initialStage = STATE_PROGRESS;
        showProgressPayFragment();
    }

    /**
     * isAdded guards against dismissing the shared instance when it is not attached.
     */
    private void hideProgressPayFragment() {
        if (progressFragment.isAdded()) {
            progressFragment.dismiss();
        }
    }

    private void showProgressPayFragment() {
        // Dismissing first keeps the one shared fragment instance from being added a second time.
        hideProgressPayFragment();
        progressFragment.show(getSupportFragmentManager(), "ProgressPayFragment");
    }

    private void showChoosePayMethodFragment(PayMethodArgsWrapper payArgsWrapper) {
        hideProgressPayFragment();
        // Looking up by tag stops a repeated intent for the same stage from stacking a second
        // dialog. This fragment is held only in a local, not in a field.
        ChoosePayMethodFragment chooseFragment = (ChoosePayMethodFragment) getSupportFragmentManager().
                findFragmentByTag("ChooseFragment");
        if (chooseFragment == null) {
            chooseFragment = ChoosePayMethodFragment.newInstance(payArgsWrapper);
            chooseFragment.show(getSupportFragmentManager(), "ChooseFragment");
        }
    }

    private void showAokPayFragment(PayMethodArgsWrapper payMethodArgs) {
        hideProgressPayFragment();
        aokFragment = (AokPayFragment) getSupportFragmentManager().
                findFragmentByTag("AokFragment");
        if (aokFragment == null) {
            aokFragment = AokPayFragment.newInstance(payMethodArgs);
            aokFragment.show(getSupportFragmentManager(), "AokFragment");
        }
    }

    private void showConfirmDialogPayFragment(PayMethodArgsWrapper payArgsWrapper, String serviceNumber) {
        hideProgressPayFragment();
        confirmFragment = (ConfirmPayFragment) getSupportFragmentManager()
                .findFragmentByTag("ConfirmFragment");
        if (confirmFragment == null) {
            confirmFragment = ConfirmPayFragment.newInstance(payArgsWrapper, serviceNumber);
            confirmFragment.show(getSupportFragmentManager(), "ConfirmFragment");
        }
    }

    /**
     * The whole intent is passed, so the fragment can read the reservation extras such as
     * EXTRA_RESERVATION_DATA itself.
     */
    private void showReservationDialogFragment(Intent reservationIntent) {
        hideProgressPayFragment();
        reservationFragment = (ReservationFragment) getSupportFragmentManager()
                .findFragmentByTag("ReservationFragment");
        if (reservationFragment == null) {
            reservationFragment = ReservationFragment.newInstance(reservationIntent);
            reservationFragment.show(getSupportFragmentManager(), "ReservationFragment");
        }
    }

    /**
     * Public and taking a View, so the confirm dialog's buttons can call it as their click
     * handler. The broadcast goes out before the dialog is dismissed and onNext runs.
     */
    public void performClickConfirmDialog(View view) {
        Intent intent = new Intent(ACTION_CONFIRM_DIALOG_USER);
        switch (view.getId()) {
            case ID_BUTTON_CONFIRM_DIALOG_CANCEL:
                intent.putExtra(EXTRA_CONFIRM_DIALOG_USER, SystemEventType.UI_CONFIRM_PAY_DIALOG_USER_CANCEL.name());
                break;
            case ID_BUTTON_CONFIRM_DIALOG_CONFIRM:
                intent.putExtra(EXTRA_CONFIRM_DIALOG_USER, SystemEventType.UI_CONFIRM_PAY_DIALOG_USER_CONFIRM.name());
                break;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (confirmFragment != null && confirmFragment.isAdded()) {
            confirmFragment.dismiss();
        }
        onNext();
    }

    /**
     * Same flow as the confirm handler, but on the advice-of-charge action and extra keys and the
     * aokFragment field.
     */
    public void performClickAokDialog(View view) {
        Intent intent = new Intent(ACTION_AOC_USER);
        switch (view.getId()) {
            case ID_BUTTON_AOK_CANCEL:
                intent.putExtra(EXTRA_AOC_USER, SystemEventType.UI_AOC_USER_CANCEL.name());
                break;
            case ID_BUTTON_AOK_CONFIRM:
                intent.putExtra(EXTRA_AOC_USER, SystemEventType.UI_AOC_USER_CONFIRM.name());
                break;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (aokFragment != null && aokFragment.isAdded()) {
            aokFragment.dismiss();
        }
        onNext();
    }

    /**
     * Dismisses the reservation dialog and finishes. The broadcast after finish() still runs,
     * carrying the result under the same extra key that showReservationDialog uses.
     */
    public void onTransactionStart(ReservationResult reservationResult) {
        if (reservationFragment != null && reservationFragment.isAdded()) {
            reservationFragment.dismiss();
        }
        finish();
        Intent intent = new Intent();
        intent.putExtra("EXTRA_RESERVATION_DATA", reservationResult.toBundle());
        intent.setAction("ACTION_TRANSACTION_START");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Every public launcher goes through here, so EXTRA_STAGE_STATE is always set and arguments
     * always sit under the "args" key that checkInitialStage reads.
     */
    @NonNull
    private static Intent createIntent(@NonNull Context context, @Nullable PayMethodArgsWrapper args, int stageState) {
        Intent intent = new Intent(context, MonetizePayActivity.class);
        // Needed because the context may be a non-activity context. SINGLE_TOP sends the intent to
        // onNewIntent when this activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_STAGE_STATE, stageState);
        if (args != null) {
            intent.putExtra("args", args.toBundle());
        }
        return intent;
    }

    public static void showProgressDialog(@NonNull Context context, @NonNull PayMethodArgsWrapper args) {
        final Intent intent = createIntent(context, args, STATE_PROGRESS);
        context.startActivity(intent);
    }

    /**
     * The optional result is added next to the stage so the reservation fragment can read it from
     * the intent it receives.
     */
    public static void showReservationDialog(@NonNull Context context,
                                             @NonNull PayMethodArgsWrapper args,
                                             @Nullable ReservationResult reservationResult) {
        final Intent intent = createIntent(context, args, STATE_RESERVATION);
        if (reservationResult != null) {
            intent.putExtra("EXTRA_RESERVATION_DATA", reservationResult.toBundle());
        }
        context.startActivity(intent);
    }

    /**
     * isBackgroundProcess decides whether confirming or cancelling closes the activity (true) or
     * moves it on to the progress dialog (false).
     */
    public static void showConfirmDialog(@NonNull Context context, @NonNull PayMethodArgsWrapper args,
                                         @NonNull String serviceNumber, boolean isBackgroundProcess) {
        final Intent intent = createIntent(context, args, STATE_CONFIRM);
        intent.putExtra(EXTRA_SERVICE_NUMBER, serviceNumber);
        intent.putExtra(EXTRA_IS_BACKGROUND_PROGRESS, isBackgroundProcess);
        context.startActivity(intent);
    }

    public static void showAokDialog(@NonNull Context context, @NonNull PayMethodArgsWrapper args) {
        final Intent intent = createIntent(context, args, STATE_AOK);
        context.startActivity(intent);
    }

    public static void showChoosePayMethodDialog(@NonNull Context context,
                                                 @NonNull PayMethodArgsWrapper args) {
        final Intent intent = createIntent(context, args, STATE_CHOOSE_PAYMENT_METHOD);
        context.startActivity(intent);
    }

    /**
     * Defaults to the background case, so a button press in this confirm dialog ends with the
     * activity finishing.
     */
    public static void showConfirmDialog(@NonNull Context context, @NonNull PayMethodArgsWrapper args,
                                         @NonNull String serviceNumber) {
        showConfirmDialog(context, args, serviceNumber, true);
    }

    /**
     * Sends no args. A running top instance finishes through onNewIntent; otherwise a new instance
     * is created and finishes inside onCreate.
     */
    public static void closeActivity(@NonNull Context context) {
        final Intent intent = createIntent(context, null, STATE_CLOSE);
        context.startActivity(intent);
    }

    /**
     * Used only to make the stage readable in logs; any unknown value prints "NONE".
     */
    @NonNull
    private static String getStateName(int id) {
        String stateName = "NONE";
        switch (id) {
            case STATE_CHOOSE_PAYMENT_METHOD:
                stateName = "STATE_CHOOSE_PAYMENT_METHOD";
                break;
            case STATE_AOK:
                stateName = "STATE_AOK";
                break;
            case STATE_PROGRESS:
                stateName = "STATE_PROGRESS";
                break;
            case STATE_CLOSE:
                stateName = "STATE_CLOSE";
                break;
            case STATE_CONFIRM:
                stateName = "STATE_CONFIRM";
                break;
            case STATE_RESERVATION:
                stateName = "STATE_RESERVATION";
                break;
        }
        return stateName;
    }

    /**
     * Getting text for SIM price (String "Global.Confirmation.SimPriceText")
     *
     * @param id -        Unique price text
     * @param context
     * @return if simCount>1, the formatted "Global.Confirmation.SimPriceText" (slot number and SIM name),
     * then "\n" and the unique price text; otherwise "\n" and the unique price text
     */
    @NonNull
    public static String formatSIMText(@NonNull String id, @NonNull Context context) {
        // A prefix is added only when subscription info exists and more than one SIM is reported.
        // The slot index is 0-based and is shown 1-based, so slot 0 prints as 1 and slot 1 as 2.
        ServiceUtils utils = new ServiceUtils(context);
        SubscriptionInfo info = utils.getSubscriptionInfo();
        String simPriceText = "";
        if (info != null && utils.getSIMCount() > 1) {
            simPriceText = Settings.getString("Global.Confirmation.SimPriceText", context);
            simPriceText = String.format(simPriceText, info.getSimSlotIndex() + 1,
                    info.getDisplayName());
        }
        // With one SIM or no info, the prefix stays empty and the result starts with the newline
        // followed by the text looked up for id.
        return simPriceText + "\n" + Settings.getString(id, context);
    }

}
