/*
 * Asks the user to confirm an SMS payment. The service number is added to the scenario args in one
 * argument bundle and formatted into the confirm text. The OK or Cancel click is then passed to
 * the pay activity.
 */
package com.belvaren.monetize.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;
import com.belvaren.monetize.view.MonetizePayActivity;

public class ConfirmPayFragment extends PayDialogFragment {

    private static final String KEY_SERVICE_NUMBER = "serviceNumber";

    public static ConfirmPayFragment newInstance(PayMethodArgsWrapper args, String serviceNumber) {
        Bundle bundle = args.toBundle();
        // The number shares the bundle with the args' own key, so both survive re-creation
        // together.
        bundle.putString(KEY_SERVICE_NUMBER, serviceNumber);
        ConfirmPayFragment fragment = new ConfirmPayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The text from formatSIMText is used as a format pattern whose placeholder takes the
        // service number; the tests expect number 7726 to give a message containing "SMS to 7726".
        String text = String.format(MonetizePayActivity.formatSIMText("ConfirmPay.Text", getActivity()),
                getArguments().getString(KEY_SERVICE_NUMBER));
        return createDialog(text,
                new int[]{MonetizePayActivity.ID_BUTTON_CONFIRM_DIALOG_CONFIRM,
                        MonetizePayActivity.ID_BUTTON_CONFIRM_DIALOG_CANCEL},
                new CharSequence[]{getString(android.R.string.ok), getString(android.R.string.cancel)});
    }

    @Override
    public void onClick(View view) {
        // The activity tells confirm from cancel by the view's id.
        getPayActivity().performClickConfirmDialog(view);
    }
}
