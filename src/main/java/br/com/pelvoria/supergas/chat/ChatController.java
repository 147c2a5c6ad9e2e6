/*
 * Holds the chat screen's messages and quick-reply suggestions and feeds them to the fragment's
 * two RecyclerViews. The fragment creates the controller while building its view, then asks it for
 * both layout managers and both adapters. getAdapterChat has to run before sendConversa, because
 * updateLista and scrollToDown read adapterChat. Sending appends a user message to the conversas
 * list the chat adapter was built over, then calls back into the fragment to clear the field and
 * animate the button. Tapping a suggestion only copies its text into the input field.
 */
package br.com.pelvoria.supergas.chat;

import androidx.recyclerview.widget.LinearLayoutManager;

import br.com.pelvoria.supergas.AdapterView.ChatAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.ConversaChat;
import br.com.pelvoria.supergas.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ChatController {

    private ChatFragment view;
    private ChatAdapter adapterChat;
    private List<ConversaChat> conversas;
    private List<String> sugestoes;
    private SuggestAdapter adapterSugestoes;
    /**
     * The chat list scrolls vertically and the suggestions sit in one horizontal row; both
     * managers are built once, in the constructor.
     */
    private LinearLayoutManager layoutManagerChat, layoutManagerSugestoes;

    public ChatController(ChatFragment view) {
        this.view = view;
        this.conversas = new ArrayList<>();
        this.sugestoes = new ArrayList<>();

        layoutManagerChat = new LinearLayoutManager(view.getActivity());
        layoutManagerChat.setOrientation(LinearLayoutManager.VERTICAL);

        layoutManagerSugestoes = new LinearLayoutManager(view.getActivity());
        layoutManagerSugestoes.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    public LinearLayoutManager getLinearLayoutManagerRecyclerChat() {
        return layoutManagerChat;
    }

    public LinearLayoutManager getLinearLayoutManagerRecyclerSugestoes() {
        return layoutManagerSugestoes;
    }

    public ChatAdapter getAdapterChat() {
        // Builds a new adapter on every call and keeps the latest one, which is the adapter that
        // updateLista and scrollToDown notify and scroll.
        this.adapterChat = new ChatAdapter(this.view.getActivity(), getConversas());
        return this.adapterChat;
    }

    public SuggestAdapter getAdapterSugestoes() {
        this.adapterSugestoes = new SuggestAdapter(this.view.getActivity(), getSugestoes());
        this.adapterSugestoes.setOnItemClickListener((position, v) -> {
            // The trimmed text replaces whatever is in the input field; nothing is sent until the
            // send button is pressed.
            String texto = sugestoes.get(position).trim();
            view.setTexto(texto);

        });
        return this.adapterSugestoes;
    }

    public void sendConversa(String mensagem) {
        // Returns early when Util.isNullOrEmpty accepts the text, so nothing is added and the
        // field is not cleared.
        if (Util.isNullOrEmpty(mensagem)) return;

        ConversaChat conversa = new ConversaChat();
        conversa.setMensagem(mensagem);
        // Typed messages are marked as not received, the opposite of the bot greeting from
        // getConversas, and carry a fixed sender name.
        conversa.setDonoMensagem("Renato");
        conversa.setRecebida(false);
        conversas.add(conversa);

        view.limparCampoTexto();
        view.animarBotaoSend();

        updateLista();
        scrollToDown();
    }

    public void updateLista() {
        // Reports an insertion at the adapter's last position; for example, with the greeting at 0
        // and two items counted, the first sent message is notified at position 1.
        adapterChat.notifyItemInserted(this.adapterChat.getItemCount() - 1);
    }

    public void scrollToDown() {
        getLinearLayoutManagerRecyclerChat().scrollToPosition((adapterChat.getItemCount()-1));
    }

    public List<String> getSugestoes() {
        // Appends five fixed entries to the shared field on each call and returns that same list,
        // which the click listener in getAdapterSugestoes also indexes.
        sugestoes.add("Cardápio");
        sugestoes.add("Pedidos");
        sugestoes.add("Horários");
        sugestoes.add("Sugestões");
        sugestoes.add("Taxa de Entrega");

        return sugestoes;
    }

    public List<ConversaChat> getConversas() {
        // Adds a received bot greeting from a string resource only while the list is empty, so the
        // chat never opens blank; later calls return the list as it is.
        if (conversas.isEmpty()) {
            ConversaChat conversa = new ConversaChat();
            conversa.setRecebida(true);
            conversa.setDonoMensagem("Bot");
            conversa.setMensagem(view.getString(R.string.como_podemos_ajudar_hoje));
            conversas.add(conversa);
            return conversas;
        }

        return conversas;
    }
}
