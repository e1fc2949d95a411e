package cl.ralvavia.masvida.base;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Cliente HTTP unico de la aplicacion para los web services (.asmx). Cada llamada envia el
 * formulario por POST a url + servicio, por ejemplo .../ws_notificaciones.asmx/inicioSesion.
 */
public class MasVidaSoapClient {

    /**
     * Propiedad de sistema que, si esta definida (por ejemplo "http://127.0.0.1:8080"), reemplaza
     * el esquema y el host de toda url a la que llama la aplicacion, conservando la ruta.
     */
    public static final String PROPIEDAD_BASE = "masvida.ws.base";

    private static AsyncHttpClient client = new AsyncHttpClient() {
        // Cada solicitud con su propio contexto sobre el compartido: con uno solo, dos solicitudes
        // en paralelo leen la conexion de la otra, y si esa ya se libero la propia falla
        // ("Connection has been shut down")
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    public static void post(String url, String servicio, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url(url + servicio), params, responseHandler);
    }

    //Con contexto, la solicitud queda asociada a la pantalla que la hizo
    public static void post(Context context, String url, String servicio, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(context, url(url + servicio), params, responseHandler);
    }

    public static void setTimeOut(int timeout) {
        client.setTimeout(timeout);
    }

    //Cancela todas las solicitudes pendientes
    public static void cancelRequest() {
        client.cancelAllRequests(true);
    }

    /**
     * "http://ws.example/AppMovil/ws_notificaciones.asmx" con la propiedad en
     * "http://127.0.0.1:8080" da "http://127.0.0.1:8080/AppMovil/ws_notificaciones.asmx". Sin la
     * propiedad, la url queda igual.
     */
    public static String url(String url) {
        String base = System.getProperty(PROPIEDAD_BASE);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int inicio = url.indexOf("://");
        int ruta = url.indexOf('/', inicio < 0 ? 0 : inicio + 3);
        return ruta < 0 ? base : base + url.substring(ruta);
    }
}
