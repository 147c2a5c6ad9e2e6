/*
 * Renders the profile menu entries from a list held by reference: one row per entry in list order,
 * with the entry's icon and name and the row position as item id.
 */
package br.com.pelvoria.supergas.AdapterView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.helper.ObjectNameImage;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.util.List;

/**
 * Rows of the profile menu: the entry's icon, tinted with the app colour, and its name.
 */
public class PerfilAdapter extends BaseAdapter {

    private final FragmentActivity activity;
    private final List<ObjectNameImage> itens;

    public PerfilAdapter(FragmentActivity activity, List<ObjectNameImage> itens) {
        this.activity = activity;
        this.itens = itens;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public Object getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, and inflates item_perfil only for new rows.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_perfil, parent, false);
        ObjectNameImage item = itens.get(position);

        ImageView imgIcone = view.findViewById(R.id.imgIcone);
        TextView lblNome = view.findViewById(R.id.lblNome);
        // getImage is used as a drawable resource id. The colour filter tints the whole icon with
        // the app's default colour, so every entry matches the app theme.
        imgIcone.setImageResource(item.getImage());
        imgIcone.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        lblNome.setText(item.getName());
        // The title colour is read again on each bind, so rows follow the current colour set in
        // ApplicationContext.
        lblNome.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        return view;
    }
}
