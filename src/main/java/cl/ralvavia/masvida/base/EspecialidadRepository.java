/*
 * Walks the pull parser to the end of the document, filling id and nombre from their tags. Each
 * time an especialidad element closes, it adds one model and resets both values. For example,
 * <especialidad><id> 7 </id><nombre>X</nombre></especialidad> adds (7, X).
 */
package cl.ralvavia.masvida.base;

import cl.ralvavia.masvida.utils.EspecialidadesModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lee las especialidades de ws_Consultar_Especialidades:
 * <especialidades><especialidad><id>1</id><nombre>..</nombre></especialidad>...</especialidades>
 */
public class EspecialidadRepository {

    public static ArrayList<EspecialidadesModel> loadMany(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<EspecialidadesModel> especialidades = new ArrayList<>();
        int id = 0;
        String nombre = null;
        int evento = parser.getEventType();
        while (evento != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (evento == XmlPullParser.START_TAG) {
                if (tag.equalsIgnoreCase("id")) {
                    // trim allows spaces around the number; a non-numeric id throws
                    // NumberFormatException out of loadMany.
                    id = Integer.parseInt(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("nombre")) {
                    nombre = parser.nextText();
                }
            } else if (evento == XmlPullParser.END_TAG && tag.equalsIgnoreCase("especialidad")) {
                especialidades.add(new EspecialidadesModel(id, nombre));
                // Reset so an especialidad that lacks a tag gets 0 or null, not the previous
                // entry's value.
                id = 0;
                nombre = null;
            }
            evento = parser.next();
        }
        return especialidades;
    }
}
