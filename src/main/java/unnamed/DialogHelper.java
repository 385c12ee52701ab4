/*
 * Every public method ends in build, which creates an AlertDialog.Builder, adds only the buttons
 * whose label id is nonzero, and shows the dialog. showDialog, show and showConfirmDialog take the
 * title and message as resource ids and behave the same. showPromptDialog takes them as strings,
 * and showMessageDialog takes a string message and passes on only the positive callback. Every
 * button click goes through notify.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs: a title, a message, up to three buttons (a label of 0 means no such button), the
 * callback of each button (null: the button only closes the dialog) and an optional icon (0: none).
 */
public class DialogHelper {

    /**
     * Both ids go through getString, so each must name a real string resource; unlike the button
     * and icon ids, 0 is not allowed here and throws Resources.NotFoundException.
     */
    public static AlertDialog showDialog(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                         int neutralId, Callback onPositive, Callback onNegative, Callback onNeutral,
                                         int iconId) {
        return build(context, context.getString(titleId), context.getString(messageId), positiveId, negativeId,
                neutralId, onPositive, onNegative, onNeutral, iconId);
    }

    /**
     * Has the same parameters and result as showDialog, to which it delegates.
     */
    public static AlertDialog show(Context context, int titleId, int messageId, int positiveId, int negativeId,
                                   int neutralId, Callback onPositive, Callback onNegative, Callback onNeutral,
                                   int iconId) {
        return showDialog(context, titleId, messageId, positiveId, negativeId, neutralId, onPositive, onNegative,
                onNeutral, iconId);
    }

    /**
     * Also identical to showDialog; the name does not change how the dialog behaves.
     */
    public static AlertDialog showConfirmDialog(Context context, int titleId, int messageId, int positiveId,
                                                int negativeId, int neutralId, Callback onPositive,
                                                Callback onNegative, Callback onNeutral, int iconId) {
        return showDialog(context, titleId, messageId, positiveId, negativeId, neutralId, onPositive, onNegative,
                onNeutral, iconId);
    }

    public static AlertDialog showPromptDialog(Context context, String title, String message, int positiveId,
                                               int negativeId, int neutralId, Callback onPositive,
                                               Callback onNegative, Callback onNeutral, int iconId) {
        return build(context, title, message, positiveId, negativeId, neutralId, onPositive, onNegative, onNeutral,
                iconId);
    }

    /**
     * Its parameter order differs from the others: the positive callback comes first, and the
     * title is an id while the message is a string. Negative and neutral buttons still appear when
     * their ids are nonzero, but their callbacks are null, so they only close the dialog.
     */
    public static AlertDialog showMessageDialog(Context context, Callback onPositive, int titleId, String message,
                                                int positiveId, int negativeId, int neutralId, int iconId) {
        return build(context, context.getString(titleId), message, positiveId, negativeId, neutralId, onPositive,
                null, null, iconId);
    }

    private static AlertDialog build(Context context, String title, String message, int positiveId, int negativeId,
                                     int neutralId, Callback onPositive, Callback onNegative, Callback onNeutral,
                                     int iconId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        if (iconId != 0) {
            builder.setIcon(iconId);
        }
        if (positiveId != 0) {
            // AlertDialog dismisses itself after one of these button listeners runs, so callbacks
            // need not close it.
            builder.setPositiveButton(positiveId, (dialog, which) -> notify(onPositive));
        }
        if (negativeId != 0) {
            builder.setNegativeButton(negativeId, (dialog, which) -> notify(onNegative));
        }
        if (neutralId != 0) {
            builder.setNeutralButton(neutralId, (dialog, which) -> notify(onNeutral));
        }
        // show() both creates and displays the dialog and returns it, so callers can dismiss it
        // later. The context must be able to host a window, such as an Activity.
        return builder.show();
    }

    private static void notify(Callback callback) {
        // The result passed on is always null: a caller learns which button was pressed only from
        // which callback runs.
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
