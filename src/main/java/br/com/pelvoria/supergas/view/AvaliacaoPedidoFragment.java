/*
 * Rates one order. newInstance keeps only the order id in the arguments. onCreateView shows that
 * id in the title and applies the app colours. enviar builds an AvaliacaoDelivery from the id, the
 * whole-number rating and the comment, and sends it through Request.avaliarPedido. The two
 * responseAvaliacaoPedidoSuccess overloads handle the outcome: the AvaliacaoDelivery one thanks
 * the user and returns home, and the DTO one shows the server's message.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

/**
 * Rates a delivered order from 1 to 5, with an optional comment.
 */
public class AvaliacaoPedidoFragment extends Fragment {

    /**
     * Read only when sending; its value becomes the order's rating.
     */
    private RatingBar ratingPedido;
    private EditText txtComentario;
    private OnActivityInterface onActivityInterface;

    /**
     * Only pedido.getId() is stored, so the fragment never holds the Pedido object itself.
     */
    public static AvaliacaoPedidoFragment newInstance(Pedido pedido) {
        Bundle args = new Bundle();
        args.putLong("idPedido", pedido.getId());
        AvaliacaoPedidoFragment fragment = new AvaliacaoPedidoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avaliacao_pedido, container, false);
        TextView lblTitulo = view.findViewById(R.id.lblTituloAvaliacaoPedido);
        ratingPedido = view.findViewById(R.id.ratingPedido);
        txtComentario = view.findViewById(R.id.txtComentarioPedido);
        Button btnEnviar = view.findViewById(R.id.btnEnviarAvaliacaoPedido);

        // The long id is turned into text for the title's format argument.
        lblTitulo.setText(getString(R.string.avaliacao_pedido_titulo, String.valueOf(getArguments().getLong("idPedido"))));

        // The colours are read from ApplicationContext each time the view is created, so a change
        // to the app colours shows on the next creation.
        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblTitulo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTextoDestaque());
        ratingPedido.setProgressTintList(ColorStateList.valueOf(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
        txtComentario.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        btnEnviar.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        btnEnviar.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
        btnEnviar.setOnClickListener(v -> enviar());

        return view;
    }

    /**
     * No rating goes as 0; the server answers which ratings it accepts.
     */
    private void enviar() {
        AvaliacaoDelivery avaliacao = new AvaliacaoDelivery();
        avaliacao.setIdPedido(getArguments().getLong("idPedido"));
        // The cast drops any fraction, so a rating of 4.5 is sent as 4.
        avaliacao.setNota((int) ratingPedido.getRating());
        avaliacao.setComentario(txtComentario.getText().toString());
        new Request().avaliarPedido(this, avaliacao, true).execute();
    }

    /**
     * Request chooses this overload by the argument type, so the AvaliacaoDelivery and DTO
     * versions cannot be merged without changing how Request dispatches.
     */
    public void responseAvaliacaoPedidoSuccess(AvaliacaoDelivery avaliacao) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.avaliacao_obrigado), getString(R.string.avaliacao_obrigado_mensagem),
                (dialog, which) -> backClicked());
    }

    /**
     * Request.avaliarPedido reports its error through this overload, with the server's message.
     */
    public void responseAvaliacaoPedidoSuccess(DTO retorno) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), retorno.getMensagem());
    }

    public void backClicked() {
        // Leaves the rating screen for the home tab, whichever dialog led here.
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement the interface leaves onActivityInterface null, and
            // the failure is only logged.
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }
}
