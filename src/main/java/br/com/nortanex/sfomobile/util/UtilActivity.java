/*
 * Static helpers for null-safe text and for a day-based login session kept in the "info"
 * SharedPreferences.
 */
package br.com.nortanex.sfomobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilActivity extends AppCompatActivity{



    /**
     * Null becomes the empty string; anything else becomes its toString().
     */
    public static String trataNulo(Object object) {
        if(object == null)
            return "";
        else
            return object.toString();
    }
//verifica se e um usuario valido

    public static void verificarUsuarioValido(Context context){

     // pega os dados salvos em SharedPreferences
        SharedPreferences sp = context.getSharedPreferences("info",
                context.MODE_PRIVATE);

        // Without a stored last-login date, nothing is checked or cleared.
        if(sp.getString("dataUtimoLogin", null) != null){

            long diasSessao = calcularDiasEntreDatas(sp.getString("dataUtimoLogin", null), getDate());


            // More than two whole days ends the session: a gap of 3 days clears the login keys,
            // and a gap of exactly 2 does not.
            if(diasSessao> 2){

                SharedPreferences.Editor editor= sp.edit();
                editor.remove("nomeUsuario");
                editor.remove("usuario_id");
                editor.remove("dataUtimoLogin");
                editor.commit();
                Toast.makeText(context, "Sessão expirada,faça login novamente !", Toast.LENGTH_LONG).show();
            }


        }



    }

    public static String getDate(){

        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    /**
     * Both dates must be in yyyy-MM-dd form. On a parse failure the trace is printed and that date
     * stays null, so the subtraction below throws.
     */
    public static long calcularDiasEntreDatas(String dia1, String dia2) {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try{
            d1 = dformat.parse(dia1);
            d2 = dformat.parse(dia2);
        }catch(Exception e){e.printStackTrace();}

        long diff = d2.getTime() - d1.getTime();

        // Whole days come from truncating division: dates 3 days apart give 259200000 ms /
        // 86400000 = 3, and a dia1 later than dia2 gives a negative count.
        return diff/(24 * 60 * 60 * 1000);

    }

}
