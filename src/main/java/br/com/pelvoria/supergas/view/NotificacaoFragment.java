package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.interfaces.OnActivityInterface;

import com.crashlytics.android.Crashlytics;

/**
 * Notifications (drawer item and tab "NOTIFICACOES"). The server has no list of notifications, so
 * there is never one to show: the screen opens the empty state SemNotificacao in its place, as
 * PedidosFragment opens SemPedidoFragment for an empty list.
 */
public class NotificacaoFragment extends Fragment {

    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The two-argument form leaves the bottom bar as the drawer or the tab set it.
        onActivityInterface.getFragment(new SemNotificacao(), false);
        // No view of its own is returned, since the screen is replaced by SemNotificacao.
        return null;
    }

    public void backClicked() {
        // Back always goes to the home tab, whichever entry opened this screen.
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    /**
     * A failed cast is only logged, and the screen then throws when it opens.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
