/*
 * Checks the CPF and phone masks by typing and deleting in a plain EditText that has the mask's
 * text watcher attached.
 */
package br.com.pelvoria.supergas.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MascarasPreenchimentoTest {

    /**
     * Inserts each character at the cursor as a separate edit, so the watcher runs once per
     * keystroke, as with a keyboard.
     */
    static void digitar(EditText campo, String texto) {
        for (char c : texto.toCharArray()) {
            campo.getText().insert(campo.getSelectionEnd(), String.valueOf(c));
        }
    }

    /**
     * Deletes the character before the cursor, like backspace; the cursor must not be at the
     * start.
     */
    static void apagar(EditText campo) {
        int fim = campo.getSelectionEnd();
        campo.getText().delete(fim - 1, fim);
    }

    @Test
    public void cpfDigitadoRecebeMascaraEApagaSemTravar() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(MascarasPreenchimento.insertCpfMask(campo));

        // Twelve digits are typed, but the mask keeps eleven and drops the last.
        digitar(campo, "529982247259");
        assertEquals("529.982.247-25", campo.getText().toString());

        apagar(campo);
        assertEquals("529.982.247-2", campo.getText().toString());
        apagar(campo);
        // Deleting the last digit after the hyphen removes the hyphen too.
        assertEquals("529.982.247", campo.getText().toString());
        apagar(campo);
        assertEquals("529.982.24", campo.getText().toString());
    }

    @Test
    public void telefoneSegueAMascaraDada() {
        EditText campo = new EditText(RuntimeEnvironment.getApplication());
        campo.addTextChangedListener(MascarasPreenchimento.insertTelefone("(##) #####-####", campo));

        // The first digit already brings the mask's opening parenthesis.
        digitar(campo, "1");
        assertEquals("(1", campo.getText().toString());
        digitar(campo, "1987654321");
        assertEquals("(11) 98765-4321", campo.getText().toString());
    }
}
