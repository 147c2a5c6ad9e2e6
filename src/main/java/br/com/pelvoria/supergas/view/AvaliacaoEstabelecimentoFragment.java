/*
 * Shows and sends an establishment's rating questionnaire. newInstance puts the establishment id
 * and a fetch flag into the arguments. onCreateView applies the app colours, titles the screen
 * from the loyal client's matching establishment, and requests the questionnaire only when the
 * flag is set. responseQuestionarioSuccess builds one row per question and keeps each row's
 * RatingBar in notas, in question order. enviar reads those bars in the same order and sends them
 * with the comment. A successful send shows a thank-you dialog whose button returns to the home
 * tab through the activity interface.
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.Questionario;
import br.com.pelvoria.supergas.model.RespostaQuestionario;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab AVALIAR: the establishment's questionnaire, each question rated from 1 to 5, with an
 * optional comment.
 */
public class AvaliacaoEstabelecimentoFragment extends Fragment {

    /**
     * Holds one inflated row per question; it is emptied on each questionnaire response, so a
     * repeated response replaces the rows instead of adding to them.
     */
    private LinearLayout containerPerguntas;
    private EditText txtComentario;
    private Button btnEnviar;
    /**
     * Set only by responseQuestionarioSuccess; enviar reads its id, so sending depends on a
     * questionnaire having arrived.
     */
    private Questionario questionario;
    /**
     * Kept in the order of questionario.getPerguntas(), so position i of the list sent by enviar
     * is the answer to question i.
     */
    private final List<RatingBar> notas = new ArrayList<>();
    private OnActivityInterface onActivityInterface;

    /**
     * The id and flag go into the arguments Bundle, which the fragment still has after Android
     * re-creates it.
     */
    public static AvaliacaoEstabelecimentoFragment newInstance(Long idEstabelecimento, boolean obterQuestionario) {
        Bundle args = new Bundle();
        args.putLong("idEstabelecimento", idEstabelecimento);
        args.putBoolean("isObterQuestionario", obterQuestionario);
        AvaliacaoEstabelecimentoFragment fragment = new AvaliacaoEstabelecimentoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avaliacao_estabelecimento, container, false);
        TextView lblTitulo = view.findViewById(R.id.lblTituloAvaliacao);
        containerPerguntas = view.findViewById(R.id.containerPerguntas);
        txtComentario = view.findViewById(R.id.txtComentarioAvaliacao);
        btnEnviar = view.findViewById(R.id.btnEnviarAvaliacao);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();

        view.setBackgroundColor(cores.getCorBackgroundGeral());
        lblTitulo.setTextColor(cores.getCorTextoDestaque());
        txtComentario.setTextColor(cores.getCorTitulos());
        btnEnviar.setTextColor(cores.getCorFonteBotoes());
        btnEnviar.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        btnEnviar.setOnClickListener(v -> enviar());

        // Only the id is set on this object. It is the probe compared by equals against the
        // client's establishments, and it is what obterQuestionario receives.
        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setId(getArguments().getLong("idEstabelecimento"));
        for (Estabelecimento e : ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos()) {
            // If no establishment matches, the title keeps the layout's text; if several match,
            // the last one's name is used.
            if (e.equals(estabelecimento)) {
                lblTitulo.setText(getString(R.string.avaliacao_estabelecimento_titulo, e.getNome()));
            }
        }

        // When the flag is false, no request is made and the question container stays as inflated.
        if (getArguments().getBoolean("isObterQuestionario")) {
            new Request().obterQuestionario(this, estabelecimento).execute();
        }
        return view;
    }

    /**
     * Request calls this with the loaded questionnaire; the response fully rebuilds the rows and
     * the RatingBar list.
     */
    public void responseQuestionarioSuccess(Questionario questionario) {
        this.questionario = questionario;
        containerPerguntas.removeAllViews();
        notas.clear();
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        for (String pergunta : questionario.getPerguntas()) {
            View item = getLayoutInflater().inflate(R.layout.item_avaliacao_pergunta, containerPerguntas, false);
            TextView lblPergunta = item.findViewById(R.id.lblPergunta);
            RatingBar ratingPergunta = item.findViewById(R.id.ratingPergunta);
            lblPergunta.setText(pergunta);
            lblPergunta.setTextColor(cores.getCorTitulos());
            ratingPergunta.setProgressTintList(ColorStateList.valueOf(cores.getCorPadrao()));
            notas.add(ratingPergunta);
            containerPerguntas.addView(item);
        }
        // The send button is shown only after the rating bars exist.
        btnEnviar.setVisibility(View.VISIBLE);
    }

    public void responseQuestionarioError(DTO retorno) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), retorno.getMensagem());
    }

    /**
     * An unrated question goes as 0; the server answers which ratings it accepts.
     */
    private void enviar() {
        List<Integer> valores = new ArrayList<>();
        for (RatingBar ratingBar : notas) {
            // The float rating is cast to int, which drops any fraction: a rating of 3.5 is sent
            // as 3.
            valores.add((int) ratingBar.getRating());
        }
        RespostaQuestionario resposta = new RespostaQuestionario();
        resposta.setIdQuestionario(questionario.getId());
        // The client id comes from ApplicationContext's loyal client, not from the arguments.
        resposta.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        resposta.setNotas(valores);
        resposta.setComentario(txtComentario.getText().toString());
        new Request().enviarRespostaQuestionario(this, resposta).execute();
    }

    public void responseRespostaQuestionarioSuccess(RespostaQuestionario resposta) {
        // Dismissing the thank-you dialog runs backClicked, which opens the home tab.
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.avaliacao_obrigado), getString(R.string.avaliacao_obrigado_mensagem),
                (dialog, which) -> backClicked());
    }

    public void responseRespostaQuestionarioError(DTO retorno) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), retorno.getMensagem());
    }

    public void backClicked() {
        // The "TELA_INICIAL" key tells the activity which tab to show.
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement OnActivityInterface, the cast exception is logged
            // to Crashlytics and the field stays null.
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }
}
