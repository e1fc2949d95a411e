/*
 * Holds one message as the message adapter uses it. The adapter picks the layout from tipo (3
 * confirmation, 4 attachments, else plain) and treats estado 1 as read. respuesta holds the "S" or
 * "N" answer; only estado and respuesta can change after construction.
 */
package cl.ralvavia.masvida.utils;

public class MensajesModel {

    private String titulo, fecha, contenido, respuesta;
    private Long id;
    private int estado, tipo;

    /**
     * The body text is passed as cuerpo, second, and stored as contenido; respuesta must be
     * non-null for confirmation rows.
     */
    public MensajesModel(String titulo, String cuerpo, String fecha, Long id, int estado, int tipo, String respuesta){
        this.titulo = titulo;
        this.fecha = fecha;
        this.contenido = cuerpo;
        this.id = id;
        this.estado = estado;
        this.tipo = tipo;
        this.respuesta = respuesta;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getRespuesta() {
        return respuesta;
    }

    public String getFecha() {
        return fecha;
    }

    public String getContenido() {
        return contenido;
    }

    public Long getId() {
        return id;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setRespuesta(String respuesta) {
        this.respuesta = respuesta;
    }

    public int getTipo() {
        return tipo;
    }

}
