/*
 * Drives the app by hand instead of asserting anything. It starts ServidorSgp, builds the activity
 * the manifest names as launcher, and optionally signs in through the form using the usuario and
 * senha system properties. It then prints the visible texts of the screen it ends on and renders
 * that screen into a PNG.
 */
package br.com.nortanex.sfomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import sgp.ServidorSgp;

/**
 * Starts the app the way the README says: the SGP stand-in on 127.0.0.1, then the manifest's
 * launcher activity under Robolectric. With -Dusuario and -Dsenha it signs in through the form.
 * Prints the texts on the screen and writes target/tela-inicial.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        System.out.println("SGP: " + ServidorSgp.iniciar().endereco());
        // Asks the package manager for the launcher intent, so the start screen is whatever the
        // manifest declares.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        String usuario = System.getProperty("usuario");
        if (usuario != null) {
            ((EditText) activity.findViewById(R.id.txtNomeUsuario)).setText(usuario);
            ((EditText) activity.findViewById(R.id.textSenha)).setText(System.getProperty("senha", ""));
            activity.findViewById(R.id.btnLogar).performClick();
            Intent seguinte = shadowOf(activity).getNextStartedActivity();
            // A refused login starts nothing, so the run stays on the login screen and reports
            // that screen.
            if (seguinte != null) {
                activity = Robolectric.buildActivity(MainActivity.class, seguinte).setup().get();
            }
            // Runs the queued main-thread work so the toast posted by the login flow exists before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View tela = activity.getWindow().getDecorView();
        imprimirTextos(tela);
        // NATIVE graphics mode makes draw produce real pixels, sized from the decor view's layout.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target must already exist.
        try (FileOutputStream saida = new FileOutputStream("target/tela-inicial.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Screenshot: target/tela-inicial.png");
    }

    private static void imprimirTextos(View view) {
        // Visibility is checked only on the TextView itself, so texts inside a hidden parent group
        // are still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView texto = (TextView) view;
            // An empty field prints its hint in brackets instead, so hint-only inputs still show
            // up; a missing hint prints as [null].
            System.out.println(texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
