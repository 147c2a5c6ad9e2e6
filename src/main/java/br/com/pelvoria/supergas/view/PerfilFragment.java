/*
 * Builds the profile screen: a greeting with the client's first name, an avatar, and a menu list
 * whose entries come from Util.getObjectNameImagePerfil. Each tap is routed by the entry's id
 * string through the host's OnActivityInterface. onAttach gets that interface by casting the
 * context, so the listener depends on that cast having worked. The avatar is a remote picture when
 * the client has a facebookId, and a tinted placeholder icon otherwise.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.AdapterView.PerfilAdapter;
import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.helper.ObjectNameImage;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.GlideApp;
import br.com.pelvoria.supergas.utils.Util;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class PerfilFragment extends Fragment {
    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfil, container, false);

        TextView lblNomeCompleto = view.findViewById(R.id.lblNomeCompleto);

        List<ObjectNameImage> objectNameImagePerfil = Util.getObjectNameImagePerfil(getActivity());
        PerfilAdapter perfilAdapter = new PerfilAdapter(getActivity(), objectNameImagePerfil);
        ListView listViewPerfil = view.findViewById(R.id.listViewPerfil);
        listViewPerfil.setAdapter(perfilAdapter);
        // Three ids get special handling; any other id is passed on as a main-screen key. The
        // third argument is true only when getAbasTelaManager already holds that id as a value.
        listViewPerfil.setOnItemClickListener((parent, view1, position, id) -> {
            ObjectNameImage objectNameImage = (ObjectNameImage) perfilAdapter.getItem(position);
            String idItem = objectNameImage.getId();
            // equals is called on idItem, so every entry needs a non-null id.
            if(idItem.equals("SAIR")) {
                onActivityInterface.sair();
            } else if(idItem.equals("ACAO_REFRESH")) {
                onActivityInterface.refresh();
            } else if(idItem.equals("TELA_INICIAL")) {
                onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
            } else {
                if(onActivityInterface.getAbasTelaManager().containsValue(idItem)) {
                    onActivityInterface.getFragmentsPrincipais(idItem, true, true);
                } else {
                    onActivityInterface.getFragmentsPrincipais(idItem, true, false);
                }
            }
        });

        ImageView imgPerfilUser = view.findViewById(R.id.imgPerfilUser);
        String facebookId = ApplicationContext.getInstance().getClienteFiel().getCliente().getFacebookId();

        // With an id, the picture is loaded remotely as a 50 dp square cropped to a circle, and
        // the user icon is shown while it loads.
        if (!Util.isNullOrEmpty(facebookId)){
            int tamanho = Util.convertDpToPixel(getActivity(), 50);
            String urlPerfil = String.format("https://graph.facebook.com/%s/picture?type=square", facebookId);
            // Glide loads asynchronously, so this catch only sees exceptions thrown while the
            // request is set up; a failed download never reaches it.
            try {
                GlideApp.with(getActivity().getApplicationContext()).load(urlPerfil)
                        .placeholder(R.drawable.ic_user_circle)
                        .override(tamanho, tamanho).circleCrop().into(imgPerfilUser);
            } catch (Exception e) {
                GlideApp.with(getActivity().getApplicationContext()).load(R.drawable.ic_user_circle)
                        .override(tamanho, tamanho).circleCrop().into(imgPerfilUser);
            }

        } else {
            // A single override value gives a square target. The tint is set only in this branch,
            // so a remote photo keeps its own colours.
            GlideApp.with(getActivity().getApplicationContext()).load(R.drawable.ic_user_circle)
                    .override(Util.convertDpToPixel(getActivity(), 50)).circleCrop().into(imgPerfilUser);
            imgPerfilUser.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        }

        // The R.string.ola resource is used as a format pattern, so it must contain a placeholder
        // for the first name.
        lblNomeCompleto.setText(String.format(getString(R.string.ola), Util.getPrimeiroNome(ApplicationContext.getInstance().getClienteFiel().getCliente().getNome())));

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblNomeCompleto.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
