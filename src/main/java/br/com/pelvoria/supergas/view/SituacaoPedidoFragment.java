package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.SituacaoPedido;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.services.JobService;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.viewmodel.ViewModelSituacaoPedido;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Progress is shown only through the icons, texts and visibility of the step labels, and each
 * state painter rebinds the button's click listener, so whichever painter ran last decides where
 * the button leads.
 */
public class SituacaoPedidoFragment extends Fragment {

    /**
     * Set in onAttach by casting the host; if that first cast throws, neither interface field is
     * assigned, and if only the second throws, only this one is.
     */
    private OnActivityInterface onActivityInterface;
    /**
     * Used by setConfirmado, and so by every state that builds on it, to clear the host's order
     * data.
     */
    private OnCardapioInterface onCardapioInterface;
    /**
     * Obtained with the activity as scope, so it is the same instance for every fragment in that
     * activity.
     */
    private ViewModelSituacaoPedido viewModelSituacaoPedido;

    /**
     * Kept as fields because the state painters change their icons, texts and visibility long
     * after onCreateView has returned.
     */
    private TextView lblNomeEstabelecimento, lblRealizado, lblConfirmado, lblPronto, lblCancelado, lblSubtituloPrevisao, lblSubtituloPronto, lblSubtituloCancelado, lblTituloProducao, lblSubtituloProducao;
    /**
     * Its text, enabled flag and click listener are replaced by the state painters and by a
     * successful cancel.
     */
    private Button btnCancelarPedido;
    private SwipeRefreshLayout swipeRefreshSituacao;
    /**
     * Current order, assigned through setPedido; refresh, cancel and the rating screen all read
     * it, and it stays null if the arguments bundle was null.
     */
    private Pedido pedido;

    /**
     * Only when this is true and pedidos is non-empty does backClicked return to the order list
     * instead of the start tab.
     */
    private boolean fromTelaPedidos = false;
    /**
     * List handed back to PedidosFragment by backClicked; set from the shared SituacaoPedido in
     * onCreateView.
     */
    private List<Pedido> pedidos;

    /**
     * Captured in onCreateView and used for WorkManager, status texts and fallback toasts,
     * including after the fragment may have detached.
     */
    FragmentActivity activity;

    /**
     * Called from onCreateView's third branch only when the stored list is non-null, so a null
     * list keeps whatever was set before.
     */
    public void setListaPedidos(List<Pedido> pedidos) {
        this.pedidos = pedidos;
    }

    /**
     * The order travels through the ApplicationContext singleton rather than the Bundle, so a
     * later factory call overwrites what an earlier fragment that has not yet built its view would
     * read. The flag makes onCreateView send a status update and schedule the follow-up job.
     */
    public static SituacaoPedidoFragment newInstanceAtualizarStatus(boolean atualizarStatus, Pedido pedido) {
        Bundle args = new Bundle();
        args.putBoolean("setAtualizarStatusPedido", atualizarStatus);

        SituacaoPedido situacaoPedido = new SituacaoPedido();
        situacaoPedido.setPedido(pedido);
        ApplicationContext.getInstance().setSituacaoPedido(situacaoPedido);

        SituacaoPedidoFragment fragment = new SituacaoPedidoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With the flag true, onCreateView paints straight from the order's own stored status without
     * any network call.
     */
    public static SituacaoPedidoFragment newInstance(boolean definirSituacao, Pedido pedido) {
        Bundle args = new Bundle();
        args.putBoolean("definirSituacao", definirSituacao);

        SituacaoPedido situacaoPedido = new SituacaoPedido();
        situacaoPedido.setPedido(pedido);
        ApplicationContext.getInstance().setSituacaoPedido(situacaoPedido);

        SituacaoPedidoFragment fragment = new SituacaoPedidoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * obterStatusPedido may be null; then onCreateView sends no status query, though onResume
     * still queries the current order. Any earlier SituacaoPedido in the singleton is replaced,
     * including its list.
     */
    public static SituacaoPedidoFragment newInstance(boolean setTelaFromPedidos, Pedido pedido, List<Pedido> listaPedidos, Pedido obterStatusPedido) {
        Bundle args = new Bundle();
        args.putBoolean("setTelaFromPedidos", setTelaFromPedidos);

        SituacaoPedido situacaoPedido = new SituacaoPedido();
        situacaoPedido.setListaPedidos(listaPedidos);
        situacaoPedido.setPedido(pedido);
        situacaoPedido.setObterStatusPedido(obterStatusPedido);
        ApplicationContext.getInstance().setSituacaoPedido(situacaoPedido);

        SituacaoPedidoFragment fragment = new SituacaoPedidoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs every time the fragment resumes, including right after the first onCreateView, so a
     * fragment built by the four-argument factory can send two status queries in a row.
     */
    @Override
    public void onResume() {
        super.onResume();
        obterStatusPedido(pedido);
        // The spinner is cleared as soon as the request is started, not when its response arrives.
        swipeRefreshSituacao.setRefreshing(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_situacao_pedido, container, false);

        activity = getActivity();
        // Scoped to the activity, so this lookup fails if getActivity returned null.
        viewModelSituacaoPedido = ViewModelProviders.of(activity).get(ViewModelSituacaoPedido.class);

        swipeRefreshSituacao = view.findViewById(R.id.swipeRefreshSituacao);
        // A pull queries the server again for the current order; the painters then update the
        // labels in place.
        swipeRefreshSituacao.setOnRefreshListener(() -> {
            obterStatusPedido(pedido);
            swipeRefreshSituacao.setRefreshing(false);
        });

        lblNomeEstabelecimento = view.findViewById(R.id.lblNomeEstabelecimento);
        // Kept local because it is only styled here; its text comes from the layout.
        TextView lblPrevisaoEntrega = view.findViewById(R.id.lblPrevisaoEntrega);

        lblRealizado = view.findViewById(R.id.lblRealizado);
        lblConfirmado = view.findViewById(R.id.lblConfirmado);
        lblPronto = view.findViewById(R.id.lblPronto);
        lblCancelado = view.findViewById(R.id.lblCancelado);

        lblSubtituloPrevisao = view.findViewById(R.id.lblSubtituloPrevisao);
        TextView lblSubtituloRealizado = view.findViewById(R.id.lblSubtituloRealizado);
        TextView lblSubtituloConfirmado = view.findViewById(R.id.lblSubtituloConfirmado);
        lblSubtituloPronto = view.findViewById(R.id.lblSubtituloPronto);
        lblSubtituloCancelado = view.findViewById(R.id.lblSubtituloCancelado);
        lblTituloProducao = view.findViewById(R.id.lblTituloProducao);
        lblSubtituloProducao = view.findViewById(R.id.lblSubtituloProducao);

        btnCancelarPedido = view.findViewById(R.id.btnCancelarPedido);
        btnCancelarPedido.setOnClickListener(view1 -> cancelarPedido());

        // All colors come from the app-wide CoresAplicativo, so the screen follows the configured
        // theme rather than fixed resources.
        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundCardapio());

        lblNomeEstabelecimento.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblPrevisaoEntrega.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblRealizado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblConfirmado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblPronto.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblCancelado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblTituloProducao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        btnCancelarPedido.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());

        // A rounded background with radius 15 in the default color, built by Util.
        btnCancelarPedido.setBackground(Util.getRadiusButton(15.0F, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));

        Drawable relogio  = getResources().getDrawable(R.drawable.relogio_situacao);
        // SRC_ATOP keeps the icon's shape and fills it with the default color.
        relogio.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        lblPrevisaoEntrega.setCompoundDrawablesWithIntrinsicBounds(relogio,null,null,null);

        Drawable drawableLinha = getResources().getDrawable(R.drawable.vertical_line);
        drawableLinha.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        // One hourglass Drawable instance is shared by the four step labels; the state painters
        // later replace it per label with fresh check or close drawables.
        Drawable drawableAmpulheta = getResources().getDrawable(R.drawable.ic_ampulheta_load);
        drawableAmpulheta.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(drawableAmpulheta,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(drawableAmpulheta,null,null,null);
        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(drawableAmpulheta,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(drawableAmpulheta,null,null,null);

        lblSubtituloPrevisao.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);
        lblSubtituloRealizado.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);
        lblSubtituloConfirmado.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);
        lblSubtituloPronto.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);
        lblSubtituloCancelado.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);
        lblSubtituloProducao.setCompoundDrawablesWithIntrinsicBounds(drawableLinha,null,null,null);

        lblSubtituloPrevisao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSubtituloRealizado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSubtituloConfirmado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSubtituloProducao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSubtituloPronto.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());
        lblSubtituloCancelado.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorSubtitulos());

        // Three branches are tried in order: definirSituacao, then setAtualizarStatusPedido, then
        // the list flow, which a bundle from the four-argument factory always reaches. Without
        // arguments nothing is painted and pedido stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This is the object the factory just stored; it is assumed non-null because every
            // factory sets it.
            SituacaoPedido situacaoPedido = ApplicationContext.getInstance().getSituacaoPedido();
            if (bundle.getBoolean("definirSituacao")) {
                Pedido pedido = situacaoPedido.getPedido();
                // setPedido comes first so the establishment name and delivery time are filled
                // before the status icons.
                setPedido(pedido);
                // Status codes map to screen states here: -5 payment failure, -4 expired, -3
                // cancelled by the establishment, -2 and -1 cancelled, 0 placed, 1 and 2 confirmed,
                // 3, 4 and 6 ready, 7 in production. Any other value leaves the initial hourglass
                // icons untouched.
                switch (pedido.getStatus()) {
                    case -5:
                        setFalhaPagamento();
                        break;
                    case -4:
                        setExpirado();
                        break;
                    case -3:
                        setCanceladoDistribuidor();
                        break;
                    case -2:
                    case -1:
                        setCancelado();
                        break;
                    case 0:
                        setRealizado();
                        break;
                    case 1:
                    case 2:
                        setConfirmado();
                        break;
                    case 3:
                    case 4:
                    case 6:
                        setPronto();
                        break;
                    case 7:
                        setEmProducao();
                        break;
                }
            } else if (bundle.getBoolean("setAtualizarStatusPedido")) {
                // getArguments returns the same retained Bundle, so if this fragment's view is
                // rebuilt, for example when it comes back from the back stack, the first branch
                // runs and paints from the stored status instead of sending the update again.
                bundle.putBoolean("setAtualizarStatusPedido", false);
                bundle.putBoolean("definirSituacao", true);

                Pedido pedido = situacaoPedido.getPedido();
                setPedido(pedido);
                atualizarStatusPedido(pedido);
            } else {
                // Third branch: the list flow from the four-argument factory.
                setFromTelaPedidos(bundle.getBoolean("setTelaFromPedidos"));
                setPedido(situacaoPedido.getPedido());

                List<Pedido> listaPedidos = situacaoPedido.getListaPedidos();
                if (listaPedidos != null) {
                    setListaPedidos(listaPedidos);
                }

                Pedido pedido = situacaoPedido.getObterStatusPedido();
                // Only the separately stored order is queried here, not pedido, although in
                // practice both may be the same object.
                if (pedido != null) {
                    obterStatusPedido(pedido);
                }
            }
        }

        return view;
    }

    /**
     * Sends a cancel request for the current order with the activity as context. On success the
     * returned order, not the field, drives the dialog, and a null return shows nothing.
     */
    public void cancelarPedido() {
        HttpRequest req;
        req = new Request().cancelarPedido(getActivity(), pedido, true);
        req.onPostExecute(() -> {
            Pedido pedido = (Pedido) req.getRetorno();
            if (pedido != null) {
                // -2 is one of the two codes the state mapping paints as cancelled; any other
                // returned status is reported as a failed cancellation.
                if (pedido.getStatus().equals(-2)) {
                    DialogSimples dialog = new DialogSimples();
                    dialog.setTitle(String.format(getString(R.string.pedido_cancelado_titulo), pedido.getId().toString()));
                    dialog.setMessage(getString(R.string.pedido_cancelado_mensagem));
                    dialog.setExibirCancelar(false);
                    dialog.setBtConfirmar(getString(R.string.ok));
                    dialog.show(getActivity().getSupportFragmentManager());
                    // After a cancel, the button turns into a link to the establishment's menu
                    // instead of staying a cancel button.
                    btnCancelarPedido.setText(getString(R.string.pedido_cancelado));
                    btnCancelarPedido.setEnabled(true);
                    btnCancelarPedido.setOnClickListener(view -> {
                        // Captures the returned order from the enclosing lambda, which shadows the
                        // field, to open that order's establishment.
                        CardapioNovoFragment cardapioNovoFragment = CardapioNovoFragment.newInstance(pedido.getEstabelecimento(), true);
                        onActivityInterface.getFragment(cardapioNovoFragment, false);
                    });
                } else {
                    DialogSimples dialog = new DialogSimples();
                    dialog.setTitle(String.format(getString(R.string.pedido_cancelado_titulo), pedido.getId().toString()));
                    dialog.setMessage("Falha ao cancelar");
                    dialog.setExibirCancelar(false);
                    dialog.setBtConfirmar(getString(R.string.continuar));
                    dialog.show(getActivity().getSupportFragmentManager());
                }
            }
        });

        req.onError(() -> {
            // On error the request's return value is a DTO whose message is shown as given.
            DTO dto = (DTO) req.getRetorno();
            DialogSimples dialog = new DialogSimples();
            dialog.setTitle(getString(R.string.aviso));
            dialog.setMessage(dto.getMensagem());
            dialog.setExibirCancelar(false);
            dialog.setBtConfirmar(getString(R.string.ok));
            dialog.show(getActivity().getSupportFragmentManager());
        });

        // Callbacks are registered before execute so they are in place before the request can
        // finish.
        req.execute();
    }

    /**
     * Passes null as the context, unlike cancelarPedido. Success marks the placed step and hands
     * the result on. Failure paints the verify-your-order state and shows the server message.
     */
    public void atualizarStatusPedido(Pedido pedido) {
        HttpRequest req;

        req = new Request().atualizarStatusPedido(null, pedido, false);
        req.onPostExecute(() -> {
            Pedido pedidoRetorno = (Pedido) req.getRetorno();
            // Runs before the null check in the success handler, so the placed check appears even
            // when that handler then reports a failure.
            setRealizado();
            atualizarStatusPedidoSuccess(pedidoRetorno);
        });

        req.onError(() -> {
            DTO dto = (DTO) req.getRetorno();
            setVerificarPedido();
            atualizarStatusPedidoError(dto);
        });

        req.execute();
    }

    /**
     * A null result shows a generic failure dialog and schedules nothing; otherwise a background
     * job is queued to track the order's status.
     */
    public void atualizarStatusPedidoSuccess(Pedido pedido) {
        if (pedido == null) {
            DialogSimples dialog = new DialogSimples();
            dialog.setTitle(getString(R.string.falha));
            dialog.setMessage("falha");
            dialog.setExibirCancelar(false);
            dialog.setBtConfirmar(getString(R.string.fechar));
            dialog.show(getActivity().getSupportFragmentManager());
            return;
        }

        cadastrarPedidoService(pedido);
    }

    public void atualizarStatusPedidoError(DTO dto) {
        DialogSimples dialog = new DialogSimples();
        dialog.setTitle(getString(R.string.ops));
        dialog.setMessage(dto.getMensagem());
        dialog.setExibirCancelar(false);
        dialog.setBtConfirmar(getString(R.string.voltar));
        dialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * Queues a one-time job that runs once a network connection exists, with no initial delay and
     * linear backoff: with a 10 000 ms base, retries wait about 10 s, 20 s, 30 s and so on.
     */
    private void cadastrarPedidoService(Pedido pedido) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        Data input = new Data.Builder()
                .putLong("ID_PEDIDO", pedido.getId()).build();

        OneTimeWorkRequest workOneRequest = new OneTimeWorkRequest.Builder(JobService.class)
                .setConstraints(constraints)
                .setInitialDelay(0, TimeUnit.MINUTES)
                .addTag("worker_status_pedido")
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000L, TimeUnit.MILLISECONDS)
                .setInputData(input)
                .build();

        // The observer registered next is tied to this fragment's lifecycle, so updates stop once
        // the fragment is destroyed.
        WorkManager.getInstance(activity).beginWith(workOneRequest).enqueue();

        // Atualiza a tela quando o worker terminar de consultar o status do pedido
        WorkManager.getInstance(activity).getWorkInfoByIdLiveData(workOneRequest.getId())
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(@Nullable WorkInfo status) {
                        // onChanged fires on every state change of the job; only SUCCEEDED is
                        // acted on, and other states are ignored.
                        if (status != null) {
                            if (status.getState() == WorkInfo.State.SUCCEEDED) {
                                // -999 marks a missing key, so both the status and the id must be
                                // present in the output or the screen is left as it is.
                                int statusPedido = status.getOutputData().getInt("STATUS_PEDIDO", -999);
                                long idPedido = status.getOutputData().getLong("ID_PEDIDO", -999);
                                if (statusPedido != -999 && idPedido != -999) {
                                    // Repaints with the same mapping used when the screen is
                                    // created from a stored status.
                                    setStatus(statusPedido);
                                    String statusText = Util.getStatusPedidoTexto(statusPedido, activity);
                                    // For id 123 the toast reads like "<order text> #123 - <status
                                    // text>", with the status text taken from Util.
                                    Toast.makeText(getActivity(), String.format("%s #%s - %s", activity.getString(R.string.pedido), (idPedido), statusText), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Closes the confirmed and ready steps, checks placed, and shows the outcome row checked with
     * the expired texts; the production row is left unchanged. The button becomes back.
     */
    public void setExpirado() {
        Drawable fechar  = getResources().getDrawable(R.drawable.close);
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblCancelado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblCancelado.setVisibility(View.VISIBLE);

        lblSubtituloCancelado.setVisibility(View.VISIBLE);

        lblCancelado.setText(getString(R.string.pedido_expirado));
        lblSubtituloCancelado.setText(getString(R.string.pedido_expirado_subtitulo));

        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> backClicked());
    }

    /**
     * Same layout as the expired state, with the payment-not-approved title and subtitle.
     */
    public void setFalhaPagamento() {
        Drawable fechar  = getResources().getDrawable(R.drawable.close);
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblCancelado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblCancelado.setVisibility(View.VISIBLE);

        lblSubtituloCancelado.setVisibility(View.VISIBLE);

        lblCancelado.setText(getString(R.string.pagamento_nao_aprovado));
        lblSubtituloCancelado.setText(getString(R.string.pagamento_nao_aprovado_subtitulo));

        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> backClicked());
    }

    /**
     * Also closes the production row. Only the outcome title is set, so the subtitle keeps
     * whatever text it already had.
     */
    public void setCancelado() {
        Drawable fechar  = getResources().getDrawable(R.drawable.close);
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblCancelado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblCancelado.setVisibility(View.VISIBLE);

        lblSubtituloCancelado.setVisibility(View.VISIBLE);

        lblCancelado.setText(getString(R.string.cancelado));

        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> backClicked());
    }

    /**
     * Painted when the status update request fails. It uses the same icon layout as a
     * cancellation, with a prompt to check the order and try again.
     */
    public void setVerificarPedido() {
        Drawable fechar  = getResources().getDrawable(R.drawable.close);
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblCancelado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblCancelado.setVisibility(View.VISIBLE);

        lblSubtituloCancelado.setVisibility(View.VISIBLE);

        lblCancelado.setText(getString(R.string.verifique_seu_pedido));
        lblSubtituloCancelado.setText(getString(R.string.verifique_tente_novamente));

        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> backClicked());
    }

    /**
     * Same icon layout as setCancelado, with the title set to the establishment-cancelled text;
     * the subtitle is shown but its text is not set here.
     */
    public void setCanceladoDistribuidor() {
        Drawable fechar  = getResources().getDrawable(R.drawable.close);
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);
        lblPronto.setCompoundDrawablesWithIntrinsicBounds(fechar,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblCancelado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblCancelado.setText(getString(R.string.cancelado_estabelecimento));
        lblCancelado.setVisibility(View.VISIBLE);
        lblSubtituloCancelado.setVisibility(View.VISIBLE);

        lblCancelado.setText(getString(R.string.cancelado_estabelecimento));

        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> backClicked());
    }

    /**
     * Ready builds on the confirmed state and then also checks the production and ready steps. The
     * button then opens the order's rating.
     */
    public void setPronto() {
        // Runs setConfirmado first, which also clears the host's order data and binds the button
        // to the order list; the button is then rebound below.
        setConfirmado();

        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);

        lblPronto.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        btnCancelarPedido.setText(getString(R.string.avaliar_pedido));
        // Opening the rating screen replaces the back-to-list action that setConfirmado set just
        // above.
        btnCancelarPedido.setOnClickListener(view -> onActivityInterface.getFragment(AvaliacaoPedidoFragment.newInstance(pedido), false, false));
    }

    /**
     * Calls setConfirmado, so the host's order data is cleared here as well and the button keeps
     * its back-to-list action; only the production row is added.
     */
    public void setEmProducao() {

        setConfirmado();
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        lblTituloProducao.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

    }

    public void setConfirmado() {
        setRealizado();
        // Runs each time a confirmed, in-production or ready state is painted, including on every
        // refresh, and throws if the host did not implement the interface.
        onCardapioInterface.limparTodosDadosPedido();
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
        lblConfirmado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);

        // Re-enables the button in case a previous state had disabled it.
        btnCancelarPedido.setEnabled(true);
        btnCancelarPedido.setText(getString(R.string.voltar));
        btnCancelarPedido.setOnClickListener(view -> {
            PedidosFragment pedidosFragment = PedidosFragment.newInstance(true);
            onActivityInterface.getFragment(pedidosFragment, false);
        });
    }

    /**
     * Changes only the placed icon and leaves every other row as it is, so repainting to this
     * state after a later state does not clear those rows.
     */
    public void setRealizado() {
        Drawable check  = getResources().getDrawable(R.drawable.check_ok);
        check.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        lblRealizado.setCompoundDrawablesWithIntrinsicBounds(check,null,null,null);
    }

    /**
     * A null order clears the field but leaves the labels untouched. A non-null order must have a
     * non-null establishment: an empty name becomes "" and an empty delivery time becomes the
     * undefined text.
     */
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
        if (pedido != null) {
            lblNomeEstabelecimento.setText(!Util.isNullOrEmpty(pedido.getEstabelecimento().getNome()) ? pedido.getEstabelecimento().getNome() : "");
            lblSubtituloPrevisao.setText(Util.isNullOrEmpty(pedido.getEstabelecimento().getTempoEntregaTexto()) ? getString(R.string.indefinido) : pedido.getEstabelecimento().getTempoEntregaTexto());
        }
    }

    public void setFromTelaPedidos(boolean telaPedidos) {
        this.fromTelaPedidos = telaPedidos;
    }

    /**
     * Returns to PedidosFragment with the stored list only when this screen was opened from the
     * order list and the list is non-empty; otherwise it opens the TELA_INICIAL tab.
     */
    public void backClicked() {
        if (fromTelaPedidos && !Util.isNullOrEmpty(pedidos)) {
            PedidosFragment pedidosFragment = PedidosFragment.newInstance(pedidos);
            onActivityInterface.getFragment(pedidosFragment, false);
        } else {
            onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

    /**
     * This lifecycle step runs before onCreateView, so both interfaces are in place before any
     * state painter runs. A failed cast is logged to Crashlytics instead of thrown.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Passes null as the context and casts the success result to StatusPedido, whose status is an
     * Integer compared with equals.
     */
    public void obterStatusPedido(Pedido pedido) {
        System.out.println("Obter Status ");
        HttpRequest req;

        req = new Request().obterStatusPedido(null, pedido, false);
        req.onPostExecute(() -> {
            StatusPedido retorno = (StatusPedido) req.getRetorno();

            System.out.println("Meu Status do Pedido: " + retorno.getStatus());

            try {
                // This is the mapping used for the polled status: 1, 2, 3 and 5 confirmed, 0
                // placed, 4 and 6 ready, 7 in production, -5 payment failure, -4 expired, -2 and
                // -1 cancelled, -3 cancelled by the establishment.
                if (retorno.getStatus().equals(1) || retorno.getStatus().equals(2) || retorno.getStatus().equals(5) || retorno.getStatus().equals(3)) {
                    setConfirmado();
                } else {
                    if (retorno.getStatus().equals(0)) {
                        setRealizado();
                    } else if (retorno.getStatus().equals(6) || retorno.getStatus().equals(4)) {
                        setPronto();
                    } else if (retorno.getStatus().equals(7)) {
                        setEmProducao();
                    } else if (retorno.getStatus().equals(-5)) {
                        setFalhaPagamento();
                    } else if (retorno.getStatus().equals(-4)) {
                        setExpirado();
                    } else if (retorno.getStatus().equals(-2) || retorno.getStatus().equals(-1)) {
                        setCancelado();
                    } else if (retorno.getStatus().equals(-3)) {
                        setCanceladoDistribuidor();
                    } else {
                        req.isExecutou();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Crashlytics.log("Exception Situacao Pedido");
                // The fallback toasts cover fewer codes than the painters: for example -3 and 4 go
                // to the final branch and show no toast.
                if (retorno.getStatus().equals(1) || retorno.getStatus().equals(2) || retorno.getStatus().equals(5) || retorno.getStatus().equals(3)) {
                    Toast.makeText(activity, "Pedido Confirmado", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(6)) {
                    Toast.makeText(activity, "Pedido Pronto", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(7)) {
                    Toast.makeText(activity, "Pedido Em Produção", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(-5)) {
                    Toast.makeText(activity, "Falha no pagamento", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(-4)) {
                    Toast.makeText(activity, "Pedido Expirado", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(-2)) {
                    Toast.makeText(activity, "Pedido Cancelado", Toast.LENGTH_LONG).show();
                } else if (retorno.getStatus().equals(-1)) {
                    Toast.makeText(activity, "Pedido Cancelado", Toast.LENGTH_LONG).show();
                } else {
                    req.isExecutou();
                }
            }
        });

        req.onError(() -> {
            // On error the return value is still read as a StatusPedido, and its message is shown
            // in a dialog.
            StatusPedido retorno = (StatusPedido) req.getRetorno();
            DialogSimples dialog = new DialogSimples();
            dialog.setTitle(getActivity().getString(R.string.ops));
            dialog.setMessage(retorno.getMensagem());
            dialog.setExibirCancelar(false);
            dialog.setBtConfirmar(getString(R.string.ok));
            dialog.show(getActivity().getSupportFragmentManager());
        });

        req.execute();
    }

    /**
     * Same mapping as the switch in onCreateView; unlisted codes such as 5 change nothing, so a
     * job result of 5 leaves the screen as it was.
     */
    public void setStatus(int status) {
        switch (status) {
            case -5:
                setFalhaPagamento();
                break;
            case -4:
                setExpirado();
                break;
            case -3:
                setCanceladoDistribuidor();
                break;
            case -2:
            case -1:
                setCancelado();
                break;
            case 0:
                setRealizado();
                break;
            case 1:
            case 2:
                setConfirmado();
                break;
            case 3:
            case 4:
            case 6:
                setPronto();
                break;
            case 7:
                setEmProducao();
                break;
        }
    }
}
