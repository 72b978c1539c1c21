/*
 * Checks that a form view holds a value and marks it with an error when it does not, returning
 * false for a failed check and true otherwise. The branch is chosen by the view's type, and view
 * types not handled here always pass.
 */
package br.com.nortanex.sfomobile.util;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class Validator {

    public static boolean validateNotNull(final View view, final String errorMessage) {


        // AutoCompleteTextView extends EditText, so it is checked here too. An EditText tagged
        // observacoesGeraisTag skips this check, and an AutoCompleteTextView with that tag falls
        // to its own branch below.
        if (view instanceof EditText&&!"observacoesGeraisTag".equals(view.getTag())) {

            final EditText editText = (EditText) view;
            final Editable value = editText.getText();


            if (value == null || TextUtils.isEmpty(value.toString())) {

                editText.setError(errorMessage);
                editText.setFocusable(true);
                editText.requestFocus();
                return false;
            }

        } else if (view instanceof Spinner) {

            final Spinner spinner = (Spinner) view;
            final String selectedValue = (String) spinner.getSelectedItem();
            final View selectedView = spinner.getSelectedView();

            // A spinner with no selected row view is not checked and passes.
            if (selectedView != null && selectedView instanceof TextView) {

                final TextView spinnerTextView = (TextView) selectedView;
                spinnerTextView.getEditableText();

                // Fails when the selected item is null or an empty string.
                if (spinner.getSelectedItem() == null
                        || TextUtils.isEmpty((String) spinner.getSelectedItem())) {

                    spinnerTextView.setError(errorMessage);
                    spinnerTextView.setFocusable(true);
                    spinnerTextView.requestFocus();
                    return false;
                }

            }

        } else if (view instanceof AutoCompleteTextView) {

            final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) view;
            final Editable value = autoCompleteTextView.getText();
            if (value == null || TextUtils.isEmpty(value.toString())) {

                autoCompleteTextView.setError(errorMessage);
                autoCompleteTextView.setFocusable(true);
                autoCompleteTextView.requestFocus();
                return false;
            }

        } else if (view instanceof RadioButton) {

            final RadioButton radioButton = (RadioButton) view;
            // The cast requires the button's parent to be a RadioGroup.
            final RadioGroup radioGroup = (RadioGroup) radioButton.getParent();

            // -1 means no button in the group is checked; any checked button in the group, not
            // only this one, passes.
            if (radioGroup.getCheckedRadioButtonId() == -1) {

                radioButton.setError("Escolha uma opção !");
                radioButton.setFocusable(true);
                radioButton.requestFocus();
                return false;
            } else {
                // On success the error is cleared and the button is made unfocusable again.
                radioButton.setError(null);
                radioButton.setFocusable(false);
                return true;
            }
        }

        // Filled fields, tagged EditTexts and unhandled view types all end here as valid.
        return true;
    }
}
