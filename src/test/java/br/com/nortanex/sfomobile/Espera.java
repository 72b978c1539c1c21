package br.com.nortanex.sfomobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.model.fvs.Itens;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericosRespostas;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.util.UtilActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Lets the app's threads, AsyncTasks and delayed handlers run until a condition holds. */
public final class Espera {

    private Espera() {
    }

    public static void ate(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the condition did not hold in time");
    }

    /** Signs carlos in, opens the main screen and runs the sync button to its end. */
    public static MainActivity sincronizar(Context context) throws InterruptedException {
        entrar(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSincronizar).performClick();
        ate(() -> FichaVerificacaoNaoConformidadeModel.procurar(context, null, "sincronismo= 0", null, null).size() == 1
                && main.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE
                && Itens.procurar(context, null, null, null, null).size() == 6
                && ItensGenericosRespostas.procurar(context, null, null, null, null).size() == 2);
        return main;
    }

    /** Taps the row of the dialog shown last whose text holds the given text. */
    public static void escolher(String texto) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        escolher(dialog.getWindow().getDecorView(), texto);
    }

    /** Opens the toolbar's overflow menu and taps the item with that title. */
    public static void menu(Activity activity, String titulo) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).showOverflowMenu();
        shadowOf(Looper.getMainLooper()).idle();
        escolher(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), titulo);
    }

    private static void escolher(View raiz, String texto) {
        ListView lista = procurar(raiz, ListView.class);
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (String.valueOf(lista.getAdapter().getItem(i)).contains(texto)) {
                View linha = lista.getAdapter().getView(i, null, lista);
                lista.performItemClick(linha, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row holds " + texto);
    }

    public static <T extends View> T procurar(View raiz, Class<T> tipo) {
        return tipo.cast(achar(raiz, tipo::isInstance));
    }

    /** The first view under raiz, raiz included, that passes the test. */
    private static View achar(View raiz, Predicate<View> teste) {
        if (teste.test(raiz)) {
            return raiz;
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View achado = achar(((ViewGroup) raiz).getChildAt(i), teste);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The button under raiz that shows the given text. */
    public static View botao(View raiz, String texto) {
        return achar(raiz, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(texto));
    }

    /** The list with that id, laid out on a phone-sized screen so its rows exist. */
    public static RecyclerView lista(Activity activity, int id) {
        RecyclerView lista = activity.findViewById(id);
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        return lista;
    }

    /** A finger tap on a row of the list. */
    public static void tocar(RecyclerView lista, View linha) {
        long agora = SystemClock.uptimeMillis();
        float x = linha.getX() + 5;
        float y = linha.getY() + 5;
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(agora, agora + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The session LoginActivity stores for carlos, signed in today. */
    public static void entrar(Context context) {
        context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("nomeUsuario", "Carlos Tecnico").putLong("usuario_id", 1)
                .putString("dataUtimoLogin", UtilActivity.getDate()).commit();
    }
}
