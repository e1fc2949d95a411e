/*
 * Holds one region: id, name, symbol, ordering number and its list of ComunasModel entries.
 * toString gives the name, and RegionesSorter orders regions by the ordering number.
 */
package cl.ralvavia.masvida.utils;

import java.util.ArrayList;

public class RegionesModel
{
	private int id;
	private String nombre;
	private String simbolo;
	private int orden;
	/**
	 * Starts as an empty list, so getComunas returns the live list that callers can fill in place;
	 * setComunas replaces it outright.
	 */
	private ArrayList<ComunasModel> comunas = new ArrayList<ComunasModel>();
	
	public RegionesModel()
	{
		super();
	}

	/**
	 * Leaves simbolo null and orden 0.
	 */
	public RegionesModel(int id, String nombre)
	{
		super();
		this.id = id;
		this.nombre = nombre;
	}
	
	public RegionesModel(int id, String nombre, String simbolo, int orden)
	{
		super();
		this.id = id;
		this.nombre = nombre;
		this.simbolo = simbolo;
		this.orden = orden;
	}
	

	public void setId(int id)
	{
		this.id = id;
	}

	public void setNombre(String nombre)
	{
		this.nombre = nombre;
	}
	
	public int getId()
	{
		return id;
	}

	public String getNombre()
	{
		return nombre;
	}
	
	public String getSimbolo()
	{
		return simbolo;
	}

	public int getOrden()
	{
		return orden;
	}

	public ArrayList<ComunasModel> getComunas()
	{
		return comunas;
	}

	public void setComunas(ArrayList<ComunasModel> com)
	{
		this.comunas = com;
	}
	
	@Override
	public String toString()
	{
		return getNombre();
	}
}
