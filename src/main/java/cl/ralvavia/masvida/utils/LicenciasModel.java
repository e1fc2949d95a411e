/*
 * Holds one licence record's folio, dates, status and place as strings. The fields are set only by
 * the constructor and are read through getters.
 */
package cl.ralvavia.masvida.utils;

public class LicenciasModel {

    private String folio;
    private String fechaInicio;
    private String fechaFin;
    private String estado;
    private String fechaPago;
    private String lugar;

    /**
     * The fechaTermino argument is stored as fechaFin, which getFechaFin returns. The arguments
     * otherwise follow the field order.
     */
    public LicenciasModel(String folio, String fechaInicio, String fechaTermino, String estado, String fechaPago, String lugar){
        this.folio = folio;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaTermino;
        this.estado = estado;
        this.fechaPago = fechaPago;
        this.lugar = lugar;
    }

    public String getFolio(){
        return folio;
    }

    public String getFechaInicio(){
        return fechaInicio;
    }

    public String getFechaFin(){
        return fechaFin;
    }

    public String getEstado(){
        return estado;
    }

    public String getFechaPago(){
        return fechaPago;
    }

    public String getLugar(){
        return lugar;
    }
}
