/*
 * Comparator that orders ResultadoConsultaModel entries by ascending valor, e.g. 3000 before
 * 12500. Ties return 0, so a stable sort keeps entries with equal values in their input order.
 */
package cl.ralvavia.masvida.utils;

import java.util.Comparator;

public class ResultadosSorter implements Comparator<ResultadoConsultaModel>
{

	@Override
	public int compare(ResultadoConsultaModel one, ResultadoConsultaModel two)
	{
		int returnval = 0;

		if (one.getValor() < two.getValor())
		{
			returnval = -1;
		} 
		else if (one.getValor() > two.getValor())
		{
			returnval = 1;
		}
		else if (one.getValor() == two.getValor())
		{
			returnval = 0;
		}

		return returnval;
	}
}
