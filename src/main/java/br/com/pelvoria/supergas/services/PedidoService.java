/*
 * Started service that follows one order's status on the server through asynchronous HttpRequest
 * callbacks. onStartCommand takes the order id from the intent, posts an ongoing waiting
 * notification and starts obterStatusPedido. That method re-polls every 5 seconds through the
 * main-thread handler until a known status arrives. Each known status goes to a status handler
 * that posts the matching notification and ends, directly or through its request callbacks, in
 * finalizarService; accepted statuses first fetch the order and write status 2 back.
 * finalizarService stores the order in ApplicationContext, broadcasts its id locally and stops the
 * service, so listeners read the result from ApplicationContext.
 */
package br.com.pelvoria.supergas.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelvoria.supergas.ManagerActivity;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;

import java.util.Random;

public class PedidoService extends Service {

    private Context context;
    /**
     * Order being followed: null until a start intent carries extras, and kept as it was by later
     * starts that carry none.
     */
    private Pedido pedido = null;
    /**
     * Created along with the service on the main thread, so retries posted here run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Assigned only in onStartCommand when pedido is set; every notification method relies on it.
     */
    private NotificationManager mNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        System.out.println("Start Servico");
        System.out.println("Intent " + intent);
        // A null intent, or one without extras, leaves pedido as it was.
        if (intent != null && intent.getExtras() != null) {

            // A missing extra yields order -1; the new Pedido carries only this id.
            Long pedidoId = intent.getLongExtra("pedido", -1);

            pedido = new Pedido();
            pedido.setId(pedidoId);
        }


        // Nothing is posted or polled until some start has supplied an order.
        if (pedido != null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
            Intent notificationIntent = new Intent(this, ManagerActivity.class);
            // Flags 0 here, unlike the other notifications; this one opens ManagerActivity with no
            // fragment extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(getString(R.string.aguardando_confirmacao));
            bigText.bigText(pedido.getId() != null ? "#" + pedido.getId().toString() : "###");
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSmallIcon(R.drawable.logo);
            mBuilder.setContentTitle(getString(R.string.aguardando_confirmacao));
            mBuilder.setContentText(pedido.getId() != null ? "#" + pedido.getId().toString() : "----");
            mBuilder.setPriority(Notification.PRIORITY_MAX);
            // Indeterminate progress, setOngoing and FLAG_NO_CLEAR keep this notification until a
            // cancelAll removes it.
            mBuilder.setProgress(100, 0, true);
            mBuilder.setAutoCancel(false);
            mBuilder.setOngoing(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("supergas",
                        Constantes.CANAL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
                mBuilder.setChannelId("supergas");
            }

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            Random random = new Random();
            // A random id, so it does not replace another notification; the later cancelAll calls
            // are what remove it.
            mNotificationManager.notify(random.nextInt(), notification);

            // Every start begins another polling chain, even while one is already running.
            obterStatusPedido(pedido);
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so polling resumes for the same order.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the given order to the server as a status update and stops the service once the call
     * returns, or fails.
     */
    public void atualizarStatusPedido(Pedido pedido) {
        HttpRequest request = new Request().atualizarStatusPedido(null, pedido, false);
        request.onPostExecute(() -> {
            // The order the server returns, not the one sent, is what finalizarService stores and
            // broadcasts.
            finalizarService((Pedido) request.getRetorno());
        });
        // On failure the order as sent is handed on, so the service still stops.
        request.onError(() -> finalizarService(pedido));
        request.execute();
    }


    /**
     * Status 7 and status 6 share pedidoAceito's notification, but are handed on with their own
     * status instead of being sent back as 2.
     */
    public void pedidoEmProducao() {
        pedido.setStatus(7);
        notificacaoPedidoAceito();
        finalizarService(pedido);
    }

    public void pedidoPronto() {
        pedido.setStatus(6);
        notificacaoPedidoAceito();
        finalizarService(pedido);
    }

    /**
     * Shows the accepted notification, fetches the full order, sets status 2 on it and sends it
     * back through atualizarStatusPedido, which ends the service.
     */
    public void pedidoAceito() {

        notificacaoPedidoAceito();

        // The request uses the id-only order built in onStartCommand; the server answer supplies
        // the full order.
        HttpRequest request = new Request().obterPedido(null, pedido, false);
        request.onPostExecute(() -> {
            Pedido p = (Pedido) request.getRetorno();

            // Any accepted value, e.g. 1, 3 or 5, is replaced by 2 before the update is sent.
            p.setStatus(2);

            atualizarStatusPedido(p);

        });

        request.onError(() -> {
            // On failure the return is read as a DTO, and the order handed on is the id-only one,
            // with no status set by this path.
            DTO dto = (DTO) request.getRetorno();
            dto.getMensagem();
            finalizarService(pedido);
        });

        request.execute();
    }


    /**
     * The order is stored before the broadcast, so a receiver that reads ApplicationContext on
     * receipt sees this result; the broadcast itself carries only the id under id_retorno.
     */
    public void finalizarService(Pedido pedido) {
        ApplicationContext.getInstance().setPedidoService(pedido);

        Intent intent = new Intent();
        intent.setAction(Constantes.BROADCAST_STATUS_PEDIDO);
        intent.putExtra("id_retorno", pedido.getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // stopSelf without a start id stops the service even if a later start is still polling.
        stopSelf();
    }

    /**
     * This handler and the three below set the status locally, finish the service and then replace
     * all notifications with the matching message; nothing is written back to the server.
     */
    public void pedidoCanceladoCliente() {
        pedido.setStatus(-2);
        finalizarService(pedido);
        sendNotification(getString(R.string.pedido_cancelado), getString(R.string.pedido_cancelado_mensagem), true);
    }

    public void pedidoExpirado() {
        pedido.setStatus(-4);
        finalizarService(pedido);
        sendNotification(getString(R.string.pedido_expirado), getString(R.string.pedido_expirado_excedeu_tempo), true);
    }

    public void pedidoCanceladoEstabelecimento() {
        pedido.setStatus(-1);
        finalizarService(pedido);
        sendNotification(getString(R.string.pedido_cancelado), getString(R.string.pedido_cancelado_estabelecimento_mensagem), true);
    }

    public void pedidoFalhaPagamento() {
        pedido.setStatus(-5);
        finalizarService(pedido);
        sendNotification(getString(R.string.pagamento_nao_aprovado), getString(R.string.pagamento_nao_aprovado_cartao_credito), true);
    }

    /**
     * Asks the server for the order status and dispatches by value; unknown values and failed
     * requests schedule another request 5 seconds later on the main-thread handler.
     */
    public void obterStatusPedido(Pedido pedido) {

        System.out.println("Obter Status ");

        // The pedido argument, not the field, is queried and passed to each retry, so a chain
        // keeps following the order it started with.
        HttpRequest request = new Request().obterStatusPedido(null, pedido, false);

        request.onPostExecute(() -> {
            StatusPedido statusPedido = (StatusPedido) request.getRetorno();

            System.out.println("Meu Status do Pedido Service: " + statusPedido.getStatus());

            if (statusPedido.getStatus().equals(1)
                    || statusPedido.getStatus().equals(2)
                    || statusPedido.getStatus().equals(5)
                    || statusPedido.getStatus().equals(3)) {
                // Statuses 1, 2, 3 and 5 all take the accepted path, which writes 2 back to the
                // server.
                pedidoAceito();
            } else if (statusPedido.getStatus().equals(6)) {
                pedidoPronto();
            } else if (statusPedido.getStatus().equals(7)) {
                pedidoEmProducao();
            } else if (statusPedido.getStatus().equals(-5)) {
                pedidoFalhaPagamento();
            } else if (statusPedido.getStatus().equals(-4)) {
                pedidoExpirado();
            } else if (statusPedido.getStatus().equals(-2)) {
                pedidoCanceladoCliente();
            } else if (statusPedido.getStatus().equals(-1)) {
                pedidoCanceladoEstabelecimento();
            } else {
                // Unknown status yet: poll again in 5 seconds
                if (request.isExecutou()) {
                    handler.postDelayed(() -> obterStatusPedido(pedido), 5000);
                }
                return;
            }
            handler.post(null);
            // Once a known status is handled, every pending callback and message on the handler is
            // dropped, so no retry queued earlier fires afterwards.
            handler.removeCallbacksAndMessages(null);
        });
        // A failed request is tried again 5 seconds later, like an unknown status.
        request.onError(() -> handler.postDelayed(() -> obterStatusPedido(pedido), 5000));
        request.execute();
    }

    /**
     * Posts a dismissible notification that opens ManagerActivity on SITUACAO_PEDIDO_FRAGMENT.
     * Unlike sendNotification it leaves existing notifications in place, and it needs
     * mNotificationManager from onStartCommand.
     */
    public void setNotificacao(String titulo, String mensagem) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "supergas");
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.putExtra("activity", "SITUACAO_PEDIDO_FRAGMENT");
        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, so the extra from the latest one applies to every earlier one too.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(titulo);
        mBuilder.setContentText(mensagem);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("supergas", Constantes.CANAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("supergas");
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Random random = new Random();
        mNotificationManager.notify(random.nextInt(), notification);

    }

    private void sendNotification(String titulo, String mensagem, boolean cancelarTodas) {
        // Clears every notification of the app, the ongoing waiting one included, before the
        // result is posted.
        mNotificationManager.cancelAll();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "supergas");
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.putExtra("activity", "PEDIDOS_FRAGMENT");
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // The big-text style shows the full message when the notification is expanded.
        bigText.bigText(mensagem);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setStyle(bigText);
        mBuilder.setContentTitle(titulo);
        mBuilder.setContentText(mensagem);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);

        // Channels exist only from Android O; creating supergas again on each call does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("supergas", Constantes.CANAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("supergas");
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Random random = new Random();
        mNotificationManager.notify(random.nextInt(), notification);

    }

    /**
     * Replaces all notifications, the waiting one included, with the accepted message; used for
     * statuses 1, 2, 3, 5, 6 and 7.
     */
    private void notificacaoPedidoAceito() {
        mNotificationManager.cancelAll();

        // The notify_001 channel given here is overridden by supergas on Android O and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.putExtra("activity", "PEDIDOS_FRAGMENT");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(getString(R.string.pedido_aceito));
        bigText.bigText(getString(R.string.hashtag_confirmado));
        mBuilder.setContentTitle(getString(R.string.pedido_aceito));
        mBuilder.setContentText(getString(R.string.hashtag_confirmado));
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("supergas", Constantes.CANAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("supergas");
        }
        Notification notification = mBuilder.build();
        // With ONLY_ALERT_ONCE and AUTO_CANCEL, sound and vibration play once and a tap dismisses
        // the notification.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Random random = new Random();
        mNotificationManager.notify(random.nextInt(), notification);
    }
}
