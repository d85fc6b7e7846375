package co.jp.welromex.vizopic.view;

import android.app.ProgressDialog;
import android.content.Context;

import co.jp.welromex.vizopic.R;

/**
 * Progress dialog (spinner or horizontal bar) in the app's dialog style.
 */
public class VizoProgressDialog extends ProgressDialog {

    public VizoProgressDialog(Context context) {
        super(context, R.style.VizoAlertDialogStyle);
    }
}
