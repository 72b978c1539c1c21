/*
 * An empty dialog fragment that adds nothing to AppCompatDialogFragment.
 */
package br.com.nortanex.sfomobile.templates.popUpDialog.nc;

import androidx.appcompat.app.AppCompatDialogFragment;

public class MenuDialogNc extends AppCompatDialogFragment {

}
