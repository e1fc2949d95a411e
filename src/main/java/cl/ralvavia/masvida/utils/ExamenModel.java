/*
 * Holds one exam's arancel and name, with setters for filling in the fields after the no-argument
 * constructor.
 */
package cl.ralvavia.masvida.utils;

public class ExamenModel {

    private String arancel;
    private String nombre;

    public ExamenModel(String arancel, String nombre){
        this.arancel = arancel;
        this.nombre = nombre;
    }

    public ExamenModel(){
    }

    public String getArancel(){
        return arancel;
    }

    public void setArancel(String arancel){
        this.arancel = arancel;
    }

    public String getNombre(){
        return nombre;
    }

    public void setNombre(String nombre){
        this.nombre = nombre;
    }

    public String getBusqueda(){
        // Plain concatenation, so a missing field shows as "null", as in "Hemograma: null".
        return this.nombre + ": " + this.arancel;
    }
}
