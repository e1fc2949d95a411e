/*
 * Shows the latest-providers screen inside a two-page ViewPager, with the main fragment at index 0
 * and UltimosPrestadoresFragment at index 1, opening on index 1. Swiping to page 0 finishes the
 * activity. Back from the list finishes it and starts MainActivity, and the toolbar's up arrow
 * navigates to the parent. onStop and onRestart call the Utils background or foreground hook only
 * when Utils confirms that state and the receiver reports a connection.
 */
package cl.ralvavia.masvida.prestadores;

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

public class UltimosPrestadoresActivity extends AppCompatActivity {

    /**
     * Holds the app's own adapter subclass, typed through the imported support-library
     * PagerAdapter.
     */
    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;

    /**
     * Position 0 must stay the main fragment and position 1 the list, because the page listener
     * and onBackPressed test those indexes.
     */
    List<Fragment> fragments = new Vector<>();

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout must provide the toolbar, toolbar_container and viewpager ids looked
        // up below.
        setContentView(R.layout.activity_sucursales_cercanas);

        // This receiver is only queried through tieneInternet here; the fragment creates and
        // registers its own.
        receiver = new NetworkReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout toolbarContainer = findViewById(R.id.toolbar_container);

        toolbarContainer.invalidate();
        setSupportActionBar(toolbar);

        // Valid only after setSupportActionBar, which installs the toolbar as the action bar.
        getSupportActionBar().setTitle("Últimos Prestadores");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        UltimosPrestadoresFragment ultimosPrestadoresFragment = new UltimosPrestadoresFragment();

        // Created by class name through MainFragment's no-argument constructor.
        fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));

        fragments.add(ultimosPrestadoresFragment);

        mPager = findViewById(R.id.viewpager);
        // Fully qualified to avoid the clash with the imported support-library PagerAdapter.
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);

        // Opens on the list, leaving the main page one swipe to the left.
        mPager.setCurrentItem(1);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Landing on page 0 ends this screen instead of keeping the main fragment shown
                // inside it.
                if (position == 0) {
                    UltimosPrestadoresActivity.this.finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // Navigates to the declared parent activity and reports the item as handled.
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // Only page 0 uses the default back action; from the list this screen is swapped for a
        // fresh MainActivity.
        if(mPager.getCurrentItem() == 0){
            super.onBackPressed();
        }else{
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        // Both the background check and the connection must pass, otherwise the stop goes
        // unreported.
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

        // The foreground hook likewise needs both Utils' confirmation and a connection when the
        // activity restarts.
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                          Utils.irForeground();
            }
        }
    }
}
