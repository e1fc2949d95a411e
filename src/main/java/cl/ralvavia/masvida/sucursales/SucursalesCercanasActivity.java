/*
 * Hosts a two-page ViewPager whose page 0 is a MainFragment and page 1 the
 * SucursalesCercanasFragment map. It opens on page 1, so swiping back to page 0 closes the screen.
 * Back and Up also leave toward the main screen. onStop and onRestart report background and
 * foreground moves through Utils only when NetworkReceiver reports internet.
 */
package cl.ralvavia.masvida.sucursales;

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

public class SucursalesCercanasActivity extends AppCompatActivity {
    /**
     * Page order matters: index 0 is the MainFragment used as a swipe-back target and index 1 is
     * the branch map. onPageSelected and onBackPressed rely on these positions.
     */
    List<Fragment> fragments = new Vector<>();
    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultimos_prestadores);
        // Created here only so onStop and onRestart can call tieneInternet; this class never
        // registers it as a receiver.
        receiver = new NetworkReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout toolbarContainer = findViewById(R.id.toolbar_container);
        toolbarContainer.invalidate();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Sucursales Cercanas");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SucursalesCercanasFragment sucursalesFragment = new SucursalesCercanasFragment();
        fragments.add(Fragment.instantiate(SucursalesCercanasActivity.this, MainFragment.class.getName()));
        fragments.add(sucursalesFragment);
        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        // Starts on the map, so page 0 sits to its left and a swipe to the right reaches it.
        mPager.setCurrentItem(1);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Reaching page 0 closes the activity, so the MainFragment page is never
                        // left as the resting page of this screen.
                        finish();
                        break;
                    default:
                        break;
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // On page 0 the default back handling runs. From the map it finishes this activity and
        // starts MainActivity explicitly instead.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            finish();
            Intent intent = new Intent(SucursalesCercanasActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the move to background only when Utils sees the app in background and the device
        // has internet.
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
        // Mirror of onStop, reached when the activity comes back after being stopped; irForeground
        // is called only with internet.
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                Utils.irForeground();
            }
        }
    }
}
