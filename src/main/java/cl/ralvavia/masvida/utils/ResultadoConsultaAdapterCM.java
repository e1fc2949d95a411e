package cl.ralvavia.masvida.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cl.ralvavia.masvida.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ResultadoConsultaAdapterCM extends BaseAdapter
{
	ArrayList<ResultadoConsultaModel> resultados;
	private Context context;

	public ResultadoConsultaAdapterCM(Context context, ArrayList<ResultadoConsultaModel> resultados)
	{
		this.context = context;
		this.resultados = resultados;
	}

	@Override
	public int getCount()
	{
		return resultados.size();
	}

	@Override
	public Object getItem(int posicion)
	{
		return resultados.get(posicion);
	}

	@Override
	public long getItemId(int posicion)
	{
		return 0;
	}

	@Override
	public View getView(int posicion, View view, ViewGroup parent)
	{
		View fila = view;
		if (view == null)
		{
			// inflamos la vista con nuestro layout personalizado
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fila = inflater.inflate(R.layout.row_cotizador_cm, null);
		}

		// codigo para rellenar cada fila ...
		// buscamos y obtenemos una referencia de los elementos de la fila
		// rellenamos cada fila con textView que creamos en el layout propio en
		// este caso se debe llenar de acuerdo a lo que se necesite
		
		
		
		//nombre del prestador
		TextView code = null;
		code = fila.findViewById(R.id.bono_contenido1);
		code.setText(Utils.isNull(resultados.get(posicion).getNombre()));

		//direccion
		code = fila.findViewById(R.id.bono_contenido2);
		code.setText(Utils.isNull(resultados.get(posicion).getDireccion()));

		//bono imed
		String ses = "S\u00cd";
		if (resultados.get(posicion).getBonoImed() == 0)
			ses = "NO";
			
		code = fila.findViewById(R.id.bono_contenido3);
		code.setText(ses);

		//valor
		String precio = "";
		precio = "$ " + NumberFormat.getNumberInstance(Locale.GERMAN).format(resultados.get(posicion).getValor());

		code = fila.findViewById(R.id.bono_contenido4);
		code.setText(precio);
		
		
		
		
		return fila;
	}
}
