/*
 * Builds the cotizador screen as a ViewPager with two child fragments and a TabLayout bound to it.
 * The consulta médica fragment comes first and exámenes second. Tab labels come from the titulos
 * list, whose order must match the fragment list. When the user lands on the second page, that
 * page reloads its commune list.
 */
package cl.ralvavia.masvida.cotizador;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.utils.PagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Pagina 1 de CotizadorActivity: los dos cotizadores (consulta medica y examenes) como pestañas
 * sobre un pager de fragments hijos.
 */
public class CotizadorFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public CotizadorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.fragment_cotizador, container, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        vista.setLayoutParams(params);

        viewPager = vista.findViewById(R.id.viewpager_cotizador);
        // Kept in a final local so that the page listener calls the same instance the pager shows.
        final CotizadorFragmentE examenes = new CotizadorFragmentE();
        final List<String> titulos = Arrays.asList("Consulta médica", "Exámenes");
        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), Arrays.<Fragment>asList(new CotizadorFragmentCM(), examenes)) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titulos.get(position);
            }
        });
        //Las comunas las descarga la pestaña de consulta médica: se leen de nuevo al ir a exámenes
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 1 is the exámenes fragment, second in the list passed to the adapter.
                if (position == 1) {
                    examenes.cargarComunas();
                }
            }
        });

        tabLayout = vista.findViewById(R.id.tabs);
        // Runs after setAdapter so that the tabs are created from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        return vista;
    }
}
