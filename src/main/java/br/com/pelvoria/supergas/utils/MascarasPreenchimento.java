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
        return new Mascara("###.###.###-##", campo);
    }

    public static TextWatcher insertTelefone(String mascara, EditText campo) {
        return new Mascara(mascara, campo);
    }

    /**
     * Rewrites the field with formatar of its digits (the mask by default) and puts the cursor
     * after the last digit.
     */
    public static class Mascara implements TextWatcher {
        private final String mascara;
        private final EditText campo;
        /**
         * s.replace in afterTextChanged fires this watcher again. The flag makes that nested call
         * return at once instead of recursing.
         */
        private boolean atualizando = false;

        public Mascara(String mascara, EditText campo) {
            this.mascara = mascara;
            this.campo = campo;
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
            // Mask characters written earlier are stripped first, so only typed digits count.
            // "123.4" gives "1234", which formats back to "123.4".
            String formatado = formatar(s.toString().replaceAll("[^0-9]", ""));
            // The text is only rewritten when it differs, which also stops the rewrite from
            // triggering itself.
            if (!formatado.equals(s.toString())) {
                atualizando = true;
                s.replace(0, s.length(), formatado);
                int cursor = s.length();
                // The cursor goes after the last digit, never after a mask character.
                while (cursor > 0 && !Character.isDigit(s.charAt(cursor - 1))) {
                    cursor--;
                }
                campo.setSelection(cursor);
                atualizando = false;
            }
        }

        protected String formatar(String digitos) {
            StringBuilder resultado = new StringBuilder();
            int indice = 0;
            // The loop stops with the last digit, so no mask character follows it. With the CPF
            // mask, "1234" gives "123.4", not "123.4.". Digits beyond the mask's '#' count are
            // dropped.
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
}
