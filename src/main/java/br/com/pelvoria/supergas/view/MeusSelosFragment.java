/*
 * Lists the signed-in client's stamp cards and unredeemed gifts from the shared
 * ApplicationContext, one inflated row each, and lets the user act on them through the server.
 * onCreateView colours the screen and calls mostrarCartelas, which rebuilds every row from the
 * stored ClienteFiel. Cards whose stamps have reached their total get a release button, and every
 * gift gets a redeem button. Both actions send an HttpRequest. On success they show a dialog and
 * call atualizar, which reloads the client through the activity and redraws the rows. atualizar
 * needs the activity interface that onAttach stores.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.BrindeCliente;
import br.com.pelvoria.supergas.model.CartelaCliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

/**
 * Tab MEUS_SELOS: the client's stamp cards and the gifts still to redeem, as the signed-in client
 * carries them. A full card can be released into a gift, and a gift redeemed.
 */
public class MeusSelosFragment extends Fragment {

    /**
     * Holds the card rows followed by the gift rows; its child count decides whether the empty
     * label shows.
     */
    private LinearLayout containerCartelas;
    private TextView lblSemCartelas;
    /**
     * Set in onAttach and left null when the cast fails; atualizar reads it after every successful
     * action.
     */
    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meus_selos, container, false);
        containerCartelas = view.findViewById(R.id.containerCartelas);
        lblSemCartelas = view.findViewById(R.id.lblSemCartelas);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();

        view.setBackgroundColor(cores.getCorBackgroundGeral());
        lblSemCartelas.setTextColor(cores.getCorSubtitulos());

        // Rows are built at once from data already held in ApplicationContext; opening the screen
        // sends no request.
        mostrarCartelas();
        return view;
    }

    private void mostrarCartelas() {
        // Read again on each call, so once atualizar stores a new client the rows reflect it.
        ClienteFiel clienteFiel = ApplicationContext.getInstance().getClienteFiel();
        // Clearing first keeps rows from piling up when atualizar calls this again on the same
        // view.
        containerCartelas.removeAllViews();

        if (clienteFiel.getCartelas() != null) {
            for (CartelaCliente cartela : clienteFiel.getCartelas()) {
                // A card is complete once its stamps reach the total: 10 of 10 or 11 of 10 gets
                // the button, 9 of 10 does not.
                boolean completa = cartela.getQuantidadeSelos() >= cartela.getTotalSelos();
                // A null button text leaves the row without an action, so the listener for an
                // incomplete card is never attached. The listener ignores the card, because
                // liberarCartela sends only the client id.
                View item = adicionarItem(nomeEstabelecimento(clienteFiel, cartela.getIdEstabelecimento()),
                        getString(R.string.selo_progresso, cartela.getQuantidadeSelos(), cartela.getTotalSelos())
                                + "\n" + getString(R.string.selo_brinde, cartela.getBrinde()),
                        completa ? getString(R.string.selo_liberar_cartela) : null, v -> liberarCartela());
                // The bar is scaled to the card's own total, so 3 of 10 stamps fills three tenths
                // in the app's main colour.
                ProgressBar progressSelos = item.findViewById(R.id.progressSelos);
                progressSelos.setMax(cartela.getTotalSelos());
                progressSelos.setProgress(cartela.getQuantidadeSelos());
                progressSelos.setProgressTintList(ColorStateList.valueOf(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
            }
        }

        if (clienteFiel.getBrindes() != null) {
            for (BrindeCliente brinde : clienteFiel.getBrindes()) {
                // Each lambda captures its own gift, so a button redeems the gift of the row it
                // sits on.
                View item = adicionarItem(getString(R.string.selo_brinde_disponivel), brinde.getDescricao(),
                        getString(R.string.selo_resgatar_brinde), v -> resgatarBrinde(brinde));
                // Gift rows reuse the card layout, so its bar is hidden.
                item.findViewById(R.id.progressSelos).setVisibility(View.GONE);
            }
        }

        // Shown only when neither list added a row, which includes both lists being null.
        lblSemCartelas.setVisibility(containerCartelas.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One row; the button shows only when there is an action (textoBotao not null).
     */
    private View adicionarItem(String titulo, String detalhe, String textoBotao, View.OnClickListener acao) {
        // Inflated with the container as parent but not attached, so layout params come from it
        // and the addView below adds the row once.
        View item = getLayoutInflater().inflate(R.layout.item_meus_selos, containerCartelas, false);
        TextView lblTitulo = item.findViewById(R.id.lblTituloCartela);
        TextView lblDetalhe = item.findViewById(R.id.lblDetalheCartela);
        Button btnAcao = item.findViewById(R.id.btnAcaoCartela);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();

        lblTitulo.setText(titulo);
        lblDetalhe.setText(detalhe);
        lblTitulo.setTextColor(cores.getCorTitulos());
        lblDetalhe.setTextColor(cores.getCorSubtitulos());
        // Without text the button keeps whatever visibility the layout gives it; this method never
        // hides it.
        if (textoBotao != null) {
            btnAcao.setText(textoBotao);
            btnAcao.setTextColor(cores.getCorFonteBotoes());
            btnAcao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
            btnAcao.setOnClickListener(acao);
            btnAcao.setVisibility(View.VISIBLE);
        }
        containerCartelas.addView(item);
        return item;
    }

    private String nomeEstabelecimento(ClienteFiel clienteFiel, Long idEstabelecimento) {
        if (clienteFiel.getEstabelecimentos() != null) {
            for (Estabelecimento estabelecimento : clienteFiel.getEstabelecimentos()) {
                // Linear search; the ids are compared with equals, so two Long objects of the same
                // value match.
                if (estabelecimento.getId().equals(idEstabelecimento)) {
                    return estabelecimento.getNome();
                }
            }
        }
        // Used when the client has no establishment list or none has this id.
        return getString(R.string.aba_meus_selos);
    }

    /**
     * The server releases the client's full card into a gift to redeem.
     */
    private void liberarCartela() {
        // Only the client id goes to the server, which chooses the full card to release.
        Long idCliente = ApplicationContext.getInstance().getClienteFiel().getCliente().getId();
        HttpRequest request = new Request().resgatarCartela(getActivity(), idCliente, true);
        // The handlers are registered before execute, so they are in place when the response
        // arrives.
        request.onPostExecute(() -> {
            // On success the response is a CartelaCliente, whose gift fills the dialog message.
            CartelaCliente cartela = (CartelaCliente) request.getRetorno();
            DialogSimples.mostrarMensagem(getActivity(), getString(R.string.selo_cartela_liberada), getString(R.string.selo_cartela_liberada_mensagem, cartela.getBrinde()));
            atualizar();
        });
        // On failure the response is read as a DTO, and its message is shown.
        request.onError(() -> DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), ((DTO) request.getRetorno()).getMensagem()));
        request.execute();
    }

    private void resgatarBrinde(BrindeCliente brinde) {
        // The whole gift is sent; the BrindeCliente that comes back supplies the dialog text.
        HttpRequest request = new Request().resgatarBrinde(getActivity(), brinde, true);
        request.onPostExecute(() -> {
            BrindeCliente resgatado = (BrindeCliente) request.getRetorno();
            DialogSimples.mostrarMensagem(getActivity(), getString(R.string.selo_brinde_resgatado), getString(R.string.selo_brinde_resgatado_mensagem, resgatado.getDescricao()));
            atualizar();
        });
        request.onError(() -> DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), ((DTO) request.getRetorno()).getMensagem()));
        request.execute();
    }

    /**
     * Reloads the signed-in client. The activity's success handler only stores the client, so it
     * is replaced by one that stores it and shows the cards again; its error handler stays.
     */
    private void atualizar() {
        // The request comes from the activity, so its target and its error handler are the
        // activity's.
        HttpRequest request = onActivityInterface.refreshBackgroundParams();
        request.onPostExecute(() -> {
            // Stored before the redraw because mostrarCartelas reads the client from
            // ApplicationContext, not from the response.
            ApplicationContext.getInstance().setClienteFiel((ClienteFiel) request.getRetorno());
            mostrarCartelas();
        });
        request.execute();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A failed cast is printed and reported to Crashlytics instead of being thrown.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }
}
