/*
 * Checks that the manifest's launcher is LoginActivity and that the screen it builds has the user
 * and password fields and a login button labelled Entrar.
 */
package br.com.nortanex.sfomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheLoginForm() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.nortanex.sfomobile");
        // Fails if the manifest's launcher points at any other activity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.txtNomeUsuario));
        assertNotNull(activity.findViewById(R.id.textSenha));
        assertEquals("Entrar", ((Button) activity.findViewById(R.id.btnLogar)).getText().toString());
    }
}
