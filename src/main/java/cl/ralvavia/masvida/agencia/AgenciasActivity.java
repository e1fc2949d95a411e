/*
 * Hosts a two-page pager whose page 0 is MainFragment and page 1 is AgenciasFragment, and opens on
 * page 1. Swiping to page 0 closes this screen. Pressing back while on page 1 also closes it, but
 * then explicitly starts MainActivity. The toolbar's up button goes to the parent activity
 * declared for this one. On stop and restart it checks whether the whole app left or returned to
 * the foreground and, only when the NetworkReceiver reports connectivity, calls Utils.irBackground
 * or Utils.irForeground.
 */
package cl.ralvavia.masvida.agencia;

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

public class AgenciasActivity extends AppCompatActivity {
    /**
     * Pager pages in adapter order: index 0 is the main fragment and index 1 is the agencies list.
     */
    List<Fragment> fragments = new Vector<>();
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agencias);


        // Used only to query connectivity in onStop and onRestart; it is not registered for
        // broadcasts here.
        receiver = new NetworkReceiver();
        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout linearLayout = findViewById(R.id.toolbar_container);
        linearLayout.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Agencias");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AgenciasFragment agenciasFragment = new AgenciasFragment();

        fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));
        fragments.add(agenciasFragment);

        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Starting on index 1 leaves page 0 to the left, where it serves only as a swipe-back
        // target.
        mPager.setCurrentItem(1);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reaching page 0 by swiping ends this activity instead of keeping the main
                // fragment shown inside it.
                if (position == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // From page 1, back closes this screen and starts MainActivity explicitly, so the main
        // screen appears even when nothing lies beneath this activity in the task.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            finish();
            startActivity(new Intent(AgenciasActivity.this, MainActivity.class));
        }
    }

    // Para el control de ciclo de vida de la app
    @Override
    public void onStop() {
        super.onStop();
        // The check is for the app as a whole, not just this activity, and the Utils call is
        // skipped while offline.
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
