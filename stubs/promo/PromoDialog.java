/*
 * Stand-in for the maker's app library promotion dialog (promo.PromoDialog), which is not
 * available: a dialog that shows a promotion loaded by PromoDialogTask.
 */
package promo;

import android.app.Dialog;
import android.content.Context;

public class PromoDialog extends Dialog {

    public PromoDialog(Context context) {
        super(context);
    }
}
