package cl.ralvavia.masvida.utils;

/**
 * Attachment record. idm holds the owning message's id, the value listarAdjuntos is queried by.
 */
public class MensajesAdjuntosModel {

    private String nombre, ruta;
    private long id, idm, size;

    public MensajesAdjuntosModel(long id, long idm, String nombre, String ruta, long size){
        this.id = id;
        this.idm = idm;
        this.nombre = nombre;
        this.ruta = ruta;
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public String getRuta() {
        return ruta;
    }

    public long getId() {
        return id;
    }

    public long getIdm() {
        return idm;
    }

    public String getNombre() {
        return nombre;
    }

}
