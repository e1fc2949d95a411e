/*
 * Shows messages in a two-page ViewPager: page 0 is a MainFragment and page 1 a MensajesFragment,
 * and the activity opens on page 1. Swiping to page 0, or pressing back on page 1, finishes the
 * activity. The back press also starts MainActivity, while the toolbar's up arrow goes through
 * NavUtils. mPager is public so the message adapters can reach it. The lifecycle hooks report
 * background and foreground changes the same way the login screen does.
 */
package cl.ralvavia.masvida.mensaje;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import cl.ralvavia.masvida.R;
import cl.ralvavia.masvida.base.NetworkReceiver;
import cl.ralvavia.masvida.main.MainActivity;
import cl.ralvavia.masvida.main.MainFragment;
import cl.ralvavia.masvida.utils.Utils;

import java.util.List;
import java.util.Vector;

public class MensajesActivity extends AppCompatActivity {

    /**
     * The list's order is the page order, because the utils PagerAdapter returns
     * fragments.get(position) for each page: index 0 is MainFragment and index 1 is
     * MensajesFragment.
     */
    List<Fragment> fragments = new Vector<Fragment>();
    private PagerAdapter mPagerAdapter;
    /**
     * Publico: MensajesAdapter y AdjuntosAdapter le piden que no intercepte los toques mientras se
     * desliza una barra.
     */
    public ViewPager mPager;
    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new NetworkReceiver();
        setContentView(R.layout.activity_mensajes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mensajes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        MensajesFragment fragment = new MensajesFragment();

        fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));
        fragments.add(fragment);

        mPager = findViewById(R.id.viewpager);
        // The class name is fully qualified because the imported
        // android.support.v4.view.PagerAdapter has the same simple name as this adapter.
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);

        mPager.setAdapter(mPagerAdapter);
        // Starting on page 1 shows the messages first and leaves MainFragment as the page to the
        // left.
        mPager.setCurrentItem(1);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Settling on page 0 closes the screen, so swiping right works as leaving the
                // messages.
                if (position == 0) {
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valor = false;
        // valor is true when the up arrow was handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                valor = true;
                break;
            default:
                valor = super.onOptionsItemSelected(item);
        }
        return valor;
    }

    @Override
    public void onBackPressed() {
        // On page 0 the normal back behaviour applies. On page 1 the activity finishes and starts
        // MainActivity.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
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
