package cl.ralvavia.masvida.base;

import cl.ralvavia.masvida.utils.ResultadoConsultaModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * ws_resultado_examenes responde con la misma forma que ws_resultado_Consulta, asi que se lee
 * igual.
 */
public class ResultadoExamenRepository {

    public static ArrayList<ResultadoConsultaModel> loadMany(XmlPullParser parser) throws XmlPullParserException, IOException {
        return ResultadoConsultaRepository.loadMany(parser);
    }
}
