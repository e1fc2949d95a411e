/*
 * Turns the resultados document into a list of ResultadoConsultaModel, one for each closed
 * resultado element. Each model holds the text and numeric fields read since the previous one.
 * ResultadoExamenRepository delegates here, so a change to this format affects both services.
 */
package cl.ralvavia.masvida.base;

import cl.ralvavia.masvida.utils.ResultadoConsultaModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Lee los prestadores de ws_resultado_Consulta:
 * <resultados><resultado><nombre/><direccion/><bonoImed/><valor/></resultado>...</resultados>
 * bonoImed y valor son enteros.
 */
public class ResultadoConsultaRepository {

    public static ArrayList<ResultadoConsultaModel> loadMany(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<ResultadoConsultaModel> resultados = new ArrayList<>();
        String nombre = null, direccion = null;
        int bonoImed = 0, valor = 0;
        int evento = parser.getEventType();
        while (evento != XmlPullParser.END_DOCUMENT) {
            String tag = parser.getName();
            if (evento == XmlPullParser.START_TAG) {
                if (tag.equalsIgnoreCase("nombre")) {
                    nombre = parser.nextText();
                } else if (tag.equalsIgnoreCase("direccion")) {
                    direccion = parser.nextText();
                } else if (tag.equalsIgnoreCase("bonoImed")) {
                    // Both numbers are trimmed before parsing, so <bonoImed> 1500 </bonoImed>
                    // gives 1500; an empty or non-numeric value throws NumberFormatException and
                    // aborts the whole list.
                    bonoImed = Integer.parseInt(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("valor")) {
                    valor = Integer.parseInt(parser.nextText().trim());
                }
            } else if (evento == XmlPullParser.END_TAG && tag.equalsIgnoreCase("resultado")) {
                resultados.add(new ResultadoConsultaModel(nombre, direccion, bonoImed, valor));
                nombre = null;
                direccion = null;
                // Numbers reset to 0 and texts to null, so a resultado that lacks a tag does not
                // repeat the previous one's value.
                bonoImed = 0;
                valor = 0;
            }
            evento = parser.next();
        }
        return resultados;
    }
}
