package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: e-mail check, the app's toast, sizes, WhatsApp, and the backend's hosts.
 */
public class AppUtils {

    public static boolean isValidEmail(CharSequence email) {
        // Null and empty input return false before the pattern is tried.
        return email != null && email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A toast that shows the icon and the text on the given background. */
    public static void showToast(Context context, int stringId, int iconId, int backgroundId, int length) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundResource(backgroundId);
        // 12dp on the sides and half that above and below.
        int padding = dpToPx(12, context);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        layout.addView(icon, new LinearLayout.LayoutParams(dpToPx(20, context), dpToPx(20, context)));
        TextView text = new TextView(context);
        text.setText(stringId);
        text.setTextColor(Color.WHITE);
        text.setPadding(dpToPx(8, context), 0, 0, 0);
        layout.addView(text);
        // The toast itself is made on the application context, while its view was built with the
        // given context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }

    public static int getVersionCode() {
        return AppConfig.versionCode;
    }

    public static int dpToPx(int dp, Context context) {
        // Rounded to the nearest pixel: 12dp at density 2.0 gives 24px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Opens a WhatsApp chat with the number, the message filled in. */
    public static void openWhatsApp(Activity activity, String number, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/" + number + "?text=" + Uri.encode(message)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** host[:port] of the backend's API. */
    public static String getApiHost() {
        return ServerConfig.getHost();
    }

    /** The backend's host name, without a port. */
    public static String getServerHost() {
        return ServerConfig.getServerHost();
    }

    public static String getBaseUrl() {
        return "https://" + getApiHost();
    }
}
