/*
 * Immutable holder for one agency's data, exactly as passed to the constructor, read by
 * AgenciasAdapter to build its rows.
 */
package cl.ralvavia.masvida.utils;

public class AgenciasModel {
    private int id;
    private String nombre;
    private String tipo;
    /**
     * Comma-separated services kept as one string; AgenciasAdapter splits it for display.
     */
    private String servicios;
    private String direccion;
    /**
     * Boxed Double, so a coordinate may be null, and unboxing a null one throws.
     */
    private Double latitud;
    private Double longitud;
    private String horario;
    private String fono;
    private int comuna;

    public AgenciasModel(int id, String nombre, String tipo, String servicios, String direccion,
                         Double latitud, Double longitud, String horario, String fono, int comuna) {
        this.id = id;
        this.nombre = nombre;
        this.tipo = tipo;
        this.servicios = servicios;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.horario = horario;
        this.fono = fono;
        this.comuna = comuna;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTipo() {
        return tipo;
    }

    public String getServicios() {
        return servicios;
    }

    public String getDireccion() {
        return direccion;
    }

    public Double getLatitud() {
        return latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public String getHorario() {
        return horario;
    }

    public String getFono() {
        return fono;
    }

    public int getComuna() {
        return comuna;
    }
}
