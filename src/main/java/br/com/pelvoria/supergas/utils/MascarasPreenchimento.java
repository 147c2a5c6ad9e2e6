package br.com.pelvoria.supergas.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks: each '#' of the mask takes one typed digit, the other characters are written
 * between them. A mask character is only written when a digit follows it, so erasing works.
 */
public class MascarasPreenchimento {

    public static TextWatcher insertCpfMask(EditText campo) {
        return insertMask("###.###.###-##", campo);
    }

    public static TextWatcher insertTelefone(String mascara, EditText campo) {
        return insertMask(mascara, campo);
    }

    private static TextWatcher insertMask(final String mascara, final EditText campo) {
        return new TextWatcher() {
            private boolean atualizando = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String formatado = aplicarMascara(mascara, s.toString().replaceAll("[^0-9]", ""));
                if (!formatado.equals(s.toString())) {
                    atualizando = true;
                    s.replace(0, s.length(), formatado);
                    campo.setSelection(s.length());
                    atualizando = false;
                }
            }
        };
    }

    private static String aplicarMascara(String mascara, String digitos) {
        StringBuilder resultado = new StringBuilder();
        int indice = 0;
        for (int i = 0; i < mascara.length() && indice < digitos.length(); i++) {
            char c = mascara.charAt(i);
            if (c == '#') {
                resultado.append(digitos.charAt(indice++));
            } else {
                resultado.append(c);
            }
        }
        return resultado.toString();
    }
}
