/*
 * Builds the pay-method menu from the named scenario in the settings. On a click it asks the pay
 * activity's static helpers to open the matching next stage, then closes itself.
 */
package com.belvaren.monetize.view.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belvaren.monetize.entity.args.PayMethodArgsWrapper;
import com.belvaren.monetize.entity.settings.Settings;
import com.belvaren.monetize.entity.settings.scenarios.Scenarios_64;
import com.belvaren.monetize.view.MonetizePayActivity;

/** One button for each pay method of the args' scenario; a button's id is its method's index + 1. */
public class ChoosePayMethodFragment extends PayDialogFragment {

    private PayMethodArgsWrapper args;
    private Scenarios_64 scenario;

    public static ChoosePayMethodFragment newInstance(PayMethodArgsWrapper args) {
        ChoosePayMethodFragment fragment = new ChoosePayMethodFragment();
        fragment.setArguments(args.toBundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Args and scenario are read again here because plain fields are lost on re-creation,
        // while the argument bundle is kept; onClick depends on both being set.
        args = new PayMethodArgsWrapper(getArguments());
        scenario = Settings.getScenariosItem(args.getScenarios(), getActivity());
        // Requires a scenario that exists in the settings: getScenariosItem returns null for an
        // unknown name, and this line would then throw.
        String[] methods = scenario.getMethods();
        int[] ids = new int[methods.length];
        for (int i = 0; i < ids.length; i++) {
            // Ids start at 1, so for methods [SMS, AOC] the buttons get ids 1 and 2.
            ids[i] = i + 1;
        }
        return createDialog(Settings.getString("ChoosePayMethod.Text", getActivity()), ids, methods);
    }

    @Override
    public void onClick(View view) {
        // Reverses the id scheme: a button with id 2 maps back to methods[1].
        String method = scenario.getMethods()[view.getId() - 1];
        if (Scenarios_64.METHOD_SMS.equals(method)) {
            MonetizePayActivity.showConfirmDialog(getActivity(), args, scenario.getServiceNumber());
        } else if (Scenarios_64.METHOD_AOC.equals(method)) {
            MonetizePayActivity.showAokDialog(getActivity(), args);
        }
        // Any method other than SMS or AOC only dismisses the dialog; the known ones request their
        // stage first.
        dismiss();
    }
}
