package tech.belnetro.backup.generals.sync;

import android.content.Context;
import android.widget.Toast;

/**
 * The type Toast utils.
 */
public class ToastUtils {

    /**
     * Show toast.
     *
     * @param context the context
     * @param message the message
     */
    public static void showToast(Context context , String message){
        // A null message shows nothing; the toast is built only for non-null text.
        if (message != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
