/*
 * Shows the agencies of one commune on page 1 of a two-page pager, with the AgenciasFragment
 * region list on page 0. The commune id arrives as the int extra "comuna" and is passed on under
 * the same key as the detail fragment's arguments. Swiping to page 0 finishes the activity. Stop
 * and restart forward app-wide background and foreground transitions to Utils, but only while
 * connectivity is available.
 */
package cl.ralvavia.masvida.agencia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.utils.Utils;

import java.util.List;
import java.util.Vector;

public class AgenciasDetalleActivity extends AppCompatActivity {
    List<Fragment> fragments = new Vector<>();
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Selected commune id; it stays 0 when the launching intent carries no extras.
     */
    private int id = 0;

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new NetworkReceiver();

        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            // getInt returns 0 when the key is missing, so a missing key and a missing bundle both
            // leave id at 0.
            id = parametros.getInt("comuna");

        }

        setContentView(R.layout.activity_agencias_detalle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Agencias");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Uses the same "comuna" key that the launching intent used.
        Bundle bdl = new Bundle();
        bdl.putInt("comuna", id);


        AgenciasDetalleFragment detalle = new AgenciasDetalleFragment();

        fragments.add(Fragment.instantiate(this, AgenciasFragment.class.getName()));
        fragments.add(detalle);
        // Index 1 is the detail fragment added just above. Its arguments are set here, before the
        // adapter attaches it.
        fragments.get(1).setArguments(bdl);


        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Opens on the detail page, which leaves the list on page 0 as the swipe-back target.
        mPager.setCurrentItem(1);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping to the list page finishes this activity, which returns to the screen
                // that launched it.
                if (position == 0) {
                    finish();
                }
            }
        });

    }


    // Para el control de ciclo de vida de la app
    @Override
    public void onStop() {
        super.onStop();
        // The transition is reported only when the whole app went to the background, and only
        // while online.
        if (Utils.isAppIsInBackground(this)) {
            System.out.println("App en background");
            if (receiver.tieneInternet(this)) {
                Utils.irBackground();
            }

        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }

}
