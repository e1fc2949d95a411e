/*
 * Turns a list of message models into list rows and lets the user accept or reject confirmation
 * messages in place. Each row's read look comes from the model's estado or from the local
 * database. A confirmation row only takes a slide when its model has no answer yet; sliding past
 * the end and releasing posts the answer. On success the answer is written to the local database
 * and to the model, and the fragment is asked to reload and mark the message. The shared slider
 * fields are then restyled. Attachment rows are filled from the local database through
 * AdjuntosAdapter.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.BDMasVida;
import cl.ralvavia.masvida.base.MasVidaSoapClient;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.mensaje.MensajesActivity;
import cl.ralvavia.masvida.mensaje.MensajesFragment;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for messages with three row layouts: plain, confirmation (accept/reject sliders)
 * and attachments. The slider fields hold the most recently bound confirmation row; an answer
 * points them back at the sliders of the row that was slid before showing its result.
 */
public class MensajesAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MensajesModel> mensajes;
    private MensajesFragment fragment;
    /**
     * Local database helper; consulted for the read state of each row and used to store answers.
     */
    private BDMasVida bdmasvida;
    /**
     * One wait dialog shared by every request this adapter sends, so overlapping answers show and
     * dismiss the same dialog.
     */
    private ProgressDialogEspera progressDialogEspera;

    /**
     * Attachment container of the most recently bound attachment row; reassigned on every such
     * bind.
     */
    private LinearLayout linearLayout;

    /**
     * Drag flags, one per slider kind and shared by all rows: cleared on touch start and stop, set
     * by any progress change in between, so a release counts only if the thumb moved during that
     * touch.
     */
    private boolean draggingAceptar = false;
    private boolean draggingRechazar = false;
    /**
     * Null until the first confirmation row is bound; restaurar and the answer-styling methods
     * need them set.
     */
    private AppCompatSeekBar seekBarAceptar = null;
    private AppCompatSeekBar seekBarRechazar = null;


    /**
     * The context is cast to MensajesActivity by the slider listeners, so confirmation rows need
     * it to be that activity.
     */
    public MensajesAdapter(Context context , ArrayList<MensajesModel> mensajes, MensajesFragment fragment){

        this.context = context;
        this.mensajes = mensajes;
        this.fragment = fragment;
        bdmasvida = new BDMasVida(context);
        progressDialogEspera = new ProgressDialogEspera(context);

    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 to 2), so ListView
     * recycles views only within one layout.
     */
    @Override
    public int getViewTypeCount() {
        return (3);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps tipo to a layout slot: tipo 3 gives 1 (confirmation), tipo 4 gives 2 (attachments),
        // tipo 2 or any other value such as 7 gives 0 (plain).
        return ((mensajes.get(position).getTipo()==2 ? 0 : mensajes.get(position).getTipo()==3 ? 1 : mensajes.get(position).getTipo()==4 ? 2 : 0));
    }

    @Override
    public int getCount() {
        return mensajes.size();
    }

    @Override
    public Object getItem(int i) {
        return mensajes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The model id is a Long, unboxed here; a null id throws NullPointerException.
        return mensajes.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View v = view;
        int type = getItemViewType(position);

        // A non-null view is a recycled row of the same view type, so only a missing one is
        // inflated; the view type for this position selects the layout.
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(type==0)
                v = layoutInflater.inflate(R.layout.row_mensaje, null);

            if(type==1)
                v = layoutInflater.inflate(R.layout.row_mensaje_confirmacion, null);

            if(type==2)
                v = layoutInflater.inflate(R.layout.row_mensaje_adjunto, null);

        }

        int color;
        final ImageView estado = v.findViewById(R.id.estado);
        // A row counts as read if the server marked it (estado 1) or the local database has it as
        // read; read rows use black text, new rows white.
        if(mensajes.get(position).getEstado()==1 || bdmasvida.leido(mensajes.get(position).getId())){
            v.setBackgroundResource(R.drawable.container_leido_selector);
            estado.setImageResource(R.drawable.ic_leido);
            estado.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAyudaLogin));
            color = ContextCompat.getColor(context, R.color.colorBlack);
        }else{
            v.setBackgroundResource(R.drawable.container_selector);
            estado.setImageResource(R.drawable.ic_nuevo);
            estado.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
            color = ContextCompat.getColor(context, R.color.colorWhite);
        }

        TextView mensaje_titulo = v.findViewById(R.id.mensaje_titulo);
        mensaje_titulo.setText(Utils.isNull(mensajes.get(position).getTitulo()));
        mensaje_titulo.setTextColor(color);

        TextView mensaje_fecha = v.findViewById(R.id.mensaje_fecha);
        mensaje_fecha.setText(Utils.isNull(mensajes.get(position).getFecha()));
        mensaje_fecha.setTextColor(color);

        TextView mensaje_contenido = v.findViewById(R.id.mensaje_contenido);
        mensaje_contenido.setText(Utils.isNull(mensajes.get(position).getContenido()));
        mensaje_contenido.setTextColor(color);

        // Binding a confirmation row also rewrites the shared slider fields to this row's sliders.
        if(type==1) {
            setConfirmacion(v, position);
        }

        if(type==2) {
            setAdjunto(v, position, color);
        }



        return v;

    }

    /**
     * Keeps the given list itself, not a copy, and triggers a rebind of the visible rows.
     */
    public void swapMensajes(ArrayList<MensajesModel> mensajes) {
        this.mensajes = mensajes;
        notifyDataSetChanged();
    }

    /**
     * Sends the accept ("S") or reject ("N") answer for the message at position; its result is shown
     * on aceptar and rechazar, the sliders of that message's row. The wait dialog
     * is not cancelable, so every path that ends the request must dismiss it; an answer that is not
     * the expected JSON is shown as a failure. A non-200 success leaves it showing.
     */
    public void respondeMensaje(final int position, final String respuesta, final AppCompatSeekBar aceptar, final AppCompatSeekBar rechazar){

        progressDialogEspera.showMessage();
        System.out.println("muestra dialogo");
        // The request carries the key from Utils.getClaveWS, the message id and the single-letter
        // answer.
        RequestParams params = new RequestParams();
        params.put("claveWS", Utils.getClaveWS(context));
        params.put("mensaje", mensajes.get(position).getId());
        params.put("respuestaMsj", respuesta);

        MasVidaSoapClient.post("https://ws.example/AppMovil/ws_notificaciones.asmx", "/respondeMensaje", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Returns before re-pointing sliders or dismissing the dialog when the fragment is
                // detached.
                if (!fragment.isAdded()) return; // The screen was already closed
                // Re-pointed before any styling call so setAffirmative, setNegative and setFailure
                // act on the row that was slid, not on the last bound row.
                seekBarAceptar = aceptar;
                seekBarRechazar = rechazar;

                if (statusCode == 200) {

                    String r = new String(response);
                    try {

                        // Expects a JSON array whose first object has an integer "cod";
                        // [{"cod":0}] is success, [{"cod":1}] goes to setFailure, and an empty
                        // array or missing key throws JSONException.
                        JSONArray array = new JSONArray(r);
                        JSONObject json = array.getJSONObject(0);

                        if (json.getInt("cod") == 0) {
                            // The answer is stored locally and on the model before reloading, so a
                            // rebind of this row shows it as answered.
                            bdmasvida.responderMsj(mensajes.get(position).getId(), respuesta );
                            mensajes.get(position).setRespuesta(respuesta);
                            fragment.cargarMensajes();

                            progressDialogEspera.dismissMessage();
                            System.out.println("cierra dialogo");

                            // Any answer other than "S" is treated as a rejection here.
                            if(respuesta.equals("S")){
                                setAffirmative();
                                Toast.makeText(context, mensajes.get(position).getTitulo()+" aceptado", Toast.LENGTH_LONG).show();
                            }else{
                                setNegative();
                                Toast.makeText(context, mensajes.get(position).getTitulo() + " rechazado", Toast.LENGTH_LONG).show();
                            }

                            fragment.marcarMensaje(mensajes.get(position).getId());

                        }else{
                            progressDialogEspera.dismissMessage();
                            System.out.println("cierra dialogo");
                            setFailure(respuesta);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Routes parse errors through the same dismiss-and-reset path as a network
                        // failure.
                        onFailure(statusCode, headers, response, e);
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure also re-points the fields first, so the reset in setFailure hits the
                // slid row.
                seekBarAceptar = aceptar;
                seekBarRechazar = rechazar;
                progressDialogEspera.dismissMessage();
                System.out.println("cierra dialogo");
                setFailure(respuesta);
            }

        });

    }

    /**
     * Returns both current sliders to the unanswered look: visible, progress 0, default thumbs and
     * backgrounds, enabled.
     */
    public void restaurar(){
        seekBarAceptar.setVisibility(View.VISIBLE);
        seekBarAceptar.setProgress(0);
        seekBarAceptar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_green));
        seekBarAceptar.setBackgroundResource(R.drawable.button_aceptar);
        seekBarAceptar.setEnabled(true);

        seekBarRechazar.setVisibility(View.VISIBLE);
        seekBarRechazar.setProgress(0);
        seekBarRechazar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_red));
        seekBarRechazar.setBackgroundResource(R.drawable.button_rechazar);
        seekBarRechazar.setEnabled(true);
    }

    /**
     * Fields are set from this row and copied into finals, so the listeners keep answering for
     * this row's sliders even after other rows are bound. restaurar runs first because a recycled
     * view may still carry the answered look of another message.
     */
    public void setConfirmacion(View view, final int position) {

        seekBarAceptar = view.findViewById(R.id.seekbar_affirmative);
        seekBarRechazar = view.findViewById(R.id.seekbar_negative);
        final AppCompatSeekBar aceptar = seekBarAceptar;
        final AppCompatSeekBar rechazar = seekBarRechazar;

        restaurar();

        // respuesta must be non-null: "S" shows accepted, "N" rejected, and any other value, such
        // as an empty string, installs the slide listeners.
        if(mensajes.get(position).getRespuesta().equals("S")){
            setAffirmative();
        }else if(mensajes.get(position).getRespuesta().equals("N")){
            setNegative();
        }else{

            // Accept slider: dragging to the end and releasing sends "S".
            seekBarAceptar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    draggingAceptar = true;
                    // Past 95 the thumb switches to the confirmed icon; with a range of 100,
                    // progress 96 switches it and 95 does not.
                    if(seekBar.getProgress()>95) {
                        seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_affirmative));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(true);
                    // Cleared at touch start so only movement within this touch can arm the
                    // release.
                    draggingAceptar = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Sends only when released above 95 after moving and while the fragment is
                    // online; offline it shows the network snackbar and leaves the thumb where it
                    // was. Any other release snaps back to 0 with the green thumb.
                    if (seekBar.getProgress() > 95 && draggingAceptar == true) {
                        if(fragment.online) {
                            respondeMensaje(position, "S", aceptar, rechazar);
                        }else{
                            NetworkSnackbar.showSnackbar(context, seekBar);
                        }
                    }else{
                        seekBar.setProgress(0);
                        seekBar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_green));
                    }
                    // Cleared so the next touch starts unarmed.
                    draggingAceptar = false;
                    ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(false);
                }
            });

            // Reject slider: same rules as accept, sending "N" and restoring the red thumb.
            seekBarRechazar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    draggingRechazar = true;
                    if(seekBar.getProgress()>95) {
                        seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_negative));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(true);
                    draggingRechazar = false;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBar.getProgress() > 95 && draggingRechazar == true) {
                        if(fragment.online) {
                            respondeMensaje(position, "N", aceptar, rechazar);
                        }else{
                            NetworkSnackbar.showSnackbar(context, seekBar);
                        }
                    }else{
                        seekBar.setProgress(0);
                        seekBar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_red));
                    }
                    draggingRechazar = false;
                    ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(false);
                }
            });

        }

    }

    /**
     * Resets only the slider of the attempted answer, on the shared fields, then shows the failure
     * toast.
     */
    public void setFailure(String respuesta){

        if(respuesta.equals("S")){
            seekBarAceptar.setProgress(0);
            seekBarAceptar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_green));
        }else{
            seekBarRechazar.setProgress(0);
            seekBarRechazar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_red));
        }

        Toast.makeText(context, "No se pudo enviar respuesta", Toast.LENGTH_SHORT).show();

    }

    /**
     * Accepted look: full progress, accepted background, reject slider hidden and accept slider
     * disabled so it cannot be slid again.
     */
    public void setAffirmative(){
        seekBarAceptar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_affirmative));
        seekBarAceptar.setProgress(100);
        seekBarAceptar.setBackgroundResource(R.drawable.button_aceptado);
        seekBarRechazar.setVisibility(View.GONE);
        seekBarAceptar.setEnabled(false);
    }

    /**
     * Rejected look, mirroring setAffirmative with the roles of the two sliders swapped.
     */
    public void setNegative(){
        seekBarRechazar.setThumb(ContextCompat.getDrawable(context,R.drawable.thumb_negative));
        seekBarRechazar.setProgress(100);
        seekBarRechazar.setBackgroundResource(R.drawable.button_rechazado);
        seekBarAceptar.setVisibility(View.GONE);
        seekBarRechazar.setEnabled(false);
    }

    /**
     * Builds the attachment views directly into the row's container by calling
     * AdjuntosAdapter.getView for each item. Views are cleared first so a recycled row drops the
     * previous message's attachments. The row's text color is passed on so attachments match the
     * read or new look.
     */
    public void setAdjunto(View view, final int position, int color) {

        linearLayout = view.findViewById(R.id.mensaje_adjuntos);
        mensajes.get(position).getId();
        linearLayout.removeAllViews();
        BDMasVida bdMasVida = new BDMasVida(context);
        ArrayList<MensajesAdjuntosModel> adjuntos = bdMasVida.listarAdjuntos(mensajes.get(position).getId());
        AdjuntosAdapter adjuntosAdapter = new AdjuntosAdapter(context,adjuntos, color);

        int count = adjuntosAdapter.getCount();
        for(int i=0;i<count;i++){
            View item= adjuntosAdapter.getView(i, null , null);
            linearLayout.addView(item);
        }

    }

}
