/*
 * Runs a two-step sign-up screen, then logs the new account in. Step one collects name, email,
 * phone, sex, birth date and CPF. The next-button handler checks these in a fixed order and, when
 * phone login is enabled, asks for a verification code sent by SMS or WhatsApp before step two is
 * shown. Step two asks for a password, or shows a locked Facebook method. The finish button builds
 * a Cliente and posts it, and on success a login request reuses the typed password. On a good
 * login the client is stored globally, saved in shared preferences, and ManagerActivity opens.
 * Verified phone, received code, referral code, chosen sex and password are kept in fields that
 * these handlers share.
 */
package br.com.pelvoria.supergas;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.requests.HttpRequest;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Constantes;
import br.com.pelvoria.supergas.utils.MascarasPreenchimento;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.utils.formatter.DataFormatter;
import br.com.pelvoria.supergas.view.DialogCustom;
import br.com.pelvoria.supergas.view.DialogSimples;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Activity for the sign-up form; it is also the callback for the birth-date picker, and the two
 * steps are two constraint layouts that are swapped by visibility.
 */
public class TelaCadastroUsuario extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds this Activity so that lambdas and anonymous listeners can pass it as a Context and
     * call getString on it.
     */
    private TelaCadastroUsuario activity;
    private Button proximo;
    private ConstraintLayout constraintLayout, constraintLayoutParte2;
    /**
     * Spinner position of the chosen sex. Position 0 counts as no choice and blocks step one.
     */
    private int sexoEscolhido = 0;
    private EditText dataAniversaio;
    private ImageView imgCalendar;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar progressCadastro;
    /**
     * Set from the password field when finish is pressed, then sent unchanged in the login request
     * after registration succeeds.
     */
    private String hashSenha;
    /**
     * Taken from the launching intent. When it is not empty, step two runs in Facebook mode and
     * the password checks are skipped.
     */
    private String facebookId;
    private EditText txtCpf, txtEmail, txtTelefone, txtLogin, txtSenha, txtRepetirSenha, txtNome;
    /**
     * Stays null until the referral dialog is confirmed. It becomes an empty string if the dialog
     * is confirmed with nothing typed.
     */
    private String codigoIndicacao;
    /**
     * Stripped phone digits last confirmed with a correct code. Empty means no number has been
     * verified yet.
     */
    private String telefoneVerificado = "";
    /**
     * Last code returned by the server for the phone, compared with the four digits the user
     * types.
     */
    private String codigo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_tela_cadastro_usuario);

        // Status and navigation bar colours only exist from Lollipop on. A failure while reading
        // the app colours is logged to Crashlytics so the screen still opens.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                window.setStatusBarColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
                window.setNavigationBarColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        activity = this;

        // getStringExtra returns null for a missing extra, so these values can become null.
        // facebookId is therefore only tested through Util.isNullOrEmpty.
        String nome = "", email = "";
        facebookId = "";
        Intent intent = getIntent();
        if (intent != null) {
            nome = intent.getStringExtra("TELA_CADASTRO_NOME");
            email = intent.getStringExtra("TELA_CADASTRO_EMAIL");
            facebookId = intent.getStringExtra("TELA_CADASTRO_FACEBOOK");
        }

        imgCalendar = findViewById(R.id.imgCalendar);
        constraintLayout = findViewById(R.id.constraintLayout);
        constraintLayoutParte2 = findViewById(R.id.constraintLayoutParte2);
        proximo = findViewById(R.id.cadastrarUsuario);
        Button botaoVoltar = findViewById(R.id.botaoVoltar);
        Button finalizar = findViewById(R.id.botaoFinalizar);
        Button btnVoltar1 = findViewById(R.id.btnVoltar1);

        progressCadastro = findViewById(R.id.progressCadastro);
        // Hidden until a registration request starts; cadastrarUsuario shows it, and the error and
        // login paths hide it again.
        progressCadastro.setVisibility(View.INVISIBLE);

        Spinner spnSexo = findViewById(R.id.spinnerSexo);
        dataAniversaio = findViewById(R.id.dataAniversaio);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        TextView politicaPrivacidade = findViewById(R.id.lblTextoPoliticaPrivacidade);
        TextView lblNome = findViewById(R.id.lblNome);
        TextView lblTelefone = findViewById(R.id.lblTelefone);
        TextView lblText = findViewById(R.id.lblText);
        TextView lblSexo = findViewById(R.id.lblSexo);
        TextView lblAniversario = findViewById(R.id.lblAniversario);
        TextView lblSenha = findViewById(R.id.lblSenha);
        TextView lblLogin = findViewById(R.id.lblLogin);
        TextView lblRepetirSenha = findViewById(R.id.lblRepetirSenha);
        TextView lblCpf = findViewById(R.id.lblCpf);
        txtNome = findViewById(R.id.txtNomeCompleto);
        txtEmail = findViewById(R.id.txtEmail);
        txtTelefone = findViewById(R.id.txtTelefone);
        txtLogin = findViewById(R.id.txtLogin);
        txtSenha = findViewById(R.id.txtSenha);
        txtRepetirSenha = findViewById(R.id.txtRepetirSenha);
        txtCpf = findViewById(R.id.txtCpf);

        txtNome.setText(nome);
        txtEmail.setText(email);

        // A mandatory CPF gets an asterisk after its label; otherwise a separate "optional" label
        // is used. The same flag is passed to Util.isCpfValido in the next-button handler.
        if (ApplicationContext.getInstance().getAplicativoDados().isCpfObrigatorio()) {
            lblCpf.setText(String.format("%s*", getString(R.string.cpf)));
        } else {
            lblCpf.setText(getString(R.string.cpf_opcional));
        }
        // Facebook mode: the password field shows fixed text and is disabled, and the repeat field
        // is hidden. The finish handler relies on facebookId, not on these views, to skip the
        // password checks.
        if (!Util.isNullOrEmpty(facebookId)) {
            lblSenha.setText(R.string.metodo_escolhido);
            txtSenha.setText(R.string.facebook);
            txtSenha.setEnabled(false);
            txtSenha.setInputType(InputType.TYPE_CLASS_TEXT);
            lblRepetirSenha.setVisibility(View.INVISIBLE);
            txtRepetirSenha.setVisibility(View.INVISIBLE);
        }

        Button possuiCodigoIndicacao = findViewById(R.id.possuiCodigoIndicacao);

        // Masks format the text as it is typed, so later checks see the formatted text, not raw
        // digits.
        txtCpf.addTextChangedListener(MascarasPreenchimento.insertCpfMask(txtCpf));
        txtTelefone.addTextChangedListener(MascarasPreenchimento.insertTelefone("(##) #####-####", txtTelefone));

        //CORES

        coordinatorLayout.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());

        proximo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        botaoVoltar.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        finalizar.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        finalizar.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
        possuiCodigoIndicacao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        progressCadastro.getIndeterminateDrawable().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_IN);
        Util.isCorEscura(ApplicationContext.getInstance().getAplicativoDados().getCorBackground());

        politicaPrivacidade.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblCpf.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblLogin.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblNome.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblText.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblSexo.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblAniversario.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblSenha.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblRepetirSenha.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblTelefone.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());

        txtCpf.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtLogin.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtLogin.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtNome.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtEmail.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtTelefone.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtSenha.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        txtRepetirSenha.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        dataAniversaio.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());

        btnVoltar1.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());

        // On a dark menu background the CPF hint is switched to gray.
        if (Util.isCorEscura(ApplicationContext.getInstance().getAplicativoDados().getCorFundoCardapio())) {
            txtCpf.setHintTextColor(Color.GRAY);
        }
        txtCpf.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtLogin.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtNome.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtEmail.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtTelefone.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtSenha.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        txtRepetirSenha.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        spnSexo.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);
        dataAniversaio.getBackground().setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao(), PorterDuff.Mode.SRC_ATOP);


        // Watcher that formats typed birth dates. onDateSet also writes into this field, which
        // runs this watcher too.
        dataAniversaio.addTextChangedListener(new DataFormatter(dataAniversaio));

        // Back on step one ends any Facebook session, so a later visit does not reuse it, then
        // returns to TelaPrimeiroAcesso and closes this screen.
        btnVoltar1.setOnClickListener(view -> {
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
                AccessToken.setCurrentAccessToken(null);
            }
            startActivity(new Intent(activity, TelaPrimeiroAcesso.class));
            finish();
        });
        possuiCodigoIndicacao.setPaintFlags(possuiCodigoIndicacao.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Opens the referral-code dialog. On confirm, the code typed in its campoTexto field is
        // stored in codigoIndicacao and shown on the button. An empty entry restores the default
        // label but still stores the empty string.
        possuiCodigoIndicacao.setOnClickListener(view -> {
            FragmentManager fm = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putInt("layout", DialogCustom.LAYOUT_CUPOM_INDICACAO);
            DialogCustom dialog = new DialogCustom();
            dialog.setArguments(bundle);
            dialog.setBtConfirmar(getString(R.string.texto_pronto));
            dialog.setBtCancelar(getString(R.string.texto_cancelar));
            dialog.setAcaoConfirmar((dialogInterface, i) -> {
                EditText txt = dialog.getDialog().findViewById(R.id.campoTexto);
                String texto = txt.getText().toString();
                if (!texto.isEmpty()) {
                    possuiCodigoIndicacao.setText(String.format("%s %s", getString(R.string.texto_codigo), texto));
                } else {
                    possuiCodigoIndicacao.setText(getString(R.string.texto_possui_codigo_indicacao));
                }
                codigoIndicacao = texto;
                possuiCodigoIndicacao.setAllCaps(true);
            });
            dialog.show(fm);
        });

        final String[] listaSexo = getResources().getStringArray(R.array.list_sexo);
        ArrayAdapter<String> adapterSexo = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, listaSexo);
        adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner position is used directly as the sex value, so the first entry of list_sexo
        // acts as the "not chosen" choice.
        spnSexo.setAdapter(adapterSexo);

        spnSexo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1, int posicao, long arg3) {
                // Stores the position before recolouring, so a failure in the colour step cannot
                // lose the choice.
                sexoEscolhido = posicao;
                try {
                    // The first child is the view showing the selection. If it is missing, or is
                    // not a TextView, the exception is logged and the choice is kept.
                    TextView t = (TextView) parent.getChildAt(0);
                    t.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // Unlike onItemSelected, this path has no try block around the child lookup.
            public void onNothingSelected(AdapterView<?> parent) {
                TextView t = (TextView) parent.getChildAt(0);
                t.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
                sexoEscolhido = 0;
            }
        });

        // The picker opens on the same day and month eighteen years back. The user can still pick
        // any date.
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR) - 18;
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        // The anonymous subclass only calls super. Results arrive through this Activity's
        // onDateSet.
        DatePickerDialog datePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, this, mYear, mMonth, mDay) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
            }
        };

        imgCalendar.setOnClickListener(view -> datePicker.show());

        // Back on step two only swaps the layouts; typed values and the verified phone are kept.
        botaoVoltar.setOnClickListener(view -> {
            constraintLayout.setVisibility(View.VISIBLE);
            constraintLayoutParte2.setVisibility(View.GONE);
        });

        proximo.setOnClickListener(getAcaoBtnProximo());

        // Finish reads every field again at submit time, so edits made after going back to step
        // one are included.
        finalizar.setOnClickListener(view -> {
            String nomeCliente = txtNome.getText().toString();
            String senha = txtSenha.getText().toString();
            String emailCliente = txtEmail.getText().toString();
            String telefone = txtTelefone.getText().toString();
            String aniversario = dataAniversaio.getText().toString();
            String cpf = txtCpf.getText().toString();
            int sexo = sexoEscolhido;

            String msg = "";
            boolean erro = false;

            // Password rules apply only without Facebook. They are checked in this order: empty,
            // repeat empty, mismatch, then fewer than 6 characters. For example, "abc12" typed in
            // both fields passes the first three checks and fails on length.
            if (Util.isNullOrEmpty(facebookId)) {
                if (senha.isEmpty()) {
                    erro = true;
                    msg = getString(R.string.campo_senha_preenchido);
                    txtSenha.requestFocus();
                } else if (txtRepetirSenha.getText().toString().isEmpty()) {
                    erro = true;
                    msg = getString(R.string.campo_repetir_senha_preenchido);
                    txtRepetirSenha.requestFocus();
                } else if (!senha.equals(txtRepetirSenha.getText().toString())) {
                    erro = true;
                    msg = getString(R.string.campo_senhas_nao_coincidem);
                } else if (senha.length() < 6) {
                    erro = true;
                    msg = getString(R.string.campo_minimo_para_senha);
                }
            }

            if (!erro) {
                // Kept for the login that follows registration. In Facebook mode this holds the
                // disabled field's fixed text.
                hashSenha = senha;

                Cliente cliente = new Cliente();
                cliente.setNome(nomeCliente);
                cliente.setHashSenha(senha);
                cliente.setEmail(emailCliente);
                // Position 0 would be sent as 3. Step one already blocks 0, so this only covers a
                // reset of the spinner.
                cliente.setSexo(sexo == 0 ? 3 : sexo);
                cliente.setTelefone(telefone);
                cliente.setDataNascimentoTexto(aniversario);
                cliente.setAppNome(ApplicationContext.getInstance().getAppNome());
                // The platform field is filled with the same app name.
                cliente.setPlataforma(cliente.getAppNome());
                cliente.setCodigoAmigo(codigoIndicacao);
                // An empty CPF is sent as null rather than as an empty string.
                cliente.setCpf(cpf.isEmpty() ? null : cpf);
                cliente.setAtivo(true);

                // For Facebook sign-ups the server receives the Facebook id and the literal
                // "facebook" in place of the password.
                if (!Util.isNullOrEmpty(facebookId)) {
                    cliente.setFacebookId(facebookId);
                    cliente.setHashSenha("facebook");
                }

                cadastrarUsuario(cliente);
            } else {
                showMessageSnack(msg);
            }
        });
    }


    /**
     * Builds the step-one handler. Checks run in order and the first failure sets its message and
     * focus: name, email, phone present, phone length, sex, birth date, CPF, and finally phone
     * verification.
     */
    private View.OnClickListener getAcaoBtnProximo() {
        return view -> {
            boolean cpfObrigatorio = ApplicationContext.getInstance().getAplicativoDados().isCpfObrigatorio();
            boolean verificarTelefone = ApplicationContext.getInstance().getAplicativoDados().isPermiteLoginTelefone();
            String fone = txtTelefone.getText().toString();
            // Strips plus signs, spaces, parentheses and hyphens. For example, "(11) 98765-4321"
            // becomes "11987654321". This form is sent for the code and compared with
            // telefoneVerificado.
            String telefone = fone.replace("+", "").replace(" ", "").replace(")", "").replace("(", "").replace("-", "");

            String msg = "";
            boolean erro = false;
            if (txtNome.getText().toString().isEmpty()) {
                erro = true;
                msg = activity.getString(R.string.campo_nome_preenchido);
                txtNome.requestFocus();
            } else if (txtEmail.getText().toString().isEmpty()) {
                erro = true;
                msg = activity.getString(R.string.campo_email_preenchido);
                txtEmail.requestFocus();
            } else if (txtTelefone.getText().toString().isEmpty()) {
                erro = true;
                msg = activity.getString(R.string.campo_telefone_preenchido);
                txtTelefone.requestFocus();
            } else if (txtTelefone.getText().length() < 10) {
                erro = true;
                msg = activity.getString(R.string.campo_ddd_preenchido);
                txtTelefone.requestFocus();
            } else if (sexoEscolhido == 0) {
                erro = true;
                msg = activity.getString(R.string.campo_sexo_selecionado);
            } else if (dataAniversaio.getText().toString().isEmpty() ||
                    dataAniversaio.getText().toString().toLowerCase().contains("d") ||
                    dataAniversaio.getText().toString().toLowerCase().contains("y") ||
                    dataAniversaio.getText().toString().toLowerCase().contains("m")) {
                erro = true;
                msg = activity.getString(R.string.campo_aniversario_selecionado);
                dataAniversaio.requestFocus();
            } else if (!Util.isCpfValido(txtCpf.getText().toString(), cpfObrigatorio)) {
                erro = true;
                msg = activity.getString(R.string.campo_cpf_incorreto);
                txtCpf.requestFocus();
            } else {
                // With phone login enabled, step two opens here only if the stripped number equals
                // the one already verified. Otherwise erro is set with no message, so no snackbar
                // shows, and the SMS/WhatsApp choice dialog takes over. Editing the phone after
                // verification forces a new check.
                if (verificarTelefone) {
                    if (Util.isNullOrEmpty(telefoneVerificado) || !telefone.equals(telefoneVerificado)) {
                        erro = true;
                        requestCodigoValidacao(telefone);
                    }
                }
            }
            // Login is prefilled from the email. This same layout switch is repeated in the skip
            // button and after a correct code.
            if (!erro) {
                txtLogin.setText(txtEmail.getText().toString());
                constraintLayout.setVisibility(View.GONE);
                constraintLayoutParte2.setVisibility(View.VISIBLE);
                txtSenha.requestFocus();
            } else {
                if (!Util.isNullOrEmpty(msg)) {
                    showMessageSnack(msg);
                }
            }
        };
    }

    /**
     * Asks the server to send a code to the phone, by WhatsApp or by SMS. On success a non-empty
     * returned code is stored in codigo and the code-entry dialog opens. On error the server
     * message is shown in a one-button dialog.
     */
    private void requestCodigoValidacao(String telefone, boolean whatsapp) {

        Request request = new Request();
        Cliente cliente = new Cliente();
        cliente.setTelefone(telefone);

        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(cliente);

        clienteFiel.setAppNome("supergas");

        HttpRequest httpRequest;
        if (whatsapp) {
            httpRequest = request.oauthGerarCodigoNumeroNovoUsuario(this, clienteFiel, true);
        } else {
            httpRequest = request.oauthGerarCodigoNumeroSms(this, clienteFiel, true);
        }

        httpRequest.onPostExecute(() -> {
            // The result is cast to Cliente on success and to DTO on error, so each callback
            // depends on the request type it was made with.
            Cliente retorno = (Cliente) httpRequest.getRetorno();
            // A blank code from the server leaves the user on step one with no message.
            if (!Util.isNullOrEmpty(retorno.getCodigo())) {
                codigo = retorno.getCodigo();

                solicitarValidacaoTelefone(telefone, codigo);
                Util.showToast(TelaCadastroUsuario.this, getString(R.string.codigo_enviado), Toast.LENGTH_LONG);
            }
        });

        httpRequest.onError(() -> {
            DTO retorno = (DTO) httpRequest.getRetorno();

            DialogSimples dialogSimples = new DialogSimples();
            dialogSimples.setTitle(getString(R.string.ops));
            dialogSimples.setMessage(retorno.getMensagem());
            dialogSimples.setBtConfirmar(getString(R.string.ok));
            dialogSimples.setExibirCancelar(false);
            dialogSimples.show(getSupportFragmentManager());
        });

        httpRequest.execute();
    }

    /**
     * Lets the user choose how to get the code: cancel means SMS, confirm means WhatsApp, and
     * neutral skips. Skipping opens step two without setting telefoneVerificado, so pressing next
     * again later asks again.
     */
    private void requestCodigoValidacao(String telefone) {

        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.verificacao_telefone));
        dialogSimples.setMessage(String.format(getString(R.string.escolha_metodo_verificacao), telefone));
        dialogSimples.setBtCancelar(getString(R.string.bt_sms));
        dialogSimples.setBtConfirmar(getString(R.string.bt_whatsapp));
        dialogSimples.setBtNeutral(getString(R.string.pular));
        dialogSimples.setAcaoCancelar((dialog, which) -> {
            requestCodigoValidacao(telefone, false);
        });
        dialogSimples.setAcaoConfirmar((dialog, which) -> {
            requestCodigoValidacao(telefone, true);
        });
        dialogSimples.setExibirNeutral(true);
        dialogSimples.setAcaoNeutral((dialogInterface, i) -> {
            txtLogin.setText(txtEmail.getText().toString());
            constraintLayout.setVisibility(View.GONE);
            constraintLayoutParte2.setVisibility(View.VISIBLE);
            txtSenha.requestFocus();
        });
        dialogSimples.show(getSupportFragmentManager());
    }

    /**
     * Shows the four-box code dialog. The digits are joined and must be exactly four characters
     * and equal to codigo. For example, boxes "1","2","3" and an empty fourth box give "123",
     * which shows the invalid-code toast. A match saves the phone as verified and opens step two.
     */
    private void solicitarValidacaoTelefone(String telefone, String codigo) {
        Bundle bundle = new Bundle();
        bundle.putInt("layout", DialogCustom.LAYOUT_TOKEN_VERIFICADOR_TELEFONE);
        bundle.putString("telefoneCliente", telefone);
        bundle.putString("texto", getString(R.string.codigo_enviado_para));

        DialogCustom dialog = new DialogCustom();
        dialog.setArguments(bundle);
        dialog.setAcaoConfirmar((dialogInterface, i) -> {
            EditText digito1 = dialog.getDialog().findViewById(R.id.number1);
            EditText digito2 = dialog.getDialog().findViewById(R.id.number2);
            EditText digito3 = dialog.getDialog().findViewById(R.id.number3);
            EditText digito4 = dialog.getDialog().findViewById(R.id.number4);

            String token = String.format("%s%s%s%s",
                    digito1.getText().toString(),
                    digito2.getText().toString(),
                    digito3.getText().toString(),
                    digito4.getText().toString());
            // Only the total length is checked, so "12","3","4","" also makes four characters and
            // is compared with codigo.
            if (token.length() == 4) {
                if (token.equals(codigo)) {
                    telefoneVerificado = telefone;
                    txtLogin.setText(txtEmail.getText().toString());
                    constraintLayout.setVisibility(View.GONE);
                    constraintLayoutParte2.setVisibility(View.VISIBLE);
                    txtSenha.requestFocus();
                } else {
                    Util.showToast(activity, getString(R.string.codigo_invalido), Toast.LENGTH_LONG);
                }
            } else {
                Util.showToast(activity, getString(R.string.codigo_invalido), Toast.LENGTH_LONG);
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Shows progress and posts the new client. On success the account is logged in through
     * cadastrarUsuarioSuccess; on error the server message is shown.
     */
    public void cadastrarUsuario(Cliente cliente) {
        progressCadastro.setVisibility(View.VISIBLE);
        Request request = new Request();
        HttpRequest httpRequest;

        httpRequest = request.cadastrarUsuario(TelaCadastroUsuario.this, null, cliente, true);
        httpRequest.onPostExecute(() -> cadastrarUsuarioSuccess((Cliente) httpRequest.getRetorno()));
        httpRequest.onError(() -> cadastrarUsuarioError((DTO) httpRequest.getRetorno()));
        httpRequest.execute();
    }


    /**
     * Logs in with the email the server returned, plus the facebookId and hashSenha fields from
     * this screen rather than from the response. The location is sent as latitude and longitude 0.
     */
    public void cadastrarUsuarioSuccess(Cliente cliente) {
        Cliente c = new Cliente();
        c.setEmail(cliente.getEmail());
        c.setFacebookId(facebookId);
        c.setHashSenha(hashSenha);

        Localizacao localizacao = new Localizacao();
        localizacao.setLatitude(0D);
        localizacao.setLongitude(0D);

        ClienteFiel clienteFiel = new ClienteFiel();
        clienteFiel.setCliente(c);
        clienteFiel.setLocalizacao(localizacao);

        Request request = new Request();
        HttpRequest httpRequest = request.requestLogin(TelaCadastroUsuario.this, clienteFiel, false);
        httpRequest.onPostExecute(() -> responseLoginSuccess((ClienteFiel) httpRequest.getRetorno()));
        httpRequest.onError(() -> responseLoginError((DTO) httpRequest.getRetorno()));
        httpRequest.execute();
    }

    /**
     * Hides progress and shows the server message with a single close button; the confirm action
     * does nothing more.
     */
    public void responseLoginError(DTO response) {
        progressCadastro.setVisibility(View.INVISIBLE);
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.ops));
        dialogSimples.setMessage(response.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.setAcaoConfirmar((dialog, which) -> {

        });
        dialogSimples.show(getSupportFragmentManager());
    }

    /**
     * Stores the logged-in client app-wide first. Preferences are written only when the client and
     * its id are present, but navigation to ManagerActivity happens in every case.
     */
    public void responseLoginSuccess(ClienteFiel clienteFiel) {
        ApplicationContext.getInstance().setClienteFiel(clienteFiel);

        Cliente cliente = clienteFiel.getCliente();
        if (cliente != null && cliente.getId() != null) {

            // The header token is derived from the client's code by Util.criptografarToken and
            // saved with the other login values.
            String tokenCabecalhoUsuario = Util.criptografarToken(cliente.getCodigo());

            SharedPreferences sharedPreferences = getSharedPreferences(Constantes.CODIGO_SHARED_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("emailUsuario", clienteFiel.getCliente().getEmail());
            editor.putString("senhaUsuario", clienteFiel.getCliente().getHashSenha());
            editor.putString("nomeUsuario", clienteFiel.getCliente().getNome());
            editor.putString("facebookIDUsuario", clienteFiel.getCliente().getFacebookId());
            // The phone is saved as an empty string, whatever was typed in the form.
            editor.putString("telefoneUsuario", "");
            editor.putString("tokenCabecalhoUsuario", tokenCabecalhoUsuario);
            editor.apply();
        }
        Intent intent = new Intent(this, ManagerActivity.class);
        startActivity(intent);
        finish();
        // Runs after finish has been called, so the spinner is hidden on the Activity that is
        // closing.
        progressCadastro.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves the user on step two with the typed values, so the form can be corrected and sent
     * again. Hiding progress is wrapped so that a failure there cannot break the error path.
     */
    public void cadastrarUsuarioError(DTO response) {
        DialogSimples dialogSimples = new DialogSimples();
        dialogSimples.setTitle(getString(R.string.ops));
        dialogSimples.setMessage(response.getMensagem());
        dialogSimples.setExibirCancelar(false);
        dialogSimples.setBtConfirmar(getString(R.string.fechar));
        dialogSimples.show(getSupportFragmentManager());
        try {
            progressCadastro.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Long snackbar using the footer colours for background and text. The text view is found
     * through the Material snackbar_text id.
     */
    public void showMessageSnack(String mensagem) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, mensagem, Snackbar.LENGTH_LONG);

        snackbar.getView().setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorRodape());
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

        textView.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBotoesRodape());
        snackbar.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the date from the picker view instead of the callback arguments, then formats it with
     * the app's formato_data pattern in the default locale. The month is zero-based in both
     * DatePicker and Calendar, so it passes through unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        int mYear = view.getYear();
        int mMonth = view.getMonth();
        int mDay = view.getDayOfMonth();

        Calendar dataSelecionada = Calendar.getInstance();
        dataSelecionada.set(mYear, mMonth, mDay);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.formato_data), Locale.getDefault());

        String dataFormatada = format.format(dataSelecionada.getTime());
        dataAniversaio.setText(dataFormatada);
    }
}
