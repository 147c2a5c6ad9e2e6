/*
 * Lets the user set a table code, either by scanning a barcode or QR code with the camera or by
 * typing it, and then moves on in the app. The camera runs between onResume and onPause. Each
 * decoded result lands in handleResult, which keeps the text after the last slash, locks the field
 * and shows the read-again button; that button's click clears the field and restarts the camera.
 * The host activity, cast in onAttach, receives the code and performs the navigation. The
 * activity-scoped ViewModelMesa, read in onStart, supplies the address and the ordering flag that
 * avancar uses to choose between the basket screen and the home tab.
 */
package br.com.pelvoria.supergas.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.interfaces.OnActivityInterface;
import br.com.pelvoria.supergas.interfaces.OnCardapioInterface;
import br.com.pelvoria.supergas.utils.ApplicationContext;
import br.com.pelvoria.supergas.utils.EstabelecimentoClassCache;
import br.com.pelvoria.supergas.utils.Util;
import br.com.pelvoria.supergas.viewmodel.ViewModelMesa;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.Result;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerPedidoMesaFragment extends Fragment implements ZXingScannerView.ResultHandler {

    /**
     * Bundle keys for the scanner settings; only onCreateView reads them.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    /**
     * -1 is the default when no camera id is restored; startCamera opens camera 0 whatever this
     * holds.
     */
    private int mCameraId = -1;
    private ScannerPedidoMesaFragment fragment;
    private EditText txtCodigoMesa;
    private Button btnLerNovamente, btnPronto;
    private OnActivityInterface onActivityInterface;
    private OnCardapioInterface onCardapioInterface;
    private ViewModelMesa managerViewModelMesa = null;
    private String codigoMesa;
    /**
     * Copied from the view model in onStart; true sends avancar to the basket screen, false sends
     * it to the home tab.
     */
    private boolean isPedindo = false;

    /**
     * Sets flash and autofocus together to the same value and applies both at once, so a call with
     * false also turns autofocus off; mScannerView must already be inflated.
     */
    public void updateFlash(boolean flash) {
        mAutoFocus = flash;
        mFlash = flash;
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scanner_pedido_mesa, container, false);
        mScannerView = view.findViewById(R.id.zxscan);
        txtCodigoMesa = view.findViewById(R.id.txtCodigoMesa);
        btnLerNovamente = view.findViewById(R.id.btnLerNovamente);
        btnPronto = view.findViewById(R.id.btnPronto);

        btnPronto.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        btnPronto.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());

        // Hidden until a scan fills the field; handleResult makes it visible.
        btnLerNovamente.setVisibility(View.INVISIBLE);
        btnLerNovamente.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorPadrao());
        btnLerNovamente.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes());

        Drawable img = this.getActivity().getResources().getDrawable(R.drawable.check_ok);
        Drawable ic_refresh = this.getActivity().getResources().getDrawable(R.drawable.ic_refresh);
        // Only the refresh icon is tinted with the button font colour; the check icon keeps its
        // own colours.
        ic_refresh.setColorFilter(ApplicationContext.getInstance().getCoresAplicativo().getCorFonteBotoes(), PorterDuff.Mode.SRC_ATOP);

        btnPronto.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        btnLerNovamente.setCompoundDrawablesWithIntrinsicBounds(ic_refresh, null, null, null);

        view.setBackgroundColor(ApplicationContext.getInstance().getCoresAplicativo().getCorBackgroundGeral());
        txtCodigoMesa.setTextColor(ApplicationContext.getInstance().getCoresAplicativo().getCorTitulos());

        btnPronto.setOnClickListener(v -> {
            avancar();
        });

        // Undoes a scan: it empties and unlocks the field, hides this button again and restarts
        // the camera so a new code can be read.
        btnLerNovamente.setOnClickListener(v -> {
            txtCodigoMesa.setText("");
            txtCodigoMesa.setEnabled(true);
            btnLerNovamente.setVisibility(View.INVISIBLE);
            startCamera();
        });

        // onSaveInstanceState never writes these keys, so on restore the defaults (no flash,
        // autofocus on, camera -1) are what actually apply.
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }
        this.fragment = this;

        return view;
    }

    /**
     * Depends on onAttach having cast the activity and onStart having loaded managerViewModelMesa.
     * If either did not happen, this throws a NullPointerException. The code is the field's, as
     * scanned or typed, and null while the field is empty.
     */
    public void avancar() {
        onActivityInterface.definirCodigoMesa(txtCodigoMesa.length() > 0 ? txtCodigoMesa.getText().toString() : null);
        // The address is copied from the shared view model into the app-wide context before this
        // screen is left.
        ApplicationContext.getInstance().setEnderecoPrincipal(this.managerViewModelMesa.getEndereco());
        Util.dismissKeyboard(getActivity());
        if (this.isPedindo) {
            EstabelecimentoClassCache estabelecimentoClassCache = ApplicationContext.getInstance().getEstabelecimentoClassCache();
            // The basket screen gets the establishment and the menu from the app-wide cache, plus
            // the products the host activity reports as selected.
            CestaPedidoFragment cestaPedidoFragment = CestaPedidoFragment.newInstance(estabelecimentoClassCache.getEstabelecimento(), estabelecimentoClassCache.getCardapio(), onCardapioInterface.getProdutosSelecionados());
            onActivityInterface.getFragment(cestaPedidoFragment, false);
        } else {
            onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null result is ignored, with no toast and no vibration.
        if (rawResult != null) {
            Toast toast = null;
            String valor = rawResult.getText();
            if (!Util.isNullOrEmpty(valor)) {
                // the table code is the last path segment of the scanned text
                String[] partesValor = valor.split("/");
                // Worked example: "loja/mesa/12" splits into three parts and keeps "12"; "A7" has
                // no slash and stays "A7"; "mesa/12/" also gives "12", because split drops
                // trailing empty strings.
                codigoMesa = partesValor[partesValor.length - 1];
                txtCodigoMesa.setText(codigoMesa);
                txtCodigoMesa.setEnabled(false);
                btnLerNovamente.setVisibility(View.VISIBLE);
                toast = Toast.makeText(getActivity(), codigoMesa, Toast.LENGTH_LONG);
            } else {
                // Empty text still gives a toast and a vibration, but the field and the button are
                // left as they were.
                toast = Toast.makeText(getActivity(), valor, Toast.LENGTH_LONG);
            }
            toast.show();
            Util.vibrar(getActivity(), 500);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement both interfaces, the exception is only logged and any
            // field not yet assigned stays null, so avancar and backClicked then throw.
            onActivityInterface = (OnActivityInterface) context;
            onCardapioInterface = (OnCardapioInterface) context;
        } catch (Exception x) {
            x.printStackTrace();
            Crashlytics.logException(x);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void startCamera() {
        // The handler is set before the camera starts so that decoded results reach handleResult;
        // flash and autofocus are applied after the camera is open.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(0);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the camera is held only while the fragment is resumed.
        startCamera();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scoped to the activity, so this fragment sees the same ViewModelMesa instance as the
        // other fragments of that activity.
        managerViewModelMesa = ViewModelProviders.of(getActivity()).get(ViewModelMesa.class);
        this.isPedindo = managerViewModelMesa.getPedindo();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    /**
     * Back always leads to the home tab, whatever isPedindo holds.
     */
    public void backClicked() {
        onActivityInterface.getAbaFragmentEspecifica("TELA_INICIAL");
    }
}
