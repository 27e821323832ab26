/*
 * Shows the carrier-charge consent dialog: the "AokPay.Text" settings text above OK and Cancel
 * buttons. The buttons carry the activity's AOK ids, and every click goes to the hosting pay
 * activity.
 */
package com.belvaren.monetize.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;
import com.belvaren.monetize.entity.settings.Settings;
import com.belvaren.monetize.view.MonetizePayActivity;

public class AokPayFragment extends PayDialogFragment {

    public static AokPayFragment newInstance(PayMethodArgsWrapper args) {
        AokPayFragment fragment = new AokPayFragment();
        // Keeping the args as fragment arguments lets them survive re-creation by the framework.
        fragment.setArguments(args.toBundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(Settings.getString("AokPay.Text", getActivity()),
                new int[]{MonetizePayActivity.ID_BUTTON_AOK_CONFIRM, MonetizePayActivity.ID_BUTTON_AOK_CANCEL},
                new CharSequence[]{getString(android.R.string.ok), getString(android.R.string.cancel)});
    }

    @Override
    public void onClick(View view) {
        // Both buttons route here; the activity tells confirm from cancel by the view's id.
        getPayActivity().performClickAokDialog(view);
    }
}
