/*
 * Branch record holding an id, name, type, services, address, coordinates, opening hours, phone
 * and comuna. All fields are set only by the single constructor and are read through getters,
 * since the class has no setters.
 */
package cl.ralvavia.masvida.utils;

public class SucursalesModel
{
	private int id;
	private String nombre;
	private String tipo;
	private String servicios;
	private String direccion;
	/**
	 * Boxed Double, so latitude and longitude may be null, and unboxing a null into a double
	 * throws NullPointerException.
	 */
	private Double latitud;
	private Double longitud;
	private String horario;
	private String fono;
	/**
	 * The comuna is kept as plain text, not as a ComunasModel reference.
	 */
	private String comuna;

	public SucursalesModel(int id, String nombre, String tipo, String servicios, String direccion, Double latitud, Double longitud, String horario, String fono, String comuna)
	{
		super();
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

	public int getId()
	{
		return id;
	}

	public String getNombre()
	{
		return nombre;
	}

	public String getTipo()
	{
		return tipo;
	}

	public String getServicios()
	{
		return servicios;
	}

	public String getDireccion()
	{
		return direccion;
	}

	public Double getLatitud()
	{
		return latitud;
	}

	public Double getLongitud()
	{
		return longitud;
	}

	public String getHorario()
	{
		return horario;
	}

	public String getFono()
	{
		return fono;
	}

	public String getComuna()
	{
		return comuna;
	}
}
