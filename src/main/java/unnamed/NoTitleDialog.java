package unnamed;

import android.content.Context;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A title-less dialog on the app's dialog theme. Whoever opens it gives it its content: the
 * marker help page from the checked-sheet screen, the sort dialog of the exam list in its
 * subclass.
 */
public class NoTitleDialog extends AppCompatDialog {

    public NoTitleDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
