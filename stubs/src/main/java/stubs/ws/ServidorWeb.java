/*
 * Stand-in for the insurer's two web services, which can't be reached from here: the
 * notifications ASMX service (.../AppMovil/ws_notificaciones.asmx/<metodo>, answers JSON arrays)
 * and the bonoweb ASMX service (.../ws_bonoweb/servicios.asmx/<metodo>, answers XML). It also
 * serves the messages' attachment files at /archivos/<arcid>/<nombre>.
 * It binds 127.0.0.1 only, answers any Host, dispatches on the last path segment and works from
 * stubs/datos.json; every change (sessions, read, deleted and answered messages, app state) stays
 * in memory for later calls.
 * Started in-process by the tests and the launcher: ServidorWeb.iniciar(0) (0 = a free port), then
 * the app's base-url setting is pointed at getUrlBase(); detener() stops it.
 */
package stubs.ws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle parses each request body as form-encoded pairs and runs the whole lookup and change under
 * the instance's lock, which mensaje, estadoApp and sesionActiva also take, so a test never reads
 * a change half made. responder tries methods in three groups. The first group needs no session.
 * Session, app-state and message methods answer cod 1 when claveWS is missing or unknown. List
 * methods throw for it, and handle answers that with HTTP 500 and the exception's message.
 * inicioSesion writes token, os and version into the loaded member object and maps a fresh claveWS
 * to it, so later calls with that key read and change that same object.
 */
public class ServidorWeb implements HttpHandler {

    private static final String DATOS = "stubs/datos.json";
    private static final String TIPO_JSON = "application/json; charset=utf-8";
    private static final String TIPO_XML = "text/xml; charset=utf-8";
    private static final String CABECERA = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final JSONObject datos;
    private final HttpServer servidor;
    //claveWS -> miembro, y claveWS -> "foreground"/"background"
    private final Map<String, JSONObject> sesiones = new HashMap<>();
    private final Map<String, String> estados = new HashMap<>();

    private ServidorWeb(int puerto, String archivo) throws IOException {
        try {
            datos = new JSONObject(new String(Files.readAllBytes(Paths.get(archivo)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Datos mal formados en " + archivo, e);
        }
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", this);
    }

    public static ServidorWeb iniciar(int puerto) throws IOException {
        return iniciar(puerto, DATOS);
    }

    public static ServidorWeb iniciar(int puerto, String archivo) throws IOException {
        ServidorWeb servidorWeb = new ServidorWeb(puerto, archivo);
        servidorWeb.servidor.start();
        return servidorWeb;
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + getPuerto();
    }

    public void detener() {
        servidor.stop(0);
    }

    //Estado actual de un mensaje (id, estado, respuestamsj, eliminado) o null si no existe
    public synchronized JSONObject mensaje(long id) {
        try {
            for (JSONObject miembro : miembros()) {
                JSONObject mensaje = buscarMensaje(miembro, id);
                if (mensaje != null) {
                    JSONObject estado = new JSONObject();
                    estado.put("id", id);
                    estado.put("estado", mensaje.getInt("estado"));
                    estado.put("respuestamsj", mensaje.getString("respuestamsj"));
                    estado.put("eliminado", mensaje.getBoolean("eliminado"));
                    return estado;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public synchronized String estadoApp(String claveWS) {
        return estados.get(claveWS);
    }

    public synchronized boolean sesionActiva(String claveWS) {
        return sesiones.containsKey(claveWS);
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int estado = 200;
        String tipo;
        byte[] respuesta;
        synchronized (this) {
            try {
                if (ruta.startsWith("/archivos/")) {
                    JSONObject archivo = buscarArchivo(Long.parseLong(ruta.split("/")[2]));
                    if (archivo == null) {
                        estado = 404;
                        tipo = "text/plain; charset=utf-8";
                        respuesta = "Archivo no encontrado".getBytes(StandardCharsets.UTF_8);
                    } else {
                        tipo = URLConnection.guessContentTypeFromName(archivo.getString("name"));
                        if (tipo == null) {
                            tipo = "application/octet-stream";
                        }
                        respuesta = archivo.getString("contenido").getBytes(StandardCharsets.UTF_8);
                    }
                } else {
                    Object resultado = responder(ruta.substring(ruta.lastIndexOf('/') + 1), parametros(cuerpo));
                    tipo = resultado instanceof JSONArray ? TIPO_JSON : TIPO_XML;
                    respuesta = resultado.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                estado = 500;
                tipo = "text/plain; charset=utf-8";
                respuesta = ("Error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        }
        intercambio.getResponseHeaders().set("Content-Type", tipo);
        intercambio.sendResponseHeaders(estado, respuesta.length);
        OutputStream salida = intercambio.getResponseBody();
        salida.write(respuesta);
        salida.close();
    }

    private static Map<String, String> parametros(String cuerpo) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            parametros.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return parametros;
    }

    //Un JSONArray se responde como JSON (notificaciones), un String como XML (bonoweb)
    private Object responder(String metodo, Map<String, String> p) throws JSONException {
        switch (metodo) {
            case "inicioSesion":
                return inicioSesion(p);
            case "ws_Consultar_Titular":
                return titular(p);
            case "ws_Consultar_Especialidades":
                return especialidades();
            case "ws_Consultar_PrestacionesTipoExamen":
                return examenes(p);
            case "ws_resultado_Consulta":
                return resultadoConsulta(p);
            case "ws_resultado_examenes":
                return resultadoExamenes(p);
        }

        String claveWS = p.get("claveWS");
        JSONObject miembro = claveWS == null ? null : sesiones.get(claveWS);
        switch (metodo) {
            case "cerrarSesion":
                if (miembro == null) {
                    return cod(1);
                }
                sesiones.remove(claveWS);
                estados.remove(claveWS);
                return cod(0);
            case "irForeground":
            case "irBackground":
                if (miembro == null) {
                    return cod(1);
                }
                estados.put(claveWS, metodo.equals("irForeground") ? "foreground" : "background");
                return cod(0);
            case "marcarMensaje":
            case "eliminaMensaje":
            case "respondeMensaje":
                return cambiarMensaje(metodo, miembro, p);
        }

        //Los metodos de listas fallan con HTTP 500 (onFailure de quien llama)
        if (miembro == null) {
            throw new IllegalStateException("claveWS no valida");
        }
        switch (metodo) {
            case "getExcedentes":
                return new JSONArray().put(new JSONObject().put("excedente", String.valueOf(miembro.getInt("excedente"))));
            case "getPrestaciones":
                return miembro.getJSONArray("prestaciones");
            case "getLicencias":
                return miembro.getJSONArray("licencias");
            case "listadoMensajes":
                return listadoMensajes(miembro);
            case "getRegiones":
                return datos.getJSONArray("regiones");
            case "getComunasAll":
                return datos.getJSONArray("comunas");
            case "getComunas":
                return comunasConSucursal();
            case "getSucursales":
                return sucursales();
        }
        throw new IllegalStateException("Metodo desconocido: " + metodo);
    }

    private JSONArray inicioSesion(Map<String, String> p) throws JSONException {
        JSONObject miembro = buscarMiembro(p.get("rut"));
        if (miembro == null || !miembro.getString("pass").equals(p.get("pass"))) {
            JSONObject error = new JSONObject();
            error.put("cod", 1);
            error.put("mensaje", "Rut o contraseña incorrecto");
            return new JSONArray().put(error);
        }
        miembro.put("token", p.get("token"));
        miembro.put("os", p.get("os"));
        miembro.put("version", p.get("version"));
        String claveWS = UUID.randomUUID().toString().replace("-", "");
        sesiones.put(claveWS, miembro);

        JSONObject data = new JSONObject();
        data.put("claveWS", claveWS);
        data.put("perfil", miembro.getString("perfil"));
        JSONObject sesion = new JSONObject();
        sesion.put("cod", 0);
        sesion.put("data", data);
        return new JSONArray().put(sesion);
    }

    private JSONArray cambiarMensaje(String metodo, JSONObject miembro, Map<String, String> p) throws JSONException {
        if (miembro == null) {
            return cod(1);
        }
        JSONObject mensaje = buscarMensaje(miembro, Long.parseLong(p.get("mensaje").trim()));
        if (mensaje == null) {
            return cod(1);
        }
        if (metodo.equals("marcarMensaje")) {
            mensaje.put("estado", 1);
        } else if (metodo.equals("eliminaMensaje")) {
            mensaje.put("eliminado", true);
        } else {
            String respuesta = p.get("respuestaMsj");
            if (mensaje.getInt("tipo") != 3 || !("S".equals(respuesta) || "N".equals(respuesta))) {
                return cod(1);
            }
            mensaje.put("respuestamsj", respuesta);
        }
        return cod(0);
    }

    private JSONArray listadoMensajes(JSONObject miembro) throws JSONException {
        JSONArray lista = new JSONArray();
        JSONArray mensajes = miembro.getJSONArray("mensajes");
        for (int i = 0; i < mensajes.length(); i++) {
            JSONObject mensaje = mensajes.getJSONObject(i);
            if (mensaje.getBoolean("eliminado")) {
                continue;
            }
            JSONArray archivos = new JSONArray();
            JSONArray adjuntos = mensaje.getJSONArray("archivos");
            for (int j = 0; j < adjuntos.length(); j++) {
                JSONObject adjunto = adjuntos.getJSONObject(j);
                JSONObject archivo = new JSONObject();
                archivo.put("arcid", adjunto.getLong("arcid"));
                archivo.put("msgid", mensaje.getLong("id"));
                archivo.put("name", adjunto.getString("name"));
                archivo.put("url", getUrlBase() + "/archivos/" + adjunto.getLong("arcid") + "/" + adjunto.getString("name"));
                archivo.put("size", adjunto.getString("contenido").getBytes(StandardCharsets.UTF_8).length);
                archivos.put(archivo);
            }
            JSONObject item = new JSONObject();
            item.put("titulo", mensaje.getString("titulo"));
            item.put("detalle", mensaje.getString("detalle"));
            item.put("fecha", mensaje.getString("fecha"));
            item.put("id", mensaje.getLong("id"));
            item.put("tipo", mensaje.getInt("tipo"));
            item.put("archivos", archivos.toString());
            item.put("urlConfirmacion", mensaje.getString("urlConfirmacion"));
            item.put("fechaMuerte", mensaje.getString("fechaMuerte"));
            item.put("estado", mensaje.getInt("estado"));
            item.put("respuestamsj", mensaje.getString("respuestamsj"));
            lista.put(item);
        }
        return lista;
    }

    private JSONArray comunasConSucursal() throws JSONException {
        JSONArray comunas = datos.getJSONArray("comunas");
        JSONArray sucursales = datos.getJSONArray("sucursales");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < comunas.length(); i++) {
            for (int j = 0; j < sucursales.length(); j++) {
                if (sucursales.getJSONObject(j).getInt("comuna") == comunas.getJSONObject(i).getInt("id")) {
                    lista.put(comunas.getJSONObject(i));
                    break;
                }
            }
        }
        return lista;
    }

    private JSONArray sucursales() throws JSONException {
        JSONArray sucursales = datos.getJSONArray("sucursales");
        JSONArray lista = new JSONArray();
        for (int i = 0; i < sucursales.length(); i++) {
            JSONObject sucursal = new JSONObject(sucursales.getJSONObject(i).toString());
            sucursal.put("comuna", String.valueOf(sucursal.getInt("comuna")));
            lista.put(sucursal);
        }
        return lista;
    }

    private String titular(Map<String, String> p) throws JSONException {
        JSONObject miembro = buscarMiembro(p.get("rut"));
        if (miembro == null) {
            throw new IllegalStateException("Rut no encontrado");
        }
        StringBuilder xml = new StringBuilder(CABECERA).append("<titular>");
        campo(xml, "nombres", miembro.getString("nombres"));
        campo(xml, "apaterno", miembro.getString("apaterno"));
        campo(xml, "amaterno", miembro.getString("amaterno"));
        return xml.append("</titular>").toString();
    }

    private String especialidades() throws JSONException {
        JSONArray especialidades = datos.getJSONArray("especialidades");
        StringBuilder xml = new StringBuilder(CABECERA).append("<especialidades>");
        for (int i = 0; i < especialidades.length(); i++) {
            xml.append("<especialidad>");
            campo(xml, "id", String.valueOf(especialidades.getJSONObject(i).getInt("id")));
            campo(xml, "nombre", especialidades.getJSONObject(i).getString("nombre"));
            xml.append("</especialidad>");
        }
        return xml.append("</especialidades>").toString();
    }

    private String examenes(Map<String, String> p) throws JSONException {
        int tipo = entero(p, "tew_codigo", 1);
        JSONArray examenes = datos.getJSONArray("examenes");
        StringBuilder xml = new StringBuilder(CABECERA).append("<examenes>");
        for (int i = 0; i < examenes.length(); i++) {
            JSONObject examen = examenes.getJSONObject(i);
            if (examen.getInt("tipo") != tipo) {
                continue;
            }
            xml.append("<examen>");
            campo(xml, "arancel", examen.getString("arancel"));
            campo(xml, "nombre", examen.getString("nombre"));
            xml.append("</examen>");
        }
        return xml.append("</examenes>").toString();
    }

    private String resultadoConsulta(Map<String, String> p) throws JSONException {
        int comuna = entero(p, "id_sector", 0);
        int especialidad = entero(p, "id_especialidad", 0);
        String nombre = p.get("nombre") == null ? "" : p.get("nombre").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> lista = new ArrayList<>();
        JSONArray prestadores = datos.getJSONArray("prestadores");
        for (int i = 0; i < prestadores.length(); i++) {
            JSONObject prestador = prestadores.getJSONObject(i);
            if (prestador.getInt("comuna") != comuna
                    || !contiene(prestador.getJSONArray("especialidades"), especialidad)
                    || !prestador.getString("nombre").toLowerCase(Locale.ROOT).contains(nombre)) {
                continue;
            }
            lista.add(resultado(prestador, prestador.getInt("bonoImed"), prestador.getInt("valor")));
        }
        return resultados(lista, p);
    }

    private String resultadoExamenes(Map<String, String> p) throws JSONException {
        int comuna = entero(p, "id_sector", 0);
        String arancel = p.get("lista_examenes") == null ? "" : p.get("lista_examenes").trim();
        List<JSONObject> lista = new ArrayList<>();
        JSONArray prestadores = datos.getJSONArray("prestadores");
        for (int i = 0; i < prestadores.length(); i++) {
            JSONObject prestador = prestadores.getJSONObject(i);
            if (prestador.getInt("comuna") != comuna) {
                continue;
            }
            JSONArray examenes = prestador.getJSONArray("examenes");
            for (int j = 0; j < examenes.length(); j++) {
                JSONObject examen = examenes.getJSONObject(j);
                if (examen.getString("arancel").equals(arancel)) {
                    lista.add(resultado(prestador, examen.getInt("bonoImed"), examen.getInt("valor")));
                }
            }
        }
        return resultados(lista, p);
    }

    private static JSONObject resultado(JSONObject prestador, int bonoImed, int valor) throws JSONException {
        JSONObject resultado = new JSONObject();
        resultado.put("nombre", prestador.getString("nombre"));
        resultado.put("direccion", prestador.getString("direccion"));
        resultado.put("bonoImed", bonoImed);
        resultado.put("valor", valor);
        return resultado;
    }

    //Aplica la paginacion pedida (pagina desde 1, reg_x_pag por pagina)
    private static String resultados(List<JSONObject> lista, Map<String, String> p) throws JSONException {
        int porPagina = entero(p, "reg_x_pag", lista.size());
        int pagina = entero(p, "pagina", 1);
        int desde = Math.min(lista.size(), Math.max(0, (pagina - 1) * porPagina));
        int hasta = Math.min(lista.size(), desde + porPagina);
        StringBuilder xml = new StringBuilder(CABECERA).append("<resultados>");
        for (JSONObject resultado : lista.subList(desde, hasta)) {
            xml.append("<resultado>");
            campo(xml, "nombre", resultado.getString("nombre"));
            campo(xml, "direccion", resultado.getString("direccion"));
            campo(xml, "bonoImed", String.valueOf(resultado.getInt("bonoImed")));
            campo(xml, "valor", String.valueOf(resultado.getInt("valor")));
            xml.append("</resultado>");
        }
        return xml.append("</resultados>").toString();
    }

    private List<JSONObject> miembros() throws JSONException {
        List<JSONObject> lista = new ArrayList<>();
        JSONArray miembros = datos.getJSONArray("miembros");
        for (int i = 0; i < miembros.length(); i++) {
            lista.add(miembros.getJSONObject(i));
        }
        return lista;
    }

    private JSONObject buscarMiembro(String rut) throws JSONException {
        String buscado = normalizarRut(rut);
        for (JSONObject miembro : miembros()) {
            if (!buscado.isEmpty() && buscado.equals(normalizarRut(miembro.getString("rut")))) {
                return miembro;
            }
        }
        return null;
    }

    private static JSONObject buscarMensaje(JSONObject miembro, long id) throws JSONException {
        JSONArray mensajes = miembro.getJSONArray("mensajes");
        for (int i = 0; i < mensajes.length(); i++) {
            if (mensajes.getJSONObject(i).getLong("id") == id) {
                return mensajes.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject buscarArchivo(long arcid) throws JSONException {
        for (JSONObject miembro : miembros()) {
            JSONArray mensajes = miembro.getJSONArray("mensajes");
            for (int i = 0; i < mensajes.length(); i++) {
                JSONArray archivos = mensajes.getJSONObject(i).getJSONArray("archivos");
                for (int j = 0; j < archivos.length(); j++) {
                    if (archivos.getJSONObject(j).getLong("arcid") == arcid) {
                        return archivos.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    //Sin puntos, guion, espacios ni diferencia de mayusculas: "12.345.678-k" -> "12345678K"
    private static String normalizarRut(String rut) {
        return rut == null ? "" : rut.replaceAll("[^0-9kK]", "").toUpperCase(Locale.ROOT);
    }

    private static boolean contiene(JSONArray ids, int id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static int entero(Map<String, String> p, String nombre, int porDefecto) {
        String valor = p.get(nombre);
        return valor == null || valor.trim().isEmpty() ? porDefecto : Integer.parseInt(valor.trim());
    }

    private static JSONArray cod(int cod) throws JSONException {
        return new JSONArray().put(new JSONObject().put("cod", cod));
    }

    private static void campo(StringBuilder xml, String nombre, String valor) {
        xml.append('<').append(nombre).append('>')
                .append(valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(nombre).append('>');
    }
}
