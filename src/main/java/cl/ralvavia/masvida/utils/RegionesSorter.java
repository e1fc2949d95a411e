/*
 * Comparator that sorts RegionesModel objects by ascending getOrden. Equal orders return 0, so a
 * stable sort keeps their input order.
 */
package cl.ralvavia.masvida.utils;

import java.util.Comparator;

public class RegionesSorter implements Comparator<RegionesModel>
{

	@Override
	public int compare(RegionesModel one, RegionesModel two)
	{
		int returnval = 0;

		if (one.getOrden() < two.getOrden())
		{
			returnval = -1;
		} 
		else if (one.getOrden() > two.getOrden())
		{
			returnval = 1;
		}
		else if (one.getOrden() == two.getOrden())
		{
			returnval = 0;
		}

		return returnval;
	}
}
