/*
 * Background WorkManager job that follows one order until the server reports a status it handles,
 * telling the user through notifications. doWork first posts an ongoing waiting notification
 * through notifyAguardando, which also obtains the NotificationManager that the other notification
 * methods use. It then calls verificarPedido every 5 seconds. verificarPedido fetches the status
 * synchronously, posts the matching notification and records the value in statusPedido; for
 * accepted statuses it first has pedidoAceito write status 2 back to the server. The last status
 * and the order id are returned as the job's output data.
 */
package br.com.pelvoria.supergas.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.pelvoria.supergas.ManagerActivity;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.webclient.RequestWebClient;

import java.util.Random;

public class JobService extends Worker {

    /**
     * Null until notifyAguardando runs; sendNotification and pedidoAceito dereference it, so that
     * call has to come first.
     */
    private NotificationManager mNotificationManager;
    private Context context;
    /**
     * Last status read by verificarPedido, overwritten on each poll and copied into the output
     * data.
     */
    private Integer statusPedido;

    /**
     * WorkManager builds the worker with this context; it is kept for string resources and the
     * notification intents.
     */
    public JobService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {

        // A job started without ID_PEDIDO polls for order -1; the same key carries the id in the
        // output.
        long pedidoId = getInputData().getLong("ID_PEDIDO", -1);

        notifyAguardando(pedidoId);

        boolean continuar = false;

        // Polls the order status every 5 seconds until it reaches a known status, or the work is
        // stopped or interrupted
        do {
            // verificarPedido returns true once the status is handled, so the loop continues only
            // while it returns false.
            continuar = !verificarPedido(pedidoId);
            Log.i("FULANO::", "SERVICO EM LOOP");
            Log.i("FULANO::", "VALOR BOOLEANO " + continuar);
            if (continuar) {
                try {
                    // Blocking is acceptable because a Worker runs doWork on a background thread;
                    // any exception from sleep, such as an interruption, ends the loop through the
                    // catch below.
                    Thread.sleep(5000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    continuar = false;
                }
            }
        } while (continuar && !isStopped());


        // statusPedido is set on every poll, so at this point it holds the status that ended the
        // loop (still unhandled when the work stopped); unboxing a null status here would throw.
        Data outputData = new Data.Builder()
                .putLong("ID_PEDIDO", pedidoId)
                .putInt("STATUS_PEDIDO", statusPedido)
                .build();

        // Success is reported on every exit, handled status or not, so observers tell the cases
        // apart by STATUS_PEDIDO.
        return Result.success(outputData);
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }


    // Returns true once the status is one of the handled ones, false to keep polling
    private boolean verificarPedido(Long pedidoId) {

        // Synchronous request on the worker thread; each poll builds a new client.
        StatusPedido statusPedido = new RequestWebClient().getStatusPedidoSync(pedidoId);
        Log.i("FULANO::", "STATUS PEDIDO " + statusPedido.getStatus());
        boolean tratado = true;
        // Statuses 1, 2, 3 and 5 share the accepted path and first mark the order on the server
        // through pedidoAceito; ready (6) and in production (7) are only announced.
        if (statusPedido.getStatus().equals(1)
                || statusPedido.getStatus().equals(2)
                || statusPedido.getStatus().equals(5)
                || statusPedido.getStatus().equals(3)) {

            // pedidoAceito clears all notifications and blocks on two more server calls before the
            // accepted notification is posted.
            pedidoAceito(pedidoId);
            sendNotification(context.getString(R.string.pedido_aceito), context.getString(R.string.hashtag_confirmado), true);
        } else if (statusPedido.getStatus().equals(6)) {

            sendNotification(context.getString(R.string.situacao_pronto), context.getString(R.string.situacao_pronto_subtitulo), true);
        } else if (statusPedido.getStatus().equals(7)) {

            sendNotification(context.getString(R.string.em_producao), context.getString(R.string.hashtag_confirmado), true);
        } else if (statusPedido.getStatus().equals(-5)) {

            sendNotification(context.getString(R.string.pagamento_nao_aprovado), context.getString(R.string.pagamento_nao_aprovado_cartao_credito), true);
        } else if (statusPedido.getStatus().equals(-4)) {

            sendNotification(context.getString(R.string.pedido_expirado), context.getString(R.string.pedido_expirado_excedeu_tempo), true);

        } else if (statusPedido.getStatus().equals(-2)) {

            sendNotification(context.getString(R.string.pedido_cancelado), context.getString(R.string.pedido_cancelado_mensagem), true);

        } else if (statusPedido.getStatus().equals(-1)) {

            sendNotification(context.getString(R.string.pedido_cancelado), context.getString(R.string.pedido_cancelado_estabelecimento_mensagem), true);
        } else {
            // An unknown value posts nothing, and doWork polls again.
            tratado = false;
        }
        this.statusPedido = statusPedido.getStatus();
        return tratado;
    }

    /**
     * Cancelling first removes the ongoing waiting notification; the order is then fetched and
     * sent back, both synchronously.
     */
    private void pedidoAceito(Long pedidoId) {
        mNotificationManager.cancelAll();
        Pedido pedido = new RequestWebClient().obterPedidoSync(pedidoId);
        Log.d("FULANOOO: ", "ID PEDIDO: " + pedidoId);
        // Whatever status the fetched order carries is replaced by 2, so a poll that read 5 still
        // writes 2.
        pedido.setStatus(2);

        new RequestWebClient().atualizarStatusPedido(pedido);
    }

    /**
     * Posts a dismissible notification that opens ManagerActivity on PEDIDOS_FRAGMENT; every call
     * here passes true, so existing notifications are cleared first.
     */
    private void sendNotification(String titulo, String mensagem, boolean cancelarTodas) {
        if (cancelarTodas)
            mNotificationManager.cancelAll();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "supergas");
        Intent intent = new Intent(context, ManagerActivity.class);
        intent.putExtra("activity", "PEDIDOS_FRAGMENT");
        // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
        // PendingIntent, whose extras are refreshed on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(mensagem);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setStyle(bigText);
        mBuilder.setContentTitle(titulo);
        mBuilder.setContentText(mensagem);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);

        // Channels exist only from Android O; creating the supergas channel again on each call
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("supergas", Constantes.CANAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("supergas");
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // A random id keeps each notification from replacing an earlier one, though two ids can
        // still collide by chance.
        Random random = new Random();
        mNotificationManager.notify(random.nextInt(), notification);

    }


    /**
     * Posts the ongoing waiting notification with the order number, e.g. #42 for order 42, and
     * obtains mNotificationManager. doWork passes a boxed long, so the ### and ---- fallbacks
     * apply only to a null from another caller.
     */
    public void notifyAguardando(Long pedidoId) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notify_001 channel given here is replaced by supergas on Android O and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(context.getString(R.string.aguardando_confirmacao));
        bigText.bigText(pedidoId != null ? "#" + pedidoId : "###");
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setContentTitle(context.getString(R.string.aguardando_confirmacao));
        mBuilder.setContentText(pedidoId != null ? "#" + pedidoId : "----");
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        // Indeterminate progress bar; together with setOngoing and FLAG_NO_CLEAR, the user cannot
        // swipe it away, so it stays until a cancelAll.
        mBuilder.setProgress(100, 0, true);
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("supergas", Constantes.CANAL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId("supergas");
        }
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        Random random = new Random();
        mNotificationManager.notify(random.nextInt(), notification);

    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {


    }
}
