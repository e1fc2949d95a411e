/*
 * Downloads one file on a background thread while a wait dialog shows, then opens it or reports
 * the failure on the UI thread. onPreExecute shows the dialog. doInBackground streams urls[0] into
 * file and returns whether the copy finished. onPostExecute closes the dialog and branches on that
 * result. Only the first url passed to execute is used.
 */
package cl.ralvavia.masvida.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import cl.ralvavia.masvida.utils.ProgressDialogEspera;
import cl.ralvavia.masvida.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Descarga un adjunto desde la url recibida en execute a file, dentro de la carpeta
 * AdjuntosMasvida del almacenamiento externo, y al terminar lo abre. Si la descarga falla, el
 * archivo a medias se borra.
 */
public class DownloadFiles extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private String nombre;
    private String path;
    private File file;
    private ProgressDialogEspera progressDialogEspera;

    public DownloadFiles(Context context, String nombre, String path, File file) {
        this.context = context;
        this.nombre = nombre;
        this.path = path;
        this.file = file;
        progressDialogEspera = new ProgressDialogEspera(context);
    }

    @Override
    protected void onPreExecute() {
        progressDialogEspera.showMessage();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // The folder is created before the file is opened; mkdirs does nothing if the folder
        // already exists.
        File carpeta = new File(Environment.getExternalStorageDirectory(), "AdjuntosMasvida");
        carpeta.mkdirs();
        HttpURLConnection conexion = null;
        try {
            // The address passes through MasVidaSoapClient.url, so the masvida.ws.base property
            // redirects downloads as well.
            conexion = (HttpURLConnection) new URL(MasVidaSoapClient.url(urls[0])).openConnection();
            InputStream input = conexion.getInputStream();
            OutputStream output = new FileOutputStream(file);
            // The inner finally closes both streams even when the copy throws, before the outer
            // catch deletes the file.
            try {
                byte[] buffer = new byte[4096];
                int leidos;
                while ((leidos = input.read(buffer)) != -1) {
                    output.write(buffer, 0, leidos);
                }
            } finally {
                output.close();
                input.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial file so a truncated copy is not left behind.
            file.delete();
            return false;
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean descargado) {
        // Closed before branching, so the dialog goes away on both success and failure.
        progressDialogEspera.dismissMessage();
        if (descargado) {
            System.out.println("Descargado " + nombre);
            Utils.openFile(context, path, file);
        } else {
            Toast.makeText(context, "Error al descargar el archivo", Toast.LENGTH_SHORT).show();
        }
    }
}
