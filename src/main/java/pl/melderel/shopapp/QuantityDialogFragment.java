/*
 * Asks for a quantity in a dialog with a single numeric field, prefilled with 1, and reports the
 * number to the registered listener when the add-to-cart button is pressed. Text that cannot be
 * parsed is reported as -1, so the listener has to treat -1 as invalid input.
 */
package pl.melderel.shopapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QuantityDialogFragment extends DialogFragment {
    private OnQuantityChooseListner onQuantityChooseListner;

    public void setOnQuantityChooseListner(OnQuantityChooseListner onQuantityChooseListner) {
        this.onQuantityChooseListner = onQuantityChooseListner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field accepts digits only, and the preset 1 gives a usable default.
        final EditText input = new EditText(getActivity());

        input.setText("1");
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        // Converts 10 dp to pixels for the current screen. The container gets 20 dp of horizontal
        // padding and 10 dp of vertical padding.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        LinearLayout container = new LinearLayout(getActivity());
        container.setPadding(2*dp, dp, 2*dp, dp);
        container.addView(input);

        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Kept across a rotation, so the listener set before showing stays.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.title_dialog_quantity)
                .setPositiveButton(R.string.but_add_to_cart, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be set before the button is pressed. An empty field,
                        // or a number above Integer.MAX_VALUE, makes parseInt throw, and the
                        // listener then receives -1.
                        try {
                            int value = Integer.parseInt(input.getText().toString());
                            onQuantityChooseListner.onQuantityChoose(value);
                        } catch (NumberFormatException nfe) {
                            onQuantityChooseListner.onQuantityChoose(-1);
                        }
                    }
                })
                .setView(container)
        ;

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // A kept dialog dismissed by the rotation would otherwise report it and remove this
        // fragment once the new screen shows it again.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public interface OnQuantityChooseListner {
        void onQuantityChoose(int value);
    }
}
