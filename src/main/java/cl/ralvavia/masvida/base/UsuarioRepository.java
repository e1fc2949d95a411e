package cl.ralvavia.masvida.base;

import android.content.Context;

import cl.ralvavia.masvida.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Lee el titular que entrega ws_Consultar_Titular:
 * <titular><nombres>..</nombres><apaterno>..</apaterno><amaterno>..</amaterno></titular>
 */
public class UsuarioRepository {

    /**
     * Borra los datos del afiliado anterior y guarda al titular con el rut de la sesion
     * (Utils.rut), que es por el que luego se busca su fila.
     */
    public static void loadUser(XmlPullParser parser, Context ctx) throws XmlPullParserException, IOException {
        String nombres = null, apaterno = null, amaterno = null;
        int evento = parser.getEventType();
        while (evento != XmlPullParser.END_DOCUMENT) {
            if (evento == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equalsIgnoreCase("nombres")) {
                    nombres = parser.nextText();
                } else if (tag.equalsIgnoreCase("apaterno")) {
                    apaterno = parser.nextText();
                } else if (tag.equalsIgnoreCase("amaterno")) {
                    amaterno = parser.nextText();
                }
            }
            evento = parser.next();
        }
        BDMasVida bdmasvida = new BDMasVida(ctx);
        bdmasvida.truncateAll();
        bdmasvida.setUsuario(apaterno, amaterno, nombres, Utils.rut, "");
        Utils.nombre = nombres;
        Utils.apaterno = apaterno;
        Utils.amaterno = amaterno;
    }
}
