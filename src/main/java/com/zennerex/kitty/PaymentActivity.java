/*
 * Drives the purchase screen through the monetization library. The library is created in onCreate
 * with this activity as both purchase listener and init listener, and it follows onStart and
 * onStop. Once it reports it is initialised, it is asked to monetize the configured tariff group.
 * A confirmed purchase is stored and the game launched; any other result closes the task through
 * MainActivity.close.
 */
package com.zennerex.kitty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belvaren.monetize.core.LibraryInitListener;
import com.belvaren.monetize.core.Monetization;
import com.belvaren.monetize.core.PurchaseListener;
import com.belvaren.monetize.core.PurchaseResponse;

public class PaymentActivity extends Activity implements PurchaseListener, LibraryInitListener {

    private Monetization monetization;
    private boolean isReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monetization = new Monetization(this, this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        monetization.onStart();
    }

    @Override
    protected void onStop() {
        monetization.onStop();
        super.onStop();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onPurchaseEventReceive(PurchaseResponse response) {
        switch (response.getCode()) {
            case PURCHASE_CONFIRMED:
                // set pref
                PurchaseStorage storage = PurchaseStorage.getInstance(getApplicationContext());
                // The flag is stored before the game launches, so MainActivity skips payment on
                // later starts.
                storage.setPurchased(true);
                UnlockService.startGameActivity(getApplicationContext());
                break;
            default:
                // Every response code other than PURCHASE_CONFIRMED ends the flow without starting
                // the game.
                MainActivity.close(getApplicationContext());
        }
    }

    @Override
    public void onLibraryInitStarted() {

    }

    @Override
    public void onLibraryInitialised() {
        // The flag keeps monetizeMethod to one call per activity instance, even if initialisation
        // is reported again.
        if (!isReady) {
            String tariffGroup = Configuration.getInstance(this).getTariffGroupName();
            monetization.monetizeMethod(tariffGroup);
            isReady = true;
        }
    }

    @Override
    public void onLibraryReleased() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        monetization.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
