/*
 * Holds a commune's id, name and region id, with getters only. The two-argument constructor leaves
 * regionId at 0, the int default.
 */
package cl.ralvavia.masvida.utils;

public class ComunasModel
{
	private int id;
	private String nombre;
	private int regionId;

	public ComunasModel(int id, String nombre, int regionId)
	{
		super();
		this.id = id;
		this.nombre = nombre;
		this.regionId = regionId;
	}

	public ComunasModel(int id, String nombre)
	{
		super();
		this.id = id;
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

	public int getRegionId()
	{
		return regionId;
	}
}
