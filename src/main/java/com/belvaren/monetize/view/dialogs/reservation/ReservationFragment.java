/*
 * Copies the reservation bundle from the launching intent into the fragment arguments and shows
 * its text with a single OK button. On OK it rebuilds the reservation and hands it to the pay
 * activity to start the transaction.
 */
package com.belvaren.monetize.view.dialogs.reservation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvaren.monetize.entity.result.ReservationResult;
import com.belvaren.monetize.view.dialogs.PayDialogFragment;

/** Shows the reservation of the intent's "EXTRA_RESERVATION_DATA"; its button starts the transaction. */
public class ReservationFragment extends PayDialogFragment {

    public static ReservationFragment newInstance(Intent intent) {
        Bundle data = intent.getBundleExtra("EXTRA_RESERVATION_DATA");
        ReservationFragment fragment = new ReservationFragment();
        // A missing extra becomes an empty bundle, so the dialog shows empty text instead of
        // failing.
        fragment.setArguments(data == null ? new Bundle() : data);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(new ReservationResult(getArguments()).getText(),
                new int[]{android.R.id.button1}, new CharSequence[]{getString(android.R.string.ok)});
    }

    @Override
    public void onClick(View view) {
        // The reservation is rebuilt from the arguments, not kept in a field, so it still works
        // after re-creation.
        getPayActivity().onTransactionStart(new ReservationResult(getArguments()));
    }
}
