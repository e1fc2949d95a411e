/*
 * Scans the whole document with the pull parser, keeping the last arancel and nombre text seen. It
 * adds an ExamenModel whenever an examen element closes. Tags are matched ignoring case, and
 * reading starts from the parser's current event, so elements before that position are not seen.
 */
package cl.ralvavia.masvida.base;

import cl.ralvavia.masvida.utils.ExamenModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lee los examenes de ws_Consultar_PrestacionesTipoExamen:
 * <examenes><examen><arancel>0301045</arancel><nombre>..</nombre></examen>...</examenes>
 * El arancel se guarda como texto para no perder los ceros iniciales.
 */
public class ExamenRepository {

    public static ArrayList<ExamenModel> loadMany(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<ExamenModel> examenes = new ArrayList<>();
        String arancel = null, nombre = null;
        int evento = parser.getEventType();
        while (evento != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (evento == XmlPullParser.START_TAG) {
                if (tag.equalsIgnoreCase("arancel")) {
                    // Kept exactly as received, including any surrounding spaces, since no trim is
                    // applied.
                    arancel = parser.nextText();
                } else if (tag.equalsIgnoreCase("nombre")) {
                    nombre = parser.nextText();
                }
            } else if (evento == XmlPullParser.END_TAG && tag.equalsIgnoreCase("examen")) {
                examenes.add(new ExamenModel(arancel, nombre));
                // Cleared so the next examen never inherits this one's values.
                arancel = null;
                nombre = null;
            }
            evento = parser.next();
        }
        return examenes;
    }
}
