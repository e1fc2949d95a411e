/*
 * Holds a specialty's id and name, set in the constructor and read through getters.
 */
package cl.ralvavia.masvida.utils;

public class EspecialidadesModel {

    private int id;
    private String nombre;

    public EspecialidadesModel(int id, String nombre){
        this.id = id;
        this.nombre = nombre;
    }

    public int getId(){
        return id;
    }

    public String getNombre(){
        return nombre;
    }
}
