/*
 * Lists the client's active addresses and routes each action on them through Request calls, whose
 * results come back in the response methods. The enderecos list is filtered by ativos both when
 * newInstance builds the screen and when a server reply arrives, and exibirEnderecos sets a fresh
 * adapter on it after each change. In order mode, read from the isPedindo argument, tapping a row
 * sets the order's address and returns to the basket; otherwise the row opens
 * EditarEnderecoFragment. A typed CEP or the device location is looked up, and the CEP reply opens
 * the form of a new address. A deletion is removed both from this list and from the client's set
 * in ApplicationContext. removerEndereco is also used by EditarEnderecoFragment.
 */
package br.com.pelvoria.supergas.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.RetornoCep;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The client's active addresses: edit, delete, add, look a CEP up or use the device location to
 * start a new address.
 */
public class EnderecosFragment extends Fragment {

    /**
     * The ArrayAdapter wraps this list, and each change to it is followed by exibirEnderecos.
     */
    private List<Endereco> enderecos = new ArrayList<>();
    private ListView listEnderecos;
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;

    /**
     * Copies the set into a list in the set's iteration order; a null set stays null, and ativos
     * turns it into an empty list.
     */
    public static EnderecosFragment newInstanceEnderecoSet(Set<Endereco> enderecos, boolean obterEnderecos, boolean isPedindo) {
        return newInstance(enderecos == null ? null : new ArrayList<>(enderecos), obterEnderecos, isPedindo, false);
    }

    /**
     * Not in order mode and with no location lookup.
     */
    public static EnderecosFragment newInstance(List<Endereco> enderecos, boolean obterEnderecos) {
        return newInstance(enderecos, obterEnderecos, false, false);
    }

    /**
     * obterEnderecos: reload the list from the server, with the delivery fee of the current
     * establishment. usarLocalizacao: look up the device location at once (after permission 128).
     * isPedindo: the address is chosen for the order being built; a tap returns to the basket
     * with it.
     */
    public static EnderecosFragment newInstance(List<Endereco> enderecos, boolean obterEnderecos, boolean isPedindo, boolean usarLocalizacao) {
        // The flags go into the Bundle and are read through getArguments, isPedindo on every tap
        // and on back. The list is held in a field.
        Bundle args = new Bundle();
        args.putBoolean("obterEnderecos", obterEnderecos);
        args.putBoolean("usarLocalizacao", usarLocalizacao);
        args.putBoolean("isPedindo", isPedindo);
        EnderecosFragment fragment = new EnderecosFragment();
        fragment.enderecos = ativos(enderecos);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enderecos, container, false);
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        view.setBackgroundColor(cores.getCorBackgroundGeral());

        EditText txtCep = view.findViewById(R.id.txtCep);
        txtCep.setTextColor(cores.getCorTitulos());
        TextView lblVazio = view.findViewById(R.id.lblVazio);
        lblVazio.setTextColor(cores.getCorSubtitulos());
        listEnderecos = view.findViewById(R.id.listEnderecos);
        listEnderecos.setEmptyView(lblVazio);
        // position indexes enderecos, the same list the adapter shows.
        listEnderecos.setOnItemClickListener((parent, view1, position, id) -> {
            if (isPedindo()) {
                // The chosen address is written into the order kept by the host, and backClicked
                // then returns to the basket.
                onCardapioInterface.getPedido().setEndereco(enderecos.get(position));
                backClicked();
            } else {
                abrirEdicao(enderecos.get(position));
            }
        });

        Button btnBuscarCep = view.findViewById(R.id.btnBuscarCep);
        Button btnUsarLocalizacao = view.findViewById(R.id.btnUsarLocalizacao);
        Button btnNovoEndereco = view.findViewById(R.id.btnNovoEndereco);
        for (Button botao : new Button[]{btnBuscarCep, btnUsarLocalizacao, btnNovoEndereco}) {
            botao.setTextColor(cores.getCorFonteBotoes());
            botao.setBackground(Util.getRadiusButton(15, cores.getCorPadrao()));
        }
        // Only the digits of the typed CEP are sent, so "12345-678" goes as "12345678".
        btnBuscarCep.setOnClickListener(v ->
                new Request().obterEndereco(this, txtCep.getText().toString().replaceAll("\\D", "")).execute());
        btnUsarLocalizacao.setOnClickListener(v -> {
            // Code 128: once granted, ManagerPresenter reopens this screen with usarLocalizacao.
            if (Util.isPermissaoConcedida(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, true, 128)) {
                buscarEnderecoLocalizacao();
            }
        });
        // A new Endereco has no id, so the form saves it as a new address.
        btnNovoEndereco.setOnClickListener(v -> abrirEdicao(new Endereco()));

        // The list given to newInstance shows at once; a reload asked for by obterEnderecos
        // replaces it when the reply arrives.
        exibirEnderecos();

        Bundle args = getArguments();
        if (args != null && args.getBoolean("obterEnderecos")) {
            obterEnderecos();
        }
        // Both flags may be set, and then both requests are started.
        if (args != null && args.getBoolean("usarLocalizacao")) {
            buscarEnderecoLocalizacao();
        }
        return view;
    }

    private void obterEnderecos() {
        ClienteFiel clienteFiel = ApplicationContext.getInstance().getClienteFiel();
        EstabelecimentoClassCache cache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
        // Uses the establishment in the cache first, then the client's first establishment, and
        // null when neither exists.
        Estabelecimento estabelecimento = cache != null && cache.getEstabelecimento() != null ? cache.getEstabelecimento()
                : Util.isNullOrEmpty(clienteFiel.getEstabelecimentos()) ? null : clienteFiel.getEstabelecimentos().get(0);
        // The fee needs an establishment; without one the given list stays.
        if (estabelecimento != null) {
            ClienteEstabelecimento clienteEstabelecimento = new ClienteEstabelecimento();
            clienteEstabelecimento.setIdCliente(clienteFiel.getCliente().getId());
            clienteEstabelecimento.setIdEstabelecimento(estabelecimento.getId());
            new Request().obterEnderecos(this, clienteEstabelecimento).execute();
        }
    }

    private void buscarEnderecoLocalizacao() {
        // A null location, or an IOException from the geocoder, leaves encontrados null. Only one
        // result is asked for.
        Location location = Util.getLocation(getActivity());
        List<Address> encontrados = null;
        if (location != null) {
            try {
                // Results are requested in Portuguese for Brazil.
                encontrados = new Geocoder(getActivity(), new Locale("pt", "BR"))
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // obterEndereco gives null when the address has no postal code.
        HttpRequest request = Util.isNullOrEmpty(encontrados) ? null : new Request().obterEndereco(this, encontrados.get(0));
        if (request != null) {
            request.execute();
        } else {
            // One message covers no location, a geocoder error, no result and a result that gives
            // no request.
            DialogSimples.mostrarMensagem(getActivity(), getString(R.string.ops), getString(R.string.endereco_localizacao_falha));
        }
    }

    private void exibirEnderecos() {
        // super.getView inflates item_endereco with lblTexto as its text view. linhaExcluivel then
        // overwrites that text with texto(endereco) and wires the delete icon to excluirEndereco
        // for that row's address.
        listEnderecos.setAdapter(new ArrayAdapter<Endereco>(getActivity(), R.layout.item_endereco, R.id.lblTexto, enderecos) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                Endereco endereco = getItem(position);
                return linhaExcluivel(EnderecosFragment.this, super.getView(position, convertView, parent), texto(endereco),
                        R.string.endereco_excluir_pergunta, (dialog, which) -> excluirEndereco(endereco));
            }
        });
    }

    /**
     * Fills a row of item_endereco or item_cartao_credito: the text, and a delete icon that asks
     * pergunta before running excluir.
     */
    static View linhaExcluivel(Fragment fragment, View linha, String texto, int pergunta, DialogInterface.OnClickListener excluir) {
        // Colors are read from ApplicationContext each time a row is filled. The question dialog
        // is shown on the fragment's activity, so the fragment must still be attached when the
        // icon is tapped.
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        TextView lblTexto = linha.findViewById(R.id.lblTexto);
        lblTexto.setText(texto);
        lblTexto.setTextColor(cores.getCorTitulos());
        ImageView imgExcluir = linha.findViewById(R.id.imgExcluir);
        imgExcluir.setColorFilter(cores.getCorPadrao());
        imgExcluir.setOnClickListener(v -> {
            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setMessage(fragment.getString(pergunta));
            dialogSimples.setBtConfirmar(fragment.getString(R.string.pagamento_excluir));
            dialogSimples.setBtCancelar(fragment.getString(R.string.texto_cancelar));
            dialogSimples.setAcaoConfirmar(excluir);
            dialogSimples.show(fragment.getActivity().getSupportFragmentManager());
        });
        return linha;
    }

    private String texto(Endereco endereco) {
        // juntar drops null or empty parts, so parts "A", null and "B" give "A, B" with no stray
        // separator. The city and state are joined by "/" first, and that result becomes one part
        // of the second line.
        String texto = juntar(", ", endereco.getLogradouro(), endereco.getNumero(), endereco.getComplemento()) + "\n"
                + juntar(" - ", endereco.getBairro(), juntar("/", endereco.getCidade(), endereco.getEstado()), endereco.getCep());
        if (endereco.getTaxaEntrega() != null) {
            // The fee line is added only when the address has a fee.
            texto += "\n" + getString(R.string.endereco_taxa_entrega, endereco.getTaxaEntrega());
        }
        return texto;
    }

    private static String juntar(String separador, String... partes) {
        // The separator goes before each kept part except the first; with no parts kept, the
        // result is an empty string.
        StringBuilder texto = new StringBuilder();
        for (String parte : partes) {
            if (!Util.isNullOrEmpty(parte)) {
                texto.append(texto.length() > 0 ? separador : "").append(parte);
            }
        }
        return texto.toString();
    }

    /**
     * deletarEndereco sets ativo=false on what it gets, so a copy keeps the client's address
     * intact if the call fails.
     */
    private void excluirEndereco(Endereco endereco) {
        Gson gson = new Gson();
        // A round trip through Gson's JSON gives a separate object with the same field values.
        new Request().deletarEndereco(this, gson.fromJson(gson.toJson(endereco), Endereco.class)).execute();
    }

    private void abrirEdicao(Endereco endereco) {
        onActivityInterface.getFragment(EditarEnderecoFragment.newInstance(endereco, isPedindo()), false, false);
    }

    public void responseEnderecosSuccess(ArrayList<Endereco> enderecos) {
        // The server reply is filtered too, so inactive addresses never show.
        this.enderecos = ativos(enderecos);
        exibirEnderecos();
    }

    public void responseEnderecosError(DTO dto) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), dto.getMensagem());
    }

    public void responseEnderecoDeletadoSuccess(Endereco endereco) {
        // Matches by id, because the object sent for deletion was a copy. The entry is removed
        // from the shown list and from the client's set.
        removerEndereco(enderecos, endereco.getId());
        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();
        if (cliente.getEnderecos() != null) {
            removerEndereco(cliente.getEnderecos(), endereco.getId());
        }
        exibirEnderecos();
    }

    public void responseEnderecoDeletadoError() {
        // The shown list is left unchanged, so the address stays visible.
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), getString(R.string.endereco_excluir_falha));
    }

    /**
     * Opens the form of a new address filled from the CEP and, when given, the device address.
     */
    public void responseEnderecoCepSuccess(RetornoCep retornoCep, Address address) {
        Endereco endereco = new Endereco();
        endereco.setCep(retornoCep.getCep());
        endereco.setLogradouro(retornoCep.getLogradouro());
        endereco.setBairro(retornoCep.getBairro());
        endereco.setCidade(retornoCep.getCidade());
        endereco.setEstado(retornoCep.getEstado());
        if (address != null) {
            // The device address supplies the street number; the coordinates are taken only when
            // both latitude and longitude are present.
            endereco.setNumero(address.getSubThoroughfare());
            if (address.hasLatitude() && address.hasLongitude()) {
                endereco.setLatitude(address.getLatitude());
                endereco.setLongitude(address.getLongitude());
            }
        }
        // Not in order mode, this opens the same form as tapping a row, with an address that has
        // no id.
        abrirEdicao(endereco);
    }

    public void responseEnderecosCepError(DTO dto) {
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.ops), dto.getMensagem());
    }

    /**
     * A null list gives an empty one; an address with ativo null counts as active.
     */
    private static List<Endereco> ativos(List<Endereco> enderecos) {
        // Builds a new list on every call, so the caller's list is never changed.
        List<Endereco> ativos = new ArrayList<>();
        if (enderecos != null) {
            for (Endereco endereco : enderecos) {
                // Boolean.FALSE.equals compares without unboxing, so a null ativo passes the test.
                if (!Boolean.FALSE.equals(endereco.getAtivo())) {
                    ativos.add(endereco);
                }
            }
        }
        return ativos;
    }

    /**
     * Removes the addresses with this id (Endereco has no equals).
     */
    static void removerEndereco(Collection<Endereco> enderecos, Long id) {
        Iterator<Endereco> iterator = enderecos.iterator();
        while (iterator.hasNext()) {
            // id must not be null, or equals throws; an address whose own id is null is never
            // removed.
            if (id.equals(iterator.next().getId())) {
                iterator.remove();
            }
        }
    }

    private boolean isPedindo() {
        // Read from the arguments each time; false when there are none.
        return getArguments() != null && getArguments().getBoolean("isPedindo");
    }

    public void backClicked() {
        if (isPedindo()) {
            // In order mode, back rebuilds the basket from the host's selected products; otherwise
            // it opens the "TELA_INICIAL" tab.
            onActivityInterface.getFragment(CestaPedidoFragment.newInstance(onCardapioInterface.getProdutosSelecionados()), false);
        } else {
            onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Both interfaces come from the same context; a failed cast is printed and logged to
            // Crashlytics.
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
