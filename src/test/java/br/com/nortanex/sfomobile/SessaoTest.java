/*
 * Exercises login, the stored session and logout against ServidorSgp, which is started before each
 * test. Results are read from three places: the intent the login screen starts, the info
 * SharedPreferences where the session lives, and the latest toast.
 */
package br.com.nortanex.sfomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;


import br.com.nortanex.sfomobile.model.fvs.Clientes;
import br.com.nortanex.sfomobile.util.UtilActivity;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sgp.ServidorSgp;

/** Login, session and logout, against the SGP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessaoTest {

    private Context context;

    @Before
    public void iniciarServidor() throws Exception {
        ServidorSgp.iniciar();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh login screen for each attempt, submits the form and idles the main looper so
     * the login result is delivered. Answers the activity the screen started, or null when it
     * stayed put.
     */
    private Intent entrar(String usuario, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txtNomeUsuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.textSenha)).setText(senha);
        login.findViewById(R.id.btnLogar).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(login).getNextStartedActivity();
    }

    private SharedPreferences info() {
        return context.getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    /**
     * Formats the day that many days before today as yyyy-MM-dd, the format the session date is
     * compared in.
     */
    private static String diasAtras(int dias) {
        Calendar data = Calendar.getInstance();
        data.add(Calendar.DAY_OF_MONTH, -dias);
        return new SimpleDateFormat("yyyy-MM-dd").format(data.getTime());
    }

    @Test
    public void loginOpensMainScreenWithWelcome() {
        Intent main = entrar("carlos", "obra2026");
        // A good login sets user id 1 and a display name in info, and the welcome toast uses the
        // typed login, not the stored display name.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1L, info().getLong("usuario_id", 0));
        assertEquals("Carlos Tecnico", info().getString("nomeUsuario", null));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("Bem vindo carlos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachLoginMistakeShowsItsMessage() {
        assertNull(entrar("", "obra2026"));
        assertEquals("O campo usuario deve ser preenchido !", ShadowToast.getTextOfLatestToast());
        // A password made only of spaces counts as empty.
        assertNull(entrar("carlos", "  "));
        assertEquals("O campo senha deve ser preenchido !", ShadowToast.getTextOfLatestToast());
        assertNull(entrar("carlos", "errada"));
        assertEquals("Senha incorreta ou Usuário Bloqueado!", ShadowToast.getTextOfLatestToast());
        // The next expected message is the same as this one, so clearing the toasts keeps the old
        // one from satisfying the check.
        ShadowToast.reset();
        assertNull(entrar("bruno", "obra2026"));
        assertEquals("Senha incorreta ou Usuário Bloqueado!", ShadowToast.getTextOfLatestToast());
        // No failed attempt stores a session.
        assertNull(info().getString("nomeUsuario", null));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the attempt is blocked locally with its own message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(entrar("carlos", "obra2026"));
        assertEquals("Não é possivel logar sem conexão com a internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedSessionSkipsTheFormUntilItExpires() {
        // The outcomes at two and three days old place the expiry limit between them: a
        // two-day-old session still opens the main screen directly.
        info().edit().putString("nomeUsuario", "Carlos Tecnico").putLong("usuario_id", 1)
                .putString("dataUtimoLogin", diasAtras(2)).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        info().edit().putString("dataUtimoLogin", diasAtras(3)).commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // At three days the form stays open, with the expiry toast, and the stored name is
        // removed.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Sessão expirada,faça login novamente !", ShadowToast.getTextOfLatestToast());
        assertNull(info().getString("nomeUsuario", null));
    }

    @Test
    public void sessionAgeCountsWholeDays() {
        // Whole days between two dates: two days apart gives 2, the same day gives 0.
        assertEquals(2, UtilActivity.calcularDiasEntreDatas("2026-12-15", "2026-12-17"));
        assertEquals(3, UtilActivity.calcularDiasEntreDatas("2026-12-14", "2026-12-17"));
        assertEquals(0, UtilActivity.calcularDiasEntreDatas("2026-12-17", "2026-12-17"));
    }

    @Test
    public void logoutClearsSessionAndTablesAndShowsTheForm() {
        Espera.entrar(context);
        // A client row proves that logout empties the local tables as well as the preferences.
        Clientes cliente = new Clientes();
        cliente.setId(10);
        cliente.setUsuarioId(1);
        cliente.criar(context);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Triggers the drawer's logout item directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.logout, 0);

        assertNull(info().getString("nomeUsuario", null));
        // getLong falls back to 0, so this holds once usuario_id is gone.
        assertEquals(0, info().getLong("usuario_id", 0));
        assertTrue(Clientes.procurar(context, null, null, null).isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
