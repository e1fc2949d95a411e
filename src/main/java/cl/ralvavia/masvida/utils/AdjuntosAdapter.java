/*
 * Renders each message attachment as a row showing its name, its size in KB, a type icon and a
 * slide-to-open seek bar. Files live under an AdjuntosMasvida folder in external storage, and a
 * row whose file is already there gets an accent indicator. Sliding the bar past 95 opens the
 * local file. If the file is absent, it starts a DownloadFiles task when there is internet, or
 * shows NetworkSnackbar otherwise. While the bar is held, the pager of the hosting
 * MensajesActivity is told not to intercept touches, so the context must be that activity.
 */
package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.DownloadFiles;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.base.NetworkSnackbar;
import cl.ralvavia.masvida.mensaje.MensajesActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AdjuntosAdapter extends BaseAdapter {
    private int textColor;
    private Context context;
    private ArrayList<MensajesAdjuntosModel> adjuntosModels;
    private NetworkReceiver receiver = new NetworkReceiver();
    /**
     * Shared by all rows: reset when a touch starts, set by progress changes, and read on release
     * so that only a touch that moved the bar can act.
     */
    private boolean dragging = false;

    public AdjuntosAdapter(Context context, ArrayList<MensajesAdjuntosModel> adjuntosModels, int textColor) {
        this.context = context;
        this.adjuntosModels = adjuntosModels;
        this.textColor = textColor;
    }

    public int getCount() {
        return adjuntosModels.size();
    }

    public Object getItem(int position) {
        return adjuntosModels.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View v, ViewGroup parent) {
        final String carpeta = Environment.getExternalStorageDirectory().getPath() + "/AdjuntosMasvida/";
        final String path = carpeta + adjuntosModels.get(position).getNombre();
        final File file = new File(path);
        // Computed before any file access. A name that resolves outside the folder, for example
        // one containing ../, disables the indicator, opening and download.
        final boolean dentroDeCarpeta = estaDentro(new File(carpeta), file);
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_adjuntos, null);
        }
        TextView t = v.findViewById(R.id.link);
        t.setText(adjuntosModels.get(position).getNombre());
        t.setTextColor(textColor);
        TextView size = v.findViewById(R.id.size);
        // Size is stored in bytes: 1536 gives 1536/1024 = 1.5, which Utils.round rounds to two
        // places before " KB" is appended.
        String tamanio = String.valueOf(Utils.round(adjuntosModels.get(position).getSize() / 1024d, 2)) + " " + "KB";
        size.setText(tamanio);
        size.setTextColor(textColor);
        ImageView icono = v.findViewById(R.id.icono_adjunto);
        // The icon is picked from the MIME type guessed from the path, together with textColor.
        icono.setImageResource(Utils.getIcon(Utils.getMimeType(path), textColor));
        final View indicador = v.findViewById(R.id.indicador);
        if (dentroDeCarpeta && file.exists())
            indicador.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDark));
        final AppCompatSeekBar seekBar = v.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Acts only when the bar is released above 95, after it moved, with the path
                // inside the folder; anything else snaps the bar back to 0.
                if (seekBar.getProgress() > 95 && dragging && dentroDeCarpeta) {
                    if (file.exists()) {
                        System.out.println("Descargado");
                        Utils.openFile(context, path, file);
                        seekBar.setProgress(0);
                        seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_green));
                    } else {
                        if (receiver.tieneInternet(context)) {
                            // The download runs from the attachment's ruta to path. The indicator
                            // is colored as soon as the task starts, not when it finishes.
                            new DownloadFiles(
                                    context, adjuntosModels.get(position).getNombre(), path, file)
                                    .execute(adjuntosModels.get(position).getRuta());
                            indicador.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDark));
                            seekBar.setProgress(0);
                            seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_green));
                        } else {
                            NetworkSnackbar.showSnackbar(context, seekBar);
                            seekBar.setProgress(0);
                            seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_green));
                        }
                    }
                } else {
                    seekBar.setProgress(0);
                    seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_green));
                }
                // On every release, whichever branch ran, the flag is reset and touch control goes
                // back to the pager.
                dragging = false;
                ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ((MensajesActivity) context).mPager.requestDisallowInterceptTouchEvent(true);
                dragging = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dragging = true;
                if (seekBar.getProgress() > 95) {
                    // Past 95 the thumb switches to thumb_affirmative to show that releasing will
                    // act; onStopTrackingTouch restores thumb_green.
                    seekBar.setThumb(ContextCompat.getDrawable(context, R.drawable.thumb_affirmative));
                }
            }
        });
        return v;
    }

    /**
     * Canonical paths resolve .. segments and links. Appending the separator stops a sibling such
     * as /x/AdjuntosMasvidaOtro from matching the prefix /x/AdjuntosMasvida. Any IOException
     * counts as outside.
     */
    private static boolean estaDentro(File carpeta, File archivo) {
        try {
            String base = carpeta.getCanonicalPath() + File.separator;
            return archivo.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
