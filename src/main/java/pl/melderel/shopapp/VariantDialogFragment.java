/*
 * Lets the user pick one product variant from a single-choice dialog and hands the choice to the
 * registered listener. setVariants must be called before the dialog is created: it builds the list
 * of names and sets the first variant as the default selection. Tapping a row changes the current
 * variant, choose reports it, and cancel reports nothing.
 */
package pl.melderel.shopapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import pl.melderel.shopapp.data.Variant;

public class VariantDialogFragment extends DialogFragment {
    private OnVariantChooseListner onVariantChooseListner;
    ArrayList<Variant> variants;
    private CharSequence[] variantNames;
    Variant variant;

    public void setOnVariantChooseListner(OnVariantChooseListner onVariantChooseListner) {
        this.onVariantChooseListner = onVariantChooseListner;
    }

    public void setVariants(ArrayList<Variant> variants) {
        this.variants = variants;
        // Builds one display name per variant, in list order, so that index `which` in the dialog
        // matches `variants.get(which)`.
        variantNames = new CharSequence[this.variants.size()];
        for(int i=0; i<this.variants.size(); i++){
            variantNames[i] = this.variants.get(i).Name;
        }

        // Requires a non-empty list, because get(0) throws on an empty one. The default matches
        // the row checked at index 0 below.
        this.variant = this.variants.get(0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept across a rotation, so the list, names, listener and choice set before showing stay.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.title_dialog_variant)
                .setPositiveButton(R.string.but_choose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reports whichever variant was last tapped, or the first variant if no
                        // row was tapped.
                        onVariantChooseListner.onVariantChoose(variant);
                    }
                })
                .setNegativeButton(R.string.but_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                })
                .setSingleChoiceItems(variantNames, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only records the choice. The dialog stays open until
                        // choose or cancel is pressed.
                        variant = variants.get(which);
                    }
                })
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

    public interface OnVariantChooseListner {
        void onVariantChoose(Variant variant);
    }
}
