/*
 * Adapts a check-change event to a static handler. The ten view and data objects of one question
 * row are captured once at construction and passed back unchanged on every change, together with
 * the button that fired and its new state. The class keeps no other state and does no work of its
 * own.
 */
package br.com.nortanex.sfomobile.templates.ficha;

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
   private final RadioButton botao;
   private final TextView textCorrijido;
   private final TableLayout.LayoutParams parametrosCampoComFoco;
   private final RadioButton simCorrigido;
   private final RadioButton naoCorrigido;
   private final RadioGroup corrigido;
   /**
    * Raw Map.Entry, so its key and value types are not checked here.
    */
   private final Map.Entry entry;
   private final AutoCompleteTextView comPlementacao;
   private final ArrayAdapter adapter;
   private final LinearLayout linearLayoutCorrigido;

   public FichaVerficacaoCheckedListener(RadioButton botao, TextView textCorrijido, TableLayout.LayoutParams parametrosCampoComFoco, RadioButton simCorrigido, RadioButton naoCorrigido, RadioGroup corrigido, Map.Entry entry, AutoCompleteTextView comPlementacao, ArrayAdapter adapter, LinearLayout linearLayoutCorrigido) {
      this.botao = botao;
      this.textCorrijido = textCorrijido;
      this.parametrosCampoComFoco = parametrosCampoComFoco;
      this.simCorrigido = simCorrigido;
      this.naoCorrigido = naoCorrigido;
      this.corrigido = corrigido;
      this.entry = entry;
      this.comPlementacao = comPlementacao;
      this.adapter = adapter;
      this.linearLayoutCorrigido = linearLayoutCorrigido;
   }

   @Override
   public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
      // compoundButton is the button whose state changed, which need not be botao; the handler
      // receives both.
      FichaVerficacaoActivity.onCorrigidoChanged(this.botao, this.textCorrijido, this.parametrosCampoComFoco, this.simCorrigido, this.naoCorrigido, this.corrigido, this.entry, this.comPlementacao, this.adapter, this.linearLayoutCorrigido, compoundButton, checked);
   }
}
