package br.com.nortanex.sfomobile.templates.fichaFvs;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Holds the views and the entry captured for one question row. Each check change goes to
 * templates.ficha.FichaVerficacaoActivity.onCorrigidoChanged.
 */
public final class FichaVerficacaoCheckedListener implements CompoundButton.OnCheckedChangeListener {
   private final RadioButton radioButton;
   private final TextView textView;
   private final TableLayout.LayoutParams layoutParams;
   private final RadioButton secondRadioButton;
   private final RadioButton thirdRadioButton;
   private final RadioGroup radioGroup;
   private final Map.Entry entry;
   private final AutoCompleteTextView autoCompleteTextView;
   private final ArrayAdapter adapter;
   private final LinearLayout linearLayout;

   public FichaVerficacaoCheckedListener(RadioButton radioButton, TextView textView, TableLayout.LayoutParams layoutParams, RadioButton secondRadioButton, RadioButton thirdRadioButton, RadioGroup radioGroup, Map.Entry entry, AutoCompleteTextView autoCompleteTextView, ArrayAdapter adapter, LinearLayout linearLayout) {
      this.radioButton = radioButton;
      this.textView = textView;
      this.layoutParams = layoutParams;
      this.secondRadioButton = secondRadioButton;
      this.thirdRadioButton = thirdRadioButton;
      this.radioGroup = radioGroup;
      this.entry = entry;
      this.autoCompleteTextView = autoCompleteTextView;
      this.adapter = adapter;
      this.linearLayout = linearLayout;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
      // Passes the constructor's values unchanged, in the target's parameter order, followed by
      // the event's compoundButton and checked.
      br.com.nortanex.sfomobile.templates.ficha.FichaVerficacaoActivity.onCorrigidoChanged(this.radioButton, this.textView, this.layoutParams, this.secondRadioButton, this.thirdRadioButton, this.radioGroup, this.entry, this.autoCompleteTextView, this.adapter, this.linearLayout, compoundButton, checked);
   }
}
