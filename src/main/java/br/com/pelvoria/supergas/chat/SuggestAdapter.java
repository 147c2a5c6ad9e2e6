/*
 * Shows the chat's quick-reply suggestions in a RecyclerView, one text label per item, and reports
 * taps to a single ClickListener. Each Holder registers itself as its item view's click handler
 * and forwards the current adapter position together with the item view.
 */
package br.com.pelvoria.supergas.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.R;

import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.Holder>{

    private Activity activity;
    private List<String> sugestoes;
    /**
     * Set through setOnItemClickListener; it must be set before any item is tapped, because
     * Holder.onClick calls it without a check.
     */
    private ClickListener clickListener;

    public SuggestAdapter(Activity activity, List<String> sugestoes) {
        this.activity = activity;
        // Kept by reference, so binding and counting read the list passed in here.
        this.sugestoes = sugestoes;
    }

    @NonNull
    @Override
    public SuggestAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.activity).inflate(R.layout.holder_suggest, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestAdapter.Holder holder, int position) {
        String sugestao = sugestoes.get(position);
        holder.lblSugestao.setText(sugestao);
    }

    @Override
    public int getItemCount() {
        return sugestoes.size();
    }




    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView lblSugestao;

        public Holder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            lblSugestao = itemView.findViewById(R.id.lblSugestao);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the item's current position in the adapter, which the
            // listener uses to index the suggestion list.
            clickListener.onItemClick(getAdapterPosition(), itemView);
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

}
