package br.com.pelvoria.supergas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import br.com.pelvoria.supergas.servidor.Servidor;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a device runs it, inside Robolectric: the server stand-in is up, the launcher
 * activity Splash runs, and the start-up is followed to the first screen it reaches. The host's
 * own duties (WorkManager's initialization, idling the main looper) are done here.
 */
public class Inicio {

    /**
     * conta is "email:senha" of an earlier sign-in, saved as the app saves it, or null for a new
     * install.
     */
    public static Activity iniciar(Servidor servidor, String conta) throws InterruptedException {
        Constantes.URL_SISTEMA = servidor.getUrlBase();
        // The card-token URL comes from this system property, pointed at the same server.
        System.setProperty("supergas.iugu.url", servidor.getUrlTokenCartao());
        // Clearing the singleton makes each start behave like a new process.
        ApplicationContext.setInstance(null);
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Initializing twice throws, so a run where the manifest initializer already ran is
            // caught below.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException jaIniciado) {
            // The manifest's initializer already ran.
        }
        if (conta != null) {
            // Split at the first colon only, so "a@b:x:y" gives the password "x:y".
            String[] partes = conta.split(":", 2);
            app.getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString("emailUsuario", partes[0])
                    .putString("senhaUsuario", partes[1])
                    .commit();
        }

        Robolectric.buildActivity(Splash.class).setup();
        // Up to 1000 rounds of 20 ms, about 20 seconds, for Splash to start its next activity.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent proxima = shadowOf(app).getNextStartedActivity();
            if (proxima != null) {
                // Robolectric only records the started intent. Building its activity here is what
                // runs it.
                Activity tela = Robolectric.buildActivity(classe(proxima), proxima).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return tela;
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("A partida não chegou a nenhuma tela");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classe(Intent intent) {
        try {
            // Only an explicit intent carries a component, so the next screen must be started by
            // class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen's name, and for ManagerActivity the titles of its tabs. */
    public static String descrever(Activity tela) {
        StringBuilder texto = new StringBuilder(tela.getClass().getSimpleName());
        BottomNavigationView abas = tela.findViewById(R.id.navigation);
        if (abas != null) {
            Menu menu = abas.getMenu();
            texto.append(" com as abas:");
            for (int i = 0; i < menu.size(); i++) {
                // The titles follow one space and are joined with ", ", as in "com as abas: A, B".
                texto.append(i == 0 ? " " : ", ").append(menu.getItem(i).getTitle());
            }
        }
        return texto.toString();
    }
}
