/*
 * Binds chat messages to item_chat rows in the order of the given list. Each row's content sits at
 * the start edge for received messages and at the end edge for the user's own. The list is held by
 * reference, not copied, so whoever adds a message must also notify the adapter.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.ConversaChat;

import java.util.List;

/**
 * Chat messages: received ones on the start side, the user's own on the end side.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {

    private FragmentActivity activity;
    private List<ConversaChat> conversas;

    public ChatAdapter(FragmentActivity activity, List<ConversaChat> conversas) {
        this.activity = activity;
        this.conversas = conversas;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.activity).inflate(R.layout.item_chat, parent, false);
        return new Holder(v);
    }

    /**
     * The row root is cast to LinearLayout, so item_chat must have a LinearLayout as its root. The
     * gravity is set on every bind because a recycled row may still carry the other side's
     * alignment.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ConversaChat conversa = conversas.get(position);
        holder.lblDonoMensagem.setText(conversa.getDonoMensagem());
        holder.lblMensagem.setText(conversa.getMensagem());
        ((LinearLayout) holder.itemView).setGravity(conversa.isRecebida() ? Gravity.START : Gravity.END);
    }

    @Override
    public int getItemCount() {
        return conversas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView lblDonoMensagem;
        TextView lblMensagem;

        /**
         * Looks up the two labels once per inflated row, so binding does not search the view tree
         * again.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);
            lblDonoMensagem = itemView.findViewById(R.id.lblDonoMensagem);
            lblMensagem = itemView.findViewById(R.id.lblMensagem);
        }
    }
}
