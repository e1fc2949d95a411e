/*
 * Builds the home grid of nine image buttons, each wired by callIntent to open one feature
 * activity, and places its root below the toolbar. In onCreateView it registers its own
 * connectivity receiver on the host context, and in onDestroyView it unregisters it, so each
 * created view is paired with one registration. Its listener shows the network snackbar over the
 * fragment's view when OFFLINE and hides it when ONLINE.
 */
package cl.ralvavia.masvida.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.agencia.AgenciasActivity;
import cl.ralvavia.masvida.ayuda.AyudaActivity;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.base.NetworkStatus;
import cl.ralvavia.masvida.base.NetworkStatusListener;
import cl.ralvavia.masvida.cotizador.CotizadorActivity;
import cl.ralvavia.masvida.excedentes.SaldoExcedentesActivity;
import cl.ralvavia.masvida.licencias.LicenciasActivity;
import cl.ralvavia.masvida.mensaje.MensajesActivity;
import cl.ralvavia.masvida.plataforma_web.PlataformaWebActivity;
import cl.ralvavia.masvida.prestadores.UltimosPrestadoresActivity;
import cl.ralvavia.masvida.sucursales.SucursalesCercanasActivity;

public class MainFragment extends Fragment {

    /**
     * Assigned in onCreateView each time the view is created. No visibility modifier is given, so
     * they are package-private.
     */
    ImageButton btn_mensajes, btn_excedentes, btn_prestadores, btn_licencias,
            btn_sucursales, btn_cotizador, btn_agencias, btn_ayuda, btn_web;

    private NetworkReceiver receiver;
    private NetworkStatusListener networkStatusListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        RelativeLayout mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_main,
                container, false);

        btn_mensajes = mRelativeLayout.findViewById(R.id.ib_mensajes);
        // The id passed must be the button's own id, because callIntent picks the target activity
        // from this id and not from the clicked view.
        callIntent(R.id.ib_mensajes,btn_mensajes );
        btn_excedentes = mRelativeLayout.findViewById(R.id.ib_iconexcedentes);
        callIntent(R.id.ib_iconexcedentes,btn_excedentes );
        btn_prestadores = mRelativeLayout.findViewById(R.id.ib_ultimosprestadores);
        callIntent(R.id.ib_ultimosprestadores,btn_prestadores );
        btn_licencias = mRelativeLayout.findViewById(R.id.ib_licenciasmedicas);
        callIntent(R.id.ib_licenciasmedicas,btn_licencias );
        btn_sucursales = mRelativeLayout.findViewById(R.id.ib_sucursales);
        callIntent(R.id.ib_sucursales,btn_sucursales );
        btn_cotizador = mRelativeLayout.findViewById(R.id.ib_cotizador);
        callIntent(R.id.ib_cotizador,btn_cotizador );
        btn_agencias = mRelativeLayout.findViewById(R.id.ib_agencias);
        callIntent(R.id.ib_agencias,btn_agencias );
        btn_web = mRelativeLayout.findViewById(R.id.ib_plataformaweb);
        callIntent(R.id.ib_plataformaweb,btn_web );
        btn_ayuda = mRelativeLayout.findViewById(R.id.ib_ayuda);
        callIntent(R.id.ib_ayuda,btn_ayuda );

        // The inflated params are replaced with match-parent and a rule to sit below R.id.toolbar.
        // A RelativeLayout rule takes effect only when the parent laying out this view is a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        mRelativeLayout.setLayoutParams(params);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        // The receiver is registered on the host context, so onDestroyView must unregister it on
        // that same context.
        getContext().registerReceiver(receiver, filter);

        networkStatusListener = new NetworkStatusListener() {
            @Override
            public void connectionChecked(NetworkStatus status) {
                // OFFLINE shows the snackbar over the fragment's view, and ONLINE hides it. Other
                // statuses do nothing.
                if (status == NetworkStatus.OFFLINE) {
                    Log.d("INFO", "OFFLINE");
                    NetworkSnackbar.showSnackbar(getContext(),getView());
                } else if (status == NetworkStatus.ONLINE) {
                    Log.d("INFO", "ONLINE");
                    NetworkSnackbar.hideSnackbar();
                }
            }

        };
        // Must come after the receiver is created above, because addNetworkStatusListener
        // delegates to it.
        addNetworkStatusListener(networkStatusListener);


        return  mRelativeLayout;

    }




    /**
     * The id is captured in the listener, so each click builds a fresh Intent for the activity
     * mapped to that id. For example, callIntent(R.id.ib_ayuda, btn_ayuda) opens AyudaActivity. An
     * id with no case does nothing when clicked.
     */
    public void callIntent(final int id, final ImageButton img_btn){
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity;

                switch(id) {
                    case R.id.ib_mensajes:
                        newActivity = new Intent( getContext(), MensajesActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_iconexcedentes:
                        newActivity = new Intent( getContext(),SaldoExcedentesActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_ultimosprestadores:
                        newActivity = new Intent( getContext(),UltimosPrestadoresActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_licenciasmedicas:
                        newActivity = new Intent( getContext(),LicenciasActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_sucursales:
                       newActivity = new Intent( getContext(),SucursalesCercanasActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_agencias:
                        newActivity = new Intent( getContext(),AgenciasActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_cotizador:
                        newActivity = new Intent( getContext(),CotizadorActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_plataformaweb:
                        newActivity = new Intent( getContext(),PlataformaWebActivity.class);
                        startActivity( newActivity );
                        break;

                    case R.id.ib_ayuda:
                        newActivity = new Intent( getContext(),AyudaActivity.class);
                        startActivity( newActivity );
                        break;


                    default:
                        break;
                }

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            // The receiver is created in onCreateView, so a new one is registered and removed for
            // each view that is created.
            getContext().unregisterReceiver(receiver);
        }
    }

    /**
     * Requires onCreateView to have run. Before that, receiver is null and this call throws
     * NullPointerException.
     */
    public void addNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.addNetworkStatusListener(networkStatusListener);
    }


    public void removeNetworkStatusListener(NetworkStatusListener networkStatusListener) {
        receiver.removeNetworkStatusListener(networkStatusListener);
    }
}
