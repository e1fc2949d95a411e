/*
 * Mutable result row holding a provider name, an address, a bonoImed flag and an integer valor.
 * ResultadosSorter orders these rows by valor.
 */
package cl.ralvavia.masvida.utils;

public class ResultadoConsultaModel
{
	private String nombre;
	private String direccion;
	/**
	 * The result adapters show NO for 0 and SÍ for any other value.
	 */
	private int bonoImed;
	/**
	 * Whole-number amount that the adapters print with German grouping, e.g. 12500 becomes $
	 * 12.500.
	 */
	private int valor;
	
	public ResultadoConsultaModel()
	{
		super();
	}

	public ResultadoConsultaModel(String nombre, String direccion, int bonoImed, int valor)
	{
		super();
		this.nombre = nombre;
		this.direccion = direccion;
		this.bonoImed = bonoImed;
		this.valor = valor;
	}

	public String getNombre()
	{
		return nombre;
	}

	public void setNombre(String nombre)
	{
		this.nombre = nombre;
	}

	public String getDireccion()
	{
		return direccion;
	}

	public void setDireccion(String dirección)
	{
		this.direccion = dirección;
	}

	public int getBonoImed()
	{
		return bonoImed;
	}

	public void setBonoImed(int bonoImed)
	{
		this.bonoImed = bonoImed;
	}

	public int getValor()
	{
		return valor;
	}

	public void setValor(int valor)
	{
		this.valor = valor;
	}
}
