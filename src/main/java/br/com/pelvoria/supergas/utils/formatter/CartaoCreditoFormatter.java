package br.com.pelvoria.supergas.utils.formatter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Writes a card number in groups of four digits separated by spaces (at most 16 digits) and
 * limits the CVV to the brand's length: 4 digits for American Express (34, 37), 3 for the others.
 */
public class CartaoCreditoFormatter implements TextWatcher {
    private static final int MAXIMO_DIGITOS = 16;

    private final EditText numero;
    private final EditText cvv;
    private boolean atualizando = false;

    public CartaoCreditoFormatter(Fragment fragment, EditText numero, ImageView imagemCartao, EditText cvv) {
        this.numero = numero;
        this.cvv = cvv;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }
        String digitos = s.toString().replaceAll("[^0-9]", "");
        if (digitos.length() > MAXIMO_DIGITOS) {
            digitos = digitos.substring(0, MAXIMO_DIGITOS);
        }

        StringBuilder formatado = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                formatado.append(' ');
            }
            formatado.append(digitos.charAt(i));
        }
        if (!formatado.toString().equals(s.toString())) {
            atualizando = true;
            s.replace(0, s.length(), formatado);
            numero.setSelection(s.length());
            atualizando = false;
        }

        definirTamanhoCvv(digitos.startsWith("34") || digitos.startsWith("37") ? 4 : 3);
    }

    private void definirTamanhoCvv(int tamanho) {
        cvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(tamanho)});
        if (cvv.getText().length() > tamanho) {
            cvv.setText(cvv.getText().subSequence(0, tamanho));
        }
    }
}
