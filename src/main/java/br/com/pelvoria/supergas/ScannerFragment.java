/*
 * Scans a QR code with the camera and sends its text, together with the signed-in client's id, as
 * a stamp registration. The reply updates a status label and shows a button to scan again. The
 * camera runs between onResume and onPause. Each decoded code pauses the preview until
 * lerNovamente resumes it, either from the button or right away when the result is empty. Replies
 * arrive through responseRegistroSuccess or responseRegistroError, and both check isAdded before
 * touching the views.
 */
package br.com.pelvoria.supergas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.model.CartelaCliente;
import br.com.pelvoria.supergas.model.ClienteSelo;
import br.com.pelvoria.supergas.model.DTO;
import br.com.pelvoria.supergas.requests.Request;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.view.DialogSimples;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Tab CARIMBAR: reads the establishment's QR code and registers one stamp on the client's card.
 */
public class ScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private TextView lblSituacao;
    private Button btnLerNovamente;
    private OnActivityInterface onActivityInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        // The views are looked up once here; handleResult and the response methods use these
        // fields, so they can only run after onCreateView.
        mScannerView = view.findViewById(R.id.zxscanSelo);
        lblSituacao = view.findViewById(R.id.lblSituacaoSelo);
        btnLerNovamente = view.findViewById(R.id.btnLerNovamenteSelo);

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        lblSituacao.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());
        lblSituacao.setText(getString(R.string.selo_aponte_camera));
        btnLerNovamente.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());
        btnLerNovamente.setBackground(Util.getRadiusButton(15, ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao()));
        btnLerNovamente.setOnClickListener(v -> lerNovamente());

        return view;
    }

    /**
     * The scanner stops its preview after delivering a result, so one code is sent at a time;
     * lerNovamente resumes it.
     */
    @Override
    public void handleResult(Result rawResult) {
        String codigo = rawResult != null ? rawResult.getText() : null;
        if (Util.isNullOrEmpty(codigo)) {
            lerNovamente();
            return;
        }
        // The label tells the user the code was read while the registration request is in flight.
        lblSituacao.setText(getString(R.string.selo_registrando));

        ClienteSelo clienteSelo = new ClienteSelo();
        // This requires a client stored in ApplicationContext. Splash stores one only when the
        // login returns a client with an id, before it opens ManagerActivity.
        clienteSelo.setIdCliente(ApplicationContext.getInstance().getClienteFiel().getCliente().getId());
        clienteSelo.setCodigo(codigo);
        new Request().registrarSelo(this, clienteSelo).execute();
    }

    public void responseRegistroSuccess(CartelaCliente cartela) {
        // registrarSelo shows no loading dialog, so the user may have left this screen meanwhile.
        if (!isAdded()) {
            return;
        }
        // The message gets the current and the total stamp counts. A card at or past its total,
        // for example 10 of 10, also gets the completed-card line.
        String texto = getString(R.string.selo_registrado, cartela.getQuantidadeSelos(), cartela.getTotalSelos());
        if (cartela.getQuantidadeSelos() >= cartela.getTotalSelos()) {
            texto += "\n" + getString(R.string.selo_cartela_completa);
        }
        lblSituacao.setText(texto);
        // The preview stays paused until the user taps this button.
        btnLerNovamente.setVisibility(View.VISIBLE);
        // The stored client is reloaded so that the stamp screens see the new count.
        onActivityInterface.refreshBackground();
    }

    public void responseRegistroError(DTO retorno) {
        if (!isAdded()) {
            return;
        }
        // On failure the label goes back to the aiming prompt and the server's message appears in
        // a dialog. Scanning resumes only from the button.
        lblSituacao.setText(getString(R.string.selo_aponte_camera));
        btnLerNovamente.setVisibility(View.VISIBLE);
        DialogSimples.mostrarMensagem(getActivity(), getString(R.string.algo_errado), retorno.getMensagem());
    }

    private void lerNovamente() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // scanning.
        btnLerNovamente.setVisibility(View.INVISIBLE);
        lblSituacao.setText(getString(R.string.selo_aponte_camera));
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * The camera is held only while the screen is in the foreground. Without a camera the view
     * opens nothing and shows no preview.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so the first decoded code reaches
        // handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here pairs with startCamera in onResume, so the camera is released whenever the
        // screen leaves the foreground.
        mScannerView.stopCamera();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnActivityInterface. Otherwise the failed cast is
        // logged to Crashlytics and the field stays null.
        try {
            onActivityInterface = (OnActivityInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }
}
