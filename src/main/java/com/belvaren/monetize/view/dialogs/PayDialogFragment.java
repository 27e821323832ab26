/*
 * Gives every pay stage dialog the same shape. Subclasses pass a message plus matching arrays of
 * button ids and labels. Every button reports to the subclass's onClick, which reaches the
 * activity through getPayActivity.
 */
package com.belvaren.monetize.view.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvaren.monetize.view.MonetizePayActivity;

/** A pay screen dialog: a text above a row of buttons, whose clicks go to onClick. */
public abstract class PayDialogFragment extends DialogFragment implements View.OnClickListener {

    protected MonetizePayActivity getPayActivity() {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MonetizePayActivity.
        return (MonetizePayActivity) getActivity();
    }

    /**
     * ids and labels must have the same length; a shorter labels array throws
     * ArrayIndexOutOfBoundsException.
     */
    protected Dialog createDialog(CharSequence text, int[] ids, CharSequence[] labels) {
        LinearLayout buttons = new LinearLayout(getActivity());
        for (int i = 0; i < ids.length; i++) {
            Button button = new Button(getActivity());
            // The id is how onClick and the tests tell buttons apart, so ids should differ within
            // one dialog.
            button.setId(ids[i]);
            button.setText(labels[i]);
            button.setOnClickListener(this);
            buttons.addView(button);
        }
        return new AlertDialog.Builder(getActivity()).setMessage(text).setView(buttons).create();
    }
}
