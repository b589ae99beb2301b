/*
 * Opens an indeterminate, cancelable progress dialog whose title and message are read from string
 * resources; cancelListener runs when the user cancels it.
 */
package jp.valdefen.wcat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	public static ProgressDialog show(Context context, int titleId, int messageId,
			DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId), true, true,
				cancelListener);
	}
}
