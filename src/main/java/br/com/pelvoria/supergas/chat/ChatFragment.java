/*
 * Hosts the chat screen: it inflates the layout, creates a ChatController over itself, and wires
 * the input field, the send button and the chat and suggestion RecyclerViews to it. The controller
 * drives the screen back through limparCampoTexto, animarBotaoSend and setTexto, so those views
 * must be bound before any send or suggestion tap.
 */
package br.com.pelvoria.supergas.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;

public class ChatFragment extends Fragment {

    private ChatController controller;
    private EditText txtMessage;
    private ImageButton imgBtnSend;
    private Animation anim;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // The controller is created here, where getActivity() is available for its layout managers
        // and adapters.
        controller = new ChatController(this);
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bouce_barra_carrinho);

        txtMessage = view.findViewById(R.id.txtMensagem);
        imgBtnSend = view.findViewById(R.id.imgBtnSend);

        // Passes the raw field text; the controller rejects empty text and clears the field itself
        // after a send.
        imgBtnSend.setOnClickListener((v) -> controller.sendConversa(txtMessage.getText().toString()));


        //Atualizando cores do Layout aplicativo no BackGround
        txtMessage.setBackground(Util.getRadiusButton(15f,
                ApplicationContext.getInstance().getCoresAplicativo().getCorRodape()));
        // The field's background and text colors come from the app color settings held by
        // ApplicationContext, with a 15f corner radius.
        txtMessage.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());

        RecyclerView recyclerChat = view.findViewById(R.id.recyclerChat);
        recyclerChat.setLayoutManager(controller.getLinearLayoutManagerRecyclerChat());
        // Asking the controller for the chat adapter also stores it there, and later notifications
        // and scrolling depend on that stored adapter.
        recyclerChat.setAdapter(controller.getAdapterChat());

        RecyclerView recyclerSuggest = view.findViewById(R.id.recyclerSuggest);
        recyclerSuggest.setLayoutManager(controller.getLinearLayoutManagerRecyclerSugestoes());
        recyclerSuggest.setAdapter(controller.getAdapterSugestoes());

        return view;
    }

    public void animarBotaoSend() {
        // Replays the animation loaded in onCreateView each time a message is sent.
        imgBtnSend.startAnimation(this.anim);
    }

    public void limparCampoTexto() {
        txtMessage.setText("");
    }

    public void setTexto(String texto) { txtMessage.setText(texto); }

}
