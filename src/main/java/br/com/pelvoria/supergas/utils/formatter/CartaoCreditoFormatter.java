package br.com.pelvoria.supergas.utils.formatter;

import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.utils.MascarasPreenchimento;

/**
 * Writes a card number in groups of four digits separated by spaces (at most 16 digits) and
 * limits the CVV to the brand's length: 4 digits for American Express (34, 37), 3 for the others.
 */
public class CartaoCreditoFormatter extends MascarasPreenchimento.Mascara {
    private final EditText cvv;

    public CartaoCreditoFormatter(Fragment fragment, EditText numero, ImageView imagemCartao, EditText cvv) {
        super("#### #### #### ####", numero);
        this.cvv = cvv;
    }

    @Override
    protected String formatar(String digitos) {
        // Runs on every change to the number, so the CVV limit follows the brand as the prefix is
        // typed or erased: "3" gives 3, "34" gives 4, "341" still 4.
        definirTamanhoCvv(digitos.startsWith("34") || digitos.startsWith("37") ? 4 : 3);
        return super.formatar(digitos);
    }

    private void definirTamanhoCvv(int tamanho) {
        cvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tamanho)});
        // setFilters does not shorten text already in the field, so a CVV typed under a longer
        // limit is cut here.
        if (cvv.getText().length() > tamanho) {
            cvv.setText(cvv.getText().subSequence(0, tamanho));
        }
    }
}
