/*
 * Static helpers for the screens: text and collection checks, sizing and colours, permissions and
 * last location, reading the cached data file, hashing the client's code, order status text, CPF
 * and phone handling, and rebuilding an earlier order against the current menu.
 * getCoresIconesRodape is the one helper that reads shared state, the colours in
 * ApplicationContext. The rest use only their arguments, constants and the system services they
 * ask the Context for. repetirPedido relies on the two private searches, which match menu products
 * and options by id.
 */
package br.com.pelvoria.supergas.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.helper.ObjectNameImage;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CategoriaCardapio;
import br.com.pelvoria.supergas.model.CoresAplicativo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.model.Pedido;

public class Util {

    public static boolean isNullOrEmpty(String texto) {
        // Whitespace counts as empty: "  " gives true, and " a " gives false.
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> lista) {
        return lista == null || lista.isEmpty();
    }

    public static boolean isNull(Object objeto) {
        return objeto == null;
    }

    /**
     * A reply is an error when it is missing or carries a server message.
     */
    public static boolean possuiErroDto(DTO dto) {
        // A non-null reply whose message is null, empty or blank counts as success.
        return dto == null || !isNullOrEmpty(dto.getMensagem());
    }

    public static int convertDpToPixel(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 is 22.0, which gives 22.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A solid rectangle with rounded corners; the radius is in pixels.
     */
    public static Drawable getRadiusButton(float raio, int cor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(raio);
        drawable.setColor(cor);
        return drawable;
    }

    /**
     * Bottom bar colours: the checked item in the selected colour, the others in the button colour.
     */
    public static ColorStateList getCoresIconesRodape() {
        // Requires app data to be set first; without it cores is null and the next line throws
        // NullPointerException.
        CoresAplicativo cores = ApplicationContext.getInstance().getCoresAplicativo();
        // ColorStateList takes the first state set that matches, and the empty set matches every
        // state, so it must stay last or checked items would never get the selected colour.
        int[][] estados = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        int[] corEstados = new int[]{cores.getCorItemSelecionadoRodape(), cores.getCorBotoesRodape()};
        return new ColorStateList(estados, corEstados);
    }

    public static int getWidthScreen(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Returns whether the permission is granted. When it is not and pedir is true, it is requested;
     * the answer arrives in onRequestPermissionsResult with requestCode.
     */
    public static boolean isPermissaoConcedida(Activity activity, String permissao, boolean pedir, int requestCode) {
        // Returns the state before any request. Because the request is answered later, a first
        // call returns false even if the user then grants the permission.
        boolean concedida = ContextCompat.checkSelfPermission(activity, permissao) == PackageManager.PERMISSION_GRANTED;
        if (!concedida && pedir) {
            ActivityCompat.requestPermissions(activity, new String[]{permissao}, requestCode);
        }
        return concedida;
    }

    /**
     * The most recent last known location of the enabled providers, or null without location
     * permission or without any fix.
     */
    @SuppressLint("MissingPermission")
    public static Location getLocation(Context context) {
        boolean fina = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean aproximada = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either fine or coarse permission is enough to go on.
        if (!fina && !aproximada) {
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        Location melhor = null;
        // Only enabled providers are asked. The newest fix by time wins, whatever its accuracy: a
        // network fix from 10 s ago beats a GPS fix from 5 min ago.
        for (String provedor : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provedor);
            if (location != null && (melhor == null || location.getTime() > melhor.getTime())) {
                melhor = location;
            }
        }
        return melhor;
    }

    /**
     * Reads the cache file written by ManagerPresenter.salvarDadosArquivo; null when it cannot be
     * read.
     */
    public static String getTextoLido(Context context) {
        // try-with-resources closes the stream on every path; a missing file raises
        // FileNotFoundException, an IOException, so it also yields null.
        try (FileInputStream entrada = context.openFileInput(Constantes.ARQUIVO_CACHE_DADOS)) {
            ByteArrayOutputStream saida = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int lidos;
            // Copies in 4096-byte chunks until read returns -1, so files of any size are read in
            // full before decoding as UTF-8.
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
            return new String(saida.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * SHA-256 of the client's code in lowercase hex, stored as the user's header token.
     */
    public static String criptografarToken(String codigo) {
        if (codigo == null) {
            return null;
        }
        try {
            // Every Java platform must provide SHA-256, so the catch below is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(codigo.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // "%02x" writes each byte as two lowercase digits, with no sign: byte -1 gives
                // "ff" and 5 gives "05". The 32-byte hash therefore becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text of an order status, following the states of SituacaoPedidoFragment.setStatus; 5 is
     * accepted as in the order services. 0 (placed) and unknown values are still waiting for the
     * establishment.
     */
    public static String getStatusPedidoTexto(int status, Context context) {
        // The codes are not ordered by progress: 7 (in production) comes after 6 (ready), and -1
        // and -2 share one text.
        switch (status) {
            case -5:
                return context.getString(R.string.status_pedido_falha_pagamento);
            case -4:
                return context.getString(R.string.status_pedido_expirado);
            case -3:
                return context.getString(R.string.status_pedido_cancelado_estabelecimento);
            case -2:
            case -1:
                return context.getString(R.string.status_pedido_cancelado);
            case 1:
            case 2:
            case 5:
                return context.getString(R.string.status_pedido_confirmado);
            case 3:
            case 4:
            case 6:
                return context.getString(R.string.status_pedido_pronto);
            case 7:
                return context.getString(R.string.status_pedido_em_producao);
            default:
                return context.getString(R.string.status_pedido_aguardando);
        }
    }

    /**
     * Profile menu entries. Ids other than SAIR, ACAO_REFRESH and TELA_INICIAL are tab names of
     * ManagerActivity.getFragmentsPrincipais.
     */
    public static List<ObjectNameImage> getObjectNameImagePerfil(Context context) {
        // The ids are fixed strings and the labels come from string resources, so only the labels
        // follow the device language; the entries appear in the order they are added.
        List<ObjectNameImage> lista = new ArrayList<>();
        lista.add(new ObjectNameImage("EDITAR_DADOS", context.getString(R.string.perfil_meus_dados), R.drawable.ic_user_circle));
        lista.add(new ObjectNameImage("ENDERECOS", context.getString(R.string.perfil_enderecos), R.drawable.ic_location));
        lista.add(new ObjectNameImage("PEDIDOS", context.getString(R.string.perfil_pedidos), R.drawable.ic_pedido_preenchido));
        lista.add(new ObjectNameImage("NOTIFICACOES", context.getString(R.string.perfil_notificacoes), R.drawable.ic_notifications));
        lista.add(new ObjectNameImage("TELA_INICIAL", context.getString(R.string.perfil_tela_inicial), R.drawable.ic_home));
        lista.add(new ObjectNameImage("ACAO_REFRESH", context.getString(R.string.perfil_atualizar), R.drawable.ic_refresh));
        lista.add(new ObjectNameImage("SAIR", context.getString(R.string.perfil_sair), R.drawable.ic_arrow_pointing_to_left));
        return lista;
    }

    public static String getPrimeiroNome(String nome) {
        if (nome == null) {
            return "";
        }
        // Splits on runs of whitespace after trimming: "  Ana  Maria Souza" gives "Ana", and a
        // blank name gives "".
        return nome.trim().split("\\s+")[0];
    }

    public static void copyToClipboard(Context context, String texto) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is "texto"; only the plain text is meant for pasting.
        clipboard.setPrimaryClip(ClipData.newPlainText("texto", texto));
    }

    public static void showToastSnack(View view, String mensagem, int duracao) {
        Snackbar.make(view, mensagem, duracao).show();
    }

    public static void showToast(Context context, String mensagem, int duracao) {
        Toast.makeText(context, mensagem, duracao).show();
    }

    /**
     * Whether a "#RRGGBB" colour is dark (perceived luminance under half); false when it is missing
     * or unreadable.
     */
    public static boolean isCorEscura(String corHex) {
        if (isNullOrEmpty(corHex)) {
            return false;
        }
        try {
            int cor = Color.parseColor(corHex.trim());
            // Weights the channels by perceived brightness, and Color.red/green/blue ignore any
            // alpha. "#808080" gives 128/255 ≈ 0.502, so it is not dark. "#1E88E5" gives (0.299·30
            // + 0.587·136 + 0.114·229)/255 ≈ 114.9/255 ≈ 0.45, so it is dark.
            double luminancia = (0.299 * Color.red(cor) + 0.587 * Color.green(cor) + 0.114 * Color.blue(cor)) / 255;
            return luminancia < 0.5;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * CPF check-digit rule; dots and the dash of the mask are ignored. An empty CPF is valid only
     * when it is not required.
     */
    public static boolean isCpfValido(String cpf, boolean obrigatorio) {
        // Only dots, dashes and surrounding spaces are removed; any other character stays and
        // fails the 11-digit test below.
        String numeros = cpf == null ? "" : cpf.replace(".", "").replace("-", "").trim();
        if (numeros.isEmpty()) {
            return !obrigatorio;
        }
        // Runs of one repeated digit, such as 111.111.111-11, satisfy the check-digit formula, so
        // they are rejected separately.
        if (!numeros.matches("\\d{11}") || numeros.matches("(\\d)\\1{10}")) {
            return false;
        }
        // Position 9 weighs the first nine digits 10 down to 2, and position 10 weighs the first
        // ten digits 11 down to 2. For 123.456.789-09 the first sum is 210, and 2100 % 11 = 10,
        // which % 10 gives 0. The second sum is 255, and 2550 % 11 = 9, so the CPF is valid.
        for (int posicao = 9; posicao < 11; posicao++) {
            int soma = 0;
            for (int i = 0; i < posicao; i++) {
                soma += (numeros.charAt(i) - '0') * (posicao + 1 - i);
            }
            // The final % 10 turns a remainder of 10 into check digit 0.
            int digito = (soma * 10) % 11 % 10;
            if (digito != numeros.charAt(posicao) - '0') {
                return false;
            }
        }
        return true;
    }

    public static String encodeBase64(String texto) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static void dismissKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the window's decor view so the keyboard can be hidden even when no
            // view has focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void vibrar(Context context, long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        // From API 26 the one-shot VibrationEffect is used at the default amplitude; older devices
        // get the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }

    /**
     * Rebuilds the items of an old order against the current menu: each item takes the current
     * product and options, and its unit price is the product price plus the options' prices.
     * Returns an empty list when a product or a chosen option is no longer on the menu.
     */
    public static List<ItemPedido> repetirPedido(Pedido pedido, Cardapio cardapio) {
        // The result is all or nothing: any product or option missing from the menu yields an
        // empty list, the same result as an order with no items.
        List<ItemPedido> itens = new ArrayList<>();
        if (pedido.getItens() == null) {
            return itens;
        }
        for (ItemPedido itemAntigo : pedido.getItens()) {
            ItemCardapio produto = buscarProduto(cardapio, itemAntigo.getItemCardapio());
            if (produto == null) {
                return new ArrayList<>();
            }

            // A missing price counts as 0. A 10.0 product with options at 2.5 and 1.0 gets a unit
            // value of 13.5; quantity is not multiplied in.
            double valorUnitario = produto.getPreco() != null ? produto.getPreco() : 0;
            List<OpcaoItemCardapio> opcoes = new ArrayList<>();
            if (itemAntigo.getOpcoes() != null) {
                for (OpcaoItemCardapio opcaoAntiga : itemAntigo.getOpcoes()) {
                    OpcaoItemCardapio opcao = buscarOpcao(produto, opcaoAntiga);
                    if (opcao == null) {
                        return new ArrayList<>();
                    }
                    opcoes.add(opcao);
                    valorUnitario += opcao.getPreco() != null ? opcao.getPreco() : 0;
                }
            }

            ItemPedido item = new ItemPedido();
            // Product and options are the current menu objects, so current names and prices apply;
            // quantity and note come from the old item.
            item.setItemCardapio(produto);
            item.setQuantidade(itemAntigo.getQuantidade());
            item.setOpcoes(opcoes);
            item.setObservacao(itemAntigo.getObservacao());
            item.setValorUnitario(valorUnitario);
            itens.add(item);
        }
        return itens;
    }

    private static ItemCardapio buscarProduto(Cardapio cardapio, ItemCardapio produtoAntigo) {
        // Expects a non-null menu. Matching is by id alone across every category, the first match
        // wins, and a product without an id never matches.
        if (produtoAntigo == null || produtoAntigo.getId() == null || cardapio.getCategorias() == null) {
            return null;
        }
        for (CategoriaCardapio categoria : cardapio.getCategorias()) {
            if (categoria.getItens() == null) {
                continue;
            }
            for (ItemCardapio produto : categoria.getItens()) {
                if (produtoAntigo.getId().equals(produto.getId())) {
                    return produto;
                }
            }
        }
        return null;
    }

    private static OpcaoItemCardapio buscarOpcao(ItemCardapio produto, OpcaoItemCardapio opcaoAntiga) {
        // Options are looked up only among the current product's own options, so an option moved
        // to another product counts as missing.
        if (opcaoAntiga.getId() == null || produto.getOpcoes() == null) {
            return null;
        }
        for (OpcaoItemCardapio opcao : produto.getOpcoes()) {
            if (opcaoAntiga.getId().equals(opcao.getId())) {
                return opcao;
            }
        }
        return null;
    }

    /**
     * Only the digits of a typed (masked) phone number.
     */
    public static String formatarTelefone(String telefone) {
        if (telefone == null) {
            return null;
        }
        // "(11) 91234-5678" gives "11912345678"; the "+" of an international number is dropped
        // too.
        return telefone.replaceAll("[^0-9]", "");
    }

    /**
     * The phone in E.164 form. A number typed with "+" or starting with 55 beyond the 11 digits of
     * a Brazilian DDD + number already has its country code; any other gets +55.
     */
    public static String formatarTelefoneBrasil(String telefone) {
        if (telefone == null) {
            return null;
        }
        String digitos = formatarTelefone(telefone);
        // The "+" test looks at the raw input, because the digits no longer contain it. "(11)
        // 91234-5678" becomes "+5511912345678", and "5511912345678" (13 digits) becomes
        // "+5511912345678" too. An 11-digit number with area code 55, "55912345678", is not taken
        // as coded and becomes "+5555912345678".
        if (telefone.trim().startsWith("+") || (digitos.startsWith("55") && digitos.length() > 11)) {
            return "+" + digitos;
        }
        return "+55" + digitos;
    }
}
