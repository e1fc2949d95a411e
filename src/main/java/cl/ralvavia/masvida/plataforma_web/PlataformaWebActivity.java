/*
 * Shows a web page screen inside a two-page ViewPager: page 0 is the main fragment and page 1 is
 * the web fragment, and the pager opens on page 1. Swiping left to page 0 finishes this activity,
 * so the main page serves as a swipe-to-close backdrop. Back from the web page finishes this
 * activity and starts MainActivity, while the toolbar's up arrow navigates to the parent. onStop
 * and onRestart ask Utils whether the whole app has gone to the background or come back to the
 * foreground. They call the matching Utils hook only when the receiver also reports a connection.
 */
package cl.ralvavia.masvida.plataforma_web;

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

public class PlataformaWebActivity extends AppCompatActivity {

    /**
     * Typed as the support-library PagerAdapter but holds the app's own adapter subclass built in
     * onCreate.
     */
    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;

    /**
     * Index order matters: 0 is the main fragment and 1 is the web fragment, and both the page
     * listener and onBackPressed rely on these positions.
     */
    List<Fragment> fragments = new Vector<>();

    private NetworkReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plataforma_web);

        // Used here only for its tieneInternet check in onStop and onRestart.
        receiver = new NetworkReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        LinearLayout toolbarContainer = findViewById(R.id.toolbar_container);

        toolbarContainer.invalidate();
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls must stay after it.
        getSupportActionBar().setTitle("PlataformaWeb");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        PlataformaWebFragment plataformaWebF = new PlataformaWebFragment();

        // Fragment.instantiate builds MainFragment through its no-argument constructor, by class
        // name.
        fragments.add(Fragment.instantiate(this, MainFragment.class.getName()));

        fragments.add(plataformaWebF);

        mPager = findViewById(R.id.viewpager);
        // Fully qualified because the simple name PagerAdapter is already taken by the
        // support-library import.
        mPagerAdapter = new cl.ralvavia.masvida.utils.PagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);

        // Starting on page 1 shows the web page first and leaves the main page to the left,
        // reachable by swiping.
        mPager.setCurrentItem(1);

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Reaching page 0 closes this screen instead of showing the main fragment
                        // here.
                        if (position == 0) {
                            PlataformaWebActivity.this.finish();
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
                // Goes to the parent activity declared for this one and returns true so the item
                // counts as handled.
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
        // On page 0 the default back behaviour applies; otherwise this screen is replaced by a new
        // MainActivity instead of simply popping.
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

        // The hook runs only when both checks pass; a stop with no connection skips it without
        // retrying later.
        if (Utils.isAppIsInBackground(this)) {
            System.out.println("App en background");
            if (receiver.tieneInternet(this)) {
                          Utils.irBackground();
            }
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();

        // Mirrors onStop: onRestart runs when a stopped activity returns, and the foreground hook
        // also needs a connection.
        if (Utils.isAppOnForeground(this)) {
            System.out.println("App en foreground");
            if (receiver.tieneInternet(this)) {
                          Utils.irForeground();
            }
        }
    }
}
