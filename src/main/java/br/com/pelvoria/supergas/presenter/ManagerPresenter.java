/*
 * Runs the logic behind the main activity. It holds the order being built and its selected items,
 * refreshes the logged-in customer through a login request, and saves or clears the login data in
 * SharedPreferences. It also builds the bottom-menu tabs from the app settings kept in the
 * ApplicationContext singleton. Most methods read that singleton, pick a case and call back into
 * the ManagerActivity given to the constructor. setTelasAcoesRodape fills posicoesItensRodape and
 * possuiPerfil, which the menu-selection and toolbar methods read later, so it has to run first.
 * setManagerViewModel must run before definirCodigoMesa, and onDestroy nulls the view, so no view
 * call may follow it.
 */
package br.com.pelvoria.supergas.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import br.com.pelvoria.supergas.ManagerActivity;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.ScannerFragment;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.EnderecosFragment;
import br.com.pelvoria.supergas.view.ScannerPedidoMesaFragment;
import br.com.pelvoria.supergas.viewmodel.ViewModelMesa;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerPresenter {

    /**
     * Every UI callback goes to this activity, and it is also the Context for preferences, files
     * and toasts; onDestroy sets it to null.
     */
    private ManagerActivity view;
    /**
     * Null until setManagerViewModel runs and again after onDestroy.
     */
    private ViewModelMesa managerViewModelMesa;
    private Pedido pedido;
    /**
     * Set to true by mapearTelasDefinirIcones when any tab is "PERFIL"; it then makes both toolbar
     * methods act whatever the design is.
     */
    private boolean possuiPerfil = false;
    /**
     * The items of the order being built; addProduto gives each one an id equal to its index when
     * it is added.
     */
    private List<ItemPedido> itensSelecionados = new ArrayList<>();
    /**
     * Maps a bottom-menu position to the screen key of that tab; positions start at 0 and count
     * only tabs that are not "VAZIO".
     */
    private HashMap<Integer, String> posicoesItensRodape = new HashMap<>();

    public ManagerPresenter(ManagerActivity view) {
        this.view = view;
        // Firebase is initialized with the application context before any other Firebase call in
        // this class; the analytics instance is fetched but not kept.
        FirebaseApp.initializeApp(view.getApplicationContext());
        FirebaseAnalytics.getInstance(this.view);
    }

    public HashMap<Integer, String> getPosicoesItensRodape() {
        return posicoesItensRodape;
    }

    /**
     * Requires setManagerViewModel to have run, since managerViewModelMesa is null until then.
     */
    public void definirCodigoMesa(String codigo) {
        managerViewModelMesa.setCodigoMesa(codigo);
    }

    public void setManagerViewModel() {
        // The model is scoped to the activity, so fragments that ask the provider with the same
        // activity get this same instance.
        managerViewModelMesa = ViewModelProviders.of(view).get(ViewModelMesa.class);
    }

    public List<ItemPedido> getProdutosSelecionados() {
        return itensSelecionados;
    }

    /**
     * Keeps the caller's list reference itself, so later addProduto calls change that same list.
     */
    public void setProdutosSelecionados(List<ItemPedido> produtosSelecionados) {
        this.itensSelecionados = produtosSelecionados;
    }

    /**
     * Recreates the list if it was set to null through setProdutosSelecionados.
     */
    public void addProduto(ItemPedido item) {
        if (this.itensSelecionados == null) {
            this.itensSelecionados = new ArrayList<>();
        }

        // The id is the list size before insertion: with two items already present, the new item
        // gets id 2. Ids match positions only while items are only appended.
        item.setId((long) this.itensSelecionados.size());

        this.itensSelecionados.add(item);
    }

    public List<ItemPedido> getItens() {
        return this.itensSelecionados;
    }

    /**
     * contains and indexOf use ItemPedido.equals, so this returns the stored instance equal to the
     * argument, which may be a different object; it returns null when the list is null or holds no
     * equal item.
     */
    public ItemPedido getProduto(ItemPedido item) {
        if (itensSelecionados == null) {
            return null;
        }

        if (this.itensSelecionados.contains(item)) {
            return this.itensSelecionados.get(this.itensSelecionados.indexOf(item));
        }

        return null;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    public Pedido getPedido() {
        return this.pedido;
    }

    /**
     * Resets the order, the cached establishment and the item list to an empty list.
     */
    public void limparTodosDadosPedido() {
        this.pedido = null;
        ApplicationContext.getInstance().setEstabelecimentoClassCache(null);
        this.itensSelecionados = new ArrayList<>();

        // The view-model call is guarded because the field is null before setManagerViewModel and
        // after onDestroy; the exception is logged to Crashlytics instead of being thrown.
        try {
            managerViewModelMesa.setPedindo(false);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends a login request built from getClienteFielToRefresh. On success it first clears the
     * order data, then stores the response and shows the "updated" toast. Unlike
     * refreshBackgroundParams, it attaches no onError handler.
     */
    public void refresh() {
        ClienteFiel clienteFiel = getClienteFielToRefresh();

        final HttpRequest request = new br.com.pelvoria.supergas.requests.Request().requestLogin(view, clienteFiel, true);
        request.onPostExecute(() -> {
            limparTodosDadosPedido();

            responseRefreshSuccess((ClienteFiel) request.getRetorno(), true);
        });
        request.execute();
    }

    /**
     * Stores the refreshed customer in the singleton and copies its login fields into preferences,
     * which getClienteFielToRefresh reads on the next refresh.
     */
    public void responseRefreshSuccess(ClienteFiel clienteFielResponse, boolean exibirMensagem) {
        // A null phone becomes "", so the replace chain below never runs on null.
        String telefone = !Util.isNull(clienteFielResponse.getCliente().getTelefone()) ? clienteFielResponse.getCliente().getTelefone() : "";
        // Strips parentheses, hyphens and spaces, for example "(11) 9876-5432" becomes
        // "1198765432".
        telefone = telefone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

        ApplicationContext.getInstance().setClienteFiel(clienteFielResponse);

        // The header token is derived from the customer code through Util.criptografarToken and
        // saved under tokenCabecalhoUsuario.
        String tokenCabecalho = Util.criptografarToken(clienteFielResponse.getCliente().getCodigo());

        SharedPreferences prefs = view.getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("emailUsuario", clienteFielResponse.getCliente().getEmail());
        editor.putString("senhaUsuario", clienteFielResponse.getCliente().getHashSenha());
        editor.putString("nomeUsuario", clienteFielResponse.getCliente().getNome());
        editor.putString("facebookIDUsuario", clienteFielResponse.getCliente().getFacebookId());
        editor.putString("telefoneUsuario", telefone);
        editor.putString("tokenCabecalhoUsuario", tokenCabecalho);
        // apply writes the preferences in the background, so this method returns before they reach
        // disk.
        editor.apply();

        if (exibirMensagem) {
            Toast.makeText(view, view.getString(R.string.atualizado), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the request without executing it, so the caller must call execute. On success it
     * only updates the singleton: no preferences, no order reset and no toast. On error the
     * returned DTO goes to view.responseLoginError.
     */
    public HttpRequest refreshBackgroundParams() {
        ClienteFiel clienteFiel = getClienteFielToRefresh();

        final HttpRequest request = new br.com.pelvoria.supergas.requests.Request().requestLogin(view, clienteFiel, true);
        request.onPostExecute(() -> {
            ClienteFiel clienteFielResponse = (ClienteFiel) request.getRetorno();
            ApplicationContext.getInstance().setClienteFiel(clienteFielResponse);
        });
        request.onError(() -> {
            DTO retorno = (DTO) request.getRetorno();
            view.responseLoginError(retorno);
        });

        return request;
    }

    /**
     * The toolbar is hidden when a PERFIL tab exists or the design is one of the three designs
     * that start without a menu; setBackOnToolbar uses the same condition.
     */
    public void hiddeBackToolbar() {
        int design = ApplicationContext.getInstance().getAplicativoDados().getDesign();

        if (possuiPerfil || design == Constantes.DESIGN_TELA_INICIAL_SEM_TEXTO_SEM_MENU || design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_FIXO
                || design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_ADAPTAVEL) {
            view.hiddeBackToolbar();
        }
    }

    public void setBackOnToolbar() {
        int design = ApplicationContext.getInstance().getAplicativoDados().getDesign();
        if (possuiPerfil || design == Constantes.DESIGN_TELA_INICIAL_SEM_TEXTO_SEM_MENU
                || design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_FIXO
                || design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_ADAPTAVEL) {

            // The back arrow is shown only while the bottom menu is hidden.
            if (!view.isMenuInferiorVisible()) {
                view.setBackOnToolbar();
            }
        }
    }

    // CALLBACK DO RETORNO DE PERMISSOES
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // An empty grantResults array is treated the same as a denial. Codes 111 and 222 each open
        // a scanner fragment or show the camera-permission toast, code 128 opens the address list
        // or shows the location-permission toast, and any other code is ignored.
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (this.view != null) {
                        this.view.exibirTela(new ScannerFragment());
                    }

                } else {
                    Toast.makeText(this.view, R.string.texto_permissao_camera, Toast.LENGTH_LONG).show();
                }
                break;
            case 128:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (this.view != null) {
                        // Reads the cached customer directly, so a customer must be logged in when
                        // code 128 is granted.
                        Set enderecos = ApplicationContext.getInstance().getClienteFiel().getCliente().getEnderecos();
                        List listEnderecos = null;
                        if (enderecos != null) {
                            // The set is copied into a list in its iteration order; when the
                            // customer has no address set, null is passed to the fragment.
                            listEnderecos = new ArrayList(enderecos);
                        }

                        EnderecosFragment fragment = EnderecosFragment.newInstance(listEnderecos, false, false, true);
                        this.view.getFragment(fragment, false, false);
                    }
                } else {
                    Toast.makeText(this.view, R.string.texto_permissao_local, Toast.LENGTH_LONG).show();
                }
                break;
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (this.view != null) {
                        this.view.exibirTela(new ScannerPedidoMesaFragment());
                    }

                } else {
                    Toast.makeText(this.view, R.string.texto_permissao_camera, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Serializes the whole ApplicationContext with Gson on a new thread and writes it to a private
     * file, replacing its contents. Failures are logged and not rethrown, and the caller does not
     * wait for the write.
     */
    public void salvarDadosArquivo() {
        new Thread(() -> {
            try {
                ApplicationContext app = ApplicationContext.getInstance();
                Gson gson = new Gson();
                String json = gson.toJson(app);

                FileOutputStream fos = this.view.openFileOutput(Constantes.ARQUIVO_CACHE_DADOS, Context.MODE_PRIVATE);
                fos.write(json.getBytes());
                fos.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Logs out by clearing the cached customer, main address, establishment cache and header
     * token, then blanking the saved login keys.
     */
    public void sair() {
        ApplicationContext.getInstance().setClienteFiel(null);
        ApplicationContext.getInstance().setEnderecoPrincipal(null);
        ApplicationContext.getInstance().setEstabelecimentoClassCache(null);

        ApplicationContext.getInstance().setTokenHeaderUsuario(null);

        SharedPreferences prefs = view.getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("emailUsuario", null);
        editor.putString("senhaUsuario", null);
        editor.putString("nomeUsuario", null);
        editor.putString("facebookIDUsuario", null);
        editor.putString("telefoneUsuario", null);
        // The token key is set to "" rather than removed like the other keys, and
        // primeiraVezUsuario is forced to false.
        editor.putString("tokenCabecalhoUsuario", "");
        editor.putBoolean("primeiraVezUsuario", false);
        editor.apply();

        // The Facebook session is closed only when one exists; the Firebase sign-out below always
        // runs.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
        }

        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Builds the minimal login payload for a refresh: email from the cached customer, plus the
     * password hash, Facebook id and phone saved by responseRefreshSuccess. It needs a cached
     * ClienteFiel, because its email is read without a null check.
     */
    public ClienteFiel getClienteFielToRefresh() {
        ClienteFiel clienteFiel = ApplicationContext.getInstance().getClienteFiel();
        // When no location is available, localizacao stays empty and is not used.
        Location location = Util.getLocation(view);

        Localizacao localizacao = new Localizacao();
        if (location != null) {
            localizacao.setLatitude(location.getLatitude());
            localizacao.setLongitude(location.getLongitude());
        }

        SharedPreferences prefs = view.getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String senha = prefs.getString("senhaUsuario", null);
        String facebookId = prefs.getString("facebookIDUsuario", null);
        String telefone = prefs.getString("telefoneUsuario", null);

        Cliente cliente = new Cliente();
        cliente.setEmail(clienteFiel.getCliente().getEmail());
        cliente.setHashSenha(senha);
        cliente.setFacebookId(facebookId);
        cliente.setTelefone(telefone);
        cliente.setAppNome("supergas");
        cliente.setPlataforma("supergas");

        ClienteFiel clienteFielToRefresh = new ClienteFiel();
        // The device's location when known, else the one already stored on the cached client.
        clienteFielToRefresh.setLocalizacao(location != null ? localizacao : clienteFiel.getLocalizacao());
        clienteFielToRefresh.setCliente(cliente);
        return clienteFielToRefresh;
    }

    /**
     * find takes priority over position. With the map {0:"DELIVERY", 1:"ONDE_USAR"} and find
     * "ONDE_USAR", menu 1 is selected. If find is not in the map, nothing is selected and position
     * is ignored. A position is used only when find is null, and only in the range 0 to 4, one
     * index per tab slot.
     */
    public void selecionarItemMenuInferior(String find, Integer position) {
        if (find != null) {
            if (getPosicoesItensRodape().containsValue(find)) {
                Set<Map.Entry<Integer, String>> set = getPosicoesItensRodape().entrySet();
                for (Map.Entry<Integer, String> entry : set) {
                    if (entry.getValue().equals(find)) {
                        position = entry.getKey();
                        view.selectMenu(position);
                        break;
                    }
                }
            }
        } else if (position != null) {
            if (position >= 0 && position <= 4) {
                view.selectMenu(position);
            }
        }
    }

    /**
     * Returns the key of the first entry, in map iteration order, whose value equals any of the
     * given names. It returns 0 when nothing matches or the map is null, so 0 means both "first
     * tab" and "not found".
     */
    public Integer getPositionItemRodape(HashMap<Integer, String> hashMap, String... find) {
        List<String> findArrayList = new ArrayList<String>(Arrays.asList(find));

        Integer position = 0;

        if (hashMap != null) {
            Set<Map.Entry<Integer, String>> set = hashMap.entrySet();


            for (Map.Entry<Integer, String> entry : set) {
                if (findArrayList.contains(entry.getValue())) {
                    position = entry.getKey();
                    break;
                }
            }
        }

        return position == null ? 0 : position;
    }

    /**
     * Has no break, so when several entries are "TELA_INICIAL" the last one iterated wins. Returns
     * null when there is none, unlike getPositionItemRodape, which returns 0.
     */
    public Integer getPositionTelaInicial(HashMap<Integer, String> hashMap) {
        Integer position = null;

        if (hashMap != null) {
            Set<Map.Entry<Integer, String>> set = hashMap.entrySet();
            for (Map.Entry<Integer, String> entry : set) {
                if (entry.getValue().equals("TELA_INICIAL")) {
                    position = entry.getKey();
                }
            }
        }

        return position;
    }

    /**
     * Every argument must be non-null, because equals is called on each; setTelasAcoesRodape fills
     * every empty slot before calling this.
     */
    private void mapearTelasDefinirIcones(String primeiraAba, String segundaAba, String terceiraAba, String quartaAba, String quintaAba) {
        // Holds the view ids of the five bottom-menu slots, in display order.
        final int[] IDS_ABAS = {R.id.primeira_aba, R.id.segunda_aba, R.id.terceira_aba, R.id.quarta_aba, R.id.quinta_aba};

        final List<String> telas = new ArrayList<>();
        telas.add(primeiraAba);
        telas.add(segundaAba);
        telas.add(terceiraAba);
        telas.add(quartaAba);
        telas.add(quintaAba);

        // Tabs marked "VAZIO" are skipped and the rest are packed together: the tabs A, VAZIO, B,
        // VAZIO, C map to {0:A, 1:B, 2:C}. The map is not cleared first, so a later call
        // overwrites keys from 0 upward.
        int i = -1;
        for (String tela : telas) {
            if (!tela.equals("VAZIO")) {
                posicoesItensRodape.put(++i, tela);
            }
        }

        // Indice da proxima aba visivel no menu inferior
        int indiceAba = -1;
        if (!primeiraAba.equals("VAZIO")) {
            // The shared counter puts the Nth visible tab in IDS_ABAS[N]. The menu extras follow
            // the slots as first to MENU1, second to MENU2, third to none, fourth to MENU3 and
            // fifth to MENU4.
            view.setIconMenuInferior(view.getOptionsMenuInferior(), primeiraAba, IDS_ABAS[(++indiceAba)],
                    ApplicationContext.getInstance().getAplicativoDados().getMENU1());
        }
        if (!segundaAba.equals("VAZIO")) {
            view.setIconMenuInferior(view.getOptionsMenuInferior(), segundaAba, IDS_ABAS[(++indiceAba)],
                    ApplicationContext.getInstance().getAplicativoDados().getMENU2());
        }
        if (!terceiraAba.equals("VAZIO")) {
            view.setIconMenuInferior(view.getOptionsMenuInferior(), terceiraAba, IDS_ABAS[(++indiceAba)], null);
        }
        if (!quartaAba.equals("VAZIO")) {
            view.setIconMenuInferior(view.getOptionsMenuInferior(), quartaAba, IDS_ABAS[(++indiceAba)],
                    ApplicationContext.getInstance().getAplicativoDados().getMENU3());
        }
        if (!quintaAba.equals("VAZIO")) {
            view.setIconMenuInferior(view.getOptionsMenuInferior(), quintaAba, IDS_ABAS[(++indiceAba)],
                    ApplicationContext.getInstance().getAplicativoDados().getMENU4());
        }

        // A PERFIL tab hides the icon menu and turns on the toolbar behaviour that possuiPerfil
        // controls.
        if (posicoesItensRodape.containsValue("PERFIL")) {
            view.hiddeIconMenu();
            possuiPerfil = true;
        }
    }

    /**
     * Chooses the five tab screens from the app settings, fills empty slots with defaults that
     * depend on delivery support and design, then builds the menu and opens the first screen.
     */
    public void setTelasAcoesRodape() {
        boolean apenasDelivery = ApplicationContext.getInstance().getAplicativoDados().isApenasDelivery();
        // Delivery-only apps get one tab (ACAO1, or "DELIVERY" when empty) and open that screen
        // directly with the bottom menu hidden.
        if (apenasDelivery) {
            String primeiraAba = ApplicationContext.getInstance().getAplicativoDados().getACAO1();
            if (Util.isNullOrEmpty(primeiraAba)) {
                primeiraAba = "DELIVERY";
            }

            String segundaAba = "VAZIO";
            String terceiraAba = "VAZIO";
            String quartaAba = "VAZIO";
            String quintaAba = "VAZIO";

            mapearTelasDefinirIcones(primeiraAba, segundaAba, terceiraAba, quartaAba, quintaAba);

            String telaInicial = primeiraAba;
            boolean isDefineMenuInferiorVisivel = false;
            boolean isTelaPedidos = true;
            view.getFragmentsPrincipais(telaInicial, isDefineMenuInferiorVisivel, isTelaPedidos);
        } else {
            String primeiraAba = ApplicationContext.getInstance().getAplicativoDados().getACAO1();
            String segundaAba = ApplicationContext.getInstance().getAplicativoDados().getACAO2();
            String terceiraAba = ApplicationContext.getInstance().getAplicativoDados().getACAO3();
            String quartaAba = ApplicationContext.getInstance().getAplicativoDados().getACAO4();
            String quintaAba = ApplicationContext.getInstance().getAplicativoDados().getACAO5();
            int design = ApplicationContext.getInstance().getAplicativoDados().getDesign();
            boolean isPossuiDelivery = ApplicationContext.getInstance().getAplicativoDados().isPossuiDelivery();
            if (isPossuiDelivery) {
                // Emptiness is recorded before the defaults below are applied, so the design
                // branches still see which slots were empty in the settings.
                boolean primeiraEhVazio = Util.isNullOrEmpty(primeiraAba);
                boolean segundaEhVazio = Util.isNullOrEmpty(segundaAba);
                boolean terceiraEhVazio = Util.isNullOrEmpty(terceiraAba);
                boolean quartaEhVazio = Util.isNullOrEmpty(quartaAba);
                boolean quintaEhVazio = Util.isNullOrEmpty(quintaAba);

                if (primeiraEhVazio) {
                    primeiraAba = "DELIVERY";
                }

                if (segundaEhVazio) {
                    segundaAba = "ONDE_USAR";
                }

                if (terceiraEhVazio) {
                    terceiraAba = "CARIMBAR";
                }

                if (quartaEhVazio) {
                    quartaAba = "PROMOCAO";
                }

                if (quintaEhVazio) {
                    quintaAba = "MEUS_SELOS";
                }

                // This design ignores the configured actions and uses a fixed set of five tabs.
                if (design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_FIXO) {
                    primeiraAba = "TELA_INICIAL";
                    segundaAba = "PROMOCAO_E_FIDELIDADE";
                    terceiraAba = "CARIMBAR";
                    quartaAba = "PEDIDOS";
                    quintaAba = "PERFIL";
                } else if (design == Constantes.DESIGN_TELA_INICIAL_SEM_MENU_ADAPTAVEL) {
                    if (primeiraEhVazio) {
                        primeiraAba = "TELA_INICIAL";
                    }

                    if (segundaEhVazio) {
                        segundaAba = "PROMOCAO_E_FIDELIDADE";
                    }

                    if (quartaEhVazio) {
                        quartaAba = "PEDIDOS";
                    }

                    if (quintaEhVazio) {
                        quintaAba = "PERFIL";
                    }
                } else if (design == Constantes.DESIGN_TELA_INICIAL_ORDEM_ANTIGA) {
                    if (primeiraEhVazio) {
                        primeiraAba = "PROMOCAO_E_FIDELIDADE";
                    }

                    // An empty fourth slot becomes "VAZIO", so that tab is dropped and the fifth
                    // one moves into its place.
                    if (quartaEhVazio) {
                        quartaAba = "VAZIO";
                    }

                    if (quintaEhVazio) {
                        quintaAba = "PERFIL";
                    }
                } else if (design == Constantes.DESIGN_MENU_INFERIOR_SEM_TEXTO) {
                    view.retirarTextoIconesRodape();
                } else if (design == Constantes.DESIGN_TELA_INICIAL_SEM_TEXTO_SEM_MENU) {
                    view.retirarTextoIconesRodape();
                    if (quintaEhVazio) {
                        quintaAba = "PERFIL";
                    }
                }

                mapearTelasDefinirIcones(primeiraAba, segundaAba, terceiraAba, quartaAba, quintaAba);
            } else {
                // Without delivery, the orders entry is removed from the side menu and the
                // defaults are fidelity screens ending with "SOBRE".
                view.retirarAbaPedidosMenuLateral();

                if (Util.isNullOrEmpty(primeiraAba)) {
                    primeiraAba = "MEUS_SELOS";
                }

                if (Util.isNullOrEmpty(segundaAba)) {
                    segundaAba = "ONDE_USAR";
                }

                if (Util.isNullOrEmpty(terceiraAba)) {
                    terceiraAba = "CARIMBAR";
                }

                if (Util.isNullOrEmpty(quartaAba)) {
                    quartaAba = "PROMOCAO";
                }

                if (Util.isNullOrEmpty(quintaAba)) {
                    quintaAba = "SOBRE";
                }

                mapearTelasDefinirIcones(primeiraAba, segundaAba, terceiraAba, quartaAba, quintaAba);
            }

            // Both multi-tab paths open the "TELA_INICIAL" screen last, after the menu is built.
            view.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

    /**
     * Fetches the Firebase instance-id token in the background. It is sent to the server only when
     * the cached customer has no device code or a different one. The code is set on the cached
     * customer first, so a later call with the same token sends nothing.
     */
    public void createOrUpdateFirebase() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();

                        // Requires a logged-in customer in the singleton when the callback runs.
                        Cliente cliente = ApplicationContext.getInstance().getClienteFiel().getCliente();

                        if (Util.isNullOrEmpty(cliente.getCodigoDispositivo())
                                || (!Util.isNullOrEmpty(cliente.getCodigoDispositivo()) && !cliente.getCodigoDispositivo().equals(token))) {

                            cliente.setCodigoDispositivo(token);

                            new br.com.pelvoria.supergas.requests.Request().salvarTokenFirebase(view, cliente, false).execute();
                        }
                    }
                });
    }

    public void setOrientation() {
        view.setOrientationPortrait();
    }

    public void setCorBarraInferiorLollipop() {
        // Runs only on API 21 and above; on older devices nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setCorBarraInferiorLollipop();
        }
    }

    /**
     * When the singleton has no app colours, it is replaced by the copy parsed from the saved
     * text.
     */
    public void coresAppOk() {
        if (ApplicationContext.getInstance().getCoresAplicativo() == null) {
            recuperarApplicativoDados();
        }
    }

    private void recuperarApplicativoDados() {
        try {
            String arquivoLido = Util.getTextoLido(view);

            Gson gson = new Gson();
            // setInstance replaces the whole singleton. If reading or parsing throws, the current
            // instance stays and the error is logged.
            ApplicationContext.setInstance(gson.fromJson(arquivoLido, ApplicationContext.class));
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public void showDadosUsuarioMenuLateral() {
        String nome = ApplicationContext.getInstance().getClienteFiel().getCliente().getNome();
        String email = ApplicationContext.getInstance().getClienteFiel().getCliente().getEmail();
        String idFacebook = ApplicationContext.getInstance().getClienteFiel().getCliente().getFacebookId();

        // When the stored email contains the Facebook id, the R.string.facebook label is shown
        // instead of the address.
        if (!Util.isNullOrEmpty(email) && !Util.isNullOrEmpty(idFacebook) && email.contains(idFacebook)) {
            email = view.getString(R.string.facebook);
        }

        view.showDadosUsuarioMenuLateral(nome, email);
    }

    public void setIconeUsuario() {
        String idFacebook = ApplicationContext.getInstance().getClienteFiel().getCliente().getFacebookId();
        int size = Util.convertDpToPixel(view, 50.0F);

        // A Facebook id selects the Facebook avatar at a size of 50 dp converted to pixels;
        // otherwise the default icon is used.
        if (!Util.isNullOrEmpty(idFacebook)) {
            view.setIconeUsuarioFacebook(idFacebook, size);
        } else {
            view.setIconeUsuario();
        }
    }

    /**
     * A header image URL takes priority over the header colour. The colour is read in both cases,
     * so getCoresAplicativo must not be null here.
     */
    public void setFundoCabecalho() {
        String urlImagemCabecalho = ApplicationContext.getInstance().getAplicativoDados().getUrlImagemCabecalho();
        int corCabecalhoInt = ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundCabecalho();

        if (!Util.isNullOrEmpty(urlImagemCabecalho)) {
            view.setFundoCabecalhoImagem(urlImagemCabecalho);
        } else {
            view.setFundoCabecalhoCor(corCabecalhoInt);
        }
    }

    public void fullScreenMode(boolean fullScreen) {
        if (fullScreen) {
            view.habilitarFullScreen();
        } else {
            view.desabilitarFullScreen();
        }
    }

    /**
     * Drops the activity and view-model references so the presenter does not hold the destroyed
     * activity; no method that uses them may run after this.
     */
    public void onDestroy() {
        this.view = null;
        this.managerViewModelMesa = null;
    }
}
