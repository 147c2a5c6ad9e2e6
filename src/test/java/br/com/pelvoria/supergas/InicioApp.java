package br.com.pelvoria.supergas;

import br.com.pelvoria.supergas.servidor.Servidor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command runs this (it is not one of the tests): the start on a new install,
 * or after the sign-in given by -Dconta=email:senha.
 */
@RunWith(RobolectricTestRunner.class)
public class InicioApp {

    @Test
    public void iniciar() throws Exception {
        // The server is stopped in finally, so a failed start does not leave it running.
        Servidor servidor = new Servidor(0).iniciar();
        try {
            // With no -Dconta this passes null, which gives the new-install start.
            System.out.println("Primeira tela: " + Inicio.descrever(Inicio.iniciar(servidor, System.getProperty("conta"))));
        } finally {
            servidor.parar();
        }
    }
}
