/*
 * Read-only record of one provider entry: its five strings are set once in the constructor, in the
 * order the provider adapter displays them after the date.
 */
package cl.ralvavia.masvida.utils;

public class PrestacionesModel {

    private String fecha, beneficiario, prestador, especialidades, direccion;

    public PrestacionesModel(String fecha, String beneficiario, String prestador, String especialidades, String direccion){
        this.fecha = fecha;
        this.beneficiario = beneficiario;
        this.prestador = prestador;
        this.especialidades = especialidades;
        this.direccion = direccion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getBeneficiario() {
        return beneficiario;
    }

    public String getPrestador() {
        return prestador;
    }

    public String getEspecialidades() {
        return especialidades;
    }

    public String getDireccion() {
        return direccion;
    }

}
