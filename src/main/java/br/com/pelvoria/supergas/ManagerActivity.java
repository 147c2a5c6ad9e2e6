/*
 * Runs the app's main screen: a toolbar, a side drawer and a bottom tab bar around one content
 * area, R.id.frame_principal, which holds one screen fragment at a time under a fixed tag. Bottom
 * tabs, drawer items, back presses, notification intents and order-status broadcasts all end in a
 * getFragment overload, which swaps that fragment and sets the bottom bar and toolbar back arrow
 * to match. Tab positions are turned into screen type strings such as "CARDAPIO" through the
 * presenter's position map, and getFragmentsPrincipais turns each type into a fragment. Order,
 * product, color and tab state sits in ManagerPresenter or the ApplicationContext singleton, so
 * most methods here forward to the presenter or apply its results to views. onCreate sets the
 * presenter and view fields that every later method uses, and onDestroy sets the presenter to
 * null.
 */
package br.com.pelvoria.supergas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelvoria.supergas.AdapterView.CardapioAdapter;
import br.com.pelvoria.supergas.AdapterView.CardapioGridReciclerAdapter;
import br.com.pelvoria.supergas.AdapterView.CardapioRodizioAdapter;
import br.com.pelvoria.supergas.AdapterView.EstabelecimentosAdapter;
import br.com.pelvoria.supergas.AdapterView.EstabelecimentosDeliveryExpandableAdapter;
import br.com.pelvoria.supergas.chat.ChatFragment;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.presenter.ManagerPresenter;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.AvaliacaoEstabelecimentoFragment;
import br.com.pelvoria.supergas.view.AvaliacaoPedidoFragment;
import br.com.pelvoria.supergas.view.CardapioNovoFragment;
import br.com.pelvoria.supergas.view.CartaoCreditoFragment;
import br.com.pelvoria.supergas.view.CestaPedidoFragment;
import br.com.pelvoria.supergas.view.CompartilharFragment;
import br.com.pelvoria.supergas.view.ConfirmarProdutoFragment;
import br.com.pelvoria.supergas.view.DialogSimples;
import br.com.pelvoria.supergas.view.EditarEnderecoFragment;
import br.com.pelvoria.supergas.view.EnderecosFragment;
import br.com.pelvoria.supergas.view.EstabelecimentosDeliveryFragment;
import br.com.pelvoria.supergas.view.EstabelecimentosFragment;
import br.com.pelvoria.supergas.view.FormaPagamentoFragment;
import br.com.pelvoria.supergas.view.ListaCartaoCreditoFragment;
import br.com.pelvoria.supergas.view.MeusDadosFragment;
import br.com.pelvoria.supergas.view.MeusSelosFragment;
import br.com.pelvoria.supergas.view.NotificacaoFragment;
import br.com.pelvoria.supergas.view.OpcoesFragment;
import br.com.pelvoria.supergas.view.PedidoAnteriorFragment;
import br.com.pelvoria.supergas.view.PedidosFragment;
import br.com.pelvoria.supergas.view.PerfilFragment;
import br.com.pelvoria.supergas.view.ProdutosEscolhidosFragment;
import br.com.pelvoria.supergas.view.PromocaoeFidelidadeFragment;
import br.com.pelvoria.supergas.view.PromocoesFragment;
import br.com.pelvoria.supergas.view.ScannerPedidoMesaFragment;
import br.com.pelvoria.supergas.view.SemCardapioFragment;
import br.com.pelvoria.supergas.view.SemNotificacao;
import br.com.pelvoria.supergas.view.SituacaoPedidoFragment;
import br.com.pelvoria.supergas.view.SobreAplicativoFragment;
import br.com.pelvoria.supergas.view.TelaInicialFragment;
import br.com.pelvoria.supergas.view.ValidarTelefoneFragment;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the callback target that hosted fragments reach through OnActivityInterface and
 * OnCardapioInterface; the toolbar search does not use this class's own query methods, because
 * setTipoMenu attaches a separate listener for each screen type.
 */
public class ManagerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnActivityInterface, OnCardapioInterface, SearchView.OnQueryTextListener {

    private Fragment frag = null;
    /**
     * Read by setIconMenuInferior: while true, a tab without a custom name gets its default label;
     * it starts true and nothing in this class changes it.
     */
    boolean exibirTextoRodape = true;
    /**
     * The next five fields are filled inside the search listeners from setTipoMenu, each holding
     * the adapter last cast for its kind of screen.
     */
    CardapioAdapter cardapioAdapterQueryText;
    CardapioRodizioAdapter cardapioAdapterRodizioQueryText;
    CardapioGridReciclerAdapter cardapioAdapterGridRecicler;
    EstabelecimentosDeliveryExpandableAdapter estabelecimentosExpandableAdapter;
    EstabelecimentosAdapter estabelecimentosAdapter;
    /**
     * The search fields are looked up again each time setTipoMenu inflates the toolbar menu, so
     * they always point at the most recent search view.
     */
    SearchManager searchManager;
    SearchView searchView;
    MenuItem mSearchmenuItem;
    MenuInflater menuInflater;
    /**
     * The bottom bar's Menu, captured in onCreate and handed out through getOptionsMenuInferior so
     * that tab items can be added to it.
     */
    private Menu optionsMenuInferior;
    private ManagerPresenter presenter;
    /**
     * Points at this activity so that the anonymous receiver and the lambdas inside it can reach
     * the activity's methods.
     */
    private ManagerActivity activity;
    private Toolbar toolbar;
    private DrawerLayout gavetaMenuLateral;
    private NavigationView menuLateral;
    private BottomNavigationView menuInferior;

    /**
     * Maps the five bottom tab ids to positions 0 to 4 and opens that tab with the bar shown;
     * returning true lets the tapped item show as selected, and an unknown id also returns true
     * without opening anything.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navSelected = item -> {
        switch (item.getItemId()) {
            case R.id.primeira_aba:
                getAbaFragmentNumber(0, true);
                break;
            case R.id.segunda_aba:
                getAbaFragmentNumber(1, true);
                break;
            case R.id.terceira_aba:
                getAbaFragmentNumber(2, true);
                break;
            case R.id.quarta_aba:
                getAbaFragmentNumber(3, true);
                break;
            case R.id.quinta_aba:
                getAbaFragmentNumber(4, true);
                break;
        }
        return true;
    };

    /**
     * Built in onCreate with the order-status action only, and used to register mReceiver in
     * onResume.
     */
    private IntentFilter intentFilter;

    private ImageView imageUsuario;
    private TextView lblNome;
    private TextView lblEmail;
    private AppBarLayout appBar;

    public void hideMenuInferior() {
        menuInferior.setVisibility(View.GONE);
    }

    public void showMenuInferior() {
        menuInferior.setVisibility(View.VISIBLE);
    }

    /**
     * Handles order-status broadcasts: it fetches the order named by the "id_retorno" extra and
     * opens its status screen. The receiver is only registered between onResume and onPause, so
     * broadcasts sent while the activity is in the background are not received.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action for null before comparing it, so an intent without an action is
            // ignored.
            if (intent.getAction() != null && intent.getAction().equals(Constantes.BROADCAST_STATUS_PEDIDO)) {
                // A missing extra gives -1, and that id is still sent in the request.
                Long idRetorno = intent.getLongExtra("id_retorno", -1L);
                Pedido pedido = new Pedido();
                pedido.setId(idRetorno);
                HttpRequest request = new Request().obterPedido(null, pedido, false);
                // On success the request result is cast to Pedido and shown through getFragment
                // with ocultarIcones false, so the bottom bar hides and the back arrow appears; on
                // error the result is cast to DTO for its message.
                request.onPostExecute(() -> {
                    SituacaoPedidoFragment fragment = SituacaoPedidoFragment.newInstance(true, (Pedido) request.getRetorno());
                    activity.getFragment(fragment, false, false);
                });
                request.onError(() -> {
                    DialogSimples.mostrarMensagem(activity, getString(R.string.algo_errado), ((DTO) request.getRetorno()).getMensagem());
                });
                // The success and error callbacks are attached before execute, so they are already
                // in place when the request finishes.
                request.execute();
            }
        }
    };

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registration in onResume, so the receiver is never
        // registered twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter writes its data to a file every time the activity stops, so order state
        // survives if the process is killed while in the background.
        presenter.salvarDadosArquivo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered after super.onResume, with the filter built in onCreate; onCreate therefore
        // has to have run first.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Position may be null; getFragmentsPrincipais calls this with null and only the tab type.
     */
    public void selecionarMenu(String aba, Integer position) {
        presenter.selecionarItemMenuInferior(aba, position);
    }

    /**
     * Only marks the item as checked and does not call navSelected; the position must be lower
     * than the bottom menu's item count, or getItem throws.
     */
    public void selectMenu(int position) {
        menuInferior.getMenu().getItem(position).setChecked(true);
    }

    /**
     * Adds one bottom tab to menu with the given id; tipo chooses the icon, and the label is
     * nomeAba when it is not empty, else that type's default string. For example, tipo "CARDAPIO"
     * with nomeAba "" gets R.string.cardapio, while nomeAba "Menu" gets "Menu". A tipo not listed
     * adds no item.
     */
    @SuppressLint("WrongConstant")
    public void setIconMenuInferior(Menu menu, String tipo, int id, String nomeAba) {

        //Se deve exibir o texto da aba do rodapé
        if (!exibirTextoRodape) nomeAba = null;

        // When exibirTextoRodape is false, nomeAba is already null, so every case below passes a
        // null title; CARIMBAR passes "" instead.
        switch (tipo) {

            case "TELA_INICIAL":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_inicial) : nomeAba)
                        .setIcon(R.drawable.ic_home);
                break;
            case "CARDAPIO":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.cardapio) : nomeAba)
                        .setIcon(R.drawable.ic_knife);
                break;
            case "ONDE_USAR":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_onde_usar) : nomeAba)
                        .setIcon(R.drawable.ic_shop);
                break;
            case "DELIVERY":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_delivery) : nomeAba)
                        .setIcon(R.drawable.ic_moto);
                break;
            case "PROMOCAO":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_promocao) : nomeAba)
                        .setIcon(R.drawable.ic_porcentagem);
                break;
            case "MEUS_SELOS":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_meus_selos) : nomeAba)
                        .setIcon(R.drawable.ic_selo);
                break;
            case "SOBRE":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_sobre) : nomeAba)
                        .setIcon(R.drawable.ic_chat);
                break;
            case "AVALIAR":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_avaliar) : nomeAba)
                        .setIcon(R.drawable.ic_avaliacao);
                break;
            case "COMPARTILHAR":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_compartilhar) : nomeAba)
                        .setIcon(R.drawable.ic_compartilhar_preenchido);
                break;
            // CARIMBAR never uses nomeAba: it always gets its default label, or "" when labels are
            // off.
            case "CARIMBAR":
                menu.add(0, id, 0, exibirTextoRodape ? getString(R.string.aba_carimbar) : "")
                        .setIcon(R.drawable.ic_qr_code_preenchido);
                break;
            case "PEDIDOS":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.pedidos_menu) : nomeAba)
                        .setIcon(R.drawable.ic_pedido_preenchido);
                break;
            case "PERFIL":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.perfil_menu) : nomeAba)
                        .setIcon(R.drawable.ic_user_circle);
                break;
            case "NOTIFICACOES":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.avisos) : nomeAba)
                        .setIcon(R.drawable.ic_notifications);
                break;
            case "ENDERECOS":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.enderecos) : nomeAba)
                        .setIcon(R.drawable.ic_location);
                break;
            case "PROMOCAO_E_FIDELIDADE":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_promocao) : nomeAba)
                        .setIcon(R.drawable.ic_porcentagem);
                break;
            case "CHAT":
                menu.add(0, id, 0, exibirTextoRodape && (nomeAba == null || nomeAba.isEmpty()) ? getString(R.string.aba_chat) : nomeAba)
                        .setIcon(R.drawable.ic_chat);
                break;
        }

    }

    /**
     * The presenter decides the mode; habilitarFullScreen and desabilitarFullScreen below only add
     * or clear the window's FLAG_FULLSCREEN.
     */
    public void fullScreenMode(boolean habilitarFull) {
        presenter.fullScreenMode(habilitarFull);
    }

    public void habilitarFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void desabilitarFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows the toolbar up arrow and sends its taps to onBackPressed, so the toolbar arrow and the
     * system back key take the same path; the support action bar must already be set, which
     * onCreate does.
     */
    public void setBackOnToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * onBackPressed uses this same visibility test to tell a top-level tab screen apart from an
     * inner screen.
     */
    public boolean isMenuInferiorVisible() {
        //noinspection WrongConstant
        return menuInferior.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background, not only the first one.
        presenter.setManagerViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setContentView must come before every findViewById, and the
        // presenter is created before any call that forwards to it.
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The window begins in full-screen mode; fullScreenMode can change it later through the
        // presenter.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;

        setContentView(R.layout.menu_activity);

        presenter = new ManagerPresenter(this);
        presenter.setOrientation();
        presenter.coresAppOk();

        presenter.setCorBarraInferiorLollipop();

        // The toolbar height scales with screen width at 82 units for every 480 of width;
        // multiplying before dividing keeps the integer result accurate, e.g. a width of 1080
        // gives 82 * 1080 / 480 = 184.
        int altura = (82 * Util.getWidthScreen(this)) / 480;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setMinimumHeight(altura);

        getSupportActionBar().setTitle("");

        // The back indicator is tinted with the header button color so it matches the drawer arrow
        // set up below.
        Drawable d = getResources().getDrawable(R.drawable.ic_arrow_pointing_to_left);
        d.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesCabecalho(), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(d);
        appBar = findViewById(R.id.barLayout);

        gavetaMenuLateral = findViewById(R.id.drawer_layout);
        menuLateral = findViewById(R.id.nav_view);
        menuInferior = findViewById(R.id.navigation);


        // The toggle connects the drawer to the toolbar's navigation button; its default icon is
        // replaced by a DrawerArrowDrawable that points left, does not spin and is tinted with the
        // header button color, and syncState matches the icon to the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, gavetaMenuLateral, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        gavetaMenuLateral.addDrawerListener(toggle);
        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(this);
        drawerArrowDrawable.setAlpha(1);
        drawerArrowDrawable.setSpinEnabled(false);
        drawerArrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_LEFT);
        drawerArrowDrawable.setColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesCabecalho());
        toggle.setDrawerArrowDrawable(drawerArrowDrawable);
        toggle.syncState();


        // Drawer item taps go to onNavigationItemSelected and bottom tab taps go to navSelected.
        menuLateral.setNavigationItemSelectedListener(this);

        menuInferior.setOnNavigationItemSelectedListener(navSelected);

        presenter.setFundoCabecalho();

        menuInferior.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
        menuInferior.setItemTextColor(Util.getCoresIconesRodape());
        menuInferior.setItemIconTintList(Util.getCoresIconesRodape());

        // The drawer header is taken from index 0; its name, email and image views are kept in
        // fields so the presenter can fill them later.
        View nav_header_main = menuLateral.getHeaderView(0);
        imageUsuario = nav_header_main.findViewById(R.id.imageUser);
        lblNome = nav_header_main.findViewById(R.id.lblNomeHeader);
        lblEmail = nav_header_main.findViewById(R.id.lblEmailHeader);

        LinearLayout linearGradient = nav_header_main.findViewById(R.id.linearGradient);
        // Both gradient stops use the footer color, so the header background is one flat color.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ApplicationContext.getInstance().getCoresAplicativo().getCorRodape(), ApplicationContext.getInstance().getCoresAplicativo().getCorRodape()});
        linearGradient.setBackground(gradientDrawable);

        presenter.showDadosUsuarioMenuLateral();

        lblNome.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());
        lblEmail.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());

        imageUsuario.setAdjustViewBounds(true);
        presenter.setIconeUsuario();

        // Only the order-status action is listened for; mReceiver checks the action again when it
        // receives one.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Constantes.BROADCAST_STATUS_PEDIDO);

        optionsMenuInferior = menuInferior.getMenu();

        //Testando Drawer menu
        if (!ApplicationContext.isTest)
            menuLateral.getMenu().getItem(6).setVisible(false);

        // The tabs are built before the notification intent is handled, so that a screen opened by
        // the notification is not replaced afterwards.
        presenter.setTelasAcoesRodape();
        presenter.createOrUpdateFirebase();
        abrirTelaNotificacao(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        abrirTelaNotificacao(intent);
    }

    /**
     * Opens the screen an order notification names in its "activity" extra, in place of the tab
     * opened at the start; the status screen shows the order services.PedidoService follows.
     */
    private void abrirTelaNotificacao(Intent intent) {
        // With no "activity" extra tela is null and neither branch runs; the status screen also
        // needs an order stored in ApplicationContext.
        String tela = intent.getStringExtra("activity");
        Pedido pedido = ApplicationContext.getInstance().getPedido();
        if ("PEDIDOS_FRAGMENT".equals(tela)) {
            getFragment(PedidosFragment.newInstance(true), false, false);
        } else if ("SITUACAO_PEDIDO_FRAGMENT".equals(tela) && pedido != null) {
            getFragment(SituacaoPedidoFragment.newInstance(true, pedido), false, false);
        }
    }

    /**
     * Shows a two-button dialog; only the confirm button gets onClickListener, and the cancel
     * button has no action set here.
     */
    public void showDialogMessage(String titulo, String mensagem, String btConfirmar, String btCancelar, DialogInterface.OnClickListener onClickListener) {
        DialogSimples dialog = new DialogSimples();
        dialog.setTitle(titulo);
        dialog.setMessage(mensagem);
        dialog.setExibirCancelar(true);
        dialog.setBtConfirmar(btConfirmar);
        dialog.setBtCancelar(btCancelar);
        dialog.setAcaoConfirmar(onClickListener);
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Closes the drawer if it is open, then keeps going: while the bottom bar is visible the user
     * is asked whether to exit, otherwise the current content fragment handles back through its
     * own backClicked. A fragment type not listed sends the user to the start tab.
     */
    @Override
    public void onBackPressed() {
        if (gavetaMenuLateral.isDrawerOpen(GravityCompat.START)) {
            gavetaMenuLateral.closeDrawer(GravityCompat.START);
        }

        // Every getFragment call uses this tag, so the lookup returns whichever screen currently
        // fills frame_principal, or null if none does.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MY_TOKEN_ASMD8*9(7&");

        boolean sair = false;

        try {
            // A visible bottom bar means a top-level tab is showing; a failure here is logged and
            // treated as not visible, so back is passed to the fragment.
            sair = menuInferior.getVisibility() == View.VISIBLE;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if (sair) {
            // Confirming ends the whole process with System.exit(0) instead of only finishing the
            // activity.
            showDialogMessage(getString(R.string.sair),
                    getString(R.string.sair_do_app),
                    getString(R.string.sim),
                    getString(R.string.nao),
                    (dialog, which) -> System.exit(0));
        } else {

            if (fragment instanceof OpcoesFragment) {
                OpcoesFragment opcoesFragment = (OpcoesFragment) fragment;
                opcoesFragment.backClicked();
            } else if (fragment instanceof ConfirmarProdutoFragment) {
                ConfirmarProdutoFragment confirmarProdutoFragment = (ConfirmarProdutoFragment) fragment;
                confirmarProdutoFragment.backClicked();
            } else if (fragment instanceof ProdutosEscolhidosFragment) {
                ProdutosEscolhidosFragment produtosEscolhidosFragment = (ProdutosEscolhidosFragment) fragment;
                produtosEscolhidosFragment.backClicked();
            } else if (fragment instanceof FormaPagamentoFragment) {
                FormaPagamentoFragment formaPagamentoFragment = (FormaPagamentoFragment) fragment;
                formaPagamentoFragment.backClicked();
            } else if (fragment instanceof EnderecosFragment) {
                EnderecosFragment enderecosFragment = (EnderecosFragment) fragment;
                enderecosFragment.backClicked();
            } else if (fragment instanceof ListaCartaoCreditoFragment) {
                ListaCartaoCreditoFragment listaCartaoCreditoFragment = (ListaCartaoCreditoFragment) fragment;
                listaCartaoCreditoFragment.backClicked();
            } else if (fragment instanceof CestaPedidoFragment) {
                CestaPedidoFragment cestaPedidoFragment = (CestaPedidoFragment) fragment;
                cestaPedidoFragment.backClicked();
            } else if (fragment instanceof AvaliacaoEstabelecimentoFragment) {
                AvaliacaoEstabelecimentoFragment avaliacaoEstabelecimentoFragment = (AvaliacaoEstabelecimentoFragment) fragment;
                avaliacaoEstabelecimentoFragment.backClicked();
            } else if (fragment instanceof SituacaoPedidoFragment) {
                SituacaoPedidoFragment situacaoPedidoFragment = (SituacaoPedidoFragment) fragment;
                situacaoPedidoFragment.backClicked();
            } else if (fragment instanceof CartaoCreditoFragment) {
                // Clears FLAG_SECURE from the window before the card screen handles back, so the
                // screens after it are no longer blocked from screenshots.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                CartaoCreditoFragment cartaoCreditoFragment = (CartaoCreditoFragment) fragment;
                cartaoCreditoFragment.backClicked();
            } else if (fragment instanceof CardapioNovoFragment) {
                CardapioNovoFragment cardapioNovoFragment = (CardapioNovoFragment) fragment;
                cardapioNovoFragment.backClicked();
            } else if (fragment instanceof SemCardapioFragment) {
                SemCardapioFragment semCardapioFragment = (SemCardapioFragment) fragment;
                semCardapioFragment.backClicked();
            } else if (fragment instanceof PedidosFragment) {
                PedidosFragment pedidosFragment = (PedidosFragment) fragment;
                pedidosFragment.backClicked();
            } else if (fragment instanceof CompartilharFragment) {
                CompartilharFragment compartilharFragment = (CompartilharFragment) fragment;
                compartilharFragment.backClicked();
            } else if (fragment instanceof ValidarTelefoneFragment) {
                ValidarTelefoneFragment validarTelefoneFragment = (ValidarTelefoneFragment) fragment;
                validarTelefoneFragment.backClicked();
            } else if (fragment instanceof AvaliacaoPedidoFragment) {
                AvaliacaoPedidoFragment avaliacaoPedidoFragment = (AvaliacaoPedidoFragment) fragment;
                avaliacaoPedidoFragment.backClicked();
            } else if (fragment instanceof MeusDadosFragment) {
                MeusDadosFragment meusDadosFragment = (MeusDadosFragment) fragment;
                meusDadosFragment.backClicked();
            } else if (fragment instanceof EditarEnderecoFragment) {
                EditarEnderecoFragment editarEnderecoFragment = (EditarEnderecoFragment) fragment;
                editarEnderecoFragment.backClicked();
            } else if (fragment instanceof NotificacaoFragment) {
                NotificacaoFragment notificacaoFragment = (NotificacaoFragment) fragment;
                notificacaoFragment.backClicked();
            } else if (fragment instanceof PedidoAnteriorFragment) {
                PedidoAnteriorFragment pedidoAnteriorFragment = (PedidoAnteriorFragment) fragment;
                pedidoAnteriorFragment.backClicked();
            } else if (fragment instanceof SemNotificacao) {
                SemNotificacao semNotificacao = (SemNotificacao) fragment;
                semNotificacao.backClicked();
            } else if (fragment instanceof ScannerPedidoMesaFragment) {
                ScannerPedidoMesaFragment scannerPedidoMesaFragment = (ScannerPedidoMesaFragment) fragment;
                scannerPedidoMesaFragment.backClicked();
            } else {
                // Reached for tab screens and any other fragment not listed above, including a
                // null lookup result.
                getAbaFragmentEspecifica("TELA_INICIAL");
            }


        }

    }

    /**
     * Rebuilds the toolbar options menu for a screen. A null tipo only clears the menu and
     * restores the header background, which is how limparMenu uses it. Otherwise it inflates
     * toolbar_menu, tints the search view, maps tipo to an operation code and attaches a listener
     * that filters the given adapter as the user types. Exceptions thrown during setup are logged
     * to Crashlytics and not rethrown.
     */
    public void setTipoMenu(Menu menu, String tipo, Object adapter) {
        try {
            menu.clear();
            boolean temOMenuPesquisar = false;
            if (tipo != null) {
                menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.toolbar_menu, menu);
                searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
                mSearchmenuItem = menu.findItem(R.id.menu_toolbarsearch);
                searchView = (SearchView) mSearchmenuItem.getActionView();

                ImageView searchButton = searchView.findViewById(R.id.search_button);
                searchButton.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesCabecalho());
                ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                closeButton.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());

                temOMenuPesquisar = true;
                // Codes: TELA_INICIAL 4, CARDAPIO_GRID 1, CARDAPIO 0, DELIVERY 3, ONDE_USAR 2; any
                // other tipo stays -1, the menu is still inflated, and temOMenuPesquisar is set
                // false.
                int operacao = -1;
                EditText txtPesquisa = searchView.findViewById(R.id.search_src_text);
                txtPesquisa.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());

                // Integer.MAX_VALUE lets the expanded search field take the toolbar's full width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                switch (tipo) {
                    case "TELA_INICIAL":
                        operacao = 4;
                        break;
                    case "CARDAPIO_GRID":
                        operacao = 1;
                        break;
                    case "CARDAPIO":
                        operacao = 0;
                        break;
                    case "DELIVERY":
                        operacao = 3;
                        break;
                    case "ONDE_USAR":
                        operacao = 2;
                        break;
                }

                if (operacao == 0) {
                    searchView.setQueryHint(getString(R.string.pesquisar_item));
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // The cast runs on every text change, not here, so the adapter passed
                            // for "CARDAPIO" must be a CardapioAdapter or typing throws
                            // ClassCastException.
                            cardapioAdapterQueryText = (CardapioAdapter) adapter;
                            cardapioAdapterQueryText.getFilter().filter(newText);
                            return true;
                        }
                    });
                } else
                    //Cardapio com rodizio
                    if (operacao == 1) {
                        searchView.setQueryHint(getString(R.string.pesquisar_item));
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {

                                // CARDAPIO_GRID accepts two adapter types: a
                                // CardapioRodizioAdapter is filtered as one, and any other adapter
                                // is cast to CardapioGridReciclerAdapter.
                                if (adapter instanceof CardapioRodizioAdapter) {
                                    cardapioAdapterRodizioQueryText = (CardapioRodizioAdapter) adapter;
                                    cardapioAdapterRodizioQueryText.getFilter().filter(newText);
                                } else {
                                    cardapioAdapterGridRecicler = (CardapioGridReciclerAdapter) adapter;
                                    cardapioAdapterGridRecicler.getFilter().filter(newText);
                                }

                                return true;
                            }
                        });
                    } else
                        //estabelecimentos
                        if (operacao == 2) {
                            searchView.setQueryHint(getString(R.string.pesquisar_por_loja));
                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String query) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String newText) {
                                    estabelecimentosAdapter = (EstabelecimentosAdapter) adapter;
                                    estabelecimentosAdapter.getFilter().filter(newText);
                                    return true;
                                }
                            });
                        } else
                            //estabelecimentos delivery
                            if (operacao == 3 || operacao == 4) {
                                searchView.setQueryHint(getString(R.string.pesquisar_por_loja));
                                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                    @Override
                                    public boolean onQueryTextSubmit(String query) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onQueryTextChange(String newText) {
                                        estabelecimentosExpandableAdapter = (EstabelecimentosDeliveryExpandableAdapter) adapter;
                                        estabelecimentosExpandableAdapter.getFilter().filter(newText);
                                        return true;
                                    }
                                });

                            } else {
                                temOMenuPesquisar = false;
                            }

            }
            // When search is present, opening it paints the action bar with the footer color and
            // closing it restores the header background; the close listener returns false so the
            // search view still collapses as usual.
            if (temOMenuPesquisar) {
                if (searchView != null) {
                    searchView.setOnCloseListener(() -> {
                        presenter.setFundoCabecalho();
                        return false;
                    });

                    searchView.setOnSearchClickListener(v -> getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape())));
                }
            } else {
                // Without search the header background is restored right away, undoing any color
                // left from an open search.
                presenter.setFundoCabecalho();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates nothing; the toolbar menu is filled only by setTipoMenu through
        // toolbar.getMenu().
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // No drawer or toolbar item is handled here, and every item is reported as consumed.
        item.getItemId();

        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Making the item non-checkable keeps the drawer from leaving it highlighted after the
        // tap.
        item.setCheckable(false);

        if (id == R.id.nav_notificacoes) {
            // Drawer screens open with ocultarIcones false: the bottom bar hides and the back
            // arrow shows, so back returns through onBackPressed.
            getFragment(new NotificacaoFragment(), false, false);
        } else if (id == R.id.nav_inicio) {
            getAbaFragmentEspecifica("TELA_INICIAL");
        } else if (id == R.id.nav_meus_dados) {
            getFragment(new MeusDadosFragment(), false, false);
        } else if (id == R.id.nav_share) {
            getFragment(new CompartilharFragment(), false, false);
        } else if (id == R.id.nav_pedidos) {
            getFragment(PedidosFragment.newInstance(true), false, false);
        } else if (id == R.id.nav_endereco) {
            // The client's addresses are copied into a new ArrayList for the address screen; the
            // ENDERECOS tab instead passes the collection itself to newInstanceEnderecoSet.
            EnderecosFragment enderecosFragment = EnderecosFragment.newInstance(new ArrayList<>(ApplicationContext.getInstance().getClienteFiel().getCliente().getEnderecos()), false);
            getFragment(enderecosFragment, false, false);
        } else if (id == R.id.nav_chat) {
            getFragment(new ChatFragment(), false, false);
        } else if (id == R.id.nav_sair) {
            sair();
        } else if (id == R.id.nav_refresh) {
            // Clears the toolbar menu on the UI thread, then lets the presenter reload the data.
            runOnUiThread(this::limparMenu);
            refresh();
        }

        // Runs for every item, including nav_sair, after the chosen action has started.
        gavetaMenuLateral.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public HttpRequest refreshBackgroundParams() {
        return presenter.refreshBackgroundParams();
    }

    @Override
    public void refreshBackground() {
        // Builds the same request that refreshBackgroundParams returns and executes it at once.
        presenter.refreshBackgroundParams().execute();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public ClienteFiel getClienteFielToRefresh() {
        return presenter.getClienteFielToRefresh();
    }

    /**
     * Shows the message returned by the server in a dialog with only a close button and no confirm
     * action.
     */
    public void responseLoginError(DTO response) {
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.algo_errado));
        dialogSimples.setMessage(response.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.show(getSupportFragmentManager());
    }

    /**
     * Reverses setBackOnToolbar, hiding the up arrow and removing its click listener.
     */
    public void hiddeBackToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        toolbar.setNavigationOnClickListener(null);
    }

    /**
     * The presenter handles logout first; finish then removes this activity, so back from
     * TelaPrimeiroAcesso does not return here.
     */
    public void sair() {
        presenter.sair();

        Intent intent = new Intent(this, TelaPrimeiroAcesso.class);
        startActivity(intent);
        finish();
    }

    public void exibirTela(Fragment fragment) {
        // Uses the two-argument overload, which puts the screen on the back stack and leaves the
        // bottom bar and toolbar as they are.
        getFragment(fragment, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code and results reach the presenter; this class checks the camera
        // permission with code 111 for the CARIMBAR tab and code 222 for the table scanner.
        presenter.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Each step is posted with runOnUiThread, so background callbacks such as request results may
     * call this; on the UI thread each step runs at once. The menu is cleared before the replace
     * is committed, and a null fragment only changes the menu and the bars.
     */
    public void getFragment(Fragment fragment, boolean addToBackStack, boolean ocultarIcones) {
        runOnUiThread(this::limparMenu);

        if (fragment != null) {
            runOnUiThread(() -> getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_principal, fragment, "MY_TOKEN_ASMD8*9(7&")
                    .commit());
        }

        runOnUiThread(() -> {
            try {

                // True means a tab screen: the bottom bar is shown and the back arrow hidden;
                // false means an inner screen: the bar is hidden and back is enabled on the
                // toolbar.
                if (ocultarIcones) {
                    showMenuInferior();
                    presenter.hiddeBackToolbar();
                } else {
                    hideMenuInferior();
                    presenter.setBackOnToolbar();
                }


            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

        });

    }

    public void getFragment(Fragment fragment, boolean addToBackStack) {
        // Unlike the three-argument overload, this always puts the replacement on the back stack
        // and leaves the bottom bar and back arrow as they are.
        runOnUiThread(this::limparMenu);

        if (fragment != null) {
            runOnUiThread(() -> getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_principal, fragment, "MY_TOKEN_ASMD8*9(7&")
                    .addToBackStack(null)
                    .commit());
        }
    }

    /**
     * The products and order of the order being built live in the presenter; the next methods only
     * forward to it.
     */
    public List<ItemPedido> getProdutosSelecionados() {
        return presenter.getProdutosSelecionados();
    }

    public void setProdutosSelecionados(List<ItemPedido> produtos) {
        presenter.setProdutosSelecionados(produtos);
    }

    public void addProduto(ItemPedido produto) {
        presenter.addProduto(produto);
    }

    public ItemPedido getProduto(ItemPedido produto) {
        return presenter.getProduto(produto);
    }

    public void setPedido(Pedido pedido) {
        presenter.setPedido(pedido);
    }

    public Pedido getPedido() {
        return presenter.getPedido();
    }

    /**
     * Opens the first tab whose type appears among tipos, using the position that
     * presenter.getPositionItemRodape finds for the whole tipos list; if no tab matches, the tab
     * at position 0 opens.
     */
    public void getAbaFragmentEspecifica(String... tipos) {
        for (String tipo : tipos) {
            if (presenter.getPosicoesItensRodape().containsValue(tipo)) {
                Integer position = presenter.getPositionItemRodape(presenter.getPosicoesItensRodape(), tipos);
                getAbaFragmentNumber(position, true);
                // The presenter selects the bottom item a second time after getAbaFragmentNumber
                // has already done it.
                presenter.selecionarItemMenuInferior(null, position);
                return;
            }
        }

        getAbaFragmentNumber(0, true);
    }

    /**
     * Positions at or past the number of tabs fall back to 0, e.g. with three tabs position 4
     * opens map entry 0; negative positions are not checked, so callers must pass 0 or more.
     */
    public void getAbaFragmentNumber(int position, boolean ocultarIcones) {
        if (position >= presenter.getPosicoesItensRodape().size())
            position = 0;

        getFragmentsPrincipais(presenter.getPosicoesItensRodape().get(position), false, true);
        presenter.selecionarItemMenuInferior(null, position);

    }

    /**
     * When TELA_INICIAL is not a tab, the start-screen request falls through with aba set to 0;
     * when it is a tab, the call repeats itself with the presenter's position for that tab.
     */
    @Deprecated
    public void getAbaFragment(int aba, boolean addToBackStack, boolean ocultarIcones) {
        // -771 pede a tela inicial
        if (aba == -771) {
            if (presenter.getPosicoesItensRodape().containsValue("TELA_INICIAL")) {
                Integer position = presenter.getPositionTelaInicial(presenter.getPosicoesItensRodape());
                if (position != null) {
                    getAbaFragment(position, false, true);
                    presenter.selecionarItemMenuInferior(null, position);
                } else {
                    getFragmentsPrincipais(presenter.getPosicoesItensRodape().get(0), false, true);
                }
                return;
            }

            aba = 0;
        }

        getFragmentsPrincipais(presenter.getPosicoesItensRodape().get(aba), false, true);
        presenter.selecionarItemMenuInferior(null, aba);

    }

    /**
     * Opens the screen for a tab type with ocultarIcones passed through, after marking that tab in
     * the bottom menu. The first establishment of the client, or null when there is none, goes to
     * the menu and rating screens. An unknown type opens nothing, and a null aba throws when the
     * switch runs.
     */
    public void getFragmentsPrincipais(String aba, boolean addToBackStack, boolean ocultarIcones) {
        List<Estabelecimento> estabelecimentos = ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos();
        Estabelecimento estabelecimento = Util.isNullOrEmpty(estabelecimentos) ? null : estabelecimentos.get(0);
        selecionarMenu(aba, null);
        switch (aba) {

            case "TELA_INICIAL":
                getFragment(TelaInicialFragment.newInstance(true), false, ocultarIcones);
                break;
            case "CARDAPIO":
                // The estabelecimento may be null here and is passed to the menu screen as it is.
                getFragment(CardapioNovoFragment.newInstance(estabelecimento, true), false, ocultarIcones);
                break;
            case "AVALIAR":
                // getId is called on the estabelecimento, so the AVALIAR tab needs the client to
                // have at least one establishment.
                getFragment(AvaliacaoEstabelecimentoFragment.newInstance(estabelecimento.getId(), true), false, ocultarIcones);
                break;
            case "ONDE_USAR":
                getFragment(EstabelecimentosFragment.newInstance(true), false, ocultarIcones);
                break;
            case "DELIVERY":
                getFragment(new EstabelecimentosDeliveryFragment(), false, ocultarIcones);
                break;
            case "SOBRE":
                getFragment(new SobreAplicativoFragment(), false, ocultarIcones);
                break;
            case "MEUS_SELOS":
                getFragment(new MeusSelosFragment(), false, ocultarIcones);
                break;
            case "PROMOCAO":
                getFragment(new PromocoesFragment(), false, ocultarIcones);
                break;
            case "COMPARTILHAR":
                getFragment(new CompartilharFragment(), false, ocultarIcones);
                break;
            case "CARIMBAR":
                // The scanner opens only when Util.isPermissaoConcedida returns true for the
                // camera; otherwise nothing opens in this call.
                if (Util.isPermissaoConcedida(activity, Manifest.permission.CAMERA, true, 111)) {
                    getFragment(new ScannerFragment(), false, ocultarIcones);
                }
                break;
            case "PEDIDOS":
                getFragment(PedidosFragment.newInstance(true), false, ocultarIcones);
                break;
            case "PERFIL":
                getFragment(new PerfilFragment(), false, ocultarIcones);
                break;
            case "NOTIFICACOES":
                getFragment(new NotificacaoFragment(), false, ocultarIcones);
                break;
            case "EDITAR_DADOS":
                getFragment(new MeusDadosFragment(), false, ocultarIcones);
                break;
            case "ENDERECOS":
                EnderecosFragment enderecosFragment = EnderecosFragment.newInstanceEnderecoSet(ApplicationContext.getInstance().getClienteFiel().getCliente().getEnderecos(), true, false);
                getFragment(enderecosFragment, false, ocultarIcones);
                break;
            case "PROMOCAO_E_FIDELIDADE":
                getFragment(new PromocaoeFidelidadeFragment(), false, ocultarIcones);
                break;
            case "CHAT":
                getFragment(new ChatFragment(), false, ocultarIcones);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public void definirTipoMenu(String tipo, Object adapter) {
        // Lets a fragment turn on toolbar search for its own adapter; tipo must be one of the
        // types setTipoMenu maps, or only an empty menu is inflated.
        setTipoMenu(toolbar.getMenu(), tipo, adapter);
    }

    @Override
    public void limparMenu() {
        try {
            setTipoMenu(toolbar.getMenu(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void hiddeIconMenu() {
        // Locks the drawer closed and makes the navigation icon transparent while keeping its
        // space; showIconMenu reverses both. Both expect the toolbar to have a navigation icon,
        // which the drawer toggle sets in onCreate.
        gavetaMenuLateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.getNavigationIcon().setAlpha(0);
    }
    @Override
    public void showIconMenu() {
        gavetaMenuLateral.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.getNavigationIcon().setAlpha(255);
    }

    @Override
    public void limparTodosDadosPedido() {
        presenter.limparTodosDadosPedido();
    }

    @Override
    public void esconderTopo(boolean esconder) {
        // Hides or shows the whole app bar layout, toolbar included, with GONE so the content area
        // takes its space.
        if (esconder)
            appBar.setVisibility(View.GONE);
        else
            appBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void abrirScannerMesa() {
        // Same camera check as the CARIMBAR tab, but with request code 222, and the table scanner
        // opens as an inner screen with the back arrow.
        if (Util.isPermissaoConcedida(activity, Manifest.permission.CAMERA, true, 222)) {
            getFragment(new ScannerPedidoMesaFragment(), false, false);
        }
    }

    @Override
    public void definirCodigoMesa(String codigo) {
        presenter.definirCodigoMesa(codigo);
    }

    @Override
    public HashMap<Integer, String> getAbasTelaManager() {
        // Tab positions map to type strings, the same map that getAbaFragmentNumber and
        // getFragmentsPrincipais read.
        return presenter.getPosicoesItensRodape();
    }

    public void setOrientationPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setOrientationLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setCorBarraInferiorLollipop() {
        Window window = getWindow();
        try {
            //permitindo que a janela desenhe o fundo das barras do sistema
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //pintando as barras de status e de navegação com a cor do rodapé
            window.setStatusBarColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
            window.setNavigationBarColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void showDadosUsuarioMenuLateral(String nome, String email) {
        // Fills the drawer header labels that onCreate found and colored.
        lblNome.setText(nome);
        lblEmail.setText(email);
    }

    public void setIconeUsuario() {
        // Tints the default user image with the footer button color, matching the header labels.
        imageUsuario.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());
    }

    /**
     * Loads the Facebook Graph square profile picture for idFacebook, scaled to altura by altura
     * and cropped to a circle, with the default user icon shown while it loads; it uses the
     * application context, so the load is not tied to this activity's lifecycle.
     */
    public void setIconeUsuarioFacebook(String idFacebook, int altura) {
        GlideApp.with(getApplicationContext())
                .load(String.format("https://graph.facebook.com/%s/picture?type=square", idFacebook))
                .placeholder(R.drawable.ic_user_circle)
                .override(altura, altura)
                .circleCrop()
                .into(imageUsuario);
    }

    public void setFundoCabecalhoCor(int cor) {
        toolbar.setBackgroundColor(cor);
    }

    /**
     * Loads the image at url as a Drawable and sets it as the action bar background, then turns
     * the toolbar back arrow back on through the presenter. onLoadCleared does nothing, so the
     * last image stays after Glide releases it, and errors while applying it are only printed.
     */
    public void setFundoCabecalhoImagem(String url) {
        GlideApp.with(getApplicationContext())
                .load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                try {
                    getSupportActionBar().setBackgroundDrawable(resource);
                    presenter.setBackOnToolbar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public Menu getOptionsMenuInferior() {
        // The same Menu object captured from the bottom bar in onCreate, so items added to it show
        // in the bar.
        return optionsMenuInferior;
    }

    public void retirarTextoIconesRodape() {
        // Hides every tab label and leaves only the icons.
        menuInferior.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    public void retirarAbaPedidosMenuLateral() {
        // Index 5 depends on the drawer menu resource order, like the test-mode item hidden in
        // onCreate.
        menuLateral.getMenu().getItem(5).setVisible(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is cleaned up and then set to null, so a callback arriving after this that
        // forwards to it, such as a pending request result, would throw NullPointerException.
        presenter.onDestroy();
        presenter = null;
    }
}
