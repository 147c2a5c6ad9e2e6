/*
 * Lists what a screen can ask of the activity that hosts it: switching fragments and tabs, ending
 * or refreshing the session, hiding the top bar and handling a table code.
 */
package br.com.pelvoria.supergas.interfaces;

import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.requests.HttpRequest;

import java.util.HashMap;

/**
 * What a screen asks of the main activity: navigation, the top bar and the session.
 */
public interface OnActivityInterface {

    /**
     * Varargs, so a caller may pass one tab type or several.
     */
    void getAbaFragmentEspecifica(String... tipos);

    /**
     * The two-argument overload below leaves out only ocultarIcones.
     */
    void getFragment(Fragment fragment, boolean addToBackStack, boolean ocultarIcones);

    void getFragment(Fragment fragment, boolean addToBackStack);

    void getFragmentsPrincipais(String aba, boolean addToBackStack, boolean ocultarIcones);

    HashMap<Integer, String> getAbasTelaManager();

    void sair();

    void refresh();

    /**
     * Returns an HttpRequest, a type that accepts onPostExecute and onError handlers before
     * execute(), as in redefinirSenha.
     */
    HttpRequest refreshBackgroundParams();

    void refreshBackground();

    ClienteFiel getClienteFielToRefresh();

    void esconderTopo(boolean esconder);

    void abrirScannerMesa();

    void definirCodigoMesa(String codigo);
}
