/*
 * Shows one menu product with the options picked for it, lets the user set a quantity and a note,
 * and on confirmation hands an ItemPedido to the host's cardapio interface before switching back
 * to the menu. newInstance stores the establishment, product and options in plain fields that
 * onCreateView reads, so the fragment has to be built through it. The unit price is fixed once,
 * when the view is built. The quantity field is shared by the three button listeners and a refresh
 * runnable, which rewrites the quantity label and the total on the add button. backClicked returns
 * to the options screen when the product has options, and otherwise to the menu.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Quantity and note of a product with its chosen options; adding it puts an ItemPedido in the
 * basket and goes back to the menu.
 */
public class ConfirmarProdutoFragment extends Fragment {

    /**
     * Host callbacks used for navigation, cast from the context in onAttach.
     */
    private OnActivityInterface onActivityInterface;
    /**
     * Host callbacks that receive the finished item in the add button's listener.
     */
    private OnCardapioInterface onCardapioInterface;
    private Estabelecimento estabelecimento;
    private ItemCardapio produto;
    private List<OpcaoItemCardapio> opcoes;
    /**
     * Starts at 1, and the minus button never takes it below 1, so an added item always has at
     * least one unit.
     */
    private int quantidade = 1;

    /**
     * The arguments go into fields, not a Bundle. opcoes is iterated in onCreateView, so it must
     * be a list (possibly empty), not null.
     */
    public static ConfirmarProdutoFragment newInstance(Estabelecimento estabelecimento, ItemCardapio produto, List<OpcaoItemCardapio> opcoes) {
        ConfirmarProdutoFragment fragment = new ConfirmarProdutoFragment();
        fragment.estabelecimento = estabelecimento;
        fragment.produto = produto;
        fragment.opcoes = opcoes;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirmar_produto, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        // The unit price is the product's plus its options', as Util.repetirPedido counts it.
        double precoUnitario = produto.getPreco() != null ? produto.getPreco() : 0;
        // A missing description counts as empty text and a missing price as zero, so the text and
        // the sum always start from a value. Each option then adds its price and a new line with
        // its name. Example: a product at 10.0 with options at 2.5 and 1.0 gives 13.5.
        StringBuilder descricao = new StringBuilder(produto.getDescricao() != null ? produto.getDescricao() : "");
        for (OpcaoItemCardapio opcao : opcoes) {
            precoUnitario += opcao.getPreco() != null ? opcao.getPreco() : 0;
            descricao.append("\n").append(opcao.getNome());
        }
        // Copied into a final local so the lambdas below can capture it.
        final double valorUnitario = precoUnitario;

        TextView lblNome = view.findViewById(R.id.lblNome);
        lblNome.setText(produto.getNome());
        lblNome.setTextColor(cores.getCorTitulos());
        TextView lblDescricao = view.findViewById(R.id.lblDescricao);
        // trim drops the leading newline left when the product has no description but options
        // follow.
        lblDescricao.setText(descricao.toString().trim());
        lblDescricao.setTextColor(cores.getCorSubtitulos());
        TextView lblPreco = view.findViewById(R.id.lblPreco);
        lblPreco.setText(CardapioAdapter.formatarValor(valorUnitario));
        lblPreco.setTextColor(cores.getCorTextoDestaque());
        TextView lblQuantidade = view.findViewById(R.id.lblQuantidade);
        lblQuantidade.setTextColor(cores.getCorTitulos());
        EditText txtObservacao = view.findViewById(R.id.txtObservacao);
        Button btnMenos = view.findViewById(R.id.btnMenos);
        Button btnMais = view.findViewById(R.id.btnMais);
        Button btnAdicionar = view.findViewById(R.id.btnAdicionar);
        // The minus, plus and add buttons all get the same font color and rounded background.
        for (Button botao : new Button[]{btnMenos, btnMais, btnAdicionar}) {
            botao.setTextColor(cores.getCorFonteBotoes());
            botao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        }

        // Refreshes the quantity label and the total on the add button together. It runs once
        // right away, so both show quantity 1 before any click. Example: a unit price of 13.5 at
        // quantity 3 shows 40.5, formatted by CardapioAdapter.formatarValor.
        Runnable atualizar = () -> {
            lblQuantidade.setText(String.valueOf(quantidade));
            btnAdicionar.setText(getString(R.string.cardapio_adicionar, CardapioAdapter.formatarValor(valorUnitario * quantidade)));
        };
        atualizar.run();
        btnMenos.setOnClickListener(v -> {
            // At quantity 1 a click does nothing, not even a refresh.
            if (quantidade > 1) {
                quantidade--;
                atualizar.run();
            }
        });
        btnMais.setOnClickListener(v -> {
            quantidade++;
            atualizar.run();
        });
        // Builds the item from the current quantity, the same options list and the unit price with
        // the options included. A note that is blank after trimming is stored as null rather than
        // as an empty string.
        btnAdicionar.setOnClickListener(v -> {
            ItemPedido item = new ItemPedido();
            item.setItemCardapio(produto);
            item.setQuantidade(quantidade);
            item.setOpcoes(opcoes);
            String observacao = txtObservacao.getText().toString().trim();
            item.setObservacao(observacao.isEmpty() ? null : observacao);
            item.setValorUnitario(valorUnitario);
            onCardapioInterface.addProduto(item);
            // Util.dismissKeyboard runs before the menu replaces this screen, which holds the note
            // field.
            Util.dismissKeyboard(getActivity());
            onActivityInterface.getFragment(CardapioNovoFragment.newInstance(estabelecimento, false), false, false);
        });
        return view;
    }

    public void backClicked() {
        // A product whose option list is null or empty goes straight back to the menu. Otherwise
        // it goes back to OpcoesFragment for the same product.
        Fragment anterior = Util.isNullOrEmpty(produto.getOpcoes())
                ? CardapioNovoFragment.newInstance(estabelecimento, false)
                : OpcoesFragment.newInstance(estabelecimento, produto);
        onActivityInterface.getFragment(anterior, false, false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both interfaces are cast from the same context, so the host activity is expected to
        // implement both. A failed cast is printed and logged to Crashlytics.
        try {
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
