/*
 * Dialog button handler that closes the dialog whose button was pressed; the reviews fragment uses
 * it for its login prompt.
 */
package app.recipe.detail;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final RecipeReviewsFragment fragment;

    DialogDismissListener(RecipeReviewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
